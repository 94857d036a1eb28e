/*
 * Starts the system picker for an image from external media, delivering the chosen image back to
 * the activity's onActivityResult under the caller's request code.
 */
package com.oblerio.yixin.utils;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * 打开系统相册选择图片, 结果 (图片 Uri) 在 onActivityResult 的 data.getData() 中。
 */
public class GalleryMan {
	private static GalleryMan instance = null;

	private GalleryMan() {
	}

	public static GalleryMan getInstance() {
		if (instance == null) {
			instance = new GalleryMan();
		}
		return instance;
	}

	public void openGallery(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, requestCode);
	}
}
