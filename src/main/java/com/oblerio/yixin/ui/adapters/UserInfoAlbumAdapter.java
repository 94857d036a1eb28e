/*
 * Supplies album grid cells that show only an image. Each UserInfoAlbum's URL is made absolute
 * when it is relative, then loaded into the cell's ImageView by the shared ImageLoader, using
 * options built once in the constructor. Recycled cells keep their AlbumHolder in the view tag.
 * The name text view is hidden once, when the cell is inflated.
 */
package com.oblerio.yixin.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.oblerio.yixin.core.http.YixinClient;
import com.oblerio.yixin.core.model.UserInfoAlbum;
import com.oblerio.yixin.utils.AnimateFirstDisplayListener;
import com.oblerio.yixinhealthy.R;

import java.util.List;

/**
 * 个人资料页 (NewUserInfoActivity) 上的相册缩略图, 一行四张。
 */
public class UserInfoAlbumAdapter extends ArrayAdapter<UserInfoAlbum> {

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options;

	public UserInfoAlbumAdapter(Context context, int textViewResourceId, List<UserInfoAlbum> objects) {
		super(context, textViewResourceId, objects);
		// The placeholder is used while loading, for an empty URI and on failure, and images are
		// cached in memory and on disk. No displayer is set here, so the loader's default display
		// is used.
		Drawable defaultImage = context.getResources().getDrawable(R.drawable.image_holder_120);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImage)
				.showImageForEmptyUri(defaultImage)
				.showImageOnFail(defaultImage)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlbumHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.gridview_album_item, parent, false);
			holder = new AlbumHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.iv_image);
			// 只有图片, 没有名称
			convertView.findViewById(R.id.tv_name).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (AlbumHolder) convertView.getTag();
		}
		String url = getItem(position).getImageUrl();
		// The empty string is left unprefixed as well as null. It therefore stays an empty URI and
		// shows the placeholder, rather than requesting the bare base URL.
		if (url != null && url.length() > 0 && !url.startsWith("http")) {
			url = YixinClient.getBase_url() + url;
		}
		mImageLoader.displayImage(url, holder.image, options, animateFirstListener);
		return convertView;
	}

	/**
	 * Kept in the cell's tag; only the image changes from one position to the next.
	 */
	class AlbumHolder {
		ImageView image;
	}
}
