/*
 * Lets the user pick friends from a list sorted by pinyin, then either invites them to an existing
 * group chat or opens or creates a chat room with them. The friend list comes in asynchronously:
 * loadData requests it, friendsHandler parses the JSON, and setFilterData tags, sorts and binds
 * it. Each tap on a row updates the set of selected uuids, the row of selected avatars and the
 * confirm button's count. The confirm button starts one of three paths: invite then finish, open
 * an existing two-person room found by checkRepeat, or create a room and fetch its info before
 * opening ChatRoomActivity. All the handlers read msg.arg2 in the same way: 1 means a JSON body in
 * msg.obj and 2 means a network error.
 */
package com.oblerio.yixin.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.ChatManager;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.YixinHealthyApplication;
import com.oblerio.yixin.core.model.ChatRoomInfo;
import com.oblerio.yixin.core.model.MinUserInfo;
import com.oblerio.yixin.core.model.SerializableMap;
import com.oblerio.yixin.core.model.UserGeneral;
import com.oblerio.yixin.ui.adapters.ContactListAdapter;
import com.oblerio.yixin.ui.view.contact.CharacterParser;
import com.oblerio.yixin.ui.view.contact.FilterBar;
import com.oblerio.yixin.ui.view.contact.PinyinComparator;
import com.oblerio.yixin.utils.AnimateFirstDisplayListener;
import com.oblerio.yixin.utils.RoundCornerUtils;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ChatFriendListActivity extends AbsBaseActivity {
    private static final String TAG = "ChatFriendListActivity";
    private RelativeLayout layout_dummy;
    private ListView listViewChatfriends;
    private ContactListAdapter mFriendsAdapter;
    private List<MinUserInfo> mFriendList = new ArrayList<MinUserInfo>();
    private UserGeneral mUserGeneral;
    /**
     * The selected friends, keyed by uuid so that a second tap removes the same friend; the
     * confirm button sends this set to the server as it stands.
     */
    private Set<String> selectUuid = new HashSet<String>();
    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;
    private FilterBar sideBar;
    private TextView dialog;
    /**
     * Chosen from the launching intent: true means invite into channel mChannelId; false means
     * build or reuse a chat room from the selection.
     */
    private boolean addFriends = false;
    private String mChannelId = "";
    private ChatManager mChatManager;
    private ChatRoomInfo mChatRoomInfo;

    private TextView tvRight;
    /**
     * Filled only when addFriends is false, and read by checkRepeat to find an existing room with
     * the single chosen friend.
     */
    private List<ChatRoomInfo> mChatRoomList = null;
    private String myUuid;// 自己的uuid
    private GridView gvSelectMember;
    private ChatMemberAdapter memberAdapter;
    /**
     * The same list object is passed to memberAdapter, so adding or removing a URL here followed
     * by notifyDataSetChanged is enough to refresh the avatar grid.
     */
    private List<String> headUrls = new LinkedList<String>();
    /**
     * Tracks whether gvSelectMember is showing, so its visibility is only changed on the first
     * selection and when the selection empties.
     */
    private boolean showGridView = false;// 控制gridView出现或隐藏

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_chat_friend_list);
    }

    @Override
    public void getInputParams() {
        UserGeneral userGeneral = YixinHealthyApplication.getAppContext().getUserGeneral();
        myUuid = userGeneral.getUUID();
        mChatManager = new ChatManager();
    }

    @Override
    public void initView() {
        super.initView();

        layout_dummy = (RelativeLayout) findViewById(R.id.layout_dummy);

        gvSelectMember = (GridView) findViewById(R.id.gv_member_list);
        memberAdapter = new ChatMemberAdapter(getApplicationContext(), headUrls);
        gvSelectMember.setAdapter(memberAdapter);

        Intent intent = getIntent();
        // Without the flag the picker defaults to the create-or-reuse mode, which needs the room
        // map below.
        addFriends = intent.getBooleanExtra("addFriends", false);
        if (addFriends) {
            mChannelId = intent.getStringExtra("channelId");
        } else {// 检查重复
            // In this mode the intent must carry a SerializableMap under "doublePeopleRoomInfo"
            // whose "data" entry is a List of ChatRoomInfo; if the extra is missing, getMap is
            // called on null and throws.
            SerializableMap serialMap = (SerializableMap) intent.getSerializableExtra("doublePeopleRoomInfo");
            mChatRoomList = (List<ChatRoomInfo>) serialMap.getMap().get("data");
        }

        listViewChatfriends = (ListView) findViewById(R.id.lv_chat_friends);
        listViewChatfriends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MinUserInfo minUserInfo = (MinUserInfo) parent.getItemAtPosition(position);
                String pictureUrl = minUserInfo.getPictureURL();
                String uuid = minUserInfo.getUuid();

                // Toggles membership in both collections together. List.remove drops the first
                // equal string, so two friends with the same picture URL still leave one matching
                // avatar per remaining selection.
                if (selectUuid.contains(uuid)) {
                    selectUuid.remove(uuid);
                    headUrls.remove(pictureUrl);
                } else {
                    selectUuid.add(uuid);
                    headUrls.add(pictureUrl);
                }
                memberAdapter.notifyDataSetChanged();
                // The row's holder comes from the ContactListAdapter view tag, and toggling its
                // checkbox here keeps the row's mark in step with selectUuid.
                ContactListAdapter.FriendsHolder viewHolder = (ContactListAdapter.FriendsHolder) view
                        .getTag();
                viewHolder.iv_select.toggle();
                // The adapter's selection map is keyed by list position, not uuid, so it stays
                // valid only while the list behind the adapter is not re-sorted or replaced.
                mFriendsAdapter.getSelectMap().put(position, viewHolder.iv_select.isChecked());
                // For example, after selecting two friends the button reads "确定(2)"; after
                // deselecting both it goes back to "确定".
                if (!selectUuid.isEmpty()) {
                    tvRight.setText("确定" + "(" + selectUuid.size() + ")");
                } else {
                    tvRight.setText("确定");
                }
                if (!showGridView) {
                    gvSelectMember.setVisibility(View.VISIBLE);
                    showGridView = true;
                }
                // Runs after the show step, so the last deselection hides the grid again and
                // clears the flag for the next first selection.
                if (selectUuid.isEmpty()) {
                    gvSelectMember.setVisibility(View.GONE);
                    showGridView = false;
                }
            }
        });
        // Must run during initView because it creates characterParser and pinyinComparator, which
        // setFilterData uses once the friend list response arrives.
        initRightSlider();
    }

    @Override
    public void loadData() {
        super.loadData();
        mUserGeneral = YixinHealthyApplication.getAppContext().getUserGeneral();
        // The response comes back through friendsHandler; mUserGeneral is also needed later by the
        // confirm button to add the current user to a new room.
        BusinessLogic.getFriendsList(new YHandler(friendsHandler, 0), mUserGeneral.getUUID());
    }

    // 刷新好友列表
    private Handler friendsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress bar is hidden before parsing, so it disappears even when the body fails
            // to parse and the exception is only logged.
            mProgressBar.setVisibility(View.GONE);
            try {
                // arg2 of 1 means the request succeeded and msg.obj holds the JSON text; 2 means a
                // network failure; any other value is ignored.
                int reqStatus = msg.arg2;
                if (reqStatus == 1) {
                    JSONObject jsonObj = new JSONObject(msg.obj.toString());
                    int resultCode = jsonObj.getInt("resultCode");
                    if (resultCode == 0) {
                        if (jsonObj.has("friendList")) {
                            String strList = jsonObj.getString("friendList");
                            List<MinUserInfo> tempList = new Gson().fromJson(strList,
                                    new TypeToken<List<MinUserInfo>>() {
                                    }.getType());
                            setFilterData(tempList);
                            // The empty-state layout is shown when the parsed list has no entries
                            // and hidden otherwise; if "friendList" is absent, neither the list
                            // nor the empty state changes.
                            if (mFriendList.size() != 0) {
                                layout_dummy.setVisibility(View.GONE);
                            } else {
                                layout_dummy.setVisibility(View.VISIBLE);
                            }
                        }

                    } else {
                        ToastUtil.show2Bottom(getApplicationContext(),
                                jsonObj.getString("resultMessage"));
                    }
                } else if (reqStatus == 2) {
                    ToastUtil
                            .show2Bottom(getApplicationContext(), R.string.network_error);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    };

    /**
     * Sets each friend's section letter from the pinyin of the name: doctors are filed by getName
     * and other users by getDisplayName.
     */
    private void tagData(List<MinUserInfo> list) {
        // 根据a-z进行排序源数据
        for (int i = 0; i < list.size(); i++) {
            MinUserInfo sortModel = list.get(i);
            String pinyin;
            if (sortModel.isDoctor()) {
                pinyin = characterParser.getSelling(sortModel.getName());
            } else {
                pinyin = characterParser.getSelling(sortModel.getDisplayName());
            }

            // A name is filed under its uppercased first pinyin letter, for example "zhang" goes
            // under "Z". Anything not in A-Z, such as a digit, or an empty name, goes under "#".
            String sortString = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                // sortString already went through toUpperCase, so the letter is stored as it is,
                // such as "Z".
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
        }
    }

    // 为联系人排序
    @SuppressWarnings("unchecked")
    private void setFilterData(List<MinUserInfo> tempList) {
        // mFriendList and tempList are the same object, so tagging and sorting tempList below also
        // change mFriendList before the adapter receives it.
        mFriendList = tempList;
        // 根据a-z进行排序源数据
        tagData(tempList);
        Collections.sort(tempList, pinyinComparator);
        // A fresh adapter is built on every load, and the sidebar listener reads mFriendsAdapter
        // afterwards to map letters to positions.
        mFriendsAdapter = new ContactListAdapter(this, mFriendList, true);
        listViewChatfriends.setAdapter(mFriendsAdapter);
    }

    //创建群组handler
    private Handler createHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                mProgressBar.setVisibility(View.GONE);
                int reqStatus = msg.arg2;
                if (reqStatus == 1) {
                    JSONObject jsonObj = new JSONObject(msg.obj.toString());
                    int resultCode = jsonObj.getInt("resultCode");
                    if (resultCode == 0) {
                        // Creating a room returns only its channel; a second request fetches the
                        // full room info that gotoChatRoom needs.
                        String channel = jsonObj.getJSONObject("chatRoomInfo").getString("channel");
                        mChatManager.getChatRoomInfo(new YHandler(getRoomInfoHandler, 0), channel);
                    } else {
                        ToastUtil.show2Bottom(getApplicationContext(),
                                jsonObj.getString("resultMessage"));
                    }
                } else if (reqStatus == 2) {
                    ToastUtil
                            .show2Bottom(getApplicationContext(), R.string.network_error);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    };

    // 邀请好友加入群组回调
    private Handler inviteHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                mProgressBar.setVisibility(View.GONE);
                int reqStatus = msg.arg2;
                if (reqStatus == 1) {
                    JSONObject jsonObj = new JSONObject(msg.obj.toString());
                    int resultCode = jsonObj.getInt("resultCode");
                    if (resultCode == 0) {
                        // RESULT_OK tells the caller that the invite succeeded; on any error the
                        // picker stays open.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtil.show2Bottom(getApplicationContext(),
                                jsonObj.getString("resultMessage"));
                    }
                } else if (reqStatus == 2) {
                    ToastUtil
                            .show2Bottom(getApplicationContext(), R.string.network_error);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    };

    // 获取群组信息恢调
    private Handler getRoomInfoHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                int reqStatus = msg.arg2;
                if (reqStatus == 1) {
                    JSONObject jsonObj = new JSONObject(msg.obj.toString());
                    int resultCode = jsonObj.getInt("resultCode");
                    if (resultCode == 0) {
                        String s = jsonObj.getString("chatRoomInfo");
                        // mChatRoomInfo is decoded from the "chatRoomInfo" string and passed
                        // straight on to open the room.
                        mChatRoomInfo = new Gson().fromJson(s, ChatRoomInfo.class);
                        gotoChatRoom(mChatRoomInfo);
                    } else {
                        ToastUtil.show2Bottom(getApplicationContext(),
                                jsonObj.getString("resultMessage"));
                    }
                } else if (reqStatus == 2) {
                    ToastUtil
                            .show2Bottom(getApplicationContext(), R.string.network_error);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    };

    /**
     * Passes the room's channel, member count, name and creator to ChatRoomActivity, with ChatType
     * fixed at 3 for every room opened here.
     */
    private void gotoChatRoom(ChatRoomInfo chatRoomInfo) {
        Intent intent = new Intent(this, ChatRoomActivity.class);
        intent.putExtra("channelId", chatRoomInfo.getChannelId());
        intent.putExtra("memberNumber", chatRoomInfo.getMemberNumber());
        intent.putExtra("ChatType", 3);
        intent.putExtra("chatRoomName", chatRoomInfo.getName());
        intent.putExtra("creatorId", chatRoomInfo.getCreatorId());
        startActivity(intent);

        // Finishing the picker means that pressing back in the chat room does not return to the
        // selection screen.
        finish();
    }

    /**
     * 初始化右侧侧边栏
     */
    private void initRightSlider() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar = (FilterBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        sideBar.setBarStyle(1);
        sideBar.setOnTouchingLetterChangedListener(new FilterBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (null != mFriendsAdapter) {
                    // getPositionForSection returns -1 when no friend is filed under the touched
                    // letter; in that case the list keeps its scroll position.
                    int position = mFriendsAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        listViewChatfriends.setSelection(position);
                    }
                }
            }
        });
    }

    @Override
    public void initTitleBar() {
        View header = findViewById(R.id.in_header);
        View backArea = header.findViewById(R.id.left_tv);
        backArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // A result code of 0 is RESULT_CANCELED, so the caller sees that nothing was done.
                setResult(0, intent);
                finish();
            }
        });
        TextView title = (TextView) header.findViewById(R.id.title_name);
        title.setText(R.string.title_activity_chat_friend_list);
        tvRight = (TextView) header.findViewById(R.id.right_tv);
        tvRight.setText(R.string.confirm_text);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In invite mode the request goes out even with an empty selection; only the
                // create-or-reuse mode asks the user to pick someone first.
                if (addFriends) {
                    BusinessLogic.chatRoomInvite(new YHandler(inviteHandler, 0), mChannelId, selectUuid);
                    mProgressBar.setVisibility(View.VISIBLE);
                } else if (selectUuid.isEmpty()) {
                    ToastUtil.show2Bottom(getApplicationContext(), R.string.select_friends_please);
                } else if (selectUuid.size() == 1) {
                    // A single chosen friend may already share a two-person room with the current
                    // user, and that room is reused when it has more than one member.
                    ChatRoomInfo chatRoomInfo = checkRepeat();
                    if (chatRoomInfo == null || chatRoomInfo.getMemberNumber() <= 1) {
                        // The current user is added to the same set that tracks the selection, so
                        // the set sent to the server holds the friends plus the current user; "群聊"
                        // and "/s/c/" are sent as fixed arguments.
                        selectUuid.add(mUserGeneral.getUUID());
                        mChatManager.createChatRooms(new YHandler(createHandler, 0), "群聊", "/s/c/", selectUuid);
                        mProgressBar.setVisibility(View.VISIBLE);
                    } else {
                        gotoChatRoom(chatRoomInfo);
                    }
                } else {
                    selectUuid.add(mUserGeneral.getUUID());
                    mChatManager.createChatRooms(new YHandler(createHandler, 0), "群聊", "/s/c/", selectUuid);
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    // 检查选中的uuid是否已经存在聊天
    private ChatRoomInfo checkRepeat() {
        // Only reached when the set holds exactly one uuid, so the loop just picks out that single
        // element.
        String checkuuid = "";
        for (String temp : selectUuid) {
            checkuuid = temp;
            break;
        }
        ChatRoomInfo lastRoom = null;
        // The scan ends at the first room whose member list does not have exactly two entries.
        for (ChatRoomInfo item : mChatRoomList) {
            if (item.getMemberList().size() != 2)
                break;
            int count = 0;
            // Each member whose "uuid" equals the friend or the current user adds one. For
            // example, members [me, friend] give count 2 and the room matches, while [me, other]
            // give 1.
            for (Map<String, Object> temp : item.getMemberList()) {
                if (temp.get("uuid").equals(checkuuid)) {
                    count++;
                }
                if (temp.get("uuid").equals(myUuid)) {
                    count++;
                }
            }
            if (count == 2) {
                lastRoom = item;
                break;
            }
        }
        LogUtil.e(TAG, myUuid);
        return lastRoom == null ? null : lastRoom;
    }

    private class ChatMemberAdapter extends BaseAdapter {
        private List<String> mDataList;
        /**
         * The adapter keeps the caller's list rather than a copy, which is what lets headUrls
         * changes show up after notifyDataSetChanged.
         */
        private ImageLoader mImageLoader = ImageLoader.getInstance();
        private DisplayImageOptions options;
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

        public ChatMemberAdapter(Context context, List<String> list) {
            mDataList = list;
            // The same rounded placeholder is used while loading, for an empty URL and on a failed
            // download, and images are cached in memory and on disk and drawn with corners rounded
            // by the doctor_fragment_image_width dimension.
            Drawable defaultImage = RoundCornerUtils.getRoundCornerDrawable(getApplicationContext(),
                    R.drawable.unknow, 2.1311652E09F);
            // 以下选项为了满足个性化图片展示，包括：图片加载中，空图片展示，下载失败显示的图片，以及是否缓存
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(defaultImage)
                    .showImageForEmptyUri(defaultImage).showImageOnFail(defaultImage)
                    .cacheInMemory(true).cacheOnDisc(true)
                    .displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.doctor_fragment_image_width)))
                    .build();
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public String getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FriendsHolder friendsHolder;
            // Rows are recycled: a new row is inflated only when no old view is offered, and the
            // holder kept in its tag saves repeated findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.gridview_item_chat_member, null);
                friendsHolder = new FriendsHolder();
                friendsHolder.iv_head = (ImageView) convertView
                        .findViewById(R.id.iv_head);
                convertView.setTag(friendsHolder);
            } else {
                friendsHolder = (FriendsHolder) convertView.getTag();
            }
            // Each cell shows the picture URL at its position, and the listener passed in handles
            // how the image first appears.
            mImageLoader.displayImage(getItem(position), friendsHolder.iv_head, options, animateFirstListener);
            return convertView;
        }

       class FriendsHolder {
            private ImageView iv_head;
        }
    }
}
