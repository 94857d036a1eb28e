/*
 * Stand-in for the zxing-based QR scanner (com.mining.app.zxing), which is not served; a camera
 * can't be had here. The text to "scan" is typed into a field; OK returns RESULT_OK with it as
 * the extra "result", back returns RESULT_CANCELED.
 */
package com.mining.app.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class CaptureActivity extends Activity {
	/** Tags of the views, for findViewWithTag. */
	public static final String TAG_TEXT = "capture_text";
	public static final String TAG_OK = "capture_ok";

	private EditText mText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		setTitle("扫描二维码");

		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout column = new LinearLayout(this);
		column.setOrientation(LinearLayout.VERTICAL);
		column.setPadding(pad, pad, pad, pad);

		TextView title = new TextView(this);
		title.setTextSize(18);
		title.setText("扫描二维码");
		TextView hint = new TextView(this);
		hint.setText("没有可用的摄像头，请输入二维码的内容");

		mText = new EditText(this);
		mText.setTag(TAG_TEXT);
		mText.setHint("二维码内容");
		mText.setSingleLine(true);
		mText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					deliver();
					return true;
				}
				return false;
			}
		});

		Button ok = new Button(this);
		ok.setTag(TAG_OK);
		ok.setText("确定");
		ok.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(android.view.View v) {
				deliver();
			}
		});

		LinearLayout.LayoutParams wide = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		column.addView(title, wide);
		column.addView(hint, new LinearLayout.LayoutParams(wide));
		column.addView(mText, new LinearLayout.LayoutParams(wide));
		column.addView(ok, new LinearLayout.LayoutParams(wide));
		setContentView(column);
	}

	/** Returns the typed text as the scan result; an empty field only asks for input. */
	private void deliver() {
		String text = mText.getText().toString().trim();
		if (text.length() == 0) {
			Toast.makeText(this, "请输入二维码内容", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent data = new Intent();
		data.putExtra("result", text);
		setResult(RESULT_OK, data);
		finish();
	}
}
