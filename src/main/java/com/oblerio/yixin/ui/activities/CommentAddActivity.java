/*
 * Screen for writing a comment on the Feed passed in the "Feed" extra. It sends the comment
 * through BusinessLogic.uploadComment along with the current doctor's UUID. Sending shows a
 * blocking spinner. commentHandler dismisses the spinner when the reply comes, then either closes
 * the screen and publishes "EVENT_COMMENT_FINISH" through MsgMan or shows an error toast.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.message.MsgMan;
import com.oblerio.yixin.core.model.CommentAction;
import com.oblerio.yixin.core.model.Feed;
import com.oblerio.yixinhealthy.R;

import java.sql.SQLException;

import org.json.JSONException;

/**
 * 发表评论
 */
public class CommentAddActivity extends Activity {
    private Feed mFeed;
    /**
     * Fetched once in onCreate. It stays null if loading the doctor throws, and that null is then
     * passed to the upload.
     */
    private String mDoctorUUID;
    private ProgressDialog progressDialog;
    private EditText mContentEt;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_comment_add);
        // 进入页面时弹出键盘
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        View headView = findViewById(R.id.in_header);
        TextView tv = (TextView) headView.findViewById(R.id.tv_center);
        tv.setText(getString(R.string.nav_myapp_comment));
        TextView tv1 = (TextView) headView.findViewById(R.id.tv_left);
        tv1.setText("取消");
        tv1.setCompoundDrawables(null, null, null, null);
        tv1.setTextSize(20);
        tv1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                CommentAddActivity.this.finish();
            }
        });
        TextView tv2 = (TextView) headView.findViewById(R.id.tv_right);
        tv2.setText("发布");
        tv2.setTextSize(20);
        // The listeners use mFeed, mContentEt and progressDialog, which are assigned further down.
        // This works because clicks only run after onCreate returns.
        tv2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only an exactly empty string is rejected here; text made only of spaces is still
                // sent.
                if (mContentEt.getText().toString().equals("")) {
                    ToastUtil.show2Bottom(
                            getApplicationContext(),
                            "动态内容为空，请重新输入。");
                } else {
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setIndeterminate(true);
                    // Non-cancelable, so the spinner stays up and blocks the screen until
                    // commentHandler dismisses it.
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("正在发送...");
                    progressDialog.show();
                    BusinessLogic.uploadComment(new YHandler(
                                    commentHandler, 0),
                            mContentEt.getText().toString(),
                            mFeed.getFeedId(), mDoctorUUID, false);
                }
            }
        });
        // This throws if the Intent has no extras, and the cast fails if "Feed" does not hold a
        // Feed.
        mFeed = (Feed) getIntent().getExtras().getSerializable("Feed");
        mContentEt = (EditText) findViewById(R.id.et_content);
        progressDialog = new ProgressDialog(this);
        try {
            mDoctorUUID = BusinessLogic.getDoctor().getUUID();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bound to the looper of the thread that constructs the activity, which is the main thread, so
     * replies run where views can be touched.
     */
    private Handler commentHandler = new Handler(Looper.myLooper()) {
        public void handleMessage(Message msg) {
            try {
                int reqStatus = msg.arg2;
                // Dismissed before the outcome is checked, so the spinner closes on success, on
                // failure and on any other status.
                progressDialog.dismiss();
                if (reqStatus == 1) {
                    // On success obj is expected to be a CommentAction. A null result is treated
                    // as a failure.
                    CommentAction comment = (CommentAction) msg.obj;
                    if (comment != null) {
                        // Listeners of EVENT_COMMENT_FINISH receive an empty payload, published
                        // after finish is requested.
                        finish();
                        MsgMan.getInstance().publish("EVENT_COMMENT_FINISH", "");
                    } else {
                        ToastUtil.show2Bottom(
                                getApplicationContext(),
                                "出现异常错误");
                    }
                } else if (reqStatus == 2) {
                    ToastUtil.show2Bottom(getApplicationContext(),R.string.network_error);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
