/*
 * Edits one reminder setting, the "bp_noti" config entry, through a switch for on or off and a
 * 24-hour time picker. onCreate copies the entry's flag and "HH:mm" value into mSwitchOn, mHour
 * and mMinute; the widget listeners then keep those fields current, and the label mirrors the
 * chosen time. Nothing is stored until saveConfig runs, from the header's left button or the back
 * key.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import com.oblerio.yixin.core.ApplicationMaster;
import com.oblerio.yixin.core.message.MsgMan;
import com.oblerio.yixin.utils.ConfigMan;
import com.oblerio.yixin.utils.ConfigUnit;
import com.oblerio.yixinhealthy.R;

public class NotificationPressureActivity extends Activity {
	private Switch mSwitch;
	private boolean mSwitchOn = false;
	private TimePicker mTimePicker;
	private int mHour;
	private int mMinute;
	private TextView mTimeTv;
	private RelativeLayout mRemindSwitchRl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before setContentView, because Android refuses window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notification_weight);
		View headView = findViewById(R.id.in_header);
		TextView tv = (TextView) headView.findViewById(R.id.tv_center);
		tv.setText(getString(R.string.title_activity_option_inside));
		TextView tv1 = (TextView) headView.findViewById(R.id.tv_left);
		tv1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				saveConfig();
				finish();
			}
		});
		tv1 = (TextView) headView.findViewById(R.id.tv_right);
		tv1.setText("");

		mRemindSwitchRl = (RelativeLayout) findViewById(R.id.rl_remind_switch);
		mRemindSwitchRl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});

		mSwitch = (Switch) findViewById(R.id.sw_remind);

		ConfigUnit cu = ConfigMan.getInstance().getConfigByName("bp_noti");
		if (cu.isEnable()) {
			mSwitchOn = true;
		} else {
			mSwitchOn = false;
		}

		mSwitch.setChecked(mSwitchOn);
		mSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				mSwitchOn = arg1;
			}
		});

		String strValue = cu.getValue();
		// Expects "H:M" text: "07:30" has its colon at index 2, giving hour 7 from "07" and minute
		// 30; a value with no colon makes substring throw, and non-digits make parseInt throw.
		mHour = Integer.parseInt(strValue.substring(0, strValue.indexOf(":")));
		mMinute = Integer.parseInt(strValue.substring(strValue.indexOf(":") + 1));

		mTimeTv = (TextView) findViewById(R.id.tv_remind_time);
		mTimeTv.setText(String.format("%02d:%02d", mHour, mMinute));

		mTimePicker = (TimePicker) findViewById(R.id.tp_remind);
		mTimePicker.setIs24HourView(true);
		// Set before the listener is attached, so these calls do not run onTimeChanged.
		mTimePicker.setCurrentHour(mHour);
		mTimePicker.setCurrentMinute(mMinute);

		mTimePicker.setOnTimeChangedListener(new OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker arg0, int arg1, int arg2) {
				mHour = arg1;
				mMinute = arg2;
				mTimeTv.setText(String.format("%02d:%02d", mHour, mMinute));
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The save follows the default back handling and uses the fields the instance still holds.
		super.onBackPressed();
		saveConfig();
	}

	private void saveConfig() {
		ConfigUnit cu = ConfigMan.getInstance().getConfigByName("bp_noti");
		cu.setEnable(mSwitchOn);
		// Zero-padded, so hour 7 and minute 5 become "07:05", the same form onCreate parses.
		cu.setValue(String.format("%02d:%02d", mHour, mMinute));
		ConfigMan.getInstance().updateConfig(cu);
		ConfigMan.getInstance().saveCfg(ApplicationMaster.getInstance().getConfigXMLPath());

		// Tells subscribers of this event that the reminder setting changed; here the payload is
		// 100.
		MsgMan.getInstance().publish("EVENT_TIMER_ALARM", 100);
	}
}
