/*
 * Edits the profile field named by the extra "StringName" as a choice between two radio buttons,
 * preselected from the extra "DefaultValue". onCreate wires the header, finds rg_sex and checks
 * one button. Save reads the checked button and sends it through BusinessLogic.updateUserGeneral,
 * but only for the field "sex". updateHandler turns the reply into either a successful finish with
 * RESULT_OK and isDirty, or a toast.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixinhealthy.R;

import org.json.JSONException;
import org.json.JSONObject;

public class EditSexActivity extends Activity {

	private String 		mStringName; 	// 从上层界面传过来的需要更新的字段名
	private String 		mDefaultValue; 	// 默认值是当前值
	private RadioGroup 	rg_sex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_sex);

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
				// Any other field name makes Save do nothing.
				if(mStringName.equals("sex")){
				    BusinessLogic.updateUserGeneral(new YHandler(
					updateHandler, 0), null, null, null, null,
					rg_sex.getCheckedRadioButtonId() == R.id.radio_male ? 0 : 1);
				}
				
			}
		});
		
		rg_sex = (RadioGroup)findViewById(R.id.rg_sex);
		
		// 键值对类型，传过来的，需要更新的值
		mStringName = this.getIntent().getStringExtra("StringName");
		mDefaultValue = this.getIntent().getStringExtra("DefaultValue");
		RadioButton rb = null;
		// Only the exact string "男" preselects male; any other default, including an empty one,
		// preselects female.
		if(mDefaultValue.equals("男")){
			rb = (RadioButton)findViewById(R.id.radio_male);
		}else {
			rb = (RadioButton)findViewById(R.id.radio_female);
		}
		// Checking a button sets the group's checked id, which Save reads even if the user changes
		// nothing.
		rb.setChecked(true);

	}
    private Handler	updateHandler = new Handler(Looper.myLooper()) {
		
		@Override
		public void handleMessage(Message msg) {
			String rsp = null;
			try {
				// Status 1 means obj holds the JSON reply, 2 means a network failure, and any
				// other value is ignored.
				int reqStatus = msg.arg2;
				if (reqStatus == 1) {
					rsp = (String) msg.obj;
					try {
						JSONObject jsonObj = new JSONObject(rsp);
						int resultCode = jsonObj.getInt("resultCode");
						if (resultCode == 0) {
							ToastUtil.show2Bottom(EditSexActivity.this, "保存成功");
							
							Intent data = new Intent();
							data.putExtra("isDirty", true);
							// This sets the success result returned to the starting screen; on
							// failure the screen stays open with the previous result.
							setResult(RESULT_OK, data);
							
							EditSexActivity.this.finish();
						} else {
							// A missing resultMessage throws JSONException, which is only printed,
							// so the user sees no message.
							String resultMessage = jsonObj.getString("resultMessage");
							ToastUtil.show2Bottom(EditSexActivity.this, resultMessage);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else if (reqStatus == 2) {
					ToastUtil.show2Bottom(EditSexActivity.this, R.string.network_error);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
