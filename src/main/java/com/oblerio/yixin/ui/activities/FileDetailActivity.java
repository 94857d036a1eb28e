/*
 * Shows the details of one file whose FileInfo arrives as JSON in the launching Intent, and opens
 * or fetches its content by type. loadData parses the info and sets its local path to a cache
 * root. update then fills the labels and picks a preview path from the content type. Images and
 * text are looked up at localPath plus node id and fetched through BusinessLogic.downloadFile when
 * absent. PDFs are streamed on a background thread by showPDF and then opened in MuPDFActivity.
 * Download results come back through the main-looper handler handle and the MsgMan listener, which
 * set the shared flags mDownloadSuccess and mDownloadBack and redraw the screen.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFActivity;
import com.google.gson.Gson;
import com.oblerio.yixin.common.utils.DateUtils;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.YixinHealthyConfig;
import com.oblerio.yixin.core.message.IMsgListener;
import com.oblerio.yixin.core.message.Msg;
import com.oblerio.yixin.core.message.MsgMan;
import com.oblerio.yixin.core.model.FileInfo;
import com.oblerio.yixin.ui.view.ViewSingleImage;
import com.oblerio.yixin.utils.CacheMan;
import com.oblerio.yixin.utils.ImageUtil;
import com.oblerio.yixin.utils.StringUtil;
import com.oblerio.yixinhealthy.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class FileDetailActivity extends Activity {
	private final static String TAG = "ActivityMyfileDocDetail";

	/**
	 * Lets the anonymous listeners and handlers below reach the activity as self.
	 */
	private FileDetailActivity self = this;

	private LayoutInflater inflater;
	private View mContentView;

	private TextView mHeadTitle;
	private TextView mFileNameTv;// 文件名称
	private TextView mFileTypeTv;// 文件类型
	private TextView mFileDescriptionTv;// 文件描述
	private TextView mCreateTime;// 上传时间

	private ImageView mFilePreviewRl;// 预览
	private FileInfo mFileInfo;// 文件信息

	/**
	 * Shared parser, used in loadData to turn the JSON_FILEINFO extra into a FileInfo.
	 */
	private static Gson gson = new Gson();
	
	public static final String EVENT_MYFILE_DOWNLOAD_DOC = "EVENT_MYFILE_DOWNLOAD_DOC";
	private static final int REQ_ID_DOWNLOAD_FILE = 101;
	// 文件类型 0 image 1 txt 2 pdf, 3 unknown
	public static final String FILE_TYPE_IMAGE = ".png;.jpg;.jpeg;.bmp;.gif";
	public static final String FILE_TYPE_TXT = ".txt;";
	private static final String FILE_TYPE_PDF = "pdf";

	private static final int CONST_FILE_TYPE_IMAGE = 0;
	private static final int CONST_FILE_TYPE_TXT = 1;
	private static final int CONST_FILE_TYPE_PDF = 2;
	private static final int CONST_FILE_TYPE_OTHER = 3;

	/** 下载是否成功: 成功 true; 失败 false */
	private boolean mDownloadSuccess = true;

	/**
	 * Spinner shown while an image or text download runs; it is created once, reused by later
	 * downloads, and dismissed in handle.
	 */
	private ProgressDialog progressDialog;// 等待框

	private Bitmap mImageBitmap;// 图片
	/**
	 * Cleared by update once a download has reported back, so a file that is still missing gets a
	 * failure toast instead of another download.
	 */
	private boolean mDownloadEnable = true;
	/**
	 * Set by handle after any image or text download result, successful or not.
	 */
	private boolean mDownloadBack = false;

	/**
	 * The preview click opens this image in ViewSingleImage, but only after updateDocImage has
	 * found the file on disk.
	 */
	private String mImagePath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflater = LayoutInflater.from(this);
		// Kept as mContentView because the preview click anchors ViewSingleImage to it.
		mContentView = inflater.inflate(R.layout.activity_file_detail, null);
		setContentView(mContentView);
		View headView = findViewById(R.id.in_header);
		TextView centerTv = (TextView) headView.findViewById(R.id.tv_center);
		mHeadTitle = (TextView) headView.findViewById(R.id.tv_center);

		TextView leftTv = (TextView) headView.findViewById(R.id.tv_left);
		leftTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				self.finish();
			}
		});

		TextView rightTv = (TextView) headView.findViewById(R.id.tv_right);
		rightTv.setText("");

		mFileNameTv = (TextView) findViewById(R.id.tv_file_name);
		mFileTypeTv = (TextView) findViewById(R.id.tv_file_type);
		mFileDescriptionTv = (TextView) findViewById(R.id.tv_file_description);
		mCreateTime = (TextView) findViewById(R.id.tv_picktime);

		mFilePreviewRl = (ImageView) findViewById(R.id.iv_file_preview);

		// This listener serves images; update replaces it for text and PDF files.
		mFilePreviewRl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mImagePath != null && mImagePath.length() > 0) {
					ViewSingleImage vSingleImage = new ViewSingleImage(self, mImagePath);
					vSingleImage.setAnchor(mContentView);
					vSingleImage.show();
				}

			}
		});

		loadData();
	}

	private void loadData() {
		Intent intent = this.getIntent();
		// The caller must pass the file as JSON under JSON_FILEINFO; the rest of the activity
		// dereferences mFileInfo and its node and information objects.
		mFileInfo = gson.fromJson(intent.getStringExtra("JSON_FILEINFO"), FileInfo.class);
		// The external cache root is preferred, and the internal root is used only when it is
		// null. updateDocImage and updateDocTxt pick their download target by the same rule, so
		// the localPath plus node id lookups find the downloaded files.
		String localPath = CacheMan.getInstance().getExtCacheRoot();
		if (localPath == null) {
			localPath = CacheMan.getInstance().getCacheRoot();
		}
		mFileInfo.setLocalPath(localPath);
		this.update();
		// 注册下载回调事件
		MsgMan.getInstance().registerListener(EVENT_MYFILE_DOWNLOAD_DOC, mMsgListener);
	}

	@Override
	protected void onDestroy() {
		MsgMan.getInstance().unRegisterListener(EVENT_MYFILE_DOWNLOAD_DOC, mMsgListener);
		super.onDestroy();
	}

	private void update() {
		// After a download has reported back, the same file must not trigger another download;
		// without this, a failed fetch would loop through handle and update.
		if (mDownloadBack) {
			mDownloadEnable = false;
		}

		if (mFileInfo != null) {
			mHeadTitle.setText(mFileInfo.getFileInformation().getFileInfoName());
			// 获取文件类型
			String contentType = mFileInfo.getNode().getNodeContentType();
			// For example, "JPG" maps to image, "txt" maps to text, "pdf" maps to PDF, and null
			// maps to other.
			int type = readFileFmtType(contentType);
			if (type == CONST_FILE_TYPE_IMAGE) {
				// 图片
				mFilePreviewRl.setImageResource(R.drawable.healthfile_jpg);
				this.updateDocImage();
			} else if (type == CONST_FILE_TYPE_TXT) {
				// 文本
				mFilePreviewRl.setImageResource(R.drawable.healthfile_doc);
				this.updateDocTxt();
				// Text files open in FileTextActivity, which gets the same localPath plus node id
				// path that updateDocTxt reads.
				mFilePreviewRl.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mFileInfo != null) {
							Intent intent = new Intent(FileDetailActivity.this, FileTextActivity.class);
							intent.putExtra("filepath", mFileInfo.getLocalPath() + mFileInfo.getNode().getId());
							FileDetailActivity.this.startActivity(intent);
						}

					}
				});
			} else if (type == CONST_FILE_TYPE_PDF) {
				// pdf
				mFilePreviewRl.setImageResource(R.drawable.healthfile_pdf);

				// Stored in fields because loadDataThreah reads them when it calls showPDF.
				urlpath = mFileInfo.getNode().getPath();
				filename = mFileInfo.getNode().getFileName();
				mFilePreviewRl.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// A PDF already recorded as downloaded opens from its save path. If that
						// file is gone or was never fetched, it is downloaded again and then
						// opened by showPDF.
						boolean isDownload = mFileInfo.isDownload();
						if(isDownload){
							File mfile = new File(mFileInfo.getSavePath());
							if(mfile.exists()){
								Uri uri = Uri.parse(mFileInfo.getSavePath());
								Intent intent = new Intent(FileDetailActivity.this, MuPDFActivity.class);
								intent.setAction(Intent.ACTION_VIEW);
								intent.setData(uri);
								startActivity(intent);
							}else{
								downloadFile();
							}
						}else{
							downloadFile();
						}
					}
				});
			} else {
				// 其他
				mFilePreviewRl.setImageResource(R.drawable.healthfile_unkonwn);
				this.updateDocOther();
			}
			mFileTypeTv.setText(contentType == null ? "" : contentType.toUpperCase());
			mFileNameTv.setText(mFileInfo.getFileInformation().getFileInfoName());
			// 描述
			String desc = mFileInfo.getFileInformation().getFileInfoDescription();
			if (desc == null || desc.equals("")) {
				mFileDescriptionTv.setText("无");
			} else {
				mFileDescriptionTv.setText(mFileInfo.getFileInformation().getFileInfoDescription());
			}
			String createTime = mFileInfo.getFileInformation().getExpand2();
			if (TextUtils.isEmpty(createTime)) {
				mCreateTime.setText("");
			} else {
				// A value with a dash after its first character is shown as is; otherwise it is
				// taken as yyyyMMdd and reformatted by DateUtils.
				if (createTime.indexOf("-") > 0) {
					mCreateTime.setText(createTime);
				} else {
					mCreateTime.setText(DateUtils.stringPattern(createTime, "yyyyMMdd", "yyyy-MM-dd"));
				}
			}
		}
	}

	/**
	 * Horizontal progress dialog for PDF downloads, kept separate from the progressDialog spinner.
	 */
	private ProgressDialog dialog;

	/**
	 * 开始下载---1
	 */
	private void downloadFile() {
		dialog = new ProgressDialog(this);
		dialog.setTitle("正在联网下载数据...");
		dialog.setMessage("请稍后...");
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// These calls replace the earlier title and message, so the dialog shows 提示 with the
		// second text.
		dialog.setTitle("提示");
		dialog.setMessage("正在下载数据，请稍等....");
		dialog.setProgress(0);
		dialog.setIndeterminate(false);
		dialog.setCancelable(true);
		dialog.show();
		// Created on the calling main thread, so it runs there. loadDataThreah sends it one empty
		// message after showPDF returns or throws, and the dialog closes either way.
		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				dialog.cancel();
				dialog.setProgress(0);
			}
		};
		// The network read runs off the main thread.
		loadDataThreah ldt = new loadDataThreah();
		ldt.start();

	}

	/**
	 * 创建本地文件
	 * 
	 * @param filename
	 *            --文件名称
	 * @return --文件绝对路径
	 */
	private String createDir(String filename) {
		// The target is plain concatenation, so localPath needs a trailing separator. For example,
		// with "/cache" and "a.pdf" the result is "/cachea.pdf", which lies outside dir and makes
		// the check below throw.
		String path = mFileInfo.getLocalPath();
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String target = path + filename;
		// Rejects names such as "../a.pdf" whose resolved path leaves the directory; the exception
		// passes through showPDF to the catch in loadDataThreah.
		if (!isInsideDir(dir, new File(target))) {
			throw new IllegalArgumentException("Invalid file name: " + filename);
		}
		return target;
	}

	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			// The trailing separator stops a sibling such as "/cache2/x" from passing as inside
			// "/cache".
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside, so createDir throws.
			return false;
		}
	}

	/**
	 * 下载pdf
	 * 
	 * @param urlpath
	 * @param filename
	 * @throws Exception
	 */
	public void showPDF(String urlpath, String filename) throws Exception {
		String urlpath1 = URLEncoder.encode(new URL(urlpath).toString(), "UTF-8");
		urlpath1 = urlpath1.replace("%2F", "/");
		urlpath1 = urlpath1.replace("%3A", ":");

		URL url1 = new URL(urlpath1);

		// The target path is checked before any connection is opened.
		String path = createDir(filename);

		byte[] buffer = new byte[1024 * 8];
		int read;
		int ava = 0;
		long start = System.currentTimeMillis();
		BufferedInputStream bin;
		try {
			HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
			// Held as a double so the percentage below uses floating-point division.
			double fileLength = conn.getContentLength();
			bin = new BufferedInputStream(conn.getInputStream());
			BufferedOutputStream bout = new BufferedOutputStream(new FileOutputStream(path));
			while ((read = bin.read(buffer)) > -1) {
				bout.write(buffer, 0, read);
				ava += read;
				// For example, 4096 of 16384 bytes gives floor(0.25 * 100) = 25.
				int bfb = (int) Math.floor((ava / fileLength) * 100);
				dialog.setProgress(bfb);
				long bfms = System.currentTimeMillis() - start;
				// 耗时不足1毫秒时不计算速度
				long v = bfms > 0 ? ava / bfms : 0;
				System.out.println("Download: " + ava + " byte(s)" + "    avg speed: " + v + "  (kb/s)");
			}
			bout.flush();
			bout.close();

			// Recorded through BusinessLogic and on mFileInfo, so the next tap opens the saved
			// copy without downloading it again.
			BusinessLogic.updateLocalHealthFile(mFileInfo.getFileInformation().getID(), path, true);
			mFileInfo.setDownload(true);
			mFileInfo.setSavePath(path);
			Uri uri = Uri.parse(path);
			Intent intent = new Intent(this, MuPDFActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(uri);
			startActivity(intent);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取文件格式
	 * 
	 * @param contentType
	 *            --文件格式(jpg,doc,pdf,txt等)
	 * @return --返回文件类型的常量值
	 */
	private int readFileFmtType(String contentType) {
		int type = CONST_FILE_TYPE_OTHER;
		if (contentType != null) {
			// Each list is searched by substring in the order image, text, PDF. Both "png" and
			// ".png" hit the image list, and "Pdf" lowercases to "pdf" and reaches the PDF check.
			if (FILE_TYPE_IMAGE.indexOf(contentType.toLowerCase()) >= 0) {
				type = CONST_FILE_TYPE_IMAGE;
			} else if (FILE_TYPE_TXT.indexOf(contentType.toLowerCase()) >= 0) {
				type = CONST_FILE_TYPE_TXT;
			} else if (FILE_TYPE_PDF.indexOf(contentType.toLowerCase()) >= 0) {
				type = CONST_FILE_TYPE_PDF;
			} else {
				type = CONST_FILE_TYPE_OTHER;
			}
		} else {
			type = CONST_FILE_TYPE_OTHER;
		}

		return type;
	}

	private void updateDocImage() {
		// After a failed download, only a toast is shown.
		if (this.mDownloadSuccess) {
			if (mFileInfo != null) {
				String absFilePath = mFileInfo.getLocalPath() + mFileInfo.getNode().getId();
				File fileObj = new File(absFilePath);
				if (fileObj.exists()) {
					mImagePath = absFilePath;
					// Decoded as RGB_565 at the preview's measured size, passing 8 to ImageUtil.
					Bitmap bm = ImageUtil.getBitmapFromFile(absFilePath, Bitmap.Config.RGB_565, 8,
							mFilePreviewRl.getMeasuredWidth(), mFilePreviewRl.getMeasuredHeight());
					mFilePreviewRl.setImageBitmap(bm);
					// The old bitmap is recycled only after the ImageView holds the new one.
					if (mImageBitmap != null) {
						mImageBitmap.recycle();
					}
					mImageBitmap = bm;
				} else {
					if (mDownloadEnable) {
						if (progressDialog == null) {
							progressDialog = new ProgressDialog(self);
						}
						progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progressDialog.setIndeterminate(true);
						progressDialog.setCancelable(false);
						progressDialog.show();
						progressDialog.setMessage(self.getString(R.string.tip_download_image_going));
						String savedPath = CacheMan.getInstance().getExtCacheRoot();
						if (savedPath == null) {
							savedPath = CacheMan.getInstance().getCacheRoot();
						}
						// Saved under the node id in the same root that loadData set as localPath,
						// so after success update finds absFilePath. handle receives the result
						// tagged with REQ_ID_DOWNLOAD_FILE.
						BusinessLogic.downloadFile(new YHandler(handle, REQ_ID_DOWNLOAD_FILE),
								mFileInfo.getNode().getPath(), savedPath, mFileInfo.getNode().getId());
					} else {
						ToastUtil.show2Bottom(self, R.string.tip_file_load_failure);
					}
				}
			}
		} else {
			ToastUtil.show2Bottom(self, R.string.tip_image_load_failure);
		}

	}

	private void updateDocTxt() {
		if (mFileInfo != null) {
			String absFilePath = mFileInfo.getLocalPath() + mFileInfo.getNode().getId();
			File fileObj = new File(absFilePath);
			if (fileObj.exists()) {
				fileObj.setReadOnly();
				try {
					// Each chunk read is decoded with the charset that StringUtil detects for the
					// file.
					String charset = StringUtil.getCharset(fileObj);
					FileInputStream fileIn = new FileInputStream(fileObj);
					StringBuilder strBuilder = new StringBuilder();
					byte[] buffer = new byte[1024];
					int realSize = 0;
					while ((realSize = fileIn.read(buffer)) > 0) {
						strBuilder.append(new String(buffer, 0, realSize, charset));
					}
					fileIn.close();
				} catch (FileNotFoundException e) {
					Log.e(TAG, e.getMessage());
				} catch (IOException e) {
					Log.e(TAG, e.getMessage());
				}
			} else {
				if (mDownloadEnable) {
					if (progressDialog == null) {
						progressDialog = new ProgressDialog(self);
					}
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(false);
					progressDialog.setMessage(self.getString(R.string.tip_download_file_going));
					progressDialog.show();
					String savedPath = CacheMan.getInstance().getExtCacheRoot();
					if (savedPath == null) {
						savedPath = CacheMan.getInstance().getCacheRoot();
					}
					BusinessLogic.downloadFile(new YHandler(handle, REQ_ID_DOWNLOAD_FILE),
							mFileInfo.getNode().getPath(), savedPath, mFileInfo.getNode().getId());
				} else {
					ToastUtil.show2Bottom(self, R.string.tip_file_load_failure);
				}
			}
		}
	}

	/**
	 * 显示其他类型文件
	 */
	private void updateDocOther() {

	}

	/**
	 * Registered in loadData for EVENT_MYFILE_DOWNLOAD_DOC and unregistered in onDestroy.
	 */
	private IMsgListener mMsgListener = new IMsgListener() {

		@Override
		public void handleMsg(Msg msg) {
			// The param map carries an Integer success, where 1 means success, and a String
			// filePath.
			if (msg.getId().equals(EVENT_MYFILE_DOWNLOAD_DOC)) {
				@SuppressWarnings("unchecked")
				Map<String, Object> param = (Map<String, Object>) msg.getParam();
				int success = ((Integer) param.get("success")).intValue();
				if (success == 1) {
					mDownloadSuccess = true;
					String filePath = (String) param.get("filePath");
					// The image is redrawn only when the reported path equals
					// YixinHealthyConfig.localFilePath plus this node id; a failure only clears
					// mDownloadSuccess, with no redraw.
					if (filePath.equals(YixinHealthyConfig.localFilePath + self.mFileInfo.getNode().getId())) {
						self.updateDocImage();
					}
				} else {
					mDownloadSuccess = false;
				}
			}
		}

	};

	private Handler handler;
	private String urlpath;
	private String filename;

	/**
	 * Background thread that downloads the PDF using the urlpath and filename fields set by
	 * update.
	 */
	class loadDataThreah extends Thread {
		@Override
		public void run() {
			try {
				showPDF(urlpath, filename);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sent after the try, so the dialog also closes when the download fails.
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Bound to the main looper, so it can touch the dialog and views.
	 */
	private Handler handle = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {

			// arg1 tells a download result apart, and arg2 holds its status, where 1 means
			// success.
			if (msg.arg1 == REQ_ID_DOWNLOAD_FILE) {
				progressDialog.dismiss();
				int success = msg.arg2;
				if (success == 1) {
					mDownloadSuccess = true;
					mDownloadBack = true;
				} else {
					mDownloadSuccess = false;
					mDownloadBack = true;
				}
				// Redraws the screen; because mDownloadBack is now set, a file that is still
				// missing shows a toast instead of starting another download.
				self.update();
			}

		}

	};
}
