/*
 * Shows the user's consultation services in a pull-to-refresh list and opens a chat room when an
 * item or a matching push notification is chosen. The service list is requested through
 * BusinessLogic in onResume, on pull-to-refresh and when a new message arrives. The reply reaches
 * serviceHandler, which passes the raw JSON to GetServiceTask. That task filters the services off
 * the UI thread and registers their chat channels as push tags. It then replaces mMyServiceInfo on
 * the UI thread, sorts it by newest activity and refreshes the adapter, which displays that same
 * list object.
 */
package com.oblerio.yixin.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.oblerio.yixin.common.push.PushHelper;
import com.oblerio.yixin.common.utils.DateUtils;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.ChatManager;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.YixinHealthyApplication;
import com.oblerio.yixin.core.http.HttpJsonParse;
import com.oblerio.yixin.core.model.ChatRoomInfo;
import com.oblerio.yixin.core.model.MyServiceInfo;
import com.oblerio.yixin.core.model.UserGeneral;
import com.oblerio.yixin.ui.activities.ChatRoomActivity;
import com.oblerio.yixin.ui.activities.FindDoctorByPosition;
import com.oblerio.yixin.ui.adapters.ServiceAdapter;
import com.oblerio.yixinhealthy.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ServiceFragment extends SliderFragment {

    private static final String TAG = "ServiceFragment";
    //服务列表
    private PullToRefreshListView mListView;
    private ProgressBar mProgressBar;
    //个人服务列表，数据源
    private List<MyServiceInfo.ServiceInfoModel> mMyServiceInfo = new ArrayList<MyServiceInfo.ServiceInfoModel>();
    private ChatManager mChatManager;
    //适配器
    private ServiceAdapter mServiceAdapter;
    /**
     * Checked in onResume to decide whether to request the list again. It is reset to false when a
     * load finishes or fails.
     */
    private boolean isBusy = false;
    /**
     * Holds the instance id of the last service opened, so getRoomInfoHandler can put it in its
     * chat intent.
     */
    private Integer productInstId;
    private UserGeneral ug;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is restored from the saved state, but onSaveInstanceState always writes false.
        if (savedInstanceState != null) {
            isBusy = savedInstanceState.getBoolean("isBusy");
        }
        ug = YixinHealthyApplication.getAppContext().getUserGeneral();
        mChatManager = new ChatManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mListView = (PullToRefreshListView) view.findViewById(R.id.lv_services);
        // The adapter is reused if the view is recreated, so the list keeps its contents across a
        // rebuilt view.
        if (mServiceAdapter == null) {
            mServiceAdapter = new ServiceAdapter(getActivity().getApplicationContext(), R.layout.listview_peerconsult_item, mMyServiceInfo);
        }

        mListView.setAdapter(mServiceAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyServiceInfo.ServiceInfoModel myServiceInfoModel = (MyServiceInfo.ServiceInfoModel) parent.getItemAtPosition(position);
                goToChatRoomActivity(myServiceInfoModel);
            }
        });
        view.findViewById(R.id.tv_find_doctor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FindDoctorByPosition.class);
                startActivity(intent);
            }
        });
        // Returning true takes every touch that reaches the root view, so touches do not fall
        // through to views behind this fragment.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mProgressBar = (ProgressBar) view.findViewById(R.id.loading_progressBar);

        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // A manual refresh sends the same request as onResume and shows the spinner; the reply
        // path hides it again.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                BusinessLogic.queryUserServiceList(new YHandler(serviceHandler, 0), ug.getUUID());
                mProgressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // If no user is loaded there is no UUID to query, so the method returns before the spinner
        // is shown.
        if (!isBusy) {
            if (ug == null) {
                return;
            }
            //获取最新的个人服务列表
            BusinessLogic.queryUserServiceList(new YHandler(serviceHandler, 0), ug.getUUID());
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isBusy", false);
    }

    @Override
    public void onNewMessageArrived() {

        super.onNewMessageArrived();
        if (ug == null) {
            return;
        }
        BusinessLogic.queryUserServiceList(new YHandler(serviceHandler, 0), ug.getUUID());
    }

    @Override
    public void onNotificationMessageClicked(String channelId) {
        super.onNotificationMessageClicked(channelId);
        // The loop does not stop at the first match, so each service whose channel matches the id,
        // ignoring case, starts its own chat activity.
        if (!TextUtils.isEmpty(channelId) && mMyServiceInfo != null && !mMyServiceInfo.isEmpty()) {

            for (MyServiceInfo.ServiceInfoModel mServiceInfoModel : mMyServiceInfo) {
                if (mServiceInfoModel.getMetaMap().getChatChannel().equalsIgnoreCase(channelId)) {
                    goToChatRoomActivity(mServiceInfoModel);
                }
            }
        }


    }

    /**
     * Chat type 7 is fixed. The whole model is passed as an extra, together with its channel and
     * product instance id.
     */
    private void goToChatRoomActivity(MyServiceInfo.ServiceInfoModel mServiceInfoModel) {
        productInstId = mServiceInfoModel.getProductInstId();
        Intent intent = new Intent(getActivity(), ChatRoomActivity.class);
        intent.putExtra("channelId", String.valueOf(mServiceInfoModel.getMetaMap().getChatChannel()));
        //ChatType固定为7
        intent.putExtra("ChatType", 7);
        intent.putExtra("productInstId", productInstId);
        intent.putExtra("ServiceInfoModel", mServiceInfoModel);
        startActivity(intent);
    }

    /**
     * The reply is parsed here only to toast when resultCode is -1. GetServiceTask still runs on
     * the same text and parses it again, so the list is updated even after that toast. The
     * null-activity check drops replies that arrive after the fragment has been detached.
     */
    private Handler serviceHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (getActivity() == null) {
                    return;
                }
                int reqStatus = msg.arg2;
                if (reqStatus == 1) {
                    MyServiceInfo mServiceInfo = HttpJsonParse.parseAllServiceInfoJson((String) msg.obj);
                    if (mServiceInfo != null && mServiceInfo.getResultCode() == -1) {
                        ToastUtil.show2Bottom(getActivity(), "获取数据失败");
                    }
                    String obj = (String) msg.obj;
                    GetServiceTask task = new GetServiceTask();
                    task.execute(obj);


                } else if (reqStatus == 2) {
                    // On a network failure the spinner and the pull-to-refresh indicator are
                    // cleared here, because no task runs to clear them.
                    isBusy = false;
                    mProgressBar.setVisibility(View.GONE);
                    mListView.onRefreshComplete();
                    ToastUtil.show2Bottom(getActivity(), R.string.network_error);
                }
            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e.getMessage()), e);
            }
        }
    };
    /**
     * On resultCode 0 the chatRoomInfo string is turned into ChatRoomInfo with Gson, and its
     * channel, member count, name and creator are put in a chat intent. The spinner and refresh
     * state are cleared before the activity check, so they reset on every reply.
     */
    private Handler getRoomInfoHandler = new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(Message msg) {
            try {
                mProgressBar.setVisibility(View.GONE);
                mListView.onRefreshComplete();
                if (getActivity() == null) {
                    return;
                }
                int reqStatus = msg.arg2;
                if (reqStatus == 1) {
                    JSONObject jsonObj = new JSONObject(msg.obj.toString());
                    int resultCode = jsonObj.getInt("resultCode");
                    if (resultCode == 0) {
                        String s = jsonObj.getString("chatRoomInfo");
                        ChatRoomInfo chatRoomInfo = new Gson().fromJson(s, ChatRoomInfo.class);
                        Intent intent = new Intent(getActivity(), ChatRoomActivity.class);
                        intent.putExtra("channelId", chatRoomInfo.getChannelId());
                        intent.putExtra("memberNumber", chatRoomInfo.getMemberNumber());
                        intent.putExtra("ChatType", 7);
                        intent.putExtra("chatRoomName", chatRoomInfo.getName());
                        intent.putExtra("creatorId", chatRoomInfo.getCreatorId());
                        intent.putExtra("productInstId", productInstId);
                        startActivity(intent);

                    } else {
                        ToastUtil.show2Bottom(getActivity(), jsonObj.getString("resultMessage"));
                    }
                } else if (reqStatus == 2) {
                    ToastUtil.show2Bottom(getActivity(), R.string.network_error);
                }

            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    };

    @Override
    public int getLayout() {
        return R.layout.fragment_service;
    }

    /**
     * A bubble sort in place that orders the list newest first. Example with timestamps [5, 9, 7]:
     * the first pass swaps to [9, 5, 7] and then to [9, 7, 5], and the second pass makes no swap.
     * Equal timestamps are never swapped, so their order stays the same.
     */
    private void sort(List<MyServiceInfo.ServiceInfoModel> consultList) {
        int sortLen = consultList.size();

        for (int i = 0; i < sortLen - 1; i++) {
            for (int j = 1; j < sortLen - i; j++) {
                if (getTimeStampInSingleconsult(consultList.get(j - 1)) < getTimeStampInSingleconsult(consultList.get(j))) {
                    MyServiceInfo.ServiceInfoModel a = consultList.get(j - 1);
                    consultList.set(j - 1, consultList.get(j));
                    consultList.set(j, a);
                }
            }
        }
    }

    /**
     * Uses the timestamp of the latest message when it is present and not empty. Otherwise it uses
     * the service's start date converted by DateUtils. Long.parseLong throws on a non-numeric
     * timestamp, and that exception reaches the task's catch block.
     */
    private long getTimeStampInSingleconsult(MyServiceInfo.ServiceInfoModel mServiceInfoModel) {

        long time;
        if (mServiceInfoModel.getMetaMap().getLatestMessage() != null
                && mServiceInfoModel.getMetaMap().getLatestMessage().getTimestamp() != null
                && !"".equals(mServiceInfoModel.getMetaMap().getLatestMessage().getTimestamp())) {
            time = Long.parseLong(mServiceInfoModel.getMetaMap().getLatestMessage().getTimestamp());
        } else {
            //当前为新开的消息，读取的是开始生效的日期
            time = DateUtils.convertEffdateToTimeStamp(mServiceInfoModel.getStartDate());
        }
        return time;
    }


    /**
     * Does the filtering and tag registration off the UI thread; the results are applied back on
     * the UI thread.
     */
    class GetServiceTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            try {

                MyServiceInfo mServiceInfo = HttpJsonParse.parseAllServiceInfoJson(params[0]);
                List<MyServiceInfo.ServiceInfoModel> mServiceList = new ArrayList<MyServiceInfo.ServiceInfoModel>();
                List<String> tags = new ArrayList<String>();
                // If parsing returns null, the list stays empty, so the shown list is cleared and
                // the push tags are set to an empty list.
                if (mServiceInfo != null) {
                    mServiceList = mServiceInfo.getServices();
                }

                final List<MyServiceInfo.ServiceInfoModel> mNewServiceInfo = new ArrayList<MyServiceInfo.ServiceInfoModel>();
                for (MyServiceInfo.ServiceInfoModel item : mServiceList) {
                    // Keeps only items with service type 103 whose chat channel contains "/c/ct/";
                    // all other items are skipped.
                    if (!(item.getServiceType().intValue() == 103 && item.getMetaMap().getChatChannel().contains("/c/ct/"))) {
                        continue;
                    }
                    mNewServiceInfo.add(item);
                    tags.add(item.getMetaMap().getChatChannel());
                }
                //订阅付费咨询，用于推送提醒
                PushHelper.setTags(YixinHealthyApplication.getAppContext(), tags);

                // The shared list and the adapter are changed only here on the UI thread. The new
                // items are built in a separate list first, so the visible list is never half
                // filled.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(View.GONE);
                        mListView.onRefreshComplete();
                        mMyServiceInfo.clear();
                        mMyServiceInfo.addAll(mNewServiceInfo);
                        sort(mMyServiceInfo);//对数据进行排序
                        //消息列表绑定到adapter显示

                        mServiceAdapter.notifyDataSetChanged();
                        isBusy = false;
                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including one during sorting inside the task, posts a reset of the
                // busy flag and the loading indicators to serviceHandler's looper.
                serviceHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        isBusy = false;
                        mProgressBar.setVisibility(View.GONE);
                        mListView.onRefreshComplete();
                    }
                });
            }
            return null;
        }

    }
}
