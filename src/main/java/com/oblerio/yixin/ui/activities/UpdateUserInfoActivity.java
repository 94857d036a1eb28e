/*
 * Collects a nickname, real name and email, submits them, and on success stores the account and
 * downloads doctor data before returning to the caller. The commit button's request replies to
 * handler. A success there calls addAccount with the username, password and login type from the
 * intent, then starts downloadDoctor, whose reply goes to doctorInfoHandler. Only when that second
 * reply succeeds does the activity hand the same credentials back with RESULT_OK and finish, so
 * both requests must succeed for the caller to get a result. The back button instead finishes and
 * opens LoginActivity.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixinhealthy.R;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserInfoActivity extends Activity {
    private Button mBackButton;
    private EditText mNickname;
    private EditText mRealName;
    private EditText mEmail;
    private Button mCommitButton;
    /**
     * Taken unchanged from the launching intent and returned in the result; null if the extra was
     * not supplied.
     */
    private String username;
    private String password;
    private String loginType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window feature requests once
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_update_userinfo);
        mNickname = (EditText) findViewById(R.id.nickname);
        mRealName = (EditText) findViewById(R.id.realname);
        mEmail = (EditText) findViewById(R.id.email);
        username = this.getIntent().getStringExtra("USERNAME");
        password = this.getIntent().getStringExtra("PASSWORD");
        loginType = this.getIntent().getStringExtra("LOGINTYPE");

        mBackButton = (Button) findViewById(R.id.btn_back);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                UpdateUserInfoActivity.this.finish();
                Intent intent = new Intent();
                intent.setClass(UpdateUserInfoActivity.this, LoginActivity
                        .class);
                startActivity(intent);
            }
        });
        mCommitButton = (Button) findViewById(R.id.finish);
        mCommitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // All three fields are required. The check compares with an exactly empty string,
                // so text made only of spaces passes.
                if (mNickname.getText().toString().equals("")
                        || mRealName.getText().toString().equals("")
                        || mEmail.getText().toString().equals("")) {
                    ToastUtil.show2Bottom(getApplicationContext(), "请将信息填写完整");
                    return;
                }
                // The request id 0 is not read by handler, which looks only at the status in arg2.
                BusinessLogic.updateUserinfo(new YHandler(handler,
                                0), mNickname.getText()
                                .toString(), mRealName.getText().toString(),
                        mEmail.getText().toString());

            }
        });
    }

    /**
     * Reply to updateUserinfo: an arg2 of 1 is a response and 2 is a network error; any other
     * status is ignored.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int reqStatus = msg.arg2;
            if (reqStatus == 1) {
                String rsp = (String) msg.obj;
                try {
                    final JSONObject json = new JSONObject(rsp);
                    int resultCode = json.getInt("resultCode");
                    if (resultCode == 0) {
                        ToastUtil.show2Bottom(getApplicationContext(),
                                "更新信息成功");
                        // The account is stored only after the server accepted the update, and the
                        // screen stays open until the doctor download answers.
                        BusinessLogic.addAccount(
                                username, password, loginType, true);
                        BusinessLogic.downloadDoctor(
                                new YHandler(doctorInfoHandler, 0));
                    } else {
                        String resultMessage = json.getString("resultMessage");
                        ToastUtil.show2Bottom(getApplicationContext(),
                                resultMessage);
                    }
                } catch (JSONException e) {
                    // A malformed body is only printed; no message is shown and the screen stays
                    // open.
                    e.printStackTrace();
                } catch (SQLException e) {
                    // SQLException is checked, so a call in the try declares it; a failed store is
                    // only printed as well.
                    e.printStackTrace();
                }

            } else if (reqStatus == 2) {
                ToastUtil.show2Bottom(getApplicationContext(),
                        R.string.network_error);
            }

        }
    };

    /**
     * Bound to the looper of the thread creating the activity, normally the main thread, so
     * replies run on the UI thread. Unlike handler, it also reports status 0 as an unknown error.
     */
    private Handler doctorInfoHandler = new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(Message msg) {

            int reqStatus = msg.arg2;
            if (reqStatus == 1) {

                String rsp = (String) msg.obj;
                try {
                    final JSONObject json = new JSONObject(rsp);
                    int resultCode = json.getInt("resultCode");
                    if (resultCode == 0) {
                        Intent intent = new Intent();
                        intent.putExtra("USERNAME", username);
                        intent.putExtra("PASSWORD", password);
                        intent.putExtra("LOGINTYPE", loginType);
                        // The only place a result is set, so leaving by back or after a failure
                        // gives the caller the default cancelled result.
                        setResult(RESULT_OK, intent);
                        UpdateUserInfoActivity.this.finish();

                    } else {

                        String resultMessage = json.getString("resultMessage");
                        ToastUtil.show2Bottom(getApplicationContext(),
                                resultMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (reqStatus == 2) {
                ToastUtil.show2Bottom(getApplicationContext(),
                        R.string.network_error);
            } else if (reqStatus == 0) {
                ToastUtil.show2Bottom(getApplicationContext(),
                        "Unknow error.");
            }

        }
    };

}
