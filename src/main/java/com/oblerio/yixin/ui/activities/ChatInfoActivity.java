/*
 * Shows one chat room's members and settings, and lets the user rename the room, invite or remove
 * members, leave it, and switch its push notifications on or off. Server calls go through
 * ChatManager, BusinessLogic and ServiceManager, each given a YHandler that wraps one of four
 * Handlers. Every handler reads arg2 as the request status (1 answered, 2 network error), parses
 * msg.obj as JSON and treats resultCode 0 as success. The member grid is backed by mDataList,
 * which the activity and its adapter share; it is refilled from the server's member list and then
 * given action tiles. initView and loadData read the chatType, channelId and uuid fields that
 * getInputParams sets, so they rely on it having run first.
 */
package com.oblerio.yixin.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.oblerio.sharedPref.PushSwitchPref;
import com.oblerio.yixin.common.push.PushHelper;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.ChatManager;
import com.oblerio.yixin.core.ServiceManager;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.YixinHealthyApplication;
import com.oblerio.yixin.core.model.ChatRoomInfo;
import com.oblerio.yixin.core.model.DoctorClinicInfo;
import com.oblerio.yixin.core.model.MinUserInfo;
import com.oblerio.yixin.utils.AnimateFirstDisplayListener;
import com.oblerio.yixin.utils.MyPreferenceManager;
import com.oblerio.yixin.utils.RoundCornerUtils;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/* 会话信息*/
public class ChatInfoActivity extends AbsBaseActivity {
    private final static String TAG = "ChatInfoActivity";
    /**
     * This is the same list instance handed to ChatMemberAdapter, so refreshes change it in place
     * with clear and addAll and never replace it. Each entry is a map keyed by "image",
     * "displayName" and, for members, "uuid", "isDoctorRole", "doctorId" or "doctorName".
     */
    private List<Map<String, Object>> mDataList = new LinkedList<Map<String, Object>>();

    private ChatMemberAdapter mAdapter;
    private GridView gvMemberList;
    /**
     * Comes from the "ChatType" extra and defaults to 0. Types 1 and 2 hide the exit row and
     * ignore rename taps; only type 3 gets the invite and delete tiles and delete mode.
     */
    private int chatType;
    private String channelId;
    private String chatRoomName;
    private String uuid;
    private String creatorId;
    /**
     * True only when the logged-in uuid equals the creatorId extra; it decides whether the delete
     * tile is added.
     */
    private boolean isChatCreator;

