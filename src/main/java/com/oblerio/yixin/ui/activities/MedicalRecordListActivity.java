/*
 * Lists the medical record folders tied to one product instance, whose id comes from the intent,
 * and lets the user open or close each folder with a toggle. The class fills in the setLayout,
 * getInputParams, initTitleBar, initView and loadData hooks of AbsBaseActivity. loadData requests
 * the folder list, and responseHandler refills mFileDirs and the adapter. Each toggle change sends
 * an open or close request whose reply goes to openOrCloseHandler, which reloads the list on
 * success so the toggles follow the server state.
 */
package com.oblerio.yixin.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.MedicalRecordDir;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MedicalRecordListActivity extends AbsBaseActivity {

    /**
     * Request ids passed to YHandler and read back in responseHandler as msg.arg1, to tell which
     * request a reply belongs to.
     */
    interface ReqMessageID {
        int GET_USER_FILE_DIR = 1;
        int CREATE_FOLDER = 2;
    }

    private static final String TAG = "MedicalRecordListActivity";
    private PullToRefreshListView mDirListView;

    private HealthFileDirAdapter mDirAdapter;

    /**
     * List owned by mDirAdapter. responseHandler clears and refills it in place, so the adapter
     * keeps the same object.
     */
    private List<MedicalRecordDir> mFileDirs = new ArrayList<MedicalRecordDir>();

    private int productInstId;

    public interface ViewType {
        int LIST = 1;
        int LIST_SELECT = 2;
    }

    @Override
    public void setLayout() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_health_file_top);
    }

    @Override
    public void getInputParams() {
        // A missing extra yields -1, which is passed unchanged to the folder-list and open/close
        // requests.
        productInstId = getIntent().getIntExtra("productInstId", -1);
    }

    @Override
    public void initTitleBar() {
        TextView backArea = (TextView) findViewById(R.id.tv_left);
        backArea.setText(R.string.my_healthy_file);
        backArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvRight = (TextView) findViewById(R.id.tv_right);
        // The right title button is hidden, leaving only back.
        tvRight.setVisibility(View.GONE);
    }

    @Override
    public void initView() {
        super.initView();

        mDirListView = (PullToRefreshListView) findViewById(R.id.lv_folders);
        // Only pulling down from the top refreshes, and each refresh reloads the whole folder list
        // through loadData.
        mDirListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mDirAdapter = new HealthFileDirAdapter(this, R.layout.listview_healthfile_dir_item, mFileDirs);
        mDirListView.setAdapter(mDirAdapter);
        mDirListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
            }
        });
    }

    @Override
    public void loadData() {
        super.loadData();
        // GET_USER_FILE_DIR tags the reply, so responseHandler parses it as the folder list.
        BusinessLogic.getFileListForConsultDetail(new YHandler(responseHandler, ReqMessageID.GET_USER_FILE_DIR), productInstId);
    }

    /**
     * Handles folder-list replies. It hides the progress bar and ends the refresh before anything
     * else, so both stop even when the reply is an error or throws. An arg2 of 1 with resultCode 0
     * is dispatched on arg1; a non-zero resultCode shows the server's resultMessage; an arg2 of 2
     * shows a network error.
     */
    private Handler responseHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                mProgressBar.setVisibility(View.GONE);
                mDirListView.onRefreshComplete();
                int reqStatus = msg.arg2;
                if (reqStatus == 1) {
                    JSONObject jsonObj = new JSONObject((String) msg.obj);
                    int result = jsonObj.getInt("resultCode");
                    if (result == 0) {
                        List<MedicalRecordDir> list;
                        switch (msg.arg1) {

                            case ReqMessageID.GET_USER_FILE_DIR:
                                Gson gson = new Gson();
                                // getString hands the alldirList value to Gson as JSON text. The
                                // TypeToken carries the MedicalRecordDir element type, which a
                                // plain List class cannot keep after erasure.
                                list = gson.fromJson(jsonObj.getString("alldirList"), new TypeToken<List<MedicalRecordDir>>() {}.getType());
                                mFileDirs.clear();
                                mFileDirs.addAll(list);
                                mDirAdapter.notifyDataSetChanged();
                                break;
                            case ReqMessageID.CREATE_FOLDER:
                                loadData();
                                break;
                        }
                    } else {
                        ToastUtil.show2Bottom(getApplicationContext(), jsonObj.getString("resultMessage"));
                    }
                } else if (reqStatus == 2) {
                    ToastUtil.show2Bottom(getApplicationContext(), R.string.network_error);
                }
            } catch (Exception e) {
                // Any parse or cast failure is only logged, and the list keeps its previous
                // contents.
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    };

    /**
     * Reports the outcome of an open or close, and reloads the folders when it succeeds so that
     * their open flags and toggles match the server.
     */
    private Handler openOrCloseHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Unlike responseHandler, this handler does not touch the progress bar or the refresh
            // state.
            try {
                int reqStatus = msg.arg2;
                if (reqStatus == 1) {
                    JSONObject jsonObj = new JSONObject((String) msg.obj);
                    int result = jsonObj.getInt("resultCode");
                    if (result == 0) {
                        ToastUtil.show2Bottom(getApplicationContext(), "更新成功");
                        loadData();

                    } else {
                        ToastUtil.show2Bottom(getApplicationContext(), jsonObj.getString("resultMessage"));
                    }
                } else if (reqStatus == 2) {
                    ToastUtil.show2Bottom(getApplicationContext(), R.string.network_error);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }

        }

    };

    private void showInputDialog() {
        LayoutInflater li = LayoutInflater.from(this);
        View promptView = li.inflate(R.layout.input_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptView);
        alertDialogBuilder.setTitle(R.string.health_file_create_folder_title);
        final EditText editText = (EditText) promptView.findViewById(R.id.edittext);
        alertDialogBuilder.setCancelable(false).setPositiveButton(R.string.confirm_text, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                String folderName = editText.getText().toString();
                if (TextUtils.isEmpty(folderName)) {
                    ToastUtil.show2Bottom(getApplicationContext(), R.string.health_file_create_folder_empty);
                } else {
                    BusinessLogic.createHealthFileFolder(new YHandler(MedicalRecordListActivity.this.responseHandler,
                                                                      ReqMessageID.CREATE_FOLDER), folderName);
                }
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
    	
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Each row shows a folder name and a toggle bound to the folder's isOpen flag. Rows are
     * recycled through a ViewHolder stored as the view's tag.
     */
    class HealthFileDirAdapter extends ArrayAdapter<MedicalRecordDir> {

        public HealthFileDirAdapter(Context context, int textViewResourceId, List<MedicalRecordDir> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	ViewHolder viewHolder;
        	// A new row is inflated only when no recycled view is offered; otherwise the tag set
        	// here gives back the row's two child views.
        	if(convertView == null){
        		convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_item_medicalrecord, parent, false);
        		viewHolder = new ViewHolder();
        		viewHolder.dirName = (TextView) convertView.findViewById(R.id.folder_name);
        		viewHolder.tb_switch = (ToggleButton) convertView.findViewById(R.id.tb_switch);
        		convertView.setTag(viewHolder);
        	}else{
        		viewHolder = (ViewHolder)convertView.getTag();
        	}

        	viewHolder.dirName.setText(getItem(position).getDirName());
        	// 先移除复用视图上的旧监听，避免 setChecked 触发上一个条目的请求
        	viewHolder.tb_switch.setOnCheckedChangeListener(null);
        	// With no listener attached, restoring the server state does not send an open or close
        	// request.
        	viewHolder.tb_switch.setChecked(getItem(position).isOpen());
        	// The listener captures this row's position, so a flip acts on the folder now shown.
        	// Turning a toggle on calls open and turning it off calls close, each with the folder
        	// name and productInstId. openOrCloseHandler then reloads on success; on failure the
        	// toggle keeps the user's position until the next reload.
        	viewHolder.tb_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						if(isChecked){
							BusinessLogic.openMedicalRecordDirForConsultDetail(new YHandler(openOrCloseHandler,0),
									getItem(position).getDirName(), productInstId);
						}else{
							BusinessLogic.closeMedicalRecordDirForConsultDetail(new YHandler(openOrCloseHandler,0),
									getItem(position).getDirName(), productInstId);
						}
					} catch (Exception e) {
						// Failures while sending are only printed, and the toggle is not reverted.
						e.printStackTrace();
					}
				}
			});
            return convertView;
        }

        class ViewHolder {
            TextView dirName;
            ToggleButton tb_switch;
        }
    }
}
