/*
 * First-run screen with swipeable intro pages and login and register buttons. The pager gets its
 * pages from WelcomeViewPagerAdapter, and the circle indicator tracks it. Each button closes this
 * screen and opens its own activity.
 */
package com.oblerio.yixin.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;
import com.oblerio.yixin.ui.adapters.WelcomeViewPagerAdapter;
import com.oblerio.yixinhealthy.R;

public class WelcomeViewPagerActivity extends FragmentActivity {
	private WelcomeViewPagerAdapter mAdapter;
	private ViewPager mPager;
	private PageIndicator mIndicator;
	private Button mLoginBt;
	private Button mRegisterBt;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome_view_pager);
		mAdapter = new WelcomeViewPagerAdapter(getSupportFragmentManager(), this);
		mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
        // The indicator is attached after the pager has its adapter, since it reads the page count
        // from that adapter.
        mIndicator.setViewPager(mPager);
        mLoginBt = (Button) findViewById(R.id.bt_login);
        mLoginBt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent;
				// finish() only marks the activity to close, so the following startActivity still
				// runs. Pressing Back from the login screen then does not return to this pager.
				WelcomeViewPagerActivity.this.finish();
				intent = new Intent(WelcomeViewPagerActivity.this, LoginActivity.class);
				startActivity(intent);
			}
        });
        mRegisterBt = (Button) findViewById(R.id.bt_register);
        mRegisterBt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				WelcomeViewPagerActivity.this.finish();
				Intent intent = new Intent(WelcomeViewPagerActivity.this,
							RegisterActivity.class);
				startActivity(intent);
			}
        });
	}
	

}
