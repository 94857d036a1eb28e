/*
 * Fills one shared row layout for a mixed list of article entries, each holding a recommend record
 * and a data payload. The recommend's article type picks the branch: type 20 rows are filled as
 * News by NewsHolder and open YugeNewsDetailActivity, and every other type is filled as
 * DoctorArticleInfo and opens DoctorDocumentActivity. On tap, the payload is passed to the
 * activity as a Gson JSON string. Both holders wrap the same child views of one inflated row and
 * are stored under separate tag keys. They share the adapter's image loader, display options and
 * first-display listener.
 */
package com.oblerio.yixin.ui.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.oblerio.yixin.core.model.ArticleRecommend;
import com.oblerio.yixin.core.model.ArticleTagsInfo;
import com.oblerio.yixin.core.model.DoctorArticleInfo;
import com.oblerio.yixin.core.model.News;
import com.oblerio.yixin.core.model.Term;
import com.oblerio.yixin.ui.activities.DoctorDocumentActivity;
import com.oblerio.yixin.ui.activities.YugeNewsDetailActivity;
import com.oblerio.yixin.ui.fragment.GroupArticleFragment;
import com.oblerio.yixin.utils.AnimateFirstDisplayListener;
import com.oblerio.yixinhealthy.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * @Description：加载资讯和文库文档的adapter
 */
public class GroupArticleAdapter extends ArrayAdapter<GroupArticleFragment.ArticleInfo> {

	private final static String TAG = "GroupArticleAdapter";
	/**
	 * Shared loader instance; both holder classes reach it through the enclosing adapter, as they
	 * do the listener and options below.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options;

	public GroupArticleAdapter(Activity context, int textViewResourceId,
			List<GroupArticleFragment.ArticleInfo> objects) {
		super(context, textViewResourceId, objects);
		Drawable defaultImagePic = getContext().getResources().getDrawable(
				R.drawable.image_holder);
		// The same placeholder drawable is shown while loading, for a null or empty URI and on
		// failure. Bitmaps are cached in memory and on disk and decoded at a power-of-two sample
		// size.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImagePic)
				.showImageForEmptyUri(defaultImagePic)
				.showImageOnFail(defaultImagePic).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new SimpleBitmapDisplayer())
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ArticleRecommend recommend = getItem(position).recommend;
		final Object data = getItem(position).data;

		NewsHolder newsHolder = null;
		DoctorArticleInfoHolder articleHolder = null;
		
		// Both holders are built on the fresh row because both layouts use the same view ids. This
		// lets a recycled row later serve either article type, whichever one its new item has.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_item_news,
					null);
			newsHolder = new NewsHolder(convertView);
			convertView.setTag(R.id.article_type_news, newsHolder);
			articleHolder = new DoctorArticleInfoHolder(convertView);
			convertView.setTag(R.id.article_type_literary, articleHolder);
		} else {
			// Only the holder that matches this item's type is taken from the tag; the other local
			// stays null and is not touched on this path.
			if (20 == recommend.getArticleType()) {
				newsHolder = (NewsHolder) convertView.getTag(R.id.article_type_news);;
			} else {
				articleHolder = (DoctorArticleInfoHolder) convertView.getTag(R.id.article_type_literary);
			}
		}
		
		if (20 == recommend.getArticleType()) {
			newsHolder.populate((News) data);

			// The listener is set again on every bind, so a recycled row opens the item now shown
			// rather than the one it was first built for; data is captured as a final local.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), YugeNewsDetailActivity.class);
					// The detail activity gets the whole News object serialized under the key
					// "NewsJSON", not an id.
					String jsonStr = new Gson().toJson((News) data);
					intent.putExtra("NewsJSON", jsonStr);
					getContext().startActivity(intent);
				}
			});

		} else {
			articleHolder.populate((DoctorArticleInfo) data);

			convertView.setOnClickListener(new View.OnClickListener() {  //打开文档详情
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), DoctorDocumentActivity.class);
					// The document screen likewise gets the full DoctorArticleInfo as JSON under
					// "DoctorArticleInfoJsonStr".
					String jsonStr = new Gson().toJson((DoctorArticleInfo) data);
					intent.putExtra("DoctorArticleInfoJsonStr", jsonStr);
					getContext().startActivity(intent);
				}
			});
		}

		// 根据奇偶位置设置不同的背景
		if (position % 2 == 0) {
			// The background is set on every bind because rows are recycled: row 0 gets white, row
			// 1 gray, row 2 white again.
			convertView.setBackgroundResource(R.drawable.selector_list_item_bg_white);
		} else {
			convertView.setBackgroundResource(R.drawable.selector_list_item_bg_gray);
		}

		return convertView;
	}

	/**
	 * Binds a News item into the shared row views; it holds no state beyond the view references.
	 */
	class NewsHolder {
		private TextView tv_title;
		private TextView tv_summary;
		private TextView tv_keywords;
		private TextView tv_time;
		private ImageView iv_image;

