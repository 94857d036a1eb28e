/*
 * Tab fragment with a two-page ViewPager (news and friend news) and a TabPageIndicator. It
 * remembers the selected page in mCurrentItem so the page survives view rebuilds. A broadcast
 * receiver registered in onCreate and unregistered in onDestroy switches to the friend-news page.
 * It sets mCurrentItem, so the choice holds even while no view exists. onDestroyView clears mPager
 * so the receiver does not touch a pager that has been torn down.
 */
package com.oblerio.yixin.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblerio.yixinhealthy.R;
import com.viewpagerindicator.TabPageIndicator;

/**
 * 首页"资讯科普"选项卡：资讯（YugeNewsFragment）和好友动态（FriendNewsFragment）两个子页。
 * HomeActivity.setCurrentTab(0, 1, ...) 发出 FriendsNews 广播时切换到好友动态。
 */
public class LatestFragment extends SliderFragment {

	/** 子页位置 */
	private static final int SUB_NEWS = 0;
	/**
	 * Index of the friend-news page, used by both getItem and the receiver.
	 */
	private static final int SUB_FRIEND_NEWS = 1;
	private static final String[] TITLES = { "资讯", "好友动态" };

	/**
	 * The receiver is registered for this single action, so the sender must use exactly this
	 * string.
	 */
	private static final String ACTION_FRIENDS_NEWS = "com.oblerio.yixin.action.FriendsNews";

	private ViewPager mPager;
	/** 当前子页；视图重建时沿用 */
	private int mCurrentItem = SUB_NEWS;
	private FriendsNewsReceiver mFriendsNewsReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFriendsNewsReceiver = new FriendsNewsReceiver();
		// Registered on the activity for the fragment's whole lifetime rather than its view's, so
		// the broadcast is received even while the view is gone. onDestroy unregisters it from the
		// same activity.
		getActivity().registerReceiver(mFriendsNewsReceiver, new IntentFilter(ACTION_FRIENDS_NEWS));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mFriendsNewsReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		mPager = (ViewPager) view.findViewById(R.id.pager);
		// 子页放在子 FragmentManager 中，随本选项卡一起切换
		mPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				if (position == SUB_FRIEND_NEWS) {
					return new FriendNewsFragment();
				}
				return new YugeNewsFragment();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return TITLES[position];
			}

			@Override
			public int getCount() {
				return TITLES.length;
			}
		});
		TabPageIndicator indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
		// Starts on mCurrentItem, so a rebuilt view opens on the last selected page or on the page
		// set by the broadcast.
		indicator.setViewPager(mPager, mCurrentItem);
		// The indicator forwards the pager's page changes to this listener, which keeps
		// mCurrentItem current.
		indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mCurrentItem = position;
			}
		});
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The receiver checks for null here, and while there is no view it only records the page.
		mPager = null;
	}

	@Override
	public int getLayout() {
		return R.layout.fragment_latest;
	}

	/**
	 * 切换到好友动态子页
	 */
	class FriendsNewsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// If the broadcast arrives while the view is destroyed, mCurrentItem becomes 1 and the
			// next onCreateView opens on friend news.
			mCurrentItem = SUB_FRIEND_NEWS;
			if (mPager != null) {
				mPager.setCurrentItem(SUB_FRIEND_NEWS);
			}
		}
	}
}
