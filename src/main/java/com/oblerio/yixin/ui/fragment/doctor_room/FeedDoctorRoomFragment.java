/*
 * Shows a clinic's public feeds in a pull-to-refresh list and opens a feed's detail screen on tap.
 * The clinic comes from the fragment arguments written by newInstance, and its id drives every
 * downloadPublicFeed call. The first page loads on resume until one load succeeds; pull-down
 * reloads it through feedHandler, which replaces mFeedList, and pull-up fetches the next page
 * through addFeedHandler, which appends. Both handlers drop deleted feeds before display, while
 * mLoadedCount tracks the raw count used as the paging offset.
 */
package com.oblerio.yixin.ui.fragment.doctor_room;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.DoctorClinicInfo;
import com.oblerio.yixin.core.model.Feed;
import com.oblerio.yixin.core.model.GeneralFeed;
import com.oblerio.yixin.core.model.UserGeneral;
import com.oblerio.yixin.ui.activities.LatestFeedActivity;
import com.oblerio.yixin.ui.adapters.FeedAdapter;
import com.oblerio.yixinhealthy.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医患分享的Feed
 */
public class FeedDoctorRoomFragment extends Fragment {
	
	private ProgressBar pb_large;
	private TextView tv_hint;
	/**
	 * Stays true until a first-page load succeeds; while true, each onResume requests the first
	 * page again, so a failed load is retried when the screen returns.
	 */
	private boolean isOutofTime = true;
	
	private PullToRefreshListView mListViewFeeds;
	private FeedAdapter mFeedAdapter;
	private List<Feed> mFeedList = new ArrayList<>();
	private DoctorClinicInfo mDoctorClinicInfo;
	
	/**
	 * Number of feeds requested per call, for the first page and for every later page.
	 */
	private final int pageSize = 20;
	
	/**
	 * Number of feeds received from the server, deleted ones included; used as the next offset.
	 */
	private int mLoadedCount = 0;
	
