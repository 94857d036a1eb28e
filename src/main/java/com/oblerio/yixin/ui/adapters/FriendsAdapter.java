/*
 * Binds a list of MinUserInfo entries to rows that show a rounded avatar and a name. The
 * constructor builds one set of image options that every row shares. getView inflates a row only
 * when the list hands over no recycled view, and caches that row's child views in a FriendsHolder
 * stored as its tag, so later calls only refill them.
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
import com.oblerio.yixin.core.model.MinUserInfo;
import com.oblerio.yixin.utils.AnimateFirstDisplayListener;
import com.oblerio.yixin.utils.RoundCornerUtils;
import com.oblerio.yixinhealthy.R;

import java.util.List;

public class FriendsAdapter extends ArrayAdapter<MinUserInfo> {

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options;

	public FriendsAdapter(Context context, int textViewResourceId,
			List<MinUserInfo> mFriendsList) {
		super(context, textViewResourceId, mFriendsList);
		// The rounded default head image covers all three placeholder states (loading, empty URI,
		// failure), so a row never shows a blank avatar slot. Bitmaps are cached in memory and on
		// disk, and the displayer's corner radius comes from a dimension resource in pixels.
		Drawable drawable = RoundCornerUtils.getRoundCornerDrawable(getContext()
				.getApplicationContext(), R.drawable.default_head_image,
				2.1311652E09F);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(drawable).showImageForEmptyUri(drawable)
				.showImageOnFail(drawable).cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(getContext().getResources()
						.getDimensionPixelSize(R.dimen.doctor_fragment_image_width))).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendsHolder friendsHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.getContext()).inflate(
					R.layout.listview_item_friends, null);
			friendsHolder = new FriendsHolder(convertView);
			// Storing the holder as the tag lets a recycled row skip the findViewById lookups; the
			// else branch relies on every inflated row having been tagged here.
			convertView.setTag(friendsHolder);
		} else
			friendsHolder = (FriendsHolder) convertView.getTag();
		friendsHolder.populateFrom(getItem(position));
		return convertView;
	}

	class FriendsHolder {
		private ImageView image = null;
		private TextView name = null;

		FriendsHolder(View row) {
			image = (ImageView) row.findViewById(R.id.iv_head);
			name = (TextView) row.findViewById(R.id.tv_name);
		}

		/**
		 * Runs on every getView call and overwrites both the avatar and the name, so a recycled
		 * row keeps nothing from its previous item.
		 */
		void populateFrom(MinUserInfo item) {
			mImageLoader.displayImage(item.getPictureURL(), image, options,
					animateFirstListener);
			name.setText(item.getName());
		}
	}
}
