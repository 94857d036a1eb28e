/*
 * Shows the logged-in user's friends sorted by initial letter, with a side letter bar that jumps
 * the list to a letter. getInputParams takes the current user, and loadData requests that user's
 * friend list. The handler hides the progress bar and parses "friendList". It then tags each
 * friend with a sort letter, sorts, and sets a new adapter. An empty-list hint shows when there
 * are no friends. Tapping a friend opens NewUserInfoActivity for that entry.
 */
package com.oblerio.yixin.ui.activities;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.YixinHealthyApplication;
import com.oblerio.yixin.core.model.MinUserInfo;
import com.oblerio.yixin.core.model.UserGeneral;
import com.oblerio.yixin.ui.adapters.ContactListAdapter;
import com.oblerio.yixin.ui.view.contact.CharacterParser;
import com.oblerio.yixin.ui.view.contact.FilterBar;
import com.oblerio.yixin.ui.view.contact.PinyinComparator;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class FriendListActivity extends AbsBaseActivity {

    public static final String TAG = "FriendListActivity";
    private ListView mFriendsListView;
    private UserGeneral mUserGeneral;
    /**
     * Reused across loads; setFilterData clears and refills it, and the adapter reads it.
     */
    private List<MinUserInfo> mFriendList = new ArrayList<MinUserInfo>();
    private ContactListAdapter mFriendsAdapter;

    private RelativeLayout mEmptyHint;

    private Handler friendsHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Hidden first so the spinner goes away whatever the reply holds.
                mProgressBar.setVisibility(View.GONE);
                int reqStatus = msg.arg2;
                if (reqStatus == 1) {
                    JSONObject jsonObj = new JSONObject(msg.obj.toString());
                    int resultCode = jsonObj.getInt("resultCode");
                    if (resultCode == 0) {
                        // If the reply lacks "friendList", the list and the empty hint stay as
                        // they were.
                        if (jsonObj.has("friendList")) {
                            String str_list = jsonObj.getString("friendList");
                            List<MinUserInfo> tempList = new Gson().fromJson(
                                    str_list,
                                    new TypeToken<List<MinUserInfo>>() {
                                    }.getType());

                            // Relies on characterParser and pinyinComparator from initRightSlider,
                            // so initView must have run before a reply arrives.
                            setFilterData(tempList);

                            // Checked after the refill, so the hint tracks the new contents.
                            if (mFriendList.size() != 0) {
                                mEmptyHint.setVisibility(View.GONE);
                            } else {
                                mEmptyHint.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        ToastUtil.show2Bottom(getApplicationContext(),
                                jsonObj.getString("resultMessage"));
                    }
                } else if (reqStatus == 2) {
                    ToastUtil.show2Bottom(getApplicationContext(),
                            R.string.network_error);
                }
            } catch (Exception e) {
                // Parse errors and other failures are only logged, leaving the screen as it was.
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    };

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_friend_list);
    }

    @Override
    public void getInputParams() {
        // loadData reads this user's UUID, so the app must hold a user when the screen opens.
        mUserGeneral = YixinHealthyApplication.getAppContext().getUserGeneral();
    }

    @Override
    public void initTitleBar() {

        TextView tvTitle = (TextView) findViewById(R.id.title_name);
        tvTitle.setText(R.string.friend_list_activity_title);
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendListActivity.this.finish();
            }
        });
        ImageView rightTv = (ImageView) findViewById(R.id.right_tv);
        rightTv.setImageResource(R.drawable.chat_add);
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(FriendListActivity.this,
                        FriendAddActivity.class);
                startActivity(intent);
            }

        });
    }

    @Override
    public void initView() {
        super.initView();
        mFriendsListView = (ListView) findViewById(R.id.lv_friends);
        mFriendsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(FriendListActivity.this,
                        NewUserInfoActivity.class);
                // The tapped MinUserInfo goes by value, with TYPE telling which extra key to read.
                intent.putExtra("MinUserInfo",
                        (MinUserInfo) parent.getItemAtPosition(position));
                intent.putExtra("TYPE", "MinUserInfo");
                startActivity(intent);
            }
        });
        mEmptyHint = (RelativeLayout) findViewById(R.id.layout_dummy);

        initRightSlider();
    }

    @Override
    public void loadData() {
        super.loadData();
        // The reply goes to friendsHandler on the main looper, where it updates the views.
        BusinessLogic.getFriendsList(new YHandler(friendsHandler, 0),
                mUserGeneral.getUUID());
    }

    private PinyinComparator pinyinComparator;
    private CharacterParser characterParser;
    private FilterBar sideBar;
    private TextView dialog;

    /**
     * 初始化右侧的滚动条
     */
    private void initRightSlider() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar = (FilterBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        sideBar.setBarStyle(1);
        sideBar
                .setOnTouchingLetterChangedListener(new FilterBar.OnTouchingLetterChangedListener() {

                    @Override
                    public void onTouchingLetterChanged(String s) {
                        // 该字母首次出现的位置
                        if (mFriendsAdapter != null) {
                            // The adapter may still be null before the first reply; -1 means no
                            // friend starts with that letter, so the list does not move.
                            int position = mFriendsAdapter.getPositionForSection(s
                                    .charAt(0));
                            if (position != -1) {
                                mFriendsListView.setSelection(position);
                            }
                        }
                    }
                });
    }

    private void setFilterData(List<MinUserInfo>tempList) {
        mFriendList.clear();
        mFriendList.addAll(tempList);

        tagData(mFriendList);
        Collections.sort(mFriendList, pinyinComparator);
        // A new adapter is set on each load instead of notifying the old one, so the section
        // lookup above always sees the sorted list.
        mFriendsAdapter = new ContactListAdapter(this, mFriendList, false);
        mFriendsListView.setAdapter(mFriendsAdapter);
    }

    private void tagData(List<MinUserInfo> list) {
        for (int i = 0; i < list.size(); i++) {

            MinUserInfo sortModel = list.get(i);
            String pinyin;
            // Doctors are sorted by their name, other users by their display name.
            if (sortModel.isDoctor()) {
                pinyin = characterParser.getSelling(sortModel.getName());
            } else {
                pinyin = characterParser.getSelling(sortModel.getDisplayName());
            }

            // Takes the first character of the spelling in upper case; for example, "zhang" gives
            // "Z", an empty spelling gives "#", and "1ab" gives "1", which then fails the letter
            // test below.
            String sortString = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                // Anything that is not A to Z is grouped under "#".
                sortModel.setSortLetters("#");
            }
        }

    }

}
