/*
 * Binds DoctorClinicInfo entries to listview_item_doctor rows showing an avatar, name, title,
 * hospital and skill, with an optional group letter. DoctorHolder caches each row's views, and
 * populateFrom fills them. It also swaps the avatar URL for a larger size and prefixes relative
 * paths with the server base URL. When showLetter is set, getView shows sortLetters only on the
 * first row whose sortLetters starts with the same character, which relies on the list being
 * sorted by that letter.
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
import com.oblerio.yixin.core.http.YixinClient;
import com.oblerio.yixin.core.model.DoctorClinicInfo;
import com.oblerio.yixin.utils.AnimateFirstDisplayListener;
import com.oblerio.yixin.utils.RoundCornerUtils;
import com.oblerio.yixinhealthy.R;

import java.util.List;

/**
 * 医生列表：头像、姓名、职称、医院、擅长。
 * 行布局固定为 listview_item_doctor；构造参数里的 int 被忽略 (调用处有的传布局, 有的传列表的 id)。
 * showLetter 为 true 时 (我的医生), 每组第一行显示 A–Z 分组字母 (sortLetters)。
 */
public class DoctorAdapter extends ArrayAdapter<DoctorClinicInfo> {

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options;
	private boolean mShowLetter;

	public DoctorAdapter(Context context, int textViewResourceId, List<DoctorClinicInfo> objects) {
		// Short form with the group letter turned off.
		this(context, textViewResourceId, objects, false);
	}

	public DoctorAdapter(Context context, int textViewResourceId, List<DoctorClinicInfo> objects,
						 boolean showLetter) {
		super(context, R.layout.listview_item_doctor, objects);
		mShowLetter = showLetter;
		Drawable defaultImage = RoundCornerUtils.getRoundCornerDrawable(context.getApplicationContext(),
				R.drawable.default_head_image, 2.1311652E09F);
		// A single placeholder avatar covers the loading, empty-URL and failure states, and the
		// rounding radius is a pixel size read from a dimension resource.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImage)
				.showImageForEmptyUri(defaultImage)
				.showImageOnFail(defaultImage)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(context.getResources().getDimensionPixelSize(R.dimen.doctor_fragment_image_width)))
				.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DoctorHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_item_doctor, parent, false);
			holder = new DoctorHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (DoctorHolder) convertView.getTag();
		}
		DoctorClinicInfo item = getItem(position);
		holder.populateFrom(item);

		// 分组字母只在每组第一行显示
		if (mShowLetter && item.getSortLetters() != null && item.getSortLetters().length() > 0
				&& position == getPositionForSection(item.getSortLetters().charAt(0))) {
			holder.letter.setVisibility(View.VISIBLE);
			holder.letter.setText(item.getSortLetters());
		} else {
			holder.letter.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 第一个 sortLetters 以该字符开头的行, 没有时为 -1
	 */
	public int getPositionForSection(int section) {
		// Scans linearly from the top, so each bind with showLetter on can look at every row.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = getItem(i).getSortLetters();
			if (sortStr != null && sortStr.length() > 0 && sortStr.charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	class DoctorHolder {
		private TextView letter = null; // 分组字母
		private ImageView image = null; // 头像
		private TextView name = null; // 姓名
		private TextView title = null; // 职称
		private TextView hospital = null; // 医院
		private TextView description = null; // 擅长

		DoctorHolder(View row) {
			letter = (TextView) row.findViewById(R.id.catalog);
			image = (ImageView) row.findViewById(R.id.image_head);
			name = (TextView) row.findViewById(R.id.tv_name);
			title = (TextView) row.findViewById(R.id.tv_title);
			hospital = (TextView) row.findViewById(R.id.tv_hospital);
			description = (TextView) row.findViewById(R.id.tv_description);
		}

		void populateFrom(DoctorClinicInfo item) {
			// 取大图："x_30_30.jpg" -> "x_180_180.jpg"；相对路径补上服务器地址
			String imgUrl = item.getImage();
			if (imgUrl != null) {
				// Every "_30_30" in the URL is replaced, and a URL without it stays as it is; a
				// null image stays null and shows the placeholder.
				imgUrl = imgUrl.replace("_30_30", "_180_180");
				if (!imgUrl.startsWith("http")) {
					imgUrl = YixinClient.getBase_url() + imgUrl;
				}
			}
			mImageLoader.displayImage(imgUrl, image, options, animateFirstListener);

			// doctorName is preferred, and name is used only when doctorName is null; an empty
			// doctorName is still shown.
			name.setText(item.getDoctorName() != null ? item.getDoctorName() : item.getName());
			// The title line shows description, or "暂无" when it is null.
			title.setText(item.getDescription() != null ? item.getDescription() : "暂无");
			hospital.setText(item.getHospital());
			description.setText(item.getSkill());
		}
	}
}
