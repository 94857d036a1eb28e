package com.oblerio.yixin.ui.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oblerio.sharedPref.ConfigValueTag;
import com.oblerio.sharedPref.SharedPreferencesHelper;
import com.oblerio.yixin.common.push.PushHelper;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.UpdateManager;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.YixinHealthyApplication;
import com.oblerio.yixin.core.message.IMsgListener;
import com.oblerio.yixin.core.message.Msg;
import com.oblerio.yixin.core.message.MsgMan;
import com.oblerio.yixin.core.model.ChatRoomInfo;
import com.oblerio.yixin.core.model.UserGeneral;
import com.oblerio.yixin.ui.fragment.GroupSpecialPageFragment;
import com.oblerio.yixin.ui.fragment.LatestFragment;
import com.oblerio.yixin.ui.fragment.QuestionListFragment;
import com.oblerio.yixin.ui.fragment.ServiceFragment;
import com.oblerio.yixin.ui.fragment.SliderFragment;
import com.oblerio.yixin.ui.fragment.YugeChatFragment;
import com.oblerio.yixin.utils.DialogBuilder;
import com.oblerio.yixin.utils.MyPreferenceManager;
import com.oblerio.yixin.utils.NotificationMan;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeActivity extends FragmentActivity implements
        SliderFragment.SliderListener {

    /**
     * These values are tab positions: they index fragmentTags and newMsgIndicators, and they match
     * the order in which onCreate adds the tabs.
     */
    public interface TabNum {
        int LATEST = 0;
        int CHAT = 1;
        int GROUP = 2;
        int QUESTION = 3;
        int SERVICE = 4;
    }

    private static final String TAG = "HomeActivity";
    private HomeBroadcastReceiver myReceiver;
    private boolean isPush;
    /** Registered in onCreate for EVENT_LOGOUT and unregistered in onDestroy. */
    private IMsgListener mLogoutListener;

    private SlidingPaneLayout mSlidingLayout;

    private FragmentTabHost mTabHost;

    private List<TextView> newMsgIndicators = new ArrayList<TextView>();

    /**
     * Created on the thread that constructs the activity, so results are handled on that thread's
     * looper.
     */
    private Handler loginHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // arg2 is 1 when the request returned a response and 2 on a network failure. Other
            // values are ignored.
            int reqStatus = msg.arg2;
            if (reqStatus == 1) {

                String rsp = (String) msg.obj;
                try {
                    JSONObject jsonObj = new JSONObject(rsp);
                    int resultCode = jsonObj.getInt("resultCode");
                    // Only resultCode 0 continues to the user download. Any other code shows the
                    // fixed wrong-password message, whatever the server sent.
                    if (resultCode == 0)// 登录成功
                    {
                        BusinessLogic
                                .downloadUserGeneral(new YHandler(userHandler,
                                        1));
                    } else {
                        String resultMessage = null;

                        resultMessage = "用户名密码错误，请重新输入";

                        ToastUtil.show2Bottom(getApplicationContext(),
                                resultMessage);
                    }

                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                }
            } else if (reqStatus == 2) {
                ToastUtil.show2Bottom(getApplicationContext(),
                        R.string.network_error);
            }

        }
    };

    Handler userHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                int reqStatus = msg.arg2;
                if (reqStatus == 1) {

                    String rsp = (String) msg.obj;
                    JSONObject jsonObj = new JSONObject(rsp);
                    int resultCode = jsonObj.getInt("resultCode");
                    // A non-zero resultCode is dropped without any message.
                    if (resultCode == 0) {
                        // 用json到对象的方法直接给对象赋值，并设置到Application
                        UserGeneral userGeneral = JSON.parseObject(rsp,
                                UserGeneral.class);
                        YixinHealthyApplication.getAppContext().setUserGeneral(
                                userGeneral);

                        // 记住UUID
                        SharedPreferencesHelper.getInstance().setStringValue(
                                ConfigValueTag.UUID, userGeneral.getUUID());

                        // 在此开始正式的Push RegisterTags操作，添加自己的UUID
                        if (isPush) {
                            List<String> tags = new ArrayList<String>();
                            // The tag is the UUID prefixed with "yuge"; a UUID "abc" gives the tag
                            // "yugeabc". It is only set while push was enabled at onCreate.
                            tags.add("yuge" + userGeneral.getUUID());
                            PushHelper.setTags(
                                    YixinHealthyApplication.getAppContext(),
                                    tags);
                        }

                        // Tab routing from the launching intent happens only here, after both
                        // login and the user download return resultCode 0. A failed or offline
                        // login never switches tabs.
                        processExtra(getIntent());
                    }
                } else if (reqStatus == 2) {
                    ToastUtil.show2Bottom(getApplicationContext(),
                            R.string.network_error);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    };
    private UpdateManager updateMan;

    private ProgressDialog updateProgressDialog;

    public void setCurrentTab(int number, int opt, String channelId) {
        // The tab is selected before the fragments are searched. Every SliderFragment held by the
        // fragment manager is told about the channel, not just the one on the current tab.
        mTabHost.setCurrentTab(number);
        // FragmentTabHost commits the tab's fragment later; run it now so that the fragment is found.
        getSupportFragmentManager().executePendingTransactions();

        switch (number) {
        case TabNum.QUESTION:
            break;
        case TabNum.GROUP:
            break;
        case TabNum.CHAT:
        case TabNum.SERVICE:
            if (channelId != null) {
                List<Fragment> fragments = getSupportFragmentManager()
                        .getFragments();
                if (fragments != null && !fragments.isEmpty()) {
                    for (Fragment fragment : fragments) {
                        if (fragment instanceof SliderFragment) {
                            SliderFragment sliderFragment = (SliderFragment) fragment;
                            sliderFragment
                                    .onNotificationMessageClicked(channelId);
                        }
                    }
                }
            }
            break;
        case TabNum.LATEST:
            if (opt == 1) {

                final Intent intent = new Intent();
                intent.setAction("com.oblerio.yixin.action.FriendsNews");

                // The broadcast goes out 500 ms after the tab switch, not at once. It carries no
                // "tab" extra, so HomeBroadcastReceiver gets index -1 for it and does nothing.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        sendBroadcast(intent);
                    }
                }, 500);
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tab_home);

        // 启动push
        PushHelper.startPush(YixinHealthyApplication.getAppContext());

        NotificationMan.getInstance(YixinHealthyApplication.getAppContext());

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.addTab(mTabHost
                .newTabSpec(fragmentTags[TabNum.LATEST])
                .setIndicator(
                        getViewTabIndicator(R.drawable.selector_btn_home_tab1,
                                "资讯科普")), LatestFragment.class,
                null);

        mTabHost.addTab(mTabHost
                .newTabSpec(fragmentTags[TabNum.CHAT])
                .setIndicator(
                        getViewTabIndicator(R.drawable.selector_btn_home_tab5,
                                "星河医信")),
                YugeChatFragment.class, null);

        mTabHost.addTab(mTabHost
                .newTabSpec(fragmentTags[TabNum.GROUP])
                .setIndicator(
                        getViewTabIndicator(R.drawable.selector_btn_home_tab2,
                                "群组主页")),
                GroupSpecialPageFragment.class, null);

        mTabHost.addTab(mTabHost.newTabSpec(fragmentTags[TabNum.QUESTION])
                .setIndicator(getViewTabIndicator(R.drawable.selector_btn_home_tab4, "星河互答")),
                QuestionListFragment.class, null);

        mTabHost.addTab(mTabHost
                .newTabSpec(fragmentTags[TabNum.SERVICE])
                .setIndicator(
                        getViewTabIndicator(R.drawable.selector_btn_home_tab3,
                                "医疗服务")),
                ServiceFragment.class, null);

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                int index;
                // This search turns the tab tag back into its position, which is also the index of
                // the tab's unread badge.
                for (index = 0; index < numTabs; index++) {
                    if (fragmentTags[index].equalsIgnoreCase(tabId)) {
                        break;
                    }
                }
                newMsgIndicators.get(index).setVisibility(View.GONE);
            }
        });

        // Restoring runs after all five tabs exist, because a tag can only be selected once its
        // tab has been added.
        if (savedInstanceState != null) {
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }

        // Any EVENT_LOGOUT message sent through MsgMan closes this screen.
        MsgMan.getInstance().registerListener("EVENT_LOGOUT", mLogoutListener = new IMsgListener() {
            @Override
            public void handleMsg(Msg msg) {
                HomeActivity.this.finish();
            }
        });

        // 获取当前的push开关设置
        isPush = MyPreferenceManager.getBoolean("Push", true);
        if (isPush) {
            registerHomeBroadReceiver();
        }
        initSliderDrawer();
        registerChatRoomForChatPush();

        doAutoLoginIfNeeded();

        // 在进入主页的时候检查更新
        checkUpdate();
    }

    private void checkUpdate() {
        updateMan = new UpdateManager(this, appUpdateCb);
        updateMan.checkUpdate();
    }

    UpdateManager.UpdateCallback appUpdateCb = new UpdateManager.UpdateCallback() {

        @Override
        public void downloadProgressChanged(int persent) {
            // Progress is dropped unless the user accepted the update and the dialog is still up;
            // the dialog is created only in the update-confirm click.
            if (updateProgressDialog != null && updateProgressDialog.isShowing()) {
                updateProgressDialog.setProgress(persent);
            }
        }

        @Override
        public void downloadCompleted(boolean isSuccessful,
                CharSequence errorMessage) {
            // On success the package is handed to update(). On failure the user can retry the
            // download from the error dialog.
            if (updateProgressDialog != null && updateProgressDialog.isShowing()) {
                updateProgressDialog.dismiss();
            }
            if (isSuccessful) {
                updateMan.update();
            } else {
                DialogBuilder.confirm(HomeActivity.this, R.string.dialog_error_title,
                        R.string.dialog_downfailed_msg,
                        R.string.dialog_downfailed_btndown,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // 手动更新
                                updateMan.downloadPackage();
                            }
                        }, R.string.dialog_downfailed_btnnext, null);
            }
        }

        @Override
        public void downloadCanceled() {
        }

        @Override
        public void checkUpdateCompleted(boolean hasUpdate, CharSequence newInfo) {
            if (hasUpdate) {
                DialogBuilder
                        .confirm(HomeActivity.this,
                                getText(R.string.dialog_update_title),
                                getText(R.string.dialog_update_msg).toString()
                                        + newInfo
                                        + getText(R.string.dialog_update_msg2)
                                                .toString(),
                                getText(R.string.dialog_update_btnupdate),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {

                                        updateProgressDialog = new ProgressDialog(
                                                HomeActivity.this);
                                        updateProgressDialog
                                                .setMessage(getText(R.string.dialog_downloading_msg));
                                        updateProgressDialog
                                                .setIndeterminate(false);
                                        updateProgressDialog
                                                .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                        // Progress values are percentages, from 0 to 100.
                                        updateProgressDialog.setMax(100);
                                        updateProgressDialog.setProgress(0);
                                        // The dialog cannot be cancelled, so it stays up until
                                        // downloadCompleted dismisses it.
                                        updateProgressDialog
                                                .setCancelable(false);
                                        updateProgressDialog.show();

                                        updateMan.downloadPackage();
                                    }
                                }, getText(R.string.dialog_update_btnnext),
                                null);
            }
        }

        @Override
        public void onError() {

        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before the login call, because processExtra later reads getIntent();
        // otherwise the extras from the previous launch would be used.
        setIntent(intent);
        doAutoLoginIfNeeded();
    }

    private void doAutoLoginIfNeeded() {
        try {
            BusinessLogic.autoLogin(new YHandler(loginHandler,
                    0));
        } catch (SQLException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
    }

    private boolean isFromNotificationClick() {
        // True only when the current intent carries a "channelId" extra.
        return getIntent() != null && getIntent().hasExtra("channelId");
    }

    private void processExtra(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            int number = 0;
            String channelId = null;
            int opt = 0;
            if (bundle != null) {
                // With no extras this falls back to tab 0 (LATEST), opt 0 and no channel, so a
                // plain launch shows the first tab.
                number = bundle.getInt("index", 0); // 第一个选项下标为0
                opt = bundle.getInt("subitem", 0);
                channelId = bundle.getString("channelId");
            }
            setCurrentTab(number, opt, channelId);
        }
    }

    private void initSliderDrawer() {
        mSlidingLayout = (SlidingPaneLayout) findViewById(R.id.sliding_pane_layout);
        mSlidingLayout.setPanelSlideListener(new SliderListener());
    }

    private class SliderListener extends
            SlidingPaneLayout.SimplePanelSlideListener {

        @Override
        public void onPanelOpened(View panel) {
        }

        @Override
        public void onPanelClosed(View panel) {
        }
    }

    public boolean isPush() {
        return isPush;
    }

    public static final int numTabs = 5;
    /**
     * Each position must match TabNum, and numTabs must equal the array length, because the
     * tab-change listener searches this array to find the indicator to hide.
     */
    public static final String fragmentTags[] = { "latest", "chat", "group",
            "question", "service" };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The tab tag is saved, not its position; onCreate restores it with setCurrentTabByTag.
        outState.putString("tab", mTabHost.getCurrentTabTag()); // 保存当前选项卡
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MsgMan.getInstance().unRegisterListener("EVENT_LOGOUT", mLogoutListener);
        if (isPush) {
            unregisterReceiver(myReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private View getViewTabIndicator(int rId, String text) {
        View view = LayoutInflater.from(this).inflate(
                R.layout.view_tab_indicator, null);
        TextView new_msg = (TextView) view.findViewById(R.id.tv_new_msg);
        // Indicators are appended once per call, so newMsgIndicators keeps the order in which tabs
        // are added; reordering the addTab calls would hide or show the wrong badge.
        newMsgIndicators.add(new_msg); // 保存指示有未读信息的控件
        ImageView tab_item_iv = (ImageView) view.findViewById(R.id.iv_tab_item);
        tab_item_iv.setImageResource(rId);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_tab_item);
        tv_name.setText(text);
        return view;
    }

    private void registerHomeBroadReceiver() {
        myReceiver = new HomeBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority only orders this receiver among ordered-broadcast receivers; it does not affect
        // normal broadcasts.
        filter.setPriority(1000);
        filter.addAction("com.oblerio.yixin.action.new_notification");
        filter.addAction("com.oblerio.yixin.action.FriendsNews");
        filter.addAction("com.oblerio.yixin.action.ClinicCaseNotification");
        filter.addAction("com.oblerio.yixin.action.ChatMessageReceive");
        registerReceiver(myReceiver, filter);

    }

    private long mExitTimestamp;

    @Override
    public void toggleSlider() {
        if (!mSlidingLayout.isOpen()) {
            mSlidingLayout.openPane();
        } else {
            mSlidingLayout.closePane();
        }
    }

    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();

        // mExitTimestamp starts at 0, so the first press always shows the hint. For example,
        // presses at 10000 ms and 12500 ms exit on the second press, while presses at 10000 ms and
        // 13000 ms only show the hint again.
        if (now - mExitTimestamp >= 3000) {
            ToastUtil.show2Bottom(getApplicationContext(), "再按一次返回键关闭程序");
            mExitTimestamp = now;
        } else {
            super.onBackPressed();
        }
    }

    public void registerChatRoomForChatPush() {
        // This local shadows the field and re-reads the preference, so it can differ from the
        // value captured in onCreate.
        boolean isPush = MyPreferenceManager.getBoolean("Push", true);
        if (isPush) {
            BusinessLogic.getChatRooms(new YHandler(new Handler(Looper
                    .myLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        // A response that arrives after the activity has started finishing is
                        // ignored.
                        if (!isFinishing()) {
                            int reqStatus = msg.arg2;
                            if (reqStatus == 1) {
                                if (msg.obj != null) {
                                    String json = (String) msg.obj;
                                    JSONObject jsonObj = new JSONObject(json);
                                    String strList = jsonObj.getString("list");
                                    Gson gson = new Gson();
                                    List<ChatRoomInfo> temp = gson
                                            .fromJson(
                                                    strList,
                                                    new TypeToken<ArrayList<ChatRoomInfo>>() {
                                                    }.getType());

                                    List<String> tags = new ArrayList<String>();
                                    for (ChatRoomInfo item : temp) {
                                        // Only rooms with at least two members become push tags.
                                        // If no room qualifies, setTags is still called, with an
                                        // empty list.
                                        if (item.getMemberNumber() >= 2) {
                                            tags.add(item.getChannelId());
                                        }
                                    }

                                    PushHelper.setTags(
                                            YixinHealthyApplication
                                                    .getAppContext(), tags);
                                }
                            } else if (reqStatus == 2) {
                                ToastUtil.show2Bottom(getApplicationContext(),
                                        R.string.network_error);
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, e.getMessage(), e);
                    }
                }
            }, 0));
        }
    }

    private class HomeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 means the broadcast named no tab; none of the other branches act on it.
            int index = intent.getIntExtra("tab", -1);
            if (index >= 0) {
                // The badge is shown only for a tab other than the one being viewed. On the
                // visible CHAT or SERVICE tab, the open fragments are told instead.
                if (mTabHost.getCurrentTab() != index) {
                    newMsgIndicators.get(index).setVisibility(View.VISIBLE);
                }
                if (mTabHost.getCurrentTab() == index
                        && (index == TabNum.CHAT || index == TabNum.SERVICE)) {
                    List<Fragment> fragments = getSupportFragmentManager()
                            .getFragments();
                    if (fragments != null && !fragments.isEmpty()) {
                        for (Fragment fragment : fragments) {
                            if (fragment instanceof SliderFragment) {
                                SliderFragment sliderFragment = (SliderFragment) fragment;
                                sliderFragment.onNewMessageArrived();
                            }
                        }
                    }
                }
            } else if (intent.getAction().equals(
                    "com.oblerio.yixin.action.new_notification")) {
            }
        }
    }
}