		public NewsHolder(View view) {
			tv_title = (TextView) view.findViewById(R.id.tv_title);
			tv_summary = (TextView) view.findViewById(R.id.tv_summary);
			tv_keywords = (TextView) view.findViewById(R.id.tv_keywords);
			tv_time = (TextView) view.findViewById(R.id.tv_time);
			iv_image = (ImageView) view.findViewById(R.id.iv_image);
		}

		public void populate(News news) {
			tv_title.setText(news.getTitle());
			tv_summary.setText(news.getSummary());

			// Each term name is followed by one space, so terms "a" and "b" give "a b ". A
			// non-null empty list shows a visible but blank label.
			String keywords = "";
			if (news.getKeywords() != null) {
				for (Term item : news.getKeywords())
					keywords += item.getName() + " ";
				tv_keywords.setVisibility(View.VISIBLE);
				tv_keywords.setText(keywords);
			} else {
				// INVISIBLE rather than GONE keeps the label's space, so rows without keywords
				// keep the same height.
				tv_keywords.setVisibility(View.INVISIBLE);
			}

			// "k" is the hour of day in the range 1 to 24, so issuing times such as "... 24:00"
			// parse under this pattern.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd k:mm");
			Date date = new Date();
			// If parsing fails, date keeps its initial value of now, and the row shows today's
			// month and day.
			try {
				date = sdf.parse(news.getIssuingTime());
			} catch (ParseException e) {
				Log.e(TAG, e.getMessage());
			}
			// Only month and day are displayed; year and time from the parsed value are dropped.
			tv_time.setText(DateFormat.format("MM-dd", date.getTime()));

			// Null and empty URLs both hide the image with GONE, so the text takes its width.
			// Otherwise the loader shows the placeholder until the bitmap arrives.
			if (news.getImage() != null && !news.getImage().isEmpty()) {
				iv_image.setVisibility(View.VISIBLE);
				mImageLoader.displayImage(news.getImage(), iv_image, options,
						animateFirstListener);
			} else {
				iv_image.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Binds a DoctorArticleInfo into the same view ids as NewsHolder, using the tag list, short
	 * content and creation time in place of the news fields.
	 */
	class DoctorArticleInfoHolder {
		private TextView tv_title;
		private TextView tv_summary;
		private TextView tv_keywords;
		private TextView tv_time;
		private ImageView iv_image;

		public DoctorArticleInfoHolder(View view) {
			tv_title = (TextView) view.findViewById(R.id.tv_title);
			tv_summary = (TextView) view.findViewById(R.id.tv_summary);
			tv_keywords = (TextView) view.findViewById(R.id.tv_keywords);
			tv_time = (TextView) view.findViewById(R.id.tv_time);
			iv_image = (ImageView) view.findViewById(R.id.iv_image);
		}

		public void populate(DoctorArticleInfo doctorArticleInfo) {
			tv_title.setText(doctorArticleInfo.getTitle());
			tv_summary.setText(doctorArticleInfo.getShortContent());

			String keywords = "";
			if (doctorArticleInfo.getArticleTagsList() != null) {
				for (ArticleTagsInfo item : doctorArticleInfo
						.getArticleTagsList())
					keywords += item.getName() + " ";
				tv_keywords.setVisibility(View.VISIBLE);
				tv_keywords.setText(keywords);
			} else {
				tv_keywords.setVisibility(View.INVISIBLE);
			}

			// The creation time is already a Date, so no parsing step exists here; its
			// milliseconds are formatted to month-day.
			tv_time.setText(DateFormat.format("MM-dd", Long.valueOf(
					doctorArticleInfo.getCreateTime().getTime()).longValue()));

			if (doctorArticleInfo.getShowImageUrl() != null
					&& !doctorArticleInfo.getShowImageUrl().isEmpty()) {
				iv_image.setVisibility(View.VISIBLE);
				mImageLoader.displayImage(
						doctorArticleInfo.getShowImageUrl(), iv_image, options,
						animateFirstListener);
			} else {
				iv_image.setVisibility(View.GONE);
			}

		}

	}

}
