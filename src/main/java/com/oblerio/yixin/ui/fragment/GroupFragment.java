/*
 * Shows the user's groups in a pull-to-refresh list. Each resume or pull-down posts to the group
 * index endpoint, and the response's data array is parsed into WrapGroupInfo items that are put
 * into a new adapter. When the array is empty, the empty layout is shown instead. Tapping a row
 * opens the group's details, and the search bar opens the search screen.
 */
package com.oblerio.yixin.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.oblerio.yixin.core.HttpResponseHandler;
import com.oblerio.yixin.core.http.YixinClient;
import com.oblerio.yixin.core.model.WrapGroupInfo;
import com.oblerio.yixin.ui.activities.GroupDetialsActivity;
import com.oblerio.yixin.ui.activities.SearchGroupActivity;
import com.oblerio.yixin.ui.adapters.GroupAdapter;
import com.oblerio.yixinhealthy.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupFragment extends Fragment {

	public static final String TAG = "GroupFragment";
	/**
	 * This view is looked up in onViewCreated from the root view, not from this fragment's layout,
	 * so it must exist in the host's view hierarchy. getGroupList relies on it already being set,
	 * which holds because onViewCreated runs before onResume.
	 */
	ProgressBar mProgressBar;
	private PullToRefreshListView listViewGroup;
	private LinearLayout mLlEmpty;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_group, container, false);
		listViewGroup = (PullToRefreshListView) view
				.findViewById(R.id.lv_groups);
		mLlEmpty = (LinearLayout) view.findViewById(R.id.ll_empty);
		// This is the first refresh listener; initGroupList installs an identical one again after
		// each non-empty load.
		listViewGroup
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						getGroupList();
					}
				});
		LinearLayout llSearch = (LinearLayout) view
				.findViewById(R.id.btn_search_group);
		llSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						SearchGroupActivity.class);
				getActivity().startActivity(intent);
				// The slide animation is applied right after startActivity so the search screen
				// enters from the right.
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
		return view;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mProgressBar = (ProgressBar) view.getRootView().findViewById(
				R.id.loading_progressBar);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so coming back from search or details fetches the whole list
		// again.
		getGroupList();
	}

	private void getGroupList() {
		// The progress bar is shown before the request; each outcome branch below hides it again
		// and ends the pull-refresh animation.
		mProgressBar.setVisibility(View.VISIBLE);
		YixinClient.post("/app/group/index.htm",
				new HttpResponseHandler(getActivity()) {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject jsonObject = new JSONObject(content);
							// The group array sits under a data field; a missing field throws
							// JSONException, which is logged below.
							String dataStr = jsonObject.getString("data");
							List<WrapGroupInfo> groupInfoList = JSON
									.parseArray(dataStr, WrapGroupInfo.class);
							// An empty array only shows the empty layout; the adapter is not
							// replaced in that case.
							if (groupInfoList.isEmpty()) {
								mLlEmpty.setVisibility(View.VISIBLE);
							} else {
								mLlEmpty.setVisibility(View.GONE);
								initGroupList(groupInfoList);
							}
							listViewGroup.onRefreshComplete();
							mProgressBar.setVisibility(View.GONE);
						} catch (JSONException e) {
							Log.e(TAG, e.getMessage());
							listViewGroup.onRefreshComplete();
							mProgressBar.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						listViewGroup.onRefreshComplete();
						mProgressBar.setVisibility(View.GONE);
					}

				});
	}

	/**
	 * Builds a fresh adapter over the parsed list on every non-empty load instead of updating an
	 * existing one. It also switches the list to pull-from-start mode, so only pull-down refresh
	 * is offered.
	 */
	private void initGroupList(List<WrapGroupInfo> groupInfoList) {
		GroupAdapter adapter = new GroupAdapter(getActivity(),
				R.layout.listview_group_item, groupInfoList);

		listViewGroup.setAdapter(adapter);
		listViewGroup.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listViewGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's item is the WrapGroupInfo given to the adapter, and it is passed whole
				// to the details screen.
				WrapGroupInfo data = (WrapGroupInfo) parent
						.getItemAtPosition(position);
				GroupDetialsActivity.actionStart(getActivity(), data);
			}
		});

		listViewGroup
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						getGroupList();
					}
				});
	}
}
