/*
 * Shows a line chart of the latest blood sugar records, one value per record, dated by its entity
 * id. onCreate wires the header and the history and reminder rows, then loads up to eight records
 * from local storage and draws them. onResume starts a download, and its handler reloads the local
 * records and redraws when a message with arg2 of 1 arrives. sugarList is the state both paths
 * refill in place before updateChartView rebuilds the single AppChartMan dataset and replaces the
 * container's view.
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
import com.oblerio.yixin.core.persistence.Sugar;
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

public class ChartSugarActivity extends Activity {
	private static final String SUGAR_NAME = "血糖";
	private static final int MAX_POINT_COUNT = 8;
	/**
	 * The same cap as MAX_POINT_COUNT, held as a long and passed as the local query limit.
	 */
	private static final long maxLength = MAX_POINT_COUNT;
	
	private static final SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");

	AppChartMan mAppChart;
	private LinearLayout mGraphContainer;
	private RelativeLayout mHistoryRl;
	private RelativeLayout mRemindRl;

	private List<Sugar> sugarList = new ArrayList<Sugar>();
	/**
	 * Created on the looper of the thread that builds the activity. Unlike onCreate, it catches
	 * any Exception, so a failed reload or a bad number during the redraw is printed and the
	 * container keeps its previous view.
	 */
	private Handler downloadHandler = new Handler( Looper.myLooper() ) {
		@Override
		public void handleMessage(Message msg) {
			if( msg.arg2 == 1 ) {
				try {
					List<Sugar> list = BusinessLogic.getSugarLocalLatest(null, maxLength);
					sugarList.clear();
					sugarList.addAll(list);
					updateChartView();
				} catch( Exception e ) {
					e.printStackTrace();
				}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chart_sugar);
			
		View headView = findViewById(R.id.in_header);
		 
		// header 标题名设置
		TextView tv = (TextView) headView.findViewById(R.id.tv_center);
		tv.setText(getString(R.string.nav_myapp_glycemia) + getString(R.string.common_record));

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
		// setCompoundDrawables uses the drawable's bounds, so they are set to its intrinsic size
		// or the icon would not be drawn.
		Drawable d = getResources().getDrawable(
						R.drawable.android_add_navibar);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		tv2.setCompoundDrawables(null, null, d, null);
		tv2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(getApplicationContext(),ActivityAppRecordGL.class);
				startActivity(intent);
			}
		});
		mHistoryRl = (RelativeLayout) findViewById(R.id.rl_history);
		// 打开历史记录
		mHistoryRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(getApplicationContext(),HistorySugarActivity.class);
				startActivity(intent);
			}
		});

		mRemindRl = (RelativeLayout) findViewById(R.id.rl_remind);
		// 打开提醒设置
		mRemindRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(getApplicationContext(),NotificationSugarActivity.class);
				startActivity(intent);
			}
		});
		// The container and chart manager are set before the read so updateChartView can always
		// use them. A failed read leaves sugarList empty, and an empty chart is drawn.
		mGraphContainer = (LinearLayout) findViewById(R.id.ll_chart_view);
		mAppChart = new AppChartMan(getApplicationContext());
		try {
			List<Sugar> list = BusinessLogic.getSugarLocalLatest(null, maxLength);
			sugarList.clear();
			sugarList.addAll(list);
		} catch( SQLException e ) {
			e.printStackTrace();
		}

		updateChartView();
	}

	@Override
	protected void onResume() {
		// The redraw happens later, in downloadHandler, once a message with arg2 of 1 arrives.
		BusinessLogic.downloadSugarData(new YHandler(downloadHandler, 0), null);
		super.onResume();
	}

	/**
	 * Same steps as the pressure chart with a single series: reset, density sizing, up to eight
	 * points, y-axis floor and view swap.
	 */
	private void updateChartView() {
		Context context = this.getApplicationContext();

		mAppChart.resetDataset();
		
		int densityDpi = DensityUtil.densityDpi(context);
		// The XHIGH branch uses the largest margins and text. A dpi value matched by no branch
		// makes no sizing calls, so the chart manager keeps whatever it already held.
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
		
		// Starting at MAX_VALUE lets the first reading set yMin; if yMin is still MAX_VALUE
		// afterwards, no value was read.
		double yMin = Double.MAX_VALUE;
		double yMax = 0;

		List<Sugar> sugarDataList = sugarList;
		if (sugarDataList != null && sugarDataList.size() > 0) {
			int n = sugarDataList.size();
			Date[] dateArr;
			double[] valueArr;
			// Example: 5 records give arrays of 5; 11 records give arrays of 8, and the loop stops
			// after the eighth, so list order decides what is plotted. With values 5.6, 7.2 and
			// 6.1, yMin is 5.6 and yMax is 7.2 before calcYMin adjusts the floor.
			if (n > MAX_POINT_COUNT) {
				dateArr = new Date[MAX_POINT_COUNT];
				valueArr = new double[MAX_POINT_COUNT];
			} else {
				dateArr = new Date[n];
				valueArr = new double[n];
			}
			int i = 0;
			for (Sugar w : sugarDataList) {
				if (i >= MAX_POINT_COUNT) {
					break;
				}
				try {
					dateArr[i] = dateFmt.parse(w.getEntity_id());
					valueArr[i] = Double.parseDouble(w.getValue());
					if (valueArr[i] < yMin) {
						yMin = valueArr[i];
					}
					if (valueArr[i] > yMax) {
						yMax = valueArr[i];
					}
				} catch (ParseException e) {
					e.printStackTrace();
					return;
				}
				i++;
			}

			mAppChart.addDataset(SUGAR_NAME, dateArr, valueArr);
		} else {
			// An empty list still adds the named series, with null arrays.
			mAppChart.addDataset(SUGAR_NAME, null, null);
		}
		Map<String, Object> setting = new HashMap<String, Object>();
		setting.put("xTitle", "");
		setting.put("yTitle", SUGAR_NAME);
		// The floor is 0 when no value was read; otherwise AppChartMan.calcYMin derives it from
		// the observed range.
		if( yMin == Double.MAX_VALUE ) {
			yMin = 0;
		} else {
			yMin = mAppChart.calcYMin(yMin, yMax);
		}
		setting.put("yMin", yMin);
		mAppChart.setChartSetting(setting);
		mAppChart.update();

		// Removing old views first keeps exactly one chart in the container.
		View graphView = mAppChart.getView();
		mGraphContainer.removeAllViews();
		mGraphContainer.addView( graphView );
	}

	
}
