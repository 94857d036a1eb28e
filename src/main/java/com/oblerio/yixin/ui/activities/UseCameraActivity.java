/*
 * Launches the camera for a single photo and keeps the target file path across activity
 * recreation. It returns that path as EXTRA_IMAGE_PATH only if the camera actually wrote a
 * non-empty file. CameraMan.openCamera starts the capture for REQ_TAKE_PHOTO and supplies the
 * path. onSaveInstanceState and the restore branch in onCreate carry the path until
 * onActivityResult checks the file and finishes with RESULT_OK or RESULT_CANCELED.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.utils.CameraMan;

import java.io.File;

/**
 * 拍照：打开系统相机, 照片存到应用的存储目录 (CameraMan 决定路径),
 * 成功后以额外参数 "image_path" 返回照片的绝对路径。由 CreateConsultActivity 以 startActivityForResult 启动。
 */
public class UseCameraActivity extends Activity {

	public static final String EXTRA_IMAGE_PATH = "image_path";

	private static final int REQ_TAKE_PHOTO = 1;

	/** 相机写入的文件路径；界面重建时从 savedInstanceState 恢复 */
	private String mImagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (savedInstanceState != null) {
			// 相机返回前本界面被回收重建：不再重新打开相机, 等待结果
			mImagePath = savedInstanceState.getString(EXTRA_IMAGE_PATH);
			return;
		}
		try {
			// If no app can handle the camera request, the page reports it and returns cancelled
			// at once.
			mImagePath = CameraMan.getInstance().openCamera(this, REQ_TAKE_PHOTO);
		} catch (ActivityNotFoundException e) {
			ToastUtil.show2Bottom(getApplicationContext(), "没有可用的相机");
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(EXTRA_IMAGE_PATH, mImagePath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQ_TAKE_PHOTO) {
			return;
		}
		// 相机写好了文件才算拍照成功
		if (resultCode == RESULT_OK && mImagePath != null) {
			File file = new File(mImagePath);
			if (file.isFile() && file.length() > 0) {
				Intent result = new Intent();
				result.putExtra(EXTRA_IMAGE_PATH, file.getAbsolutePath());
				setResult(RESULT_OK, result);
				finish();
				return;
			}
		}
		setResult(RESULT_CANCELED);
		finish();
	}
}
