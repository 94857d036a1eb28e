/*
 * Lists the experts of a family group (type 1) or of a public page (type 2) in a pull-to-refresh
 * list, loaded when the view is created and again on each pull. getExpertList chooses the path by
 * type and posts it. The success callback passes the body to handleResponse, which parses it with
 * Gson into DoctorObject, copies each doctor's name and refills mExpertList, the list the
 * DoctorAdapter shares. A tap opens DoctorRoomActivity with the chosen DoctorClinicInfo.
 * expertType and groupId survive recreation through the saved state bundle.
 */
package com.oblerio.yixin.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.HttpResponseHandler;
import com.oblerio.yixin.core.http.YixinClient;
import com.oblerio.yixin.core.model.DoctorClinicInfo;
import com.oblerio.yixin.core.model.DoctorRecommendInfo;
import com.oblerio.yixin.ui.activities.DoctorRoomActivity;
import com.oblerio.yixin.ui.activities.ProgressBarListener;
import com.oblerio.yixin.ui.adapters.DoctorAdapter;
import com.oblerio.yixinhealthy.R;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GroupExpertFragment extends Fragment {
	
	/**
	 * Set in onAttach only when the host implements ProgressBarListener, and null otherwise.
	 */
	private ProgressBarListener activity;
	
	// 专家列表类型，1：家庭组专家，2：公共主页专家
	private int expertType = 1;
	
	private String groupId;

	private PullToRefreshListView mListView;
	private TextView emptyHint;
    private DoctorAdapter mExpertAdapter;
	/**
	 * Shared with DoctorAdapter; handleResponse clears and refills this same instance.
	 */
	private List<DoctorClinicInfo> mExpertList = new ArrayList<DoctorClinicInfo>();
	
	public GroupExpertFragment(int expertType, String groupId) {
		this.expertType = expertType;
		this.groupId = groupId;
	}
	
	/**
	 * Leaves expertType at its default of 1, the family group experts.
	 */
	public GroupExpertFragment(String groupId) {
		this.groupId = groupId;
	}

	/**
	 * Used by the system when it recreates the fragment; onCreate then restores the type and group
	 * id.
	 */
	public GroupExpertFragment() {
	}

	/**
	 * The system recreates the fragment through the no-argument constructor, so the type and
	 * group id are saved here and read back in onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("expertType", expertType);
		outState.putString("groupId", groupId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bundle is null on first creation, when the constructor's values stand.
		if (savedInstanceState != null) {
			expertType = savedInstanceState.getInt("expertType");
			groupId = savedInstanceState.getString("groupId");
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof ProgressBarListener) {
			this.activity = (ProgressBarListener) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_group_common,
				container, false);
		mListView = (PullToRefreshListView) rootView
				.findViewById(R.id.lv_content);
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mExpertAdapter = new DoctorAdapter(getActivity(), R.layout.listview_item_doctor, mExpertList, false);
		mListView.setAdapter(mExpertAdapter);
		
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getExpertList(groupId);
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), DoctorRoomActivity.class);
				// DoctorRoomActivity receives the clicked doctor under the extra key
				// DoctorClinicInfo.
				intent.putExtra("DoctorClinicInfo", (DoctorClinicInfo)parent.getItemAtPosition(position));
				startActivity(intent);
			}
		});
		emptyHint = (TextView) rootView.findViewById(R.id.tv_hint);
		emptyHint.setText("暂无专家");
		
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getExpertList(groupId);
	}
	
	private void getExpertList(String groupId) {
		// 显示进度条
		activity.setProgressBarVisible(View.VISIBLE);
		// For group id g, type 1 posts to /app/group/doctor/g.htm and type 2 to
		// /app/page/doctor//g.htm; any other type leaves the path null.
		String url = null;
		if (expertType == 1) {
			url = "/app/group/doctor/" + groupId + ".htm";
		} else if (expertType == 2) {
			url = "/app/page/doctor//" + groupId + ".htm";
		}
		YixinClient.post(url, new HttpResponseHandler(getActivity()) {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				handleResponse(content);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				// On failure the progress bar is hidden and a toast shown, while the current rows
				// stay.
				activity.setProgressBarVisible(View.GONE);
				ToastUtil.show2Bottom(getActivity(), R.string.network_error);
			}
		});
	}
	
	private void handleResponse(String content) {
		Gson gson = new Gson();
		// The TypeToken gives Gson the DoctorObject type, and the reply's top-level fields map
		// onto its public fields by name.
		Type type = new TypeToken<DoctorObject>(){}.getType();
		DoctorObject obj = gson.fromJson(content, type);
		List<DoctorClinicInfo> resultList = new ArrayList<DoctorClinicInfo>();
		for (int i = 0, size = obj.doctor.size(); i < size; i++) {
			// Each doctor's doctorName value is copied into its name field before the entry is
			// added to the list.
			String doctorName = obj.doctor.get(i).data.getDoctorName();
			obj.doctor.get(i).data.setName(doctorName);
			resultList.add(obj.doctor.get(i).data);
		}
		// 如果当前专家列表为空则显示提示
		if (resultList.isEmpty()) {
			emptyHint.setVisibility(View.VISIBLE);
		} else {
			emptyHint.setVisibility(View.GONE);
		}
		mExpertList.clear();
		mExpertList.addAll(resultList);
		mExpertAdapter.notifyDataSetChanged();
		activity.setProgressBarVisible(View.GONE);
		mListView.onRefreshComplete();
	}
	
	/**
	 * One element of the reply's doctor array; only data is listed here.
	 */
	public class Doctor {
		public DoctorClinicInfo data;
		public DoctorRecommendInfo recommend;
	}
	
	/**
	 * Mirrors the whole reply. handleResponse reads only the doctor list, not resultCode or
	 * resultMessage.
	 */
	class DoctorObject implements Serializable {
		private static final long serialVersionUID = -371088509307986766L;
		public int contextCode;
		public String responseMessage;
		public int resultCode;
		public String resultMessage;
		public List<Doctor> doctor;
	}

}
