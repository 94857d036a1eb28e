/*
 * Shows the user's health-file folders in a pull-to-refresh list, and a tap either opens the
 * folder or, in select mode, opens it for choosing a file. loadData asks BusinessLogic for the
 * folders through a YHandler tagged with a request ID. responseHandler then parses the JSON reply,
 * refills the shared mFileDirs list the adapter is built on, and notifies the adapter. The title
 * bar's add button opens a name dialog whose confirm sends a create-folder request, and a
 * successful create calls loadData again. The mode comes from the "viewType" intent extra and
 * decides both the add button's visibility and what a row tap does.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.HealthFileDir;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 健康档案管理一级页面；包括健康档案列表和健康档案选择
 * Intent的inputParams：
 *     类型：integer
 *     键位viewType：选择此一级页面的使用模式，参考ViewType
 */
public class FileListTopActivity extends AbsBaseActivity {
	private static final String TAG = "FileListTopActivity";
	private PullToRefreshListView mDirListView;
	private HealthFileDirAdapter mDirAdapter;
	/**
	 * Backing list shared with mDirAdapter; responseHandler clears and refills it in place rather
	 * than replacing it, so the adapter keeps showing this same list.
	 */
	private List<HealthFileDir> mFileDirs = new ArrayList<HealthFileDir>();
	private static final int REQ_SELECT_FILE = 1;
	private static final int REQ_UPLOAD_FILE = 1;
	/**
	 * Stays LIST when the intent carries no "viewType" extra; read in getInputParams.
	 */
	private int mViewType = ViewType.LIST;
	
	/**
	 * Values accepted in the "viewType" extra: with LIST a tap opens the folder's file list, and
	 * with LIST_SELECT a tap opens the folder for choosing a file and the add button is hidden.
	 */
	public interface ViewType {
		public static final int LIST = 1;
		public static final int LIST_SELECT = 2;
	}

	/**
	 * Request IDs handed to YHandler; responseHandler switches on msg.arg1 to tell which request a
	 * reply belongs to.
	 */
	interface ReqMessageID {
		public static final int GET_USER_FILE_DIR = 1;
		public static final int CREATE_FOLDER = 2;
	};

	@Override
	public void setLayout() {
		setContentView(R.layout.activity_health_file_top);
	}

	@Override
	public void getInputParams() {
		mViewType = getIntent().getIntExtra("viewType", ViewType.LIST);
	}
	
	@Override
	public void initTitleBar() {
		// 左侧区域
		TextView backArea = (TextView) findViewById(R.id.tv_left);
		backArea.setText(R.string.my_healthy_file);
		//左边返回操作
		backArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 右侧区域
		final TextView addButton = (TextView) findViewById(R.id.tv_right);
		addButton.setText(R.string.text_add);
		// Relies on mViewType already having been read by getInputParams; in select mode no folder
		// can be created from this screen.
		if (mViewType == ViewType.LIST_SELECT) {
			addButton.setVisibility(View.GONE); 
		}
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showInputDialog();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK result reloads the folders so the list reflects what the opened screen changed.
		if (requestCode == REQ_UPLOAD_FILE && resultCode == Activity.RESULT_OK) {
			loadData();
		}
	}

