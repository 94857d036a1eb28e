/*
 * Shows a grid or list of image URLs, each as a bare ImageView of fixed gallery size. The
 * ImageView is the row itself and also the holder's only view, so rows recycle through the view
 * tag. Images are loaded through the shared ImageLoader with a placeholder for loading, empty and
 * failed states.
 */
package com.oblerio.yixin.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblerio.yixin.utils.AnimateFirstDisplayListener;
import com.oblerio.yixinhealthy.R;

import java.util.List;

/**
 * @Description：相册显示界面的图片adapter
 */
public class PhotoAdapter extends ArrayAdapter<String> {

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public PhotoAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);

		Drawable defaultImage = context.getResources().getDrawable(
				R.drawable.image_holder_180);
		// Unlike the other adapters, no displayer or scale type is set here, so the loader's
		// defaults apply to both.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImage)
				.showImageForEmptyUri(defaultImage).showImageOnFail(defaultImage)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlbumHolder holder;
		if (convertView == null) {
			ImageView iv = new ImageView(getContext());
			int width = getContext().getResources().getDimensionPixelSize(R.dimen.gallery_image_width);
			int height = getContext().getResources().getDimensionPixelSize(R.dimen.gallery_image_height);
			// AbsListView.LayoutParams is used because the view is a direct child of the list or
			// grid.
			iv.setLayoutParams(new AbsListView.LayoutParams(width, height)); // set the item size
			iv.setAdjustViewBounds(true);
			iv.setScaleType(ImageView.ScaleType.FIT_XY); // scale the image to fit the size
			convertView = iv;
			holder = new AlbumHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (AlbumHolder) convertView.getTag();
		}
		holder.populate(getItem(position));
		
		// 根据奇偶位置设置不同的背景
		if (position % 2 == 0) {
			// The background colour is set on every bind because recycled views keep the colour of
			// their earlier position: even positions are white, odd ones gray.
			convertView.setBackgroundColor(getContext().getResources().getColor(R.color.listview_bg_white));
		} else {
			convertView.setBackgroundColor(getContext().getResources().getColor(R.color.listview_bg_gray));
		}

		return convertView;
	}

	class AlbumHolder {

		private ImageView iv_image = null;

		AlbumHolder(View view) {
			iv_image = (ImageView) view;
		}

		void populate(String url) {
			// A new first-display listener is created for each bind, instead of one shared field
			// as in the other adapters.
			mImageLoader.displayImage(url, iv_image, options,
					new AnimateFirstDisplayListener());
		}

	}

}
