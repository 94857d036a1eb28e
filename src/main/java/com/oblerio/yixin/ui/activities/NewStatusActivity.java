/*
 * Lets the user type a status record and upload it. Save rejects empty text, then calls
 * BusinessLogic.uploadCommonLog with a YHandler that wraps handler. The handler checks the request
 * status and then the server's resultCode: -1 shows the server's message, and 0 sets the result
 * and closes the screen. Cancel closes the screen without setting a result.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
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
import com.oblerio.yixinhealthy.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NewStatusActivity extends Activity {
	private EditText mStatusEt;

	/**
	 * The handler is bound to the looper of the thread that constructs the activity, so replies
	 * are handled on that thread and can touch views and finish the activity.
	 */
	private Handler handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			int reqStatus = msg.arg2;
			if (reqStatus == 1) {
				// 请求成功
				String rsp = (String) msg.obj;
				try {
					JSONObject json = new JSONObject(rsp);
					// getInt throws if resultCode is missing, and that is caught below. Codes
					// other than -1 and 0 do nothing and leave the screen open.
					int resultCode = json.getInt("resultCode");
					// 失败提示，成功结束界面
					if (resultCode == -1) {
						String resultMessage = json.getString("resultMessage");
						ToastUtil.show2Bottom(getApplicationContext(),
								resultMessage);
					} else if (resultCode == 0) {
						// The result code is 0, the same value as Activity.RESULT_CANCELED.
						setResult(0);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (reqStatus == 2) {
				// 接口连接失败
				ToastUtil.show2Bottom(getApplicationContext(),
						R.string.network_error);
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_status);
		View headView = findViewById(R.id.in_header);
		TextView tv = (TextView) headView.findViewById(R.id.tv_center);
		tv.setText(getString(R.string.nav_myapp_status)
				+ getString(R.string.common_record));
		TextView tv1 = (TextView) headView.findViewById(R.id.tv_left);
		tv1.setText("取消");
		// Clearing the compound drawables leaves the cancel button as plain text.
		tv1.setCompoundDrawables(null, null, null, null);
		tv1.setTextSize(20);
		tv1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv2 = (TextView) headView.findViewById(R.id.tv_right);
		tv2.setText("保存");
		tv2.setTextSize(20);
		tv2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a completely empty field is rejected; text made only of spaces is still
				// uploaded. mStatusEt is assigned later in onCreate, but clicks can only happen
				// after onCreate returns.
				if (mStatusEt.getText().toString().equals("")) {
					ToastUtil.show2Bottom(getApplicationContext(),
							R.string.tip_status_content_invalid);
					return;
				}
				BusinessLogic.uploadCommonLog(new YHandler(handler, 0),
						mStatusEt.getText().toString());
			}
		});
		mStatusEt = (EditText) findViewById(R.id.et_status);
		// Asks for the soft keyboard to be shown when the screen opens, so typing can start at
		// once.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

}
