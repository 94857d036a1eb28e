/*
 * Renders GeneralFeed items as list rows: author avatar and name, optional text with inline face
 * images, a date, attached pictures sized to fractions of the screen, an optional nested view of a
 * shared feed, and share and comment counters. getView recycles rows through a GeneralFeedHolder
 * kept in the view tag and refills every part on each call. Each optional part sits in its own
 * container, which is emptied before it is conditionally refilled. Limits for picture size,
 * padding and inline image size are computed once in the constructor and shared by the main and
 * nested picture strips.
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
import com.oblerio.yixin.core.model.GeneralFeed;
import com.oblerio.yixin.utils.AnimateFirstDisplayListener;
import com.oblerio.yixin.utils.FaceUtils;
import com.oblerio.yixin.utils.FeedUtil;
import com.oblerio.yixin.utils.RoundCornerUtils;
import com.oblerio.yixinhealthy.R;

import java.util.List;

public class GeneralFeedAdapter extends ArrayAdapter<GeneralFeed> {

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options;
	final int textSize = 16;

	/**
	 * Upper bounds for one attached picture are the screen height and width divided by 2.5, so a
	 * 1080 by 1920 screen allows pictures up to 432 by 768 pixels.
	 */
	final private int heightMaxPicture;
	final private int weightMaxPicture;
	/**
	 * Pixel side of inline face drawables: 16 times density, truncated, for example 48 at density
	 * 3.0.
	 */
	final private int textHeight;
	/**
	 * Attached pictures are decoded with power-of-two subsampling, which trades exact size for
	 * lower memory use. They are drawn unrounded with doc_image_default as the placeholder.
	 */
	private DisplayImageOptions optionsPic;
	/**
	 * Top padding applied to each attached picture, giving a gap between stacked pictures.
	 */
	final private int PictureDividerHeight;
	private Context mContext;

	public GeneralFeedAdapter(Context context, int textViewResourceId,
			List<GeneralFeed> mGeneralFeedList) {
		super(context, textViewResourceId, mGeneralFeedList);
		mContext = context;
		textHeight = (int) (textSize * mContext.getResources()
				.getDisplayMetrics().density);
		weightMaxPicture = (int) (getContext().getResources()
				.getDisplayMetrics().widthPixels / 2.5);
		heightMaxPicture = (int) (getContext().getResources()
				.getDisplayMetrics().heightPixels / 2.5);
		PictureDividerHeight = context.getResources().getDimensionPixelSize(
				R.dimen.picture_padding);
		Drawable drawable = RoundCornerUtils.getRoundCornerDrawable(mContext
				.getApplicationContext(), R.drawable.default_head_image,
				2.1311652E09F);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(drawable).showImageForEmptyUri(drawable)
				.showImageOnFail(drawable).cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(context.getResources().getDimensionPixelSize(
						R.dimen.public_comment_item_image_width))).build();
		Drawable drawable_pic = getContext().getResources().getDrawable(
				R.drawable.doc_image_default);
		optionsPic = new DisplayImageOptions.Builder()

				.showImageOnLoading(drawable_pic)
				.showImageForEmptyUri(drawable_pic)
				.showImageOnFail(drawable_pic).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new SimpleBitmapDisplayer())
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GeneralFeedHolder generalFeedHolder;
		if (convertView == null) {
			// Inflating with the parent but attachToRoot false applies the layout root's
			// parameters without adding the row to the list itself.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listview_item_general_feed, parent, false);
			generalFeedHolder = new GeneralFeedHolder(convertView);
			convertView.setTag(generalFeedHolder);
		} else {
			generalFeedHolder = (GeneralFeedHolder) convertView.getTag();
		}
		GeneralFeed item = getItem(position);
		generalFeedHolder.populateFrom(item);
		// The background selector is applied on every call, recycled rows included.
		convertView.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.selector_list_item_bg_white));
		return convertView;
	}

	class GeneralFeedHolder {
		private ImageView image = null;
		private TextView role = null;
		private TextView name = null;
		private TextView content = null;
		private TextView time = null;
		private RelativeLayout forwardRl = null;
		private FrameLayout mPictureLayout = null;
		private FrameLayout mInfoLayout = null;
		Html.ImageGetter imageGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				Drawable drawable = FaceUtils.getDrawable(getContext(), source);
				drawable.setBounds(0, 0, textHeight, textHeight);
				return drawable;
			}
		};

		GeneralFeedHolder(View row) {
			image = (ImageView) row.findViewById(R.id.image_head);
			role = (TextView) row.findViewById(R.id.tv_role);
			name = (TextView) row.findViewById(R.id.tv_name);
			content = (TextView) row.findViewById(R.id.tv_content);
			time = (TextView) row.findViewById(R.id.tv_time);
			forwardRl = (RelativeLayout) row
					.findViewById(R.id.rl_inside_container);
			mPictureLayout = (FrameLayout) row
					.findViewById(R.id.ll_picture_container);
			mInfoLayout = (FrameLayout) row
					.findViewById(R.id.layout_info_container);

		}

		void populateFrom(GeneralFeed item) {

			// A deleted feed keeps its row but blanks it. A null URI makes the loader show the
			// empty-URI placeholder, texts are cleared, the three dynamic containers are emptied,
			// and the method returns before any user data is read.
			if (item.isDeleted()) {
				mImageLoader.displayImage(null, image, options);
				name.setText("");
				content.setVisibility(View.GONE);
				time.setText("");
				mPictureLayout.removeAllViews();
				forwardRl.removeAllViews();
				mInfoLayout.removeAllViews();
				return;
			}
			mImageLoader.displayImage(
					item.getUser().getUserImageURL(),
					image, options, animateFirstListener);
			// INVISIBLE rather than GONE keeps the role slot's space in the layout.
			role.setVisibility(View.INVISIBLE);
			// Falls back to the primary email when no display name is set.
			name.setText(item.getUser().getDisplayName() != null ? item
					.getUser().getDisplayName() : item.getUser()
					.getPrimaryEmail());

			// Null or empty text hides the content view. The else branch must make it visible
			// again because a recycled row may have hidden it earlier.
			if (item.getContent() == null || item.getContent().length() == 0) {
				content.setVisibility(View.GONE);
			} else {
				content.setVisibility(View.VISIBLE);
				FeedUtil.setContentText(getContext(), content,
						item.getContent(), imageGetter);
			}

			time.setText(DateFormat.format("MM-dd k:mm",
					Long.valueOf(item.getTimestamp()).longValue()));
			mPictureLayout.removeAllViews();
			// Pictures come from the rich content, not the plain text shown above. Each one gets a
			// wrap-content ImageView capped at the maximum size, scaled down inside its bounds
			// with adjusted view bounds, and padded on top.
			if (FeedUtil.checkPic(item.getRichContent())) {

				LinearLayout picLayout = (LinearLayout) LayoutInflater.from(
						mContext).inflate(R.layout.container_pic, null);
				for (String iPicUrl : FeedUtil.getPicUrls(item
						.getRichContent())) {
					ImageView iv = new ImageView(mContext);
					iv.setMaxWidth(weightMaxPicture);
					iv.setMaxHeight(heightMaxPicture);
					iv.setAdjustViewBounds(true);
					iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					iv.setPadding(0, PictureDividerHeight, 0, 0);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);

					iv.setLayoutParams(lp);
					mImageLoader.displayImage(iPicUrl, iv, optionsPic,
							animateFirstListener);

					picLayout.addView(iv);
				}
				mPictureLayout.addView(picLayout);

			}

			// Cleared on every call so a recycled row never shows a previous item's shared feed; a
			// fresh nested layout is inflated only when a shared feed exists.
			forwardRl.removeAllViews();
			if (item.getSharedFeed() != null) {
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.listview_item_general_feed_inside, null);
				populateInside(view, item.getSharedFeed());
				forwardRl.addView(view);
			}

			mInfoLayout.removeAllViews();
			// The counter strip appears only if at least one count is positive. The counts are
			// passed in the order share then comment, matching the order of iconIds.
			if (item.getShareCount() > 0 || item.getCommentCount() > 0) {
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.container_feed_info, null);
				populateInfo(view, item.getShareCount(), item.getCommentCount());
				mInfoLayout.addView(view);
			}
		}

		/**
		 * Fills a nested shared-feed view using the same text and picture rules as the outer row.
		 * The name gets an @ prefix and is left as inflated when the shared feed has no user.
		 */
		void populateInside(View view, GeneralFeed item) {

			TextView name = (TextView) view.findViewById(R.id.tv_name);
			TextView content = (TextView) view.findViewById(R.id.tv_content);
			if (item.getUser() != null) {
				name.setText("@"
						+ (item.getUser().getDisplayName() != null ? item
								.getUser().getDisplayName() : item.getUser()
								.getPrimaryEmail()));
			}

			FeedUtil.setContentText(getContext(), content, item.getContent(),
					imageGetter);

			FrameLayout insidePictureLayout = (FrameLayout) view
					.findViewById(R.id.ll_picture_container);

			insidePictureLayout.removeAllViews();
			if (FeedUtil.checkPic(item.getRichContent())) {

				LinearLayout picLayout = (LinearLayout) LayoutInflater.from(
						mContext).inflate(R.layout.container_pic, null);
				for (String iPicUrl : FeedUtil.getPicUrls(item
						.getRichContent())) {
					ImageView iv = new ImageView(mContext);
					iv.setMaxWidth(weightMaxPicture);
					iv.setMaxHeight(heightMaxPicture);
					iv.setAdjustViewBounds(true);
					iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					iv.setPadding(0, PictureDividerHeight, 0, 0);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);

					iv.setLayoutParams(lp);
					mImageLoader.displayImage(iPicUrl, iv, optionsPic,
							animateFirstListener);

					picLayout.addView(iv);
				}
				insidePictureLayout.addView(picLayout);

			}

		}

		/**
		 * Packs the positive counts into the leftmost slots while keeping each count's own icon:
		 * pos advances only when a count is shown, targetIndex advances for every count. With
		 * shares 0 and comments 5, slot iv_2 gets the comments icon and 5, and iv_3 is untouched.
		 * Callers pass at most two counts, the number of slot ids.
		 */
		private void populateInfo(View view, long... counts) {
			int pos = 0;
			int targetIndex = 0;
			for (long t : counts) {
				if (t > 0) {
					ImageView iv = (ImageView) view.findViewById(ivIds[pos]);
					iv.setImageResource(iconIds[targetIndex]);
					TextView tv = (TextView) view.findViewById(tvIds[pos]);
					tv.setText(String.valueOf(t));
					pos++;
				}
				targetIndex++;
			}
		}
	}

	/**
	 * Slot view ids, filled left to right by populateInfo; iconIds is indexed by count position
	 * instead, share first and then comment.
	 */
	final int[] ivIds = new int[] { R.id.iv_2, R.id.iv_3 };
	final int[] tvIds = new int[] { R.id.tv_2, R.id.tv_3 };
	final int[] iconIds = new int[] { R.drawable.feed_retweet_ico,
			R.drawable.feed_comments_ico };

}
