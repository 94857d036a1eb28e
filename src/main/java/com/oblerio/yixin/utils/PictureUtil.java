/*
 * Prepares photos for upload. A photo can be decoded at reduced size with getSmallBitmap, its EXIF
 * orientation read from the same file with readPictureDegree, and that angle passed to
 * rotateBitmap to make it upright.
 */
package com.oblerio.yixin.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.oblerio.yixin.utils.log.LogUtil;

/**
 * 上传前的图片处理: 缩小、读取拍摄方向、旋转
 */
public class PictureUtil {
	private static final String TAG = "PictureUtil";

	/** 上传图片的目标尺寸 */
	private static final int UPLOAD_WIDTH = 480;
	private static final int UPLOAD_HEIGHT = 800;

	private PictureUtil() {
	}

	/**
	 * 按 480x800 采样解码图片 (inSampleSize 取 2 的幂), 解码失败返回 null。
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		options.inSampleSize = calculateInSampleSize(options, UPLOAD_WIDTH, UPLOAD_HEIGHT);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * 横竖不论, 使图片较短边不小于 reqWidth、较长边不小于 reqHeight 的最大 2 的幂。
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Comparing the short side with 480 and the long side with 800 makes portrait and
		// landscape photos reduce the same way. For 3000x4000: 2 works (1500, 2000), 4 works (750,
		// 1000), and 8 fails (375 < 480), giving 4.
		int width = Math.min(options.outWidth, options.outHeight);
		int height = Math.max(options.outWidth, options.outHeight);
		int inSampleSize = 1;
		// An unreadable file reports zero sizes and yields 1. The second decode then returns null.
		if (width <= 0 || height <= 0) {
			return inSampleSize;
		}
		while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * 读取照片 EXIF 中的拍摄方向, 返回需要顺时针旋转的角度 0/90/180/270。读不到时为 0。
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			// Any failure to read the file or its tags is caught, so the method falls back to 0.
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				break;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "readPictureDegree: " + e.getMessage());
		}
		return degree;
	}

	/**
	 * 顺时针旋转图片。角度为 0 或图片为 null 时原样返回; 旋转后原图被回收。
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		// Multiples of 360 need no rotation. Negative angles rotate counter-clockwise through
		// postRotate.
		if (bitmap == null || degree % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
				matrix, true);
		// The source is recycled only when a new bitmap was made. Callers must not use the passed
		// bitmap afterwards.
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}
}
