/*
 * Stand-in for the AChartEngine charting library: the settings of a whole XY chart (titles,
 * ranges, colours, labels, margins, text sizes) and one XYSeriesRenderer per series.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Sizes are in pixels. Axis ranges that are not set are taken from the data.
 */
public class XYMultipleSeriesRenderer implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<XYSeriesRenderer> mSeriesRenderers = new ArrayList<XYSeriesRenderer>();
	private String mChartTitle = "";
	private String mXTitle = "";
	private String mYTitle = "";
	private double mXAxisMin = Double.NaN;
	private double mXAxisMax = Double.NaN;
	private double mYAxisMin = Double.NaN;
	private double mYAxisMax = Double.NaN;
	private int mAxesColor = Color.LTGRAY;
	private int mLabelsColor = Color.LTGRAY;
	private int mXLabelsColor = Color.LTGRAY;
	private int mYLabelsColor = Color.LTGRAY;
	private int mXLabels = 5;
	private int mYLabels = 5;
	private boolean mShowGrid;
	private Paint.Align mXLabelsAlign = Paint.Align.CENTER;
	private Paint.Align mYLabelsAlign = Paint.Align.CENTER;
	private float mXLabelsAngle;
	private boolean mPanXEnabled = true;
	private boolean mPanYEnabled = true;
	private boolean mZoomXEnabled = true;
	private boolean mZoomYEnabled = true;
	private boolean mApplyBackgroundColor;
	private int mBackgroundColor = Color.BLACK;
	private int mMarginsColor = Color.TRANSPARENT;
	private int[] mMargins = { 20, 30, 10, 20 };
	private float mChartTitleTextSize = 15;
	private float mLabelsTextSize = 10;
	private float mLegendTextSize = 12;
	private float mAxisTitleTextSize = 12;
	private float mXLabelsPadding;
	private float mPointSize = 3;
	private final TreeMap<Double, String> mXTextLabels = new TreeMap<Double, String>();

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		mSeriesRenderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return mSeriesRenderers.size();
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return mSeriesRenderers.get(index);
	}

	public String getChartTitle() {
		return mChartTitle;
	}

	public void setChartTitle(String title) {
		mChartTitle = title;
	}

	public String getXTitle() {
		return mXTitle;
	}

	public void setXTitle(String title) {
		mXTitle = title;
	}

	public String getYTitle() {
		return mYTitle;
	}

	public void setYTitle(String title) {
		mYTitle = title;
	}

	public double getXAxisMin() {
		return mXAxisMin;
	}

	public void setXAxisMin(double min) {
		mXAxisMin = min;
	}

	public double getXAxisMax() {
		return mXAxisMax;
	}

	public void setXAxisMax(double max) {
		mXAxisMax = max;
	}

	public double getYAxisMin() {
		return mYAxisMin;
	}

	public void setYAxisMin(double min) {
		mYAxisMin = min;
	}

	public double getYAxisMax() {
		return mYAxisMax;
	}

	public void setYAxisMax(double max) {
		mYAxisMax = max;
	}

	public boolean isMinXSet() {
		return !Double.isNaN(mXAxisMin);
	}

	public boolean isMaxXSet() {
		return !Double.isNaN(mXAxisMax);
	}

	public boolean isMinYSet() {
		return !Double.isNaN(mYAxisMin);
	}

	public boolean isMaxYSet() {
		return !Double.isNaN(mYAxisMax);
	}

	public int getAxesColor() {
		return mAxesColor;
	}

	public void setAxesColor(int color) {
		mAxesColor = color;
	}

	/** The colour of the titles (chart and axes). */
	public int getLabelsColor() {
		return mLabelsColor;
	}

	/** Sets the colour of the titles and of both axes' labels. */
	public void setLabelsColor(int color) {
		mLabelsColor = color;
		mXLabelsColor = color;
		mYLabelsColor = color;
	}

	public int getXLabelsColor() {
		return mXLabelsColor;
	}

	public void setXLabelsColor(int color) {
		mXLabelsColor = color;
	}

	/** The colour of the y labels; this chart has one y scale. */
	public int getYLabelsColor(int scale) {
		return mYLabelsColor;
	}

	/** Sets the colour of the y labels; this chart has one y scale, so every scale is that one. */
	public void setYLabelsColor(int scale, int color) {
		mYLabelsColor = color;
	}

	/** The number of numeric x labels; 0 shows only the text labels. */
	public int getXLabels() {
		return mXLabels;
	}

	public void setXLabels(int xLabels) {
		mXLabels = xLabels;
	}

	/** The number of numeric y labels, about. */
	public int getYLabels() {
		return mYLabels;
	}

	public void setYLabels(int yLabels) {
		mYLabels = yLabels;
	}

	public boolean isShowGrid() {
		return mShowGrid;
	}

	public void setShowGrid(boolean showGrid) {
		mShowGrid = showGrid;
	}

	public Paint.Align getXLabelsAlign() {
		return mXLabelsAlign;
	}

	public void setXLabelsAlign(Paint.Align align) {
		mXLabelsAlign = align;
	}

	public Paint.Align getYLabelsAlign() {
		return mYLabelsAlign;
	}

	public void setYLabelsAlign(Paint.Align align) {
		mYLabelsAlign = align;
	}

	public float getXLabelsAngle() {
		return mXLabelsAngle;
	}

	public void setXLabelsAngle(float angle) {
		mXLabelsAngle = angle;
	}

	public boolean isPanXEnabled() {
		return mPanXEnabled;
	}

	public boolean isPanYEnabled() {
		return mPanYEnabled;
	}

	public void setPanEnabled(boolean enabledX, boolean enabledY) {
		mPanXEnabled = enabledX;
		mPanYEnabled = enabledY;
	}

	public boolean isZoomXEnabled() {
		return mZoomXEnabled;
	}

	public boolean isZoomYEnabled() {
		return mZoomYEnabled;
	}

	public void setZoomEnabled(boolean enabledX, boolean enabledY) {
		mZoomXEnabled = enabledX;
		mZoomYEnabled = enabledY;
	}

	public boolean isApplyBackgroundColor() {
		return mApplyBackgroundColor;
	}

	public void setApplyBackgroundColor(boolean apply) {
		mApplyBackgroundColor = apply;
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	public int getMarginsColor() {
		return mMarginsColor;
	}

	public void setMarginsColor(int color) {
		mMarginsColor = color;
	}

	/** Margins in the order top, left, bottom, right. */
	public int[] getMargins() {
		return mMargins.clone();
	}

	public void setMargins(int[] margins) {
		if (margins == null || margins.length < 4) {
			throw new IllegalArgumentException("margins need top, left, bottom and right");
		}
		mMargins = margins.clone();
	}

	public float getChartTitleTextSize() {
		return mChartTitleTextSize;
	}

	public float getLabelsTextSize() {
		return mLabelsTextSize;
	}

	public void setLabelsTextSize(float size) {
		mLabelsTextSize = size;
	}

	public float getLegendTextSize() {
		return mLegendTextSize;
	}

	public void setLegendTextSize(float size) {
		mLegendTextSize = size;
	}

	public float getAxisTitleTextSize() {
		return mAxisTitleTextSize;
	}

	public void setAxisTitleTextSize(float size) {
		mAxisTitleTextSize = size;
	}

	/** The distance between the x axis and the x labels. */
	public float getXLabelsPadding() {
		return mXLabelsPadding;
	}

	public void setXLabelsPadding(float padding) {
		mXLabelsPadding = padding;
	}

	/** The radius of the point shapes. */
	public float getPointSize() {
		return mPointSize;
	}

	public void setPointSize(float size) {
		mPointSize = size;
	}

	/** Shows text at x on the x axis; a second label at the same x replaces the first. */
	public synchronized void addXTextLabel(double x, String text) {
		mXTextLabels.put(x, text);
	}

	/** The text labels, ordered by x. */
	public synchronized Map<Double, String> getXTextLabels() {
		return new TreeMap<Double, String>(mXTextLabels);
	}
}
