/*
 * Shows a line chart of the latest blood pressure records: high and low pressure, plus heartbeat
 * where a record has one. onCreate wires the header and the history and reminder rows, then loads
 * up to eight records from local storage and draws them. onResume starts a download, and its
 * handler reloads the local records and redraws when a message with arg2 of 1 arrives.
 * pressureList is the state both paths refill before calling updateChartView, which rebuilds every
 * dataset of the single AppChartMan and swaps its view into the chart container.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerio.yixin.common.utils.DensityUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.persistence.Pressure;
import com.oblerio.yixin.utils.AppChartMan;
import com.oblerio.yixinhealthy.R;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChartPressureActivity extends Activity {
	/**
	 * Upper bound on plotted records; maxLength holds the same value as a long, for the local
	 * query limit.
	 */
	private static final int MAX_POINT_COUNT = 8;
	private static final long maxLength = MAX_POINT_COUNT;
	/** 心率 */
	private static final String CONST_PRESSURE_HEARTBEAT = "心率";
	/** 高压 */
	private static final String CONST_PRESSURE_HIGH = "高压";
	/** 低压 */
	private static final String CONST_PRESSURE_LOW = "低压";

	private static final SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");

	/** 血压 */
	public static final String BLOODPRESSURE_NAME = "血压";

	AppChartMan mAppChart;
	private LinearLayout mGraphContainer;
	private RelativeLayout mHistroyRl;
	private RelativeLayout mRemindRl;

	/**
	 * The records currently charted. Both loaders clear and refill it in place and never reassign
	 * it, so they and updateChartView share one list.
	 */
	private List<Pressure> pressureList = new ArrayList<Pressure>();

	/**
	 * Bound to the looper of the thread that builds the activity, so handleMessage and the redraw
	 * run there. Messages whose arg2 is not 1 are ignored.
	 */
	private Handler downloadHandler = new Handler( Looper.myLooper() ) {
		@Override
		public void handleMessage(Message msg) {
			if( msg.arg2 == 1 ) {
				try {
					// Reads again from local storage instead of using the message payload. Only
					// SQLException is caught, so a failed read leaves the previous chart in place.
					List<Pressure> list = BusinessLogic.getPressureLocalLatest(null, maxLength);
					pressureList.clear();
					pressureList.addAll(list);
					updateChartView();
				} catch( SQLException e ) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chart_pressure);
		
		View headView = findViewById(R.id.in_header);
		 
		// header 标题名设置
		TextView tv = (TextView) headView.findViewById(R.id.tv_center);
		tv.setText(getString(R.string.nav_myapp_bloodpressure) + getString(R.string.common_record));

		// 注册返回店
		TextView tv1 = (TextView) headView.findViewById(R.id.tv_left);
		// 添加返回点击事件
		tv1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 注册添加店
		TextView tv2 = (TextView) headView.findViewById(R.id.tv_right);
		// setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to its
		// intrinsic size first or the icon would not show.
		Drawable d = getResources().getDrawable(
						R.drawable.android_add_navibar);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		tv2.setCompoundDrawables(null, null, d, null);
		tv2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(getApplicationContext(),ActivityAppRecordBP.class);
				startActivity(intent);
			}
		});
		mHistroyRl = (RelativeLayout) findViewById(R.id.rl_history);
		// 打开历史记录
		mHistroyRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), HistoryPressureActivity.class);
				startActivity(intent);
			}
		});

		mRemindRl = (RelativeLayout) findViewById(R.id.rl_remind);
		// 打开提醒设置
		mRemindRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), NotificationPressureActivity.class);
				startActivity(intent);
			}
		});
		// The chart manager and the container must both exist before updateChartView runs below.
		// If the local read fails, the list stays empty and an empty chart is drawn.
		mAppChart = new AppChartMan(getApplicationContext());
		try {
			List<Pressure> list = BusinessLogic.getPressureLocalLatest(null, maxLength);
			pressureList.clear();
			pressureList.addAll(list);
		} catch( SQLException e ) {
			e.printStackTrace();
		}
		mGraphContainer = (LinearLayout) findViewById(R.id.ll_chart_view);
		updateChartView();
	}

	@Override
	protected void onResume() {
		// Downloads on every resume, including on return from the add or history screens. The
		// reload and redraw happen later, when downloadHandler gets a message with arg2 of 1.
		BusinessLogic.downloadPressureData(new YHandler(downloadHandler, 0), null);
		super.onResume();
	}

	/**
	 * Rebuilds the chart from pressureList: resets the datasets, applies density-based sizes,
	 * fills up to eight points per series, sets the y-axis floor and replaces the container's
	 * view.
	 */
	private void updateChartView() {
		Context context = this.getApplicationContext();

		mAppChart.resetDataset();

		int densityDpi = DensityUtil.densityDpi(context);
		// A dpi value matched by no branch here makes none of these sizing calls.
		if (densityDpi == DisplayMetrics.DENSITY_LOW) {
			mAppChart.setMargins(new int[] { 20, 30, 10, 20 });
			mAppChart.setLabelTextSize(10);
			mAppChart.setLegendTextSize(12);
		} else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			mAppChart.setMargins(new int[] { 20, 30, 10, 30 });
			mAppChart.setLabelTextSize(10);
			mAppChart.setLegendTextSize(12);
		} else if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
			mAppChart.setMargins(new int[] { 30, 60, 10, 60 });
			mAppChart.setLabelTextSize(18);
			mAppChart.setLegendTextSize(18);
			mAppChart.setAxisTitleTextSize(18);
		} else if (densityDpi == DisplayMetrics.DENSITY_TV) {
			mAppChart.setMargins(new int[] { 20, 30, 10, 20 });
			mAppChart.setLabelTextSize(10);
			mAppChart.setLegendTextSize(12);
		} else if (densityDpi == DisplayMetrics.DENSITY_XHIGH) {
			mAppChart.setMargins(new int[] { 30, 100, 10, 100 });
			mAppChart.setLabelTextSize(28);
			mAppChart.setLegendTextSize(28);
			mAppChart.setAxisTitleTextSize(28);
		} else if (densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
			mAppChart.setMargins(new int[] { 20, 30, 10, 20 });
			mAppChart.setLabelTextSize(10);
			mAppChart.setLegendTextSize(12);
		} else if (densityDpi == DisplayMetrics.DENSITY_XXXHIGH) {
			mAppChart.setMargins(new int[] { 20, 30, 10, 20 });
			mAppChart.setLabelTextSize(10);
			mAppChart.setLegendTextSize(12);
		}
		
		// yMin starts at Double.MAX_VALUE so the first value replaces it; yMax starts at 0, so a
		// maximum below zero is never recorded.
		double yMin = Double.MAX_VALUE;
		double yMax = 0;

		List<Date> dateArrHeartbeat = new ArrayList<Date>();
		List<Pressure> pressureDataList = pressureList;
		if (pressureDataList != null && pressureDataList.size() > 0) {
			int j=0;
			int n = pressureDataList.size();
			Date[] dateArr;
			double[] valueArrH;
			double[] valueArrL;
			double[] valueArrHeartbeat;
			// The arrays hold min(n, 8) slots; for n of 12, only the first eight list entries are
			// plotted, in list order.
			if (n > MAX_POINT_COUNT) {
				dateArr = new Date[MAX_POINT_COUNT];
				valueArrH = new double[MAX_POINT_COUNT];
				valueArrL = new double[MAX_POINT_COUNT];
				valueArrHeartbeat = new double[MAX_POINT_COUNT];
			} else {
				dateArr = new Date[n];
				valueArrH = new double[n];
				valueArrL = new double[n];
				valueArrHeartbeat = new double[n];
			}
			int i = 0;
			// j counts only records with a heartbeat, so dateArrHeartbeat gets j dates and the
			// first j slots of valueArrHeartbeat hold the matching values. Heartbeat shares the y
			// range. Example: high 130, low 85, heartbeat 72, then high 120, low 80 with no
			// heartbeat, gives j of 1, yMin 72 and yMax 130.
			for (Pressure p : pressureDataList) {
				if (i >= MAX_POINT_COUNT) {
					break;
				}
				try {
					// A date parse failure returns before setChartSetting and update, so the
					// datasets cleared by resetDataset get no new data. Errors from parseDouble
					// are not caught here.
					dateArr[i] = dateFmt.parse(p.getEntity_id());
					valueArrH[i] = Double.parseDouble(p.getHigh_pressure());
					valueArrL[i] = Double.parseDouble(p.getLow_pressure());
					// 心率可能缺失，单独计数
					if( p.getHeartbeat() != null && p.getHeartbeat().length() > 0 ) {
						dateArrHeartbeat.add(dateFmt.parse(p.getEntity_id()));
						valueArrHeartbeat[j] = Double.parseDouble(p.getHeartbeat());
						if (valueArrHeartbeat[j] < yMin) {
							yMin = valueArrHeartbeat[j];
						}
						if (valueArrHeartbeat[j] > yMax) {
							yMax = valueArrHeartbeat[j];
						}
						j++;
					}
					if (valueArrH[i] < yMin) {
						yMin = valueArrH[i];
					}
					if (valueArrL[i] < yMin) {
						yMin = valueArrL[i];
					}
					if (valueArrH[i] > yMax) {
						yMax = valueArrH[i];
					}
					if (valueArrL[i] > yMax) {
						yMax = valueArrL[i];
					}
				} catch (ParseException e) {
					return;
				}
				i++;
			}

			mAppChart.addDataset(CONST_PRESSURE_HIGH, dateArr, valueArrH);
			mAppChart.addDataset(CONST_PRESSURE_LOW, dateArr, valueArrL);
			// dateArrHeartbeat holds only the records that have a heartbeat; valueArrHeartbeat
			// keeps the length of the other two series.
			mAppChart.addDataset(CONST_PRESSURE_HEARTBEAT, dateArrHeartbeat.toArray(new Date[0]), valueArrHeartbeat);
		} else {
			// With no records, the three named series are still added, with null arrays.
			mAppChart.addDataset(CONST_PRESSURE_HIGH, null, null);
			mAppChart.addDataset(CONST_PRESSURE_LOW, null, null);
			mAppChart.addDataset(CONST_PRESSURE_HEARTBEAT, null, null);
		}
		Map<String, Object> setting = new HashMap<String, Object>();
		setting.put("xTitle", "");
		setting.put("yTitle", BLOODPRESSURE_NAME);
		// If yMin is still MAX_VALUE, no value was read, so the floor becomes 0. Otherwise
		// AppChartMan.calcYMin derives it from the observed range.
		if( yMin == Double.MAX_VALUE ) {
			yMin = 0;
		} else {
			yMin = mAppChart.calcYMin(yMin, yMax);
		}
		setting.put("yMin", yMin);
		mAppChart.setChartSetting(setting);
		mAppChart.update();

		// Clearing first keeps a single chart view in the container after each redraw.
		View graphView = mAppChart.getView();
		mGraphContainer.removeAllViews();
		mGraphContainer.addView( graphView );
	}

}
