/*
 * Helpers for building AChartEngine line charts. buildRenderer makes one series renderer per
 * colour and buildDataset makes one series per title. The chart pairs them by index, so both
 * arrays should have the same length and order. setChartSettings then applies titles, axis ranges
 * and colours to the renderer.
 */
package com.oblerio.yixin.utils;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.List;

/**
 * AChartEngine 折线图的渲染器和数据集
 */
public class AChartEngineUtil {

	private AChartEngineUtil() {
	}

	/**
	 * 每条曲线一个 XYSeriesRenderer, 颜色和点的形状按下标对应。
	 */
	public static XYMultipleSeriesRenderer buildRenderer(int[] colors, PointStyle[] styles) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		// The number of series renderers equals colors.length, and styles only decorates them.
		int length = colors.length;
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			// A null styles array, a shorter styles array, or a null entry leaves that renderer
			// with its default point style.
			if (styles != null && i < styles.length && styles[i] != null) {
				r.setPointStyle(styles[i]);
			}
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	/**
	 * 设置标题、坐标轴范围和颜色。
	 */
	public static void setChartSettings(XYMultipleSeriesRenderer renderer, String title,
			String xTitle, String yTitle, double xMin, double xMax, double yMin, double yMax,
			int axesColor, int labelsColor) {
		renderer.setChartTitle(title);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
	}

	/**
	 * 每个标题一条曲线, 点取 xValues/yValues 中对应下标的数组。
	 * 列表较短或数组为 null 时该曲线没有点 (但仍加入, 与渲染器一一对应)。
	 */
	public static XYMultipleSeriesDataset buildDataset(String[] titles, List<double[]> xValues,
			List<double[]> yValues) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		for (int i = 0; i < titles.length; i++) {
			XYSeries series = new XYSeries(titles[i]);
			// A missing list entry yields a null array, which leaves the series empty but still
			// added.
			double[] xV = (xValues != null && i < xValues.size()) ? xValues.get(i) : null;
			double[] yV = (yValues != null && i < yValues.size()) ? yValues.get(i) : null;
			if (xV != null && yV != null) {
				// Extra values in the longer array are dropped. An x array of 5 and a y array of 3
				// give 3 points.
				int n = Math.min(xV.length, yV.length);
				for (int k = 0; k < n; k++) {
					series.add(xV[k], yV[k]);
				}
			}
			dataset.addSeries(series);
		}
		return dataset;
	}
}