	/**
	 * 加载最新的Feed数据
	 */
	private Handler feedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Replies that arrive after the fragment has left its activity are ignored.
				if (getActivity() != null) {
					mListViewFeeds.onRefreshComplete();
					pb_large.setVisibility(View.INVISIBLE);
					int reqStatus = msg.arg2;
					// 1: 请求成功, 2: 网络错误, 0: 业务失败
					if (reqStatus == 1) {
						isOutofTime = false;
						@SuppressWarnings("unchecked")
						List<Feed> feedListTemp=(List<Feed>) msg.obj;
						mFeedList.clear();
						// Offset example: a page of 20 with 3 deleted shows 17 feeds but sets the
						// count to 20, so the next pull-up asks from offset 20 and skips nothing.
						mLoadedCount = feedListTemp.size();
						//去除已删除的Feed
						List<Feed>feedListFilter=new ArrayList<>();
						for (int i = 0; i < feedListTemp.size(); i++) {
							if(!feedListTemp.get(i).isDeleted()){
								feedListFilter.add(feedListTemp.get(i));
							}
						}
						if(feedListFilter!=null){
							mFeedList.addAll(feedListFilter);
						}
						// The empty hint shows only when no undeleted feed remains.
						if(mFeedList.size()!=0){
							tv_hint.setVisibility(View.INVISIBLE);
						}else{
							tv_hint.setVisibility(View.VISIBLE);
						}
						mFeedAdapter.notifyDataSetChanged();
					} else if (reqStatus == 2) {
						ToastUtil.show2Bottom(getActivity(),R.string.network_error);
					} else if (reqStatus == 0) {
						// On a business failure msg.obj holds the raw response, whose
						// resultMessage is shown to the user.
						String rsp = (String) msg.obj;
						try {
							JSONObject response = new JSONObject(rsp);
							String resultMessage = response.getString("resultMessage");
							ToastUtil.show2Bottom(getActivity(),resultMessage);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				Log.e("", e.getMessage());
			}
		}
	};
	
	
	/**
	 * 加载更早的Feed数据
	 */
	private Handler addFeedHandler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Appends an older page; unlike feedHandler it leaves the spinner and empty hint
				// as they are and ignores business failures.
				if (getActivity() != null) {
					mListViewFeeds.onRefreshComplete();
					int reqStatus = msg.arg2;
					if (reqStatus == 1) {
						if (msg.obj != null) {
							@SuppressWarnings("unchecked")
							List<Feed> feedListTemp = (List<Feed>) msg.obj;
							if (feedListTemp != null) {
								// The raw size is added before filtering so the offset also
								// advances past deleted feeds.
								mLoadedCount += feedListTemp.size();
								for (Feed feed : feedListTemp) {
									if (!feed.isDeleted()) {
										mFeedList.add(feed);
									}
								}
							}
							mFeedAdapter.notifyDataSetChanged();
						}
					} else if (reqStatus == 2) {
				        ToastUtil.show2Bottom(getActivity(),R.string.network_error);
					}
				}
			} catch (Exception e) {
				Log.e("", e.getMessage());
			}
		}
	};
	
	
	/**
	 * Stores the clinic under DoctorClinicInfo in the arguments, which the fragment keeps across
	 * recreation and onCreate reads back.
	 */
	public static Fragment newInstance(DoctorClinicInfo doctorClinicInfo) {
		Fragment fragment = new FeedDoctorRoomFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("DoctorClinicInfo", doctorClinicInfo);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A failure reading the argument is only logged.
			mDoctorClinicInfo = (DoctorClinicInfo) getArguments().getSerializable("DoctorClinicInfo");
		} catch (Exception e) {
			Log.e("", e.getMessage());
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_doctor_room_feeds, container, false);
		return root;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// pb_large is set in onViewCreated, which the fragment lifecycle runs before onResume.
		if (isOutofTime) {
			BusinessLogic.downloadPublicFeed(new YHandler(feedHandler,0),mDoctorClinicInfo.getClinicId(),0,pageSize);
			pb_large.setVisibility(View.VISIBLE);// 显示loading
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tv_hint = (TextView) view.findViewById(R.id.tv_hint);
		pb_large= (ProgressBar) view.findViewById(R.id.pb_large);
		mListViewFeeds = (PullToRefreshListView) view.findViewById(R.id.lv_feeds);
		mListViewFeeds.setMode(PullToRefreshBase.Mode.BOTH);
		// The adapter holds mFeedList, so the handlers' changes to that list appear after
		// notifyDataSetChanged.
		mFeedAdapter = new FeedAdapter(getActivity().getApplicationContext(), 
				0, mFeedList);
		mListViewFeeds.setAdapter(mFeedAdapter);
		mListViewFeeds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				GeneralFeed generalFeed = convertFeedToGeneralFeed((Feed) arg0.getItemAtPosition(arg2));
				Intent intent = new Intent(getActivity(), LatestFeedActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("GeneralFeed", generalFeed);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			/**
			 * 将Feed转换成GeneralFeed用于跳转到Feed详细页面
			 * */
			private GeneralFeed convertFeedToGeneralFeed(Feed feed) {
				// Builds the detail-screen model: the feed id fills both feedId and entityId, the
				// entity is named clinic, rich content is empty, and the author's fields are
				// copied into a UserGeneral.
				GeneralFeed result = new GeneralFeed();
				result.setFeedId(feed.getFeedId());
				result.setEntityId(feed.getFeedId());
				result.setEntityName("clinic");
				UserGeneral userGeneral = new UserGeneral();
				userGeneral.setUUID(feed.getUser().getUUID());
				userGeneral.setUserImageURL(feed.getUser().getPicURL());
				userGeneral.setUserName(feed.getUser().getUserName());
				userGeneral.setDisplayName(feed.getUser().getDisplayName());
				result.setUser(userGeneral);
				result.setContent(feed.getContent());
				result.setRichContent("");
				result.setTimestamp(feed.getTimestamp());
				result.setCommentCount(feed.getCommentCount());
				result.setShareCount(feed.getShareCount());
				result.setLikeCount(feed.getLikeCount());
				return result;
			}
		});
		mListViewFeeds.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				 // Pull-down reloads from offset 0 through feedHandler, which replaces both the
				 // list and the loaded count.
				 BusinessLogic.downloadPublicFeed(new YHandler(feedHandler,0),mDoctorClinicInfo.getClinicId(),0,pageSize);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				 // The offset is the number of feeds received so far, deleted ones included.
				 BusinessLogic.downloadPublicFeed(new YHandler(addFeedHandler,0),mDoctorClinicInfo.getClinicId(),mLoadedCount,pageSize);
			}
		});
	}
	
}
