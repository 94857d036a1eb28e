/*
 * Lists contacts with an avatar, a name, an optional selection checkbox and a letter heading over
 * the first row of each letter group. Checkbox state lives in a map from row position to Boolean,
 * and both the constructor and updateDataset reset every entry to false. The section for a row is
 * the uppercased first character of its sort letters, and a row shows its heading only when it is
 * the first row with that character. Groups therefore show one heading each only when the list is
 * ordered by sort letters.
 */
package com.oblerio.yixin.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.oblerio.yixin.core.model.MinUserInfo;
import com.oblerio.yixin.utils.AnimateFirstDisplayListener;
import com.oblerio.yixin.utils.RoundCornerUtils;
import com.oblerio.yixinhealthy.R;

import java.util.HashMap;
import java.util.List;

/**
 * 实现SectionIndexer 对ListView的框架实现
 */
public class ContactListAdapter extends BaseAdapter implements SectionIndexer {
	private Context mContext = null;
	private List<MinUserInfo> mDataList = null;
	private boolean mShowCheckBox = false;
	/**
	 * Maps row positions to checked flags, which getView reads. Callers get this same map from
	 * getSelectMap and change it directly.
	 */
	private HashMap<Integer, Boolean> isSelected;

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private DisplayImageOptions options;

	public ContactListAdapter(Context mContext, List<MinUserInfo> mDataList, boolean showCheckBox) {
		this.mContext = mContext;
		// Keeps the caller's list object; updateDataset clears and refills that same object, so
		// the caller's list changes with it.
		this.mDataList = mDataList;
		this.mShowCheckBox = showCheckBox;

		// Rounded placeholder avatar with radius 40, used for the loading, empty and failed
		// states.
		Drawable defaultImage = RoundCornerUtils.getRoundCornerDrawable(mContext.getApplicationContext(), R.drawable.unknow, 40.0F);
		this.options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImage)
				.showImageForEmptyUri(defaultImage)
				.showImageOnFail(defaultImage).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(40))
				.build();
		
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < mDataList.size(); i++) {
			isSelected.put(i, false);
		}
	}

	public HashMap<Integer, Boolean> getSelectMap() {
		return isSelected;
	}

	public void updateDataset(List<MinUserInfo> list) {
		this.mDataList.clear();
		this.mDataList.addAll(list);
		// Selections are reset because the old positions no longer point at the same contacts.
		isSelected.clear();
		for (int i = 0; i < mDataList.size(); i++) {
			isSelected.put(i, false);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FriendsHolder friendsHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.listview_item_chat_friends, null);
			friendsHolder = new FriendsHolder();

			friendsHolder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
			friendsHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			friendsHolder.iv_select = (CheckBox) convertView.findViewById(R.id.iv_select);
			friendsHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			convertView.setTag(friendsHolder);
		} else {
			friendsHolder = (FriendsHolder) convertView.getTag();
		}

		MinUserInfo data = this.getItem(position);
		if (!mShowCheckBox) {
			friendsHolder.iv_select.setVisibility(View.GONE);
		} else {
			friendsHolder.iv_select.setVisibility(View.VISIBLE);
			friendsHolder.iv_select.setChecked(getSelectMap().get(position));
		}

		String picUrl = data.getPictureURL();
		// Relative picture paths get a fixed host prepended, so "/img/a.png" becomes host +
		// "/img/a.png"; http and https URLs are left as they are.
		if (!picUrl.startsWith("http://") && !picUrl.startsWith("https://")) {
			picUrl = "http://www.app-server.example" + picUrl;
		}
		this.mImageLoader.displayImage(picUrl,friendsHolder.iv_head,this.options,animateFirstListener);
		// 设置姓名
		
		if(data.isDoctor()){
			friendsHolder.tv_name.setText(data.getName());
		}else{
			friendsHolder.tv_name.setText(data.getDisplayName());
		}

		// 此处根据position仍未来实现根据首字母的分类功能
		int section = getSectionForPosition(position);
		// With sort letters "A", "A", "B", row 1 has section 65, but the first row for 65 is row
		// 0, so its heading is hidden; row 2 is the first 'B', so its heading shows.
		if (position == getPositionForSection(section)) {
			friendsHolder.tvLetter.setVisibility(View.VISIBLE);
			friendsHolder.tvLetter.setText(data.getSortLetters());
		} else {
			friendsHolder.tvLetter.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	@Override
	public int getPositionForSection(int section) {
		// Scans from the top on every call and returns the first row whose uppercased sort
		// character equals the section code, or -1 when none matches.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = getItem(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	@Override
	public int getSectionForPosition(int position) {
		// The uppercased char widens to an int, so "b..." yields 66. Sort letters must be
		// non-empty because charAt(0) is read.
		return Character.toUpperCase(getItem(position).getSortLetters().charAt(0));
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public MinUserInfo getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	public class FriendsHolder {
		public TextView tvLetter;
		public ImageView iv_head = null;
		public CheckBox iv_select = null;
		public TextView tv_name = null;

	}

}
