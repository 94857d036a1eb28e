/*
 * Binds Feed items to listview_item_general_feed rows: the author's avatar and name, text with
 * inline face images, pictures taken from markers in the content, a time, and a strip of like,
 * share and comment counts. FeedHolder caches each row's views and hides the role label and inner
 * container once per inflated row. populateFrom clears and rebuilds the picture and count
 * containers on every bind, so a recycled row doesn't keep the last item's views. Image sizes are
 * computed once in the constructor from display metrics.
 */
package com.oblerio.yixin.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.oblerio.yixin.core.model.Feed;
import com.oblerio.yixin.utils.AnimateFirstDisplayListener;
import com.oblerio.yixin.utils.FaceUtils;
import com.oblerio.yixin.utils.FeedUtil;
import com.oblerio.yixin.utils.RoundCornerUtils;
import com.oblerio.yixinhealthy.R;

import java.util.List;

/**
 * 医生诊室"医患分享"的 Feed 列表 (FeedDoctorRoomFragment)：作者头像和姓名、正文 (表情)、图片、时间,
 * 以及赞、转发、评论数。
 */
public class FeedAdapter extends ArrayAdapter<Feed> {

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options;
	private DisplayImageOptions optionsPic;
	/**
	 * Face-icon size in density-independent units; the constructor turns it into pixels as
	 * textHeight.
	 */
	final int textSize = 16;

	final private int textHeight;
	final private int weightMaxPicture;
	final private int heightMaxPicture;
	final private int PictureDividerHeight;

	/** 以下三组按 赞、转发、评论 对应 */
	final int[] ivIds = new int[] { R.id.iv_1, R.id.iv_2, R.id.iv_3 };
	final int[] tvIds = new int[] { R.id.tv_1, R.id.tv_2, R.id.tv_3 };
	final int[] iconIds = new int[] { R.drawable.feed_like_ico, R.drawable.feed_retweet_ico,
			R.drawable.feed_comments_ico };

