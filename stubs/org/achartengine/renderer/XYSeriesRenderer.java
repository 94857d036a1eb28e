/*
 * Stand-in for the AChartEngine charting library: how one series is drawn.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

import java.io.Serializable;

/**
 * Holds only a series' colour, point style and point-fill flag, with plain getters and setters.
 */
public class XYSeriesRenderer implements Serializable {
	private static final long serialVersionUID = 1L;

	private int mColor = Color.BLUE;
	private PointStyle mPointStyle = PointStyle.POINT;
	private boolean mFillPoints;

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public PointStyle getPointStyle() {
		return mPointStyle;
	}

	public void setPointStyle(PointStyle style) {
		mPointStyle = style;
	}

	public boolean isFillPoints() {
		return mFillPoints;
	}

	public void setFillPoints(boolean fill) {
		mFillPoints = fill;
	}
}
