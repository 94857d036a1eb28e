/*
 * Starts the system camera to save a photo as a timestamp-named JPEG in a yuge folder. External
 * storage is used when available, otherwise internal data. The file's path is returned, so the
 * caller can load the picture once the activity result arrives.
 */
package com.oblerio.yixin.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraMan {
	private static CameraMan instance = null;
	
	private CameraMan() {
	}
	
	public static CameraMan getInstance() {
		if (instance == null) {
			instance = new CameraMan();
		}
		return instance;
	}
	
	private Intent getTakePhotoIntent() {
		Intent intent;
		intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		return intent;
	}
	
	
	public String openCamera(Activity activity, int requestCode) {
		Intent intent = getTakePhotoIntent();
		
		String sRoot;
		if (StorageUtil.externalMemoryAvailable()) {
			sRoot = StorageUtil.getExternalSpaceRoot();
		} else {
			sRoot = StorageUtil.getInternalDataRoot();
		}
		
		// Names have one-second precision, so two captures in the same second target the same
		// file.
		SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String fileName = "img_" + timeStampFormat.format(new Date()) + ".jpg";
		File dir = new File(sRoot + "/yuge/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		String path = dir.getAbsolutePath() + "/" + fileName;
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		// Returns right away, before any photo exists; the file is written only if the camera app
		// completes.
		activity.startActivityForResult(intent, requestCode);
		return path;
	}
}
