/*
 * Screen for entering one blood-pressure record: high and low values, heart rate, date, status and
 * mood. onCreate inflates the layout, then init wires the header buttons, the row click handlers
 * and the pickers. loadData then sets the defaults, fills the shared label arrays and writes the
 * first values into the row views, so init must run first. Picker and dialog callbacks update both
 * a field and its row text, and two bus messages can also set the status or mood index. Saving
 * maps the selected labels to stored values, writes the record locally, starts a sync on success
 * and closes the screen whether or not the write succeeded.
 */
package com.oblerio.yixin.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.oblerio.yixin.core.message.IMsgListener;
import com.oblerio.yixin.core.message.Msg;
import com.oblerio.yixin.core.model.AttributeConstants;
import com.oblerio.yixin.ui.MsgIDConst;
import com.oblerio.yixin.utils.SyncAppDataMan;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ActivityAppRecordBP extends BaseActivity {

    private static final String TAG = "ActivityAppRecordBP";

    /**
     * These defaults seed both the fields and the pickers' starting values.
     */
    private static final int DEFAULT_PRESSURE_HIGH = 120;
    private static final int DEFAULT_PRESSURE_LOW = 80;
    private static final int DEFAULT_HEARTBEAT = 70;

    /**
     * These are the picker ranges, and each default lies inside its range: for example, 120 is
     * within 50 to 200 for the high value.
     */
    private static final int MAX_PRESSURE_HIGH = 200;
    private static final int MIN_PRESSURE_HIGH = 50;
    private static final int MAX_PRESSURE_LOW = 150;
    private static final int MIN_PRESSURE_LOW = 30;
    private static final int MAX_HEARTBEAT = 200;
    private static final int MIN_HEARTBEAT = 30;

    /**
     * All instances share this formatter, and this class uses it only in UI callbacks. Its pattern
     * is the form the date row shows and the save passes on.
     */
    private static final SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * This alias of this is used inside the anonymous listeners, where a bare this would mean the
     * listener.
     */
    private ActivityAppRecordBP self = this;

    /**
     * These arrays are static, so all instances share them. loadData refills them from resources,
     * so their sizes must match the four and three entries written there. The status and mood
     * indices point into them, and the labels are the keys looked up in AttributeConstants when
     * saving.
     */
    private static String[] mRecordStatusList = new String[4];
    private static String[] mRecordMoodList = new String[3];

    /**
     * NumberPicker.setValue in init does not fire the change listeners, so these fields change
     * only when the user turns a picker.
     */
    private int mBloodpressureH = DEFAULT_PRESSURE_HIGH;

    private int mBloodpressureL = DEFAULT_PRESSURE_LOW;

    private int mRecordHeartbeat = DEFAULT_HEARTBEAT;

    private int mRecordStatusId;

    private int mRecordMoodId;

    /**
     * This is set in loadData and on each date change, but the save reads the date from the date
     * row's text.
     */
    private Date mRecordDate;

    private DatePicker mDatePicker;

    private NumberPicker mPressureHighNp;

    private View mPressureView;

    private NumberPicker mPressureLowNp;

    private NumberPicker mHeartbeatNp;

    private LayoutInflater inflater;

    private TextView mViewSaveButton;
    private TextView mViewRecordValue;
    private TextView mViewRecordHeartbeat;
    private TextView mViewRecordDate;
    private TextView mViewRecordStatus;
    private TextView mViewRecordMood;

    private RelativeLayout mContainerRl;

    private AlertDialog mAlertDialog = null;

    /**
     * The time is captured when the activity is built, so the date picker opens on that day.
     */
    private final Calendar mCalendar = Calendar.getInstance();

    private View.OnClickListener onSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // The mood and status labels are mapped through AttributeConstants before storage:
                // mood index 1, for example, looks up mRecordMoodList[1]. The date is the row text
                // in yyyy-MM-dd form, and the numbers are sent as strings.
                boolean ret = BusinessLogic.savePressureLocal(null,
                        self.mViewRecordDate.getText().toString(),
                        AttributeConstants.moodMap.get(mRecordMoodList[mRecordMoodId]),
                        AttributeConstants.statusMap.get(mRecordStatusList[mRecordStatusId]),
                        String.valueOf(self.mBloodpressureH),
                        String.valueOf(self.mBloodpressureL),
                        String.valueOf(self.mRecordHeartbeat),
                        "",1);

                if (ret) {
                    // Only a successful local write starts the blood-pressure sync.
                    SyncAppDataMan.getInstance().syncBloodpressureData(null, null);
                } else {
                    ToastUtil.show2Bottom(self, R.string.tip_save_data_failure);
                }
            } catch (SQLException e) {
                LogUtil.e(TAG, e.getMessage(), e);
                ToastUtil.show2Bottom(self, R.string.tip_save_data_failure);
            }
            // This runs after success, after a false result and after an SQLException, so the page
            // closes even when the save failed and the toast is shown.
            self.finish();
        }
    };

    private IMsgListener mMsgListener = new IMsgListener() {
        @Override
        public void handleMsg(Msg msg) {
            String msgId = msg.getId();
            if (msgId.equals(MsgIDConst.EVENT_APP_BP_STATUS_CHANGE_TYPE)) {
                // The parameter must be a boxed Integer index into mRecordStatusList, and a null
                // or any other type throws here.
                int id = (Integer) msg.getParam();
                mRecordStatusId = id;
                mViewRecordStatus.setText(mRecordStatusList[mRecordStatusId]);
                if (mAlertDialog != null) mAlertDialog.cancel();
            } else if (msgId.equals(MsgIDConst.EVENT_APP_BP_MOOD_CHANGE_TYPE)) {
                // The mood message follows the same contract as the status message, indexing
                // mRecordMoodList.
                int id = (Integer) msg.getParam();
                mRecordMoodId = id;
                mViewRecordMood.setText(mRecordMoodList[mRecordMoodId]);
                if (mAlertDialog != null) mAlertDialog.cancel();
            }
        }
    };

    /**
     * This page ignores expand changes from the base class.
     */
    @Override
    public void switchExpandStatus(boolean isExpand) {

    }

    /**
     * This answers false to the base class's sliding query.
     */
    @Override
    public boolean isSlidingAble() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(this);
        View mainView = inflater.inflate(R.layout.ui_page_record_bp, null);
        setContentView(mainView);
        // init must run before loadData, which writes into the row views that init looks up.
        init();
        loadData();
    }

    private void init() {
        View headView = findViewById(R.id.view_common_header);
        TextView titleTv = (TextView) headView.findViewById(R.id.tv_center);
        // The title joins two string resources into one label.
        titleTv.setText(getString(R.string.common_record) + getString(R.string.nav_myapp_bloodpressure));
        mViewSaveButton = (TextView)headView.findViewById(R.id.tv_right);
        mViewSaveButton.setOnClickListener(onSaveClickListener);
        String saveText = "保存";
        mViewSaveButton.setText(saveText);
        mViewSaveButton.setTextSize(20);
        TextView backTv = (TextView) headView.findViewById(R.id.tv_left);
        String cancelText = "取消";
        // This clears the header's left icons so the cancel label shows as text only.
        backTv.setCompoundDrawables(null,null,null,null);
        backTv.setText(cancelText);
        backTv.setTextSize(20);
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Cancel closes the page without saving.
                self.finish();
            }
        });
        mViewRecordValue = (TextView) findViewById(R.id.app_record_value);
        mViewRecordHeartbeat = (TextView) findViewById(R.id.app_record_heartbeat);
        mViewRecordDate = (TextView) findViewById(R.id.app_record_date);
        mViewRecordStatus = (TextView) findViewById(R.id.app_record_status);
        mViewRecordMood = (TextView) findViewById(R.id.app_record_mood);

        mContainerRl = (RelativeLayout) findViewById(R.id.rl_container);

        LinearLayout valueContainer = (LinearLayout) findViewById(R.id.app_record_value_container);
        valueContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onValueClick(view);
            }
        });

        LinearLayout heartbeatContainer = (LinearLayout) findViewById(R.id.app_record_heartbeat_container);
        heartbeatContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onHeartbeatClick(view);
            }
        });

        LinearLayout dateContainer = (LinearLayout) findViewById(R.id.app_record_date_container);
        dateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDateClick(view);
            }
        });

        LinearLayout statusContainer = (LinearLayout) findViewById(R.id.app_record_status_container);
        statusContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onStatusClick(view);
            }
        });

        LinearLayout moodContainer = (LinearLayout) findViewById(R.id.app_record_mood_container);
        moodContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMoodClick(view);
            }
        });

        // The date, pressure and heart-rate pickers are built once here, and the row click
        // handlers swap them into mContainerRl.
        mDatePicker = new DatePicker(this);
        mPressureView = this.getLayoutInflater().inflate(R.layout.ui_view_pressure_picker, null);
        mPressureHighNp = (NumberPicker) mPressureView.findViewById(R.id.np_pressure_high);
        mPressureLowNp = (NumberPicker) mPressureView.findViewById(R.id.np_pressure_low);
        mHeartbeatNp = new NumberPicker(this);

        // init date content
        mDatePicker.init(mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DATE),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Date date;
                        try {
                            // DatePicker months are zero-based, so monthOfYear 0 is written as 01.
                            // The string is then parsed and formatted again with dateFmt, so the
                            // field and the row hold the same day.
                            date = dateFmt.parse(String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
                        } catch (ParseException e) {
                            LogUtil.e(TAG, e.getMessage(), e);
                            return;
                        }
                        mRecordDate = date;
                        mViewRecordDate.setText(dateFmt.format(date));
                    }
                });

        // init pressure content
        mPressureHighNp.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Each pressure picker reads the other picker's current value so the row shows
                // both numbers: turning high to 130 with low at 80, for example, shows 130/80.
                mViewRecordValue.setText(newVal + "/" + mPressureLowNp.getValue());
                mBloodpressureH = newVal;
            }
        });

        mPressureLowNp.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The low picker mirrors the high one, keeping the high value first in the text.
                mViewRecordValue.setText(mPressureHighNp.getValue() + "/" + newVal);
                mBloodpressureL = newVal;
            }
        });

        // init heartbeat content
        mHeartbeatNp.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The heart-rate row and field are updated together, so the save sends what the
                // row shows.
                mViewRecordHeartbeat.setText(String.valueOf(newVal));
                mRecordHeartbeat = newVal;
            }
        });

        // set init value
        mPressureHighNp.setMaxValue(MAX_PRESSURE_HIGH);
        mPressureHighNp.setMinValue(MIN_PRESSURE_HIGH);
        // The maximum is set before the minimum for each picker, and the starting values equal the
        // field defaults, so the pickers and the stored numbers agree before any change.
        mPressureHighNp.setValue(DEFAULT_PRESSURE_HIGH);

        mPressureLowNp.setMaxValue(MAX_PRESSURE_LOW);
        mPressureLowNp.setMinValue(MIN_PRESSURE_LOW);
        mPressureLowNp.setValue(DEFAULT_PRESSURE_LOW);

        mHeartbeatNp.setMaxValue(MAX_HEARTBEAT);
        mHeartbeatNp.setMinValue(MIN_HEARTBEAT);
        mHeartbeatNp.setValue(DEFAULT_HEARTBEAT);

        // Removing first matters because a view can have only one parent, and addView throws if it
        // is still attached. The pressure picker is shown by default.
        mContainerRl.removeAllViews();
        mContainerRl.addView(mPressureView);
    }

    private void loadData() {

        // The date starts as now, the status at the first label and the mood at the second of
        // three.
        mRecordDate = new Date();
        mRecordStatusId = 0;
        mRecordMoodId = 1;

        // The arrays must be filled before the row texts below read them.
        mRecordStatusList[0] = getResources().getString(R.string.app_record_bp_status_1);
        mRecordStatusList[1] = getResources().getString(R.string.app_record_bp_status_2);
        mRecordStatusList[2] = getResources().getString(R.string.app_record_bp_status_3);
        mRecordStatusList[3] = getResources().getString(R.string.app_record_bp_status_4);

        mRecordMoodList[0] = getResources().getString(R.string.app_record_bp_mood_1);
        mRecordMoodList[1] = getResources().getString(R.string.app_record_bp_mood_2);
        mRecordMoodList[2] = getResources().getString(R.string.app_record_bp_mood_3);

        // The initial value text has spaces around the slash, while picker changes rewrite it
        // without them.
        mViewRecordValue.setText(String.format("%d / %d", mBloodpressureH, mBloodpressureL));
        mViewRecordHeartbeat.setText(String.format("%d", mRecordHeartbeat));
        mViewRecordDate.setText(dateFmt.format(mRecordDate));
        mViewRecordStatus.setText(mRecordStatusList[mRecordStatusId]);
        mViewRecordMood.setText(mRecordMoodList[mRecordMoodId]);

        // Both events go to the same listener, which branches on the message id.
        registerListener(MsgIDConst.EVENT_APP_BP_STATUS_CHANGE_TYPE, mMsgListener);
        registerListener(MsgIDConst.EVENT_APP_BP_MOOD_CHANGE_TYPE, mMsgListener);
    }

    private void onValueClick(View view) {
        // Like the other row handlers, this swaps its picker in as the container's only child.
        mContainerRl.removeAllViews();
        mContainerRl.addView(mPressureView);
    }

    private void onHeartbeatClick(View view) {
        mContainerRl.removeAllViews();
        mContainerRl.addView(mHeartbeatNp);
    }

    private void onDateClick(View view) {
        // Hiding the calendar leaves only the spinners in the container.
        mDatePicker.setCalendarViewShown(false);
        mContainerRl.removeAllViews();
        mContainerRl.addView(mDatePicker);
    }

    private void onStatusClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择状态");
        // Tapping an item in the list dismisses the dialog. The chosen index replaces
        // mRecordStatusId, but nothing is stored until the save button is pressed.
        builder.setItems(mRecordStatusList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                mRecordStatusId = item;
                mViewRecordStatus.setText(mRecordStatusList[mRecordStatusId]);
            }
        });
        AlertDialog alert = builder.create();
        // Touching outside closes the dialog without changing the selection.
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    private void onMoodClick(View view) {
        // single select item
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("请选择心情");
        // This follows the status dialog's pattern over the three mood labels.
        builder.setItems(mRecordMoodList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                mRecordMoodId = item;
                mViewRecordMood.setText(mRecordMoodList[mRecordMoodId]);
            }
        });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    /**
     * onPause only delegates to the superclass, and onResume does the same.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
