/*
 * Stand-in for the AChartEngine charting library: makes line charts, as a View that draws them
 * or as an Intent that carries their data.
 */
package org.achartengine;

import android.content.Context;
import android.content.Intent;

import org.achartengine.chart.LineChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
	/** Intent extra: the chart type ("line"). */
	public static final String CHART = "chart";
	/** Intent extra: the XYMultipleSeriesDataset (Serializable). */
	public static final String DATASET = "dataset";
	/** Intent extra: the XYMultipleSeriesRenderer (Serializable). */
	public static final String RENDERER = "renderer";
	/** Intent extra: the chart title. */
	public static final String TITLE = "title";

	private ChartFactory() {
	}

	/**
	 * A View that draws the dataset as a line chart.
	 *
	 * @throws IllegalArgumentException when the dataset and the renderer have different numbers
	 *             of series
	 */
	public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		checkParameters(dataset, renderer);
		return new GraphicalView(context, new LineChart(dataset, renderer));
	}

	/**
	 * An Intent holding the chart's data as extras (CHART, DATASET, RENDERER, TITLE). No
	 * activity is named, since nothing here shows a chart from an Intent.
	 *
	 * @throws IllegalArgumentException as getLineChartView
	 */
	public static Intent getLineChartIntent(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		checkParameters(dataset, renderer);
		Intent intent = new Intent();
		intent.putExtra(CHART, LineChart.TYPE);
		intent.putExtra(DATASET, dataset);
		intent.putExtra(RENDERER, renderer);
		intent.putExtra(TITLE, renderer.getChartTitle());
		return intent;
	}

	private static void checkParameters(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		if (dataset == null || renderer == null
				|| dataset.getSeriesCount() != renderer.getSeriesRendererCount()) {
			throw new IllegalArgumentException(
					"Dataset and renderer should be not null and should have the same number of series");
		}
	}
}
