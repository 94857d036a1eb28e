/*
 * Shows a password-recovery screen with two swipeable tabs, one holding a phone-number form and
 * one an email form. onCreate wires a back control that closes the activity and sets the header
 * text. It then attaches the inner adapter to the ViewPager and binds the tab indicator to that
 * pager, which builds its tab labels from the adapter's page titles.
 */
package com.oblerio.yixin.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;
import com.oblerio.yixin.ui.fragment.ResetPasswodPhoneFragment;
import com.oblerio.yixin.ui.fragment.ResetPasswordEmailFragment;
import com.oblerio.yixinhealthy.R;

public class ResetPasswordActivity extends FragmentActivity{

	/**
	 * Tab labels indexed by page position: 0 pairs with the phone fragment and 1 with the email
	 * fragment in getItem. Its length must stay equal to numFragment.
	 */
	private static final String[] TITLE = new String[] { "手机号", "邮箱"};
	private TabPageIndicator mIndicator; 
	private ViewPager mPager;  
	private int numFragment = 2;
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        // Must run before setContentView, because window features cannot be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reset_pass);  
        View backArea = findViewById(R.id.left_tv);
        backArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				finish();
			}
		});
        TextView title = (TextView) findViewById(R.id.center_tv);
        title.setText(R.string.find_password);
        mPager = (ViewPager) findViewById(R.id.pager);         
        FragmentManager fm = getSupportFragmentManager();  
        mPager.setAdapter( new TabPageIndicatorAdapter(fm));  
        mIndicator = (TabPageIndicator)findViewById(R.id.indicator);     
        // Called after setAdapter because the indicator reads its titles and count from the
        // pager's adapter.
        mIndicator.setViewPager(mPager);   
    }   
   
   
    class TabPageIndicatorAdapter extends FragmentPagerAdapter{  
  
        public TabPageIndicatorAdapter(FragmentManager fm) {  
            super(fm);  
        }   
        @Override  
        public CharSequence getPageTitle(int position) {  
            return  TITLE[position];  
        }   
        @Override  
        public Fragment getItem(int arg0) {  
            Fragment fragment = new ResetPasswodPhoneFragment();  
            switch(arg0){  
            case 0:  
            		fragment=new ResetPasswodPhoneFragment();       
            	break;  
            case 1:  
            		fragment=new ResetPasswordEmailFragment();      
                break;             
            default:  
                break;  
            }            	
            return fragment;  
        }  
        @Override  
        public int getCount() {  
            return numFragment;  
        }          
    } 
}
