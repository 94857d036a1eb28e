/*
 * Lets the user pick a date for the profile field whose name arrives in the extra "StringName",
 * starting from the extra "DefaultValue" in yyyy-MM-dd form. onCreate parses the default, seeds
 * the picker, and sets the newYear/newMonth/newDay strings, which the picker's listener then keeps
 * in step. Save sends those strings, joined with dashes, through BusinessLogic.updateUserGeneral,
 * but only for "birthday". The reply reaches updateHandler, which finishes with RESULT_OK and
 * isDirty on resultCode 0, and otherwise shows the server message or a network error.
 */
package com.oblerio.yixin.ui.activities.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Time;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.TextView;

import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixinhealthy.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EditDateActivity extends Activity {

	private DatePicker dp_content;
	
	private String mStringName;  // 从上层界面传过来的需要更新的字段名
	private String mDefaultValue; // 默认值是当前值
	/**
	 * Used only to parse the incoming default value.
	 */
	private final String		df = "yyyy-MM-dd";
	
	/**
	 * Held as unpadded strings with a 1-based month, so 5 March 2020 is kept as "2020", "3", "5"
	 * and saved as "2020-3-5".
	 */
	private String newYear;
	private String newMonth;
	private String newDay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_date);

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
				// Only the name "birthday" sends a request; for any other name, Save does nothing
				// and the screen stays open.
				if(mStringName.equals("birthday")){
					String nBirthday = newYear + "-" + newMonth + "-" + newDay;
				    // The date goes in the fourth argument, the other text arguments are null, and
				    // the last is -1.
				    BusinessLogic.updateUserGeneral(new YHandler(
					updateHandler, 0), null, null, nBirthday, null,
				    -1);
				}
				
			}
		});
		
		dp_content = (DatePicker)findViewById(R.id.dp_content);
		// Hides the calendar grid so that only the year/month/day selectors show.
		dp_content.setCalendarViewShown(false);
		
		
		// 键值对类型，传过来的，需要更新的值
		mStringName = this.getIntent().getStringExtra("StringName");
		mDefaultValue = this.getIntent().getStringExtra("DefaultValue");
		// The date starts as now, so a default that fails to parse leaves the picker on today's
		// date.
		Date date = new Date();
		try {
			date = new SimpleDateFormat(df).parse(mDefaultValue);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Time splits the millisecond value into local year, month and day; its month is 0-based,
		// the same as DatePicker's.
		Time time = new Time();
		time.set(date.getTime());
		
		newYear  = String.valueOf(time.year);
		// Time.month 从0开始
		newMonth = String.valueOf(time.month + 1);
		newDay   = String.valueOf(time.monthDay);
		//init content
	    dp_content.init(time.year, time.month, time.monthDay, new OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				newYear  = String.valueOf(year);
				newMonth = String.valueOf(monthOfYear+1);
				newDay   = String.valueOf(dayOfMonth);
			}
		});
	}
	
	/**
	 * Created during field setup, so it binds to the looper of the thread building the activity,
	 * and handleMessage runs there, where it can show toasts and finish the activity.
	 */
	private Handler	updateHandler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			String rsp = null;
			try {
				// arg2 carries the request status: 1 means obj holds the JSON reply, 2 means a
				// network failure, and any other value is ignored.
				int reqStatus = msg.arg2;
				if (reqStatus == 1) {
					rsp = (String) msg.obj;
					try {
						JSONObject jsonObj = new JSONObject(rsp);
						int resultCode = jsonObj.getInt("resultCode");
						if (resultCode == 0) {
							ToastUtil.show2Bottom(EditDateActivity.this, "保存成功");
							Intent data = new Intent();
							data.putExtra("isDirty", true);
							// RESULT_OK with isDirty true is what the starting screen gets back on
							// a successful save.
							setResult(RESULT_OK, data);
							
							EditDateActivity.this.finish();
						} else {
							// If the reply has no resultMessage, getString throws, the catch below
							// prints it, and no toast appears.
							String resultMessage = jsonObj.getString("resultMessage");
							ToastUtil.show2Bottom(EditDateActivity.this, resultMessage);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else if (reqStatus == 2) {
					ToastUtil.show2Bottom(EditDateActivity.this, R.string.network_error);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
