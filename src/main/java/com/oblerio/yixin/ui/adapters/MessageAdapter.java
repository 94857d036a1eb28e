/*
 * Renders a chat conversation in which each Message is placed on the right when its sender equals
 * the doctor uuid given to the constructor, and on the left otherwise. getView decides whether to
 * show a timestamp by comparing an item with the previous one. It then inflates a new row each
 * time and hands it to ChatFeedHolder. The holder writes rich text, with emoticons supplied by
 * imageGetter, and appends one ImageView per picture URL found in the content. Tapping a picture
 * opens ImageViewActivity with a full-size URL.
 */
package com.oblerio.yixin.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.oblerio.yixin.core.model.Message;
import com.oblerio.yixin.ui.activities.ImageViewActivity;
import com.oblerio.yixin.utils.AnimateFirstDisplayListener;
import com.oblerio.yixin.utils.FaceUtils;
import com.oblerio.yixin.utils.FeedUtil;
import com.oblerio.yixinhealthy.R;

import java.util.List;

/**
 * 会话
 * 
 */
public class MessageAdapter extends ArrayAdapter<Message> {

	/**
	 * Picture bounds are screen width and height divided by 2.5, so on a 1080-pixel-wide screen a
	 * picture is at most 432 pixels wide.
	 */
	private int weightMaxPicture;
	private int heightMaxPicture;
	private int PictureDividerHeight;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options;

	/**
	 * Emoticon size in pixels: 16dp scaled by density, so 48 pixels at density 3.
	 */
	private int textHeight;

	/**
	 * 医生的uuid用于判定是否为发送方或接收方
	 */
	private String mDoctorUuid;

	public MessageAdapter(Context context, List<Message> objects,
			String doctorUuid) {
		super(context, 0, objects);
		mDoctorUuid = doctorUuid;

		final int textSize = 16;
		weightMaxPicture = (int) (getContext().getResources().getDisplayMetrics().widthPixels / 2.5);
		heightMaxPicture = (int) (getContext().getResources().getDisplayMetrics().heightPixels / 2.5);
		PictureDividerHeight = context.getResources().getDimensionPixelSize(
				R.dimen.picture_padding);
		textHeight = (int) (textSize * context.getResources().getDisplayMetrics().density);

		Drawable defaultImagePic = getContext().getResources().getDrawable(
				R.drawable.image_holder_180);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImagePic)
				.showImageForEmptyUri(defaultImagePic)
				.showImageOnFail(defaultImagePic).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new SimpleBitmapDisplayer())
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		/**
		 * 是否显示时间，根据发送时间判定
		 */
		boolean isShowTime = true;

		Message item = getItem(position);
		/**
		 * 第一条消息没有上一条
		 */
		if (position >= 1) {
			// Timestamps are strings holding milliseconds. A gap under 600000 ms hides the time:
			// previous 0 and current 599999 hides it, 600000 shows it. A negative gap also hides
			// it.
			Message lastItem = getItem(position - 1);
			/** 两次发送时间差距，单位ms,10分钟 */
			final long timeDifferent = Long.valueOf(item.getTimestamp())
					- Long.valueOf(lastItem.getTimestamp());
			if (timeDifferent < 10 * 60 * 1000) {
				isShowTime = false;
			}
		}

		// A new row is inflated on every call with no convertView reuse. populateFrom appends
		// ImageViews to the row, so a recycled row would still carry pictures from its earlier
		// message.
		LayoutInflater inflater = LayoutInflater.from(getContext());
		if (item.getSender().equals(mDoctorUuid)) {
			convertView = inflater.inflate(
					R.layout.listview_item_track_chart_text_right, null);
		} else {
			convertView = inflater.inflate(
					R.layout.listview_item_track_chart_text_left, null);
		}
		ChatFeedHolder chatFeedHolder = new ChatFeedHolder(convertView);
		chatFeedHolder.populateFrom(convertView, item, isShowTime);

		return convertView;
	}

	/**
	 * 持有评论内容的一些view
	 * 
	 */
	private class ChatFeedHolder {

		private TextView tv_content = null;
		private TextView tv_time = null;

		public ChatFeedHolder(View view) {
			tv_content = (TextView) view.findViewById(R.id.tv_content);
			tv_time = (TextView) view.findViewById(R.id.tv_time);
		}

		/**
		 * Expects the row's root to be a LinearLayout, since picture views are added to it by
		 * cast.
		 */
		void populateFrom(View convertView, Message item, boolean isShowTime) {
			if (isShowTime) {
				tv_time.setText(DateFormat.format("MM-dd k:mm",
						Long.valueOf(item.getTimestamp()).longValue()));
			} else {
				// Only the hidden case changes visibility; this relies on each row being freshly
				// inflated with the time view visible.
				tv_time.setVisibility(View.GONE);
			}
			FeedUtil.setCommentContentTextRich(tv_content, item.getContent(),
					imageGetter, getContext());
			// The content is measured after rich formatting, so a message whose text is only a
			// picture reference ends up empty here, and the text view is hidden.
			String tempContent = tv_content.getText().toString();
			if (tempContent == null || tempContent.length() == 0) {
				tv_content.setVisibility(View.GONE);
			} else {
				tv_content.setVisibility(View.VISIBLE);
			}
			if (FeedUtil.checkPic(item.getContent())) {
				for (String iPicUrl : FeedUtil.getPicUrls(item.getContent())) {
					ImageView iv = new ImageView(getContext());

					// With adjustViewBounds and CENTER_INSIDE, a picture scales down to fit the
					// max bounds while keeping its aspect ratio, and the top padding separates
					// stacked pictures.
					iv.setMaxWidth(weightMaxPicture);
					iv.setMaxHeight(heightMaxPicture);
					iv.setAdjustViewBounds(true);
					iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					iv.setPadding(0, PictureDividerHeight, 0, 0);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					if (item.getSender().equals(mDoctorUuid)) {
						lp.gravity = Gravity.RIGHT;
					}
					else {
						lp.gravity = Gravity.LEFT;
					} 
					iv.setLayoutParams(lp);
					// A trailing "!feed" is stripped before loading, so "x.jpg!feed" loads
					// "x.jpg".
					if (iPicUrl.endsWith("!feed")) {
						iPicUrl = iPicUrl.substring(0,
								iPicUrl.length() - "!feed".length());
					}
					mImageLoader.displayImage(iPicUrl,
							iv, options, animateFirstListener);
					// The viewer gets the URL with "_300_300" removed, so "a_300_300.jpg" opens
					// "a.jpg", while the row shows the URL as loaded.
					final String url = iPicUrl.replace("_300_300", "");
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getContext(),
									ImageViewActivity.class);
							intent.putExtra("path_str", url);
							getContext().startActivity(intent);
						}
					});
					((LinearLayout) convertView).addView(iv);
				}
			}
		}

	}

	/**
	 * Resolves emoticon sources through FaceUtils and sizes each as a textHeight square so it
	 * lines up with the surrounding text; a null drawable from FaceUtils would fail at setBounds.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = FaceUtils
					.getDrawable(getContext(), source);
			drawable.setBounds(0, 0, textHeight, textHeight);
			return drawable;
		}
	};
}
