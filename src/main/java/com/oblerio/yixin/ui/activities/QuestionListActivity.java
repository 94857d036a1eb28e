/*
 * Shows the questions of one topic in a pull-to-refresh list that pages from a server. The topic
 * id and name arrive as intent extras packed by actionStart. loadData asks QuestionManager for
 * questions starting at an offset, and the reply comes back as a message to the handler field,
 * which parses the JSON and feeds the adapter. The refresh listener sets isPullDown before each
 * request, and the handler reads it again when the reply arrives, so it decides both the offset
 * sent and how the result is applied. Tapping a row opens that question's details.
 */
package com.oblerio.yixin.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.QuestionManager;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.YugeQuestion;
import com.oblerio.yixin.ui.adapters.QuestionListAdapter;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 某分类问题列表
 */
public class QuestionListActivity extends AbsBaseActivity {
    private static final String TAG = "QuestionListActivity";
    /**
     * Falls back to -1 when the intent carries no topicId extra, and that value is still sent with
     * every request.
     */
    private int mTopicId;
    private String mTopicName;
    private QuestionManager mQuestionManager;
    private static final int MSG_QUESTION_LIST = 1;

    private TextView mEmptyHint;
    // 问题列表部分
    private PullToRefreshListView mQuestionListView;
    /**
     * Backing list given to the adapter; its size is used as the paging offset for pull-up loads.
     */
    private List<YugeQuestion> mDataList = new ArrayList<YugeQuestion>();
    private QuestionListAdapter mAdapter;
    /**
     * False until the first pull-down, so a load before any gesture takes the pull-up branch with
     * offset mDataList.size().
     */
    private boolean isPullDown;

    public static void actionStart(Context context, int topicId, String topicName) {
        Intent intent = new Intent(context, QuestionListActivity.class);
        intent.putExtra("topicId", topicId);
        intent.putExtra("topicName", topicName);
        context.startActivity(intent);
    }

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_quesion_list);
    }

    @Override
    public void getInputParams() {
        Intent intent = getIntent();
        mTopicId = intent.getIntExtra("topicId", -1);
        mTopicName = intent.getStringExtra("topicName");

        mQuestionManager = new QuestionManager();
    }

    @Override
    public void initTitleBar() {
        View backArea = findViewById(R.id.left_tv);
        backArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionListActivity.this.finish();
            }
        });

        TextView titleTv = (TextView) findViewById(R.id.center_tv);
        if (mTopicName != null) {
            titleTv.setText(mTopicName);
        }
    }

    @Override
    public void initView() {
        super.initView();

        mEmptyHint = (TextView) findViewById(R.id.tv_hint);

        // 问题列表部分
        mQuestionListView = (PullToRefreshListView) findViewById(R.id.lv_content);
        // BOTH enables pulling down to reload from the start and pulling up to fetch the next
        // page.
        mQuestionListView.setMode(PullToRefreshBase.Mode.BOTH);
        mAdapter = new QuestionListAdapter(this, mDataList);
        mQuestionListView.setAdapter(mAdapter);

        mQuestionListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isPullDown = true;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isPullDown = false;
                loadData();
            }
        });
        
        mQuestionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is taken from the parent view rather than from mDataList, so the list's
                // own adapter resolves the position.
                YugeQuestion question = (YugeQuestion)parent.getItemAtPosition(position);
                QuestionDetailsActivity.actionStart(QuestionListActivity.this, question);
            }
        });
    }

    @Override
    public void loadData() {
        super.loadData();

        // Pull-down restarts at offset 0, while pull-up continues from the current count: with 20
        // questions shown, the next request starts at 20.
        if (isPullDown) {
            mQuestionManager.getQuestionByTopicId(new YHandler(handler, MSG_QUESTION_LIST), mTopicId, 0);
        } else {
            mQuestionManager.getQuestionByTopicId(new YHandler(handler, MSG_QUESTION_LIST), mTopicId, mDataList
                    .size());
        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                // 取消菊花转圈
                mProgressBar.setVisibility(View.GONE);
                // Both the spinner and the pull-to-refresh indicator are stopped before any status
                // check, so they stop on request errors and parse errors too.
                mQuestionListView.onRefreshComplete();

                // arg1 carries the request id given to YHandler and arg2 the outcome, 1 for a
                // response and 2 for a request error; other values are ignored.
                int msgId = msg.arg1;
                int reqStatus = msg.arg2;
                if (reqStatus == 1) {
                    // 返回成功，解析json
                    JSONObject obj = new JSONObject((String) msg.obj);
                    if (msgId == MSG_QUESTION_LIST) {// 处理获取问题列表的响应
                        Type type = new TypeToken<List<YugeQuestion>>() {
                        }.getType();
                        // Only the questions array of the response is mapped; a missing key throws
                        // a JSONException, which the catch below logs.
                        List<YugeQuestion> tempList = new Gson().fromJson(obj.getString("questions"), type);

                        if (!tempList.isEmpty()) {
                            mEmptyHint.setVisibility(View.GONE);
                            // The second argument to setData is false for a pull-down reply and
                            // true for a pull-up reply.
                            if (isPullDown) {
                                mAdapter.setData(tempList, false);
                            } else {
                                mAdapter.setData(tempList, true);
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // An empty pull-down reply clears the list and shows the empty hint,
                            // while an empty pull-up reply changes nothing and leaves the loaded
                            // pages in place.
                            if (isPullDown) {
                                mAdapter.setData(tempList, false);
                                mAdapter.notifyDataSetChanged();
                                mEmptyHint.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else if (reqStatus == 2) { // 请求发生错误
                    ToastUtil.show2Bottom(getApplicationContext(), R.string.network_error);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        };
    };
}
