/*
 * Stand-in for the AChartEngine charting library: the View that shows a chart.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import org.achartengine.chart.LineChart;

public class GraphicalView extends View {
	private final LineChart mChart;

	public GraphicalView(Context context, LineChart chart) {
		super(context);
		mChart = chart;
	}

	public LineChart getChart() {
		return mChart;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mChart.draw(canvas, 0, 0, getWidth(), getHeight());
	}
}
