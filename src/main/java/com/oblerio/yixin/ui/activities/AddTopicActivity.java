/*
 * Lets the user pick topics, either for a question being asked (type 1) or as followed topics
 * (type 2), and shows each pick as a removable row above a catalog list and a search box with
 * suggestions. Picks live in selectedTopics, whose order matches the rows in
 * selectTopicLinearLayout, so a row's index is its list index. The catalog comes from a cached
 * JSON string or, when there is no cache, from a network request answered in handler; topicHandler
 * answers the followed-topic, follow and unfollow requests. getInputParams must run before
 * initView, and initView before loadData, since each uses fields the one before it sets. Topics
 * come in and go back out as "name:id" strings.
 */
package com.oblerio.yixin.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.QuestionManager;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.Topic;
import com.oblerio.yixin.core.model.YugeQuestionCatalog;
import com.oblerio.yixin.core.model.YugeQuestionTopic;
import com.oblerio.yixin.ui.adapters.AutoCompleteAdapter;
import com.oblerio.yixin.ui.adapters.CatalogTagAdapter;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * 添加话题
 */
public class AddTopicActivity extends AbsBaseActivity {
    private static final String TAG = "AddTopicActivity";

    /**
     * Mode read from the "type" extra; any other value, including the default -1, falls into the
     * else branches, so the title reads as follow-topics, back never prompts and no limit or
     * follow request applies.
     */
    private static final int TYPE_QUESTION_ADD_TOPIC = 1; // 提问
    private static final int TYPE_SET_FOLLOW_TOPIC = 2; // 设置关注话题

    private int type;
    private QuestionManager questionManager;

    private ListView mAllTopicListView;
    private LinearLayout selectTopicLinearLayout;
    private List<YugeQuestionCatalog> catalogList;

    private AutoCompleteTextView autoCompleteTextView;
    private AutoCompleteAdapter autoCompleteAdapter;

    /**
     * Kept in the same order as the rows of selectTopicLinearLayout; the delete handler relies on
     * this to remove the row at the matched index.
     */
    private List<YugeQuestionTopic> selectedTopics = new LinkedList<YugeQuestionTopic>(); // 已选择的话题
    /**
     * Only setModifyFlag sets this here; when true, leaving through the cancel text or, in
     * question mode, the back key asks for confirmation first.
     */
    private boolean modifyFlag = false;

    /**
     * Flat list of every topic across all catalogs, fed to the search box's suggestion adapter.
     */
    private List<YugeQuestionTopic> topicList = new ArrayList<YugeQuestionTopic>();

    /**
     * @param selectTopics 当前问题已选择的话题
     */
    public static void actionStartForResult(Activity context, int requestCode,
                                            int type, ArrayList<String> selectTopics) {
        // Each entry of selectTopics is expected as "name:id", the form initView parses and the
        // complete button returns; a null list makes initView load the user's followed topics
        // instead.
        Intent intent = new Intent(context, AddTopicActivity.class);
        intent.putStringArrayListExtra("selectTopics", selectTopics);
        intent.putExtra("type", type);

        context.startActivityForResult(intent, requestCode);
    }

    public void setModifyFlag(boolean modifyFlag) {
        this.modifyFlag = modifyFlag;
    }