    /**
     * Delete mode: while true, tapping a member removes them instead of opening their profile, and
     * the adapter shows delete badges.
     */
    private boolean isShowDelete = false;
    private RelativeLayout layoutExit;
    private static final int REQ_ADD_CHAT_MEMBER = 0;
    private static final int REQ_UPDATE_CHAT_NAME = 1;
    private LinearLayout layoutChatName;
    private ToggleButton mNewMessageSwitch;
    /**
     * Set when the user confirms leaving; removeHandler and getHandler both read it, and the
     * failure branches of removeHandler clear it.
     */
    private boolean isQuitClick = false;
    private TextView tv_room_name;
    private ServiceManager serviceManager;
    /**
     * Holds the name returned by TextEditActivity until the server confirms the rename, when
     * updateRoomNameHandler applies it.
     */
    private String content;
    private ChatManager mChatManager;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Adding members reloads the room whatever resultCode is, so even a cancelled invite
        // screen triggers a refetch.
        switch (requestCode) {
            case REQ_ADD_CHAT_MEMBER:
                //更新chatRoom信息
                mChatManager.getChatRoomInfo(new YHandler(getHandler, 0), channelId);
                break;
            case REQ_UPDATE_CHAT_NAME:
                // Only result code 2 carries a new name in the "content" extra; any other result
                // leaves the name unchanged.
                if (resultCode == 2) {
                    content = data.getStringExtra("content");
                    //更新chatRoom名称
                    BusinessLogic.updateChatRoomName(new YHandler(updateRoomNameHandler, 0), channelId, content);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Appends tiles after the members. Each tile is told apart from a member only by its
     * displayName, both in the click listener and in populateFrom. Example: a type 3 room with 4
     * members, opened by its creator, ends with 6 entries: members at 0 to 3, invite at 4, delete
     * at 5. A non-creator gets 5 entries, and types 1 and 2 keep just the 4 members.
     */
    private void appendActionButton() {
        if (chatType == 3) {
            Map<String, Object> result = new HashMap<String, Object>();
            result.put("image", "drawable://2130837589");
            result.put("displayName", "邀请");
            mDataList.add(result);

            if (isChatCreator) {
                Map<String, Object> result1 = new HashMap<String, Object>();
                result1.put("image", "drawable://2130837590");
                result1.put("displayName", "删除");
                mDataList.add(result1);
            }
        }
    }

    private Handler getHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Hidden before any status check, so the progress bar goes away on success, on error
            // and on a network failure.
            mProgressBar.setVisibility(View.GONE);
            try {
                int reqStatus = msg.arg2;
                if (reqStatus == 1) {
                    try {
                        JSONObject jsonObj = new JSONObject(msg.obj.toString());
                        int resultCode = jsonObj.getInt("resultCode");
                        if (resultCode == 0) {
                            //getChatRoomInfo
                            String s = jsonObj.getString("chatRoomInfo");
                            // isQuitClick is set when the user confirms leaving. The refetch that
                            // removeHandler starts after a successful removal then lands here and
                            // opens HomeActivity instead of rebuilding the grid. The flag is
                            // cleared again if leaving fails.
                            if (isQuitClick) {
                                Intent intent = new Intent(ChatInfoActivity.this, HomeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("index", 1);
                                startActivity(intent);
                            } else {
                                // Parsed with Gson, so untyped numeric member fields arrive as
                                // Double; goToMainPage depends on that for doctorId.
                                ChatRoomInfo chatRoomInfo = new Gson().fromJson(s, ChatRoomInfo.class);
                                // Refreshed so that the rename screen opens with the server's
                                // current name.
                                chatRoomName = chatRoomInfo.getName();
                                // Clearing first and then appending keeps the tiles at the end and
                                // stops them from being added twice when the room is fetched
                                // again.
                                mDataList.clear();
                                mDataList.addAll(chatRoomInfo.getMemberList());
                                appendActionButton();
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            ToastUtil.show2Bottom(getApplicationContext(), jsonObj.getString("resultMessage"));
                        }
                    } catch (JSONException e) {
                        LogUtil.e(TAG, e.getMessage(), e);
                    }
                } else if (reqStatus == 2) {
                    ToastUtil.show2Bottom(getApplicationContext(), R.string.network_error);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    };

    /**
     * Handles both paths: leaving the room from the exit dialog, and removing another member in
     * delete mode. On success it always refetches. After leaving it also opens HomeActivity at
     * index 1, subitem 0, and drops the push tag for channelId.
     */
    private Handler removeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                int reqStatus = msg.arg2;
                if (reqStatus == 1) {
                    try {
                        JSONObject jsonObj = new JSONObject(msg.obj.toString());
                        int resultCode = jsonObj.getInt("resultCode");
                        if (resultCode == 0) {
                            // The refetch is sent before the isQuitClick check, so removing
                            // another member and leaving both reload the room; when the user
                            // removed someone else, the method returns here.
                            mChatManager.getChatRoomInfo(new YHandler(getHandler, 0), channelId);
                            if (!isQuitClick) {
                                return;
                            }

                            //退出讨论组
                            Intent intent = new Intent();
                            // NEW_TASK together with CLEAR_TOP brings the existing HomeActivity
                            // forward and drops the activities stacked above it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setClass(ChatInfoActivity.this, HomeActivity.class);
                            intent.putExtra("index", 1);
                            intent.putExtra("subitem", 0);
                            startActivity(intent);
                            //删除推送标签
                            PushHelper.deleteTag(YixinHealthyApplication.getAppContext(), channelId);
                            // The in-memory tag list is edited in place so that it keeps matching
                            // the tag just removed from the push service.
                            List<String> tags = YixinHealthyApplication.getAppContext().getTagsListFromMemory();
                            if (tags != null && tags.contains(channelId)) {
                                tags.remove(channelId);
                            }
                        } else {
                            // Clearing the flag on failure lets a later refetch rebuild the grid
                            // instead of leaving for HomeActivity.
                            isQuitClick = false;
                            ToastUtil.show2Bottom(getApplicationContext(), jsonObj.getString("resultMessage"));
                        }
                    } catch (JSONException e) {
                        LogUtil.e(TAG, e.getMessage(), e);
                    }
                } else if (reqStatus == 2) {
                    // Same reset for a network failure, so the user can try leaving again.
                    isQuitClick = false;
                    ToastUtil.show2Bottom(getApplicationContext(), R.string.network_error);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    };

    /**
     * The label and chatRoomName change only after the server accepts the new name, so on failure
     * the old name stays on screen.
     */
    private Handler updateRoomNameHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                int reqStatus = msg.arg2;
                if (reqStatus == 1) {
                    try {
                        JSONObject jsonObj = new JSONObject(msg.obj.toString());
                        int resultCode = jsonObj.getInt("resultCode");
                        if (resultCode == 0) {
                            chatRoomName = content;
                            tv_room_name.setText(content);
                        } else {
                            ToastUtil.show2Bottom(getApplicationContext(), jsonObj.getString("resultMessage"));
                        }
                    } catch (JSONException e) {
                        LogUtil.e(TAG, e.getMessage(), e);
                    }
                } else if (reqStatus == 2) {
                    ToastUtil.show2Bottom(getApplicationContext(), R.string.network_error);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    };
    @Override
    public void getInputParams() {
        Intent intent = getIntent();
        chatType = intent.getIntExtra("ChatType", 0);
        channelId = intent.getStringExtra("channelId");
        chatRoomName = intent.getStringExtra("chatRoomName");
        creatorId = intent.getStringExtra("creatorId");

        uuid = YixinHealthyApplication.getAppContext().getUserGeneral().getUUID();

        // When no user uuid is available the activity finishes. isChatCreator then stays false,
        // and the rest of the method still runs.
        if (uuid != null) {
            isChatCreator = uuid.equals(creatorId);
        } else {
            finish();
        }
        // Created after the uuid check, so it is set whether or not finish() was called.
        mChatManager = new ChatManager();
    }

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_chat_info);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("ChatType", chatType);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void initTitleBar() {
        View header = findViewById(R.id.in_header);
        View backArea = header.findViewById(R.id.left_tv);
        backArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("ChatType", chatType);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // 标题
        TextView tvTitle = (TextView) header.findViewById(R.id.title_name);
        tvTitle.setText(R.string.title_activity_chat_info);
    }

    @Override
    public void initView() {
        super.initView();

        serviceManager = new ServiceManager();
        tv_room_name = (TextView) findViewById(R.id.tv_room_name);
        tv_room_name.setText(chatRoomName);

        layoutExit = (RelativeLayout) findViewById(R.id.layout_exit);
        if (chatType == 1 || chatType == 2) {
            // For the two types that cannot be renamed, the name label loses its compound
            // drawables, matching the rename listener below, which ignores those types.
            tv_room_name.setCompoundDrawables(null, null, null, null);
            layoutExit.setVisibility(View.GONE);
        } else {
            layoutExit.setVisibility(View.VISIBLE);
            layoutExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //先删除，再更新
                    new AlertDialog.Builder(ChatInfoActivity.this)
                            .setTitle(R.string.confirm_quit)
                            .setPositiveButton(R.string.confirm_text,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Set before the request goes out, so removeHandler
                                            // and the later getHandler both treat the response as
                                            // a leave.
                                            isQuitClick = true;
                                            Set<String> actorList = new HashSet<String>();
                                            // The actor set holds only the current user, so this
                                            // request removes just them from channelId.
                                            actorList.add(uuid);
                                            BusinessLogic.removeActor(new YHandler(removeHandler, 0), channelId, actorList);
                                        }
                                    }).setNegativeButton(R.string.text_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            }).show();
                }
            });
        }

        mNewMessageSwitch = (ToggleButton) findViewById(R.id.new_msg_notice);
        // The switch starts from the per-channel value stored in PushSwitchPref under channelId.
        mNewMessageSwitch.setChecked(PushSwitchPref.getInstance().optBooleanValue(channelId));
        mNewMessageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The per-channel choice is always stored, but the push tag changes only while the
                // global "Push" preference is on (it defaults to true). Example: with global push
                // off, turning the switch on stores true and sets no tag.
                PushSwitchPref.getInstance().setBooleanValue(channelId, isChecked);
                boolean isPush = MyPreferenceManager.getBoolean("Push", true);
                if (isPush) {
                    // 推送开关开启的情况下，对标签进行处理
                    if (!isChecked) {
                        PushHelper.deleteTag(YixinHealthyApplication.getAppContext(), channelId);
                    } else
                        PushHelper.setTag(YixinHealthyApplication.getAppContext(), channelId);
                }
            }
        });

        layoutChatName = (LinearLayout) findViewById(R.id.layout_chat_name);
        layoutChatName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current name as the editor's starting text; the result comes back
                // through REQ_UPDATE_CHAT_NAME.
                if (chatType != 1 && chatType != 2) {
                    Intent intent = new Intent(ChatInfoActivity.this, TextEditActivity.class);
                    //下个界面的值
                    intent.putExtra("content", chatRoomName);
                    startActivityForResult(intent, REQ_UPDATE_CHAT_NAME);
                }
            }
        });

        gvMemberList = (GridView) findViewById(R.id.gv_member_list);
        mAdapter = new ChatMemberAdapter(getApplicationContext(), mDataList);
        gvMemberList.setAdapter(mAdapter);

        gvMemberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter items are the raw maps from mDataList. Chat types other than 1, 2 and 3
                // ignore taps.
                Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
                switch (chatType) {
                    case 1:
                    case 2:
                        goToMainPage(map, position);
                        break;

                    case 3:
                        // The delete tile only toggles delete mode, and notifyDataSetChanged
                        // redraws every row so the badges appear or disappear.
                        if (map.get("displayName").equals("删除")) {
                            isShowDelete = !isShowDelete;
                            mAdapter.notifyDataSetChanged();
                        } else if (map.get("displayName").equals("邀请")) {
                            // Opening the invite screen first leaves delete mode so that the grid
                            // is back to normal when the user returns.
                            if (isShowDelete) {
                                isShowDelete = false;
                                mAdapter.notifyDataSetChanged();
                            }
                            if (chatType != 1) {

                                Intent intent = new Intent(ChatInfoActivity.this, ChatFriendListActivity.class);
                                intent.putExtra("addFriends", true);
                                intent.putExtra("channelId", channelId);
                                startActivityForResult(intent, REQ_ADD_CHAT_MEMBER);
                            }
                        } else {
                            goToMainPage(map, position);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    //到达用户主页面
    private void goToMainPage(Map<String, Object> map, int position) {
        // isShowDelete can only be switched on in the type 3 branch, so for types 1 and 2 this
        // method always opens a profile. In delete mode the tapped member's uuid is sent for
        // removal.
        if (isShowDelete) {
            Set<String> actorList = new HashSet<String>();
            actorList.add((String) map.get("uuid"));
            BusinessLogic.removeActor(new YHandler(removeHandler, position), channelId, actorList);
        } else {
            if (map.get("isDoctorRole") != null) {
                // Gson turns numbers in untyped maps into Double, so the id is cast and then
                // truncated. Example: 57.0 becomes doctorId 57.
                Double temp = (Double) map.get("doctorId");
                int doctorId = (int) temp.doubleValue();
                serviceManager.getDoctorById(new YHandler(handler, 0), doctorId);
            } else {
                // Other members open NewUserInfoActivity with a MinUserInfo built from the map.
                // The image value is passed as stored, without the server prefix that populateFrom
                // adds to relative paths.
                Intent intent = new Intent(ChatInfoActivity.this, NewUserInfoActivity.class);
                MinUserInfo userInfo = new MinUserInfo();
                userInfo.setUuid((String) map.get("uuid"));
                userInfo.setDisplayName((String) map.get("displayName"));
                userInfo.setPictureURL((String) map.get("image"));
                intent.putExtra("MinUserInfo", userInfo);
                intent.putExtra("TYPE", "MinUserInfo");
                startActivity(intent);
            }
        }
    }

    /**
     * Handles getDoctorById. On success the "doctor" field is parsed with fastjson and passed to
     * DoctorRoomActivity as a Serializable extra. Any parse error or other exception is only
     * logged.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            try {
                int reqStatus = message.arg2;
                if (reqStatus == 1) {
                    JSONObject obj = new JSONObject((String) message.obj);
                    if (obj.getInt("resultCode") == 0) {
                        DoctorClinicInfo info = JSON.parseObject(obj.getString("doctor"), DoctorClinicInfo.class);
                        Intent intent = new Intent(ChatInfoActivity.this, DoctorRoomActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("DoctorClinicInfo", info);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        ToastUtil.show2Bottom(getApplicationContext(), obj.getString("resultMessage"));
                    }
                } else if (reqStatus == 2) {
                    ToastUtil.show2Bottom(getApplicationContext(), R.string.network_error);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }

    };

    @Override
    public void loadData() {
        super.loadData();
        mChatManager.getChatRoomInfo(new YHandler(getHandler, 0), channelId);
    }

    /**
     * Binds the shared member list to grid cells. It reads the outer activity's isShowDelete and
     * uuid on every bind, so a notifyDataSetChanged call is enough to show a mode change.
     */
    class ChatMemberAdapter extends BaseAdapter {
        private ImageLoader mImageLoader;
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
        private List<Map<String, Object>> mDataList;
        private Context mContext;
        private DisplayImageOptions options;

        public ChatMemberAdapter(Context context, List<Map<String, Object>> list) {
            mImageLoader = ImageLoader.getInstance();
            this.mContext = context;
            this.mDataList = list;
            // One rounded default head image serves as the placeholder while loading, for an empty
            // URI and when loading fails.
            Drawable defaultImage = RoundCornerUtils.getRoundCornerDrawable(mContext.getApplicationContext(), R.drawable.default_head_image, 2.1311652E09F);
            // Images are cached in memory and on disk, and the loaded image's corners are rounded
            // by a radius taken from a dimension resource.
            options = new DisplayImageOptions.Builder().showImageOnLoading(defaultImage)
                    .showImageForEmptyUri(defaultImage).showImageOnFail(defaultImage).cacheInMemory(true).cacheOnDisc(true)
                    .displayer(new RoundedBitmapDisplayer(mContext.getResources().getDimensionPixelSize(R.dimen.doctor_fragment_image_width))).build();
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Map<String, Object> getItem(int position) {
            Map<String, Object> result = mDataList.get(position);
            return result;
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the map's contents, so two equal maps share an id, and the adapter
            // keeps BaseAdapter's default of ids that are not stable.
            return mDataList.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FriendsHolder friendsHolder;
            // A recycled row reuses the holder stored in its tag, so findViewById runs once per
            // row view.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_chat_info, null);
                friendsHolder = new FriendsHolder(convertView);
                convertView.setTag(friendsHolder);
            } else {
                friendsHolder = (FriendsHolder) convertView.getTag();
            }
            friendsHolder.populateFrom(position, getItem(position));
            return convertView;
        }

        class FriendsHolder {
            private ImageView iv_head;
            private TextView tv_name;
            private ImageView iv_delete;
            private ColorStateList defaultNameColor;

            FriendsHolder(View row) {
                iv_head = (ImageView) row.findViewById(R.id.iv_head);
                iv_delete = (ImageView) row.findViewById(R.id.iv_delete);
                tv_name = (TextView) row.findViewById(R.id.tv_name);
                // The layout's original name colour is kept so a recycled row that last showed a
                // tile can be reset to it.
                defaultNameColor = tv_name.getTextColors();
            }

            void populateFrom(int position, Map<String, Object> item) {
                String headImage = (String) item.get("image");
                //相对地址
                if (!headImage.startsWith("http://") && !headImage.startsWith("https://") && !headImage.startsWith("drawable://")) {
                    headImage = "http://www.chatserver.example" + headImage;
                }
                mImageLoader.displayImage(headImage, iv_head, options, animateFirstListener);
                // Doctor members show doctorName instead of displayName.
                if (item.get("isDoctorRole") != null) {
                    tv_name.setText(item.get("doctorName").toString());
                } else {
                    tv_name.setText(item.get("displayName").toString());
                }

                // The colour is set on every bind because rows are recycled; without the default
                // branch a member cell could keep a tile's colour.
                String displayName = (String) item.get("displayName");
                if (displayName.equals("邀请")) {
                    tv_name.setTextColor(getResources().getColor(R.color.add_icon_font_color));
                } else if (displayName.equals("删除")) {
                    tv_name.setTextColor(getResources().getColor(R.color.delete_icon_font_color));
                } else {
                    tv_name.setTextColor(defaultNameColor);
                }

                // Delete badges appear only in delete mode, only on member cells, and never on the
                // current user's own cell.
                if (isShowDelete) {
                    if (!displayName.equals("邀请") && !displayName.equals("删除")) {
                        if (!uuid.equals(item.get("uuid"))) {
                            iv_delete.setVisibility(View.VISIBLE);
                        } else {
                            iv_delete.setVisibility(View.GONE);
                        }
                    } else {
                        iv_delete.setVisibility(View.GONE);
                    }
                } else {
                    iv_delete.setVisibility(View.GONE);
                }
            }
        }
    }
}
