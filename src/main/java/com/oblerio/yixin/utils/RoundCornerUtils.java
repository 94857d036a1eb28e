/*
 * Builds rounded-corner drawables from resources. getRoundCornerDrawable decodes the resource as a
 * bitmap, or renders it through drawableToBitmap when it is not a bitmap. toRoundCorner then masks
 * it with a rounded rectangle.
 */
package com.oblerio.yixin.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 圆角图片
 */
public class RoundCornerUtils {

	/** 资源没有固有尺寸 (如 shape) 时使用的边长 */
	private static final int DEFAULT_SIZE = 96;

	private RoundCornerUtils() {
	}

	/**
	 * 把图片资源做成圆角的 Drawable (如默认头像)。圆角半径超过短边的一半时按一半算, 即圆形。
	 */
	public static Drawable getRoundCornerDrawable(Context context, int resId, float radius) {
		Resources res = context.getResources();
		Bitmap src = BitmapFactory.decodeResource(res, resId);
		// Non-bitmap resources such as XML shapes decode to null and are drawn onto a canvas
		// instead.
		if (src == null) {
			src = drawableToBitmap(res.getDrawable(resId));
		}
		return new BitmapDrawable(res, toRoundCorner(src, radius));
	}

	private static Bitmap drawableToBitmap(Drawable drawable) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		// Drawables with no intrinsic size are rendered at 96x96.
		if (w <= 0 || h <= 0) {
			w = DEFAULT_SIZE;
			h = DEFAULT_SIZE;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	private static Bitmap toRoundCorner(Bitmap src, float radius) {
		int w = src.getWidth();
		int h = src.getHeight();
		// Caps the radius at half the short side. A 100x60 image with radius 50 uses 30, which
		// makes the short ends fully round.
		float r = Math.min(radius, Math.min(w, h) / 2f);
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		// Draws the opaque rounded-rectangle mask first.
		canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
		// SRC_IN keeps source pixels only where the mask was drawn, so the corners stay
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, 0, 0, paint);
		return output;
	}
}
