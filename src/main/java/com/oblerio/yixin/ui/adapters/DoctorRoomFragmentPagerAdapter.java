/*
 * Supplies the three doctor-room tabs, each built as a fragment from the same DoctorClinicInfo,
 * with their titles taken from TITLES in page order.
 */
package com.oblerio.yixin.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.oblerio.yixin.core.model.DoctorClinicInfo;
import com.oblerio.yixin.ui.fragment.doctor_room.FeedDoctorRoomFragment;
import com.oblerio.yixin.ui.fragment.doctor_room.OrderDoctorRoomFragment;
import com.oblerio.yixin.ui.fragment.doctor_room.ProfileDoctorRoomFragment;

/**
 * 医生诊室的三个标签页：简介 (履历)、预约服务、医患分享。
 */
public class DoctorRoomFragmentPagerAdapter extends FragmentPagerAdapter {

	/** 按页序排列的标签标题, 供 TabPageIndicator 显示 */
	private static final String[] TITLES = new String[] { "简介", "预约服务", "医患分享" };

	private final DoctorClinicInfo mDoctorClinicInfo;

	public DoctorRoomFragmentPagerAdapter(FragmentManager fm, DoctorClinicInfo doctorClinicInfo) {
		super(fm);
		mDoctorClinicInfo = doctorClinicInfo;
	}

	@Override
	public Fragment getItem(int position) {
		// Position 0 is the profile and 1 the order page; any other position gets the feed. TITLES
		// and these cases must therefore stay in the same order.
		switch (position) {
			case 0:
				return ProfileDoctorRoomFragment.newInstance(mDoctorClinicInfo);
			case 1:
				return OrderDoctorRoomFragment.newInstance(mDoctorClinicInfo);
			default:
				return FeedDoctorRoomFragment.newInstance(mDoctorClinicInfo);
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return TITLES[position];
	}

	@Override
	public int getCount() {
		// The page count comes from TITLES, so adding a tab needs both a title here and a case in
		// getItem.
		return TITLES.length;
	}
}
