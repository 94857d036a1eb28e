/*
 * Base activity whose onCreate runs a fixed setup sequence: hide the title, set the layout, read
 * inputs, build the title bar and the views, then load data.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.oblerio.yixinhealthy.R;

public abstract class AbsBaseActivity extends Activity {
    protected ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setLayout, because a window feature cannot be requested after
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setLayout();
        getInputParams();
        initTitleBar();
        initView();
        loadData();
    }

    public abstract void setLayout();

    public abstract void initTitleBar();

    public void getInputParams() {

    }

    public void initView() {
        // This is null when the layout has no loading_progressBar, and loadData allows for that.
        mProgressBar = (ProgressBar) findViewById(R.id.loading_progressBar);
    }

    public void loadData() {
        // A subclass that overrides loadData skips this unless it calls super.
        if (mProgressBar != null)
            mProgressBar.setVisibility(View.VISIBLE);
    }

}
