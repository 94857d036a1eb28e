/*
 * Shows WrapGroupInfo items as rows with a rounded group icon, the group name, member, photo,
 * event and doctor counts, and a summary of the latest feeds. getView looks up all child views
 * once, when it inflates a row, and keeps them in a ViewHolder set as the row's tag. On every call
 * it rewrites each of those views from the item at that position.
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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.oblerio.yixin.core.model.WrapGroupInfo;
import com.oblerio.yixin.utils.AnimateFirstDisplayListener;
import com.oblerio.yixin.utils.RoundCornerUtils;
import com.oblerio.yixinhealthy.R;

import java.util.List;

public class GroupAdapter extends ArrayAdapter<WrapGroupInfo> {

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options;

	public GroupAdapter(Context context, int textViewResourceId,
			List<WrapGroupInfo> objects) {
		super(context, textViewResourceId, objects);
		Drawable drawable = RoundCornerUtils.getRoundCornerDrawable(context
				.getApplicationContext(), R.drawable.default_head_image,
				2.1311652E09F);
		// Avatar options: the rounded default head image covers loading, empty URI and failure.
		// Bitmaps are cached in memory and on disk and rounded with a radius taken from a
		// dimension resource.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(drawable).showImageForEmptyUri(drawable)
				.showImageOnFail(drawable).cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(context.getResources()
						.getDimensionPixelSize(R.dimen.mine_fragment_image_width))).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		   ViewHolder holder;
	        if (convertView == null) {
	            convertView = LayoutInflater.from(getContext()).inflate(
	                    R.layout.listview_group_item, null);
	            holder = new ViewHolder();
	            holder.groupName = (TextView) convertView.findViewById(R.id.group_name);
	            holder.memberCount = (TextView) convertView.findViewById(R.id.member_count);
	            holder.albumCount = (TextView) convertView.findViewById(R.id.album_count);
	            holder.activityCount = (TextView) convertView.findViewById(R.id.activity_count);
	            holder.expertCount = (TextView) convertView.findViewById(R.id.expert_count);
	            holder.latestCount = (TextView) convertView.findViewById(R.id.latest_count);
	            holder.groupIcon = (ImageView) convertView.findViewById(R.id.group_icon);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
		 WrapGroupInfo data= getItem(position);
		 holder.groupName.setText(data.getGroupName());
		 // Counts are converted with String.valueOf because a bare int passed to setText would be
		 // read as a string resource id.
		 holder.memberCount.setText(String.valueOf(data.getGroupMemberCount()));
		 holder.albumCount.setText(String.valueOf(data.getGroupPhotoCount()));
		 holder.activityCount.setText(String.valueOf(data.getGroupEventCount()));
		 holder.expertCount.setText(String.valueOf(data.getGroupDoctorCount()));
		 mImageLoader.displayImage(data.getGroupIcon(), holder.groupIcon,
					options, animateFirstListener);
		 // Zero latest feeds shows a fixed message instead of a number. Any other count is shown
		 // followed by a suffix, so 3 becomes the digit 3 plus that suffix.
		 if(data.getGroupLatestFeedCount()==0){
			 holder.latestCount.setText("暂无动态更新");
		 }else{
			 holder.latestCount.setText(String.valueOf(data.getGroupLatestFeedCount())+"条动态");
		 }
		return convertView;
	}
	  /**
	   * Holds direct references to a row's child views so recycled rows skip findViewById. The
	   * fields are set only in getView's inflate branch.
	   */
	  final class  ViewHolder {

			TextView groupName;
			TextView memberCount;
			TextView albumCount;
			TextView activityCount;
			TextView expertCount;
			TextView latestCount;

			ImageView groupIcon;
		}
}
