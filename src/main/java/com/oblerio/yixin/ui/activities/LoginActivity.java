/*
 * Logs a user in with two requests chained through handlers. The login button checks that both
 * fields are filled, shows a non-cancelable spinner, picks "email" or "mobile" from the username
 * and calls doLogin with loginHandler. A resultCode of 0 there saves the account and requests the
 * user profile with userHandler. userHandler stores the profile on the application object and the
 * UUID in shared preferences, then opens HomeActivity. Rejected credentials, network errors and
 * parse failures in either handler dismiss the spinner so the user can try again.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.oblerio.sharedPref.ConfigValueTag;
import com.oblerio.sharedPref.SharedPreferencesHelper;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.YixinHealthyApplication;
import com.oblerio.yixin.core.model.UserGeneral;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import java.sql.SQLException;

import org.json.JSONObject;

/**
 * 用户登录界面
 */
public class LoginActivity extends Activity {
    private static final String TAG = "LoginActivity";
    private ProgressDialog progressDialog;// 读取数据进度条
    /**
     * Set in the click listener just before doLogin and read by loginHandler when it saves the
     * account, so it matches the type of the last request sent.
     */
    private String loginType;// 登录类型
    private EditText usernameEditText;// 登录用户邮箱
    private EditText passwordEditText;// 登录密码
    private TextView loginButton;// 登录按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);

        // init must run after setContentView, because it looks up views in that layout.
        init();
    }

    /**
     * 初始化界面控件
     */
    private void init() {
        TextView mTVBack = (TextView) findViewById(R.id.tv_left);
        // Back finishes this screen and opens WelcomeViewPagerActivity, instead of returning to
        // whatever screen launched login.
        mTVBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                Intent intent = new Intent(LoginActivity.this, WelcomeViewPagerActivity.class);
                startActivity(intent);
            }
        });
        TextView mTVResetPwd = (TextView) findViewById(R.id.tv_resetpwd);
        mTVResetPwd.setText(getString(R.string.find_password));
        mTVResetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
                startActivity(intent);
            }
        });
        loginButton = (TextView) findViewById(R.id.bt_login);
        usernameEditText = (EditText) findViewById(R.id.login_username);
        passwordEditText = (EditText) findViewById(R.id.login_password);
        // One dialog is created here and reused for every login attempt. onDestroy later dismisses
        // it and sets the field to null.
        progressDialog = new ProgressDialog(this);

        // 登录按钮
        loginButton.setOnClickListener(onLoginClickListener);
    }

    /**
     * First login step. On resultCode 0 it reads the username and password from the fields again
     * and saves the account with the stored loginType. It then requests the user's profile through
     * userHandler and leaves the dialog up until that reply. Wrong credentials, network errors and
     * parse failures dismiss the dialog; a reqStatus other than 1 or 2 leaves it showing.
     */
    private Handler loginHandler = new Handler() {
        public void handleMessage(Message msg) {
            int reqStatus = msg.arg2;
            if (reqStatus == 1) {
                String rsp = (String) msg.obj;
                try {
                    // A body that is not JSON, or that lacks resultCode, throws a JSONException
                    // into the catch below.
                    JSONObject resJson = new JSONObject(rsp);
                    int result = resJson.getInt("resultCode");
                    if (result == 0) {
                        String username = usernameEditText.getText().toString();
                        String password = passwordEditText.getText().toString();
                        // 保存用户账号
                        BusinessLogic.addAccount(username, password, loginType, true);
                        // 获取用户基本信息
                        BusinessLogic.downloadUserGeneral(new YHandler(userHandler, 1));
                    } else {
                        String resultMsg = "用户名密码错误，请重新输入";
                        ToastUtil.show2Bottom(getApplicationContext(), resultMsg);
                        dismissProgressDialog();
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                    dismissProgressDialog();
                }
            } else if (reqStatus == 2) {
                ToastUtil.show2Bottom(getApplicationContext(), R.string.network_error);
                dismissProgressDialog();
            }
        }
    };

    /**
     * Second login step. On resultCode 0 it parses the whole response into UserGeneral, keeps it
     * on the application object, stores the UUID in shared preferences, then opens HomeActivity
     * and finishes. Other result codes only dismiss the progress dialog.
     */
    Handler userHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                int reqStatus = msg.arg2;
                if (reqStatus == 1) {
                    String rsp = (String) msg.obj;
                    JSONObject resJson = new JSONObject(rsp);
                    int result = resJson.getInt("resultCode");
                    if (result == 0) {
                        // resultCode is read with org.json, but the full body is mapped to
                        // UserGeneral with fastjson, so the profile fields are taken from the top
                        // level of the response.
                        UserGeneral uGeneral = JSON.parseObject(rsp, UserGeneral.class);
                        YixinHealthyApplication.getAppContext().setUserGeneral(uGeneral);
                        SharedPreferencesHelper.getInstance().setStringValue(ConfigValueTag.UUID, uGeneral.getUUID());
                        Intent intent = new Intent();
                        intent.setClass(LoginActivity.this, HomeActivity.class);
                        startActivity(intent);
                        // Finishing removes login from the back stack, so pressing back from
                        // HomeActivity does not return here.
                        finish();
                    } else {
                        dismissProgressDialog();
                    }
                } else if (reqStatus == 2) {
                    ToastUtil.show2Bottom(getApplicationContext(), R.string.network_error);
                    dismissProgressDialog();
                }

            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage(), e);
                dismissProgressDialog();
            }

        }
    };

    private View.OnClickListener onLoginClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            String username = usernameEditText.getText().toString();
            String password = passwordEditText.getText().toString();

            // TextUtils.isEmpty only rejects null or zero-length text, so a field holding only
            // spaces passes this check.
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                ToastUtil.show2Bottom(getApplicationContext(), "请填写用户名和密码。");
            } else {
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("正在登录...");
                // The dialog is not shown on a finishing activity, since that activity has no live
                // window to attach it to.
                if (!isFinishing()) {
                    progressDialog.show();
                }
                try {
                    // Any @ in the name picks email; for example, a name made only of digits is
                    // sent as mobile.
                    if (username.contains("@")) {
                        loginType = "email";
                    } else {
                        loginType = "mobile";
                    }
                    BusinessLogic.doLogin(new YHandler(loginHandler, 0), username, password, loginType);
                } catch (SQLException e) {
                    Log.e("", e.getMessage());
                }
            }
        }
    };

    /**
     * The null check matters because onDestroy clears progressDialog while a reply may still be on
     * its way to a handler.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a showing dialog from outliving the activity's window.
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
