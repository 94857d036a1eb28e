/*
 * Shows a pull-to-refresh feed list that can be reloaded from the top or extended at the bottom.
 * The first view creation, every resume while outoftime is set, a pull-down and a dirty result
 * from LatestFeedActivity all request the newest page with an empty qualifier through
 * latestNewHandler. That handler hands the raw response to GetLatestTask, which parses it off the
 * main thread and replaces the list. A pull-up requests the page after mFeedRangeVO's last
 * qualifier through latestAddHandler, which parses inline and appends. Both paths overwrite
 * mFeedRangeVO, and both clear isBusy, the pull indicator and the shared progress bar when they
 * finish.
 */
package com.oblerio.yixin.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.FeedRangeVO;
import com.oblerio.yixin.core.model.GeneralFeed;
import com.oblerio.yixin.ui.activities.LatestFeedActivity;
import com.oblerio.yixin.ui.adapters.GeneralFeedAdapter;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 好友消息列表fragment
 * 
 */
public class FriendNewsFragment extends Fragment {
	private PullToRefreshListView mListView;
	private GeneralFeedAdapter mGeneralFeedAdapter;
	private List<GeneralFeed> mGeneralFeedList = new ArrayList<GeneralFeed>();
	private ProgressBar mProgressBar;
	/**
	 * Most recently parsed range, written by both load paths. Its last qualifier drives pull-up
	 * paging. It is null before any parse and after a response without feedResult.
	 */
	private FeedRangeVO mFeedRangeVO;
	/**
	 * True until a load succeeds. While it is true, onViewCreated and onResume both start a
	 * newest-page request. A failed load leaves it true.
	 */
	private boolean outoftime = true;
	/**
	 * Set when a request starts and cleared when its response has been handled. Pull gestures are
	 * ignored while it is set.
	 */
	private boolean isBusy = false;
	public static final String TAG = "FriendNewsFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_friend_news, container, false);
		mListView = (PullToRefreshListView) view.findViewById(R.id.lv_feeds);
		mGeneralFeedAdapter = new GeneralFeedAdapter(getActivity(), R.layout.listview_item_general_feed,
				mGeneralFeedList);
		mListView.setAdapter(mGeneralFeedAdapter);
		// BOTH turns on pull-down, which reloads the first page, and pull-up, which loads more.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), LatestFeedActivity.class);
				GeneralFeed temp = (GeneralFeed) parent.getItemAtPosition(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("GeneralFeed", temp);
				intent.putExtras(bundle);
				// Started for a result so that onActivityResult can reload the list when the
				// detail screen returns isDirty.
				startActivityForResult(intent, 0);
			}
		});
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isBusy) {
					BusinessLogic.downloadLatestListNew(new YHandler(latestNewHandler, 0), "");
					mProgressBar.setVisibility(View.VISIBLE);
					isBusy = true;
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isBusy) {
					// Proceeds when no range is known yet or when the last range has a qualifier.
					// With a null mFeedRangeVO the request uses "" but still goes to
					// latestAddHandler, so that first page is appended, not used as a replacement.
					if (mFeedRangeVO == null || mFeedRangeVO.getLastQualifier() != null) {
						BusinessLogic.downloadLatestListNew(new YHandler(latestAddHandler, 0),
								mFeedRangeVO != null ? mFeedRangeVO.getLastQualifier() : "");
						mProgressBar.setVisibility(View.VISIBLE);
						isBusy = true;
					} else {
						// When the last range has no qualifier, nothing more is fetched. A success
						// message with a null obj is sent instead, so latestAddHandler only closes
						// the pull indicator and progress bar and appends nothing.
						Message msg = latestAddHandler.obtainMessage();
						msg.arg2 = 1;
						msg.obj = null;
						latestAddHandler.sendMessage(msg);
					}
				}
			}
		});
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Looked up from the root view, so the bar belongs to the host's view tree, not to this
		// fragment's layout.
		mProgressBar = (ProgressBar) view.getRootView().findViewById(R.id.loading_progressBar);

		if (outoftime) {
			BusinessLogic.downloadLatestListNew(new YHandler(latestNewHandler, 0), "");
			mProgressBar.setVisibility(View.VISIBLE);
			isBusy = true;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// When data is null, the getBooleanExtra call throws and the catch below only logs, so
			// no reload happens.
			if (resultCode == Activity.RESULT_OK && data.getBooleanExtra("isDirty", false)) {
				BusinessLogic.downloadLatestListNew(new YHandler(latestNewHandler, 0), "");
				mProgressBar.setVisibility(View.VISIBLE);
				isBusy = true;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// On first display onViewCreated has already started a request, and because outoftime is
		// still true this starts another.
		if (outoftime) {
			BusinessLogic.downloadLatestListNew(new YHandler(latestNewHandler, 0), "");
			mProgressBar.setVisibility(View.VISIBLE);
			isBusy = true;
		}
	}

	/**
	 * Status 1 with a response string starts GetLatestTask, and isBusy stays set until that task
	 * finishes. Status 2 resets the busy flag, the indicator and the progress bar, then shows a
	 * network error toast.
	 */
	private Handler latestNewHandler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (getActivity() != null) {

					int reqStatus = msg.arg2;
					if (reqStatus == 1) {// 获取列表成功
						if (msg.obj != null) {
							String response = (String) msg.obj;
							GetLatestTask task = new GetLatestTask();
							task.execute(response);
						}
					} else if (reqStatus == 2) {
						isBusy = false;
						mListView.onRefreshComplete();
						mProgressBar.setVisibility(View.GONE);
						ToastUtil.show2Bottom(getActivity(), R.string.network_error);
					}
				}
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage(), e);
			}
		}
	};

	/**
	 * 添加指定个数据到list中
	 */
	private Handler latestAddHandler = new Handler() {
		// Unlike latestNewHandler, this parses the JSON on the handler's own thread. Every message
		// first closes the indicator and the progress bar.
		@Override
		public void handleMessage(Message msg) {
			try {
				if (getActivity() != null) {
					mListView.onRefreshComplete();
					mProgressBar.setVisibility(View.GONE);
					int reqStatus = msg.arg2;
					if (reqStatus == 1) {// 获取列表成功
						if (msg.obj != null) {
							String response = (String) msg.obj;
							FeedRangeVO feedRangeVO = null;
							JSONObject jsonObj = new JSONObject(response);
							if (jsonObj.has("feedResult")) {
								String str = jsonObj.getString("feedResult");
								feedRangeVO = new Gson().fromJson(str, FeedRangeVO.class);
							}
							// Overwritten even when it is null. Example: with no feedResult key
							// the next pull-up sees null and requests from "" again.
							mFeedRangeVO = feedRangeVO;
							isBusy = false;
							if (mFeedRangeVO != null) {
								List<GeneralFeed> list = mFeedRangeVO.getFeedList();
								// Appended after the existing entries, because this page continues
								// from the previous last qualifier.
								mGeneralFeedList.addAll(list);
								mListView.onRefreshComplete();
								mProgressBar.setVisibility(View.GONE);
								mGeneralFeedAdapter.notifyDataSetChanged();
								outoftime = false;
								isBusy = false;
							}
						}
					} else if (reqStatus == 2) {
						isBusy = false;
						ToastUtil.show2Bottom(getActivity(), R.string.network_error);
					}
				}
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage(), e);
			}
		}
	};

	/**
	 * 获取最新好友消息
	 * 
	 */
	class GetLatestTask extends AsyncTask<String, Void, Void> {

		/**
		 * Runs on a background thread and writes mFeedRangeVO from there. The list and the views
		 * are touched only through the posted runnables.
		 */
		@Override
		protected Void doInBackground(String... params) {
			try {
				String response = params[0];
				FeedRangeVO feedRangeVO = null;
				if (response != null) {
					JSONObject jsonObj = new JSONObject(response);
					if (jsonObj.has("feedResult")) {
						String str = jsonObj.getString("feedResult");
						feedRangeVO = new Gson().fromJson(str, FeedRangeVO.class);
					}
					mFeedRangeVO = feedRangeVO;
				}

				if (mFeedRangeVO != null) {
					// Copied so the UI runnable keeps a snapshot. If getFeedList returns null, the
					// copy throws and the catch calls finishLoading.
					final List<GeneralFeed> list = new ArrayList<GeneralFeed>(mFeedRangeVO.getFeedList());
					// doInBackground runs off the main thread, so the list replacement, the view
					// updates and the flag resets are posted to the UI thread.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mGeneralFeedList.clear();
							mGeneralFeedList.addAll(list);
							mListView.onRefreshComplete();
							mProgressBar.setVisibility(View.GONE);
							mGeneralFeedAdapter.notifyDataSetChanged();
							outoftime = false;
							isBusy = false;
						}
					});
				} else {
					// No range was parsed, so only the loading state is reset and the shown list
					// is kept.
					finishLoading();
				}
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage(), e);
				finishLoading();
			}
			return null;
		}

		/**
		 * Posts to latestNewHandler's looper, so the flag and view updates leave the background
		 * thread just as the runOnUiThread path does.
		 */
		private void finishLoading() {
			latestNewHandler.post(new Runnable() {
				@Override
				public void run() {
					isBusy = false;
					mListView.onRefreshComplete();
					mProgressBar.setVisibility(View.GONE);
				}
			});
		}
	}

}
