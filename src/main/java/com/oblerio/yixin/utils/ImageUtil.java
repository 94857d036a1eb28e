/*
 * Static image helpers used around photo picking, saving, decoding, downloading, blurring and QR
 * generation. Some chain together: getPhotoPath resolves a picked Uri to a file path, falling back
 * to copyToCache, and getBitmapFromFile can then decode that path. savePhotoDetail writes a JPEG,
 * and addImage and updateGallery expose it in the media library. blur delegates each direction to
 * boxBlur, and all stream cleanup goes through closeQuietly. Errors are mostly logged and reported
 * as null rather than thrown.
 */
package com.oblerio.yixin.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.oblerio.yixin.common.utils.DensityUtil;
import com.oblerio.yixin.utils.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 图片工具: 保存、相册、解码、下载、模糊、二维码
 */
public class ImageUtil {
	private static final String TAG = "ImageUtil";

	/** 去掉 <a ...> 和 </a> 标签, 保留链接文字 */
	private static final Pattern LINK_TAG = Pattern.compile("(?i)</?a(\\s[^>]*)?>");

	private ImageUtil() {
	}

	/**
	 * 把图片按 JPEG 保存为 dirPath/fileName (目录不存在时创建)。
	 * 先用 quality 压缩, 结果大于 maxSizeKb (KB) 时每次降低 10 再压缩, 质量最低到 10。
	 *
	 * @throws IOException 图片为 null 或写文件失败
	 */
	public static void savePhotoDetail(Bitmap bitmap, String dirPath, String fileName,
			long maxSizeKb, int quality) throws IOException {
		if (bitmap == null) {
			throw new IOException("no bitmap to save as " + fileName);
		}
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Clamps quality into 10..100, so 150 becomes 100 and 0 becomes 10.
		int q = Math.max(10, Math.min(100, quality));
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, q, baos);
		// Size is checked in whole KB, and a maxSizeKb of 0 or less disables the loop. Starting at
		// 90 with a 100 KB limit and 250 KB output, the loop tries 80, 70 and so on, stopping once
		// the output is at most 100 KB or q reaches 10.
		while (maxSizeKb > 0 && baos.size() / 1024 > maxSizeKb && q > 10) {
			q -= 10;
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, q, baos);
		}
		// Writes the last compressed buffer even if it is still over the limit.
		FileOutputStream fos = new FileOutputStream(new File(dir, fileName));
		try {
			baos.writeTo(fos);
			fos.flush();
		} finally {
			fos.close();
		}
	}

	/**
	 * 取得所选/所拍图片的文件路径: file Uri 直接取路径; content Uri 读媒体库的 DATA 列,
	 * 读不到时把内容复制到应用缓存目录再返回该文件路径。都不行时返回 null。
	 */
	public static String getPhotoPath(ContentResolver cr, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A Uri with no scheme is treated as a bare file path.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = cr.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index >= 0) {
					String path = cursor.getString(index);
					// Only a path that exists on disk is accepted. Otherwise control falls through
					// to copying the content.
					if (path != null && new File(path).exists()) {
						return path;
					}
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "getPhotoPath: " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Reached on a missing column, a missing file, an empty cursor or a query exception.
		return copyToCache(cr, uri);
	}

	private static String copyToCache(ContentResolver cr, Uri uri) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = cr.openInputStream(uri);
			if (in == null) {
				return null;
			}
			File dir = new File(CacheMan.getInstance().getCacheRoot());
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The millisecond timestamp keeps successive picks from overwriting each other. The
			// extension is ".jpg" whatever the content type.
			File file = new File(dir, "pick_" + System.currentTimeMillis() + ".jpg");
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at end of stream, which ends the loop.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			LogUtil.e(TAG, "copyToCache: " + e.getMessage());
			return null;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * Swallows close failures so that cleanup in finally cannot replace the method's return value.
	 */
	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * 把 directory/filename 处的照片登记到系统媒体库, 返回其 content Uri;
	 * 登记失败时返回该文件的 file Uri。
	 */
	public static Uri addImage(ContentResolver cr, String title, String displayName, long dateTaken,
			Location location, int orientation, String directory, String filename) {
		File file = new File(directory, filename);
		// A capacity of 9 covers every key that can be put below, including optional size and
		// location.
		ContentValues values = new ContentValues(9);
		values.put(MediaStore.Images.Media.TITLE, title);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
		values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.ORIENTATION, orientation);
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		// Size is recorded only when the file is already written.
		if (file.exists()) {
			values.put(MediaStore.Images.Media.SIZE, file.length());
		}
		if (location != null) {
			values.put(MediaStore.Images.Media.LATITUDE, location.getLatitude());
			values.put(MediaStore.Images.Media.LONGITUDE, location.getLongitude());
		}
		try {
			Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			if (uri != null) {
				return uri;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "addImage: " + e.getMessage());
		}
		// Reached when insert returns null or throws, so the caller always receives a usable Uri.
		return Uri.fromFile(file);
	}

	/**
	 * 通知媒体扫描器扫描该图片, 使其出现在相册中。
	 */
	public static void updateGallery(Context context, Uri uri) {
		if (context == null || uri == null) {
			return;
		}
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
	}

	/**
	 * 解码图片文件。reqWidth/reqHeight 都大于 0 时按其计算采样率 (2 的幂, 解码结果不小于要求的尺寸),
	 * 否则使用 sampleSize。文件不存在或不能解码时返回 null。
	 */
	public static Bitmap getBitmapFromFile(String path, Bitmap.Config config, int sampleSize,
			int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sampleSize below 1 becomes 1. This value is used only when no target size is given.
		int inSampleSize = Math.max(1, sampleSize);
		if (reqWidth > 0 && reqHeight > 0) {
			// The bounds-only pass fills outWidth and outHeight without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			inSampleSize = 1;
			if (options.outWidth > 0 && options.outHeight > 0) {
				// Doubles while both halved sides still meet the request. For 4000x3000 with a
				// request of 1000x700: 2 works (2000, 1500), 4 works (1000, 750), and 8 fails
				// (500), so the result is 4 and the decode is about 1000x750.
				while (options.outWidth / (inSampleSize * 2) >= reqWidth
						&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
					inSampleSize *= 2;
				}
			}
			// Must be cleared, or the second decode would again return only bounds and a null
			// bitmap.
			options.inJustDecodeBounds = false;
		}
		options.inSampleSize = inSampleSize;
		if (config != null) {
			options.inPreferredConfig = config;
		}
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 下载网络图片 (阻塞, 不要在主线程调用)。失败时返回 null。
	 */
	public static Bitmap getNetWorkBitmap(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoInput(true);
			conn.connect();
			// Any status other than 200 returns null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = conn.getInputStream();
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			LogUtil.e(TAG, "getNetWorkBitmap: " + e.getMessage());
			return null;
		} finally {
			// Runs on every path, including the early returns.
			closeQuietly(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 返回模糊后的新图片, 尺寸与原图相同 (原图不变), 用作头部背景。
	 * 做法: 缩小 8 倍, 三次盒式模糊, 再放大回原尺寸。
	 */
	public static Bitmap blur(Context context, Bitmap bitmap, View view) {
		// A scale of 8 and a radius of 2 give a 5-pixel averaging window on the small copy. Three
		// horizontal and vertical passes smooth out the blocky look of a single box pass.
		final int scale = 8;
		final int radius = 2;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// max(1) keeps images narrower or shorter than 8 px valid. An 800x400 source works on a
		// 100x50 copy.
		int w = Math.max(1, width / scale);
		int h = Math.max(1, height / scale);
		Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
		int[] pixels = new int[w * h];
		small.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pixels, w, h, radius, true);
			boxBlur(pixels, w, h, radius, false);
		}
		Bitmap blurred = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		// createScaledBitmap can return its input when no scaling is needed. Recycling only a
		// distinct copy keeps the caller's bitmap alive.
		if (small != bitmap) {
			small.recycle();
		}
		Bitmap result = Bitmap.createScaledBitmap(blurred, width, height, true);
		if (result != blurred) {
			blurred.recycle();
		}
		return result;
	}

	/** 一个方向上的盒式模糊, 边缘按最近的像素延伸 */
	private static void boxBlur(int[] pixels, int w, int h, int radius, boolean horizontal) {
		// Horizontal passes walk h rows of w pixels each, and vertical passes walk w columns of h
		// pixels each.
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		int[] a = new int[len];
		int[] r = new int[len];
		int[] g = new int[len];
		int[] b = new int[len];
		int div = radius * 2 + 1;
		for (int line = 0; line < lines; line++) {
			// Channels are copied out first, so pixels written back during this line do not feed
			// into their neighbours' averages.
			for (int i = 0; i < len; i++) {
				int p = pixels[horizontal ? line * w + i : i * w + line];
				// Unsigned shift keeps alpha in 0..255 even though the packed int is negative for
				// opaque pixels.
				a[i] = p >>> 24;
				r[i] = (p >> 16) & 0xFF;
				g[i] = (p >> 8) & 0xFF;
				b[i] = p & 0xFF;
			}
			for (int i = 0; i < len; i++) {
				int sa = 0, sr = 0, sg = 0, sb = 0;
				for (int k = -radius; k <= radius; k++) {
					// Clamps to the line's ends. At i=0 with radius 2, j is 0, 0, 0, 1, 2, so the
					// edge pixel counts three times.
					int j = Math.min(len - 1, Math.max(0, i + k));
					sa += a[j];
					sr += r[j];
					sg += g[j];
					sb += b[j];
				}
				// Each sum is at most 255×5, so dividing by div gives a channel back in 0..255
				// before repacking.
				pixels[horizontal ? line * w + i : i * w + line] =
						((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
			}
		}
	}

	/**
	 * 生成 size x size 像素的二维码图片 (内容按 UTF-8 编码, 纠错等级 M, 四周留 4 个模块的白边)。
	 * 内容为空时返回 null; size 不大于 0 时每个模块 8 像素。
	 */
	public static Bitmap createQRImage(String content, int size) {
		if (content == null || content.length() == 0) {
			return null;
		}
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
		BitMatrix matrix;
		try {
			// Negative sizes are passed as 0, which makes the writer produce its smallest
			// rendering at one pixel per module.
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, Math.max(0, size),
					Math.max(0, size), hints);
			if (size <= 0) {
				// Re-encodes at eight times that minimal width and height to get 8 px per module.
				matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, matrix.getWidth() * 8,
						matrix.getHeight() * 8, hints);
			}
		} catch (WriterException e) {
			LogUtil.e(TAG, "createQRImage: " + e.getMessage());
			return null;
		}
		int w = matrix.getWidth(), h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Set modules become opaque black and the rest opaque white.
				pixels[y * w + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
			}
		}
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}

	/**
	 * 去掉内容中的超链接标签 (<a href=...> 与 </a>), 链接文字保留。null 原样返回。
	 */
	public static String removeLinkFromContent(String content) {
		if (content == null) {
			return null;
		}
		return LINK_TAG.matcher(content).replaceAll("");
	}

	/**
	 * 圆角显示图片的 Universal-Image-Loader 选项 (圆角 8dp, 内存和磁盘缓存)。
	 */
	public static DisplayImageOptions getRoundDisplayImageOptions(Context context) {
		// Power-of-two sampling lets the loader decode large images smaller before the corners are
		// rounded. The 8 dp radius is converted to pixels for this context's density.
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 8)))
				.build();
	}
}
