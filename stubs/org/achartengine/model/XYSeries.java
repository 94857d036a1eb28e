/*
 * Stand-in for the AChartEngine charting library: one titled series of (x, y) points.
 */
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Points are kept sorted by x (points with equal x keep the order they were added in), so that
 * the line runs from left to right.
 */
public class XYSeries implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String mTitle;
	private final List<double[]> mPoints = new ArrayList<double[]>();

	public XYSeries(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public synchronized void add(double x, double y) {
		int i = mPoints.size();
		while (i > 0 && mPoints.get(i - 1)[0] > x) {
			i--;
		}
		mPoints.add(i, new double[] { x, y });
	}

	public synchronized int getItemCount() {
		return mPoints.size();
	}

	public synchronized double getX(int index) {
		return mPoints.get(index)[0];
	}

	public synchronized double getY(int index) {
		return mPoints.get(index)[1];
	}
}
