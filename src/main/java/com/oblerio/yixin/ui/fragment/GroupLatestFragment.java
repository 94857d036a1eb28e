/*
 * Shows a paged feed for one group in a list that can be pulled both ways. refresh asks for the
 * first page from offset 0, and loadMore asks from the current item count; latestType decides
 * which download call is used. Results arrive as Messages on two Handlers, and both pass the JSON
 * to handleResponse. handleResponse replaces or extends the shared mGeneralFeedList that the
 * adapter displays. isBusy blocks new pulls while a request is outstanding, and the host's
 * ProgressBarListener shows the loading indicator.
 */
package com.oblerio.yixin.ui.fragment;

import android.app.Activity;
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.ChatRoomInfo;
import com.oblerio.yixin.core.model.GeneralFeed;
import com.oblerio.yixin.ui.activities.GroupDetialsActivity;
import com.oblerio.yixin.ui.activities.LatestFeedActivity;
import com.oblerio.yixin.ui.activities.ProgressBarListener;
import com.oblerio.yixin.ui.adapters.GeneralFeedAdapter;
import com.oblerio.yixinhealthy.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupLatestFragment extends Fragment {

	private PullToRefreshListView mListView;

	private GeneralFeedAdapter mGeneralFeedAdapter;

	/**
	 * Stays at 1 when the one-argument or no-argument constructor is used and nothing was saved.
	 */
	private int latestType = 1;
	private TextView emptyHint;
	
	/**
	 * Set only in onAttach, and only if the host implements ProgressBarListener. refresh, loadMore
	 * and both handlers call it without a null check, so the host is expected to implement it.
	 */
	private ProgressBarListener activity;

	/**
	 * The adapter shares this list by reference; handleResponse changes it in place and then
	 * notifies the adapter.
	 */
	private List<GeneralFeed> mGeneralFeedList = new ArrayList<GeneralFeed>();
	/**
	 * Stays true until the first non-empty response is shown, so onViewCreated fetches again after
	 * the view is recreated only if nothing has loaded yet.
	 */
	private boolean outoftime = true;
	/**
	 * handleResponse reads this flag to choose between appending (pull-up) and replacing
	 * (pull-down).
	 */
	private boolean isPullUp = false;
	/**
	 * True from the moment a request is sent until a response is handled or a network error
	 * arrives; a pull made while it is true starts no request.
	 */
	private boolean isBusy = false;

	private String groupId;

	/**
	 * latestType 1 loads the group's latest list and 2 loads public details. Android recreates
	 * fragments through the no-argument constructor, so both are saved in onSaveInstanceState and
	 * read back in onCreate.
	 */
	public GroupLatestFragment(int latestType, String groupId) {
		super();
		this.latestType = latestType;
		this.groupId = groupId;
	}

	public GroupLatestFragment(String groupId) {
		super();
		this.groupId = groupId;
	}

	public GroupLatestFragment() {
		super();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("latestType", latestType);
		outState.putString("groupId", groupId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			latestType = savedInstanceState.getInt("latestType");
			groupId = savedInstanceState.getString("groupId");
		}
	}

	/**
	 * Receives the results of refresh. Its Looper is taken from the thread that constructs the
	 * fragment, so messages are handled on that thread.
	 */
	private Handler latestNewHandler = new Handler(Looper.myLooper()) {
		public void handleMessage(Message msg) {
			try {
				if (getActivity() != null) {
					mListView.onRefreshComplete();
					/*
					 * 1：正常返回，2：客户端网络或者IO错误
					 */
					int reqStatus = msg.arg2;

					if (reqStatus == 1) {
						if (msg.obj != null) {
							String response = (String) msg.obj;
							handleResponse(response);
						}
					} else if (reqStatus == 2) {
						isBusy = false;
						mListView.onRefreshComplete();
						ToastUtil.show2Bottom(getActivity(), R.string.network_error);
					}
					activity.setProgressBarVisible(View.GONE);
				}
			} catch (Exception e) {
				Log.e("GroupLatestFragment",e.getMessage());

			}
		}
	};

	/**
	 * Receives the results of loadMore. It differs from latestNewHandler only in calling
	 * onRefreshComplete once, not twice, on a network error.
	 */
	private Handler latestAddHandler = new Handler(Looper.myLooper()) {
		public void handleMessage(Message msg) {
			try {
				if (getActivity() != null) {
					mListView.onRefreshComplete();
					int reqStatus = msg.arg2;

					if (reqStatus == 1) {
						if (msg.obj != null) {
							String response = (String) msg.obj;
							handleResponse(response);
						}
					} else if (reqStatus == 2) {
						isBusy = false;
						ToastUtil.show2Bottom(getActivity(), R.string.network_error);
					}
					activity.setProgressBarVisible(View.GONE);
				}
			} catch (Exception e) {
				Log.e("GroupLatestFragment",e.getMessage());

			}
		}
	};

	/**
	 * Expects a JSON object with a feed array of GeneralFeed and an optional chat object. A
	 * missing feed throws JSONException, which the calling handler catches and logs.
	 */
	private void handleResponse(String response) throws JSONException {
		if (response != null) {
			JSONObject jsonObj = new JSONObject(response);

			Type type = new TypeToken<List<GeneralFeed>>() {
			}.getType();
			List<GeneralFeed> list = new Gson().fromJson(jsonObj.getString("feed"), type);
			if (jsonObj.has("chat")) {
				// Only GroupDetialsActivity can receive the chat info, so a response that carries
				// chat requires that host, or the cast fails.
				ChatRoomInfo mChatRoomInfo = new Gson().fromJson(jsonObj.getString("chat"), ChatRoomInfo.class);
				((GroupDetialsActivity) getActivity()).setChatRoomInfo(mChatRoomInfo);
			}
			// Example: with 20 items shown, a pull-up response of 10 leaves 30 items, while a
			// pull-down response of 10 leaves 10.
			if (isPullUp) {
				mGeneralFeedList.addAll(list);
			} else {
				mGeneralFeedList.clear();
				mGeneralFeedList.addAll(list);
			}
			// The list is empty only when a pull-down returns nothing, or when a pull-up on an
			// already empty list returns nothing.
			if (mGeneralFeedList.isEmpty()) {
				mGeneralFeedAdapter.notifyDataSetChanged();
				emptyHint.setVisibility(View.VISIBLE);
				isBusy = false;
			} else {
				emptyHint.setVisibility(View.GONE);
				Activity param = getActivity();
				// The adapter notification and flag resets are posted to the UI thread; outoftime
				// turns false only here, after a non-empty result.
				Runnable runnable = new Runnable() {

					@Override
					public void run() {
						mListView.onRefreshComplete();
						mGeneralFeedAdapter.notifyDataSetChanged();
						activity.setProgressBarVisible(View.GONE);
						outoftime = false;
						isBusy = false;
					}
				};
				param.runOnUiThread(runnable);
			}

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
		View view = inflater.inflate(R.layout.fragment_friend_news, container,
				false);

		mListView = (PullToRefreshListView) view.findViewById(R.id.lv_feeds);
		emptyHint = (TextView) view.findViewById(R.id.tv_hint);
		mGeneralFeedAdapter = new GeneralFeedAdapter(getActivity(),
				R.layout.listview_item_general_feed, mGeneralFeedList);
		mListView.setAdapter(mGeneralFeedAdapter);
		// BOTH turns on pull-down for refresh and pull-up for loadMore through the
		// OnRefreshListener2 below.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				intent.setClass(getActivity().getApplicationContext(),
						LatestFeedActivity.class);
				GeneralFeed temp = (GeneralFeed) arg0.getItemAtPosition(arg2);
				Bundle bundle = new Bundle();
				bundle.putSerializable("GeneralFeed", temp);
				intent.putExtras(bundle);
				// The feed screen is started for a result with request code 0.
				startActivityForResult(intent, 0);
			}
		});
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull made while busy starts nothing; the indicator stays until the pending
				// response calls onRefreshComplete.
				if (!isBusy) {
					refresh();
					isPullUp = false;
				}
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isBusy) {
					loadMore();
					isPullUp = true;
				}
			}
		});

		return view;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (outoftime)
			refresh();

	}

	/**
	 * Requests from offset "0", and the result goes to latestNewHandler so that it replaces the
	 * list. latestType 1 loads the group list and 2 loads the public details.
	 */
	private void refresh() {
		switch (latestType) {
		case 1:
			BusinessLogic.downloadGroupLatestList(new YHandler(latestNewHandler,
					0), "0", groupId);
			break;
		case 2:
			BusinessLogic.downloadPublicDetails(new YHandler(latestNewHandler, 0),
					"0", groupId);
			break;
		default:
			break;
		}
		activity.setProgressBarVisible(View.VISIBLE);
		isBusy = true;
	}

	/**
	 * The offset is the number of items already loaded, so the next page follows the last one; for
	 * example, 20 items shown send "20". Results go to latestAddHandler.
	 */
	private void loadMore() {
		if (latestType == 1) {
			BusinessLogic.downloadGroupLatestList(new YHandler(latestAddHandler,
					0), String.valueOf(mGeneralFeedList.size()), groupId);
		} else if (latestType == 2) {
			BusinessLogic.downloadPublicDetails(new YHandler(latestAddHandler, 0),
					String.valueOf(mGeneralFeedList.size()), groupId);
		}
		activity.setProgressBarVisible(View.VISIBLE);
		isBusy = true;
	}
}
