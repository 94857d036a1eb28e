/*
 * Builds an AChartEngine line chart from date and value series. Callers add series with
 * addDataset, can override settings, margins, text sizes and per-series styles, then call update.
 * update builds the renderer and dataset and stores a chart View and an Intent for getView and
 * getIntent. Caller settings in mSetting take priority over fallbacks in mDefaultSetting, key by
 * key. Series styles are keyed by 1-based series number, and the x axis uses index-derived
 * positions labelled with month and day instead of raw times.
 */
package com.oblerio.yixin.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.oblerio.yixin.common.utils.DensityUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class AppChartMan {
	private Context context;
	private View mGraphView;
	private Intent mIntent;
	private List<String> mTitleList = new ArrayList<String>();
	private List<Date[]> mDateList = new ArrayList<Date[]>();
	private List<double[]> mValueList = new ArrayList<double[]>();
	/**
	 * Keyed by 1-based series number as a string, the same number addDataset returns.
	 */
	private Map<String, ColorPointStyle> mStyleMap = new HashMap<String, ColorPointStyle>();
	/**
	 * Holds caller overrides; setChartSetting is the only method that fills it, using its nine
	 * known keys.
	 */
	private Map<String, Object> mSetting = new HashMap<String, Object>();
	private Map<String, Object> mDefaultSetting = new HashMap<String, Object>();
	/**
	 * Passed as-is to the renderer's setMargins, which takes them in top, left, bottom, right
	 * order.
	 */
	private int[] mXYMargins = {20, 30, 80, 20};
	private int mLabelTextSize = 12;
	private int mLegendTextSize = 10;
	private int mAxisTitleTextSize = 12;
	
	public static final String TAG = "AppChartMan";
	
	public enum CPointStyle {
		X("x"),
		CIRCLE("circle"),
		TRIANGLE("triangle"),
		SQUARE("square"),
		DIAMOND("diamond"),
		POINT("point");


		private String mName;

		private CPointStyle(String name) {
			mName = name;
		}

		public String getName() {
			return mName;
		}

		public String toString() {
			return getName();
		}
	}
	
	/**
	 * Color and point style for one series.
	 */
	class ColorPointStyle {
		public int color;
		public CPointStyle ponitStyle;
		
		public ColorPointStyle(int color, CPointStyle pointStyle) {
			this.color = color;
			this.ponitStyle = pointStyle;
		}
	}
	
	
	public AppChartMan (Context context) {
		this.context = context;
		resetDefaultSetting();
		resetStyleMap();
	}
	
	/**
	 * Returns a new, independent chart manager on every call.
	 */
	public static AppChartMan newInstance(Context context) {
		AppChartMan appChart = new AppChartMan(context);

		if (appChart.context != context) {
			appChart.context = context;
		}

		return appChart;
	}
	
	private void resetDefaultSetting() {
		mDefaultSetting.clear();
		// The deprecated Date constructor counts years from 1900 and months from 0. These two
		// values are the first day of two years 40 apart in local time, stored as millisecond
		// doubles.
		Date xMinDate = new Date(110, 0, 1);
		Date xMaxDate = new Date(150, 0, 1);
		
		mDefaultSetting.put("title", "");
		mDefaultSetting.put("xTitle", "");
		mDefaultSetting.put("yTitle", "");
		mDefaultSetting.put("xMin", (double)xMinDate.getTime());
		mDefaultSetting.put("xMax", (double)xMaxDate.getTime());
		mDefaultSetting.put("yMin", 0.0);
		mDefaultSetting.put("yMax", 200.0);
		mDefaultSetting.put("axesColor", Color.BLACK);
		mDefaultSetting.put("labelsColor", Color.BLACK);
	}
	
	/**
	 * Defaults exist only for series 1 to 3. A chart with more series needs setStyle for each
	 * extra one before update, because update looks up every series number.
	 */
	private void resetStyleMap() {
		mStyleMap.clear();
		mStyleMap.put("1", new ColorPointStyle(Color.rgb(133, 197, 217), CPointStyle.CIRCLE));
		mStyleMap.put("2", new ColorPointStyle(Color.rgb(243, 151, 127), CPointStyle.TRIANGLE));
		mStyleMap.put("3", new ColorPointStyle(Color.rgb(175, 199, 78), CPointStyle.SQUARE));
	}
	
	/**
	 * Maps the local enum to AChartEngine's PointStyle; null falls back to CIRCLE.
	 */
	private PointStyle convertPointStyle(CPointStyle cpointStyle) {
		PointStyle ps = PointStyle.CIRCLE;
		if (cpointStyle == CPointStyle.CIRCLE) {
			ps = PointStyle.CIRCLE;
		} else if (cpointStyle == CPointStyle.DIAMOND) {
			ps = PointStyle.DIAMOND;
		} else if (cpointStyle == CPointStyle.POINT) {
			ps = PointStyle.POINT;
		} else if (cpointStyle == CPointStyle.SQUARE) {
			ps = PointStyle.SQUARE;
		} else if (cpointStyle == CPointStyle.TRIANGLE) {
			ps = PointStyle.TRIANGLE;
		} else if (cpointStyle == CPointStyle.X) {
			ps = PointStyle.X;
		}
		return ps;
	}
	
	public void resetDataset() {
		mTitleList.clear();
		mDateList.clear();
		mValueList.clear();
		mSetting.clear();
		resetDefaultSetting();
		resetStyleMap();
	}
	
	/**
	 * Returns the new series' 1-based number, which is the key setStyle expects. The arrays are
	 * kept by reference. When dates is not null, values must be at least as long as dates, because
	 * update indexes values by date position.
	 */
	public int addDataset(String dataSetTitle, Date[] dates, double[] values) {
		mTitleList.add(dataSetTitle);
		mDateList.add(dates);
		mValueList.add(values);
		return mTitleList.size();
	}
	
	/**
	 * Copies only the nine known keys and ignores any others. Value types must match update's
	 * casts, or update throws ClassCastException: Strings for titles, Doubles for bounds, Integers
	 * for colors. A key given with a null value makes update use the default.
	 */
	public void setChartSetting(Map<String, Object> setting) {
		String k;
		k = "title";
		if (setting.containsKey(k)) {
			mSetting.put(k, setting.get(k));
		}
		k = "xTitle";
		if (setting.containsKey(k)) {
			mSetting.put(k, setting.get(k));
		}
		k = "yTitle";
		if (setting.containsKey(k)) {
			mSetting.put(k, setting.get(k));
		}
		k = "xMin";
		if (setting.containsKey(k)) {
			mSetting.put(k, setting.get(k));
		}
		k = "xMax";
		if (setting.containsKey(k)) {
			mSetting.put(k, setting.get(k));
		}
		k = "yMin";
		if (setting.containsKey(k)) {
			mSetting.put(k, setting.get(k));
		}
		k = "yMax";
		if (setting.containsKey(k)) {
			mSetting.put(k, setting.get(k));
		}
		k = "axesColor";
		if (setting.containsKey(k)) {
			mSetting.put(k, setting.get(k));
		}
		k = "labelsColor";
		if (setting.containsKey(k)) {
			mSetting.put(k, setting.get(k));
		}
	}
	
	/**
	 * The array is stored by reference, so later changes to it affect the next update.
	 */
	public void setMargins(int[] XYMargins) {
		mXYMargins = XYMargins;
	}
	
	public void setLabelTextSize(int size) {
		mLabelTextSize = size;
	}
	
	public void setLegendTextSize(int size) {
		mLegendTextSize = size;
	}
	
	public void setAxisTitleTextSize(int size) {
		mAxisTitleTextSize = size;
	}
	
	/**
	 * datasetId is the number addDataset returned; it can replace one of the three defaults.
	 */
	public void setStyle(int datasetId, int color, CPointStyle pointStyle) {
		mStyleMap.put(Integer.toString(datasetId), new ColorPointStyle(color, pointStyle));
	}
	
	public void update() {
		// Collects a color and style for each of series 1..n, in the order they were added.
		int styleCount = mTitleList.size();
		int[] colors = new int[styleCount];
		PointStyle[] styles = new PointStyle[styleCount];
		for (int i = 1; i <= styleCount; i++) {
			colors[i-1] = mStyleMap.get(Integer.toString(i)).color;
			styles[i-1] = convertPointStyle(mStyleMap.get(Integer.toString(i)).ponitStyle);
		}
		
		XYMultipleSeriesRenderer renderer = AChartEngineUtil.buildRenderer(colors, styles);
		int length = renderer.getSeriesRendererCount();
		// Fills the points of every second series (indexes 1, 3, ...) and leaves the others
		// hollow.
		for (int i = 0; i < length; i++) {
			if (i % 2 == 1) {
				((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setFillPoints(true);
			}
		}
		
		String title;
		String k;
		k = "title";
		// Each setting uses the caller's value when it is non-null, otherwise the default.
		if (mSetting.get(k) != null) {
			title = (String)mSetting.get(k);
		} else {
			title = (String)mDefaultSetting.get(k);
		}
		
		String xTitle;
		k = "xTitle";
		if (mSetting.get(k) != null) {
			xTitle = (String)mSetting.get(k);
		} else {
			xTitle = (String)mDefaultSetting.get(k);
		}
		
		String yTitle;
		k = "yTitle";
		if (mSetting.get(k) != null) {
			yTitle = (String)mSetting.get(k);
		} else {
			yTitle = (String)mDefaultSetting.get(k);
		}
		
		double xMin;
		k = "xMin";
		if (mSetting.get(k) != null) {
			xMin = (Double)mSetting.get(k);
		} else {
			xMin = (Double)mDefaultSetting.get(k);
		}
		
		double xMax;
		k = "xMax";
		if (mSetting.get(k) != null) {
			xMax = (Double)mSetting.get(k);
		} else {
			xMax = (Double)mDefaultSetting.get(k);
		}
		
		double yMin;
		k = "yMin";
		if (mSetting.get(k) != null) {
			yMin = (Double)mSetting.get(k);
		} else {
			yMin = (Double)mDefaultSetting.get(k);
		}
		
		double yMax;
		k = "yMax";
		if (mSetting.get(k) != null) {
			yMax = (Double)mSetting.get(k);
		} else {
			yMax = (Double)mDefaultSetting.get(k);
		}
		
		int axesColor;
		k = "axesColor";
		if (mSetting.get(k) != null) {
			axesColor = (Integer)mSetting.get(k);
		} else {
			axesColor = (Integer)mDefaultSetting.get(k);
		}
		
		int labelsColor;
		k = "labelsColor";
		if (mSetting.get(k) != null) {
			labelsColor = (Integer)mSetting.get(k);
		} else {
			labelsColor = (Integer)mDefaultSetting.get(k);
		}

		AChartEngineUtil.setChartSettings(renderer, title, xTitle, yTitle, xMin, xMax, yMin, yMax,
        		axesColor, labelsColor);
		
		
		// Turns off numeric x labels, so the x axis shows only the date text labels added below.
		renderer.setXLabels(0);
		renderer.setYLabels(10);
		renderer.setXLabelsColor(Color.BLACK);
        renderer.setYLabelsColor(0, Color.BLACK);
        renderer.setShowGrid(true);
        renderer.setXLabelsAlign(Paint.Align.LEFT);
        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setXLabelsAngle(25.f);

        renderer.setPanEnabled(false, false);
        renderer.setZoomEnabled(false, false);
        
        renderer.setApplyBackgroundColor(true);
        renderer.setBackgroundColor(Color.TRANSPARENT);
        renderer.setMarginsColor(Color.argb(0, 0xff, 0, 0));
        renderer.setMargins(mXYMargins);
        renderer.setLabelsTextSize(mLabelTextSize);
        renderer.setLegendTextSize(mLegendTextSize);
        renderer.setAxisTitleTextSize(mAxisTitleTextSize);
        // Screens of 320 dpi or more get double the x label padding.
        if (DensityUtil.densityDpi(context) >= 320) {
        	renderer.setXLabelsPadding(60f);
		} else {
			renderer.setXLabelsPadding(30f);
		}
        renderer.setPointSize(10f);
        
        Calendar calendar = Calendar.getInstance();
        int v;
        int serial = 0;
    	List<double[]> xValues = new ArrayList<double[]>();	
    	List<double[]> yValues = new ArrayList<double[]>();
        // With no series, or a first series without dates, only the y maximum is applied and no
        // points are built.
        if (mDateList.size() == 0 || mDateList.get(0) == null) {
        	renderer.setYAxisMax(yMax);
        } else {
        	// Shared across all series, so the same instant gets one x position. The first series
        	// that contains a time decides its x.
        	Map<Long, Integer> date2XAxisMap = new HashMap<Long, Integer>(); 
			for (Date[] dates : mDateList) {
				if (dates == null) {
					xValues.add(new double[0]);
					yValues.add(new double[0]);
					serial++;
					continue;
				}
				
	        	int n = dates.length;
	        	double[] xV = new double[n];
				double[] yV = new double[n];
				xValues.add(xV);
				yValues.add(yV);
	        	for(int i = 0; i < n; ++i) {
	        		Date date = dates[i];
	        		if (!date2XAxisMap.containsKey(date.getTime())) {
	        			// x counts down from the array length. With three dates, indexes 0, 1, 2
	        			// get x 3, 2, 1, so index 0 is drawn furthest right.
	        			xV[i] = v = n - i;
	        			date2XAxisMap.put(date.getTime(), n - i);
	        		} else {
	        			v = date2XAxisMap.get(date.getTime());
	        			xV[i] = v;
	        		}
	        		
	        		// serial pairs each dates array with the values array at the same position,
	        		// and null dates arrays also advance it.
	        		yV[i] = mValueList.get(serial)[i];
	        		
	        		// The label is month and day, each padded to two digits. A reused x position
	        		// gets the same label again.
	        		calendar.setTime(date);
	        		int month = calendar.get(java.util.Calendar.MONTH) + 1;
	        		int day = calendar.get(java.util.Calendar.DATE);
	        		String s = String.format("%02d-%02d", month, day);
	        		renderer.addXTextLabel((double)v, s);
	        	}
	        	
	        	serial++;
			}
        }
        
        String[] titles = mTitleList.toArray(new String[0]);
        // If series exist but none were given points, each gets a null x/y pair, so buildDataset
        // still sees one entry per title.
        if (titles.length > 0 && xValues.size() == 0) {
        	for (int i = 0; i < titles.length; i++) {
        		xValues.add(null);
        		yValues.add(null);
        	}
        }
        
        XYMultipleSeriesDataset dataset = AChartEngineUtil.buildDataset(titles, xValues, yValues);
        // The view and the intent are built from the same dataset and renderer.
        mGraphView = ChartFactory.getLineChartView(context, dataset, renderer);
        mIntent = ChartFactory.getLineChartIntent(context, dataset, renderer);
	}
	
	public View getView() {
		return mGraphView;
	}

	public Intent getIntent() {
		return mIntent;
	}
	
	/**
	 * Lowers yMin to leave room below the lowest point without going under zero for positive
	 * input. The gap is 0.5 when the range is under 5, half the range when yMin exceeds the range,
	 * and half of yMin otherwise. Examples: yMin 80, yMax 120 gives range 40 and gap 20, so the
	 * result is 60. yMin 0.3, yMax 1 gives 0.3 - 0.5 = -0.2, which is clamped to 0. A negative
	 * yMin is returned unchanged.
	 */
	public double calcYMin(double yMin, double yMax) {
		double diffY = 0.0;
		double deltaY = yMax - yMin;
		if (deltaY < 5.0) {
			diffY = 0.5;
		} else if (yMin > deltaY) {
			diffY = deltaY / 2.0;
		} else {
			diffY = yMin / 2.0;
		}
		
		if (yMin > 0 && yMin - diffY > 0) {
			return yMin - diffY;
		} else if (yMin < 0) {
			return yMin - 0;
		} else {
			return 0;
		}
	}
}
