/*
 * Shows one user's feed items in a pull-to-refresh list. onCreate reads the user id and display
 * name from the launching intent, sets the header title, wires the back button and item taps, then
 * requests feeds with getHandler as the callback. getHandler parses the reply into mList and
 * notifies FeedAdapter. FeedAdapter renders each GeneralFeed through a recycled FeedHolder: text
 * with inline face images, a time stamp, any picture URLs found in the content, and a row of
 * non-zero like, share and comment counts.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.GeneralFeed;
import com.oblerio.yixin.utils.AnimateFirstDisplayListener;
import com.oblerio.yixin.utils.FaceUtils;
import com.oblerio.yixin.utils.FeedUtil;
import com.oblerio.yixin.utils.ImageUtil;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class UserLatestActivity extends Activity {
	public static final String TAG = "UserLatestActivity";
	/**
	 * Identifier of the user whose feeds are listed, taken from the "uuid" intent extra and sent
	 * with the feed request.
	 */
	private String uuid;
	private PullToRefreshListView lv_feeds;
	private FeedAdapter mFeedAdapter;
	/**
	 * Page size passed to the feed request together with the starting argument 0.
	 */
	final int pageSize = 20;
	/**
	 * Backing list shared with FeedAdapter. The adapter reads it directly, so it is changed in
	 * place and followed by notifyDataSetChanged rather than replaced.
	 */
	private List<GeneralFeed> mList = new ArrayList<GeneralFeed>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_latest);
		uuid = this.getIntent().getStringExtra("uuid");
		String displayName = this.getIntent().getStringExtra("displayName");
		View header = findViewById(R.id.in_header);
		TextView tv_left = (TextView) header.findViewById(R.id.tv_left);
		tv_left.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The back control reports RESULT_CANCELED with an empty intent before closing, so
				// a caller that started this screen for a result gets no data.
				Intent intent = new Intent(); 
				setResult(RESULT_CANCELED, intent); 
				finish();
			}
		});
		TextView tv_center = (TextView) header.findViewById(R.id.tv_center);
		// Without a "displayName" extra the title falls back to a fixed generic text instead of
		// showing null.
		if(displayName!=null){
			tv_center.setText(displayName+"的动态");
		}else{
			tv_center.setText("他的动态");
		}
		lv_feeds = (PullToRefreshListView)findViewById(R.id.lv_feeds);
		mFeedAdapter = new FeedAdapter(this, 0, mList);
		lv_feeds.setAdapter(mFeedAdapter);
		lv_feeds.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(UserLatestActivity.this, LatestFeedActivity.class);
				GeneralFeed temp = (GeneralFeed) parent.getItemAtPosition(position);
				// Only items with an entity name open the detail screen, and other taps are
				// ignored. The whole feed item goes over as a Serializable under the key
				// "GeneralFeed".
				if(temp.getEntityName() != null){
					Bundle bundle = new Bundle();
					bundle.putSerializable("GeneralFeed", temp);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		// getHandler is already set here because field initializers run when the activity object
		// is constructed, before onCreate.
		BusinessLogic.getProfileFeed(new YHandler(getHandler, 0), uuid, 0, pageSize);
	}
	
	/**
	 * Handles the feed reply. An arg2 of 1 means a response string in obj, 2 means a network
	 * failure, and other values are ignored. A resultCode of 0 replaces the whole list with
	 * feedList; otherwise the server's resultMessage is shown as a toast.
	 */
	private Handler getHandler = new Handler(){
		public void handleMessage(Message msg){
			try{
				int reqStatus = msg.arg2;
				if (reqStatus == 1) {
					String rsp = (String) msg.obj;
					try {
						JSONObject jsonObject = new JSONObject(rsp);
						int resultCode = jsonObject.getInt("resultCode");
						if (resultCode == 0) {
							List<GeneralFeed> tempList = new Gson().fromJson(jsonObject.getString("feedList"),
									new TypeToken<List<GeneralFeed>>() {}.getType());
							// Clearing before adding makes each reply a full replacement, so a
							// repeated request does not duplicate items.
							mList.clear();
							mList.addAll(tempList);
							mFeedAdapter.notifyDataSetChanged();
						} else {
							ToastUtil.show2Bottom(getApplicationContext(), jsonObject.getString("resultMessage"));
						}
					} catch (JSONException e) {
						LogUtil.e(TAG, e.getMessage(), e);
					}
				} else if (reqStatus == 2) {
					ToastUtil.show2Bottom(getApplicationContext(), R.string.network_error);
				}
			}catch(Exception e){
				LogUtil.e(TAG, e.getMessage(), e);
			}
		}
	};
	
	/**
	 * Adapter over mList that builds feed rows. Sizes are computed once from the display metrics
	 * in the constructor and reused for every row.
	 */
	class FeedAdapter extends ArrayAdapter<GeneralFeed>{
		final int textSize = 16;
		/**
		 * Slot views for the info row, indexed 0 to 2 from left to right. populateInfo fills them
		 * from index 2 downward.
		 */
		final int[] ivIds = { R.id.iv_1, R.id.iv_2, R.id.iv_3 };
		final int[] tvIds = { R.id.tv_1, R.id.tv_2, R.id.tv_3 };
		/**
		 * Icons are ordered like, share, comment. populateInfo reaches them by counting down, so
		 * the first argument (the comment count) gets index 2.
		 */
		final int[] iconIds = { R.drawable.feed_like_ico, R.drawable.feed_retweet_ico, R.drawable.feed_comments_ico };
		private ImageLoader mImageLoader;
		private ImageLoadingListener animateFirstListener;
		private int textHeight;
		private int weightMaxPicture;
		private int heightMaxPicture;
		private int PictureDividerHeight;
		private DisplayImageOptions optionsPic;
	
		public FeedAdapter(Context context, int textViewResourceId, List<GeneralFeed> mFeedList) {
			super(context, textViewResourceId,mFeedList);
			mImageLoader = ImageLoader.getInstance();
			animateFirstListener = new AnimateFirstDisplayListener();
			// Emoticon size in pixels is 16 scaled by screen density, for example 16 × 2.0 = 32
			// px, so faces match the text size.
			textHeight = (int) (textSize * getContext().getResources().getDisplayMetrics().density);
			// Pictures are capped at 1/2.5 of the screen in each direction, truncated to int. A
			// 1080 × 1920 screen gives a cap of 432 × 768 px.
			weightMaxPicture = (int) (getContext().getResources().getDisplayMetrics().widthPixels / 2.5);
			heightMaxPicture = (int) (getContext().getResources().getDisplayMetrics().heightPixels / 2.5);
			PictureDividerHeight = context.getResources().getDimensionPixelSize(R.dimen.picture_padding);
			Drawable defaultImagePic = getContext().getResources().getDrawable(R.drawable.image_holder_180);
			// One placeholder drawable covers loading, an empty URL and failure. Images are cached
			// in memory and on disc and downsampled by powers of two to save memory.
			optionsPic = new DisplayImageOptions.Builder().showImageOnLoading(defaultImagePic)
					.showImageForEmptyUri(defaultImagePic).showImageOnFail(defaultImagePic).cacheInMemory(true)
					.cacheOnDisc(true).displayer(new SimpleBitmapDisplayer())
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FeedHolder feedHolder;
			// A new row inflates the layout and stores its FeedHolder as the tag; a recycled row
			// reuses the stored holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_item_board, null);
				feedHolder = new FeedHolder(convertView);
				convertView.setTag(feedHolder);
			} else {
				feedHolder = (FeedHolder) convertView.getTag();
			}
			feedHolder.populate(getItem(position));
			// The background is set on every call, not only on inflation, because a recycled row
			// keeps the shade of its earlier position. Even positions get white and odd positions
			// get gray.
			if ((position % 2) == 0) {
				convertView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.selector_list_item_bg_white));
			} else {
				convertView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.selector_list_item_bg_gray));
			}
			return convertView;
		}
	
		class FeedHolder {
			private TextView tv_content = null;
			private TextView tv_time = null;
			private FrameLayout mPictureLayout = null;
			private FrameLayout mInfoLayout = null;
			private String dateFormat = "MM月dd日 k:mm";
			/**
			 * Resolves each image source in the rendered content to a face drawable and sizes it
			 * to a textHeight square so it sits in line with the text.
			 */
			Html.ImageGetter imageGetter = new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					Drawable drawable = FaceUtils.getDrawable(getContext(), source);
					drawable.setBounds(0, 0, textHeight, textHeight);
					return drawable;
				}
			};

			FeedHolder(View view) {
				tv_content = (TextView) view.findViewById(R.id.tv_content);
				tv_time = (TextView) view.findViewById(R.id.tv_time);
				mPictureLayout = (FrameLayout) view.findViewById(R.id.ll_picture_container);
				mInfoLayout = (FrameLayout) view.findViewById(R.id.layout_info_container);
			}
	
			void populate(GeneralFeed item) {
				// Links are stripped before rendering, and the stripped text is also what picture
				// URLs are searched for below.
				String content = ImageUtil.removeLinkFromContent(item.getContent());
				FeedUtil.setCommentContentText(getContext(), tv_content, content, imageGetter);
				String tempContent = tv_content.getText().toString();
				// The check is made on the text as rendered, so content that renders to nothing
				// hides the view instead of leaving an empty gap.
				if(tempContent == null || tempContent.length() ==0){
					tv_content.setVisibility(TextView.GONE);
				}else{
					tv_content.setVisibility(TextView.VISIBLE);
				}
				tv_time.setText(DateFormat.format(dateFormat, Long.valueOf(item.getTimestamp())));
				// Recycled holders still carry the previous item's pictures and info row, so both
				// containers are emptied before refilling.
				mPictureLayout.removeAllViews();
				if (FeedUtil.checkPic(content)) {
					LinearLayout picLayout= (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.container_pic, null);
					// Each URL gets its own ImageView, loaded asynchronously. The top padding
					// spaces stacked pictures apart.
					for(String iPicUrl : FeedUtil.getPicUrls(content)){
						ImageView iv = new ImageView(getContext());
						iv.setMaxWidth(weightMaxPicture);
						iv.setMaxHeight(heightMaxPicture);
						iv.setAdjustViewBounds(true);
						iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						iv.setPadding(0, PictureDividerHeight, 0, 0);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
	                    		LinearLayout.LayoutParams.WRAP_CONTENT);
						iv.setLayoutParams(lp);
						mImageLoader.displayImage(iPicUrl, iv, optionsPic,animateFirstListener);
						picLayout.addView(iv);
					}
					mPictureLayout.addView(picLayout);
				}
				mInfoLayout.removeAllViews();
				// The info row is added only if at least one count is positive; a feed with no
				// likes, shares or comments shows none.
				if (item.getLikeCount() > 0 || item.getShareCount() > 0 || item.getCommentCount() > 0) {
					View view = LayoutInflater.from(getContext()).inflate(R.layout.view_feed_info, null);
					// Counts go in the order comment, share, like to match populateInfo's
					// descending icon index.
					populateInfo(view, item.getCommentCount(), item.getShareCount(), item.getLikeCount());
					mInfoLayout.addView(view);
				}
			}
	
			// Non-zero counts fill the slots from the right; the icon follows the argument's position.
			private void populateInfo(View view, long... values) {
				// Example: comment 3, share 0, like 5 puts 3 with the comment icon in slot 2.
				// Share is skipped while iconIndex still drops to 1, and 5 goes with the like icon
				// into slot 1. Slot 0 keeps the freshly inflated layout's default.
				int pos = 2;
				int iconIndex = 2;
				for (long value : values) {
					if (value > 0) {
						ImageView iv = (ImageView) view.findViewById(ivIds[pos]);
						iv.setImageResource(iconIds[iconIndex]);
						TextView tv = (TextView) view.findViewById(tvIds[pos]);
						tv.setText(String.valueOf(value));
						pos--;
					}
					iconIndex--;
				}
			}
		}
	}
}
