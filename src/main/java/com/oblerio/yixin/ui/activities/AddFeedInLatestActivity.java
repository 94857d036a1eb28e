/*
 * Lets the user write a feed post with text and pictures, upload each picked picture, and then
 * send the post. A pick comes back through onActivityResult as request 101 (a content URI) or 102
 * (a file path from ViewSelectImageDlg). Each pick builds a thumbnail and starts
 * BusinessLogic.uploadPicture, while an UpdateThread polls the byte count from progressListener to
 * drive pb_large. uploadPictureHandler takes queued views and temp files first-in first-out. On
 * success it appends a picture token to mPictureString and shows the thumbnail. Commit sends the
 * text followed by mPictureString, and commitHandler finishes with the result. Static fields keep
 * the picks, tokens and queues across re-created instances, and startasresume tells onCreate
 * whether to rebuild thumbnails or start empty.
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
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.loopj.android.http.ProgressListener;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.YixinHealthyApplication;
import com.oblerio.yixin.ui.view.CircleProgressBar;
import com.oblerio.yixin.ui.view.ViewSelectImageDlg;
import com.oblerio.yixin.utils.ImageUtil;
import com.oblerio.yixin.utils.StorageUtil;
import com.oblerio.yixinhealthy.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFeedInLatestActivity extends Activity {

	/**
	 * Last picked picture file and last temp file returned by uploadPicture; each new pick
	 * overwrites both.
	 */
	private static File file;
	private static File tempfile;

	private static LinearLayout mPicLayout = null;
	private static FrameLayout mImageContainer;
	/**
	 * Paths of picked pictures in pick order, including ones whose upload is still pending;
	 * onCreate redraws only the leading, already-uploaded part.
	 */
	private static List<String> mImageListLocal = new ArrayList<String>();
	/**
	 * Concatenated picture tokens appended after the text on commit; an empty string means no
	 * picture was uploaded.
	 */
	private static String mPictureString = "";

	/**
	 * Set when an upload or commit starts and cleared by either handler; UpdateThread loops only
	 * while it is true.
	 */
	private static volatile boolean isUploading = false;
	/**
	 * Most recently created instance, needed because the static upload handler has no reference of
	 * its own to the screen.
	 */
	private static AddFeedInLatestActivity mPointer;

	private CircleProgressBar pb_large;

	private EditText mContent;
	private View mBack;
	private View mCommit;

	private static ImageView mCurrentUpload = null;
	/**
	 * Parallel queues: entry i of each belongs to the same upload, and both are popped together
	 * when an upload answer arrives.
	 */
	private static List<ImageView> mPendingUploads = new ArrayList<ImageView>();
	private static List<File> mPendingTempFiles = new ArrayList<File>();

	private int PictureDividerHeight;

	private String groupId;

	private String mUUID = null;

	private ProgressDialog progressDialog;
	/**
	 * uploadSize is the temp file's byte count and tranferred the bytes sent so far; UpdateThread
	 * divides one by the other.
	 */
	private static volatile long uploadSize;
	private volatile long tranferred = 0;

	/**
	 * Starts the screen with request code 1; on a successful post the caller gets RESULT_OK with
	 * the extra isDirty set to true.
	 */
	public static void actionStart(Activity context, String groupId) {
		Intent intent = new Intent(context, AddFeedInLatestActivity.class);
		intent.putExtra("groupId", groupId);
		context.startActivityForResult(intent, 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_add_feed_in_latest);

			groupId = getIntent().getStringExtra("groupId");

			mContent = (EditText) findViewById(R.id.et_content);
			mBack = findViewById(R.id.tv_left);
			mCommit = findViewById(R.id.tv_right);
			pb_large = (CircleProgressBar) findViewById(R.id.pb_large);
			progressDialog = new ProgressDialog(this);

			// Set before any upload answer can arrive, because uploadPictureHandler reaches the
			// progress bar through this reference.
			mPointer = this;
			// An upload begun by an earlier instance is still counted here, so the bar stays
			// visible on the new screen.
			if (isUploading) {
				pb_large.setVisibility(View.VISIBLE);
			} else {
				pb_large.setVisibility(View.INVISIBLE);
			}

			mBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Dropping the tokens means a cancelled screen posts no pictures the next time
					// it is opened.
					mPictureString = "";
					Intent intent = new Intent();
					setResult(Activity.RESULT_CANCELED, intent);
					finish();
				}
			});

			mCommit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A post is refused only when both the text and the picture tokens are empty;
					// either one alone is enough to send.
					if (mContent.getText().toString().equals("")
							&& (mPictureString == null || mPictureString
									.length() == 0)) {
						ToastUtil.show2Bottom(mPointer, "动态内容为空，请重新输入。");
					} else {
						isUploading = true;
						progressDialog
								.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progressDialog.setIndeterminate(true);
						progressDialog.setCancelable(false);
						progressDialog.setMessage("请稍等...");
						progressDialog.show();
						// With a group id the post goes to that group, otherwise through the
						// general addFeedInLatest call; both answer on commitHandler.
						if (groupId != null) {
							BusinessLogic.groupAddFeedInLatest(new YHandler(
									commitHandler, 0), mContent
									.getText().toString() + mPictureString,
									groupId);
						} else {
							BusinessLogic.addFeedInLatest(new YHandler(
									commitHandler, 0), mContent
									.getText().toString() + mPictureString,
									"", "2");
						}
					}
				}
			});

			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
							| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

			ImageView addImageIv = (ImageView) findViewById(R.id.iv_add_image);
			mImageContainer = (FrameLayout) findViewById(R.id.container_pic_new_feed);

			addImageIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showSelectImageDlg();
				}
			});

			// A fresh row is inflated on every create, because views from an earlier instance
			// cannot be reused in this window.
			mPicLayout = null;

			mPicLayout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.container_pic_new_feed, null);

			mImageContainer.addView(mPicLayout);
			// Example: with 3 picked paths and 1 still pending, shown is 2, so the first two
			// thumbnails are rebuilt; Math.max keeps the count at 0 if there are more pending
			// views than paths.
			if (startasresume) {
				// Pictures still uploading join the row when their upload succeeds.
				int shown = Math.max(0, mImageListLocal.size() - mPendingUploads.size());
				for (String item : mImageListLocal.subList(0, shown)) {
					ImageView iv = new ImageView(this);
					BitmapFactory.Options option = new BitmapFactory.Options();
					// The decoder shrinks each side by the sample factor, rounded down to a power
					// of two, before extractThumbnail crops and scales to 100 by 100 pixels.
					option.inSampleSize = 10;
					File file = new File(item);
					Bitmap thumb = ThumbnailUtils.extractThumbnail(
							BitmapFactory.decodeFile(file.getAbsolutePath(),
									option), 100, 100);
					iv.setImageBitmap(thumb);
					mPicLayout.addView(iv);
				}
				// Cleared after rebuilding, so a later create without a new upload starts with an
				// empty list.
				startasresume = false;
			} else {
				// A fresh start forgets earlier picks and tokens so that they are not posted.
				mImageListLocal.clear();
				mPictureString = "";
			}
			PictureDividerHeight = getResources().getDimensionPixelSize(
					R.dimen.picture_padding);
			// The user's UUID prefixes the upload name, giving "<uuid>_default".
			mUUID = YixinHealthyApplication.getAppContext().getUserGeneral()
					.getUUID();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Removes the first matching path, so the list again holds only picks whose upload started;
	 * the toast asks the user to try again.
	 */
	private void uploadNotStarted(String path) {
		mImageListLocal.remove(path);
		ToastUtil.show2Bottom(this, "发送失败，请重新操作。");
	}

	private void showSelectImageDlg() {
		try {
			ViewSelectImageDlg.getInstance(this).show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	static long lastUpdateTime = 0;

	/**
	 * Only records the latest byte count; UpdateThread reads it on its own schedule.
	 */
	ProgressListener progressListener = new ProgressListener() {

		@Override
		public void transferred(long num) {
			try {
				tranferred = num;
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Request 101 needs the returned Intent for the picture URI, while request 102 reads
			// the path kept by the dialog instead.
			if (requestCode == 101
					&& null != data) {
				ViewSelectImageDlg.getInstance(this).hide();
				if (resultCode == Activity.RESULT_OK) {
					ContentResolver cr = this.getContentResolver();
					Uri uri = data.getData();
					String path = ImageUtil.getPhotoPath(cr, uri);
					mImageListLocal.add(path);
					ImageView iv = new ImageView(this);
					BitmapFactory.Options option = new BitmapFactory.Options();
					option.inSampleSize = 10;
					file = new File(path);
					Bitmap thumb = ThumbnailUtils.extractThumbnail(
							BitmapFactory.decodeFile(file.getAbsolutePath(),
									option), 100, 100);
					iv.setImageBitmap(thumb);
					// Inflated here only if onCreate did not leave a row in place.
					if (mPicLayout == null) {
						mPicLayout = (LinearLayout) getLayoutInflater()
								.inflate(R.layout.container_pic_new_feed, null);
						mImageContainer.addView(mPicLayout);
					}
					iv.setPadding(PictureDividerHeight, PictureDividerHeight, 0,
							PictureDividerHeight);
					mCurrentUpload = iv;
					try {
						// The counter is reset before the upload starts, so neither the upload's
						// progress nor the progress thread sees the previous total.
						tranferred = 0;
						// The view and temp file are queued only after uploadPicture returns, so a
						// throwing call leaves the queues in step and removes the path instead.
						tempfile = BusinessLogic.uploadPicture(new YHandler(
								uploadPictureHandler, 0),
								file, mUUID + "_default", -1, progressListener);
						mPendingUploads.add(iv);
						mPendingTempFiles.add(tempfile);
						// The progress total is the size of the temp file actually sent; if it is
						// not a file, the previous total remains.
						if (tempfile.isFile() && tempfile.exists()) {
							uploadSize = StorageUtil.getFileSizes(tempfile);
						}
						ToastUtil.show2Bottom(mPointer, "正在上传图片,请等待...");
						isUploading = true;
						// Marks that a re-created screen must rebuild its thumbnails instead of
						// clearing the picks.
						startasresume = true;
						pb_large.setProgress(0);
						pb_large.setVisibility(View.VISIBLE);
						// A new progress thread starts for each upload and polls until its loop
						// ends.
						new UpdateThread().start();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						uploadNotStarted(path);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						uploadNotStarted(path);
					} catch (Exception ex) {
						ex.printStackTrace();
						uploadNotStarted(path);
					}
				}

			} else if (requestCode == 102) {
				ViewSelectImageDlg.getInstance(this).hide();
				if (resultCode == Activity.RESULT_OK) {
					ContentResolver cr = this.getContentResolver();
					String imagePath = ViewSelectImageDlg.getInstance(this)
							.getImagePath();
					if (imagePath == null) {
						ToastUtil.show2Bottom(mPointer, "发送失败，请重新操作。");
					} else {
						// Example: "/sdcard/DCIM/a.jpg" gives parent "/sdcard/DCIM" and name
						// "a.jpg"; a path with no slash uses the whole string for both.
						int pos = imagePath.lastIndexOf("/");
						String parent = "";
						String name = "";
						if (pos >= 0) {
							name = imagePath.substring(pos + 1);
							parent = imagePath.substring(0, pos);
						} else {
							parent = imagePath;
							name = imagePath;
						}

						// The captured file is registered with the media store and the gallery is
						// refreshed before the picture is uploaded like a gallery pick.
						Uri uri = ImageUtil.addImage(cr, name, name,
								System.currentTimeMillis(), null, 0, parent,
								name);
						mImageListLocal.add(imagePath);
						ImageView iv = new ImageView(this);
						BitmapFactory.Options option = new BitmapFactory.Options();
						option.inSampleSize = 10;
						file = new File(imagePath);
						Bitmap thumb = ThumbnailUtils.extractThumbnail(
								BitmapFactory.decodeFile(
										file.getAbsolutePath(), option), 100,
								100);
						iv.setImageBitmap(thumb);
						ImageUtil.updateGallery(this, uri);
						if (mPicLayout == null) {
							mPicLayout = (LinearLayout) getLayoutInflater()
									.inflate(R.layout.container_pic_new_feed,
											null);
							mImageContainer.addView(mPicLayout);
						}
						iv.setPadding(PictureDividerHeight,
								PictureDividerHeight, 0, PictureDividerHeight);
						mCurrentUpload = iv;
						try {
							tranferred = 0;
							tempfile = BusinessLogic
									.uploadPicture(new YHandler(
											uploadPictureHandler,
											0), file, mUUID
											+ "_default", -1, progressListener);
							mPendingUploads.add(iv);
							mPendingTempFiles.add(tempfile);
							if (tempfile.isFile() && tempfile.exists()) {
								uploadSize = StorageUtil.getFileSizes(tempfile);
							}
							ToastUtil.show2Bottom(mPointer, "正在上传图片,请等待...");
							isUploading = true;
							startasresume = true;
							pb_large.setProgress(0);
							pb_large.setVisibility(View.VISIBLE);
							new UpdateThread().start();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							uploadNotStarted(imagePath);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							uploadNotStarted(imagePath);
						} catch (Exception ex) {
							ex.printStackTrace();
							uploadNotStarted(imagePath);
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 状态是否已发布
	 */
	private Handler commitHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				int reqStatus = msg.arg2;
				isUploading = false;
				pb_large.setVisibility(View.INVISIBLE);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (reqStatus == 1) {// 成功
					ToastUtil.show2Bottom(mPointer, "发送成功");
					Intent intent = new Intent();
					intent.putExtra("isDirty", true);
					setResult(Activity.RESULT_OK, intent);
					// isDirty tells the caller that its feed list has changed.
					finish();
				} else if (reqStatus == 2) {
					ToastUtil.show2Bottom(getApplicationContext(),
							R.string.network_error);
				} else if (reqStatus == 0) {
					String rsp = (String) msg.obj;
					try {
						JSONObject json = new JSONObject(rsp);
						String resultMsg = json.getString("resultMessage");
						ToastUtil.show2Bottom(mPointer, resultMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Static so it outlives a re-created screen; it is bound to the looper of the thread that
	 * first loads the class and reaches the UI only through mPointer.
	 */
	private static Handler uploadPictureHandler = new Handler(
			Looper.myLooper()) {

		@Override
		public void handleMessage(Message msg) {
			try {
				startasresume = false;
				int reqStatus = msg.arg2;
				// Both queues are popped whatever the status, so answers stay paired with the
				// uploads in the order those began.
				ImageView uploadedView = mPendingUploads.isEmpty() ? null : mPendingUploads.remove(0);
				File uploadedFile = mPendingTempFiles.isEmpty() ? null : mPendingTempFiles.remove(0);
				isUploading = false;
				mPointer.pb_large.setVisibility(View.INVISIBLE);
				if (reqStatus == 1) {
					String rsp = (String) msg.obj;
					try {
						JSONObject json = new JSONObject(rsp);
						int resultCode = json.getInt("resultCode");
						if (resultCode == 0) {
							String urlString = json.getString("imageUrl");
							// Example: an imageUrl ending "a_300_300.jpg" becomes
							// "[pic:…a.jpg!feed:pic]", with the size suffix removed, appended
							// after earlier tokens.
							mPictureString = mPictureString + "[pic:"
									+ urlString.replace("_300_300", "")
									+ "!feed:pic]";
							ToastUtil.show2Bottom(mPointer, "图片上传成功");
							// The thumbnail joins the picture row only after the server accepts
							// the image. Pending picks are answered in the order they started.
							mPicLayout.addView(uploadedView);
							// The temp file is deleted only after a successful upload; on failure
							// it stays on disk.
							if (uploadedFile != null && uploadedFile.isFile() && uploadedFile.exists()) {
								uploadedFile.delete();
							}
						} else {
							String resultMessage = json
									.getString("resultMessage");
							ToastUtil.show2Bottom(mPointer, resultMessage);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (reqStatus == 2) {
					ToastUtil.show2Bottom(mPointer, R.string.network_error);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	};

	/**
	 * Set when an upload starts and cleared by the upload answer or by onCreate after rebuilding.
	 */
	static boolean startasresume = false;

	class UpdateThread extends Thread {
		@Override
		public void run() {
			while (true && isUploading) {
				// Progress is scaled to 90 so the bar stops short of full until the server
				// answers, and % 101 keeps it within 0..100; for example, 500 of 1000 bytes gives
				// 45.
				int percent = (int) (90.0 * tranferred / uploadSize % 101.0);
				// The view may be touched only on the UI thread, so each value is posted there.
				AddFeedInLatestActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mPointer.pb_large.setProgress(percent);
					}
				});
				try {
					// The thread polls every 300 ms and stops once the byte count reaches the
					// total or isUploading is cleared.
					if (tranferred != uploadSize) {
						Thread.sleep(300);
					} else {
						break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
