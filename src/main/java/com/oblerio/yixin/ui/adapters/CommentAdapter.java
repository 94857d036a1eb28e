/*
 * Adapts a list of comment actions for a list view and can put one extra header row in front that
 * renders a whole feed post, set through setHeaderInfo. When a header feed is set, getCount adds
 * one row, and getView sends position 0 to loadListHeader and every later position to the comment
 * at position minus one. Comment rows are filled by PublicCommentHolder. All images go through the
 * shared ImageLoader using either the rounded avatar options or the plain picture options.
 * Emoticons inside text are resolved by imageGetter at the text's pixel height.
 * AnimateFirstDisplayListener fades an image in only the first time its URI finishes loading.
 */
package com.oblerio.yixin.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.oblerio.yixin.core.model.CommentAction;
import com.oblerio.yixin.core.model.GeneralFeed;
import com.oblerio.yixin.ui.activities.ImageViewActivity;
import com.oblerio.yixin.utils.FaceUtils;
import com.oblerio.yixin.utils.FeedUtil;
import com.oblerio.yixin.utils.ImageUtil;
import com.oblerio.yixin.utils.RoundCornerUtils;
import com.oblerio.yixinhealthy.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CommentAdapter extends ArrayAdapter<CommentAction> {

	/**
	 * Avatar options use one rounded placeholder for the loading, empty-URI and failed states,
	 * cache in memory and on disc, and round the bitmap with a radius equal to the avatar width
	 * dimension.
	 */
	private DisplayImageOptions imageOptions;

	/**
	 * Options for pictures embedded in posts and comments: an unrounded placeholder and a plain
	 * displayer, with the same caching as the avatars.
	 */
	private DisplayImageOptions optionsPic;

	private LayoutInflater mInflater;

	private Context mContext;

	/**
	 * textSize is in dp, and textHeight holds the matching pixel size that imageGetter uses as
	 * both sides of every emoticon; at density 2.0, for example, it is 32 px.
	 */
	final int textSize = 16;
	private int textHeight;

	/**
	 * Pixel top padding set on each comment picture so that stacked images stay apart.
	 */
	private int PictureDividerHeight;

	
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public CommentAdapter(Context context, int textViewResourceId, List<CommentAction> mCommentActionList) {
		super(context, textViewResourceId, mCommentActionList);
		mContext = context;
		

		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		textHeight = (int) (textSize * metrics.density);
		PictureDividerHeight = (int) context.getResources().getDimensionPixelSize(R.dimen.picture_padding);
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Drawable defaultImage = RoundCornerUtils.getRoundCornerDrawable(mContext, R.drawable.default_head_image, 2.1311652E9F);
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(defaultImage).showImageForEmptyUri(defaultImage).showImageOnFail(defaultImage).cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(mContext.getResources().getDimensionPixelSize(R.dimen.public_comment_item_image_width))).build();

		Drawable defaultImagePic = getContext().getResources().getDrawable(R.drawable.image_holder_180);
		optionsPic = new DisplayImageOptions.Builder().showImageOnLoading(defaultImagePic).showImageForEmptyUri(defaultImagePic).showImageOnFail(defaultImagePic).cacheInMemory(true).cacheOnDisc(true)
				.displayer(new SimpleBitmapDisplayer()).build();

	}
	
	private FrameLayout mPictureLayout = null;
	/**
	 * Feed shown as the header row; while it is null the adapter has no header and positions map
	 * straight onto comments.
	 */
	private GeneralFeed mGeneralFeed;

	/**
	 * Only stores the feed; the list picks up the extra row the next time it queries getCount, for
	 * example after notifyDataSetChanged.
	 */
	public void setHeaderInfo(GeneralFeed generalFeed) {
		mGeneralFeed = generalFeed;
	}

	/**
	 * Fills an inflated header: avatar, name, emoticon text, time, and share and comment counts.
	 * It then appends the pictures found in the post and, when sharedFeed is non-null, nests a
	 * smaller rendering of the shared feed inside the header.
	 */
	private void loadListHeader(View header, String imageUrl, String name, String content, String richContent, long time, long follow, long forward, long comment, GeneralFeed sharedFeed) {
		mImageLoader.displayImage(imageUrl, (ImageView) header.findViewById(R.id.image_head), imageOptions, animateFirstListener);
		header.setBackgroundColor(getContext().getResources().getColor(R.color.listview_bg_white));
		((TextView) header.findViewById(R.id.tv_name)).setText(name);
		((TextView) header.findViewById(R.id.tv_role)).setVisibility(View.INVISIBLE);
		TextView tv = (TextView) header.findViewById(R.id.tv_content);
		// 设置评论内容(表情)
		richContent = (richContent == null || "".equals(richContent)) ? content : richContent;
		richContent = ImageUtil.removeLinkFromContent(richContent);
		FeedUtil.setCommentContentText(getContext(), tv, richContent, imageGetter);

		((TextView) header.findViewById(R.id.tv_time)).setText(DateFormat.format("MM-dd k:mm", time));
		((TextView) header.findViewById(R.id.tv_forward)).setText(String.valueOf(forward));
		((TextView) header.findViewById(R.id.tv_comment)).setText(String.valueOf(comment));

		// 图片 
		mPictureLayout = (FrameLayout) header.findViewById(R.id.ll_picture_container);
		RelativeLayout mInsideRl = (RelativeLayout) header.findViewById(R.id.rl_inside_container);

		final int PictureDividerHeight = (int) getContext().getResources().getDimensionPixelSize(R.dimen.picture_padding);
		// Picture URLs come from the same cleaned rich content that was used for the text.
		if (FeedUtil.checkPic(richContent)) {
			LinearLayout picLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(
					R.layout.container_pic_feed_header, null);
			for (String iPicUrl : FeedUtil.getPicUrls(richContent)) {
				ImageView iv = new ImageView(getContext());
				
				iv.setAdjustViewBounds(true);
				iv.setScaleType(ScaleType.CENTER_INSIDE);	
				iv.setPadding(0, PictureDividerHeight, 0, 0);
				// Drops a trailing "!feed" suffix, so ".../a.jpg!feed" becomes ".../a.jpg".
				// Because iPicUrl is reassigned here, both the header image and the viewer use the
				// stripped URL.
				String surfix = "!feed";
				if (iPicUrl.endsWith(surfix)) {
					iPicUrl = iPicUrl.substring(0, iPicUrl.length() - surfix.length());
				}
				// The anonymous click listener can capture only a final variable, so the stripped
				// URL is copied here.
				final String tempStr = iPicUrl;
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getContext(), ImageViewActivity.class);
						// The full-screen viewer activity reads the image URL from the "path_str"
						// extra.
						intent.putExtra("path_str", tempStr);
						getContext().startActivity(intent);
					}
				});

				mImageLoader.displayImage(iPicUrl, iv, optionsPic, animateFirstListener);
				picLayout.addView(iv);
			}
			mPictureLayout.addView(picLayout);
		}


		if (sharedFeed != null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			View view = inflater.inflate(R.layout.listview_item_general_feed_inside, null);
			TextView nameInside = (TextView) view.findViewById(R.id.tv_name);
			TextView contentInside = (TextView) view.findViewById(R.id.tv_content);
			// The name is filled only when the shared feed has a user, and it falls back to the
			// primary email when the display name is null.
			if (sharedFeed.getUser() != null) {
				nameInside.setText(sharedFeed.getUser().getDisplayName() != null ? sharedFeed.getUser().getDisplayName()
						: sharedFeed.getUser().getPrimaryEmail());
			}
			FeedUtil.setContentText(getContext(), contentInside, sharedFeed.getContent(), imageGetter);

			FrameLayout insidePictureLayout = (FrameLayout) view.findViewById(R.id.ll_picture_container);
			// Cleared before any pictures are added to the freshly inflated inner view.
			insidePictureLayout.removeAllViews();
			// Shared-feed pictures come from its rich content while its text comes from plain
			// content; these pictures get no padding and no click handler.
			if (FeedUtil.checkPic(sharedFeed.getRichContent())) {
				LinearLayout picLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.container_pic, null);
				for (String iPicUrl : FeedUtil.getPicUrls(sharedFeed.getRichContent())) {
					ImageView iv = new ImageView(getContext());
					
					iv.setAdjustViewBounds(true);
					iv.setScaleType(ScaleType.CENTER_INSIDE);
					mImageLoader.displayImage(iPicUrl, iv, optionsPic, animateFirstListener);
					picLayout.addView(iv);
				}
				insidePictureLayout.addView(picLayout);
			}

			// The shared feed is nested into the header's inside container.
			mInsideRl.addView(view);
		}
	}

	@Override
	public int getCount() {
		// With a header feed set, 5 comments produce 6 rows.
		return mGeneralFeed != null ? super.getCount() + 1 : super.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		if (mGeneralFeed != null) {
			// Header mode inflates a fresh view for every row instead of reusing convertView,
			// because a recycled view may be the header layout, which carries no holder tag.
			if (position == 0) {
				// 创建header
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_header_public_comment, null);
				
				loadListHeader(convertView, mGeneralFeed.getUser().getUserImageURL(),
						mGeneralFeed.getUser().getDisplayName(), mGeneralFeed.getContent(),						
						mGeneralFeed.getRichContent(), Long.valueOf(mGeneralFeed.getTimestamp()), mGeneralFeed.getLikeCount(),
						mGeneralFeed.getShareCount(), mGeneralFeed.getCommentCount(), mGeneralFeed.getSharedFeed());
			} else {
				// 创建comment
				convertView = mInflater.inflate(R.layout.listview_item_publish_comment, null);
				PublicCommentHolder publicFeedHolderHolder = new PublicCommentHolder(convertView);
				convertView.setTag(publicFeedHolderHolder);
				// Shifts past the header, so list position 1 shows comment 0.
				publicFeedHolderHolder.populateFromComment(getItem(position - 1));
			}
		} else {
			PublicCommentHolder publicFeedHolderHolder;
			// Recycled rows keep their holder in the view tag, which avoids repeated findViewById
			// lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_item_publish_comment, null);
				publicFeedHolderHolder = new PublicCommentHolder(convertView);
				convertView.setTag(publicFeedHolderHolder);
			} else {
				publicFeedHolderHolder = (PublicCommentHolder) convertView.getTag();
			}
			// without a header row, positions map directly to comments
			publicFeedHolderHolder.populateFromComment(getItem(position));
		}
		
		
		return convertView;
	}

	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// Resolves an emoticon source name through FaceUtils and sizes it as a textHeight
			// square so it matches the 16dp text line.
			Drawable drawable = FaceUtils.getDrawable(getContext(), source);
			drawable.setBounds(0, 0, textHeight, textHeight);
			return drawable;
		}
	};

	/**
	 * Caches one comment row's child views so that populateFromComment can refill a recycled row
	 * for another comment.
	 */
	class PublicCommentHolder {
		private ImageView image = null;
		private TextView name = null;
		private TextView time = null;
		private TextView content = null;
		private FrameLayout mPictureLayout = null;
		
		/**
		 * Comment times include the year, unlike the header's "MM-dd k:mm".
		 */
		private String dateFormat = "yyyy-MM-dd k:mm";

		PublicCommentHolder(View row) {
		
			image = (ImageView) row.findViewById(R.id.image_head);
			name = (TextView) row.findViewById(R.id.item_name);
			time = (TextView) row.findViewById(R.id.item_time);
			content = (TextView) row.findViewById(R.id.item_content);
			mPictureLayout = (FrameLayout) row.findViewById(R.id.ll_picture_container);
			
		}

		void populateFromComment(CommentAction item) {

			mImageLoader.displayImage(item.getUser().getUserImageURL(), image, imageOptions, animateFirstListener);
			// Comments show the user's real name, while the header shows the display name.
			name.setText(item.getUser().getRealName());
			time.setText(DateFormat.format(dateFormat, Long.valueOf(item.getTimestamp())));

			FeedUtil.setCommentContentText(getContext(), content, item.getContent(), imageGetter);

			// 添加图片
			mPictureLayout.removeAllViews();
			// Comment pictures are detected in the plain content, which is also what the text
			// shows.
			if (FeedUtil.checkPic(item.getContent())) {
				LinearLayout picLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.container_pic, null);
				for (String iPicUrl : FeedUtil.getPicUrls(item.getContent())) {
					ImageView iv = new ImageView(mContext);
					iv.setPadding(0, PictureDividerHeight, 0, 0);
					mImageLoader.displayImage(iPicUrl, iv, optionsPic,
							animateFirstListener);
					picLayout.addView(iv);
				}
				mPictureLayout.addView(picLayout);
			}

		}


	}

	/**
	 * displayedImages is static, so every listener instance in the process shares it and each URI
	 * fades in once; later loads, including cache hits, appear without animation. No code shown
	 * ever removes entries from the list.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
		
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Checks whether this URI has already been shown, scanning the synchronized linked
				// list linearly on every completed load.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades the image in over 500 ms.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
