/*
 * Stand-in for the AChartEngine charting library: the shapes drawn at the points of a series.
 */
package org.achartengine.chart;

public enum PointStyle {
	X, CIRCLE, TRIANGLE, SQUARE, DIAMOND, POINT
}
