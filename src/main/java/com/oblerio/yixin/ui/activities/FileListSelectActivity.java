/*
 * Lets the user pick health files from one folder and hands the picks to the order files screen.
 * The list pages and refreshes as in the plain file list, five rows per request, with a map from
 * row position to checked state kept alongside mFileList. The adapter's addAll appends each page
 * and marks new positions as unchecked, and each row's checkbox writes its state back into that
 * map. Confirming collects the checked rows in list order, sends them as JSON and closes this
 * screen.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class FileListSelectActivity extends AbsBaseActivity {

	/**
	 * Same substring test as in the plain list: a lowercased type such as "png" is found at index
	 * 1 and counts as an image.
	 */
	public static final String FILE_TYPE_IMAGE = ".png;.jpg;.jpeg;.bmp;.gif";
	private String mParentPath;
	private FileListAdapter mFileListAdapter;
	private PullToRefreshListView mListView;
	/**
	 * The keys of selectMap are indexes into this list, so a row's checked state belongs to
	 * whichever file sits at that position.
	 */
	private List<FileInfo> mFileList = new ArrayList<FileInfo>();
	private String uuid;
	private static final int REQ_UPLOAD_FILE = 1;
    private static final int REQ_VIEW_FILE = 2;
	interface RefreshMode {
		static final int PULLDOWN = 1;
		static final int PULLUP = 2;
	}
	int refreshMode = RefreshMode.PULLDOWN;
	private int start = 0;
	/**
	 * Five rows per page: with 10 rows loaded, a pull-up asks for rows from offset 10.
	 */
	private int pageSize = 5;

	// list position -> checked state
	private HashMap<Integer,Boolean> selectMap = new HashMap<Integer,Boolean>();
	
	public static final String TAG = "FileListActivity";
	/**
	 * The confirm button leaves by starting OrderInfoFilesActivity and finishing, not by setting a
	 * result for this request code.
	 */
	public static void actionStart(Activity context,int requestCode,String parentPath) {
		Intent intent = new Intent(context,FileListSelectActivity.class);
		intent.putExtra("parentPath", parentPath);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQ_UPLOAD_FILE){
			if (resultCode==RESULT_OK) {  
		           loadData();
		    }
		}else if(requestCode == REQ_VIEW_FILE){
			// As in the plain list, coming back from the detail screen reloads the folder from the
			// local database whatever the result code.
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
		// The response reaches responseHandler, which passes each page to the adapter's addAll so
		// that selectMap gets entries along with the list.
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
		// Here the right title button confirms the selection.
		addButton.setText(R.string.confirm_text);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(FileListSelectActivity.this, OrderInfoFilesActivity.class);
				// With CLEAR_TOP, the activities above an OrderInfoFilesActivity already in the
				// task are closed when the selection is delivered to it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				List<FileInfo> mSelectFileList = new ArrayList<FileInfo>();
				// Walks the positions in list order; Boolean.TRUE.equals treats a missing entry as
				// unchecked, so the map {0:true, 2:true} over 4 rows sends rows 0 and 2.
				for (int i = 0; i < mFileList.size(); i++) {
					if (Boolean.TRUE.equals(selectMap.get(i))) {
						mSelectFileList.add(mFileList.get(i));
					}
				}
				// The selected files travel as one Gson JSON array under "fileList"; with nothing
				// checked this is "[]".
				intent.putExtra("fileList", new Gson().toJson(mSelectFileList));
				startActivity(intent);
				finish();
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
				String fileinfo_json = new Gson().toJson(parent.getItemAtPosition(position));
				intent.putExtra("JSON_FILEINFO", fileinfo_json);
				intent.setClass(FileListSelectActivity.this, FileDetailActivity.class);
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
				// The next page starts at the current row count, which is also the first position
				// addAll will mark in selectMap.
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
				// The spinner is stopped before the status check, so it ends whatever the outcome.
				mListView.onRefreshComplete();
				// arg2: 1 = request succeeded, 2 = network error
				int reqStatus = msg.arg2;
				if (reqStatus == 1) {
					List<FileInfo> resultList = (List<FileInfo>) msg.obj;
					if (refreshMode == RefreshMode.PULLDOWN) {
						mFileList.clear();
					}
					if (refreshMode == RefreshMode.PULLUP) {
						if (resultList.isEmpty()) {
							ToastUtil.show2Bottom(getApplicationContext(),R.string.no_more_content);
						}
					}
					// Goes through the adapter rather than adding to mFileList directly, so
					// selectMap gets entries for the new positions before the rows are drawn.
					mFileListAdapter.addAll(resultList);
				} else if (reqStatus == 2) {
					ToastUtil.show2Bottom(getApplicationContext(),R.string.network_error);
				}
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage(), e);
			}

		}
	};

	/**
	 * Works like the plain list's adapter, but inflates the select row layout and binds each row's
	 * checkbox to selectMap by position.
	 */
	class FileListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private HashMap<String, Integer> fileTypeMap = new HashMap<String, Integer>();
		public FileListAdapter(Context mContext) {
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			fileTypeMap.put("pdf", R.drawable.healthfile_pdf);
			fileTypeMap.put("png", R.drawable.healthfile_png);
			fileTypeMap.put("jpg", R.drawable.healthfile_jpg);
		}

		/**
		 * Must run before the list grows: the pull-up loop starts at the old size, so with 10 rows
		 * and a page of 5 it marks positions 10 to 14 unchecked. In pull-down mode it clears the
		 * map first, then marks any rows still in mFileList unchecked.
		 */
		public void addAll(List<FileInfo> list){
			if (refreshMode == RefreshMode.PULLDOWN) {
				selectMap.clear();
				for (int i = 0; i < mFileList.size(); i++) {
					selectMap.put(i, false);
				}
			}else {
				for (int i = mFileList.size(); i < mFileList.size()+list.size(); i++) {
					selectMap.put(i, false);
				}
			}
			mFileList.addAll(list);
			notifyDataSetChanged();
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
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_item_file_select, parent, false);
				holder = new FileItemHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (FileItemHolder) convertView.getTag();
			}
			// The position is passed so that the checkbox listener records its state under the
			// right key.
			holder.populateFromFileTypeItem((FileInfo) getItem(position),position);
			return convertView;
		}

		class FileItemHolder {
			private ImageView image;
			private TextView filename;
			private TextView summary;
			private TextView type;
			private CheckBox checkbox;

			FileItemHolder(View row) {
				image = (ImageView) row.findViewById(R.id.image1);
				filename = (TextView) row.findViewById(R.id.item_text);
				summary = (TextView) row.findViewById(R.id.item_summary);
				type = (TextView) row.findViewById(R.id.item_type);
				checkbox = (CheckBox) row.findViewById(R.id.cb_select);
			}

			void populateFromFileTypeItem(FileInfo item,final int position) {

				// Same cached-file lookup as the plain list: the external cache root, else the
				// internal one, plus the node id.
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
					// Image types decode the cached file when it exists; otherwise they fall back
					// to the icon map, then to the unknown icon.
					if (new File(absFilePath).exists()) {
						BitmapFactory.Options opt = new BitmapFactory.Options();
						opt.inPreferredConfig = Bitmap.Config.RGB_565;
						// One eighth per side with RGB_565, so a 4000x3000 photo decodes to
						// 500x375.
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
					if (fileTypeMap.get(contentType) != null) {
						image.setImageResource(fileTypeMap.get(contentType));
					} else {
						image.setImageResource(R.drawable.healthfile_unkonwn);
					}
				}
				filename.setText(item.getFileInformation().getFileInfoName());
				String summaryStr = "";
				String createDate = item.getFileInformation().getCreateDate();
				// A null or empty creation date hides the summary line.
				if (TextUtils.isEmpty(createDate)) {
					summary.setVisibility(View.GONE);
				} else {
					Date date = new Date(createDate);
					summaryStr = "采集时间：" + DateUtils.convertToDateString(date);
					summary.setText(summaryStr);
					summary.setVisibility(View.VISIBLE);
				}
				// Expand1 holds the category number; a null or non-numeric value falls to the
				// default branch like an unknown number.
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
					// Clears the label so a recycled row does not keep the category of the file it
					// showed before.
					type.setText("");
					break;
				}
				
				// The listener is replaced before setChecked runs because setChecked notifies the
				// current listener when the state changes. A recycled row still holding the
				// previous row's listener would write this row's state under the old position;
				// with the new listener in place, the call only writes back the value already
				// taken from the map.
				checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						selectMap.put(position, isChecked);
					}
				});
				
				// A position with no map entry shows as unchecked.
				checkbox.setChecked(selectMap.get(position) == null ? false : selectMap.get(position));
			}
		}
	}
}
