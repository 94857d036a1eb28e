/*
 * Lets the user attach pictures to a question passed in through the intent, upload each one, then
 * publish the question. An image path comes back through onActivityResult and is recorded by
 * addToContainer; uploadPicture then sends that file while UpdateThread polls the transferred byte
 * count into the circular progress bar. The upload response handler collects each returned image
 * URL as a marker and shows the local copy in the grid. actionPublish sends the title, topics and
 * content with those markers appended, and the publish handler returns to the home screen on
 * success.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.ProgressListener;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.YixinHealthyApplication;
import com.oblerio.yixin.ui.adapters.PhotoAdapter;
import com.oblerio.yixin.ui.view.CircleProgressBar;
import com.oblerio.yixin.ui.view.NoScrollGridView;
import com.oblerio.yixin.ui.view.ViewSelectImageDlg;
import com.oblerio.yixin.utils.ImageUtil;
import com.oblerio.yixin.utils.StorageUtil;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddPictureActivity extends Activity {
	private static final String TAG = "AddPictureActivity";

	private ProgressBar mProgressBar;
	private Button skipButton;
	private CircleProgressBar circleProgressBar;
	private NoScrollGridView mImageGridView;
	private PhotoAdapter mPhotoAdapter;

	private int width;
	private int height;
	private File tempfile;
	private File file;
	private int pictureDividerHeight;
	private String uploadFileLocalUri;
	/**
	 * Size of the file handed back by the upload call; this is the denominator for the progress
	 * percentage.
	 */
	private volatile long uploadSize;
	/**
	 * Accumulates one "[pic:...!feed:pic]" marker per successful upload; actionPublish appends it
	 * to the question content.
	 */
	private StringBuffer uploadImageUrls = new StringBuffer();

	private String qestionTitle;
	private String questionContent;
	private ArrayList<String> questionTopicList;
	// 本地图片资源路径
	private List<String> mImageListLocal = new ArrayList<String>();
	private List<String> imageUrls=new ArrayList<String>();

	/**
	 * Records bytes sent so far in a volatile field so the polling UpdateThread sees each new
	 * value.
	 */
	ProgressListener progressListener = new ProgressListener() {
		@Override
		public void transferred(long num) {
			try {
				tranferred = num;
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage(), e);
			}
		}
	};
	
	private volatile long tranferred = 0;
	private volatile boolean isUploading = false;
	private String mUUID = null;
	
	/**
	 * Handles the picture upload reply: arg2 of 1 carries the JSON response string and 2 means a
	 * network error; isUploading is cleared first so UpdateThread stops polling.
	 */
	private Handler uploadPictureHandler = new Handler(Looper.myLooper()) {
		public void handleMessage(Message msg) {
			try {
				int reqStatus = msg.arg2;
				isUploading = false;
				circleProgressBar.setVisibility(View.INVISIBLE);
				if (reqStatus == 1) {
					String rsp = (String) msg.obj;
					JSONObject json = new JSONObject(rsp);
					int resultCode = json.getInt("resultCode");
					if (0 == resultCode) {
						skipButton.setText(R.string.publish_question);
						String urlString = json.getString("imageUrl");
						// Strips the "_300_300" suffix and wraps the URL, so "x_300_300.jpg"
						// becomes "[pic:x.jpg!feed:pic]".
						uploadImageUrls.append("[pic:").append(
                                urlString.replace("_300_300", "")).append("!feed:pic]");
						imageUrls.add(uploadFileLocalUri);
						mPhotoAdapter.notifyDataSetChanged();
						ToastUtil.show2Bottom(getApplicationContext(), R.string.upload_picture_success);
						// The file returned by the upload call is only needed while uploading, so
						// it is deleted once the server accepts it.
						if (tempfile.isFile() && tempfile.exists()) {
							tempfile.delete();
						}
					} else {
						String resultMessage = json.getString("resultMessage");
						ToastUtil.show2Bottom(getApplicationContext(), resultMessage);
					}
				} else if (reqStatus == 2) {
					ToastUtil.show2Bottom(getApplicationContext(), R.string.network_error);
				}
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage(), e);
			}
		}
	};
	
	/**
	 * Handles the publish reply with the same arg2 and resultCode conventions as the upload
	 * handler.
	 */
	Handler uploadHandler = new Handler() {
		public void handleMessage(Message msg) {
			int reqStatus = msg.arg2;
			try {
				if (reqStatus == 1) {
					String rsp = (String) msg.obj;
					JSONObject json = new JSONObject(rsp);
					int resultCode = json.getInt("resultCode");
					if (0 == resultCode) {
						mProgressBar.setVisibility(View.GONE);
						ToastUtil.show2Bottom(getApplicationContext(), R.string.publish_question_success);
						// The 500 ms delay leaves the success toast visible before HomeActivity is
						// brought forward with index 3, clearing the activities above it.
						uploadHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(AddPictureActivity.this, HomeActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("index", 3);
								startActivity(intent);
							}
						}, 500);
					} else {
						String resultMessage = json.getString("resultMessage");
						ToastUtil.show2Bottom(getApplicationContext(), resultMessage);
					}
				} else if (reqStatus == 2) {
					ToastUtil.show2Bottom(getApplicationContext(), R.string.network_error);
				}
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage(), e);
			}
		};
	};
	
	/**
	 * The extra keys used here must match the keys read back in getInputParams.
	 */
	public static void actionStart(Context context, String title, String content, ArrayList<String> selectTopics) {
		Intent intent = new Intent(context, AddPictureActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		intent.putStringArrayListExtra("topicList", selectTopics);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_pircture);
		// Order matters: initTitleBar sets mProgressBar, which actionPublish uses, and dealOthers
		// sets the views, sizes and UUID that later uploads rely on.
		getInputParams();
		initTitleBar();
		dealOthers();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 101 returns the image as a content Uri in data, which is resolved to a file path
		// before it is recorded and uploaded.
		if (requestCode == 101 && data != null) {
			ViewSelectImageDlg.getInstance(this).hide();
			if (resultCode == Activity.RESULT_OK) {
				final ContentResolver cr = getContentResolver();
				Uri uri = data.getData();
				String path = ImageUtil.getPhotoPath(cr, uri);
				addToContainer(path);
				uploadPicture();
			}
		} else if(requestCode == 102) {
			ViewSelectImageDlg.getInstance(this).hide();
			if (resultCode == Activity.RESULT_OK) {
				final ContentResolver cr = getContentResolver();
				String fullPath = ViewSelectImageDlg.getInstance(this).getImagePath();
				if(fullPath == null) {
					ToastUtil.show2Bottom(getApplicationContext(), R.string.send_failed);
				} else {
					String path = fullPath;
					String name = fullPath;
					// Splits the path at the last slash, so "/sdcard/DCIM/a.jpg" gives directory
					// "/sdcard/DCIM" and name "a.jpg"; without a slash both stay the full path.
					int pos = fullPath.lastIndexOf("/");
					if(pos >= 0) {
						name = fullPath.substring(pos + 1);
						path = fullPath.substring(0, pos);
					}
                    Uri uri = ImageUtil.addImage(cr, name, name, System.currentTimeMillis(), null, 0,
                            path, name);
					// addToContainer must run before uploadPicture because it sets the file field
					// that gets uploaded.
					addToContainer(fullPath);
					ImageUtil.updateGallery(this, uri);
					uploadPicture();
				}
			}
		}
	}
	
	private void uploadPicture() {
		try {
			// The server-side name is the user's UUID plus "_default"; progress reports go to
			// progressListener and the reply goes to uploadPictureHandler.
			tempfile = BusinessLogic.uploadPicture(new YHandler(uploadPictureHandler, 0),
					file, mUUID + "_default", -1, progressListener);
			if (tempfile.isFile() && tempfile.exists()) {
				uploadSize = StorageUtil.getFileSizes(tempfile);
			}
			isUploading = true;
			circleProgressBar.setProgress(0);
			circleProgressBar.setVisibility(View.VISIBLE);
			// The counters are reset before the polling thread starts, so the bar begins at zero
			// for each upload.
			tranferred = 0;
			new UpdateThread().start();
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage(), e);
		}
	}
	
	private void addToContainer(String path) {
		mImageListLocal.add(path);
		ImageView iv = new ImageView(this);
		BitmapFactory.Options option = new BitmapFactory.Options();
		// Decodes at one tenth of the width and height to keep memory low before cutting a width
		// by height thumbnail.
		option.inSampleSize = 10;
		file = new File(path);
		// The stored URI is what the grid shows once the upload succeeds.
		uploadFileLocalUri="file://"+path;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), option);
		Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, width, height);
		iv.setImageBitmap(thumb);
		iv.setPadding(pictureDividerHeight, pictureDividerHeight, 0, pictureDividerHeight);
	}

	private void dealOthers() {
		width = getResources().getDimensionPixelSize(R.dimen.gallery_image_width);
		height = getResources().getDimensionPixelSize(R.dimen.gallery_image_height);
		circleProgressBar = (CircleProgressBar) findViewById(R.id.pb_large);

		mImageGridView = (NoScrollGridView) findViewById(R.id.image_list);
		// The adapter holds the imageUrls list itself, so adding to it and calling
		// notifyDataSetChanged refreshes the grid.
		mPhotoAdapter=new PhotoAdapter(this,0,imageUrls);
		mImageGridView.setAdapter(mPhotoAdapter);
		mImageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
					// Grid items are the local file URIs, so the viewer opens the on-device copy.
					String imageUrl = (String) parent.getItemAtPosition(position);
					Intent intent = new Intent(AddPictureActivity.this, ImageViewActivity.class);
					intent.putExtra("path_str", imageUrl);
					startActivity(intent);
			}
		});

		Button uploadPicButton = (Button) findViewById(R.id.btn_upload_pic);
		uploadPicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectImageDlg();
			}
		});

		skipButton = (Button) findViewById(R.id.btn_skip);
		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionPublish();
			}
		});

		pictureDividerHeight = getResources()
				.getDimensionPixelSize(R.dimen.picture_padding);

		// Uploads are named after this UUID, so the screen closes when no user UUID is available.
		mUUID = YixinHealthyApplication.getAppContext().getUserGeneral().getUUID();
		if (mUUID == null) {
			finish();
		}
	}

	private void getInputParams() {
		Intent intent = getIntent();
		qestionTitle = intent.getStringExtra("title");
		questionContent = intent.getStringExtra("content");
		questionTopicList = intent.getStringArrayListExtra("topicList");
	}

	private void initTitleBar() {
		View backButton = findViewById(R.id.left_tv);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView titleText = (TextView) findViewById(R.id.center_tv);
		titleText.setText(R.string.title_add_picture);

		TextView publishTv = (TextView) findViewById(R.id.right_tv);
		publishTv.setText(R.string.publish_text);
		publishTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionPublish();
			}
		});
		mProgressBar = (ProgressBar) findViewById(R.id.pb_common);
	}

	/**
	 * Content is sent unchanged when no picture was uploaded; otherwise every collected marker
	 * follows it.
	 */
	private void actionPublish() {
		//发布问题
		mProgressBar.setVisibility(View.VISIBLE);
		BusinessLogic.createQuestion(new YHandler(uploadHandler, 0), qestionTitle,
					questionTopicList, uploadImageUrls.toString().isEmpty()?questionContent: questionContent + uploadImageUrls.toString());
	}

	private void showSelectImageDlg() {
		try {
			ViewSelectImageDlg.getInstance(this).show();
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Polls every 300 ms until the upload handler clears isUploading or the transferred count
	 * equals the file size.
	 */
	class UpdateThread extends Thread {
		@Override
		public void run() {
			while (isUploading) {
				// For example, 500 of 1000 bytes gives 90 * 0.5 = 45 percent, so the bar reaches
				// at most 90 until the reply hides it.
				final int percent = (int) (90.0 * tranferred / uploadSize % 101.0);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						circleProgressBar.setProgress(percent);
					}
				});
				try {
					if (tranferred == uploadSize) {
						break;
					}
					Thread.sleep(300);
				} catch (InterruptedException e) {
					LogUtil.e(TAG, e.getMessage(), e);
				}
			}
		}
	}
}
