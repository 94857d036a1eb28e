/*
 * One page of the welcome intro pager, which inflates the layout at its index in mResource.
 */
package com.oblerio.yixin.ui.fragment.welcome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblerio.yixinhealthy.R;

public class ViewPagerFragment extends Fragment {

    private int mIndex;

    /**
     * Holds the layouts of the four intro pages in page order.
     */
    final int[] mResource = {
            R.layout.viewpager_intro_1,
            R.layout.viewpager_intro_2,
            R.layout.viewpager_intro_3,
            R.layout.viewpager_intro_4
    };

    public static ViewPagerFragment newInstance(int index) {
        ViewPagerFragment intro = new ViewPagerFragment();
        // mIndex must be 0 to 3, an index into mResource. It is kept in this field and in
        // the arguments.
        intro.mIndex = index;
        Bundle args = new Bundle();
        args.putInt("index", index);
        intro.setArguments(args);

        return intro;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getArguments() != null) {
            // The arguments win over the field. A fragment recreated by the system is built
            // without newInstance, so mIndex would be 0, while its saved arguments still hold the
            // index.
            mIndex = getArguments().getInt("index", mIndex);
        }
        // An index outside 0 to 3 throws ArrayIndexOutOfBoundsException here.
        View view = inflater.inflate(mResource[mIndex], container, false);
        return view;
    }
}
