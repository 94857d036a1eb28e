/*
 * Lets the user record one body weight for a chosen date and save it. onCreate sets the layout,
 * then init wires the header buttons, two number pickers (whole part 1–200, tenths 0–9) and a date
 * picker, and loadData fills in the defaults; init must run first because loadData writes to views
 * that init finds. The pickers and the date picker take turns in one container, and their
 * listeners rewrite the value and date text views. Save reads those text views back, not the
 * fields, passes them to BusinessLogic.saveWeightLocal, and starts a weight sync when that returns
 * true.
 */
package com.oblerio.yixin.ui.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.utils.SyncAppDataMan;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 体重
 */
public class ActivityAppRecordWT extends BaseActivity {
	private ActivityAppRecordWT self = this;

	private static final String TAG = "ActivityAppRecordWT";

	private LayoutInflater inflater;
	private TextView mViewSaveButton;
	private TextView mViewRecordValue;
	private TextView mViewRecordDate;
	private RelativeLayout mContainerRl;
	private View mWeightView;
	private DatePicker mDatePicker;
	private NumberPicker mWeightIntegerNp;
	private NumberPicker mWeightDecimalNp;

	/**
	 * Last values from the pickers; loadData formats them into the value text, so 60 and 0 show as
	 * "60.0".
	 */
	private int mWeightInteger = 60;
	private int mWeightDecimal = 0;

	/**
	 * Taken when the activity is built; its year, month and day start the date picker on today.
	 */
	private final Calendar mCalendar = Calendar.getInstance();
	private Date mRecordDate;

	private static final int MIN_WEIGHT_INTEGER = 1;
	private static final int MAX_WEIGHT_INTEGER = 200;
	private static final int MIN_WEIGHT_DECIMAL = 0;
	private static final int MAX_WEIGHT_DECIMAL = 9;
	private static final int DEFAULT_WEIGHT_INTEGER = 60;
	private static final int DEFAULT_WEIGHT_DECIMAL = 0;


	/**
	 * The date text view always holds this yyyy-MM-dd form, and that text is what save passes on.
	 */
	private static final SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		// The content view has to be set before init, because init looks up its views by id.
		setContentView(inflater.inflate(R.layout.ui_page_record_wt, null));

