/*
 * Collects an image plus a name, type and description for a health-file upload, then sends them to
 * the folder named by the "dirName" intent extra. Name, type and description are each edited in a
 * separate activity started for result, and onActivityResult writes the returned values back into
 * the form. Image picking starts from ViewSelectImageDlg. Any result whose request code isn't one
 * of the input codes is republished on MsgMan under that code as a string, and mMsgListener,
 * registered in init for "101" and "102", turns it into mImagePath and a thumbnail. Saving checks
 * the image and name, shows a blocking progress dialog, and the upload reply on handle either
 * closes the screen with RESULT_OK or shows a failure toast.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.message.IMsgListener;
import com.oblerio.yixin.core.message.Msg;
import com.oblerio.yixin.core.message.MsgMan;
import com.oblerio.yixin.core.model.MyfileDocConst;
import com.oblerio.yixin.ui.view.ViewSelectImageDlg;
import com.oblerio.yixin.utils.ImageUtil;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class FileUploadActivity extends Activity {

	private static String TAG = "ViewMyfileUploadImage";
	
	public static final int REQ_ID_INPUT_NAME = 1;
	public static final int REQ_ID_INPUT_TYPE = 2;
	public static final int REQ_ID_INPUT_TIME = 3;
	public static final int REQ_ID_INPUT_DESCRIPTION = 4;
	/**
	 * Tags the upload reply delivered to handle, not an activity result, so it never reaches
	 * onActivityResult.
	 */
	private static final int REQ_ID_UPLOAD_IMAGE = 0;

	private ProgressDialog progressDialog;
	private Button mSaveButton;
	private ImageView mImageButton;
	private ImageView mImageThumbnail;
	private TextView mFileNameTv;
	private TextView mFileDescriptionTv;
	private TextView mFileTypeTv;
	private String mImagePath;
	/**
	 * Type ID sent with the upload; it starts at 1, which matches the default type text set in
	 * onCreate and clearViewData.
	 */
	private int mCurrTypeId = 1;
	/**
	 * Only the count of these IDs is used here, to size mFileTypeTexts.
	 */
	private final int[] mFileTypeIds = new int[] { 1, 2, 3, 4, 5 };

	private String[] mFileTypeTexts = null;
	private LinearLayout mFileNameRl;
	private LinearLayout mFileDescriptionRl;
	private LinearLayout mFileTypeRl;
	private String dirName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_file_upload);
		
		dirName = getIntent().getStringExtra("dirName");
		
		// init registers the MsgMan listeners and loadData binds the image and save buttons. The
		// text views that clearViewData and onSaveButtonClick use are looked up further down in
		// this method.
		init();
		loadData();
		
		View headView = findViewById(R.id.in_header);
		TextView tv = (TextView) headView.findViewById(R.id.tv_center);
		tv.setText(getString(R.string.nav_myapp_file_upload));
		TextView tv1 = (TextView) headView.findViewById(R.id.tv_left);
		tv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FileUploadActivity.this.finish();
			}
		});
		mFileNameRl = (LinearLayout) findViewById(R.id.rl_file_name);
		mFileTypeRl = (LinearLayout) findViewById(R.id.rl_file_type);
		mFileDescriptionRl = (LinearLayout) findViewById(R.id.rl_file_description);
		mFileNameRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each editor receives the current text under its extra key and returns the new
				// value under that same key, which onActivityResult reads.
				Intent intent = new Intent(getApplicationContext(),
						FileInputNameActivity.class);
				intent.putExtra("file_input_name", mFileNameTv.getText()
						.toString());
				startActivityForResult(intent, REQ_ID_INPUT_NAME);

			}
		});
		mFileTypeRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),
						FileInputTypeActivity.class);
				intent.putExtra("file_input_type", mFileTypeTv.getText()
						.toString());
				startActivityForResult(intent, REQ_ID_INPUT_TYPE);
			}
		});
		mFileDescriptionRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),
						FileInputDescriptionActivity.class);
				intent.putExtra("file_input_description",
						mFileDescriptionTv.getText().toString());
				startActivityForResult(intent, REQ_ID_INPUT_DESCRIPTION);
			}
		});

		mFileNameTv = (TextView) findViewById(R.id.tv_file_name);
		mFileDescriptionTv = (TextView) findViewById(R.id.tv_file_description);
		mFileTypeTv = (TextView) findViewById(R.id.tv_file_type);
		mFileTypeTv.setText(getResources().getString(
				R.string.myfile_cat_bingli));
	}

	@Override
	protected void onDestroy() {
		// Unregisters the same three IDs that init registered, so MsgMan no longer calls back into
		// a destroyed activity.
		MsgMan.getInstance().unRegisterListener("EVENT_MYFILE_IMAGE_CHANGE_TYPE", mMsgListener);
		MsgMan.getInstance().unRegisterListener("101", mMsgListener);
		MsgMan.getInstance().unRegisterListener("102", mMsgListener);
		super.onDestroy();
	}

	private void init() {
		MsgMan.getInstance().registerListener(
				"EVENT_MYFILE_IMAGE_CHANGE_TYPE", mMsgListener);
		MsgMan.getInstance().registerListener(
				"101",
				mMsgListener);
		MsgMan.getInstance().registerListener(
				"102",
				mMsgListener);
	}

	public void loadData() {
		// The type texts are built only on the first call, even if loadData runs again.
		if (mFileTypeTexts == null) {
			int index = 0;
			mFileTypeTexts = new String[mFileTypeIds.length];
			mFileTypeTexts[index++] = getResources().getString(
					R.string.myfile_cat_bingli);
			mFileTypeTexts[index++] = getResources().getString(
					R.string.myfile_cat_jkzl);
			mFileTypeTexts[index++] = getResources().getString(
					R.string.myfile_cat_jcd);
			mFileTypeTexts[index++] = getResources().getString(
					R.string.myfile_cat_jyd);
			mFileTypeTexts[index++] = getResources().getString(
					R.string.myfile_cat_other);
		}

		mImageButton = (ImageView) findViewById(R.id.iv_file_icon);
		mImageThumbnail = (ImageView) findViewById(R.id.iv_thumbnail);
		mSaveButton = (Button) findViewById(R.id.bt_file_upload);
		
		mImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectImageDlg();
			}
		});

		mSaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				onSaveButtonClick();
			}
		});
	}

	private void clearViewData() {
		mFileNameTv.setText("");
		mFileDescriptionTv.setText("");
		mFileTypeTv.setText(getResources().getString(
				R.string.myfile_cat_bingli));
		mImageButton.setImageResource(R.drawable.myfile_changeimage_bg);
		// With the path cleared, a later save is rejected until a new image is chosen.
		mImagePath = null;
	}
	
	private void showSelectImageDlg() {
    	ViewSelectImageDlg dlg = ViewSelectImageDlg.getInstance(this);
		dlg.show();
    }
    
    private void onSaveButtonClick() {
    	// Both checks return before the progress dialog is created, so a rejected save leaves no
    	// dialog to dismiss.
    	if (mImagePath == null || mImagePath.length() <= 0) {
			ToastUtil.show2Bottom(getApplicationContext(), R.string.tip_upload_no_file);
			return ;
		}
		
		if (mFileNameTv.getText().toString().length() == 0) {
			ToastUtil.show2Bottom(getApplicationContext(), R.string.tip_upload_no_title);
			return ;
		}
		
    	progressDialog = new ProgressDialog(this);
    	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	progressDialog.setIndeterminate(true);
    	progressDialog.setCancelable(false);
    	progressDialog.setMessage(getString(R.string.tip_upload_going));
    	progressDialog.show();
    	
		try {
			// The type ID goes out as a decimal string, so 3 becomes "3"; the reply arrives on
			// handle tagged REQ_ID_UPLOAD_IMAGE.
			BusinessLogic.uploadFile(new YHandler(handle,
					REQ_ID_UPLOAD_IMAGE, false), 
					new File(mImagePath), 
					mFileNameTv.getText().toString(), 
					mCurrTypeId+"", 
					mFileDescriptionTv.getText().toString(), 
					dirName);
		} catch (FileNotFoundException e) {
			// The dialog is dismissed here because otherwise only handle dismisses it.
			progressDialog.dismiss();
			LogUtil.e(TAG, e.getMessage(), e);
		}
    }

	private Handler handle = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Relies on onSaveButtonClick having created progressDialog before the upload started.
			progressDialog.dismiss();			
			int reqId = msg.arg1;
			int reqStatus = msg.arg2;			
			if (reqId == REQ_ID_UPLOAD_IMAGE) {
				// Status 1 is success: the form is cleared, RESULT_OK is returned to the caller
				// and the screen closes. Any other status keeps the form filled so the user can
				// try again.
				if (reqStatus == 1) {
					clearViewData();
					ToastUtil.show2Bottom(getApplicationContext(), R.string.tip_upload_success);
					
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					ToastUtil.show2Bottom(getApplicationContext(), R.string.tip_upload_failure);
				}
			}
		};
	}; 

	private IMsgListener mMsgListener = new IMsgListener() {
		@Override
		public void handleMsg(Msg msg) {
			String msgId = msg.getId();
			// Both branches expect the map built in onActivityResult's fallback branch. "101"
			// resolves the returned Intent's URI to a file path through ImageUtil, while "102"
			// asks ViewSelectImageDlg for the path it holds.
			if (msgId.equals("101")) {
				Map<String, Object> param = (Map<String, Object>) msg.getParam();
				int resultCode = (Integer) param.get("resultCode");
				if (resultCode == Activity.RESULT_OK) {
					ContentResolver cr = FileUploadActivity.this.getContentResolver();
					Intent data = (Intent) param.get("data");
					Uri uri = data.getData();
					String path = ImageUtil.getPhotoPath(cr, uri);
					mImagePath = path;

					BitmapFactory.Options option = new BitmapFactory.Options();
					// Decodes a subsampled bitmap much smaller than the full photo, since it only
					// feeds a thumbnail sized to mImageButton.
					option.inSampleSize = 10;
					File file = new File(path);
					Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), option);

					// 取出ImageButton的默认背景图大小
					Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap,
							mImageButton.getWidth(), mImageButton.getHeight());
					mImageThumbnail.setImageBitmap(thumb);
					mImageThumbnail.setVisibility(View.VISIBLE);
				}
			} else if (msgId.equals("102")) {
				Map<String, Object> param = (Map<String, Object>) msg.getParam();
				int resultCode = (Integer) param.get("resultCode");
				if (resultCode == Activity.RESULT_OK) {
					String path = ViewSelectImageDlg.getInstance(FileUploadActivity.this).getImagePath();
					mImagePath = path;
					
					// 压缩
					BitmapFactory.Options option = new BitmapFactory.Options();
					option.inSampleSize = 10;
					File file = new File(path);
					Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), option);
					
					// 取出ImageButton的默认背景图大小
					Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap,
							mImageButton.getWidth(), mImageButton.getHeight());
					mImageThumbnail.setImageBitmap(thumb);
					mImageThumbnail.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_ID_INPUT_NAME) {
			if (resultCode == Activity.RESULT_OK) {
				String filename = data.getStringExtra("file_input_name");
				mFileNameTv.setText(filename);
			}
		} else if (requestCode == REQ_ID_INPUT_DESCRIPTION) {
			if (resultCode == Activity.RESULT_OK) {
				String fileDescription = data
						.getStringExtra("file_input_description");
				mFileDescriptionTv.setText(fileDescription);
			}
		} else if (requestCode == REQ_ID_INPUT_TYPE) {
			if (resultCode == Activity.RESULT_OK) {
				String filetype = data.getStringExtra("file_input_type");
				findtype: {
					// The returned text is mapped back to its type ID by searching the values of
					// MyfileDocConst.fileType, and the labeled break leaves the block at the first
					// match. Unknown text falls back to the default type text with ID 1.
					if (MyfileDocConst.fileType.containsValue(filetype)) {
						String value;
						for (Integer i : MyfileDocConst.fileType.keySet()) {
							value = MyfileDocConst.fileType.get(i);
							if (filetype.equals(value)) {
								mCurrTypeId = i;
								break findtype;
							}
						}
					} else {
						filetype = getResources().getString(
								R.string.myfile_cat_bingli);
						mCurrTypeId = 1;
					}
				}
				mFileTypeTv.setText(filetype);
			}
		} else {
			// Any other request code is republished on MsgMan with the code as a string as its ID,
			// so 101 becomes "101" and 102 becomes "102", and those reach mMsgListener.
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("requestCode", requestCode);
			param.put("resultCode", resultCode);
			param.put("data", data);
			MsgMan.getInstance().publish(String.valueOf(requestCode), param);
		}
	}
}
