/*
 * Lists the events of the group whose details screen hosts this fragment. The group id and the
 * progress bar both come from the host GroupDetialsActivity. The list loads once when the view is
 * created and again on each pull-down, through a POST that returns the events under "event". The
 * fastjson-parsed GroupEvent list replaces the adapter contents and sets whether the empty hint is
 * shown. Every completion path hides the host progress bar and closes the pull indicator.
 */
package com.oblerio.yixin.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.HttpResponseHandler;
import com.oblerio.yixin.core.http.YixinClient;
import com.oblerio.yixin.core.model.GroupEvent;
import com.oblerio.yixin.ui.activities.GroupActivityDetailsActivity;
import com.oblerio.yixin.ui.activities.GroupDetialsActivity;
import com.oblerio.yixin.ui.adapters.GroupActivityAdapter;
import com.oblerio.yixinhealthy.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子活动列表fragment
 * 
 */
public class GroupActivityFragment extends Fragment {
	private static final String TAG = "GroupActivityFragment";

	private PullToRefreshListView mListView;
	private GroupActivityAdapter mActivityAdapter;
	private List<GroupEvent> mActivityList = new ArrayList<GroupEvent>();

	/**
	 * Set only when the host is a GroupDetialsActivity. It is dereferenced without a null check
	 * for the group id, the progress bar and the detail launch.
	 */
	private GroupDetialsActivity activity;
	private TextView emptyHint;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof GroupDetialsActivity) {
			this.activity = (GroupDetialsActivity) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_group_common, container, false);
		mListView = (PullToRefreshListView) rootView.findViewById(R.id.lv_content);

		// Only pull-down is enabled because one request returns the group's whole event list.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		mActivityAdapter = new GroupActivityAdapter(getActivity(), R.layout.listview_item_activity, mActivityList);
		mListView.setAdapter(mActivityAdapter);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getActivityList(activity.getGroupId());
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GroupEvent event = (GroupEvent) parent.getItemAtPosition(position);
				GroupActivityDetailsActivity.actionStart(activity, event);
			}
		});
		emptyHint = (TextView) rootView.findViewById(R.id.tv_hint);
		// The hint's visibility is decided only after a successful response, never at creation.
		emptyHint.setText("暂无活动");
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// mListView and emptyHint are already set by onCreateView at this point, so the response
		// callbacks can use them.
		getActivityList(activity.getGroupId());
	}

	private void getActivityList(String groupId) {
		activity.setProgressBarVisible(View.VISIBLE);
		// Example: groupId 42 gives the path /app/group/event/42.htm.
		String url = "/app/group/event/" + groupId + ".htm";
		YixinClient.post(url, new HttpResponseHandler(getActivity()) {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					// A missing event key makes getString throw JSONException, which the catch
					// below turns into hiding the loading views.
					String result = jsonObject.getString("event");
					List<GroupEvent> resultList = JSON.parseArray(result, GroupEvent.class);

					// An empty array shows the hint, but the list is still cleared below, so old
					// events do not stay visible.
					if (resultList.isEmpty()) {
						emptyHint.setVisibility(View.VISIBLE);
					} else {
						emptyHint.setVisibility(View.GONE);
					}

					mActivityList.clear();
					mActivityList.addAll(resultList);
					mActivityAdapter.notifyDataSetChanged();
					// On success the host progress bar and the pull indicator are cleared here.
					// onFailure and the parse error path clear both as well.
					activity.setProgressBarVisible(View.GONE);
					mListView.onRefreshComplete();
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage());
					activity.setProgressBarVisible(View.GONE);
					mListView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				activity.setProgressBarVisible(View.GONE);
				mListView.onRefreshComplete();
				// Any failure leaves the current list as it is and only shows a network error
				// toast.
				ToastUtil.show2Bottom(getActivity(), R.string.network_error);
			}
		});
	}
}
