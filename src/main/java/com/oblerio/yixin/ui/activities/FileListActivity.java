/*
 * Shows one folder's health files as a paged, pull-to-refresh list, and opens a file's detail
 * screen or the upload screen from it. Pulling down, or coming back from a successful upload,
 * resets the offset to 0 and replaces the list. Pulling up requests the next page starting at the
 * current list size and appends it. Each request goes through BusinessLogic with responseHandler,
 * which reads the status and page from the message and updates mFileList, the one list the adapter
 * renders. Coming back from the detail screen reloads the folder from the local database rather
 * than the server.
 */
package com.oblerio.yixin.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.oblerio.yixin.common.utils.DateUtils;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.YixinHealthyApplication;
import com.oblerio.yixin.core.model.FileInfo;
import com.oblerio.yixin.utils.CacheMan;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FileListActivity extends AbsBaseActivity {

	/**
	 * Semicolon-separated image extensions that rows search for a lowercased content type as a
	 * substring, so "jpg" is found at index 6 while "pdf" is absent.
	 */
	public static final String FILE_TYPE_IMAGE = ".png;.jpg;.jpeg;.bmp;.gif";
	private String mParentPath;
	private FileListAdapter mFileListAdapter;
	private PullToRefreshListView mListView;
	/**
	 * Shared by the response handler and the adapter, which keeps no copy of its own, so every
	 * change here must be followed by notifyDataSetChanged.
	 */
	private List<FileInfo> mFileList = new ArrayList<FileInfo>();
	private String uuid;
	private static final int REQ_UPLOAD_FILE = 1;
    private static final int REQ_VIEW_FILE = 2;
	interface RefreshMode {
		static final int PULLDOWN = 1;
		static final int PULLUP = 2;
	}
	/**
	 * Set just before each request and read when its response arrives, where it decides whether
	 * the page replaces mFileList or extends it.
	 */
	int refreshMode = RefreshMode.PULLDOWN;
	/**
	 * Offset of the next request: 0 for pull-down, the current list size for pull-up; with
	 * pageSize 20 and 40 rows loaded, the next pull-up asks for rows from 40 onward.
	 */
	private int start = 0;
	private int pageSize = 20;

	public static final String TAG = "FileListActivity";
	/**
	 * Passes the folder path under the "parentPath" extra that getInputParams reads back.
	 */
	public static void actionStart(Context context,String parentPath) {
		Intent intent = new Intent(context,FileListActivity.class);
		intent.putExtra("parentPath", parentPath);
		context.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQ_UPLOAD_FILE){
			if (resultCode==RESULT_OK) {  
		           refreshMode = RefreshMode.PULLDOWN;
		           start = 0;
		           loadData();
		    }
		}else if(requestCode == REQ_VIEW_FILE){
			// The detail screen's result code is not checked: the folder is reloaded from the
			// local database each time, and if that query throws, the list stays empty after the
			// clear.
			mFileList.clear();
			try {
				mFileList.addAll(BusinessLogic.getFileListFromLocal(mParentPath));
			} catch (SQLException e) {
				LogUtil.e(TAG, e.getMessage(), e);
			}
			mFileListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setLayout() {
		setContentView(R.layout.activity_file_list);
	}

	@Override
	public void getInputParams() {
		mParentPath = getIntent().getStringExtra("parentPath");
		uuid = YixinHealthyApplication.getAppContext().getUuid();
	}

	@Override
	public void loadData() {
		super.loadData();
		// The reply arrives at responseHandler, so start and refreshMode must already be set by
		// the caller before this runs.
		BusinessLogic.getHealthFileList(new YHandler(responseHandler, 0),start,pageSize,mParentPath,uuid);
	}

	@Override
	public void initTitleBar() {
		TextView backTv = (TextView) findViewById(R.id.tv_left);
		backTv.setText(mParentPath);
		backTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView addButton = (TextView) findViewById(R.id.tv_right);
		addButton.setText(R.string.text_add);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(), FileUploadActivity.class);
				intent.putExtra("dirName", mParentPath);
				// Only a RESULT_OK result for this request code triggers the reload in
				// onActivityResult.
				startActivityForResult(intent, REQ_UPLOAD_FILE);
			}
		});
	}

	@Override
	public void initView() {
		super.initView();
		mListView = (PullToRefreshListView) findViewById(R.id.listview_file);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mFileListAdapter = new FileListAdapter(this);
		mListView.setAdapter(mFileListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The clicked FileInfo is handed to the detail screen as Gson JSON under
				// "JSON_FILEINFO".
				String fileinfo_json = new Gson().toJson(parent.getItemAtPosition(position));
				intent.putExtra("JSON_FILEINFO", fileinfo_json);
				intent.setClass(FileListActivity.this, FileDetailActivity.class);
				startActivityForResult(intent,REQ_VIEW_FILE);
			}
		});
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshMode = RefreshMode.PULLDOWN;
				start = 0;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshMode = RefreshMode.PULLUP;
				start = mFileList.size();
				loadData();
			}
		});
	}
	private Handler responseHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				mProgressBar.setVisibility(View.GONE);
				// The refresh spinner is stopped before the status check, so it ends on success,
				// on network error and on any other status.
				mListView.onRefreshComplete();
				// arg2: 1 = request succeeded, 2 = network error
				int reqStatus = msg.arg2;
				if (reqStatus == 1) {
					List<FileInfo> resultList = (List<FileInfo>) msg.obj;
					// Pull-down replaces the list; pull-up keeps it and appends, showing a toast
					// when the page comes back empty.
					if (refreshMode == RefreshMode.PULLDOWN) {
						mFileList.clear();
					}
					if (refreshMode == RefreshMode.PULLUP) {
						if (resultList.isEmpty()) {
							ToastUtil.show2Bottom(getApplicationContext(),R.string.no_more_content);
						}
					}
					mFileList.addAll(resultList);
					mFileListAdapter.notifyDataSetChanged();
				} else if (reqStatus == 2) {
					ToastUtil.show2Bottom(getApplicationContext(),R.string.network_error);
				}
			} catch (Exception e) {
				// Any exception, including a failed cast of msg.obj, is only logged.
				LogUtil.e(TAG, e.getMessage(), e);
			}

		}
	};

	/**
	 * Renders mFileList rows from listview_item_file and keeps each row's FileItemHolder as the
	 * row view's tag.
	 */
	class FileListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * Maps a lowercased content type, without the dot, to its icon; types not listed get the
		 * unknown icon.
		 */
		private HashMap<String, Integer> fileTypeMap = new HashMap<String, Integer>();
		public FileListAdapter(Context mContext) {
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			fileTypeMap.put("pdf", R.drawable.healthfile_pdf);
			fileTypeMap.put("png", R.drawable.healthfile_png);
			fileTypeMap.put("jpg", R.drawable.healthfile_jpg);
		}

		public int getCount() {
			return mFileList.size();
		}

		public Object getItem(int position) {
			return mFileList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			FileItemHolder holder;
			// Inflates and binds a holder only for a fresh row; recycled rows already carry theirs
			// in the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_item_file, parent, false);
				holder = new FileItemHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (FileItemHolder) convertView.getTag();
			}
			holder.populateFromFileTypeItem((FileInfo) getItem(position));
			return convertView;
		}

		class FileItemHolder {
			private ImageView image;
			private TextView filename;
			private TextView summary;
			private TextView type;

			FileItemHolder(View row) {
				image = (ImageView) row.findViewById(R.id.image1);
				filename = (TextView) row.findViewById(R.id.item_text);
				summary = (TextView) row.findViewById(R.id.item_summary);
				type = (TextView) row.findViewById(R.id.item_type);
			}

			void populateFromFileTypeItem(FileInfo item) {

				// Cached copies live under the external cache root, or under the internal one when
				// the external root is null, named by the node id appended directly to the root.
				String localPath = CacheMan.getInstance().getExtCacheRoot();
				if (localPath == null) {
					localPath = CacheMan.getInstance().getCacheRoot();
				}
				String absFilePath = localPath + item.getNode().getId();
				String contentType = item.getNode().getNodeContentType();
				if (contentType != null) {
					contentType = contentType.toLowerCase();
				}
				if (contentType == null) {
					image.setImageResource(R.drawable.healthfile_unkonwn);
				} else if (FILE_TYPE_IMAGE.indexOf(contentType) > 0) {
					// Image types get a thumbnail from the cached file when it exists and fall
					// back to the type icon otherwise; "jpeg" matches the image list but has no
					// map entry, so with no cached file it shows the unknown icon.
					if (new File(absFilePath).exists()) {
						BitmapFactory.Options opt = new BitmapFactory.Options();
						opt.inPreferredConfig = Bitmap.Config.RGB_565;
						// Decodes at one eighth of each side, so a 4000x3000 photo becomes
						// 500x375, and RGB_565 uses two bytes per pixel; a file that fails to
						// decode shows the unknown icon.
						opt.inSampleSize = 8;
						opt.outWidth = image.getMeasuredWidth();
						opt.outHeight = image.getMeasuredHeight();
						opt.inPurgeable = true;
						opt.inInputShareable = true;
						Bitmap bitmap = BitmapFactory.decodeFile(absFilePath, opt);
						if (bitmap != null) {
							image.setImageBitmap(bitmap);
						} else {
							image.setImageResource(R.drawable.healthfile_unkonwn);
						}
					}else if(fileTypeMap.get(contentType) != null){
						image.setImageResource(fileTypeMap.get(contentType));
					}else {
						image.setImageResource(R.drawable.healthfile_unkonwn);
					}

				} else {
					// Non-image types such as "pdf" use only the icon map.
					if (fileTypeMap.get(contentType) != null) {
						image.setImageResource(fileTypeMap.get(contentType));
					} else {
						image.setImageResource(R.drawable.healthfile_unkonwn);
					}
				}
				filename.setText(item.getFileInformation().getFileInfoName());
				String summaryStr = "";
				String createDate = item.getFileInformation().getCreateDate();
				// Rows without a creation date hide the summary line; otherwise the string is
				// parsed with the Date(String) constructor and reformatted by DateUtils.
				if (TextUtils.isEmpty(createDate)) {
					summary.setVisibility(View.GONE);
				} else {
					Date date = new Date(createDate);
					summaryStr = "采集时间：" + DateUtils.convertToDateString(date);
					summary.setText(summaryStr);
					summary.setVisibility(View.VISIBLE);
				}
				// Expand1 holds a numeric category from 1 to 5; a null or non-numeric value falls
				// to the default branch like an unknown number.
				int fileType = 0;
				try {
					fileType = Integer.parseInt(item.getFileInformation().getExpand1());
				} catch (NumberFormatException e) {
				}
				switch (fileType) {
				case 1:
					type.setText("病历");
					break;
				case 2:
					type.setText("健康资料");
					break;
				case 3:
					type.setText("检查单");
					break;
				case 4:
					type.setText("化验单");
					break;
				case 5:
					type.setText("其它");
					break;
				default:
					break;
				}
			}
		}
	}
}
