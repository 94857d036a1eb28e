/*
 * Binds phone contacts to rows showing an avatar, a name and a group header, and implements
 * SectionIndexer over the first character of each contact's sortLetters. The list is used in the
 * given order, so contacts must already be grouped by sortLetters for the one-header-per-group
 * rule to hold. getView asks getSectionForPosition for the row's key and shows the header only
 * when getPositionForSection returns that same row. Avatars load through the shared ImageLoader,
 * with a rounded placeholder for loading, empty and failed URLs.
 */
package com.oblerio.yixin.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.oblerio.yixin.core.http.YixinClient;
import com.oblerio.yixin.core.model.ContactInfo;
import com.oblerio.yixin.utils.AnimateFirstDisplayListener;
import com.oblerio.yixin.utils.RoundCornerUtils;
import com.oblerio.yixinhealthy.R;

import java.util.List;

/**
 * 手机通讯录联系人列表 (ContactListActivity)：按 sortLetters 分组显示, 组名为 "未添加"、A–Z、# 或 "已添加"。
 * flag 0 未注册 (无头像), 1 已注册未添加, 2 已是好友。
 */
public class ContactListAdapter2 extends BaseAdapter implements SectionIndexer {
	private Context mContext = null;
	private List<ContactInfo> mDataList = null;

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options;

	public ContactListAdapter2(Context mContext, List<ContactInfo> mDataList) {
		this.mContext = mContext;
		this.mDataList = mDataList;

		// One rounded placeholder serves the loading, empty-URL and failure states.
		Drawable defaultImage = RoundCornerUtils.getRoundCornerDrawable(mContext.getApplicationContext(), R.drawable.unknow, 40.0F);
		this.options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImage)
				.showImageForEmptyUri(defaultImage)
				.showImageOnFail(defaultImage).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(40))
				.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ContactHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.listview_item_chat_friends, parent, false);
			holder = new ContactHolder();
			holder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			// 这里不做多选
			convertView.findViewById(R.id.iv_select).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ContactHolder) convertView.getTag();
		}

		ContactInfo data = getItem(position);

		// 未注册的联系人没有头像, 显示默认图
		String picUrl = data.getUserImageURL();
		// A relative path gets the server base URL prefixed. Absolute http(s) URLs, null and empty
		// values pass through unchanged, and null or empty shows the placeholder.
		if (picUrl != null && picUrl.length() > 0 && !picUrl.startsWith("http")) {
			picUrl = YixinClient.getBase_url() + picUrl;
		}
		this.mImageLoader.displayImage(picUrl, holder.iv_head, this.options, animateFirstListener);

		holder.tv_name.setText(data.getContactName());

		// 每组的第一行显示组名
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			holder.tvLetter.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(data.getSortLetters());
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * 第一个组名以该字符开头的行, 没有时为 -1
	 */
	@Override
	public int getPositionForSection(int section) {
		// Scans linearly from the top, and the first match wins, so each header check on a bind
		// can touch every row.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = getItem(i).getSortLetters();
			if (sortStr != null && sortStr.length() > 0
					&& sortStr.charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 该行组名的首字符
	 */
	@Override
	public int getSectionForPosition(int position) {
		String sortStr = getItem(position).getSortLetters();
		// Null or empty sortLetters maps to '#'. getPositionForSection skips such rows, so they
		// never match themselves and never show a header.
		return (sortStr == null || sortStr.length() == 0) ? '#' : sortStr.charAt(0);
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public ContactInfo getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ContactHolder {
		TextView tvLetter;
		ImageView iv_head;
		TextView tv_name;
	}
}
