/*
 * Screen for entering one body-temperature reading: a value from two NumberPickers (whole part
 * 30–45, tenth 0–9), a date from a DatePicker and a time of day from a 24-hour TimePicker. init
 * wires the header buttons, the three tappable rows and the picker listeners, each of which writes
 * its formatted text into the matching row; loadData then sets the default texts from the current
 * clock. Whichever picker a row click selects replaces the content of the single RelativeLayout
 * container. Save reads the displayed texts, stores them through
 * BusinessLogic.saveTemperatureLocal, starts a temperature sync on success and then closes the
 * screen.
 */
package com.oblerio.yixin.ui.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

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

public class ActivityAppRecordTP extends BaseActivity {

    private static final String TAG = "ActivityAppRecordTP";

    /**
     * Lets the anonymous listeners reach the activity and pass it as a Context.
     */
    private ActivityAppRecordTP self = this;

    // 日期的显示格式，模式为yyyy-MM-dd，例如：2016-11-11
    private static final SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");


    private LayoutInflater inflater;

    // UI上的控件

    // 保存按钮
    private TextView mViewSaveButton;

    // 显示的记录值（体温值），记录日期（日期），记录时间（时间）
    private TextView mViewRecordValue, mViewRecordDate, mViewRecordTime;

    // 容器
    private RelativeLayout mContainerRl;

    // 2个数值选择器，用来选择体温值的整数和小数部分
    private NumberPicker mTemperatureIntegerNp, mTemperatureDecimalNp;

    // 日期选择器
    private DatePicker mDatePicker;

    // 时间选择器
    private TimePicker mTimePicker;

    // 体温值选择器的视图
    private View mTemperatureView;

    // 2个属性记录体温值
    private int mTemperatureInteger = DEFAULT_TEMPERATURE_INTEGER;
    /**
     * Updated by the picker listeners and used for the first text in loadData; saving reads
     * mViewRecordValue instead.
     */
    private int mTemperatureDecimal = DEFAULT_TEMPERATURE_DECIMAL;


    // 记录时间 小时 分钟
    private int mTimeH;
    /**
     * Hour 0 to 23 and minute of the shown time, set from the clock in loadData and then by the
     * TimePicker listener.
     */
    private int mTimeM;

    /**
     * Set in loadData and by the date listener; saving uses the date text rather than this field.
     */
    private Date mRecordDate;

    // 体温值整数部分的缺省值
    private static final int DEFAULT_TEMPERATURE_INTEGER = 37;

    // 体温值小数部分的缺省值
    private static final int DEFAULT_TEMPERATURE_DECIMAL = 0;

    // 体温值整数部分的最大值
    private static final int MAX_TEMPERATURE_INTEGER = 45;

    // 体温值小数部分的最大值
    private static final int MAX_TEMPERATURE_DECIMAL = 9;

    // 体温值整数部分的最小值
    private static final int MIN_TEMPERATURE_INTEGER = 30;

    // 体温值小数部分的最小值
    private static final int MIN_TEMPERATURE_DECIMAL = 0;

    // Calendar用于更新DatePicker中的日期
    private final Calendar mCalendar = Calendar.getInstance();

    @Override
    public void switchExpandStatus(boolean ret) {

    }

    @Override
    public boolean isSlidingAble() {
        // Returns false, so this screen reports that it does not slide.
        return false;
    }

    // 保存按钮的响应函数
    private OnClickListener onSaveClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {

                // The first string joins the shown date and time, for example "<date> 08:05", and
                // new Date() passes the moment of saving, not the picked date; date, time and
                // value texts then follow separately.
                boolean ret = BusinessLogic.saveTemperatureLocal(null,
                        String.format("%s %s", mViewRecordDate.getText().toString(),
                                mViewRecordTime.getText().toString()), new Date(),
                        mViewRecordDate.getText().toString(),
                        mViewRecordTime.getText().toString(),
                        mViewRecordValue.getText().toString(), " ", 1);

                if (ret) {
                    // 当本地记录的体温保存成功后，同步体温记录到服务器上
                    SyncAppDataMan.getInstance().syncTemperatureData(null, null);
                } else {
                    ToastUtil.show2Bottom(self, R.string.tip_save_data_failure);
                }

            } catch (SQLException e) {
                LogUtil.e(TAG, e.getMessage(), e);
                ToastUtil.show2Bottom(self, R.string.tip_save_data_failure);
            }

            // Runs after success, after a false return and after a SQLException, so the screen
            // closes even when saving failed.
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflater = LayoutInflater.from(this);
        setContentView(inflater.inflate(R.layout.ui_page_record_tp,null));

