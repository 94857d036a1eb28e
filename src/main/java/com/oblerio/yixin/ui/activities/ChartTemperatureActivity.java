/*
 * Draws a line chart of up to eight temperature records for uuid and wires the header and row
 * buttons to back, add-record, history and reminder screens. onCreate loads the latest records
 * from the local store and draws them at once. Each onResume starts a download whose completion
 * reaches downloadHandler, which reloads the local records and redraws. Both paths refill the
 * shared temperatureList and then call updateChartView, which rebuilds the AppChartMan dataset and
 * settings and swaps its view into the chart container.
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
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerio.yixin.common.utils.DensityUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.persistence.Temperature;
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

public class ChartTemperatureActivity extends Activity {
	/**
	 * Caps the plotted points: with 10 records only the first 8, in list order, are drawn.
	 */
	private static final int MAX_POINT_COUNT = 8;
	private static final String TEMPERATURE_NAME = "体温";

	/**
	 * Refilled in place (clear, then addAll) by both load paths and read only by updateChartView.
	 */
	private List<Temperature> temperatureList = new ArrayList<Temperature>();
	AppChartMan mAppChart;

	/**
	 * Number of latest records asked of the local store; it equals MAX_POINT_COUNT, so a full
	 * result is not truncated.
	 */
	private static final long maxLength = 8;

	/**
	 * Parses the date and time joined in updateChartView; static, so it is shared by every
	 * instance of this activity.
	 */
	private static final SimpleDateFormat dateFmt = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	private String uuid;

	private LinearLayout mGraphContainer;
	private RelativeLayout mHistoryRl;
	private RelativeLayout mRemindRl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// bindTitle and the two bind*Listener calls look up views by ids in this layout, so they
		// must run after it.
		setContentView(R.layout.activity_chart_weight); // shared
		bindTitle();
		bindHistoryListener();
		bindRemindeListener();

		mGraphContainer = (LinearLayout) findViewById(R.id.ll_chart_view);
		// init AppChart
		mAppChart = new AppChartMan(getApplicationContext());
		// On SQLException the list stays as it was (empty on first creation) and the chart is
		// drawn with an empty dataset.
		try {
			List<Temperature> list = BusinessLogic
					.getTemperatureLocalLatest(uuid, maxLength);
			temperatureList.clear();
			temperatureList.addAll(list);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Needs mGraphContainer and mAppChart to be set, which is why it comes last.
		updateChartView();
	}

	@Override
	protected void onResume() {
		// Runs on every resume, including the first, so the chart first shows local data and is
		// redrawn once the handler sees arg2 == 1.
		BusinessLogic.downloadTemperatureData(
				new YHandler(downloadHandler, 0), uuid);
		super.onResume();
	}

	private void bindTitle() {
		final View view = findViewById(R.id.in_header);
		TextView title = (TextView) view.findViewById(R.id.tv_center);
		title.setText(getString(R.string.nav_myapp_temperature)
				+ getString(R.string.common_record));

		TextView back = (TextView) view.findViewById(R.id.tv_left);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView addTv = (TextView) view.findViewById(R.id.tv_right);
		Drawable add = getResources().getDrawable(R.drawable.android_add_navibar);
		add.setBounds(0, 0, add.getIntrinsicWidth(), add.getIntrinsicHeight());
		addTv.setCompoundDrawables(null, null, add, null);
		addTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent addIntent = new Intent(getApplicationContext(),
						ActivityAppRecordTP.class);
				startActivity(addIntent);
			}
		});
	}

	/**
	 * Bound to the looper of the thread that constructs the activity, so handleMessage runs there
	 * and may touch views. Only arg2 == 1 reloads; any other value is ignored.
	 */
	private Handler downloadHandler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg2) {
			case 1: {
				try {
					// If this query throws, the previous list and chart are kept.
					List<Temperature> list = BusinessLogic
							.getTemperatureLocalLatest(uuid, maxLength);
					temperatureList.clear();
					temperatureList.addAll(list);
					updateChartView();
				} catch (SQLException e) {
					e.printStackTrace();
				}

			}
				break;
			}
		}
	};


	private void bindHistoryListener() {
		mHistoryRl = (RelativeLayout) findViewById(R.id.rl_history);
		mHistoryRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						HistoryTemperatureActivity.class);
				startActivity(intent);
			}
		});
	}

	private void bindRemindeListener() {
		mRemindRl = (RelativeLayout) findViewById(R.id.rl_remind);
		mRemindRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						NotificationTemperatureActivity.class);
				startActivity(intent);
			}
		});
	}

	private void updateChartView() {
		Context ctx = getApplicationContext();
		// remove old datasets
		mAppChart.resetDataset();

		// Only the listed densities change margins and text sizes; any other value leaves the
		// chart's earlier settings as they were.
		int density = DensityUtil.densityDpi(ctx);

		if (density == 120) {
			// ldpi
			mAppChart.setMargins(new int[] { 20, 30, 10, 20 });
			mAppChart.setLabelTextSize(10);
			mAppChart.setLegendTextSize(12);

		} else if (density == 160) {
			// mdpi
			mAppChart.setMargins(new int[] { 20, 30, 10, 30 });
			mAppChart.setLabelTextSize(10);
			mAppChart.setLegendTextSize(12);

		} else if (density == 240) {
			// hdpi
			mAppChart.setMargins(new int[] { 30, 60, 10, 60 });
			mAppChart.setLabelTextSize(18);
			mAppChart.setLegendTextSize(18);
			mAppChart.setAxisTitleTextSize(18);

		} else if (density == 213) {
			// android-Tv
			mAppChart.setMargins(new int[] { 20, 30, 10, 20 });
			mAppChart.setLabelTextSize(10);
			mAppChart.setLegendTextSize(12);

		} else if (density == 320) {
			// xhdpi
			mAppChart.setMargins(new int[] { 30, 100, 10, 100 });
			mAppChart.setLabelTextSize(28);
			mAppChart.setLegendTextSize(28);
			mAppChart.setAxisTitleTextSize(28);

		} else if (density == 480) {
			// xxhdpi
			mAppChart.setMargins(new int[] { 20, 30, 10, 20 });
			mAppChart.setLabelTextSize(10);
			mAppChart.setLegendTextSize(12);

		} else if (density == 640) {
			// xxxhdpi
			mAppChart.setMargins(new int[] { 20, 30, 10, 20 });
			mAppChart.setLabelTextSize(10);
			mAppChart.setLegendTextSize(12);
		}

		List<Temperature> tpDataList = temperatureList;
		// MAX_VALUE is a sentinel that survives only when no point is parsed; yMax starts at 0.
		double yMin = Double.MAX_VALUE;
		double yMax = 0;
		if (tpDataList != null && tpDataList.size() > 0) {

			Date[] dates;
			double[] weights;

			int j = 0;
			int count = tpDataList.size();
			// With 12 records the arrays hold 8; with 5 they hold 5.
			if (count > MAX_POINT_COUNT) {
				dates = new Date[MAX_POINT_COUNT];
				weights = new double[MAX_POINT_COUNT];
			} else {
				dates = new Date[count];
				weights = new double[count];
			}

			for (Temperature record : tpDataList) {
				// Stops at the array length when the list is longer than MAX_POINT_COUNT.
				if (j >= MAX_POINT_COUNT)
					break;

				try {
					// parse reads both date and time, so records from the same day keep
					// distinct x values; a record without a time counts as midnight.
					String time = record.getTime();
					// A date D with time "08:30" becomes "D 08:30:00"; with a null or blank time
					// it becomes "D 00:00:00".
					dates[j] = dateFmt.parse(String.format("%s %s:00", record.getDate(),
							time == null || time.trim().isEmpty() ? "00:00" : time));
					weights[j] = Double.parseDouble(record.getTemperature());
					// calculate max & min value
					if (weights[j] < yMin)
						yMin = weights[j];
					if (weights[j] > yMax)
						yMax = weights[j];
					j++;

				} catch (ParseException e) {
					e.printStackTrace();
					// Returns before addDataset and before the container is touched, so whatever
					// view mGraphContainer already holds stays on screen.
					return;
				}

			}
			// Every slot is filled here, since any parse failure has already returned.
			mAppChart.addDataset(TEMPERATURE_NAME, dates, weights);

		} else {
			// no records: add an empty dataset
			mAppChart.addDataset(TEMPERATURE_NAME, null, null);
		}

		// x,y axis title and lower limit of y-axis
		Map<String, Object> settings = new HashMap<String, Object>();
		settings.put("xTitle", "日期");
		settings.put("yTitle", "体温");
		// With points 36.5 and 37.2 the floor comes from calcYMin(36.5, 37.2); with no points it
		// is 0.
		if (yMin == Double.MAX_VALUE)
			yMin = 0;
		else {
			yMin = mAppChart.calcYMin(yMin, yMax);
		}
		settings.put("yMin", yMin);
		mAppChart.setChartSetting(settings);

		mAppChart.update();
		View chartView = mAppChart.getView();

		// Clears first so the container holds exactly one chart after each redraw.
		mGraphContainer.removeAllViews();

		mGraphContainer.addView(chartView);

	}
}
