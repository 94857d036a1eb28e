/*
 * Lets the user edit a file name in a text box filled from the file_input_name extra, with the
 * soft keyboard shown on entry. Save returns the text under that same key with RESULT_OK. Cancel
 * only finishes without setting a result.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.oblerio.yixinhealthy.R;

public class FileInputNameActivity extends Activity {
	private EditText mContentEt;// 文件名称内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_file_input_name);
		// Shows the keyboard as soon as the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		View headView = findViewById(R.id.in_header);
		TextView titleTv = (TextView) headView.findViewById(R.id.tv_center);
		titleTv.setText(getString(R.string.nav_myapp_file_input_name));

		TextView cancelTv = (TextView) headView.findViewById(R.id.tv_left);
		cancelTv.setText("取消");
		// Clears the drawables so the left header shows only the text 取消.
		cancelTv.setCompoundDrawables(null, null, null, null);
		cancelTv.setTextSize(20f);
		cancelTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FileInputNameActivity.this.finish();
			}

		});

		TextView saveTv = (TextView) headView.findViewById(R.id.tv_right);
		saveTv.setText("保存");
		saveTv.setTextSize(20f);
		saveTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Whatever the box holds is returned, including an empty string.
				intent.putExtra("file_input_name", mContentEt.getText().toString());
				setResult(RESULT_OK, intent);
				FileInputNameActivity.this.finish();
			}

		});

		mContentEt = (EditText) this.findViewById(R.id.et_content);
		// The same key is read here and written on Save, so a caller can pass the current name in
		// and read the edited one back.
		Intent thisIntent = this.getIntent();
		String oldContent = thisIntent.getStringExtra("file_input_name");
		mContentEt.setText(oldContent);
	}
}
