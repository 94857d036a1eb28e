/*
 * Shows a pull-to-refresh list of questions fetched from the server for one selected category,
 * with search and ask buttons and a dropdown menu for choosing the category. Pulling down reloads
 * from offset "0", pulling up asks for the rows after the adapter's current count, and choosing a
 * category reloads from "0". Every load goes through newQuestionHandler, which stamps the request
 * with a sequence number and the pull direction, so only the latest reply reaches questionHandler.
 * questionHandler parses the JSON reply and passes the rows to the adapter. The last menu entry
 * opens the add-topic screen, and its result sends one followTopic request per returned topic.
 */
package com.oblerio.yixin.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.QuestionManager;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.YugeQuestion;
import com.oblerio.yixin.ui.activities.AddTopicActivity;
import com.oblerio.yixin.ui.activities.AskQuestionActivity;
import com.oblerio.yixin.ui.activities.QuestionDetailsActivity;
import com.oblerio.yixin.ui.activities.SearchQuestionActivity;
import com.oblerio.yixin.ui.adapters.QuestionListAdapter;
import com.oblerio.yixin.ui.view.PopMenu;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看提问列表
 */
public class QuestionListFragment extends SliderFragment {
    private static final String TAG = "QuestionListFragment";

    private PullToRefreshListView mListView;
    /**
     * Created in onCreate and given to the adapter in onCreateView; replies go through the
     * adapter's setData rather than this field.
     */
    private List<YugeQuestion> mDataList;
    private QuestionListAdapter mAdapter;
    private ProgressBar mProgressBar;
    private TextView mEmptyHint;

