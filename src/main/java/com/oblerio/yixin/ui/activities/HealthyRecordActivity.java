/*
 * Shows a health-record dashboard of five cards. Blood pressure, blood sugar, temperature and
 * weight come from local storage, and the status card comes from a downloaded log history.
 * onCreate finds the views and wires each plus button to its entry screen. onResume runs on every
 * return: it reads the newest local row of each kind and starts the log download. It then sets
 * each card either to its latest value, with a click that opens a chart or history, or to an add
 * prompt whose click opens the entry screen. commonLogHandler later stores the downloaded logs in
 * mHealthLogList and refreshes the status card.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.AttributeConstants;
import com.oblerio.yixin.core.model.HealthLog;
import com.oblerio.yixin.core.persistence.Pressure;
import com.oblerio.yixin.core.persistence.Sugar;
import com.oblerio.yixin.core.persistence.Temperature;
import com.oblerio.yixin.core.persistence.Weight;
import com.oblerio.yixinhealthy.R;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthyRecordActivity extends Activity{
    private View mPressureLayout;
    private TextView mDataPressureTV;
    private TextView mAdditionPressureTV;
    private TextView mTimePressureTV;
    private TextView mPlusPressureTV;
    private View mSugarLayout;
    private TextView mDataSugarTV;
    private TextView mAdditionSugarTV;
    private TextView mTimeSugarTV;
    private TextView mPlusSugarTV;
    private View mTemperatureLayout;
    private TextView mDataTemperatureTV;
    private TextView mTimeTemperatureTV;
    private TextView mPlusTemperatureTV;
    private View mWeightLayout;
    private TextView mDataWeightTV;
    private TextView mTimeWeightTV;
    private TextView mPlusWeightTV;
    private View mStatusLayout;
    private TextView mDataStatusTV;
    private TextView mTimeStatusTV;
    private TextView mPlusStatusTV;
    /**
     * Cached between resumes. onResume draws the status card from whatever the previous download
     * left here, and commonLogHandler replaces it whenever a reply parses. It stays null until the
     * first successful parse.
     */
    private List<HealthLog> mHealthLogList;
    /**
     * Saved from the layout so the heart-rate icon can be put back after the empty-pressure case
     * clears it. The four slots are left, top, right and bottom.
     */
    private Drawable[] mAdditionPressureDrawables;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_record);
        final TextView centerTv = (TextView) findViewById(R.id.center_tv);
        centerTv.setText(R.string.healthy_record);
        final View back = findViewById(R.id.left_tv);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPressureLayout = findViewById(R.id.layout_pressure);
        mSugarLayout = findViewById(R.id.layout_sugar);
        mTemperatureLayout = findViewById(R.id.layout_temperature);
        mWeightLayout = findViewById(R.id.layout_weight);
        mStatusLayout = findViewById(R.id.layout_status);

        // Children are looked up inside their own card view. The pressure card uses unsuffixed
        // ids, and the other cards use the suffixes 1 to 4.
        mDataPressureTV = (TextView)mPressureLayout.findViewById(R.id.tv_data);
        mAdditionPressureTV = (TextView)mPressureLayout.findViewById(R.id.tv_addition);
        // Read once here, before anything changes them, because the empty-pressure branch in
        // onResume sets all four drawables to null and there would be nothing left to restore
        // from.
        mAdditionPressureDrawables = mAdditionPressureTV.getCompoundDrawables();
        mTimePressureTV = (TextView)mPressureLayout.findViewById(R.id.tv_time);
        mPlusPressureTV = (TextView)mPressureLayout.findViewById(R.id.tv_plus);
        mDataSugarTV = (TextView)mSugarLayout.findViewById(R.id.tv_data1);
        mAdditionSugarTV = (TextView)mSugarLayout.findViewById(R.id.tv_addition1);
        mTimeSugarTV = (TextView)mSugarLayout.findViewById(R.id.tv_time1);
        mPlusSugarTV = (TextView)mSugarLayout.findViewById(R.id.tv_plus1);
        mDataTemperatureTV = (TextView)mTemperatureLayout.findViewById(R.id.tv_data2);
        mTimeTemperatureTV = (TextView)mTemperatureLayout.findViewById(R.id.tv_time2);
        mPlusTemperatureTV = (TextView)mTemperatureLayout.findViewById(R.id.tv_plus2);
        mDataWeightTV = (TextView)mWeightLayout.findViewById(R.id.tv_data3);
        mTimeWeightTV = (TextView)mWeightLayout.findViewById(R.id.tv_time3);
        mPlusWeightTV = (TextView)mWeightLayout.findViewById(R.id.tv_plus3);
        mDataStatusTV = (TextView)mStatusLayout.findViewById(R.id.tv_data4);
        mTimeStatusTV = (TextView)mStatusLayout.findViewById(R.id.tv_time4);
        mPlusStatusTV = (TextView) mStatusLayout.findViewById(R.id.tv_plus4);

        // The plus buttons always open the entry screen, whatever the card currently shows.
        mPlusPressureTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HealthyRecordActivity.this, ActivityAppRecordBP.class);
                startActivity(intent);
            }
        });
        mPlusSugarTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HealthyRecordActivity.this, ActivityAppRecordGL.class);
                startActivity(intent);
            }
        });
        mPlusTemperatureTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HealthyRecordActivity.this, ActivityAppRecordTP.class);
                startActivity(intent);
            }
        });
        mPlusWeightTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HealthyRecordActivity.this, ActivityAppRecordWT.class);
                startActivity(intent);
            }
        });
        mPlusStatusTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HealthyRecordActivity.this, NewStatusActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so a reading saved on an entry screen appears as soon as the user
        // comes back. Every click listener is replaced on each pass, so a card's tap target
        // matches its current state.
        try {
            // The second argument is the row count asked for, and only element 0 is read below.
            // The same null first argument is passed for all four kinds.
            List<Pressure> pressureList = BusinessLogic.getPressureLocalLatest(null, 1L);
            List<Sugar> sugarList = BusinessLogic.getSugarLocalLatest(null, 1L);
            List<Temperature> temperatureList = BusinessLogic.getTemperatureLocalLatest(null, 1L);
            List<Weight> weightList = BusinessLogic.getWeightLocalLatest(null, 1L);
            // Started after the four local queries. If any of them throws SQLException, no
            // download is sent and no card changes on this pass. The reply arrives later on
            // commonLogHandler, after this method has already drawn the status card from the
            // cached list.
            BusinessLogic.downloadCommonLogHistory(new YHandler(commonLogHandler, 0));

            if (pressureList != null && pressureList.size() > 0) {
                // For a row with high 120, low 80 and heartbeat 72, this shows "120/80 mmHg" here
                // and " 72 bpm" in the addition field.
                mDataPressureTV.setText(pressureList.get(0).getHigh_pressure()+"/"+pressureList.get(0).getLow_pressure()+" mmHg");
                mAdditionPressureTV.setText(" "+pressureList.get(0).getHeartbeat()+" bpm");
                // Restores the saved icon, because an earlier pass with no pressure data may have
                // removed it.
                mAdditionPressureTV.setCompoundDrawables(mAdditionPressureDrawables[0], mAdditionPressureDrawables[1],
                        mAdditionPressureDrawables[2], mAdditionPressureDrawables[3]);
                // The time field shows the entity id as text, as the sugar and weight cards do.
                // Only the temperature card formats a creation time.
                mTimePressureTV.setText(pressureList.get(0).getEntity_id());
                mPressureLayout.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HealthyRecordActivity.this, ChartPressureActivity.class);
                        startActivity(intent);
                    }
                });
            }else{
                // With no pressure data, the card becomes an add prompt, and tapping it opens the
                // entry screen instead of the chart.
                mDataPressureTV.setText("点击添加数据");
                mPressureLayout.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HealthyRecordActivity.this, ActivityAppRecordBP.class);
                        startActivity(intent);
                    }
                });
                // Hides the heart-rate icon so the empty card shows no stray symbol. The branch
                // with data puts it back.
                mAdditionPressureTV.setCompoundDrawables(null, null, null, null);
            }

            if (sugarList != null && sugarList.size() > 0) {
                mDataSugarTV.setText(sugarList.get(0).getValue()+" mmol/L");
                // The sample type id is looked up in glycemiaSamplTagMap to get the label text. An
                // id missing from the map yields null.
                mAdditionSugarTV.setText(AttributeConstants.glycemiaSamplTagMap.get(sugarList.get(0).getType_id()));
                mTimeSugarTV.setText(sugarList.get(0).getEntity_id());
                mSugarLayout.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HealthyRecordActivity.this, ChartSugarActivity.class);
                        startActivity(intent);
                    }
                });
            }else{
                mDataSugarTV.setText("点击添加数据");
                mSugarLayout.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HealthyRecordActivity.this, ActivityAppRecordGL.class);
                        startActivity(intent);
                    }
                });
            }

            if (temperatureList != null && temperatureList.size() > 0) {
                mDataTemperatureTV.setText(temperatureList.get(0).getTemperature()+" ℃");
                // Unlike the other cards, this time comes from getCreateTime, formatted with the
                // Android DateFormat pattern into date, hour and minute.
                mTimeTemperatureTV.setText(DateFormat.format("yyyy-MM-dd k:mm", temperatureList.get(0).getCreateTime()));
                mTemperatureLayout.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HealthyRecordActivity.this, ChartTemperatureActivity.class);
                        startActivity(intent);
                    }
                });
            }else{
                mDataTemperatureTV.setText("点击添加数据");
                mTemperatureLayout.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HealthyRecordActivity.this, ActivityAppRecordTP.class);
                        startActivity(intent);
                    }
                });
            }

            if (weightList != null && weightList.size() > 0) {
                mDataWeightTV.setText(weightList.get(0).getValue()+" kg");
                mTimeWeightTV.setText(weightList.get(0).getEntity_id());
                mWeightLayout.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HealthyRecordActivity.this, ChartWeightActivity.class);
                        startActivity(intent);
                    }
                });
            }else{
                mDataWeightTV.setText("点击添加数据");
                mWeightLayout.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HealthyRecordActivity.this, ActivityAppRecordWT.class);
                        startActivity(intent);
                    }
                });
            }

            // Uses the list cached from an earlier download. On the first resume it is still null,
            // so the status card starts as an add prompt until commonLogHandler fills it.
            if (mHealthLogList != null && mHealthLogList.size() > 0) {
                mDataStatusTV.setText(mHealthLogList.get(0).getContent());
                mTimeStatusTV.setText(mHealthLogList.get(0).getDisplayFullDate());
                mStatusLayout.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HealthyRecordActivity.this, HistoryStatusActivity.class);
                        startActivity(intent);
                    }
                });
            }else{
                mDataStatusTV.setText("点击添加数据");
                mStatusLayout.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HealthyRecordActivity.this, NewStatusActivity.class);
                        startActivity(intent);
                    }
                });
            }
        }catch (SQLException e){
            // Only local-storage errors are caught here, and the views keep whatever the previous
            // pass set.
            e.printStackTrace();
        }
    }

    /**
     * Created during field setup on the activity's main thread, so replies are handled there and
     * can update the views directly.
     */
    private Handler commonLogHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                int reqStatus = msg.arg2;
                // 1: request succeeded, 2: network failure
                if (reqStatus == 1) {
                    // The cast assumes the body is a String. Anything else throws
                    // ClassCastException, which the outer catch logs.
                    String rsp = (String) msg.obj;
                    try {
                        JSONObject json = new JSONObject(rsp);
                        // Expects a body such as {"commonLogList":[...]}. A missing key or bad
                        // JSON is caught below and leaves mHealthLogList at its previous value.
                        mHealthLogList = new Gson().fromJson(json.getString("commonLogList"), new TypeToken<List<HealthLog>>() {
                        }.getType());
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // An empty or unparsed reply leaves the status card as onResume drew it. This
                    // handler never switches the card back to the add prompt.
                    if (mHealthLogList != null && mHealthLogList.size() != 0) {
                        mDataStatusTV.setText(mHealthLogList.get(0).getContent());
                        mTimeStatusTV.setText(mHealthLogList.get(0).getDisplayFullDate());
                        mStatusLayout.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(HealthyRecordActivity.this, HistoryStatusActivity.class);
                                startActivity(intent);
                            }
                        });
                    }
                } else if (reqStatus == 2) {
                    ToastUtil.show2Bottom(getApplicationContext(), R.string.network_error);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