		init();
		loadData();
	}

	private void init() {
		View headView = findViewById(R.id.view_common_header);
		TextView tv = (TextView) headView.findViewById(R.id.tv_center);
		tv.setText(getString(R.string.common_record) + getString(R.string.nav_myapp_weight));

		mViewSaveButton = (TextView) headView.findViewById(R.id.tv_right);
		mViewSaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// An empty value returns before finish(), so the screen stays open and nothing
					// is saved.
					if (self.mViewRecordValue.getText().toString().length() == 0) {
						return;
					}
					// A value that parses to zero, such as "0.0", also leaves the screen open
					// without saving.
					if(Float.parseFloat(self.mViewRecordValue.getText().toString()) == 0)
					{
						return;
					}
                    // Passes the displayed strings as they are, such as "72.5" for the value.
                    boolean ret =  BusinessLogic
							.saveWeightLocal(null, self.mViewRecordDate.getText().toString(), self.mViewRecordValue.getText().toString(), 1);
					if(ret)
					{
						SyncAppDataMan.getInstance().syncWeightData(null,null);
					}else
					{
						ToastUtil.show2Bottom(self, R.string.tip_save_data_failure);
					}

				} catch (SQLException e) {
					LogUtil.e("ActivityAppRecordWT", e.getMessage(), e);
					ToastUtil.show2Bottom(self, R.string.tip_save_data_failure);
				}

				// Reached after success, a false return or a caught SQLException; only the two
				// early returns skip it.
				self.finish();
			}
		});

		CharSequence strSave = "保存";
		mViewSaveButton.setText(strSave);
		mViewSaveButton.setTextSize(20);

		TextView backTv = (TextView) headView.findViewById(R.id.tv_left);
		CharSequence strCancel = "取消";
		// Clearing the compound drawables removes the header's icon, so the left button shows only
		// the cancel text.
		backTv.setCompoundDrawables(null, null, null, null);
		backTv.setText(strCancel);
		backTv.setTextSize(20);
		backTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				self.finish();
			}
		});
		mViewRecordValue = (TextView) findViewById(R.id.app_record_value);
		mViewRecordDate = (TextView) findViewById(R.id.app_record_date);
		LinearLayout ll = (LinearLayout) findViewById(R.id.app_record_value_container);
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onValueClick(v);
			}
		});
		LinearLayout ll1 = (LinearLayout) findViewById(R.id.app_record_date_container);
		ll1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDateClick(v);
			}
		});

		mContainerRl = (RelativeLayout) findViewById(R.id.rl_container);

		// The date picker is built in code and the weight picker is inflated once; the container
		// shows only one of them at a time.
		mDatePicker = new DatePicker(this);
		mWeightView = getLayoutInflater().inflate(R.layout.ui_view_weight_picker, null);
		mWeightIntegerNp = (NumberPicker) mWeightView.findViewById(R.id.np_weight_integer);
		mWeightDecimalNp = (NumberPicker) mWeightView.findViewById(R.id.np_weight_decimal);

		mDatePicker.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						Date d = null;
						try {
						// DatePicker months start at zero, hence the +1: month 0, day 5 gives
						// "-01-05". On a parse failure the old date and text stay as they were.
						d = dateFmt.parse(String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
						} catch (ParseException e) {
							LogUtil.e(TAG, e.getMessage(), e);
							return;
						}
						mRecordDate = d;
						mViewRecordDate.setText(dateFmt.format(d));
					}
				}
		);

		mWeightIntegerNp.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Joins the new whole part with the current tenths picker, so 72 with 5 gives
				// "72.5".
				mViewRecordValue.setText(String.valueOf(newVal) + "." + mWeightDecimalNp.getValue());
				mWeightInteger = newVal;
			}
		});

		mWeightDecimalNp.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mViewRecordValue.setText(mWeightIntegerNp.getValue() + "." + String.valueOf(newVal));
				mWeightDecimal = newVal;
			}
		});

		// setValue does not call the change listeners, so loadData writes the first value text
		// itself.
		mWeightIntegerNp.setMaxValue(MAX_WEIGHT_INTEGER);
		mWeightIntegerNp.setMinValue(MIN_WEIGHT_INTEGER);
		mWeightIntegerNp.setValue(DEFAULT_WEIGHT_INTEGER);

		mWeightDecimalNp.setMaxValue(MAX_WEIGHT_DECIMAL);
		mWeightDecimalNp.setMinValue(MIN_WEIGHT_DECIMAL);
		mWeightDecimalNp.setValue(DEFAULT_WEIGHT_DECIMAL);

		// The weight picker is what the user sees first.
		mContainerRl.removeAllViews();
		mContainerRl.addView(mWeightView);
	}

	private void loadData() {
		// Starts the record on today, matching the date picker's starting day.
		mRecordDate = new Date();
		mViewRecordValue.setText(String.format("%d.%d", mWeightInteger, mWeightDecimal));
		mViewRecordDate.setText(dateFmt.format(mRecordDate));
	}

	private void onValueClick(View view) {
		// The same picker view is put back, so whatever the user last chose is still selected.
		mContainerRl.removeAllViews();
		mContainerRl.addView(mWeightView);
	}

	private void onDateClick(View view) {
		// Hides the calendar so only the spinners show in the shared container.
		mDatePicker.setCalendarViewShown(false);
		mContainerRl.removeAllViews();
		mContainerRl.addView(mDatePicker);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean isSlidingAble() {
		return false;
	}

	@Override
	public void switchExpandStatus(boolean expand) {

	}
}
