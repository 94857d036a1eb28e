/*
 * Fills one list row per GroupEvent. The constructor builds a single set of image-loader display
 * options around a placeholder drawable. getView reuses recycled rows through a ViewHolder kept as
 * the view tag. For each row it turns the event's icon into an absolute URL, passes it to the
 * shared ImageLoader with the fade-in listener, and sets the title, organizer, start time and a
 * formatted join count.
 */
package com.oblerio.yixin.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.oblerio.yixin.core.http.YixinClient;
import com.oblerio.yixin.core.model.GroupEvent;
import com.oblerio.yixin.utils.AnimateFirstDisplayListener;
import com.oblerio.yixinhealthy.R;

import java.util.List;

/**
 * 群组活动列表 (GroupActivityFragment)：图标、标题、主办方、开始时间、报名人数。
 * 与活动详情页 (GroupActivityDetailsActivity) 显示的字段相同。
 */
public class GroupActivityAdapter extends ArrayAdapter<GroupEvent> {

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options;

	public GroupActivityAdapter(Context context, int resource, List<GroupEvent> objects) {
		super(context, resource, objects);
		// One drawable serves as the placeholder while loading, for an empty URI and on failure.
		// IN_SAMPLE_POWER_OF_2 decodes at a power-of-two subsample to limit memory per row.
		Drawable defaultImage = context.getResources().getDrawable(R.drawable.image_holder_120);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImage)
				.showImageForEmptyUri(defaultImage)
				.showImageOnFail(defaultImage)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new SimpleBitmapDisplayer())
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to recycle, so the row is inflated and its
		// child views are cached in a new holder. Otherwise the tag gives them back without any
		// findViewById calls.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_item_activity, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.activity_icon);
			holder.name = (TextView) convertView.findViewById(R.id.activity_name);
			holder.organizer = (TextView) convertView.findViewById(R.id.activity_hospital);
			holder.startTime = (TextView) convertView.findViewById(R.id.start_time);
			holder.joinCount = (TextView) convertView.findViewById(R.id.join_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GroupEvent event = getItem(position);
		// 图标是服务器上的相对路径
		String icon = event.getIcon();
		// Relative paths get the base URL prefixed: "/upload/a.png" becomes the base URL followed
		// by "/upload/a.png". Values that start with "http" pass through unchanged. A null is
		// passed on as is, so the loader shows the empty-URI placeholder.
		if (icon != null && !icon.startsWith("http")) {
			icon = YixinClient.getBase_url() + icon;
		}
		mImageLoader.displayImage(icon, holder.icon, options, animateFirstListener);
		holder.name.setText(event.getTitle());
		holder.organizer.setText(event.getOrganizer());
		holder.startTime.setText(event.getStartTimeStr());
		// The string resource is a format pattern, and the join count is substituted into it.
		holder.joinCount.setText(String.format(getContext().getString(R.string.activity_join_count),
				event.getJoinCount()));
		return convertView;
	}

	/**
	 * Holds the row's child views so a recycled row can be rebound without looking them up again.
	 */
	final class ViewHolder {
		ImageView icon;
		TextView name;
		TextView organizer;
		TextView startTime;
		TextView joinCount;
	}
}
