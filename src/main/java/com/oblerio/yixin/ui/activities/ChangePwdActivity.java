/*
 * Lets a signed-in user change their password. The Done button checks the three fields, shows a
 * blocking spinner and sends old and new passwords through BusinessLogic.changeLoginPwd.
 * changePwdHandler then closes the spinner and reads the reply. On success it stores the new
 * password, logs out, publishes EVENT_LOGOUT and opens LoginActivity; on failure it shows the
 * server's message or a generic one.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.oblerio.yixin.common.utils.LogUtil;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.message.MsgMan;
import com.oblerio.yixinhealthy.R;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ChangePwdActivity extends Activity {

	/**
	 * Set to this activity in onCreate and used as the toast context in both the click listener
	 * and the handler.
	 */
	private Context mContext = null;
	private EditText mETOldPwd = null;
	private EditText mETNewPwd = null;
	private EditText mETNewAgainPwd = null;
	/**
	 * Written by the Done listener and read in the handler on success, so the stored account gets
	 * exactly the password sent in the request.
	 */
	private String newPwd = null;
	private ProgressDialog progressDialog;

	private static final String TAG = ChangePwdActivity.class.getSimpleName();

	/**
	 * Bound to the looper of the creating thread, normally the main thread, so the spinner and
	 * toasts can be updated here.
	 */
	private Handler changePwdHandler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			try {
				// The spinner is closed first for every message, whatever its status, since it
				// cannot be cancelled by the user.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				int reqStatus = msg.arg2;
				if (reqStatus == 1) { // 请求成功
					String rsp = (String) msg.obj;
					LogUtil.i(TAG, rsp);
					try {
						JSONObject jsonObj = new JSONObject(rsp);
						int resultCode = jsonObj.getInt("resultCode");
						// On success the order is update the stored password, finish this screen,
						// log out, publish EVENT_LOGOUT and start LoginActivity. finish() only
						// schedules the close, so the steps after it still run.
						if (resultCode == 0) {
							// 服务器验证通过，修改密码成功
							ToastUtil.show2Bottom(mContext, "\u4fee\u6539\u6210\u529f\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
							// 更新当前账号的密码
							BusinessLogic.updateCurrentAccount(newPwd);

							// 返回登录页面
							finish();
							// 退出登录
							try {
								BusinessLogic.logout();
							} catch (SQLException e) {
								// A failing logout is only logged; the event and the login screen
								// still follow.
								e.printStackTrace();
							}
							MsgMan.getInstance().publish(
									"EVENT_LOGOUT", "");
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(),
									LoginActivity.class);
							startActivity(intent);
						} else {
							// 服务器验证修改密码失败
							String resultMessage = jsonObj
									.getString("resultMessage");
							ToastUtil.show2Bottom(mContext, resultMessage);
						}
					} catch (JSONException e) {
						// Unlike the other JSON cases, a malformed reply here does show a toast.
						ToastUtil.show2Bottom(mContext, "\u4fee\u6539\u5931\u8d25");
					}
				} else if (reqStatus == 2) { // 请求失败
					ToastUtil.show2Bottom(mContext, R.string.network_error);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_changepwd);

		progressDialog = new ProgressDialog(this);
		mContext = this;
		mETOldPwd = (EditText) findViewById(R.id.et_oldpwd);
		mETNewPwd = (EditText) findViewById(R.id.et_newpwd);
		mETNewAgainPwd = (EditText) findViewById(R.id.et_newpwd_again);

		View header = findViewById(R.id.in_header);
		TextView tv_center = (TextView) header.findViewById(R.id.tv_center);
		tv_center.setText("\u4fee\u6539\u5bc6\u7801");
		TextView tv = (TextView)header.findViewById(R.id.tv_left); 
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView tvRight = (TextView) header.findViewById(R.id.tv_right);
		tvRight.setText("\u5b8c\u6210");
		tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String oldPwd = mETOldPwd.getEditableText().toString();
				// newPwd is overwritten on every tap, even when a later check stops the request.
				newPwd = mETNewPwd.getEditableText().toString();
				String newPwdAgain = mETNewAgainPwd.getEditableText().toString();

				if (oldPwd == null || "".equals(oldPwd)) {
					ToastUtil.show2Bottom(mContext, "\u8bf7\u8f93\u5165\u65e7\u5bc6\u7801");
					return;
				}
				if (newPwd == null || "".equals(newPwd)) {
					ToastUtil.show2Bottom(mContext, "\u8bf7\u8f93\u5165\u65b0\u5bc6\u7801");
					return;
				}
				if (newPwdAgain == null || "".equals(newPwdAgain)) {
					ToastUtil.show2Bottom(mContext, "\u8bf7\u8f93\u5165\u65b0\u5bc6\u7801");
					return;
				}

				// The two new entries must match exactly; spaces are not trimmed before comparing.
				if (!newPwd.equals(newPwdAgain)) {
					ToastUtil.show2Bottom(mContext, "\u4e24\u6b21\u8f93\u5165\u7684\u65b0\u5bc6\u7801\u4e0d\u4e00\u81f4");
					return;
				}
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setIndeterminate(true);
				// Not cancelable, so the spinner stays until the handler dismisses it.
				progressDialog.setCancelable(false);
				progressDialog.setMessage("\u8bf7\u7a0d\u7b49...");
				progressDialog.show();

				// 将修改后的密码上传至服务器
				BusinessLogic.changeLoginPwd(
						(new YHandler(changePwdHandler, 0)), newPwd, oldPwd);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
