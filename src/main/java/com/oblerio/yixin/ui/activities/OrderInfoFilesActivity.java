/*
 * Collects patient files for a case and shows them in a grid: photos from the camera or gallery,
 * or a JSON file list delivered through a new intent. Each photo is uploaded through
 * BusinessLogic.uploadPicture2, and a polling UpdateThread moves the circular bar from the byte
 * count that progressListener records. uploadPictureHandler ends the upload and, on success,
 * appends the returned node id to mDataList. Submit sends the collected node ids to
 * saveClinicCaseFile, and saveHandler opens payment on success. Upload and list state survive
 * recreation through onSaveInstanceState and onCreate.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.ProgressListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.FileInfo;
import com.oblerio.yixin.ui.view.CircleProgressBar;
import com.oblerio.yixin.ui.view.ExpandableHeightGridView;
import com.oblerio.yixin.utils.AnimateFirstDisplayListener;
import com.oblerio.yixin.utils.CameraMan;
import com.oblerio.yixin.utils.GalleryMan;
import com.oblerio.yixin.utils.ImageUtil;
import com.oblerio.yixin.utils.StorageUtil;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class OrderInfoFilesActivity extends Activity {

	public static final String TAG = "OrderInfoFilesActivity";

	public CircleProgressBar pb_large;
	/**
	 * Filled only by onNewIntent from the fileList extra.
	 */
	private List<FileInfo> mFileInfoList; // 信息的列表
	/**
	 * The adapter holds this same list object, so entries are appended in place and followed by
	 * notifyDataSetChanged rather than the list being replaced.
	 */
	private List<PatientFile> mDataList = new ArrayList<PatientFile>();
	private PatientFileAdapter mDataAdapter;
	private ExpandableHeightGridView gv_preview;

	/**
	 * Path of the photo being uploaded; set when the camera opens so the 102 result can find the
	 * file, and saved across recreation.
	 */
	private String mImagePath;

	private String caseId;
	private String clinicId;
	private String sid;
	/**
	 * This flag and the two counters below are shared between the UI thread, the progress callback
	 * and UpdateThread, hence volatile.
	 */
	private volatile boolean isUploading;
	private File tempfile;
	/**
	 * Bytes reported so far by progressListener; reset to 0 at each upload start.
	 */
	private volatile long tranferred;
	/**
	 * Size of tempfile, used as the denominator of the progress percentage.
	 */
	private volatile long uploadSize;

	/**
	 * 获取传过来的文件
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 不需要标题
		this.setContentView(R.layout.activity_order_info_files);
		// On recreation mDataList is rebuilt from the Gson JSON written by onSaveInstanceState,
		// before the adapter below is created around it.
		if (savedInstanceState != null) {
			mImagePath = savedInstanceState.getString("mImagePath");
			mDataList = new Gson().fromJson(
					savedInstanceState.getString("mDataListJson"),
					new TypeToken<ArrayList<PatientFile>>() {
					}.getType());
			isUploading = savedInstanceState.getBoolean("isUploading");
			caseId = savedInstanceState.getString("caseId");
			sid = savedInstanceState.getString("sid");
			clinicId = savedInstanceState.getString("clinicId");
			tempfile = (File) savedInstanceState.getSerializable("tempfile");
		} else {
			// 获取上一个activity穿过来的数据
			String caseId = this.getIntent().getStringExtra("caseId");
			// caseId is only set when the extra exists and stays null otherwise.
			if (caseId != null)
				this.caseId = caseId;
			sid = this.getIntent().getStringExtra("sid");
			clinicId = this.getIntent().getStringExtra("clinicId");
		}
		// 设置Header
		View headView = this.findViewById(R.id.in_header);
		TextView tv = (TextView) headView.findViewById(R.id.tv_center);
		tv.setText(R.string.upload_file);
		// 返回箭头 title
		tv = (TextView) headView.findViewById(R.id.tv_left);
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				OrderInfoFilesActivity.this.finish();
			}
		});
		tv = (TextView) headView.findViewById(R.id.tv_right);
		tv.setText(R.string.submit);
		tv.setTextSize(20);
		tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Entries without a node id are skipped, so only files known to the server are
				// saved to the case.
				List<String> nodeIdList = new ArrayList<String>();
				for (PatientFile item : mDataList) {
					if (item.getNodeId() != null)
						nodeIdList.add(item.getNodeId());
				}
				BusinessLogic.saveClinicCaseFile(new YHandler(saveHandler, 0),
						sid, caseId, nodeIdList);
			}
		});

		pb_large = (CircleProgressBar) this.findViewById(R.id.pb_large);
		// Re-shows the bar when recreated during an upload; no UpdateThread is started here.
		if (isUploading) {
			pb_large.setVisibility(View.VISIBLE);
		}
		RelativeLayout rl_add_file = (RelativeLayout) this
				.findViewById(R.id.rl_add_file);
		gv_preview = (ExpandableHeightGridView) this
				.findViewById(R.id.gv_preview);
		this.mDataAdapter = new PatientFileAdapter(this, 0, mDataList);
		gv_preview.setAdapter(mDataAdapter);
		rl_add_file.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(OrderInfoFilesActivity.this)
						.setTitle(R.string.chose_operation)
						.setItems(R.array.picture_opertions3,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = null;
										// which indexes picture_opertions3: 0 opens the camera
										// with request code 102, 1 the gallery with 101, 2 starts
										// FileListTopActivity with viewType 2 through plain
										// startActivity, so that choice yields no onActivityResult
										// call.
										switch (which) {
										case 0:// 拍照上传
											// openCamera returns the path it will write to; the
											// camera result is later read from mImagePath, not
											// from the result intent.
											mImagePath = CameraMan
													.getInstance()
													.openCamera(
															OrderInfoFilesActivity.this,
															102);
											break;
										case 1:// 从相册选择
											GalleryMan
													.getInstance()
													.openGallery(
															OrderInfoFilesActivity.this,
															101);
											break;
										case 2:// 从病历选择
											intent = new Intent(
													OrderInfoFilesActivity.this,
													FileListTopActivity.class);
											intent.putExtra("viewType", 2);
											startActivity(intent);
											break;
										default:
											break;
										}
									}
								}).setNegativeButton(R.string.cancel, null)
						.show();
			}
		});

	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return this new intent, so fileList is read from it rather
		// than from the launch intent.
		setIntent(intent);
		String fileList = this.getIntent().getStringExtra("fileList");

		Type type = new TypeToken<List<FileInfo>>() {
		}.getType();
		mFileInfoList = new Gson().fromJson(fileList, type);
		if (mFileInfoList == null || mFileInfoList.isEmpty()) {
			return;
		}
		// Each FileInfo becomes a PatientFile with its local path, node id and lower-cased content
		// type; entries are appended, so repeated deliveries accumulate.
		for (int i = 0; i < mFileInfoList.size(); i++) {
			FileInfo file = mFileInfoList.get(i);
			PatientFile pf = new PatientFile();
			pf.setLocalPath(file.getLocalPath());
			pf.setNodeId(file.getNode().getId());
			pf.setFileType(file.getNode().getNodeContentType().toLowerCase());
			mDataList.add(pf);
		}
		mDataAdapter.notifyDataSetChanged();
	}

	/**
	 * 接收处理结果
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// 相册选择照片
			if ((requestCode == Integer
					.valueOf("101"))
					&& (data != null)) {
				// Gallery result: reached only with a non-null data intent; the file path is
				// resolved from its URI by ImageUtil.
				if (resultCode == Activity.RESULT_OK) {
					ContentResolver cr = this.getContentResolver();
					Uri uri = data.getData();
					String path = ImageUtil.getPhotoPath(cr, uri);
					mImagePath = path;
					try {
						File file = new File(path);
						String fileType = "5";
						// k formats the hour as 1–24; the same timestamp serves as name and
						// description.
						String fileName = DateFormat.format("yyyy-MM-dd k:mm",
								new Date()).toString();
						String description = fileName;
						// uploadPicture2 starts the upload and returns the temp file it sends; its
						// size becomes uploadSize.
						tempfile = BusinessLogic.uploadPicture2(new YHandler(
								this.uploadPictureHandler, 0), file, fileName,
								String.valueOf(fileType), description,
								progressListener);
						if (tempfile.isFile() && tempfile.exists()) {
							uploadSize = StorageUtil.getFileSizes(tempfile);
						}
						ToastUtil
								.show2Bottom(getApplicationContext(), "正在上传图片,请等待...");
						// Flags and counters are set before UpdateThread starts, because the
						// thread exits as soon as isUploading is false.
						isUploading = true;
						pb_large.setProgress(0);
						pb_large.setVisibility(View.VISIBLE);
						tranferred = 0;
						new UpdateThread().start();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						// Any exception while starting hides the bar and reports failure; the
						// thread start is the last step of the try, so it never runs here.
						onUploadStartFailed();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						onUploadStartFailed();
					} catch (Exception e) {
						e.printStackTrace();
						onUploadStartFailed();
					}
				}

			}
			// 拍照获取图片
			else if (requestCode == Integer
					.valueOf("102")) {
				if (resultCode == Activity.RESULT_OK) {
					// Camera result: the photo is at the path stored when the camera was opened,
					// or restored from saved state; the result intent is not read.
					String path = mImagePath;
					try {
						File file = new File(path);
						String fileType = "5";
						String fileName = DateFormat.format("yyyy-MM-dd k:mm",
								new Date()).toString();
						String description = fileName;
						tempfile = BusinessLogic.uploadPicture2(new YHandler(
								this.uploadPictureHandler, 0), file, fileName,
								String.valueOf(fileType), description,
								progressListener);
						if (tempfile.isFile() && tempfile.exists()) {
							uploadSize = StorageUtil.getFileSizes(tempfile);
						}
						ToastUtil
								.show2Bottom(getApplicationContext(), "正在上传图片,请等待...");
						isUploading = true;
						pb_large.setProgress(0);
						pb_large.setVisibility(View.VISIBLE);
						tranferred = 0;
						new UpdateThread().start();

					} catch (FileNotFoundException e) {
						e.printStackTrace();
						onUploadStartFailed();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						onUploadStartFailed();
					} catch (Exception e) {
						e.printStackTrace();
						onUploadStartFailed();
					}
				}
			} else {
				// 选择病历 返回
				if (resultCode == Activity.RESULT_OK) {
					// Any other request code returning RESULT_OK passes OK up to the caller and
					// closes this screen.
					this.setResult(Activity.RESULT_OK);
					this.finish();
				}
			}
		} catch (Exception e) {
			Log.e("", String.valueOf(e.getMessage()), e);
		}
	}

	/**
	 * Clearing isUploading also ends any running UpdateThread loop.
	 */
	private void onUploadStartFailed() {
		isUploading = false;
		pb_large.setVisibility(View.INVISIBLE);
		ToastUtil.show2Bottom(getApplicationContext(), "图片上传失败");
	}

	ProgressListener progressListener = new ProgressListener() {
		@Override
		public void transferred(long num) {
			try {
				// Only records the count; UpdateThread reads it every 300 ms.
				tranferred = num;
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage(), e);
			}
		}
	};

	/**
	 * Both handlers use the looper of the thread constructing the activity, so handleMessage may
	 * touch views. arg2 carries the request status: 1 means obj holds the response body, 2 a
	 * network error.
	 */
	private Handler uploadPictureHandler = new Handler(Looper.myLooper()) {

		@Override
		public void handleMessage(Message msg) {
			try {
				int reqStatus = msg.arg2;
				// The upload is over whatever the outcome, which also stops UpdateThread.
				isUploading = false;
				pb_large.setVisibility(View.INVISIBLE);
				if (reqStatus == 1) {
					String rsp = (String) msg.obj;
					JSONObject json = new JSONObject(rsp);
					int resultCode = json.getInt("resultCode");
					// resultCode 0 means success with the new node id in nId; other codes show
					// resultMessage.
					if (resultCode == 0) {
						String nodeId = json.getString("nId");
						ToastUtil.show2Bottom(getApplicationContext(),
								R.string.upload_picture_success);
						// The temp file is deleted only after a successful upload.
						if (tempfile.isFile() && tempfile.exists()) {
							tempfile.delete();
						}
						// Typed jpg, so the adapter treats the entry as an image and loads
						// mImagePath from disk.
						PatientFile pf = new PatientFile();
						pf.setLocalPath(mImagePath);
						pf.setFileType("jpg");
						pf.setNodeId(nodeId);
						mDataList.add(pf);
						mDataAdapter.notifyDataSetChanged();
					} else {
						String resultMessage = json.getString("resultMessage");
						ToastUtil
								.show2Bottom(getApplicationContext(),
										resultMessage);
					}
				} else if (reqStatus == 2) {
					ToastUtil.show2Bottom(getApplicationContext(),
							R.string.network_error);
				}
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage(), e);
			}

		}
	};

	private Handler saveHandler = new Handler(Looper.myLooper()) {

		@Override
		public void handleMessage(Message msg) {
			try {
				int reqStatus = msg.arg2;
				if (reqStatus == 1) {
					String rsp = (String) msg.obj;
					JSONObject json = new JSONObject(rsp);
					int resultCode = json.getInt("resultCode");
					if (resultCode == 0) {
						// On success payment opens with caseId and clinicId, while this screen
						// returns RESULT_OK and finishes.
						Intent intent = new Intent(OrderInfoFilesActivity.this,
								OrderPaymentActivity.class);
						intent.putExtra("caseId", caseId);
						intent.putExtra("clinicId", clinicId);
						startActivityForResult(intent, 0);
						OrderInfoFilesActivity.this.setResult(RESULT_OK);
						OrderInfoFilesActivity.this.finish();
					} else {
						String resultMessage = json.getString("resultMessage");
						ToastUtil
								.show2Bottom(getApplicationContext(),
										resultMessage);
					}
				} else if (reqStatus == 2) {
					ToastUtil.show2Bottom(getApplicationContext(),
							R.string.network_error);
				}
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage(), e);
			}

		}
	};

	/**
	 * 创建一个适配器控制内容显示
	 */
	private class PatientFileAdapter extends ArrayAdapter<PatientFile> {

		/**
		 * Tested with String.contains, so a type such as jpg or png matches as a substring.
		 */
		public static final String FILE_TYPE_IMAGE = ".png;.jpg;.jpeg;.bmp;.gif";

		/**
		 * Icons keyed by lower-case type: image icons for images without a local path, document
		 * icons for the listed document types.
		 */
		private HashMap<String, Integer> imageFileMap = new HashMap<String, Integer>();
		private HashMap<String, Integer> docFileMap = new HashMap<String, Integer>();

		private ImageLoader mImageLoader = ImageLoader.getInstance();
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		private DisplayImageOptions options;

		public PatientFileAdapter(Context context, int textViewResourceId,
				List<PatientFile> objects) {
			super(context, textViewResourceId, objects);

			Drawable defaultImagePic = getContext().getResources().getDrawable(
					R.drawable.image_holder_180);
			// The placeholder covers loading, empty URIs and failures; IN_SAMPLE_POWER_OF_2
			// downsamples by powers of two to limit memory.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(defaultImagePic)
					.showImageForEmptyUri(defaultImagePic)
					.showImageOnFail(defaultImagePic).cacheInMemory(true)
					.cacheOnDisc(true).displayer(new SimpleBitmapDisplayer())
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.build();
			// 构造data
			docFileMap.put("pdf", R.drawable.healthfile_pdf);
			imageFileMap.put("png", R.drawable.healthfile_png);
			imageFileMap.put("jpg", R.drawable.healthfile_jpg);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Cells are bare ImageViews sized from dimens; recycled views are reused as they are.
			if (convertView == null) {
				ImageView iv = new ImageView(getContext());
				int width = getResources().getDimensionPixelSize(
						R.dimen.gridview_picture_width2);
				int height = getResources().getDimensionPixelSize(
						R.dimen.gridview_picture_height2);
				iv.setLayoutParams(new AbsListView.LayoutParams(width, height));
				convertView = iv;
			}

			PatientFile pf = getItem(position);
			String fileType = pf.getFileType();
			if (FILE_TYPE_IMAGE.contains(fileType)) {
				if (pf.getLocalPath() != null) {
					// Local images go through the image loader using a file URI built from the
					// path.
					String showUrl = "file:/" + pf.getLocalPath();
					mImageLoader.displayImage(showUrl, (ImageView) convertView,
							options, animateFirstListener);
				} else {
					Integer resId = imageFileMap.get(fileType);
					((ImageView) convertView).setImageResource(resId != null
							? resId : R.drawable.image_holder_180);
				}
			}
			// Runs after the image check; pdf is only in the document map, so it gets the pdf
			// icon.
			if (docFileMap.containsKey(fileType)) {
				((ImageView) convertView).setImageResource(docFileMap
						.get(fileType));
			}
			return convertView;
		}

	}

	/**
	 * Plain holder, written to saved state as Gson JSON.
	 */
	class PatientFile implements Serializable {
		private static final long serialVersionUID = 1L;
		private String fileType;

		@SuppressWarnings("unused")
		public String getFileType() {
			return fileType;
		}

		@SuppressWarnings("unused")
		public void setFileType(String type) {
			this.fileType = type;
		}

		private String nodeId;

		@SuppressWarnings("unused")
		public String getNodeId() {
			return nodeId;
		}

		public void setNodeId(String nodeId) {
			this.nodeId = nodeId;
		}

		private String localPath;

		@SuppressWarnings("unused")
		public String getLocalPath() {
			return localPath;
		}

		public void setLocalPath(String localPath) {
			this.localPath = localPath;
		}
	}

	class UpdateThread extends Thread {

		@Override
		public void run() {
			while (true) {
				if (!isUploading) {
					break;
				}
				// Progress is scaled to 90: tranferred 512 of uploadSize 1024 gives 90*512/1024 =
				// 45.0, and % 101 leaves 45; a full transfer gives 90.
				final int percent = (int) ((double) 90 * tranferred
						/ uploadSize % 101);
				// The bar is only updated on the UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						pb_large.setProgress(percent);
					}
				});
				try {
					// The loop ends when every byte is reported or isUploading clears; otherwise
					// it polls every 300 ms.
					if (tranferred != uploadSize) {
						Thread.sleep(300);
					} else {
						break;
					}
				} catch (InterruptedException e) {
					LogUtil.e(TAG, e.getMessage(), e);
				}
			}
		}

	}

	/**
	 * Keys must match those read in onCreate; the list is saved as JSON under mDataListJson.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mImagePath", mImagePath);
		outState.putString("caseId", caseId);
		outState.putString("clinicId", clinicId);
		outState.putString("sid", sid);
		outState.putBoolean("isUploading", isUploading);
		outState.putString("mDataListJson", new Gson().toJson(mDataList));
		outState.putSerializable("tempfile", tempfile);
	}

}
