/*
 * Shows a choice dialog that starts either the camera, with request code 102, or the gallery, with
 * request code 101, from the current activity. The activity's result handling must match those
 * codes. One shared instance is kept; getInstance rebinds it to a new activity and drops the old
 * dialog reference. The camera branch stores the target file path in a static field that
 * getImagePath returns later.
 */
package com.oblerio.yixin.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.oblerio.yixin.utils.CameraMan;
import com.oblerio.yixin.utils.GalleryMan;
import com.oblerio.yixin.utils.IDlgCancelListener;
import com.oblerio.yixinhealthy.R;

public class ViewSelectImageDlg {
	private static ViewSelectImageDlg instance = null;
	private AlertDialog mAlertDialog;
	private Button mTakePhotoButton;
	private Button mPickPhotoButton;
	private Button mCancelButton;
	private IDlgCancelListener mCancelListener = null;
	private Activity activity;
	
	private static String mImagePath;
	
	public ViewSelectImageDlg(Activity activity) {
		this.activity = activity;
		this.activity.getLayoutInflater();
		init();
	}

	/**
	 * The instance is built with the first caller's activity. A later call from a different
	 * activity swaps in that activity and clears the old dialog through reset.
	 */
	public static ViewSelectImageDlg getInstance(Activity activity) {
		if (instance == null) {
			instance = new ViewSelectImageDlg(activity);
		}

		if (instance.activity != activity) {
			instance.activity = activity;
			instance.reset();
		}
		
		return instance;
	}
	

	private void init() {
		
	}
	
	/**
	 * Returns the shared static instance for chaining, which is not necessarily the object this
	 * was called on.
	 */
	public ViewSelectImageDlg setCancelCallback(IDlgCancelListener cancelListener) {
		mCancelListener = cancelListener;
		return instance;
	}
	
	/**
	 * Builds a new dialog on every call and replaces mAlertDialog. Item positions follow the order
	 * of the picture_opertions array: 0 opens the camera and 1 opens the gallery.
	 */
	public void show() {
		mAlertDialog = new AlertDialog.Builder(activity)
        .setTitle(R.string.chose_operation)
        .setItems(R.array.picture_opertions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                 switch(which){      
                 case 0:
                	    // Cleared first, so if openCamera throws, the previous photo's path is not
                	    // left behind.
                	    mImagePath = null;
                	 	mImagePath = CameraMan.getInstance().openCamera(activity, 102);
      					
                      break;
                 case 1:    
                	 	GalleryMan.getInstance().openGallery(activity, 101);
                 	 	break;  
                 default: 
                      break;  
                 }  
            }
        }).setNegativeButton("取消", null)  
        .show();
	}
	
	/**
	 * Does nothing if show has not built a dialog yet.
	 */
	public void hide() {
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
		}
	}
	

	public String getImagePath() {
		return mImagePath;
	}

	private AlertDialog getAlertDialog() {
		if (mAlertDialog == null) {
			mAlertDialog = new AlertDialog.Builder(activity).create();
		}
		return mAlertDialog;
	}

	private void reset() {
		mAlertDialog = null;
	}
}
