/*
 * Full-screen viewer for a single image passed as an Intent extra. onCreate turns the extra into a
 * URI with toImageUri, then hands it to the shared ImageLoader with options tuned for large
 * images. A listener shows the progress bar while loading and hides it on every outcome, and it
 * also shows a toast on failure. A tap anywhere on the root layout closes the screen.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.http.YixinClient;
import com.oblerio.yixinhealthy.R;

import java.io.File;

/**
 * 全屏查看一张图片。
 * 额外参数 "path_str"：网络图片地址 (http://...)、本地文件 ("file://" + 路径) 或 ImageLoader 认识的其它地址
 * (drawable://...)。单击图片关闭。
 */
public class ImageViewActivity extends Activity {

	/**
	 * Callers put the image path under this key. It may be a full URI, a local absolute path or a
	 * server-relative path.
	 */
	public static final String EXTRA_PATH = "path_str";

	/**
	 * Uses the process-wide singleton, so disk-cached images are shared with the other screens
	 * that use it.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	private ImageView mImageView;
	private ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Hides the status bar. Together with the no-title feature, the image uses the whole
		// screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_image_view);

		mImageView = (ImageView) findViewById(R.id.iv_image);
		mProgressBar = (ProgressBar) findViewById(R.id.pb_loading);
		// 单击任意位置返回
		findViewById(R.id.layout_root).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 大图：不缓存到内存, 按 2 的幂缩小解码, 避免内存溢出
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.image_holder)
				.showImageForEmptyUri(R.drawable.image_holder)
				.cacheInMemory(false).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// RGB_565 takes 2 bytes per pixel, so a 4000×3000 bitmap needs 24,000,000 bytes instead of
		// the 48,000,000 needed at ARGB_8888, before any power-of-two downsampling.
		String uri = toImageUri(getIntent().getStringExtra(EXTRA_PATH));
		// For a null or empty URI, ImageLoader shows the placeholder set for empty URIs. The
		// listener still hides the progress bar when loading finishes.
		mImageLoader.displayImage(uri, mImageView, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				mProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				mProgressBar.setVisibility(View.GONE);
				// The application context is used so that the toast is not tied to this activity,
				// which the user may already be closing.
				ToastUtil.show2Bottom(getApplicationContext(), "图片加载失败");
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				mProgressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				mProgressBar.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 带协议的地址原样使用；不带协议的绝对路径若是本机文件则加 "file://"，否则视为服务器上的相对路径。
	 */
	private static String toImageUri(String path) {
		// Anything with a scheme, such as http, file or drawable, is passed through unchanged.
		// Null or empty is also passed through, so the loader's empty-URI placeholder is shown.
		if (path == null || path.length() == 0 || path.contains("://")) {
			return path;
		}
		if (path.startsWith("/") && new File(path).exists()) {
			return "file://" + path;
		}
		// The slash is added only when it is missing, so both "upload/a.jpg" and "/upload/a.jpg"
		// become the base URL followed by "/upload/a.jpg".
		return YixinClient.getBase_url() + (path.startsWith("/") ? "" : "/") + path;
	}
}
