/*
 * Read-only screen showing a title, body text and time passed as the "title", "content" and "time"
 * extras. The left header label finishes the screen, and the right label is cleared.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.oblerio.yixinhealthy.R;

public class TextViewActivity extends Activity {
	
	private String content;
	private String time;
	private String title;
	
	private TextView tv_content;
	private TextView tv_time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_text_view);
		
		content = getIntent().getStringExtra("content");
	
		time = getIntent().getStringExtra("time");
		
		title = getIntent().getStringExtra("title");
		
		View headView = findViewById(R.id.in_header);
		TextView center_tv=(TextView) headView.findViewById(R.id.tv_center);
		// A null or empty title gives an empty header rather than the layout's own text.
		if(title!=null&&title.length()>0){
			center_tv.setText(title);
		}else{
			center_tv.setText("");
		}
		
		TextView left_tv=(TextView) headView.findViewById(R.id.tv_left);
		left_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TextViewActivity.this.finish();
			}
		});
		TextView right_tv=(TextView) headView.findViewById(R.id.tv_right);
		right_tv.setText("");

		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_content.setText(content);
		// The same rule applies to time: null or empty shows empty text.
		String timeText = time !=null&&!time.isEmpty() ? time : "";
		tv_time.setText(timeText);
	}
}
