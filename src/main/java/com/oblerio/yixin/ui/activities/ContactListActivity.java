/*
 * Lists the device's address-book contacts, split by whether each phone number belongs to a
 * registered user and whether that user is already a friend. getPhoneList reads every number with
 * its contact name into phoneNameMap, and loadData sends the numbers to ChatManager. The reply
 * reaches contactHandler, which builds ContactInfo entries with a flag (0 unregistered, 1
 * registered but not a friend, 2 friend) and passes them to setFilterData. setFilterData tags and
 * orders them and installs the adapter. Search and the letter side bar both work on that list and
 * the adapter currently shown. setFilterData needs characterParser and pinyinComparator, which
 * initView creates through initRightSlider, so initView must run before a reply is handled.
 */
package com.oblerio.yixin.ui.activities;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.ChatManager;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.ContactInfo;
import com.oblerio.yixin.core.model.MinUserInfo;
import com.oblerio.yixin.ui.adapters.ContactListAdapter2;
import com.oblerio.yixin.ui.view.contact.CharacterParser;
import com.oblerio.yixin.ui.view.contact.FilterBar;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ContactListActivity extends AbsBaseActivity {

    public final static String TAG = "ContactListActivity";
    /**
     * Full merged list in display order. Search filters from it into a new list, so this list is
     * never narrowed and clearing the search restores every entry.
     */
    private List<ContactInfo> mContactList = new ArrayList<ContactInfo>();
    private RelativeLayout mEmptyHint;
    private ListView mContactListView;
    private ContactListAdapter2 mContactListAdapter;
    private EditText mSearchView;
    private View mSearchBar;
    private View mSearchButton;
    private TranslateAnimation mShowAction;
    private TranslateAnimation mHiddenAction;

    /**
     * 保存电话号码和联系人名
     */
    private HashMap<String, String> phoneNameMap = new HashMap<String, String>();
    private ChatManager mChatManager = new ChatManager();
    private View mTitleBar;
    // 右侧滑条
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private FilterBar sideBar;
    private TextView dialog;
    /**
     * Bound to the looper of the thread that constructs the activity, so handleMessage runs on
     * that thread and can touch views directly.
     */
    private Handler contactHandler = new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(Message msg) {
            try {
                // Hidden for every reply, including arg2 values that match no case, which
                // otherwise change nothing.
                mProgressBar.setVisibility(View.GONE);

                switch (msg.arg2) {
                    case 1: // 请求成功
                        // msg.obj must be a JSON string with the keys friends, notFriends and
                        // noSignUp. A missing key throws JSONException, which the catch below
                        // logs, leaving the shown list as it was.
                        JSONObject friendList = new JSONObject(((String) msg.obj));

                        List<ContactInfo> resultList = new ArrayList<ContactInfo>();
                        // The TypeToken keeps the generic element type, so Gson builds ContactInfo
                        // objects instead of plain maps.
                        Type type = new TypeToken<List<ContactInfo>>() {
                        }.getType();
                        Gson gson = new Gson();
                        List<ContactInfo> friendsList = gson.fromJson(friendList.getString("friends"), type);
                        List<ContactInfo> notFriendsList = gson.fromJson(friendList.getString("notFriends"), type);
                        // The noSignUp value is a bare array of phone numbers rather than objects,
                        // so it is parsed as strings.
                        List<String> noSignUpList = JSON.parseArray(friendList.getString("noSignUp"), String.class);
                        if (notFriendsList != null && !notFriendsList.isEmpty()) {
                            for (ContactInfo contact : notFriendsList) {
                                contact.setFlag(1);
                                // The label joins the server name with the local address-book
                                // name, e.g. displayName "Li" and local name "Dad" give "Li(Dad)".
                                // The lookup only hits when the returned mobile string exactly
                                // matches a number as stored on the device.
                                contact.setContactName(contact.getDisplayName() + "(" + phoneNameMap.get(contact.getMobile()) + ")");
                            }
                        }
                        if (friendsList != null && !friendsList.isEmpty()) {
                            for (ContactInfo contact : friendsList) {
                                // Flag 2 marks friends. tagData groups by this flag, and
                                // onItemClick opens a profile for any flag above 0.
                                contact.setFlag(2);
                                contact.setContactName(contact.getDisplayName() + "(" + phoneNameMap.get(contact.getMobile()) + ")");
                            }
                        }

                        List<ContactInfo> noSignUpArray = new ArrayList<ContactInfo>();
                        for (String mobile : noSignUpList) {
                            ContactInfo contact = new ContactInfo();
                            // Unregistered numbers have no server record, so the local contact
                            // name is used alone and no uuid is set.
                            contact.setContactName(phoneNameMap.get(mobile));
                            contact.setMobile(mobile);
                            contact.setFlag(0);
                            noSignUpArray.add(contact);
                        }
                        if (noSignUpArray != null && !noSignUpArray.isEmpty()) {
                            resultList.addAll(noSignUpArray);
                        }

                        // The empty hint appears only when all three groups are empty. At this
                        // point resultList holds only the unregistered contacts.
                        if (!resultList.isEmpty()
                                || (notFriendsList != null && !notFriendsList.isEmpty())
                                || (friendsList != null && !friendsList.isEmpty())) {
                            mEmptyHint.setVisibility(View.GONE);
                        } else {
                            mEmptyHint.setVisibility(View.VISIBLE);
                        }
                        // Only the unregistered group is passed as the list to sort. The other two
                        // keep their server order.
                        setFilterData(resultList, notFriendsList, friendsList);
                        break;
                    case 2: // 网络错误
                        ToastUtil.show2Bottom(getApplicationContext(), R.string.network_error);
                        break;
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    };


    @Override
    public void setLayout() {
        setContentView(R.layout.activity_contact_list);
    }


    @Override
    public void initTitleBar() {
        mTitleBar = findViewById(R.id.title_bar);
        TextView title = (TextView) findViewById(R.id.tv_left);
        title.setText(R.string.add_friend_contact_list);
        title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        // 提示信息
        mEmptyHint = (RelativeLayout) findViewById(R.id.layout_dummy);
        // 联系人列表
        mContactListView = (ListView) findViewById(R.id.lv_friends);
        // 项点击
        mContactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ContactInfo obj = (ContactInfo) parent.getItemAtPosition(position);
                // Flag 0 entries have no uuid, so tapping them does nothing.
                if (obj.getFlag() > 0) {
                    Intent intent = new Intent(ContactListActivity.this, NewUserInfoActivity.class);
                    MinUserInfo userInfo = new MinUserInfo();
                    userInfo.setUuid(obj.getUuid());
                    userInfo.setDisplayName(obj.getDisplayName());
                    userInfo.setPictureURL(obj.getUserImageURL());
                    // The target activity receives a MinUserInfo extra plus a "TYPE" marker naming
                    // which extra to read.
                    intent.putExtra("MinUserInfo", userInfo);
                    intent.putExtra("TYPE", "MinUserInfo");
                    startActivity(intent);
                }

            }
        });
        // 搜索按钮
        View searchContact = findViewById(R.id.ll_search_contact);
        mSearchButton = findViewById(R.id.ll_search_button);
        searchContact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opening search hides the button and title bar and slides the search bar down
                // into their place, then focuses the input so typing starts at once.
                mSearchButton.startAnimation(mHiddenAction);
                mSearchButton.setVisibility(View.GONE);
                mTitleBar.setVisibility(View.GONE);
                mSearchBar.startAnimation(mShowAction);
                mSearchBar.setVisibility(View.VISIBLE);
                mSearchView.requestFocus();
            }
        });
        // 搜索框
        mSearchBar = findViewById(R.id.ll_search_bar);
        Button cancelButton = (Button) mSearchBar.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reverses the opening animation. The search text is kept, so the filtered list
                // stays until the text changes.
                mSearchBar.startAnimation(mHiddenAction);
                mSearchBar.setVisibility(View.GONE);
                mSearchButton.startAnimation(mShowAction);
                mSearchButton.setVisibility(View.VISIBLE);
                mTitleBar.setVisibility(View.VISIBLE);
            }
        });
        mSearchView = (EditText) findViewById(R.id.search_view);
        mSearchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit. An empty string matches every contact because indexOf("")
                // returns 0, so deleting all text restores the full list.
                List<ContactInfo> searchResult = searchItem(s.toString());
                updateContactList(searchResult);
            }
        });
        initAnim();
        // 右侧滑条
        initRightSlider();
    }

    private void initAnim() {
        // The show animation starts one own height above the view and slides it to rest. The hide
        // animation slides it from rest one own height up. Both views share these two objects, and
        // each lasts 100 ms.
        mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(100);
        mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -1.0f);
        mHiddenAction.setDuration(100);
    }

    /**
     * 搜索联系人
     */
    private List<ContactInfo> searchItem(String newText) {
        List<ContactInfo> searchResult = new ArrayList<ContactInfo>();
        for (ContactInfo contact : mContactList) {
            // Case-sensitive substring match on contactName. For registered users this label also
            // holds the local name in brackets, so either name finds them.
            if (contact.getContactName().indexOf(newText) != -1) {
                searchResult.add(contact);

            }
        }
        return searchResult;
    }

    /**
     * 更新联系人列表
     *
     * @param list
     */
    private void updateContactList(List<ContactInfo> list) {
        // A new adapter is built on every keystroke and kept in mContactListAdapter, so the side
        // bar looks up positions in the list that is shown.
        ContactListAdapter2 adapter = new ContactListAdapter2(this, list);
        mContactListAdapter = adapter;
        mContactListView.setAdapter(adapter);
    }

    @Override
    public void loadData() {
        super.loadData();
        // getPhoneList runs synchronously here and fills phoneNameMap before the request is made.
        // The map must be full before the reply arrives, because the handler reads it.
        mChatManager.handleAddressList(new YHandler(contactHandler,
                        0),
                getPhoneList());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 获取手机联系人
     *
     * @return
     */
    private List<String> getPhoneList() // 得到手机通讯录联系人信息
    {
        List<String> resultList = new ArrayList<String>();
        ContentResolver cr = getContentResolver();//得到ContentResolver对象
        // Each returned row is one contact. Its numbers come from a second query per contact
        // below.
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);

        while (cursor.moveToNext()) {
            int nameFieldColumnIndex = cursor.getColumnIndex(
                    ContactsContract.PhoneLookup.DISPLAY_NAME
            );

            String contact = cursor.getString(nameFieldColumnIndex);//联系人名称

            String contactId = cursor.getString(cursor.getColumnIndex(
                    ContactsContract.Contacts._ID));

            // Selects the phone rows of this contact only, bound by contact id. One contact with
            // several numbers adds several entries.
            Cursor phones = cr.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[]{contactId},
                    null
            );

            while (phones.moveToNext())  //二重循环获得所需数据
            {

                String strPhoneNumber = phones.getString(phones
                        .getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.NUMBER
                        )
                );

                // Numbers are kept exactly as stored on the device, spaces or dashes included. A
                // number shared by two contacts appears twice in the list, and the map keeps the
                // name of the last one read.
                resultList.add(strPhoneNumber);
                phoneNameMap.put(strPhoneNumber, contact);
            }
            // Closes each contact's phone cursor before moving on, so only one inner cursor is
            // open at a time.
            phones.close();
        }
        cursor.close();
        return resultList;
    }


    /**
     * 为ListView填充数据
     *
     * @param date
     */
    private void setFilterData(List<ContactInfo> date, List<ContactInfo> notFriendsList, List<ContactInfo> friendsList) {
        // mContactList is reused rather than replaced, and becomes the backing list of the new
        // adapter below.
        mContactList.clear();
        mContactList.addAll(date);
        // All three groups are tagged before sorting because the comparator reads sortLetters, and
        // the adapter's section lookup needs them on every entry.
        tagData(mContactList);
        tagData(notFriendsList);
        tagData(friendsList);

        // 根据a-z进行排序源数据
        Collections.sort(mContactList, pinyinComparator);
        // After sorting only the unregistered contacts, not-friends are inserted at the front and
        // friends appended at the end. This gives the order not-friends, unregistered A to Z then
        // "#", friends.
        mContactList.addAll(0, notFriendsList);
        mContactList.addAll(friendsList);
        // Stored in the field so the side-bar listener finds positions in this list.
        mContactListAdapter = new ContactListAdapter2(ContactListActivity.this, mContactList);
        mContactListView.setAdapter(mContactListAdapter);

    }


    /**
     * Sets each contact's section label from its flag. Flag 0 uses the first pinyin letter, e.g. a
     * name whose pinyin is "zhang" gets "Z", and a name starting with a digit gets "#". Flag 1
     * gets "未添加" and flag 2 gets "已添加".
     */
    private void tagData(List<ContactInfo> list) {
        // 为每个联系人设置分组字母
        for (int i = 0; i < list.size(); i++) {
            ContactInfo sortModel = list.get(i);
            String sortString = null;
            //汉字转换成拼音
            switch (sortModel.getFlag()) {
                case 0:
                    String pinyin = characterParser.getSelling(sortModel.getContactName());
                    // An empty pinyin string would make substring throw, so it falls back to "#".
                    sortString = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase();
                    break;
                case 1:
                    // A single character is taken so the regex checks below can recognise it and
                    // store the full label.
                    sortString = "未添加".substring(0, 1);
                    break;
                case 2:
                    sortString = "已添加".substring(0, 1);
                    break;
            }
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else if (sortString.matches("[未]")) {
                sortModel.setSortLetters("未添加");
            } else if (sortString.matches("[已]")) {
                sortModel.setSortLetters("已添加");
            } else {
                sortModel.setSortLetters("#");
            }
        }
    }

    /**
     * 为了给联系人排序
     *
     */
    class PinyinComparator implements Comparator<ContactInfo> {
        /**
         * Equal labels compare as 0. "@" sorts before everything and "#" after everything, and any
         * other pair uses String.compareTo, e.g. "A" against "Z" is negative and "#" against "B"
         * gives 1. A null contact or label returns -1.
         */
        public int compare(ContactInfo o1, ContactInfo o2) {
            if (o1 == null || o2 == null
                    || o1.getSortLetters() == null || o2.getSortLetters() == null) {
                return -1;
            } else if (o1.getSortLetters().equals(o2.getSortLetters())) {
                return 0;
            } else if (o1.getSortLetters().equals("@")
                    || o2.getSortLetters().equals("#")) {
                return -1;
            } else if (o1.getSortLetters().equals("#")
                    || o2.getSortLetters().equals("@")) {
                return 1;
            } else {
                return o1.getSortLetters().compareTo(o2.getSortLetters());
            }
        }
    }

    /**
     * 右侧滑条
     */
    private void initRightSlider() {

        // Both objects created here are needed by tagData and setFilterData when the server reply
        // is handled.
        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparator();

        sideBar = (FilterBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        // Hands the overlay TextView to the bar.
        sideBar.setTextView(dialog);

        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new FilterBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                if (mContactListAdapter != null) {
                    // Looks up the first row of the touched letter in the adapter shown now, which
                    // may be a search result. A result of -1 means no row has that letter, so the
                    // list does not scroll.
                    int position = mContactListAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        mContactListView.setSelection(position);
                    }
                }

            }
        });
    }

}
