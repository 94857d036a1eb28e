/*
 * Stand-in for the AChartEngine charting library: draws a line chart on a Canvas (background,
 * margins, grid, axes, labels, titles, one polyline per series with its point shapes, legend).
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The x and y ranges are the renderer's where set, else the data's. A set range that would show
 * none of the points is replaced by the data's range (plus 5 %), so that the points stay in view.
 */
public class LineChart {
	public static final String TYPE = "line";

	private static final float LINE_WIDTH = 2f;
	private static final float LEGEND_SWATCH = 24f;

	private final XYMultipleSeriesDataset mDataset;
	private final XYMultipleSeriesRenderer mRenderer;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		mDataset = dataset;
		mRenderer = renderer;
	}

	public XYMultipleSeriesDataset getDataset() {
		return mDataset;
	}

	public XYMultipleSeriesRenderer getRenderer() {
		return mRenderer;
	}

	/**
	 * The x range shown: {min, max}.
	 */
	public double[] getXRange() {
		double[] data = dataBounds(true);
		return range(mRenderer.isMinXSet() ? mRenderer.getXAxisMin() : Double.NaN,
				mRenderer.isMaxXSet() ? mRenderer.getXAxisMax() : Double.NaN, data, true);
	}

	/**
	 * The y range shown: {min, max}.
	 */
	public double[] getYRange() {
		double[] data = dataBounds(false);
		return range(mRenderer.isMinYSet() ? mRenderer.getYAxisMin() : Double.NaN,
				mRenderer.isMaxYSet() ? mRenderer.getYAxisMax() : Double.NaN, data, false);
	}

	/**
	 * Takes no Paint and draws with the chart's own mPaint, unlike AChartEngine's chart draw
	 * method, which is passed the Paint to use.
	 */
	public void draw(Canvas canvas, int x, int y, int width, int height) {
		XYMultipleSeriesRenderer r = mRenderer;
		int[] margins = r.getMargins();
		float legendHeight = hasLegend() ? r.getLegendTextSize() * 2f : 0f;
		float left = x + margins[1];
		float top = y + margins[0];
		float right = x + width - margins[3];
		float bottom = y + height - margins[2] - legendHeight;

		mPaint.reset();
		mPaint.setAntiAlias(true);
		if (r.isApplyBackgroundColor()) {
			fill(canvas, x, y, x + width, y + height, r.getBackgroundColor());
		}
		if (Color.alpha(r.getMarginsColor()) != 0) {
			int mc = r.getMarginsColor();
			fill(canvas, x, y, x + width, top, mc);
			fill(canvas, x, bottom, x + width, y + height, mc);
			fill(canvas, x, top, left, bottom, mc);
			fill(canvas, right, top, x + width, bottom, mc);
		}
		if (right - left < 2 || bottom - top < 2) {
			return;
		}

		double[] xr = getXRange();
		double[] yr = getYRange();
		double sx = (right - left) / (xr[1] - xr[0]);
		double sy = (bottom - top) / (yr[1] - yr[0]);

		// titles
		String title = r.getChartTitle();
		if (title != null && title.length() > 0) {
			text(canvas, title, x + width / 2f, y + r.getChartTitleTextSize(), r.getChartTitleTextSize(),
					r.getLabelsColor(), Paint.Align.CENTER, 0);
		}
		String xTitle = r.getXTitle();
		if (xTitle != null && xTitle.length() > 0) {
			text(canvas, xTitle, (left + right) / 2f, y + height - legendHeight - 4, r.getAxisTitleTextSize(),
					r.getLabelsColor(), Paint.Align.CENTER, 0);
		}
		String yTitle = r.getYTitle();
		if (yTitle != null && yTitle.length() > 0) {
			// above the y axis, where the y labels cannot cover it
			text(canvas, yTitle, left + 4, top - 4, r.getAxisTitleTextSize(), r.getLabelsColor(),
					Paint.Align.LEFT, 0);
		}

		// y labels and horizontal grid
		int gridColor = Color.argb(0x50, Color.red(r.getAxesColor()), Color.green(r.getAxesColor()),
				Color.blue(r.getAxesColor()));
		float labelSize = r.getLabelsTextSize();
		if (r.getYLabels() > 0) {
			for (double v : ticks(yr[0], yr[1], r.getYLabels())) {
				float py = (float) (bottom - (v - yr[0]) * sy);
				if (r.isShowGrid()) {
					line(canvas, left, py, right, py, gridColor, 1f);
				}
				line(canvas, left - 4, py, left, py, r.getAxesColor(), 1f);
				float tx;
				if (r.getYLabelsAlign() == Paint.Align.RIGHT) {
					tx = left - 6;
				} else if (r.getYLabelsAlign() == Paint.Align.LEFT) {
					tx = x + 2;
				} else {
					tx = (x + left - 4) / 2f;
				}
				text(canvas, format(v), tx, py + labelSize / 3f, labelSize, r.getYLabelsColor(0),
						r.getYLabelsAlign(), 0);
			}
		}

		// x labels (numeric, then text) and vertical grid
		float labelY = bottom + labelSize * 4f / 3f + r.getXLabelsPadding();
		if (r.getXLabels() > 0) {
			for (double v : ticks(xr[0], xr[1], r.getXLabels())) {
				xLabel(canvas, format(v), (float) (left + (v - xr[0]) * sx), top, bottom, labelY, gridColor);
			}
		}
		for (Map.Entry<Double, String> e : r.getXTextLabels().entrySet()) {
			double v = e.getKey();
			if (v >= xr[0] && v <= xr[1]) {
				xLabel(canvas, e.getValue(), (float) (left + (v - xr[0]) * sx), top, bottom, labelY, gridColor);
			}
		}

		// axes
		line(canvas, left, top, left, bottom, r.getAxesColor(), 1f);
		line(canvas, left, bottom, right, bottom, r.getAxesColor(), 1f);

		// series, clipped to the plot area (plus room for the point shapes)
		float pad = r.getPointSize() + LINE_WIDTH;
		canvas.save();
		canvas.clipRect(left - pad, top - pad, right + pad, bottom + pad);
		int count = Math.min(mDataset.getSeriesCount(), r.getSeriesRendererCount());
		for (int i = 0; i < count; i++) {
			XYSeries series = mDataset.getSeriesAt(i);
			XYSeriesRenderer sr = r.getSeriesRendererAt(i);
			int n = series.getItemCount();
			float[] px = new float[n];
			float[] py = new float[n];
			for (int k = 0; k < n; k++) {
				px[k] = (float) (left + (series.getX(k) - xr[0]) * sx);
				py[k] = (float) (bottom - (series.getY(k) - yr[0]) * sy);
			}
			if (n > 1) {
				Path path = new Path();
				path.moveTo(px[0], py[0]);
				for (int k = 1; k < n; k++) {
					path.lineTo(px[k], py[k]);
				}
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(LINE_WIDTH);
				mPaint.setColor(sr.getColor());
				canvas.drawPath(path, mPaint);
			}
			for (int k = 0; k < n; k++) {
				point(canvas, sr, px[k], py[k], r.getPointSize());
			}
		}
		canvas.restore();

		// legend
		if (legendHeight > 0) {
			float lx = left;
			float ly = y + height - legendHeight / 2f;
			float legendSize = r.getLegendTextSize();
			for (int i = 0; i < count; i++) {
				XYSeriesRenderer sr = r.getSeriesRendererAt(i);
				String t = mDataset.getSeriesAt(i).getTitle();
				line(canvas, lx, ly, lx + LEGEND_SWATCH, ly, sr.getColor(), LINE_WIDTH);
				point(canvas, sr, lx + LEGEND_SWATCH / 2f, ly, Math.min(r.getPointSize(), legendSize / 3f));
				lx += LEGEND_SWATCH + 4;
				if (t != null && t.length() > 0) {
					text(canvas, t, lx, ly + legendSize / 3f, legendSize, r.getLabelsColor(), Paint.Align.LEFT, 0);
					mPaint.setTextSize(legendSize);
					lx += mPaint.measureText(t);
				}
				lx += 12;
			}
		}
	}

	private boolean hasLegend() {
		int count = Math.min(mDataset.getSeriesCount(), mRenderer.getSeriesRendererCount());
		for (int i = 0; i < count; i++) {
			String t = mDataset.getSeriesAt(i).getTitle();
			if (t != null && t.length() > 0) {
				return true;
			}
		}
		return false;
	}

	private void xLabel(Canvas canvas, String label, float px, float top, float bottom, float labelY, int gridColor) {
		XYMultipleSeriesRenderer r = mRenderer;
		if (r.isShowGrid()) {
			line(canvas, px, top, px, bottom, gridColor, 1f);
		}
		line(canvas, px, bottom, px, bottom + 4, r.getAxesColor(), 1f);
		text(canvas, label, px, labelY, r.getLabelsTextSize(), r.getXLabelsColor(), r.getXLabelsAlign(),
				r.getXLabelsAngle());
	}

	private void point(Canvas canvas, XYSeriesRenderer sr, float px, float py, float size) {
		PointStyle style = sr.getPointStyle() != null ? sr.getPointStyle() : PointStyle.POINT;
		mPaint.setColor(sr.getColor());
		mPaint.setStrokeWidth(LINE_WIDTH);
		mPaint.setStyle(sr.isFillPoints() ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
		Path path;
		switch (style) {
		case CIRCLE:
			canvas.drawCircle(px, py, size, mPaint);
			break;
		case SQUARE:
			canvas.drawRect(px - size, py - size, px + size, py + size, mPaint);
			break;
		case TRIANGLE:
			path = new Path();
			path.moveTo(px, py - size);
			path.lineTo(px - size, py + size * 0.8f);
			path.lineTo(px + size, py + size * 0.8f);
			path.close();
			canvas.drawPath(path, mPaint);
			break;
		case DIAMOND:
			path = new Path();
			path.moveTo(px, py - size);
			path.lineTo(px + size, py);
			path.lineTo(px, py + size);
			path.lineTo(px - size, py);
			path.close();
			canvas.drawPath(path, mPaint);
			break;
		case X:
			mPaint.setStyle(Paint.Style.STROKE);
			canvas.drawLine(px - size, py - size, px + size, py + size, mPaint);
			canvas.drawLine(px - size, py + size, px + size, py - size, mPaint);
			break;
		default:
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(px, py, LINE_WIDTH, mPaint);
			break;
		}
	}

	private void fill(Canvas canvas, float l, float t, float r, float b, int color) {
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(color);
		canvas.drawRect(new RectF(l, t, r, b), mPaint);
	}

	private void line(Canvas canvas, float x0, float y0, float x1, float y1, int color, float width) {
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(width);
		mPaint.setColor(color);
		canvas.drawLine(x0, y0, x1, y1, mPaint);
	}

	private void text(Canvas canvas, String s, float tx, float ty, float size, int color, Paint.Align align,
			float angle) {
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(color);
		mPaint.setTextSize(size);
		mPaint.setTextAlign(align != null ? align : Paint.Align.LEFT);
		if (angle != 0) {
			canvas.save();
			canvas.rotate(angle, tx, ty);
			canvas.drawText(s, tx, ty, mPaint);
			canvas.restore();
		} else {
			canvas.drawText(s, tx, ty, mPaint);
		}
		mPaint.setTextAlign(Paint.Align.LEFT);
	}

	/** {min, max} of the points' x (with the text labels) or y; null when there are no points. */
	private double[] dataBounds(boolean forX) {
		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < mDataset.getSeriesCount(); i++) {
			XYSeries s = mDataset.getSeriesAt(i);
			for (int k = 0; k < s.getItemCount(); k++) {
				double v = forX ? s.getX(k) : s.getY(k);
				min = Math.min(min, v);
				max = Math.max(max, v);
			}
		}
		if (forX) {
			for (Double v : mRenderer.getXTextLabels().keySet()) {
				min = Math.min(min, v);
				max = Math.max(max, v);
			}
		}
		return min <= max ? new double[] { min, max } : null;
	}

	private double[] range(double setMin, double setMax, double[] data, boolean forX) {
		double min = !Double.isNaN(setMin) ? setMin : data != null ? data[0] : 0;
		double max = !Double.isNaN(setMax) ? setMax : data != null ? data[1] : 1;
		// A range set on the renderer that leaves every point out is swapped here for the data's
		// range plus 5 % on each side, unlike AChartEngine, which draws a set axis range as given
		// even when no point falls inside it.
		if (data != null && !showsAnyPoint(min, max, forX)) {
			// a little room so that the outer points are not drawn on the frame
			double room = (data[1] - data[0]) * 0.05;
			min = data[0] - room;
			max = data[1] + room;
		}
		if (!(max > min)) {
			double c = min;
			min = c - 1;
			max = c + 1;
		}
		return new double[] { min, max };
	}

	private boolean showsAnyPoint(double min, double max, boolean forX) {
		boolean any = false;
		for (int i = 0; i < mDataset.getSeriesCount(); i++) {
			XYSeries s = mDataset.getSeriesAt(i);
			for (int k = 0; k < s.getItemCount(); k++) {
				any = true;
				double v = forX ? s.getX(k) : s.getY(k);
				if (v >= min && v <= max) {
					return true;
				}
			}
		}
		return !any;
	}

	/** About count round values from min to max. */
	private static List<Double> ticks(double min, double max, int count) {
		List<Double> result = new ArrayList<Double>();
		double rough = (max - min) / count;
		if (!(rough > 0) || Double.isInfinite(rough)) {
			return result;
		}
		double mag = Math.pow(10, Math.floor(Math.log10(rough)));
		double residual = rough / mag;
		double step = (residual < 1.5 ? 1 : residual < 3 ? 2 : residual < 7 ? 5 : 10) * mag;
		double start = Math.ceil(min / step) * step;
		for (int i = 0; i <= count * 3; i++) {
			double v = start + i * step;
			if (v > max + step * 1e-9) {
				break;
			}
			// round away the binary noise of the multiplication
			v = Math.round(v / step) * step;
			result.add(v == 0 ? 0.0 : v);
		}
		return result;
	}

	private static String format(double v) {
		if (v == Math.rint(v) && Math.abs(v) < 1e15) {
			return Long.toString((long) v);
		}
		String s = String.format(java.util.Locale.US, "%.2f", v);
		while (s.endsWith("0")) {
			s = s.substring(0, s.length() - 1);
		}
		return s.endsWith(".") ? s.substring(0, s.length() - 1) : s;
	}
}
