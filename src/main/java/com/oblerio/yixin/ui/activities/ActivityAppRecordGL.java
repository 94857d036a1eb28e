/*
 * Screen for entering one blood-sugar reading: a value built from two NumberPickers (whole part
 * 1–20, tenth 0–9), a date from a DatePicker and a measurement point from a list of seven names.
 * init looks up the views, wires the header buttons, the three tappable rows and the picker
 * listeners; loadData must follow, because it fills the point names, writes the default texts and
 * registers a message listener that can also change the point. Only one picker at a time sits in
 * the shared RelativeLayout container. Save reads the displayed value and date texts plus
 * mRecordPointId, stores them through BusinessLogic, starts a glycemia sync on success and then
 * closes the screen.
 */
package com.oblerio.yixin.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.message.IMsgListener;
import com.oblerio.yixin.core.message.Msg;
import com.oblerio.yixin.utils.SyncAppDataMan;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ActivityAppRecordGL extends BaseActivity {

    private static final String TAG = "ActivityAppRecordGL";

    /**
     * Lets the anonymous listeners pass the activity as a Context, where this would be the
     * listener itself.
     */
    private ActivityAppRecordGL self = this;

    // 日期的显示格式，模式为yyyy-MM-dd，例如：2016-11-11
    private static final SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");

    private LayoutInflater inflater;

    // UI上的控件

    // 保存按钮
    private TextView mViewSaveButton;

    // 显示的记录值（血糖值），记录日期（日期），记录点（记录点位）
    private TextView mViewRecordValue, mViewRecordDate, mViewRecordPoint;

    // 容器
    private RelativeLayout mContainerRl;

    // 2个数值选择器，用来选择血糖值的整数和小数部分
    private NumberPicker mSugarIntegerNp, mSugarDecimalNp;

    // 日期选择器
    private DatePicker mDatePicker;

    // 血糖值选择器的视图
    private View mSugarView;

    // 2个属性记录血糖值
    private int mGlycemiaInteger = DEFAULT_SUGAR_INTEGER;
    /**
     * These two fields are updated by the picker listeners and used for the first text in
     * loadData, but the save path reads mViewRecordValue instead.
     */
    private int mGlycemiaDecimal = DEFAULT_SUGAR_DECIMAL;

    // 记录日期
    private Date mRecordDate;

    // 记录点
    private int mRecordPointId;
    /**
     * Static, so every instance shares it, and each loadData refills it; index is the point id
     * minus 10011, so ids 10011 to 10017 map to indexes 0 to 6.
     */
    private static String[] mRecordPointList = new String[7];

    /**
     * The last point dialog built by onPointClick, kept so the message listener can close it; null
     * until the list is first opened.
     */
    private AlertDialog mAlertDialog = null;

    // 血糖值整数部分的缺省值
    private static final int DEFAULT_SUGAR_INTEGER = 4;

    // 血糖值小数部分的缺省值
    private static final int DEFAULT_SUGAR_DECIMAL = 0;

    // 血糖值整数部分的最大值
    private static final int MAX_SUGAR_INTEGER = 20;

    // 血糖值小数部分的最大值
    private static final int MAX_SUGAR_DECIMAL = 9;

    // 血糖值整数部分的最小值
    private static final int MIN_SUGAR_INTEGER = 1;

    // 血糖值小数部分的最小值
    private static final int MIN_SUGAR_DECIMAL = 0;

    // Calendar用于更新DatePicker中的日期
    private final Calendar mCalendar = Calendar.getInstance();


    @Override
    public void switchExpandStatus(boolean ret) {

    }

    /**
     * Returns false, so this screen reports that it does not slide.
     */
    @Override
    public boolean isSlidingAble() {

        return false;
    }

    // 保存按钮的响应函数
    private OnClickListener onSaveClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {

                // Date and value go in as their displayed strings, for example "5.6", and the
                // point id as its decimal string, for example "10011".
                boolean ret = BusinessLogic.saveSugarLocal(null, mViewRecordDate.getText().toString(),
                        mRecordPointId + "", mViewRecordValue.getText().toString(), " ", 1);

                if (ret) {
                    SyncAppDataMan.getInstance().syncGlycemiaData(null, null);
                } else {
                    ToastUtil.show2Bottom(self, R.string.tip_save_data_failure);
                }

            } catch (SQLException e) {
                LogUtil.e(TAG, e.getMessage(), e);
                ToastUtil.show2Bottom(self, R.string.tip_save_data_failure);
            }

            // Runs after success, after a false return and after a SQLException, so the screen
            // closes even when the save failed, with the toast left showing.
            finish();
        }
    };

    private IMsgListener mMsgListener = new IMsgListener() {
        @Override
        public void handleMsg(Msg msg) {
            // The param must be an Integer point id from 10011 to 10017, since it becomes an array
            // index after subtracting 10011; for example 10013 shows the third name.
            if (msg.getId().equals("EVENT_APP_GL_POINT_CHANGE_TYPE")) {
                Integer pointObj = (Integer) msg.getParam();
                int id = pointObj;
                mRecordPointId = id;
                mViewRecordPoint.setText(mRecordPointList[mRecordPointId - 10011]);
                // Closes the point list if it was ever opened, so a point chosen through the
                // message also dismisses the dialog.
                if (mAlertDialog != null) {
                    mAlertDialog.cancel();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflater = LayoutInflater.from(this);
        setContentView(inflater.inflate(R.layout.ui_page_record_gl,null));

        // init must run first: loadData writes into the TextViews that init looks up.
        init();
        loadData();
    }

    private void init() {

        View headView = findViewById(R.id.view_common_header);
        TextView tv = (TextView) headView.findViewById(R.id.tv_center);

        tv.setText(this.getString(R.string.common_record)
                + this.getString(R.string.nav_myapp_glycemia));

        // The right-hand header text acts as the save button.
        mViewSaveButton = (TextView) headView.findViewById(R.id.tv_right);

        mViewSaveButton.setOnClickListener(onSaveClickListener);

        String strSave = "保存";

        mViewSaveButton.setText(strSave);
        mViewSaveButton.setTextSize(20);

        TextView backTv = (TextView) headView.findViewById(R.id.tv_left);
        String strCancel = "取消";

        // Removing the compound drawables drops the left item's icon so only the cancel text
        // shows; tapping it finishes without saving.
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
        mViewRecordPoint = (TextView) findViewById(R.id.app_record_point);

        LinearLayout valueContainer = (LinearLayout) findViewById(R.id.app_record_value_container);
        valueContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onValueClick(v);
            }
        });

        LinearLayout dateContainer = (LinearLayout) findViewById(R.id.app_record_date_container);
        dateContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onDateClick(v);
            }
        });

        LinearLayout pointContainer = (LinearLayout) findViewById(R.id.app_record_point_container);
        pointContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPointClick(v);
            }
        });

        mContainerRl = (RelativeLayout) findViewById(R.id.rl_container);
        // Built in code rather than in the layout, so it is only visible once a row click adds it
        // to the container.
        mDatePicker = new DatePicker(this);
        mSugarView = getLayoutInflater().inflate(R.layout.ui_view_sugar_picker, null);

        mSugarIntegerNp = (NumberPicker) mSugarView.findViewById(R.id.np_sugar_integer);
        mSugarDecimalNp = (NumberPicker) mSugarView.findViewById(R.id.np_sugar_decimal);


        // Starts at the date mCalendar held when the activity was created, which matches the
        // default date text written by loadData.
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

        mSugarIntegerNp.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldInt, int newInt) {
                // Combines the new whole part with the decimal picker's current value: 5 and 6
                // give "5.6".
                mViewRecordValue.setText(newInt + "" + "." + mSugarDecimalNp.getValue() + "");
                mGlycemiaInteger = newInt;
            }
        });

        mSugarDecimalNp.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker numberPicker, int oldInt, int newInt) {
                mViewRecordValue.setText(mSugarIntegerNp.getValue() + "" + "." + newInt + "");
                mGlycemiaDecimal = newInt;
            }
        });
        // The range is set before the value, so the default 4 falls inside 1 to 20 and the tenth
        // default 0 inside 0 to 9.
        mSugarIntegerNp.setMaxValue(MAX_SUGAR_INTEGER);
        mSugarIntegerNp.setMinValue(MIN_SUGAR_INTEGER);
        mSugarIntegerNp.setValue(DEFAULT_SUGAR_INTEGER);

        mSugarDecimalNp.setMaxValue(MAX_SUGAR_DECIMAL);
        mSugarDecimalNp.setMinValue(MIN_SUGAR_DECIMAL);
        mSugarDecimalNp.setValue(DEFAULT_SUGAR_DECIMAL);

        // 缺省情况默认打开血糖值测量的选择器
        mContainerRl.removeAllViews();
        mContainerRl.addView(mSugarView);
    }

    private void loadData() {

        // Index order here fixes the id order: entry 0 is point 10011, entry 6 is point 10017.
        mRecordPointList[0] = this.getResources().getString(R.string.app_record_gl_point_1);
        mRecordPointList[1] = this.getResources().getString(R.string.app_record_gl_point_2);
        mRecordPointList[2] = this.getResources().getString(R.string.app_record_gl_point_3);
        mRecordPointList[3] = this.getResources().getString(R.string.app_record_gl_point_4);
        mRecordPointList[4] = this.getResources().getString(R.string.app_record_gl_point_5);
        mRecordPointList[5] = this.getResources().getString(R.string.app_record_gl_point_6);
        mRecordPointList[6] = this.getResources().getString(R.string.app_record_gl_point_7);

        mRecordDate = new Date();

        // Defaults to the first point name.
        mRecordPointId = 10011;

        // 显示血糖值（包括整数和小数）
        mViewRecordValue.setText(String.format("%d.%d", mGlycemiaInteger, mGlycemiaDecimal));

        // 显示测量日期
        mViewRecordDate.setText(dateFmt.format(mRecordDate));

        // 显示测量点位
        mViewRecordPoint.setText(mRecordPointList[mRecordPointId - 10011]);

        // Registered only after the names are filled, because the handler indexes into
        // mRecordPointList.
        registerListener("EVENT_APP_GL_POINT_CHANGE_TYPE", mMsgListener);

    }

    /**
     * Swaps the container back to the value picker; removeAllViews first keeps a single picker
     * shown.
     */
    private void onValueClick(View view) {

        mContainerRl.removeAllViews();
        mContainerRl.addView(mSugarView);
    }

    private void onDateClick(View view) {
        // Hides the DatePicker's calendar part before it replaces whatever the container showed.
        mDatePicker.setCalendarViewShown(false);

        mContainerRl.removeAllViews();
        mContainerRl.addView(mDatePicker);
    }

    private void onPointClick(View view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.app_record_gl_point_title));
        // A tapped index from 0 to 6 becomes id index plus 10011, so the third entry gives 10013.
        builder.setItems(mRecordPointList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                mRecordPointId = item + 10011;
                mViewRecordPoint.setText(mRecordPointList[item]);
            }
        });
        AlertDialog alert = builder.create();
        mAlertDialog = alert;
        // Tapping outside dismisses the list without changing the point.
        alert.setCanceledOnTouchOutside(true);
        alert.show();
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