	public FeedAdapter(Context context, int textViewResourceId, List<Feed> objects) {
		super(context, textViewResourceId, objects);
		// Example: at density 2.0, textHeight is 16 × 2.0 = 32 px.
		textHeight = (int) (textSize * context.getResources().getDisplayMetrics().density);
		// 图片最大为屏幕的 1/2.5
		weightMaxPicture = (int) (context.getResources().getDisplayMetrics().widthPixels / 2.5);
		heightMaxPicture = (int) (context.getResources().getDisplayMetrics().heightPixels / 2.5);
		// Top padding applied to every picture, which separates stacked pictures from each other.
		PictureDividerHeight = context.getResources().getDimensionPixelSize(R.dimen.picture_padding);

		Drawable drawable = RoundCornerUtils.getRoundCornerDrawable(context.getApplicationContext(),
				R.drawable.default_head_image, 2.1311652E09F);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(drawable).showImageForEmptyUri(drawable)
				.showImageOnFail(drawable).cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(context.getResources().getDimensionPixelSize(
						R.dimen.public_comment_item_image_width))).build();
		Drawable drawablePic = context.getResources().getDrawable(R.drawable.doc_image_default);
		// Content pictures use a plain displayer with power-of-two downsampling, unlike the
		// rounded avatars.
		optionsPic = new DisplayImageOptions.Builder()
				.showImageOnLoading(drawablePic)
				.showImageForEmptyUri(drawablePic)
				.showImageOnFail(drawablePic).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new SimpleBitmapDisplayer())
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeedHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.listview_item_general_feed, parent, false);
			holder = new FeedHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (FeedHolder) convertView.getTag();
		}
		holder.populateFrom(getItem(position));
		convertView.setBackgroundDrawable(getContext().getResources().getDrawable(
				R.drawable.selector_list_item_bg_white));
		return convertView;
	}

	class FeedHolder {
		private ImageView image = null;
		private TextView role = null;
		private TextView name = null;
		private TextView content = null;
		private TextView time = null;
		private RelativeLayout insideLayout = null;
		private FrameLayout mPictureLayout = null;
		private FrameLayout mInfoLayout = null;
		/**
		 * Looks up each face image referenced in the text by its source name and sizes it to a
		 * textHeight square so it matches the text line.
		 */
		Html.ImageGetter imageGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				Drawable drawable = FaceUtils.getDrawable(getContext(), source);
				drawable.setBounds(0, 0, textHeight, textHeight);
				return drawable;
			}
		};

		FeedHolder(View row) {
			image = (ImageView) row.findViewById(R.id.image_head);
			role = (TextView) row.findViewById(R.id.tv_role);
			name = (TextView) row.findViewById(R.id.tv_name);
			content = (TextView) row.findViewById(R.id.tv_content);
			time = (TextView) row.findViewById(R.id.tv_time);
			insideLayout = (RelativeLayout) row.findViewById(R.id.rl_inside_container);
			mPictureLayout = (FrameLayout) row.findViewById(R.id.ll_picture_container);
			mInfoLayout = (FrameLayout) row.findViewById(R.id.layout_info_container);
			// 这种 Feed 没有角色和转发内容
			role.setVisibility(View.INVISIBLE);
			insideLayout.setVisibility(View.GONE);
		}

		void populateFrom(Feed item) {
			Feed.User user = item.getUser();
			if (user != null) {
				// The avatar URL is used as given, with no base-URL prefix; a null user shows the
				// placeholder and a blank name, so a recycled row doesn't keep the previous
				// author.
				mImageLoader.displayImage(user.getPicURL(), image, options, animateFirstListener);
				// Prefers realName, then displayName, then userName, skipping null and empty
				// values.
				name.setText(firstNonEmpty(user.getRealName(), user.getDisplayName(), user.getUserName()));
			} else {
				mImageLoader.displayImage(null, image, options, animateFirstListener);
				name.setText("");
			}

			// 正文去掉图片标记后显示 (含表情)；空正文隐藏
			content.setText("");
			// The text is reset just before formatting, so the emptiness check below sees only
			// this item's text.
			FeedUtil.setCommentContentText(getContext(), content, item.getContent(), imageGetter);
			content.setVisibility(content.getText().length() == 0 ? View.GONE : View.VISIBLE);

			String timestamp = item.getTimestamp();
			try {
				// The timestamp is read as epoch milliseconds. A non-numeric value makes parseLong
				// throw and is shown as it is, and a null value, which also throws, shows blank.
				time.setText(DateFormat.format("MM-dd k:mm", Long.parseLong(timestamp)));
			} catch (NumberFormatException e) {
				time.setText(timestamp != null ? timestamp : "");
			}

			// 图片在正文的 [pic:...:pic] 标记里
			mPictureLayout.removeAllViews();
			if (FeedUtil.checkPic(item.getContent())) {
				LinearLayout picLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(
						R.layout.container_pic, null);
				for (String iPicUrl : FeedUtil.getPicUrls(item.getContent())) {
					String surfix = "!feed";
					// A trailing "!feed" is removed before loading; for example, "a.jpg!feed"
					// becomes "a.jpg".
					if (iPicUrl.endsWith(surfix)) {
						iPicUrl = iPicUrl.substring(0, iPicUrl.length() - surfix.length());
					}
					ImageView iv = new ImageView(getContext());
					// Each picture keeps its aspect ratio within the screen-derived width and
					// height caps.
					iv.setMaxWidth(weightMaxPicture);
					iv.setMaxHeight(heightMaxPicture);
					iv.setAdjustViewBounds(true);
					iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					iv.setPadding(0, PictureDividerHeight, 0, 0);
					iv.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					mImageLoader.displayImage(iPicUrl, iv, optionsPic, animateFirstListener);
					picLayout.addView(iv);
				}
				mPictureLayout.addView(picLayout);
			}

			// 有计数时才显示信息栏
			mInfoLayout.removeAllViews();
			// The strip is inflated only if at least one count is positive, so a feed with all
			// zero counts has no info row.
			if (item.getLikeCount() > 0 || item.getShareCount() > 0 || item.getCommentCount() > 0) {
				View view = LayoutInflater.from(getContext()).inflate(R.layout.view_feed_info, null);
				populateInfo(view, item.getLikeCount(), item.getShareCount(), item.getCommentCount());
				mInfoLayout.addView(view);
			}
		}

		/**
		 * 正数依次填入从左起的空位, 图标跟随计数的种类
		 */
		private void populateInfo(View view, int... counts) {
			// pos counts filled slots while i chooses the icon. Example: counts 0, 2, 5 put the
			// share icon and "2" in the first slot and the comment icon and "5" in the second, and
			// leave the third slot as inflated.
			int pos = 0;
			for (int i = 0; i < counts.length; i++) {
				if (counts[i] > 0) {
					ImageView iv = (ImageView) view.findViewById(ivIds[pos]);
					iv.setImageResource(iconIds[i]);
					TextView tv = (TextView) view.findViewById(tvIds[pos]);
					tv.setText(String.valueOf(counts[i]));
					pos++;
				}
			}
		}
	}

	/**
	 * Returns the first value that is neither null nor empty, or an empty string when there is
	 * none.
	 */
	private static String firstNonEmpty(String... values) {
		for (String v : values) {
			if (v != null && v.length() > 0) {
				return v;
			}
		}
		return "";
	}
}
