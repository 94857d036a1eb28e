/*
 * Draws a progress ring: a light full circle, a dark arc swept clockwise from twelve o'clock in
 * proportion to mProgress out of 100, and the percentage centered inside. Both setters clamp to
 * 0–100 and store into a volatile field. One invalidates directly; the other posts the invalidate,
 * for callers off the main thread. Every size is derived in onDraw from the smaller padded side.
 */
package com.oblerio.yixin.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 上传图片时显示进度的圆环，中间显示百分比。进度范围 0~100。
 */
public class CircleProgressBar extends View {
	/**
	 * Full-scale value. The sweep is 360 * progress / MAX degrees.
	 */
	private static final int MAX = 100;

	private static final int COLOR_RING = Color.parseColor("#C8E6C9");
	private static final int COLOR_PROGRESS = Color.parseColor("#2E7D32");

	/** 可能由上传线程写入，onDraw 在主线程读取 */
	private volatile int mProgress = 0;

	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setColor(COLOR_RING);
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
		mProgressPaint.setColor(COLOR_PROGRESS);
		mTextPaint.setColor(COLOR_PROGRESS);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * 设置进度（主线程调用），超出 0~100 的值按边界处理
	 */
	public void setProgress(int progress) {
		mProgress = clamp(progress);
		invalidate();
	}

	/**
	 * 在非 UI 线程设置进度，重绘交给主线程
	 */
	public void setProgressNotInUiThread(int progress) {
		mProgress = clamp(progress);
		postInvalidate();
	}

	/**
	 * For example, -5 becomes 0, 150 becomes 100, and 42 is unchanged.
	 */
	private static int clamp(int progress) {
		if (progress < 0) {
			return 0;
		}
		return progress > MAX ? MAX : progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int size = Math.min(width, height);
		// A zero or negative content size, for example before layout or when padding fills the
		// view, draws nothing.
		if (size <= 0) {
			return;
		}
		// 圆环宽度取直径的 1/10
		float stroke = size / 10f;
		mRingPaint.setStrokeWidth(stroke);
		mProgressPaint.setStrokeWidth(stroke);
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		// The stroke width is subtracted so the stroke's outer edge fits inside. With size 200,
		// the stroke is 20 and the radius 90, so the stroke spans 80 to 100 pixels from the
		// center.
		float radius = (size - stroke) / 2f;
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);

		canvas.drawCircle(cx, cy, radius, mRingPaint);
		// Read once so the arc and the text use the same value even if the upload thread writes in
		// between.
		int progress = mProgress;
		// 从 12 点方向顺时针绘制
		canvas.drawArc(mOval, -90, 360f * progress / MAX, false, mProgressPaint);

		// The text size is a quarter of the side, e.g. 50px for a 200px ring. At progress 42 the
		// arc above sweeps 151.2 degrees.
		mTextPaint.setTextSize(size / 4f);
		// 文字基线下移半个字高，使其垂直居中
		float baseline = cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
		canvas.drawText(progress + "%", cx, baseline, mTextPaint);
	}
}
