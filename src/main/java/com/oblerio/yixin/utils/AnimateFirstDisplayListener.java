/*
 * An image-loader callback that fades an image in the first time its URI is shown. Later loads of
 * the same URI appear without animation because the URI is remembered in a static list shared by
 * all listeners.
 */
package com.oblerio.yixin.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 图片第一次显示时淡入, 之后 (同一 URI) 直接显示。
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	/** 已显示过的图片 URI, 所有实例共用 */
	static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Requires both a bitmap and an ImageView, since the fade animates the ImageView.
		if (loadedImage != null && view instanceof ImageView) {
			boolean firstDisplay = !displayedImages.contains(imageUri);
			if (firstDisplay) {
				// Fades in over 500 ms, and the URI is recorded only after that fade.
				FadeInBitmapDisplayer.animate((ImageView) view, 500);
				displayedImages.add(imageUri);
			}
		}
	}
}
