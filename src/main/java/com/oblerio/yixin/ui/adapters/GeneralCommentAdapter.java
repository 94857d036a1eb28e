/*
 * Renders GeneralComment items as rows with an author avatar, name and formatted time, text that
 * may embed face images, and an optional strip of attached pictures. getView recycles rows through
 * a GeneralCommentHolder kept in the view tag. The holder draws on the adapter's two image option
 * sets: rounded for avatars and plain for attached pictures. A private listener fades each image
 * in the first time its URI finishes loading.
 */
package com.oblerio.yixin.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.oblerio.yixin.core.model.GeneralComment;
import com.oblerio.yixin.utils.FaceUtils;
import com.oblerio.yixin.utils.FeedUtil;
import com.oblerio.yixin.utils.RoundCornerUtils;
import com.oblerio.yixinhealthy.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GeneralCommentAdapter extends ArrayAdapter<GeneralComment> {

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions imageOptions;
	/**
	 * Inline image size in density-independent units, converted to pixels once in the constructor.
	 */
	final int textSize = 16;

	/**
	 * Pixel edge of the square given to each inline face drawable: textSize times screen density,
	 * truncated, so 16 at density 1.5 gives 24.
	 */
	final private int textHeight;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Options for attached pictures: the same memory and disk caching as avatars, but drawn
	 * without rounding and with doc_image_default as the placeholder.
	 */
	private DisplayImageOptions optionsPic;

	public GeneralCommentAdapter(Context context, int textViewResourceId,
			List<GeneralComment> mCommentActionList) {
		super(context, textViewResourceId, mCommentActionList);
		mContext = context;
		textHeight = (int) (textSize * mContext.getResources()
				.getDisplayMetrics().density);
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Drawable drawable = RoundCornerUtils.getRoundCornerDrawable(mContext,
				R.drawable.default_head_image, 2.1311652E09F);
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(drawable).showImageForEmptyUri(drawable)
				.showImageOnFail(drawable).cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(mContext.getResources().getDimensionPixelSize(R.dimen.public_comment_item_image_width))).build();
		Drawable drawable_pic = getContext().getResources().getDrawable(
				R.drawable.doc_image_default);
		optionsPic = new DisplayImageOptions.Builder()
				.showImageOnLoading(drawable_pic)
				.showImageForEmptyUri(drawable_pic)
				.showImageOnFail(drawable_pic).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new SimpleBitmapDisplayer())
				.build();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GeneralCommentHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.listview_item_publish_comment, null);
			holder = new GeneralCommentHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (GeneralCommentHolder) convertView.getTag();
		}
		GeneralComment item = getItem(position);
		holder.populateFromComment(item);
		return convertView;
	}

	class GeneralCommentHolder {
		private ImageView image = null;
		private TextView name = null;
		private TextView time = null;
		private TextView content = null;
		private FrameLayout mPictureLayout = null;
		private String dateFormat = "yyyy-MM-dd k:mm";

		/**
		 * Handed to FeedUtil so that each image source named in the comment text is resolved
		 * through FaceUtils and bounded to a textHeight square, keeping inline faces level with
		 * the surrounding text.
		 */
		Html.ImageGetter imageGetter = new Html.ImageGetter() {

			@Override
			public Drawable getDrawable(String source) {
				Drawable drawable = FaceUtils.getDrawable(getContext(), source);
				drawable.setBounds(0, 0, textHeight, textHeight);
				return drawable;
			}
		};

		GeneralCommentHolder(View row) {
			image = (ImageView) row.findViewById(R.id.image_head);
			name = (TextView) row.findViewById(R.id.item_name);
			time = (TextView) row.findViewById(R.id.item_time);
			content = (TextView) row.findViewById(R.id.item_content);
			mPictureLayout = (FrameLayout) row
					.findViewById(R.id.ll_picture_container);

		}

		void populateFromComment(GeneralComment item) {

			mImageLoader.displayImage(item.getUser().getUserImageURL(), image,
					imageOptions, animateFirstListener);
			name.setText(item.getUser().getRealName());

			// The timestamp is passed as milliseconds since the epoch and shown as a full date
			// plus hour and minute.
			time.setText(DateFormat.format(dateFormat,
					Long.valueOf(item.getTimestamp()).longValue()));

			FeedUtil.setCommentContentText(getContext(), content,
					item.getContent(), imageGetter);
			// Rows are recycled, so the previous comment's pictures must be cleared before any are
			// added; without this, pictures would pile up across items.
			mPictureLayout.removeAllViews();
			// Picture URLs are parsed out of the same content string rendered above. Each URL gets
			// a new ImageView inside a freshly inflated container_pic layout.
			if (FeedUtil.checkPic(item.getContent())) {

				LinearLayout picLayout = (LinearLayout) LayoutInflater.from(
						mContext).inflate(R.layout.container_pic, null);
				for (String iPicUrl : FeedUtil.getPicUrls(item.getContent())) {
					ImageView iv = new ImageView(mContext);

					mImageLoader.displayImage(iPicUrl, iv, optionsPic,
							animateFirstListener);

					picLayout.addView(iv);
				}
				mPictureLayout.addView(picLayout);

			}

		}

	}

	/**
	 * Fades a loaded image in over 500 ms only the first time its URI completes. Later
	 * completions, such as a recycled row reloading the same URL, show the image at once.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so the record of seen URIs is shared by every listener and adapter instance for
		 * the life of the process; a URI is added after its first fade.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap leaves nothing to animate and the URI is not recorded, so a later
			// successful load still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
