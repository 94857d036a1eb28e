/*
 * Collects a consultation type and main text, then forwards them with sid, caseId and clinicId to
 * OrdInfoTwoActivity, waiting for its result. A RESULT_OK from that flow closes this screen with
 * RESULT_OK as well, while the back arrow returns RESULT_CANCELED.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixinhealthy.R;

public class OrderInfoQuestionsActivity extends Activity {

	private RadioGroup rg_type;
	private EditText et_main;
	private String caseId;
	private String clinicId;
	private String sid;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_order_info_questions);

		View headView = this.findViewById(R.id.in_header);
		TextView tv = (TextView) headView.findViewById(R.id.tv_center);
		tv.setText(R.string.create_consult);
		// 返回箭头 title
		tv = (TextView) headView.findViewById(R.id.tv_left);
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				OrderInfoQuestionsActivity.this.setResult(Activity.RESULT_CANCELED);
				OrderInfoQuestionsActivity.this.finish();
			}
		});
		tv = (TextView) headView.findViewById(R.id.tv_right);
		tv.setText(R.string.next_step);
		tv.setTextSize(20);
		tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty text blocks the next step with a toast; the text is not trimmed, so
				// whitespace passes.
				if (et_main.getText().toString().isEmpty()) {
					ToastUtil.show2Bottom(getApplicationContext(), 
							R.string.consult_main_content_blank);
				} else {
					Intent intent = new Intent(OrderInfoQuestionsActivity.this,
							OrdInfoTwoActivity.class);
					// Type is "1" when radio0 is checked, otherwise "2".
					intent.putExtra("type", rg_type.getCheckedRadioButtonId() == R.id.radio0 ? "1" : "2");
					intent.putExtra("main", et_main.getText().toString());
					intent.putExtra("sid", sid);
					intent.putExtra("caseId", caseId);
					intent.putExtra("clinicId", clinicId);
					startActivityForResult(intent, 0);
				}
			}
		});
		
		// On recreation the ids come from saved state; a fresh start takes clinicId from the
		// intent and sid from an int extra with default 1, turned into a string, and caseId starts
		// null.
		if (savedInstanceState != null) {
			clinicId = savedInstanceState.getString("clinicId");
	 		sid = savedInstanceState.getString("sid");
	 		caseId = savedInstanceState.getString("caseId");
	 	} else {
	 		// 获取上一个activity穿过来的数据
			clinicId = this.getIntent().getStringExtra("clinicId");
			sid = String.valueOf(this.getIntent().getIntExtra("sid", 1));
			caseId = null;
	 	}

		this.rg_type = (RadioGroup) this.findViewById(R.id.rg_type);
		this.et_main = (EditText) this.findViewById(R.id.et_main);
		this.et_main.requestFocus();
	};
	
	/**
	 * 接收处理结果
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Applies to any request code; results other than RESULT_OK leave the screen open.
		if (resultCode == Activity.RESULT_OK) {
			this.setResult(Activity.RESULT_OK);
			this.finish();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keys match those read back in onCreate.
		super.onSaveInstanceState(outState);
		outState.putString("clinicId", clinicId);
		outState.putString("sid", sid);
		outState.putString("caseId", caseId);
	}

}
