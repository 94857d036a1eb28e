/*
 * Lists the hospitals of one region and opens HospitalDepartmentActivity for the hospital tapped.
 * actionStart stores the region code and name, getInputParams reads them, the title shows the
 * name, and loadData queries hospitals by the code. responseHandler checks the transport status
 * and the body's resultCode, then appends the parsed hospitals to the list that
 * HospitalListAdapter was given at construction and notifies the adapter.
 */
package com.oblerio.yixin.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.ServiceManager;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.Hospital;
import com.oblerio.yixin.ui.adapters.HospitalListAdapter;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 医院列表activity
 */
public class HospitalListActivity extends AbsBaseActivity {

	public static final String TAG = "HospitalListActivity";

	/**
	 * The extra keys written here must match those read in getInputParams.
	 */
	public static void actionStart(Context context, String code, String name) {
		Intent intent = new Intent(context, HospitalListActivity.class);
		intent.putExtra("regionCode", code);
		intent.putExtra("regionName", name);
		context.startActivity(intent);
	}

	private ListView mHospitalListView;
	/**
	 * This same instance is handed to HospitalListAdapter in initView, so rows added here by the
	 * handler appear once the adapter is notified.
	 */
	private List<Hospital> mHospitalList = new ArrayList<Hospital>();
	private HospitalListAdapter mHospitalAdapter;

	private ServiceManager mServiceManager = new ServiceManager();

	private String regionCode;
	private String regionName;

	@Override
	public void setLayout() {
		setContentView(R.layout.activity_hospital_list);
	}

	@Override
	public void initTitleBar() {
		// 返回按钮
		TextView backArea = (TextView) findViewById(R.id.tv_left);
		backArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 标题
		TextView titleName = (TextView) findViewById(R.id.tv_center);
		titleName.setText(regionName);
	}

	@Override
	public void getInputParams() {
		Intent intent = getIntent();
		regionCode = intent.getStringExtra("regionCode");
		regionName = intent.getStringExtra("regionName");
	}

	@Override
	public void initView() {
		super.initView();

		mHospitalListView = (ListView) findViewById(R.id.lv_hospital);

		mHospitalAdapter = new HospitalListAdapter(this,
				R.layout.listview_hospital_item, mHospitalList);
		mHospitalListView.setAdapter(mHospitalAdapter);

		mHospitalListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> l, View v,
							int position, long id) {

						// This relies on HospitalListAdapter returning Hospital objects from
						// getItem.
						Hospital hospital = (Hospital) l
								.getItemAtPosition(position);

						// The id and name become the "hospitalId" and "hospitalName" extras that
						// HospitalDepartmentActivity reads.
						HospitalDepartmentActivity.actionStart(
								HospitalListActivity.this,
								hospital.getId(), hospital.getName());
					}
				});
	}

	@Override
	public void loadData() {
		super.loadData();

		// regionCode is null if the activity was started without the "regionCode" extra.
		mServiceManager.searchHospitalByRegion(new YHandler(responseHandler, 0), regionCode);
	}

	private Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			//关闭进度条
			mProgressBar.setVisibility(View.GONE);
			
			// One try block covers every branch, so a JSON error or a null parse result is only
			// logged.
			try {
				// 1: 成功, 2: 网络错误
				int reqStatus = msg.arg2;
				if (reqStatus == 1) {
					JSONObject response = new JSONObject((String) msg.obj);

					// A transport success can still carry a business error: only resultCode 0 is
					// parsed, and any other code shows resultMessage.
					if (response.getInt("resultCode") == 0) {
						// 解析出数据
						Gson gson = new Gson();

						List<Hospital> hospitals = gson.fromJson(
								response.getString("hospitalList"),
								new TypeToken<List<Hospital>>() {
								}.getType());

						// Appends without clearing, so each successful reply adds to the rows
						// already shown.
						mHospitalList.addAll(hospitals);

						mHospitalAdapter.notifyDataSetChanged();

					} else {
						ToastUtil.show2Bottom(getApplicationContext(),
								response.getString("resultMessage"));
					}

				} else if (reqStatus == 2) {
					// Status 2 is a network error; any other status falls through with only the
					// progress bar hidden.
					ToastUtil.show2Bottom(getApplicationContext(),
							R.string.network_error);
				}
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage(), e);
			}
		}
	};
}