    @Override
    public void onBackPressed() {
        // Only question mode can prompt; in follow mode every add or remove has already sent its
        // follow or unfollow request.
        if (type == TYPE_QUESTION_ADD_TOPIC) { // 如果在提问界面中
            if (modifyFlag) {
                showConfirmDialog();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    private void showConfirmDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.alert_text)
                .setMessage(R.string.modify_not_save)
                .setPositiveButton(R.string.confirm_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming discards the picks: finishing without setResult leaves the
                        // result at RESULT_CANCELED.
                        AddTopicActivity.this.finish();
                    }
                })
                .setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Builds one removable row for a picked topic, inflated with no parent; addTopic appends it to
     * selectTopicLinearLayout.
     */
    private View inflateTopicLine(final YugeQuestionTopic topic) {
        View topicLine = LayoutInflater.from(this).inflate(R.layout.listview_selected_topic_item, null);

        TextView topicTextView = (TextView) topicLine.findViewById(R.id.topic_name);
        topicTextView.setText(topic.getTopicName());

        final ImageButton deleteButton = (ImageButton) topicLine.findViewById(R.id.delete_btn);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matches by topic name and stops at the first hit, so index is that entry's
                // position and, by the shared ordering, its row's position in
                // selectTopicLinearLayout.
                int size = selectedTopics.size();
                int index;
                for (index = 0; index < size; ++index) {
                    if (topic.getTopicName().equals(selectedTopics.get(index).getTopicName())) {
                        selectedTopics.remove(index);
                        if (type == TYPE_SET_FOLLOW_TOPIC) {
                            // Follow mode mirrors the removal on the server; the reply reaches
                            // topicHandler with id 3, which does nothing beyond the network-error
                            // toast.
                            questionManager.cancelFollowTopic(new YHandler(topicHandler, 3),
                                    topic.getTopicId()); // 取消关注
                        }
                        break;
                    }
                }
                selectTopicLinearLayout.removeViewAt(index);
            }
        });

        return topicLine;
    }

    /**
     * Rejects a topic already in selectedTopics (by the topic type's equals) and, in question
     * mode, a sixth pick: with 5 already chosen it toasts and returns before adding anything.
     */
    public void addTopic(YugeQuestionTopic topic) {
        if (!selectedTopics.contains(topic)) { // 如果话题未重复
            if (type == TYPE_QUESTION_ADD_TOPIC) {
                if (selectedTopics.size() == 5) {
                    ToastUtil.show2Bottom(getApplicationContext(), R.string.topic_max_limit);
                    return;
                }
            } else if (type == TYPE_SET_FOLLOW_TOPIC) {
                // Follow mode sends the follow request before the row is added and does not wait
                // for the reply, since id 2 in topicHandler ignores a successful answer; in follow
                // mode this also runs for each topic loaded by the followed-topics reply.
                questionManager.followTopic(new YHandler(topicHandler, 2), topic.getTopicId()); // 关注
            }
            if (topic != null) {
                View topicLine = inflateTopicLine(topic);
                selectTopicLinearLayout.addView(topicLine);

                selectedTopics.add(topic);
            }
        } else {
            ToastUtil.show2Bottom(getApplicationContext(), R.string.topic_already_add);
        }
    }

    /**
     * Flattens the catalogs into one topic list in catalog order; e.g. catalogs holding 3 and 2
     * topics give a 5-entry list.
     */
    private List<YugeQuestionTopic> getTopicList(List<YugeQuestionCatalog> list) {
        List<YugeQuestionTopic> topicList = new ArrayList<YugeQuestionTopic>();
        for (YugeQuestionCatalog item : list) {
            topicList.addAll(item.getTopicList());
        }
        return topicList;
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg2 carries the request status: 1 means a reply body arrived in obj as a JSON
            // string, 2 a network failure; the progress bar is hidden after every reply, whatever
            // its status.
            int reqStatus = msg.arg2;
            if (reqStatus == 1) {
                try {
                    // Same parsing as the cache path in loadData: the "catalogList" array feeds
                    // both the search suggestions and the catalog list view; a failure stops at
                    // the failing step and is only logged.
                    JSONObject jsonObject = new JSONObject((String) msg.obj);
                    // 填充数据列表
                    catalogList = new Gson().fromJson(jsonObject.getString("catalogList"),
                            new TypeToken<List<YugeQuestionCatalog>>() {
                            }.getType());
                    topicList = getTopicList(catalogList);

                    autoCompleteAdapter = new AutoCompleteAdapter(AddTopicActivity.this,
                            topicList);
                    autoCompleteTextView.setAdapter(autoCompleteAdapter);
                    // Suggestions appear after a single typed character.
                    autoCompleteTextView.setThreshold(1);

                    CatalogTagAdapter adapter = new CatalogTagAdapter(AddTopicActivity.this,
                            R.layout.listview_catalog_tag, catalogList);
                    mAllTopicListView.setAdapter(adapter);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                }
            } else if (reqStatus == 2){
                ToastUtil.show2Bottom(getApplicationContext(), R.string.network_error);
            }
            mProgressBar.setVisibility(View.GONE);
        }
    };

    /**
     * arg1 holds the id given to the YHandler that sent the request (1 followed topics, 2 follow,
     * 3 unfollow) and arg2 the status, as in handler.
     */
    Handler topicHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                int messageId = msg.arg1;
                int reqStatus = msg.arg2;
                if (reqStatus == 1) {
                    JSONObject obj = new JSONObject((String) msg.obj);
                    switch (messageId) {
                        case 1: // 获取自己已关注的话题
                            List<Topic> topicList = JSON.parseArray(obj.getString("myTopicList"), Topic.class);
                            // The followed-topics reply uses Topic, so each entry is copied by
                            // name and id into a YugeQuestionTopic and passed through addTopic,
                            // which keeps the duplicate check and, in question mode, the limit of
                            // 5.
                            for (Topic t : topicList) { // 需要进行转换
                                YugeQuestionTopic topic = new YugeQuestionTopic();
                                topic.setTopicName(t.getTopicName());
                                topic.setTopicId(t.getTopicId());
                                addTopic(topic);
                            }
                            break;
                        case 2: // 关注
                            break;
                        case 3: // 取消关注
                            break;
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
    public void setLayout() {
        setContentView(R.layout.activity_add_tag);
    }

    @Override
    public void getInputParams() {
        // Falls back to -1 without a "type" extra, which matches neither mode constant.
        type = getIntent().getIntExtra("type", -1);
        questionManager = new QuestionManager();
    }

    @Override
    public void initTitleBar() {
        TextView leftText = (TextView) findViewById(R.id.left_tv);
        leftText.setText(R.string.text_cancel);
        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden below in follow mode; otherwise a pending modification prompts, and a
                // plain exit reports RESULT_CANCELED.
                if (modifyFlag) {
                    showConfirmDialog();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });

        if (type == TYPE_SET_FOLLOW_TOPIC) {
            leftText.setVisibility(View.GONE);
        }

        TextView centerText = (TextView) findViewById(R.id.center_tv);
        if (type == TYPE_QUESTION_ADD_TOPIC) {
            centerText.setText(R.string.title_add_tag);
        } else {
            centerText.setText(R.string.title_set_follow_topic);
        }

        TextView completeText = (TextView) findViewById(R.id.right_tv);
        completeText.setText(R.string.complete_text);
        completeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one topic is required; each pick is returned as "name:id" in the "data"
                // extra, e.g. name "Sleep" with id 42 gives "Sleep:42", and String.valueOf turns a
                // null name into the text null.
                if (selectedTopics.isEmpty()) {
                    ToastUtil.show2Bottom(getApplicationContext(), R.string.topic_min_limit);
                } else {
                    Intent data = new Intent();
                    ArrayList<String> topicList = new ArrayList<String>();
                    for (YugeQuestionTopic topic : selectedTopics) {
                        topicList.add(new StringBuilder(String.valueOf(topic.getTopicName())).append(":")
                                .append(topic.getTopicId()).toString());
                    }
                    data.putExtra("data", topicList);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
    }

    @Override
    public void initView() {
        mProgressBar = (ProgressBar) findViewById(R.id.pb_common);
        mAllTopicListView = (ListView) findViewById(R.id.tag_list);

        View focusUse = findViewById(R.id.divider);
        // Gives initial focus to the divider view.
        focusUse.requestFocus();

        selectTopicLinearLayout = (LinearLayout) findViewById(R.id.select_topic);
        // Topics passed in by the caller are preselected; without them the user's followed topics
        // are requested, and topicHandler adds them when the reply arrives.
        ArrayList<String> selectTopics = getIntent().getStringArrayListExtra("selectTopics");
        if (selectTopics != null) {
            for (String s : selectTopics) {
                YugeQuestionTopic topic = new YugeQuestionTopic();
                // Splits at the last colon so a name may itself contain colons: "A:B:7" gives name
                // "A:B" and id 7; a string with no colon or a non-numeric id throws here.
                int sep = s.lastIndexOf(':');
                topic.setTopicName(s.substring(0, sep));
                topic.setTopicId(Integer.parseInt(s.substring(sep + 1)));
                // In follow mode each of these also sends a follow request through addTopic.
                addTopic(topic);
            }
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            questionManager.getMyTopic(new YHandler(topicHandler, 1)); // 获取自己已关注的话题
        }

        autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.search_content);
        autoCompleteTextView.setDropDownBackgroundResource(R.drawable.black_translucent);
        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                YugeQuestionTopic topic = (YugeQuestionTopic) parent.getItemAtPosition(position);
                // The search text is cleared before adding, whether or not addTopic accepts the
                // topic.
                autoCompleteTextView.setText("");
                addTopic(topic);
            }
        });
    }

    @Override
    public void loadData() {
        mProgressBar.setVisibility(View.VISIBLE);
        try {
            // A cached catalog JSON is used directly and the progress bar hidden here; with no
            // cache the reply goes to handler, which builds the same adapters. If parsing the
            // cache throws, the error is only logged and the bar stays visible.
            String tagsJson = BusinessLogic.getTopicsJson();
            if (tagsJson != null) {
                JSONObject jsonObject = new JSONObject(tagsJson);
                catalogList = new Gson().fromJson(jsonObject.getString("catalogList"),
                        new TypeToken<List<YugeQuestionCatalog>>() {
                        }.getType());
                topicList = getTopicList(catalogList);

                autoCompleteAdapter = new AutoCompleteAdapter(this, topicList);
                autoCompleteTextView.setAdapter(autoCompleteAdapter);
                autoCompleteTextView.setThreshold(1);

                CatalogTagAdapter adapter = new CatalogTagAdapter(this, R.layout.listview_catalog_tag, catalogList);
                mAllTopicListView.setAdapter(adapter);
                mProgressBar.setVisibility(View.GONE);
            } else {
                BusinessLogic.getTagAndTopic(new YHandler(handler, 0));
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
    }
}
