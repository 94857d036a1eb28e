/*
 * Runs the text edit screen: the extra "StringName" picks which field Save updates, and the extra
 * "DefaultValue" fills the input box with the cursor at its end. Save sends the box's text through
 * BusinessLogic.updateUserGeneral in the argument slot for that field and passes updateHandler to
 * receive the reply. The handler closes the screen with RESULT_OK and isDirty when resultCode is
 * 0, and otherwise stays open and shows either the server's resultMessage or a network error.
 */
package com.oblerio.yixin.ui.activities.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixinhealthy.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息编辑
 * 
 * @describe 完成文字信息（昵称和真实姓名）的修改，获取传递过来的字符串参数进行填充 <br>
 */
public class EditTextActivity extends Activity {
	private EditText	et_content;
	private String		mStringName;	// 从上层界面传过来的需要更新的字段名
	private String		mDefaultValue;	// 默认值是当前值

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_text);

		// 设置头部布局函数
		View headView = this.findViewById(R.id.in_header);
		// 标题处理
		TextView tv = (TextView) headView.findViewById(R.id.tv_center);
		tv.setText("编辑");

		// 返回按钮处理
		tv = (TextView) headView.findViewById(R.id.tv_left);
		tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		// 保存按钮及处理
		tv = (TextView) headView.findViewById(R.id.tv_right);
		tv.setText("保存");
		tv.setTextSize(20);
		tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				
				// The field name decides the argument slot: a nickname goes first and a real name
				// second. Any other name sends nothing.
				if (mStringName.equals("nickName")) {
					// 更新用户昵称
					BusinessLogic.updateUserGeneral(new YHandler(
							updateHandler, 0), et_content
							.getText().toString(), null, null, null, -1);
				} else if (mStringName.equals("realName")) {
					// 更新用户姓名
					BusinessLogic.updateUserGeneral(new YHandler(
							updateHandler, 0), null,
							et_content.getText().toString(), null, null, -1);
				} 
			}
		});

		// This must be found before the default value is applied below.
		et_content = (EditText) findViewById(R.id.et_content);

		// 键值对类型，传过来的，需要更新的值
		mStringName = this.getIntent().getStringExtra("StringName");
		mDefaultValue = this.getIntent().getStringExtra("DefaultValue");

		et_content.setText(mDefaultValue);
		// setSelection places the cursor after the last character, so a default of "Li" puts it at
		// index 2, ready to append or delete.
		et_content.setSelection(mDefaultValue.length());
	}

	/**
	 * 处理更新用户信息的消息
	 */
	private Handler	updateHandler	= new Handler(Looper.myLooper()) {
										@Override
										public void handleMessage(Message msg) {
											String rsp = null;
											try {
												// Status 1 means obj holds the JSON reply, 2 means a
												// network failure, and any other value is ignored.
												int reqStatus = msg.arg2;
												if (reqStatus == 1) {
													rsp = (String) msg.obj;
													try {
														JSONObject jsonObj = new JSONObject(
																rsp);
														int resultCode = jsonObj
																.getInt("resultCode");
														if (resultCode == 0) {
															ToastUtil
																	.show2Bottom(
																			EditTextActivity.this,
																			"保存成功");
															Intent data = new Intent();
															// The caller gets isDirty true only on this path;
															// Back returns RESULT_CANCELED with no data.
															data.putExtra("isDirty", true);
															EditTextActivity.this.setResult(Activity.RESULT_OK, data);
															EditTextActivity.this.finish();
														} else {
															// If the reply has no resultMessage, getString
															// throws, the catch below prints it, and no toast is
															// shown.
															String resultMessage = jsonObj
																	.getString("resultMessage");
															ToastUtil
																	.show2Bottom(
																			EditTextActivity.this,
																			resultMessage);
														}

													} catch (JSONException e) {
														e.printStackTrace();
													}

												} else if (reqStatus == 2) {
													ToastUtil
															.show2Bottom(
																	EditTextActivity.this,
																	R.string.network_error);

												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									};

}