        init();
        loadData();
    }

    private void init() {

        View headView = findViewById(R.id.view_common_header);
        TextView tv = (TextView) headView.findViewById(R.id.tv_center);

        tv.setText(this.getString(R.string.common_record)
                + this.getString(R.string.nav_myapp_temperature));

        mViewSaveButton = (TextView) headView.findViewById(R.id.tv_right);

        String strSave = "保存";

        mViewSaveButton.setText(strSave);
        mViewSaveButton.setTextSize(20);

        TextView backTv = (TextView) headView.findViewById(R.id.tv_left);
        String strCancel = "取消";

        backTv.setCompoundDrawables(null, null, null, null);
        backTv.setText(strCancel);
        backTv.setTextSize(20);
        backTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        mViewRecordValue = (TextView) findViewById(R.id.app_record_value);
        mViewRecordDate = (TextView) findViewById(R.id.app_record_date);
        mViewRecordTime = (TextView) findViewById(R.id.app_record_time);

        // Attached after all three TextViews are looked up, since the save listener reads them.
        mViewSaveButton.setOnClickListener(onSaveClickListener);

        LinearLayout valueContainer = (LinearLayout) findViewById(R.id.app_record_value_container);
        valueContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                self.onValueClick(v);
            }
        });

        LinearLayout dateContainer = (LinearLayout) findViewById(R.id.app_record_date_container);
        dateContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                self.onDateClick(v);
            }
        });

        LinearLayout timeContainer = (LinearLayout) findViewById(R.id.app_record_time_container);
        timeContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                self.onTimeClick(v);
            }
        });

        mContainerRl = (RelativeLayout) findViewById(R.id.rl_container);

        mDatePicker = new DatePicker(this);
        mTimePicker = new TimePicker(this);

        // The 24-hour view gives hourOfDay 0 to 23 directly, with no AM/PM step.
        mTimePicker.setIs24HourView(true);
        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                mTimeH = hourOfDay;
                mTimeM = minute;
                // Both parts are zero-padded: hour 8 and minute 5 give "08:05".
                mViewRecordTime.setText(String.format("%02d%s%02d", mTimeH, ":", mTimeM));
            }
        });

        // Reuses the weight picker layout, so the temperature pickers are found under the weight
        // ids.
        mTemperatureView = getLayoutInflater().inflate(R.layout.ui_view_weight_picker, null);

        mTemperatureIntegerNp = (NumberPicker) mTemperatureView.findViewById(R.id.np_weight_integer);
        mTemperatureDecimalNp = (NumberPicker) mTemperatureView.findViewById(R.id.np_weight_decimal);


        // Starts at the date mCalendar held when the activity was created, matching loadData's
        // default date text.
        mDatePicker.init(mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view,
                                              int year, int monthOfYear, int dayOfMonth) {
                        Date date = null;
                        try {
                            // monthOfYear is zero-based, so 1 is added and padded: monthOfYear 0
                            // and day 5 give "-01-05".
                            date = dateFmt.parse(String.format("%d-%02d-%02d",
                                    year, monthOfYear + 1, dayOfMonth));
                        } catch (ParseException e) {
                            LogUtil.e(TAG, e.getMessage(), e);
                            // On a parse failure both the date text and mRecordDate stay as they
                            // were.
                            return;
                        }

                        mRecordDate = date;

                        mViewRecordDate.setText(dateFmt.format(date));
                    }
                }
        );

        mTemperatureIntegerNp.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldInt, int newInt) {
                // Combines the new whole part with the decimal picker's current value: 36 and 5
                // give "36.5".
                mViewRecordValue.setText(newInt + "" + "." + mTemperatureDecimalNp.getValue() + "");
                mTemperatureInteger = newInt;
            }
        });

        mTemperatureDecimalNp.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker numberPicker, int oldInt, int newInt) {
                mViewRecordValue.setText(mTemperatureIntegerNp.getValue() + "" + "." + newInt + "");
                mTemperatureDecimal = newInt;
            }
        });
        // The range is set before the value, so the default 37 falls inside 30 to 45 and the tenth
        // default 0 inside 0 to 9.
        mTemperatureIntegerNp.setMaxValue(MAX_TEMPERATURE_INTEGER);
        mTemperatureIntegerNp.setMinValue(MIN_TEMPERATURE_INTEGER);
        mTemperatureIntegerNp.setValue(DEFAULT_TEMPERATURE_INTEGER);

        mTemperatureDecimalNp.setMaxValue(MAX_TEMPERATURE_DECIMAL);
        mTemperatureDecimalNp.setMinValue(MIN_TEMPERATURE_DECIMAL);
        mTemperatureDecimalNp.setValue(DEFAULT_TEMPERATURE_DECIMAL);

        // 缺省情况默认打开体温测量的选择器
        mContainerRl.removeAllViews();
        mContainerRl.addView(mTemperatureView);

    }

    private void loadData() {

        // The time comes from mCalendar, read when the activity was created; the TimePicker itself
        // is not given these values here.
        mTimeH = mCalendar.get(Calendar.HOUR_OF_DAY);
        mTimeM = mCalendar.get(Calendar.MINUTE);

        mRecordDate = new Date();

        // 显示体温值（包括整数和小数）
        mViewRecordValue.setText(String.format("%d.%d", mTemperatureInteger,
                mTemperatureDecimal));

        // 显示测量日期
        mViewRecordDate.setText(dateFmt.format(mRecordDate));

        // Uses the same padded "HH:mm" form as the TimePicker listener, so the save path always
        // sees one format.
        mViewRecordTime.setText(String.format("%02d%s%02d", mTimeH, ":", mTimeM));

    }

    private void onValueClick(View view) {
        // Swaps the container back to the temperature picker; removeAllViews first keeps a single
        // picker shown.
        mContainerRl.removeAllViews();
        mContainerRl.addView(mTemperatureView);
    }

    private void onDateClick(View view) {
        // Hides the DatePicker's calendar part before it replaces whatever the container showed.
        mDatePicker.setCalendarViewShown(false);

        mContainerRl.removeAllViews();
        mContainerRl.addView(mDatePicker);
    }

    private void onTimeClick(View ib) {

        // Shows the 24-hour time picker in place of the current picker.
        mContainerRl.removeAllViews();
        mContainerRl.addView(mTimePicker);
    }

    /**
     * Both lifecycle overrides only delegate to BaseActivity.
     */
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
