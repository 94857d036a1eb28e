/*
 * Screen for commenting on the GeneralFeed passed in the "GeneralFeed" extra. The feed's entity
 * name picks the request. "clinic", "personal" and "group" use BusinessLogic.uploadCommentOld with
 * a matching entity type and comment type. Any other name uses uploadCommentNew, which sends the
 * feed's entity id instead. commentNewHandler handles both replies: it closes the screen when
 * resultCode is 0 and otherwise shows the server's message.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.GeneralFeed;
import com.oblerio.yixinhealthy.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表评论
 */
public class CommentFeedActivity extends Activity {

    private String mEntityType = "page";
    private String mCommentType = "page";

    private GeneralFeed mGeneralFeed;
    private EditText mContentEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_comment_feed);
        // 进入页面时弹出键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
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
                CommentFeedActivity.this.finish();
            }
        });
        TextView tv2 = (TextView) headView.findViewById(R.id.tv_right);
        tv2.setText("发布");
        tv2.setTextSize(20);
        mGeneralFeed = (GeneralFeed) getIntent().getExtras().getSerializable("GeneralFeed");
        String entityName = mGeneralFeed.getEntityName();//feed类型
        String feedId = mGeneralFeed.getFeedId();
        String entityId = mGeneralFeed.getEntityId();
        // This throws if the extra is missing or the feed has no user. entityName must also be
        // non-null for the equals calls below.
        String userUuid = mGeneralFeed.getUser().getUUID();

        // Example: entityName "group" sets mEntityType to "groupfeed" and mCommentType to
        // "groupfeedComment", and the comment goes through uploadCommentOld. An unrecognised name
        // such as "page" matches none of the three branches and sets toNew.
        boolean toNew = false;
        if (entityName.equals("clinic")) {
            mEntityType = "clinic";
            mCommentType = "clinicComment";
        } else if (entityName.equals("personal")) {
            mEntityType = "feed";
            mCommentType = "feedComment";
        } else if (entityName.equals("group")) {
            mEntityType = "groupfeed";
            mCommentType = "groupfeedComment";
        } else {
            toNew = true;
        }

        mContentEt = (EditText) findViewById(R.id.et_content);
        // The click listeners capture these locals, so their values are fixed once the listeners
        // are created. There is no empty-text check and no progress dialog, so each tap sends a
        // request with whatever text is present.
        if (toNew) {
            tv2.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The arguments here are entity id, entity name, feed id, user UUID, then
                    // content.
                    BusinessLogic.uploadCommentNew(new YHandler(commentNewHandler, 0), entityId, entityName, feedId, userUuid, mContentEt.getText().toString());
                }
            });
        } else {
            tv2.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The argument order differs from uploadCommentNew: comment type, entity type,
                    // entity name, content, feed id, then user UUID.
                    BusinessLogic.uploadCommentOld(new YHandler(commentNewHandler, 0), mCommentType, mEntityType, entityName, mContentEt.getText().toString(), feedId, userUuid);
                }
            });
        }
    }

    /**
     * Bound to the looper of the thread that constructs the activity. arg2 1 means a reply body
     * arrived and 2 means a network failure; other values are ignored.
     */
    private Handler commentNewHandler = new Handler(Looper.myLooper()) {
        public void handleMessage(Message msg) {
            int reqStatus = msg.arg2;
            if (reqStatus == 1) {
                JSONObject jsonObj;
                try {
                    // The reply is read as JSON text. Malformed text or a missing key is only
                    // printed, which leaves the screen open with no message.
                    jsonObj = new JSONObject(msg.obj.toString());
                    int resultCode = jsonObj.getInt("resultCode");
                    if (resultCode == 0) {
                        CommentFeedActivity.this.finish();
                    } else {
                        //评论失败
                        ToastUtil.show2Bottom(
                                getApplicationContext(),
                                jsonObj.getString("resultMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (reqStatus == 2) {
                ToastUtil.show2Bottom(getApplicationContext(),R.string.network_error);
            }
        }
    };
}
