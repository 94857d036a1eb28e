/*
 * Lets the user pick health-file folders from a list fetched from the server, then hands the
 * picked folder names back to the caller. The caller passes its previous picks as "lastChoose".
 * Those are copied into a working list that the checkboxes edit, and the complete button returns
 * that list under "chooseFolder". loadData requests the folders through BusinessLogic, and
 * responseHandler fills mFileDirs from the reply. The adapter wraps that same list, so it redraws
 * when notified. Folders are matched to picks by name only.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.HealthFileDir;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChooseHealthFolderActivity extends AbsBaseActivity {
    public static final String TAG = "ChooseHealthFolderActivity";

    interface ReqMessageID {
        int GET_USER_FILE_DIR = 1;
    }

    private ListView mLvHealthFolder;
    /**
     * Backing list shared with the adapter. It is cleared and refilled in place, so the adapter
     * keeps seeing the same object.
     */
    private List<HealthFileDir> mFileDirs = new ArrayList<>();
    private HealthFolderAdapter mHealthFolderAdapter;
    private ArrayList<String> mLastChooseList;
    /**
     * Working selection edited by the checkboxes. It is kept apart from mLastChooseList, which is
     * never changed after it is read.
     */
    private ArrayList<String> mChooseList;

    /**
     * Starts this screen for a result. lastChoose may be null, which gives an empty starting
     * selection.
     */
    public static void actionStartForResult(Activity context, int requestCode, ArrayList<String> lastChoose) {
        Intent intent = new Intent(context, ChooseHealthFolderActivity.class);
        intent.putStringArrayListExtra("lastChoose", lastChoose);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_choose_health_folder);
    }

    @Override
    public void getInputParams() {
        mLastChooseList = getIntent().getStringArrayListExtra("lastChoose");
        // A missing or empty extra gives a fresh empty list. Otherwise the picks are copied, so
        // later checks edit only mChooseList.
        if (mLastChooseList == null || mLastChooseList.isEmpty()) {
            mChooseList = new ArrayList<>();
        } else {
            mChooseList = new ArrayList<>(mLastChooseList);
        }
    }

    @Override
    public void initTitleBar() {
        TextView backArea = (TextView) findViewById(R.id.tv_left);
        backArea.setText(R.string.health_file);
        backArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult reports RESULT_CANCELED with no data, so edits made
                // here are dropped.
                finish();
            }
        });
        TextView btnComplete = (TextView) findViewById(R.id.tv_right);
        btnComplete.setText(R.string.complete_text);
        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Returns the current picks, possibly empty, under "chooseFolder".
                intent.putStringArrayListExtra("chooseFolder", mChooseList);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        mLvHealthFolder = (ListView) findViewById(R.id.lv_folders);
        // The adapter holds mFileDirs itself, which stays empty until the reply arrives.
        mHealthFolderAdapter = new HealthFolderAdapter(this,
                R.layout.listview_service_choose_file_item, mFileDirs);
        mLvHealthFolder.setAdapter(mHealthFolderAdapter);
    }

    @Override
    public void loadData() {
        super.loadData();
        // The reply arrives on responseHandler with GET_USER_FILE_DIR in arg1.
        BusinessLogic.getUserFileDir(new YHandler(responseHandler,
                ReqMessageID.GET_USER_FILE_DIR));
    }

    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                mProgressBar.setVisibility(View.GONE);
                // arg2 carries the outcome: 1 means a reply body was received and 2 means a
                // network failure. Any other value only hides the progress bar.
                int reqStatus = msg.arg2;
                if (reqStatus == 1) {
                    JSONObject response = new JSONObject((String) msg.obj);
                    // resultCode 0 marks success. Otherwise the server's resultMessage is shown.
                    if (response.getInt("resultCode") == 0) {
                        switch (msg.arg1) {
                            case ReqMessageID.GET_USER_FILE_DIR:
                                // "dir" is itself a JSON array string, which Gson parses into
                                // folder objects.
                                List<HealthFileDir> dirs = new Gson().fromJson(
                                        response.getString("dir"),
                                        new TypeToken<List<HealthFileDir>>() {
                                        }.getType());
                                // Replacing the contents rather than the list object keeps the
                                // adapter bound to mFileDirs.
                                mFileDirs.clear();
                                mFileDirs.addAll(dirs);
                                mHealthFolderAdapter.notifyDataSetChanged();
                                break;
                            default:
                                break;
                        }
                    } else {
                        ToastUtil.show2Bottom(getApplicationContext(), response.getString("resultMessage"));
                    }
                } else if (reqStatus == 2) {
                    ToastUtil.show2Bottom(getApplicationContext(), R.string.network_error);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    };

    class HealthFolderAdapter extends ArrayAdapter<HealthFileDir> {

        public HealthFolderAdapter(Context context, int textViewResourceId, List<HealthFileDir> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A new view caches its name and checkbox in a ViewHolder tag, and
            // a reused view gets them back from that tag.
            final ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_service_choose_file_item,
                        parent, false);
                viewHolder = new ViewHolder();
                viewHolder.dirName = (TextView) convertView.findViewById(R.id.folder_name);
                viewHolder.choose = (CheckBox) convertView.findViewById(R.id.cb_choose);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final String folderName = getItem(position).getDirName();
            viewHolder.dirName.setText(folderName);
            // 复用的视图仍带着上一项的监听，先移除再设置选中状态
            viewHolder.choose.setOnCheckedChangeListener(null);
            if (mChooseList != null) {
                // The checked state is recomputed from mChooseList on every call, because a
                // recycled checkbox still shows its previous row's state.
                viewHolder.choose.setChecked(mChooseList.contains(folderName));
            }
            // The listener captures this row's folderName. Checking adds it and unchecking removes
            // one copy, so two folders with the same name each add their own entry.
            viewHolder.choose.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mChooseList.add(folderName);
                    } else {
                        mChooseList.remove(folderName);
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView dirName;
            CheckBox choose;
        }
    }
}
