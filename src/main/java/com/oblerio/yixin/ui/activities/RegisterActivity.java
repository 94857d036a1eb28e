/*
 * Registers a new account by phone number in three server steps, and each step's reply lands in
 * its own Handler. Sending a verification code reports to smsHandler, which on success disables
 * the send button and runs a one-second countdown through timerHandler and leftSecond. The finish
 * button submits code, phone and password to registerHandler. On success it stores the returned
 * UserGeneral, records the account locally and logs in, and autoLoginHandler then opens the home
 * screen. Each step reads the EditText fields at the moment it runs.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.UserGeneral;
import com.oblerio.yixinhealthy.R;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {

    private EditText mPhoneNum;
    private EditText mVerificationCode;
    private EditText mPassword1;
    private EditText mPassword2;
    private TextView mHint;
    private TextView mBackButton;
    private TextView mFinish;
    private Button mSendVerificationCode;
    /**
     * Set only from a successful registration reply, after which it is saved under the key
     * UserGeneral.
     */
    UserGeneral mUserGeneral;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置不显示标题栏,需要在setContentView之前设置,否则会FC
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register);

        mPhoneNum = (EditText) findViewById(R.id.phone_number);
        mVerificationCode = (EditText) findViewById(R.id.verification_code);
        mPassword1 = (EditText) findViewById(R.id.password1);
        mPassword2 = (EditText) findViewById(R.id.password2);
        mHint = (TextView) findViewById(R.id.tv_hint);
        mHint.setText("输入手机号后，点击发送验证码");

        mBackButton = (TextView) findViewById(R.id.btn_back);
        mBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Back opens the login screen explicitly and then closes this one, rather than
                // returning to whatever started registration.
                Intent intent = new Intent();
                intent.setClass(RegisterActivity.this, LoginActivity.class);
                startActivity(intent);
                RegisterActivity.this.finish();
            }
        });

        mSendVerificationCode = (Button) findViewById(R.id.send_verification_code);
        mSendVerificationCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Only an empty field is rejected here; whitespace or a malformed number is left
                // for the server to refuse.
                if (mPhoneNum.getText().toString().isEmpty()) {
                    mHint.setTextColor(Color.RED);
                    mHint.setText("请输入手机号码");
                    return;
                }
                // The hint switches to the sending message as soon as the request is made, and the
                // reply later overwrites it.
                BusinessLogic.sendSmsCode(new YHandler(smsHandler, 0),
                        mPhoneNum.getText().toString());
                mHint.setTextColor(Color.BLACK);
                mHint.setText("正在发送验证短信");
            }
        });
        mFinish = (TextView) findViewById(R.id.finish);
        mFinish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The only local check is that both password entries match exactly, including case
                // and whitespace; the verification code is sent as typed.
                if (mPassword1.getText().toString()
                        .equals(mPassword2.getText().toString())) {
                    BusinessLogic.phoneRegister(new YHandler(registerHandler, 0),
                            mVerificationCode.getText().toString(), mPhoneNum
                                    .getText().toString(), mPassword1.getText()
                                    .toString());
                } else {
                    mHint.setTextColor(Color.RED);
                    mHint.setText("密码输入不一致，请重新输入");
                    ToastUtil.show2Bottom(getApplicationContext(),
                            "密码输入不一致，请重新输入");
                }
            }
        });
        mPhoneNum.requestFocus();
    }

    /**
     * Created anew on each successful send, and it posts the countdown runnable to the thread that
     * created it.
     */
    private Handler timerHandler;
    /**
     * Seconds left before the send button is re-enabled; smsHandler and the countdown runnable
     * share it.
     */
    int leftSecond;
    /**
     * Looper.myLooper() is read when the activity object is constructed, so replies are handled on
     * that thread and can touch the views.
     */
    private Handler smsHandler = new Handler(Looper.myLooper()) {
        public void handleMessage(Message msg) {
            int reqStatus = msg.arg2;
            if (reqStatus == 1) {
                String rsp = (String) msg.obj;
                try {
                    JSONObject json = new JSONObject(rsp);
                    int resultCode = json.getInt("resultCode");
                    // resultCode -1 shows the server's message and clears all four inputs, 0
                    // starts the countdown, and any other code changes nothing on screen.
                    if (resultCode == -1) {
                        String resultMessage = json.getString("resultMessage");
                        mHint.setTextColor(Color.RED);
                        mHint.setText(resultMessage);
                        cleanInput();
                    } else if (resultCode == 0) {
                        mHint.setTextColor(Color.BLACK);
                        mHint.setText("短信已发送。如果一分钟内未收到验证短信，请重新点击发送验证码");
                        mSendVerificationCode.setEnabled(false);

                        timerHandler = new Handler();
                        leftSecond = 60;
                        // Each run shows the current count, decrements it and reposts itself after
                        // one second. Starting at 60, the button reads (60) down to (1); the 61st
                        // run, about 60 seconds later, finds 0, resets the count and re-enables
                        // the button with its plain label.
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (leftSecond > 0) {
                                        mSendVerificationCode
                                                .setText(getString(R.string.text_send_verification)
                                                        + "("
                                                        + leftSecond
                                                        + ")");
                                        leftSecond--;
                                        timerHandler.postDelayed(this, 1000);
                                    } else {
                                        leftSecond = 60;
                                        mSendVerificationCode.setEnabled(true);
                                        mSendVerificationCode
                                                .setText(R.string.text_send_verification);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        // A delay of 0 makes the first tick run on the next loop pass, so the
                        // count appears without waiting a second.
                        timerHandler.postDelayed(runnable, 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (reqStatus == 2) { // 网络断开了
                ToastUtil
                        .show2Bottom(getApplicationContext(), R.string.network_error);

            }
        }
    };

    private Handler registerHandler = new Handler(Looper.myLooper()) {
        public void handleMessage(Message msg) {
            int reqStatus = msg.arg2;
            String resultMessage;
            if (reqStatus == 1) {
                String rsp = (String) msg.obj;
                try {
                    JSONObject json = new JSONObject(rsp);
                    int resultCode = json.getInt("resultCode");
                    // On -1 the server's message appears both in the hint and as a toast; codes
                    // other than -1 and 0 get no branch here.
                    if (resultCode == -1) {
                        resultMessage = json.getString("resultMessage");
                        mHint.setTextColor(Color.RED);
                        mHint.setText(resultMessage);
                        ToastUtil.show2Bottom(getApplicationContext(),
                                resultMessage);
                    } else if (resultCode == 0) {
                        ToastUtil.show2Bottom(getApplicationContext(), "注册成功");
                        // A success reply without userGeneral only toasts an unknown error and
                        // does not log in.
                        if (json.has("userGeneral")) {
                            mUserGeneral = new Gson().fromJson(
                                    json.getString("userGeneral"),
                                    UserGeneral.class);
                            // 保存UserGeneral
                            BusinessLogic.saveObject(mUserGeneral,
                                    "UserGeneral");
                            try {
                                // Phone and password are read again from the fields, so they must
                                // still hold the registered values. If addAccount throws
                                // SQLException, doLogin is skipped and the error is only printed.
                                BusinessLogic.addAccount(
                                        mPhoneNum.getText().toString(),
                                        mPassword1.getText().toString(),
                                        "mobile", true);
                                BusinessLogic.doLogin(new YHandler(
                                        autoLoginHandler, 0), mPhoneNum.getText().toString(), mPassword1
                                        .getText().toString(), "mobile");
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }

                        } else {
                            ToastUtil.show2Bottom(getApplicationContext(),
                                    "未知错误。");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (reqStatus == 2) { // 网络断开了
                ToastUtil
                        .show2Bottom(getApplicationContext(), R.string.network_error);
            }
            
        }
    };

    private Handler autoLoginHandler = new Handler(Looper.myLooper()) {
        public void handleMessage(Message msg) {

            int reqStatus = msg.arg2;
            if (reqStatus == 1) {
                String rsp = (String) msg.obj;
                try {
                    JSONObject obj = new JSONObject(rsp);
                    int resultCode = obj.getInt("resultCode");
                    // Only resultCode 0 opens HomeActivity, and this screen is not finished; any
                    // other code is ignored silently.
                    if (resultCode == 0) {
                        Intent intent = new Intent(RegisterActivity.this, HomeActivity.class);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (reqStatus == 2) { // 网络断开了
                ToastUtil
                        .show2Bottom(getApplicationContext(), R.string.network_error);
            }

        }
    };
    
    /**
     * Clears every input field, including the phone number, after the server rejects a code
     * request.
     */
    private void cleanInput() {
        mPhoneNum.setText("");
        mVerificationCode.setText("");
        mPassword1.setText("");
        mPassword2.setText("");
    }
}
