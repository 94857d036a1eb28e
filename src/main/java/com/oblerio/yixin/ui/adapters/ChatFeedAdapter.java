/*
 * Renders a feed conversation as chat bubbles: entries by the user whose UUID equals the given
 * doctor UUID use the right-hand layout, all others the left. getView decides whether to show a
 * timestamp by comparing with the previous entry, then a ChatFeedHolder fills a freshly inflated
 * row with rich text, emoji drawables from imageGetter and one ImageView per picture URL found in
 * the content. Pictures load through the shared ImageLoader with a placeholder and memory and disk
 * caching, and tapping one opens ImageViewActivity.
 */
package com.oblerio.yixin.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.oblerio.yixin.core.model.GeneralFeed;
import com.oblerio.yixin.ui.activities.ImageViewActivity;
import com.oblerio.yixin.utils.AnimateFirstDisplayListener;
import com.oblerio.yixin.utils.FaceUtils;
import com.oblerio.yixin.utils.FeedUtil;
import com.oblerio.yixinhealthy.R;

import java.util.List;

public class ChatFeedAdapter extends ArrayAdapter<GeneralFeed> {
	
	private String mDoctorUuid;
	// 图片
	private int weightMaxPicture;
	/**
	 * Picture size caps of 1/2.5 of the screen width and height; on a 1080 by 1920 screen that is
	 * 432 by 768 pixels.
	 */
	private int heightMaxPicture;
	private int PictureDividerHeight;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	// 文字提示高度
	private int textHeight;
	
	// 获取的表情资源
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// Emoji drawables are made square with side textHeight so they sit inline with the
			// text.
			Drawable drawable = FaceUtils.getDrawable(getContext(), source);
			drawable.setBounds(0, 0, textHeight, textHeight);
			return drawable;
		}
	};
	
	public ChatFeedAdapter(Context context, List<GeneralFeed> objects,String doctorUuid) {
		super(context, 0, objects);
		mDoctorUuid = doctorUuid;
		
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		weightMaxPicture = (int) (dm.widthPixels / 2.5);
		heightMaxPicture = (int) (dm.heightPixels / 2.5);
		PictureDividerHeight = context.getResources().getDimensionPixelSize(R.dimen.picture_padding);
		
		int textSize = 16;
		// 16 dp scaled by density, e.g. 48 px at density 3.0; used only as the emoji size.
		textHeight = (int)(textSize * context.getResources().getDisplayMetrics().density);
		// 图片加载
		Drawable defaultImagePic = getContext().getResources().getDrawable(
				R.drawable.image_holder_180);
		// Each picture shows image_holder_180 while loading, for an empty URI and on failure;
		// IN_SAMPLE_POWER_OF_2 decodes at a power-of-two subsample to keep memory down.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImagePic)
				.showImageForEmptyUri(defaultImagePic)
				.showImageOnFail(defaultImagePic).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new SimpleBitmapDisplayer())
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 评论
		GeneralFeed item = getItem(position);
		// 评论时间显示
		boolean isShowTime = true;
		if(position >= 1){
			GeneralFeed lastItem = getItem(position - 1);
			// Timestamps are strings of epoch milliseconds; an entry less than 10 minutes after
			// the previous one hides its time, e.g. 1,000,000 and 1,400,000 differ by 400,000 ms,
			// under 600,000. The first row always shows its time.
			Long gap = Long.valueOf(item.getTimestamp()) - Long.valueOf(lastItem.getTimestamp());
			// 间隔小于10分钟不显示时间
			if(gap < 10 * 60 * 1000){
				isShowTime = false;
			}
		}
		
		// 布局中ViewHolder处理
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = null;
		// A fresh row is inflated on every call and convertView is never reused, so each row
		// starts with only the layout's own children before pictures are appended.
		if(item.getUser().getUUID().equals(mDoctorUuid)){
			view = inflater.inflate(R.layout.listview_item_track_chart_text_right, null);
		}else{
			view = inflater.inflate(R.layout.listview_item_track_chart_text_left, null);			
		}
		ChatFeedHolder chatFeedHolder = new ChatFeedHolder(view);
		chatFeedHolder.populateFrom(view,item,isShowTime);
		
		return view;
	}
	
	private class ChatFeedHolder{
		private TextView tv_content = null;
		private TextView tv_time = null;
		
		public ChatFeedHolder(View view){
			tv_content = (TextView) view.findViewById(R.id.tv_content);
			tv_time = (TextView) view.findViewById(R.id.tv_time);
		}
		
		@SuppressWarnings("deprecation")
		void populateFrom(View convertView,GeneralFeed item,boolean isShowTime){
			if (isShowTime) {		
				tv_time.setText(DateFormat.format("MM-dd k:mm", Long.valueOf(item.getTimestamp())));
			}else{
				tv_time.setVisibility(View.GONE);
			}
			
			// 设置内容
			FeedUtil.setCommentContentTextRich(tv_content,item.getContent(),imageGetter,getContext());
			// 设置是否显示内容
			final String tempContent = tv_content.getText().toString();
			// Visibility follows the rendered text rather than the raw content, so an entry whose
			// content renders to nothing shows only its pictures.
			if (tempContent == null || tempContent.length() == 0) {
				tv_content.setVisibility(View.GONE);
			}else{
				tv_content.setVisibility(View.VISIBLE);
			}
			
			if(FeedUtil.checkPic(item.getContent())){
				List<String> picUrls = FeedUtil.getPicUrls(item.getContent());
				for (String iPicUrl : picUrls) {
					// The row layout's root must be a LinearLayout, because each picture is
					// appended to it through a cast; pictures follow the existing children in the
					// order of their URLs.
					ImageView iv = new ImageView(getContext());
					iv.setMaxWidth(weightMaxPicture);
					iv.setMaxHeight(heightMaxPicture);
					iv.setAdjustViewBounds(true);
					iv.setScaleType(ScaleType.CENTER_INSIDE);
					iv.setPadding(0, PictureDividerHeight, 0, 0);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					// Pictures align to the same side as the bubble, using the same doctor-UUID
					// test as getView.
					if(item.getUser().getUUID().equals(mDoctorUuid)){
						lp.gravity = Gravity.RIGHT;
					}else{
						lp.gravity = Gravity.LEFT;
					}
					iv.setLayoutParams(lp);

					// A trailing "!feed" is dropped before loading, so "a.jpg!feed" loads "a.jpg";
					// the tap target also removes "_300_300", so "a_300_300.jpg" opens as "a.jpg"
					// in ImageViewActivity under the "path_str" extra.
					if (iPicUrl.endsWith("!feed")) {
						iPicUrl = iPicUrl.substring(0, iPicUrl.length() - "!feed".length());
					}
					mImageLoader.displayImage(iPicUrl, iv, options,
							animateFirstListener);

					final String url = iPicUrl.replace("_300_300", "");
					iv.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									getContext(),
									ImageViewActivity.class);
							intent.putExtra("path_str", url);
							getContext().startActivity(intent);
						}
					});
					((LinearLayout)convertView).addView(iv);
				}
			}
		}
	}
}
