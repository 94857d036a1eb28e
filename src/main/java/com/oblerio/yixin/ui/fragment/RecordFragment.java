/*
 * Shows a health dashboard of five cards: blood pressure, blood sugar, temperature, weight and a
 * status log. onCreateView binds each card's views and points its plus button at that
 * measurement's entry screen. Each onResume reads the latest local record for the four
 * measurements and fills their cards, and starts a download of status logs. A card with data opens
 * its chart screen when tapped; an empty card opens the entry screen. commonLogHandler stores the
 * downloaded logs in mHealthLogList and updates the status card. onResume fills the status card
 * from the list stored by the previous download, because the new one finishes later.
 */
package com.oblerio.yixin.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.oblerio.yixin.ui.activities.ActivityAppRecordBP;
import com.oblerio.yixin.ui.activities.ActivityAppRecordGL;
import com.oblerio.yixin.ui.activities.ActivityAppRecordTP;
import com.oblerio.yixin.ui.activities.ActivityAppRecordWT;
import com.oblerio.yixin.ui.activities.ChartPressureActivity;
import com.oblerio.yixin.ui.activities.ChartSugarActivity;
import com.oblerio.yixin.ui.activities.ChartTemperatureActivity;
import com.oblerio.yixin.ui.activities.ChartWeightActivity;
import com.oblerio.yixin.ui.activities.HistoryStatusActivity;
import com.oblerio.yixin.ui.activities.NewStatusActivity;
import com.oblerio.yixinhealthy.R;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordFragment extends Fragment {
    /**
     * Each card uses the same child ids (tv_data, tv_time, tv_plus), so lookups in onCreateView
     * are scoped to the card, not to the root view.
     */
    private View mPressureLayout, mSugarLayout, mWeightLayout, mTemperatureLayout, mStatusLayout;
    private TextView mDataPressureTV, mAdditionPressureTV, mDataSugarTV,
            mAdditionSugarTV, mDataWeightTV, mDataTemperatureTV, mDataStatusTV,
            mTimeWeightTV, mTimePressureTV, mTimeSugarTV, mTimeTemperatureTV, mTimeStatusTV,
            mPlusPressureTV, mPlusSugarTV, mPlusWeightTV, mPlusTemperatureTV, mPlusStatusTV;
    /**
     * Set only by commonLogHandler; null until the first successful download, then read by later
     * onResume calls.
     */
    private List<HealthLog> mHealthLogList;
    /**
     * The four compound drawables (left, top, right, bottom) of the heart-rate text, saved before
     * onResume can remove them, so the data branch can put them back.
     */
    private Drawable[] mAdditionPressureDrawables;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_record, container, false);
        mPressureLayout = view.findViewById(R.id. layout_pressure);
        mSugarLayout = view.findViewById(R.id. layout_sugar);
        mTemperatureLayout = view.findViewById(R.id. layout_temperature);
        mWeightLayout = view.findViewById(R.id. layout_weight);
        mStatusLayout = view.findViewById(R.id. layout_status);

        mDataPressureTV = (TextView) mPressureLayout.findViewById(R.id.tv_data);
        mAdditionPressureTV = (TextView) mPressureLayout.findViewById(R.id.tv_addition);
        // Must be read here, before any onResume; the no-data branch nulls the drawables.
        mAdditionPressureDrawables = mAdditionPressureTV.getCompoundDrawables();
        mTimePressureTV = (TextView) mPressureLayout.findViewById(R.id.tv_time);
        mPlusPressureTV = (TextView) mPressureLayout.findViewById(R.id.tv_plus);

        mDataSugarTV = (TextView) mSugarLayout.findViewById(R.id.tv_data);
        mAdditionSugarTV = (TextView) mSugarLayout.findViewById(R.id.tv_addition);
        mTimeSugarTV = (TextView) mSugarLayout.findViewById(R.id.tv_time);
        mPlusSugarTV = (TextView) mSugarLayout.findViewById(R.id.tv_plus);

        mDataTemperatureTV = (TextView) mTemperatureLayout.findViewById(R.id.tv_data);
        mTimeTemperatureTV = (TextView) mTemperatureLayout.findViewById(R.id.tv_time);
        mPlusTemperatureTV = (TextView) mTemperatureLayout.findViewById(R.id.tv_plus);

        mDataWeightTV = (TextView) mWeightLayout.findViewById(R.id.tv_data);
        mTimeWeightTV = (TextView) mWeightLayout.findViewById(R.id.tv_time);
        mPlusWeightTV = (TextView) mWeightLayout.findViewById(R.id.tv_plus);

        mDataStatusTV = (TextView) mStatusLayout.findViewById(R.id.tv_data);
        mTimeStatusTV = (TextView) mStatusLayout.findViewById(R.id.tv_time);
        mPlusStatusTV = (TextView) mStatusLayout.findViewById(R.id.tv_plus);

        // The plus buttons open the entry screens whether or not the card has data.
        mPlusPressureTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(),
                        ActivityAppRecordBP.class);
                startActivity(intent);
            }
        });
        mPlusSugarTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(),
                        ActivityAppRecordGL.class);
                startActivity(intent);
            }
        });
        mPlusTemperatureTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(),
                        ActivityAppRecordTP.class);
                startActivity(intent);
            }
        });
        mPlusWeightTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity().getApplicationContext(),
                        ActivityAppRecordWT.class);
                startActivity(intent);
            }
        });
        mPlusStatusTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity().getApplicationContext(),
                        NewStatusActivity.class);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a record just saved in an entry screen shows when the user
        // returns.
        try {
            List<Pressure> pressureList = BusinessLogic.getPressureLocalLatest(
                    null, 1L);
            List<Sugar> sugarList = BusinessLogic.getSugarLocalLatest(null, 1L);
            List<Temperature> temperatureList = BusinessLogic
                    .getTemperatureLocalLatest(null, 1L);
            List<Weight> weightList = BusinessLogic
                    .getWeightLocalLatest(null, 1L);

            // Asynchronous: the reply updates the status card through commonLogHandler. It is
            // started after the four local reads, so a SQLException in any of them skips the
            // download too.
            BusinessLogic.downloadCommonLogHistory(new YHandler(commonLogHandler,
                    0));

            // Only element 0 of each list is shown. A null or empty list shows the placeholder and
            // makes the card open the entry screen.
            if (pressureList != null && pressureList.size() > 0) {
                mDataPressureTV.setText(new StringBuilder()
                        .append(pressureList.get(0).getHigh_pressure())
                        .append("/")
                        .append(pressureList.get(0).getLow_pressure())
                        .append(" mmHg").toString());
                mAdditionPressureTV.setText(" "
                        + pressureList.get(0).getHeartbeat() + " bpm");
                // Restores the icons that the no-data branch below removes.
                mAdditionPressureTV.setCompoundDrawables(mAdditionPressureDrawables[0],
                        mAdditionPressureDrawables[1], mAdditionPressureDrawables[2],
                        mAdditionPressureDrawables[3]);
                // Pressure, sugar and weight fill the time field from getEntity_id(); temperature
                // formats getCreateTime() instead.
                mTimePressureTV.setText(pressureList.get(0).getEntity_id());
                mPressureLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(getActivity(),
                                ChartPressureActivity.class);
                        startActivity(intent);
                    }
                });
            } else {
                // Only the data text and the click target change here; the time text and
                // heart-rate text keep whatever an earlier resume set.
                mDataPressureTV.setText("点击添加数据");
                mPressureLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(getActivity(),
                                ActivityAppRecordBP.class);
                        startActivity(intent);
                    }
                });
                // With no reading, the icons beside the heart-rate text are removed; the data
                // branch sets them again.
                mAdditionPressureTV.setCompoundDrawables(null, null, null, null);
            }

            if (sugarList != null && sugarList.size() > 0) {

                mDataSugarTV.setText(new StringBuilder()
                        .append(sugarList.get(0).getValue()).append(" mmol/L")
                        .toString());
                // Looks up the sample label by type id in glycemiaSamplTagMap; an id missing from
                // the map gives null, which TextView shows as empty text.
                mAdditionSugarTV.setText(AttributeConstants.glycemiaSamplTagMap
                        .get(sugarList.get(0).getType_id()));
                mTimeSugarTV.setText(sugarList.get(0).getEntity_id());
                mSugarLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(getActivity(),
                                ChartSugarActivity.class);
                        startActivity(intent);
                    }
                });
            } else {
                mDataSugarTV.setText("点击添加数据");
                mSugarLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(getActivity(),
                                ActivityAppRecordGL.class);
                        startActivity(intent);
                    }
                });
            }
            if (temperatureList != null && temperatureList.size() > 0) {
                mDataTemperatureTV.setText(new StringBuilder()
                        .append(temperatureList.get(0).getTemperature())
                        .append(" ℃").toString());
                // Formats the creation time as a year-month-day date followed by hour:minute.
                mTimeTemperatureTV.setText(DateFormat.format("yyyy-MM-dd k:mm",
                        temperatureList.get(0).getCreateTime()));
                mTemperatureLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(getActivity(),
                                ChartTemperatureActivity.class);
                        startActivity(intent);
                    }
                });
            } else {
                mDataTemperatureTV.setText("点击添加数据");
                mTemperatureLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(getActivity(),
                                ActivityAppRecordTP.class);
                        startActivity(intent);
                    }
                });
            }
            if (weightList != null && weightList.size() > 0) {
                mDataWeightTV.setText(new StringBuilder()
                        .append(weightList.get(0).getValue()).append(" kg")
                        .toString());
                mTimeWeightTV.setText(weightList.get(0).getEntity_id());
                mWeightLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(getActivity().getApplicationContext(),
                                ChartWeightActivity.class);
                        startActivity(intent);
                    }
                });
            } else {
                mDataWeightTV.setText("点击添加数据");
                mWeightLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(getActivity().getApplicationContext(),
                                ActivityAppRecordWT.class);
                        startActivity(intent);
                    }
                });
            }

            // Uses the list from an earlier download. On the first resume it is still null, so the
            // placeholder shows until commonLogHandler fills the card.
            if (mHealthLogList != null && mHealthLogList.size() > 0) {
                mDataStatusTV.setText(mHealthLogList.get(0).getContent());
                mTimeStatusTV.setText(mHealthLogList.get(0).getDisplayFullDate());
                mStatusLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(getActivity().getApplicationContext(),
                                HistoryStatusActivity.class);
                        startActivity(intent);
                    }
                });
            } else {
                mDataStatusTV.setText("点击添加数据");
                mStatusLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(getActivity().getApplicationContext(),
                                NewStatusActivity.class);
                        startActivity(intent);
                    }
                });
            }

        } catch (SQLException e) {
            // A failed local read skips every card update after the failing call, and also skips
            // the download.
            e.printStackTrace();
        }

    }

    /**
     * Bound to the looper of the thread that constructs the fragment, so replies are handled on
     * that thread.
     */
    private Handler commonLogHandler = new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(Message msg) {
            try {
                // The reply may arrive after the fragment has left its activity; returning here
                // avoids touching views or showing a toast with no context.
                if (getActivity() == null) {
                    return;
                }
                int reqStatus = msg.arg2;
                // arg2 of 1 means success with the JSON text in obj, and 2 means a network error;
                // other values are ignored.
                if (reqStatus == 1) {
                    String rsp = (String) msg.obj;
                    try {
                        JSONObject json = new JSONObject(rsp);
                        // Replaced on each successful parse. If parsing throws, the previous list
                        // is kept, and the block below shows it again.
                        mHealthLogList = new Gson().fromJson(
                                json.getString("commonLogList"),
                                new TypeToken<List<HealthLog>>() {
                                }.getType());
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // An empty or null list leaves the status card unchanged; the placeholder is
                    // not restored here.
                    if (mHealthLogList != null && mHealthLogList.size() != 0) {
                        mDataStatusTV.setText(mHealthLogList.get(0).getContent());
                        mTimeStatusTV.setText(mHealthLogList.get(0)
                                .getDisplayFullDate());
                        mStatusLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                Intent intent = new Intent(getActivity().getApplicationContext(),
                                        HistoryStatusActivity.class);
                                startActivity(intent);
                            }
                        });
                    }

                } else if (reqStatus == 2) {
                    ToastUtil
                            .show2Bottom(getActivity(), R.string.network_error);
                }
            } catch (Exception e) {
                // Any other exception while handling the reply is printed and the message is
                // dropped.
                e.printStackTrace();
            }

        }
    };

}
