/*
 * Shows a group page passed in as a serialized PageInfo. The header has the icon, name, photo and
 * expert counts, creation date and description, plus a follow toggle, and three tabs list latest
 * posts, album and experts. onCreate builds the image options before initPublicInfo runs, because
 * displayImage there uses them. Each follow tap sends the same request, after a confirmation when
 * already following. hasFollow and its label flip only when the reply's resultCode is 0.
 * setProgressBarVisible lets a ProgressBarListener caller show or hide the title-bar spinner.
 */
package com.oblerio.yixin.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.viewpagerindicator.TabPageIndicator;
import com.oblerio.yixin.common.utils.DateUtils;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.HttpResponseHandler;
import com.oblerio.yixin.core.http.YixinClient;
import com.oblerio.yixin.core.model.PageInfo;
import com.oblerio.yixin.core.model.PageInst;
import com.oblerio.yixin.ui.fragment.GroupAlbumFragment;
import com.oblerio.yixin.ui.fragment.GroupExpertFragment;
import com.oblerio.yixin.ui.fragment.GroupLatestFragment;
import com.oblerio.yixin.utils.AnimateFirstDisplayListener;
import com.oblerio.yixin.utils.RoundCornerUtils;
import com.oblerio.yixinhealthy.R;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialPageDetialsActivity extends FragmentActivity implements ProgressBarListener {

	/**
	 * Tab titles: their count drives getCount, and their order must match the cases in getItem.
	 */
	private final String[] TITLES = new String[] { "动态", "相册", "专家" };

	private ViewPager mPager;
	private TabPageIndicator mIndicator;

	private PageInfo mPageInfo;
	private ProgressBar mProgressBar;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private TextView tvFollow;
	/**
	 * Local copy of the follow state, seeded from the PageInfo action info and flipped after each
	 * successful request.
	 */
	private boolean hasFollow = false;	//是否已关注

	/**
	 * Launch helper that puts PageInfo in the extra that initPublicInfo reads back with
	 * getSerializableExtra.
	 */
	public static void actionStart(Context context, PageInfo data) {
		Intent intent = new Intent(context, SpecialPageDetialsActivity.class);
		intent.putExtra("PageInfo", data);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_special_page_detials);
		initTitleBar();
		initTabBar();
		initImageCache();
		initPublicInfo();
	}

	private void initImageCache() {
		Drawable df = RoundCornerUtils.getRoundCornerDrawable(SpecialPageDetialsActivity.this,
				R.drawable.default_head_image, 2.1311652E09F);
		// The same rounded default head image is used for loading, empty URIs and failures. Images
		// are cached in memory and on disk and decoded with power-of-two sampling.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(df) // resource or drawable
				.showImageForEmptyUri(df) // resource or drawable
				.showImageOnFail(df) // resource or drawable
				.cacheInMemory(true).cacheOnDisc(true).displayer(new SimpleBitmapDisplayer())
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
	}
	
	private void initPublicInfo(){
		
		ImageView groupIcon = (ImageView) findViewById(R.id.group_icon);
		TextView groupName = (TextView) findViewById(R.id.group_name);
		tvFollow = (TextView) findViewById(R.id.tv_follow);
		TextView albumCount = (TextView) findViewById(R.id.album_count);
		TextView expertCount = (TextView) findViewById(R.id.expert_count);		
		TextView createTime = (TextView) findViewById(R.id.create_time);
		TextView groupInfo = (TextView) findViewById(R.id.group_info);
		
		// The activity needs a PageInfo extra, as actionStart supplies; the header fields and the
		// tab fragments all read from it.
		mPageInfo = (PageInfo) getIntent().getSerializableExtra("PageInfo");
		PageInst page =  mPageInfo.getPage();
		mImageLoader.displayImage(page.getImage(), groupIcon, options, new AnimateFirstDisplayListener());
		groupName.setText(page.getName());
		hasFollow = mPageInfo.getActionInfo().isHasFollow();
		tvFollow.setText(hasFollow?"已关注":"未关注");
		tvFollow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unfollowing asks for confirmation first, while following is sent at once.
				if(hasFollow){
					new AlertDialog.Builder(SpecialPageDetialsActivity.this)
					.setTitle("确认").setMessage("取消关注后，可以重新关注").setPositiveButton(R.string.confirm_text,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									actionFollow();
								}
							}).setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (dialog != null) {
								dialog.dismiss();
							}
						}
					}).create().show();
				}else{
					actionFollow();
				}
			}
		});
			
		albumCount.setText(String.valueOf(mPageInfo.getPhotoCount()));		
			
		expertCount.setText(String.valueOf(mPageInfo.getDoctorCount()));
			
		// createDate is treated as epoch milliseconds when the Date is built.
		createTime.setText("创建于" + DateUtils.convertToDateString(new Date(page.getCreateDate())));
			
		groupInfo.setText(page.getDescription());
	
	}
	
	private void actionFollow(){
		// The same URL is requested for both follow and unfollow, and only the reply decides the
		// new local state.
		String requestUrl = "/page/action/follow/" + mPageInfo.getPage().getPageInstId() + ".do";
		HttpResponseHandler handler = new HttpResponseHandler(SpecialPageDetialsActivity.this) {

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				try {
					JSONObject jsonObject = new JSONObject(response);

					// Only resultCode 0 changes the flag and label; any other code leaves them as
					// they were and shows nothing.
					if ((Integer) jsonObject.get("resultCode") == 0) {
						hasFollow = !hasFollow;
						tvFollow.setText(hasFollow?"已关注":"未关注");

						if (hasFollow) {
							ToastUtil.show2Bottom(getApplicationContext(),R.string.has_followed);
						} else {
							ToastUtil.show2Bottom(getApplicationContext(),R.string.has_canceled_follow);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		YixinClient.get(requestUrl, handler);
	}
	
	private void initTitleBar() {
		TextView title = (TextView) findViewById(R.id.center_tv);
		title.setText(R.string.page_details_title);
		mProgressBar = (ProgressBar) findViewById(R.id.pb_common);

		View btnBack = findViewById(R.id.left_tv);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initTabBar() {
		mProgressBar = (ProgressBar) findViewById(R.id.pb_common);
		mPager = (ViewPager) findViewById(R.id.pager);
		FragmentManager fm = getSupportFragmentManager();
		mPager.setAdapter(new FragmentPagerAdapter(fm) {

			@Override
			public CharSequence getPageTitle(int position) {
				return TITLES[position];
			}

			@Override
			public Fragment getItem(int position) {
				// Positions outside 0 to 2 return null, and getCount keeps the pager within the
				// three TITLES entries.
				Fragment result = null;
				switch (position) {
				case 0:
					result = new GroupLatestFragment(2, String.valueOf(mPageInfo.getPage().getPageInstId()));
					break;
				case 1:
					result = new GroupAlbumFragment(3, String.valueOf(mPageInfo.getPage().getPageInstId()));
					break;
				case 2:
					result = new GroupExpertFragment(2, String.valueOf(mPageInfo.getPage().getPageInstId()));
					break;
				}
				return result;
			}

			@Override
			public int getCount() {
				return TITLES.length;
			}
		});

		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		// After setViewPager the indicator receives page changes, and the listener set next
		// handles none of them.
		mIndicator.setViewPager(mPager);
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
			}
		});
	}

	@Override
	public void setProgressBarVisible(int visible) {
		// Expects a View visibility constant such as VISIBLE or GONE.
		mProgressBar.setVisibility(visible);
	}

}
