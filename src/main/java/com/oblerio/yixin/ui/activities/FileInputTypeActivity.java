/*
 * Lets the user pick a file type from a radio group and returns the chosen button's label under
 * file_input_type with RESULT_OK. Checking an option returns that label and closes the screen at
 * once. Save returns whichever option is checked, and Cancel finishes without setting a result.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.oblerio.yixinhealthy.R;

public class FileInputTypeActivity extends Activity {
	private RadioGroup mFileTypeRg;// 文件类型单选

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_file_input_type);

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
				FileInputTypeActivity.this.finish();
			}

		});

		TextView saveTv = (TextView) headView.findViewById(R.id.tv_right);
		saveTv.setText("保存");
		saveTv.setTextSize(20f);
		saveTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = mFileTypeRg.getCheckedRadioButtonId();
				// The button's label text is returned, not its id, so the caller receives exactly
				// what the layout displays.
				RadioButton rbType = (RadioButton) FileInputTypeActivity.this.findViewById(id);
				Intent intent = new Intent();
				intent.putExtra("file_input_type", rbType.getText().toString());
				setResult(RESULT_OK, intent);
				FileInputTypeActivity.this.finish();
			}

		});

		mFileTypeRg = (RadioGroup) this.findViewById(R.id.rg_file_type);
		// Any change of selection ends the screen right away, so each visit yields one choice
		// without pressing Save.
		mFileTypeRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Reads the group's checked id, which at this point matches checkedId.
				int id = mFileTypeRg.getCheckedRadioButtonId();
				RadioButton rbType = (RadioButton) FileInputTypeActivity.this.findViewById(id);
				Intent intent = new Intent();
				intent.putExtra("file_input_type", rbType.getText().toString());
				setResult(RESULT_OK, intent);
				FileInputTypeActivity.this.finish();
			}

		});

	}
}
