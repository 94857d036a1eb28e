/*
 * Tab fragment whose view, inflated by SliderFragment from getLayout, hosts a ViewPager with two
 * child pages and a TabPageIndicator bound to that pager. Position 1 creates a SpecialPageFragment
 * and any other position a GroupFragment. Page titles and the page count both come from TITLES.
 */
package com.oblerio.yixin.ui.fragment;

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
 * 首页"群组主页"选项卡：群组（GroupFragment）和主页（SpecialPageFragment）两个子页。
 */
public class GroupSpecialPageFragment extends SliderFragment {

	/**
	 * The order matches getItem: index 0 is the group list and index 1 the home page. The array
	 * length sets the page count.
	 */
	private static final String[] TITLES = { "群组", "主页" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
		// 子页放在子 FragmentManager 中，随本选项卡一起切换
		pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				// FragmentPagerAdapter calls getItem only when the child manager holds no fragment
				// for that position yet.
				if (position == 1) {
					return new SpecialPageFragment();
				}
				return new GroupFragment();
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
		// Bound after the adapter is set, because the indicator reads its titles and page count
		// from the pager's adapter.
		indicator.setViewPager(pager);
		return view;
	}

	@Override
	public int getLayout() {
		return R.layout.fragment_group_special_page;
	}
}
