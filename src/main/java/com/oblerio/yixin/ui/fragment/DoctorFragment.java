/*
 * Shows a list of doctor clinic entries and reloads it on every resume. onResume asks
 * BusinessLogic.downloadDoctorList for the list and passes a YHandler that wraps docotrHandler.
 * That handler replaces the adapter contents when the status is 1 and shows a network error toast
 * when it is 2. Tapping a row opens DoctorRoomActivity with the tapped DoctorClinicInfo, and the
 * find-doctor text opens HospitalDepartmentActivity.
 */
package com.oblerio.yixin.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.DoctorClinicInfo;
import com.oblerio.yixin.ui.activities.DoctorRoomActivity;
import com.oblerio.yixin.ui.activities.HospitalDepartmentActivity;
import com.oblerio.yixin.ui.adapters.DoctorAdapter;
import com.oblerio.yixinhealthy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 找医生的列表fragment
 * 
 */
public class DoctorFragment extends Fragment {
	private ListView mListView;
	/**
	 * Backing list handed to the adapter. It is filled only through the adapter's clear and addAll
	 * calls in docotrHandler.
	 */
	private List<DoctorClinicInfo> mDoctorList = new ArrayList<DoctorClinicInfo>();
	private DoctorAdapter mDoctorAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_doctor, container, false);
		mListView = (ListView) view.findViewById(R.id.lv_doctors);
		mDoctorAdapter = new DoctorAdapter(getActivity().getApplicationContext(), R.layout.listview_item_doctor,
				mDoctorList, false);
		mListView.setAdapter(mDoctorAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(getActivity().getApplicationContext(), DoctorRoomActivity.class);
				Bundle bundle = new Bundle();
				// The row item is one of the DoctorClinicInfo entries the adapter was built with.
				// It is passed as a serializable extra under the key DoctorClinicInfo.
				bundle.putSerializable("DoctorClinicInfo", (DoctorClinicInfo) parent.getItemAtPosition(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		view.findViewById(R.id.tv_find_doctor).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity().getApplicationContext(), HospitalDepartmentActivity.class);
				startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment. msg.arg2 carries the request
	 * status and msg.obj carries the list on success. Any other status is ignored, and a detached
	 * fragment (null activity) drops the message.
	 */
	private Handler docotrHandler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (DoctorFragment.this.getActivity() != null) {
					int reqStatus = msg.arg2;
					if (reqStatus == 1) {// 获取列表成功
						List<DoctorClinicInfo> list = (List<DoctorClinicInfo>) msg.obj;
						mDoctorAdapter.clear();
						mDoctorAdapter.addAll(list);
						mDoctorAdapter.notifyDataSetChanged();
					} else if (reqStatus == 2) {
						ToastUtil.show2Bottom(getActivity(), R.string.network_error);
					}
				}
			} catch (Exception e) {
				Log.e("", e.getMessage());
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from DoctorRoomActivity or
		// HospitalDepartmentActivity fetches the list again.
		BusinessLogic.downloadDoctorList(new YHandler(docotrHandler, 0), 0, 100);
	}
}
