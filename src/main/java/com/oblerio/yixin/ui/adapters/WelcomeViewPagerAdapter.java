/*
 * Supplies the welcome ViewPager with a fixed four pages, each a ViewPagerFragment built from its
 * position; FragmentStatePagerAdapter creates them on demand and may destroy off-screen ones,
 * keeping only their saved state.
 */
package com.oblerio.yixin.ui.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.oblerio.yixin.ui.fragment.welcome.ViewPagerFragment;

public class WelcomeViewPagerAdapter extends FragmentStatePagerAdapter {

    final int mCount;


    public WelcomeViewPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mCount = 4;
    }

    @Override
    public Fragment getItem(int position) {
        return ViewPagerFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return mCount;
    }
}