    /**
     * Values are sent as the type parameter, and their indices match the menu positions from
     * R.array.question_type; the last entry, "mytopic", is never assigned to type because picking
     * that position opens the add-topic screen instead.
     */
    final String[] QUESTION_TYPE = {"init" ,"my_create", "my_answer", "my_follow" , "mytopic" };
    /**
     * Current category; onViewCreated resets it to "init" each time the view is built.
     */
    private String type = QUESTION_TYPE[0];
    /**
     * True means the next load restarts at offset "0". False means it asks for the rows after
     * those already shown. Before a reply is handled the flag is set back to the value its
     * request was sent with, and replies to older requests are dropped.
     */
    private boolean isPullDown;
    /**
     * Incremented for every request in newQuestionHandler; a reply is handled only while its
     * captured number still equals this value. Example: a pull-down sends request 1, a category
     * switch then sends request 2, and a late reply to 1 is dropped.
     */
    private int mRequestSeq;
    /**
     * Request code for AddTopicActivity, matched again in onActivityResult.
     */
    private static final int REQ_SET_MY_TOPIC = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDataList = new ArrayList<YugeQuestion>();
        isPullDown = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result's "data" extra is a list of topic strings, each parsed by setMyTopic.
        if (requestCode == REQ_SET_MY_TOPIC && resultCode == Activity.RESULT_OK) {
            List<String> topicList = data.getStringArrayListExtra("data");
            setMyTopic(topicList);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        final TextView question = (TextView) view.findViewById(R.id.spinner_question_type);
        final ImageView indicator = (ImageView) view.findViewById(R.id.select_indicator);
        final PopMenu  popMenu = new PopMenu(getActivity());

        popMenu.addItems(getResources().getStringArray(R.array.question_type));
        question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the index of the current type, found by findTypePositon, along with the
                // anchor view.
                popMenu.showAsDropDown(v,findTypePositon());
                indicator.setImageResource(R.drawable.arrow_up);
            }
        });
        popMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                indicator.setImageResource(R.drawable.arrow_down);
            }
        });
        popMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A category switch must start at offset "0", not append to the previous
                // category's rows.
                isPullDown = true;
                popMenu.dismiss();
                // The last position (index 4) opens the add-topic screen; the label and type keep
                // their current values.
                if(position == QUESTION_TYPE.length - 1){
                    //跳转到添加话题的页面
                    AddTopicActivity.actionStartForResult(getActivity(), REQ_SET_MY_TOPIC, 2, null);
                }else {
                    question.setText((String) parent.getItemAtPosition(position));
                    type = QUESTION_TYPE[position];
                    loadData();
                }
            }
        });

        mProgressBar = (ProgressBar)view.findViewById(R.id.loading_progressBar);
        mEmptyHint = (TextView)view.findViewById(R.id.tv_hint);

        View searchQuestion = view.findViewById(R.id.search_question);
        searchQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchQuestionActivity.actionStart(getActivity());
            }
        });

        View askQuestion = view.findViewById(R.id.ask_question);
        askQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AskQuestionActivity.actionStart(getActivity());
            }
        });

        mListView = (PullToRefreshListView) view.findViewById(R.id.lv_content);
        // BOTH turns on pull-down and pull-up, which the listener below maps to reload and
        // next-page loads.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        //绑定数据适配器
        mAdapter = new QuestionListAdapter(getActivity(), mDataList);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isPullDown = true;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // false makes loadData send the adapter's row count as the offset.
                isPullDown = false;
                loadData();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                QuestionDetailsActivity.actionStart(getActivity(), (YugeQuestion)parent.getItemAtPosition(position));
            }
        });

        //屏蔽点击事件
        view.setOnTouchListener(new View.OnTouchListener() {
            // Returning true consumes every touch that reaches the root view, so it does not fall
            // through to whatever lies beneath the fragment; child views still handle their own
            // touches first.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each time the view is built, state is reset and the first page of "init" is loaded.
        isPullDown = true;
        type = QUESTION_TYPE[0];
        loadData();
    }

    /**
     * Linear search over QUESTION_TYPE; returns QUESTION_TYPE.length (5) when type matches no
     * entry. Example: type "my_answer" gives 2.
     */
    private int findTypePositon(){
        int i;
        for (i = 0;i< QUESTION_TYPE.length;i++){
            if(QUESTION_TYPE[i].equals(type)){
                break;
            }
        }
        return i;
    }

    /**
     * The offset is "0" for a pull-down, otherwise the adapter's count; with 20 rows shown, the
     * pull-up request asks from "20". Both branches show the progress bar, which questionHandler
     * hides.
     */
    private void loadData() {
        if (isPullDown) {
            //加载数据
            mProgressBar.setVisibility(View.VISIBLE);
            BusinessLogic.getQuestionList(newQuestionHandler(), type, "0");
        } else {
            //上拉控制
            mProgressBar.setVisibility(View.VISIBLE);
            BusinessLogic.getQuestionList(newQuestionHandler(), type, String.valueOf(mAdapter.getCount()));
        }
    }

    @SuppressLint("HandlerLeak")
    private YHandler newQuestionHandler() {
        // Both values are captured when the request is sent; the flag can change before the reply
        // arrives.
        final int seq = ++mRequestSeq;
        final boolean pullDown = isPullDown;
        return new YHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A newer request has been sent since this one, so this reply is stale.
                if (seq != mRequestSeq) {
                    return;
                }
                // Restored because isPullDown can change without a new request (choosing the
                // add-topic entry sets it true), and questionHandler reads it to decide how to
                // apply the rows.
                isPullDown = pullDown;
                questionHandler.handleMessage(msg);
            }
        }, 0);
    }

    @SuppressLint("HandlerLeak")
    final Handler questionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg2 of 1 means success with the JSON text in obj, and 2 means a network error; any
            // other value only ends the refresh below.
            int reqStatus = msg.arg2;
            if (reqStatus == 1) {
                String rsp = (String) msg.obj;
                try {
                    JSONObject jsonObject = new JSONObject(rsp);
                    int resultCode = jsonObject.getInt("resultCode");
                    if (resultCode == 0) {
                        Type type = new TypeToken<List<YugeQuestion>>(){}.getType();
                        List<YugeQuestion> tempList = new Gson().fromJson(jsonObject.getString("question"),type);
                        // Non-empty rows go to the adapter. An empty pull-down clears the list and
                        // shows the hint, while an empty pull-up changes nothing.
                        if(!tempList.isEmpty()){
                            mEmptyHint.setVisibility(View.GONE);
                            if(isPullDown){
                                mAdapter.setData(tempList, false);
                            }else {
                                mAdapter.setData(tempList, true);
                            }
                            mAdapter.notifyDataSetChanged();
                        }else if (isPullDown){
                            mAdapter.setData(tempList,false);
                            mAdapter.notifyDataSetChanged();
                            mEmptyHint.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A nonzero resultCode shows the server's resultMessage and leaves the
                        // list as it is.
                        ToastUtil.show2Bottom(getActivity(), jsonObject.getString("resultMessage"));
                    }
                } catch (JSONException e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                }
            } else if (reqStatus == 2) {
                ToastUtil.show2Bottom(getActivity(), R.string.network_error);
            }
            // Runs after every outcome, including a caught JSONException, so the pull header and
            // progress bar always stop.
            mListView.onRefreshComplete();
            mProgressBar.setVisibility(View.GONE);
        }
    };

    /**
     * Only network errors (arg2 == 2) are reported; successful follow replies are not read.
     */
    Handler topicHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            try {
                int reqStatus = msg.arg2;
                if (reqStatus == 2) {
                    ToastUtil.show2Bottom(getActivity(), R.string.network_error);
                }
            }catch(Exception e){
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    };

    /**
     * The numeric id is the text after the last ':', so "x:42" gives 42. A string with no ':' is
     * parsed whole (lastIndexOf returns -1), and a non-numeric id throws NumberFormatException.
     * One followTopic request is sent per topic, each with its own YHandler.
     */
    private void setMyTopic(List<String> topicList){
        QuestionManager questionManager = new QuestionManager();
        for (String topic : topicList) {
            questionManager.followTopic(new YHandler(topicHandler, 0), Integer.parseInt(topic.substring(topic.lastIndexOf(':') + 1)));
        }
    }

    @Override
    public int getLayout() {
        // The layout must contain every id looked up in onCreateView.
        return R.layout.fragment_answer;
    }

}
