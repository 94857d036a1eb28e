/*
 * Lets the user write and post an answer to one question. actionStart packs the question id, title
 * and raw content into the intent. initOthers reads them back, renders the content with emoticon
 * images through imageGetter and finds the answer field. Both the title-bar publish button and the
 * in-page button go through actionPublish, guarded by isPublishing. The server reply arrives in
 * responseHandler, which closes the screen on success or re-enables publishing on failure, and
 * cancel and the back key share actionCancel, which asks before discarding a non-blank draft.
 */
package com.oblerio.yixin.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.utils.FaceUtils;
import com.oblerio.yixin.utils.FeedUtil;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import org.json.JSONObject;

/**
 * 回答问题页面
 */
public class ReplyQuestionActivity extends Activity {
    private static final String TAG = "ReplyQuestionActivity";

    /**
     * Read from the intent in initOthers and sent unchanged with the reply; it is null if the
     * extra is absent.
     */
    private String questionId;

    private ProgressDialog progressDialog;
    private ProgressBar mProgressBar;

    private EditText answerContentEdit;

    /**
     * Shared by both publish triggers to block a second request while one is pending. It is
     * cleared on blank content, on a non-zero result code and on a network error.
     */
    private boolean isPublishing = false;

    public static void actionStart(Context context, String questionId, String title, String rawContent,
            String timeStamp) {
        Intent intent = new Intent(context, ReplyQuestionActivity.class);
        intent.putExtra("questionId", questionId);
        intent.putExtra("questionTitle", title);
        intent.putExtra("rawContent", rawContent);
        intent.putExtra("timeStamp", timeStamp);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置不显示标题栏,需要在setContentView之前设置,否则会FC
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reply_question);

        progressDialog = new ProgressDialog(this);

        // initTitleBar runs first, but its listeners reach answerContentEdit only when clicked,
        // after initOthers has assigned it.
        initTitleBar();
        initOthers();
    }

    /**
     * 重写返回键
     */
    @Override
    public void onBackPressed() {
        // The back key is routed through the same check as the cancel button, so back does not
        // drop a non-blank draft without asking.
        actionCancel();
    }

    private void initTitleBar() {
        // 初始化标题栏
        TextView leftTv = (TextView) findViewById(R.id.left_tv);
        leftTv.setText(R.string.text_cancel);
        leftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionCancel();
            }
        });

        // 中间标题
        TextView titleTv = (TextView) findViewById(R.id.center_tv);
        titleTv.setText(R.string.title_answer_question);

        // 右侧发表按钮
        TextView rightTv = (TextView) findViewById(R.id.right_tv);
        rightTv.setText(R.string.publish_text);
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPublishing)
                    actionPublish();
            }
        });
    }

    /**
     * 取消按钮执行的动作（按返回键也执行此动作）
     */
    private void actionCancel() {
        // Content is trimmed first, so a draft of only spaces or line breaks closes the screen
        // without asking.
        if (!answerContentEdit.getText().toString().trim().equals("")) {
            // 如果已经编辑了发表框内容，提示是否放弃
            showConfirmDialog();
        } else {
            // 空编辑框直接关闭
            finish();
        }
    }

    /**
     * 显示确认对话框
     */
    private void showConfirmDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.alert_text)
                .setMessage(R.string.modify_not_save)
                .setPositiveButton(R.string.confirm_text, new DialogInterface.OnClickListener() {
                    // 确定
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.continue_edit, new DialogInterface.OnClickListener() {
                    // 继续编辑
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing leaves the screen and the draft untouched.
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    /**
     * 初始化控件
     */
    private void initOthers() {
        Intent intent = getIntent();
        questionId = intent.getStringExtra("questionId");

        mProgressBar = (ProgressBar) findViewById(R.id.pb_common);

        TextView questionTv = (TextView) findViewById(R.id.question_title);
        questionTv.setText(intent.getStringExtra("questionTitle"));

        String rawContent = intent.getStringExtra("rawContent");
        TextView questionContent = (TextView) findViewById(R.id.question_content);
        // Missing or empty raw content hides the content view instead of rendering an empty block.
        if (rawContent == null || rawContent.equals("")) {
            questionContent.setVisibility(View.GONE);
        } else {
            // imageGetter is passed along so that emoticon references in the content can be drawn
            // as images.
            FeedUtil.setCommentContentText(
                    getApplicationContext(), questionContent, rawContent, imageGetter);
        }

        answerContentEdit = (EditText) findViewById(R.id.answer_content);

        Button pubishButton = (Button) findViewById(R.id.publish_answer);
        pubishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPublishing)
                    actionPublish();
            }
        });
    }

    /**
     * 发表回答
     */
    private void actionPublish() {
        // The flag is raised before validation, so a second tap during the check is also blocked;
        // the blank branch lowers it again.
        isPublishing = true;

        String content = answerContentEdit.getText().toString();

        if (content == null || content.trim().equals("")) {
            ToastUtil.show2Bottom(getApplicationContext(), R.string.answer_content_blank);
            isPublishing = false;
        } else {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("请稍候...");
            mProgressBar.setVisibility(View.VISIBLE);
            // The untrimmed content is sent, so leading and trailing whitespace reaches the server
            // as typed.
            BusinessLogic.replyQuestion(new YHandler(responseHandler, 0), questionId, content);
        }
    }

    @SuppressLint("HandlerLeak")
    Handler responseHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The dialog is dismissed before the status check, so it closes whatever the outcome.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            int reqStatus = msg.arg2;
            if (reqStatus == 1) {
                try {
                    JSONObject obj = new JSONObject((String) msg.obj);
                    int resultCode = obj.getInt("resultCode");
                    // On success the screen closes and isPublishing stays set. Otherwise the
                    // server's resultMessage is shown, or empty toast text if that key is absent.
                    if (resultCode == 0) {
                        ToastUtil.show2Bottom(getApplicationContext(), R.string.publish_answer_question);
                        finish();
                    } else {
                        ToastUtil.show2Bottom(getApplicationContext(), obj.optString("resultMessage"));
                        isPublishing = false;
                    }
                } catch (Exception e) {
                    // Unparseable JSON or a missing resultCode lands here, and publishing is
                    // re-enabled so the user can retry.
                    LogUtil.e(TAG, e.getMessage(), e);
                    isPublishing = false;
                }
            } else if (reqStatus == 2) {
                ToastUtil.show2Bottom(getApplicationContext(), R.string.network_error);
                isPublishing = false;
            }
            // The progress bar is hidden for every status, including values other than 1 and 2,
            // which leave isPublishing unchanged.
            mProgressBar.setVisibility(View.GONE);
        }
    };

    /**
     * 加载本地的表情
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = FaceUtils.getDrawable(getApplicationContext(), source);
            // 16 is a size in density-independent pixels. On a screen with density 2.0 it becomes
            // 32, so each emoticon is bounded to a 32 by 32 pixel square.
            int size = 16;

            // 表情的大小
            int textSize = (int) (size * getResources().getDisplayMetrics().density);
            drawable.setBounds(0, 0, textSize, textSize);
            return drawable;
        }
    };

}
