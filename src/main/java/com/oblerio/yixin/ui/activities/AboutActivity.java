/*
 * Screen that shows a fixed header titled "关于" with a back action, and a version line read from
 * the package manager. All the work happens in onCreate, and the activity holds no state.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.oblerio.yixinhealthy.R;

/**
 * 关于：应用图标、名称、版本和简介。由设置页 (OptionInsideActivity) 打开。
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);

		// The header is an included layout, so its title and buttons are looked up inside it
		// rather than on the activity.
		View headView = findViewById(R.id.in_header);
		TextView centerTv = (TextView) headView.findViewById(R.id.tv_center);
		centerTv.setText("关于");
		TextView leftTv = (TextView) headView.findViewById(R.id.tv_left);
		leftTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		TextView rightTv = (TextView) headView.findViewById(R.id.tv_right);
		// The right button is cleared so that the header shows no right-side action.
		rightTv.setText("");

		// 版本号取自清单 (versionName)
		TextView versionTv = (TextView) findViewById(R.id.tv_version);
		// getPackageInfo throws a checked NameNotFoundException. If the version is, for example,
		// "1.2", the text reads "版本 1.2".
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			versionTv.setText("版本 " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the line is hidden instead of showing a partial label.
			versionTv.setVisibility(View.GONE);
		}
	}
}