	@Override
	public void initView() {
		super.initView();
		mDirListView = (PullToRefreshListView) findViewById(R.id.lv_folders);
		// Only a pull down from the top triggers a refresh; each refresh re-runs loadData, and
		// responseHandler ends the refresh animation when the reply arrives.
		mDirListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mDirAdapter = new HealthFileDirAdapter(FileListTopActivity.this, 
				R.layout.listview_healthfile_dir_item, mFileDirs);
		mDirListView.setAdapter(mDirAdapter);
		mDirListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The two modes are distinct values, so at most one branch runs; any other
				// viewType value makes a tap do nothing.
				if (mViewType == ViewType.LIST) {
					HealthFileDir dir = (HealthFileDir)parent.getItemAtPosition(position);
					FileListActivity.actionStart(FileListTopActivity.this, dir.getDirName());
				} 
				if (mViewType == ViewType.LIST_SELECT) {
					HealthFileDir dir = (HealthFileDir)parent.getItemAtPosition(position);
					FileListSelectActivity.actionStart(FileListTopActivity.this,
							REQ_SELECT_FILE, dir.getDirName());
				}
			}
		});
		mDirListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			@Override
			public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
				loadData();
			}
		});
	}

	@Override
	public void loadData() {
		super.loadData();
		// responseHandler treats the reply as GET_USER_FILE_DIR by matching msg.arg1 against this
		// ID, and then replaces the list contents.
		BusinessLogic.getUserFileDir(new YHandler(responseHandler,
				ReqMessageID.GET_USER_FILE_DIR));
	}

	private void showInputDialog() {
		LayoutInflater li = LayoutInflater.from(FileListTopActivity.this);
		View promptView = li.inflate(R.layout.input_dialog, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FileListTopActivity.this);
		alertDialogBuilder.setView(promptView);
		alertDialogBuilder.setTitle(R.string.health_file_create_folder_title);
		final EditText editText = (EditText) promptView.findViewById(R.id.edittext);
		// Not cancelable, so the dialog closes only through its buttons. An empty name shows a
		// toast and sends nothing, while a non-empty name is sent as typed without trimming, so a
		// name of only spaces is still sent.
		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton(R.string.confirm_text,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								String folderName = editText.getText().toString();
								if (TextUtils.isEmpty(folderName)) {
									ToastUtil.show2Bottom(getApplicationContext(),
											R.string.health_file_create_folder_empty);
								} else {
									BusinessLogic.createHealthFileFolder(
											new YHandler(responseHandler,
													ReqMessageID.CREATE_FOLDER),
											folderName);
								}
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}

	private Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Spinner and pull-to-refresh are cleared before anything else, so every reply,
				// including failures and malformed JSON, leaves the screen idle.
				mProgressBar.setVisibility(View.GONE);
				mDirListView.onRefreshComplete();
				// arg2 is the request status: 1 means msg.obj holds the server reply as a JSON
				// string, and 2 shows the network error toast; any other value gets only the
				// cleanup above.
				int reqStatus = msg.arg2;
				if (reqStatus == 1) {
					JSONObject response = new JSONObject((String) msg.obj);
					int resultCode = response.getInt("resultCode");
					// resultCode 0 is success; any other code shows the server's resultMessage
					// instead.
					if (resultCode == 0) {
						switch (msg.arg1) {
						case ReqMessageID.GET_USER_FILE_DIR:
							Gson gson = new Gson();
							// The "dir" field holds a JSON array string that Gson turns into a
							// list of HealthFileDir objects.
							List<HealthFileDir> dirs = gson.fromJson(response.getString("dir"),
									new TypeToken<List<HealthFileDir>>() {}.getType());
							mFileDirs.clear();
							mFileDirs.addAll(dirs);
							mDirAdapter.notifyDataSetChanged();
							break;
						case ReqMessageID.CREATE_FOLDER:
							// The create reply itself is not parsed; the folder list is fetched
							// again so the new folder appears.
							loadData();
							break;
						default:
							break;
						}
					} else {
						ToastUtil.show2Bottom(getApplicationContext(),
								response.getString("resultMessage"));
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
	 * Binds each HealthFileDir to a row that shows only its folder name; getView inflates the row
	 * layout itself rather than relying on the resource id passed to the constructor.
	 */
	class HealthFileDirAdapter extends ArrayAdapter<HealthFileDir> {
		public HealthFileDirAdapter(Context context, 
				int textViewResourceId, List<HealthFileDir> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder viewHolder;
            // New rows are inflated once and keep their TextView in a ViewHolder set as the row's
            // tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                		R.layout.listview_healthfile_dir_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.dirName = (TextView) convertView.findViewById(R.id.folder_name);
                convertView.setTag(viewHolder);
            } else {
            	viewHolder = (ViewHolder) convertView.getTag();
            }
            HealthFileDir item = getItem(position);
            viewHolder.dirName.setText(item.getDirName());
            
            return convertView;
        }
        
        class ViewHolder {
        	TextView dirName;
        }
	}
	
}
