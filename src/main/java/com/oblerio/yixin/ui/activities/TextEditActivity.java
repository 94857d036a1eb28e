/*
 * Edits one text string. The initial value comes in the "content" extra. Save returns the edited
 * text in a "content" extra with result code UPDATE_CONTENT, while back returns RESULT_CANCELED
 * with no data. Callers must check for UPDATE_CONTENT, not RESULT_OK.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.oblerio.yixinhealthy.R;

public class TextEditActivity extends Activity {

	private String content;
	private EditText et_content;
	/**
	 * The save result code; 2 differs from both RESULT_OK (-1) and RESULT_CANCELED (0).
	 */
	static final int UPDATE_CONTENT = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_text_edit);
		
		content = getIntent().getStringExtra("content");
		
		View headView = findViewById(R.id.in_header);
		View backView = headView.findViewById(R.id.left_tv);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TextEditActivity.this.setResult(RESULT_CANCELED);
				TextEditActivity.this.finish();
			}
		});
		TextView title = (TextView) headView.findViewById(R.id.title_name);
		title.setText(R.string.group_chat_name);
		TextView confirmView = (TextView) headView.findViewById(R.id.right_tv);
		confirmView.setText(R.string.text_save);
		confirmView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("content", et_content.getText().toString());
				TextEditActivity.this.setResult(UPDATE_CONTENT, intent);
				TextEditActivity.this.finish();
			}
		});

		et_content = (EditText) findViewById(R.id.et_content);
		// If the "content" extra is missing, the null value leaves the field empty.
		et_content.setText(content);
	}

}
