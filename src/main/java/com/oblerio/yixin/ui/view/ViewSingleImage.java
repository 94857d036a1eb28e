/*
 * Shows a local image file full screen. show decodes it subsampled to the screen size and places
 * it in a black ImageView inside a focusable, full-size PopupWindow. The window is centered on the
 * anchor's window, or on the activity's decor view when no anchor was set. A tap dismisses it, and
 * the dismiss listener detaches and recycles the bitmap. setAnchor takes effect only if it is
 * called before show.
 */
package com.oblerio.yixin.ui.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.utils.ImageUtil;
import com.oblerio.yixinhealthy.R;

/**
 * 全屏查看一张本地图片：在 anchor 所在窗口上弹出，点击图片或按返回键关闭。
 */
public class ViewSingleImage {
	private final Activity mActivity;
	private final String mImagePath;
	private View mAnchor;

	public ViewSingleImage(Activity activity, String imagePath) {
		mActivity = activity;
		mImagePath = imagePath;
	}

	/**
	 * 弹窗显示在该控件所在的窗口上
	 */
	public void setAnchor(View anchor) {
		mAnchor = anchor;
	}

	public void show() {
		DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
		// 按屏幕尺寸采样解码，避免大图占用过多内存
		final Bitmap bitmap = ImageUtil.getBitmapFromFile(mImagePath, null, 1, dm.widthPixels,
				dm.heightPixels);
		// If decoding fails, a toast is shown and no popup is created.
		if (bitmap == null) {
			ToastUtil.show2Bottom(mActivity, R.string.tip_image_load_failure);
			return;
		}

		final ImageView imageView = new ImageView(mActivity);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setImageBitmap(bitmap);

		final PopupWindow popupWindow = new PopupWindow(imageView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		// 有背景时返回键才能关闭弹窗
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// The image is cleared from the view before recycling, so the view is not left
				// holding a recycled bitmap.
				imageView.setImageDrawable(null);
				bitmap.recycle();
			}
		});

		// The view is used only to find the window to attach to; the popup is then centered on
		// that window.
		View parent = mAnchor != null ? mAnchor : mActivity.getWindow().getDecorView();
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
}
