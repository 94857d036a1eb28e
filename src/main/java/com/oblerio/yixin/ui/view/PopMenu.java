/*
 * Wraps a ListView of strings in a focusable PopupWindow that is 160dp wide and as tall as its
 * content. addItems appends to mItems, the adapter's backing list. showAsDropDown records the
 * checked index, refreshes the rows so MenuAdapter colors that row green and the rest dark, and
 * shows the window centered under the anchor. The click and dismiss listeners are passed straight
 * to the list and the window.
 */
package com.oblerio.yixin.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblerio.yixin.common.utils.DensityUtil;
import com.oblerio.yixinhealthy.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 下拉菜单：在锚点控件下方弹出的文字列表，当前选中项高亮显示。
 * 列表项是 String，点击回调中 getItemAtPosition 得到的就是该项文字。
 */
public class PopMenu {
	/** 菜单宽度 (dp) */
	private static final int MENU_WIDTH_DP = 160;

	private static final int COLOR_NORMAL = Color.parseColor("#212121");
	private static final int COLOR_CHECKED = Color.parseColor("#2E7D32");

	/**
	 * Passed to the ArrayAdapter as its backing list, so addItems changes it directly and only has
	 * to notify the adapter.
	 */
	private final List<String> mItems = new ArrayList<String>();
	private final MenuAdapter mAdapter;
	private final ListView mListView;
	private final PopupWindow mPopupWindow;
	private final int mWidth;

	/** 当前选中项的位置；不在列表范围内时没有高亮项 */
	private int mCheckedIndex = -1;

	public PopMenu(Context context) {
		mAdapter = new MenuAdapter(context);
		mListView = new ListView(context);
		mListView.setBackgroundColor(Color.WHITE);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setAdapter(mAdapter);

		mWidth = DensityUtil.dip2px(context, MENU_WIDTH_DP);
		// The last argument makes the popup focusable, so it receives key events such as back.
		mPopupWindow = new PopupWindow(mListView, mWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 设置背景后，点击菜单外部或按返回键才能关闭菜单
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		mPopupWindow.setOutsideTouchable(true);
	}

	/**
	 * 追加菜单项
	 */
	public void addItems(String[] items) {
		// Items are appended rather than replaced, and duplicates are kept.
		mItems.addAll(Arrays.asList(items));
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 在 anchor 下方（水平居中）弹出菜单，并高亮第 checkedIndex 项
	 */
	public void showAsDropDown(View anchor, int checkedIndex) {
		mCheckedIndex = checkedIndex;
		mAdapter.notifyDataSetChanged();
		// The x offset centers the menu on the anchor. With a 300px anchor and a 240px menu the
		// offset is 30; a narrower anchor gives a negative offset that shifts the menu left.
		mPopupWindow.showAsDropDown(anchor, (anchor.getWidth() - mWidth) / 2, 0);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListView.setOnItemClickListener(listener);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		mPopupWindow.setOnDismissListener(listener);
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}

	private class MenuAdapter extends ArrayAdapter<String> {

		MenuAdapter(Context context) {
			// getView casts the default row to TextView, so the root of this layout has to be a
			// TextView.
			super(context, R.layout.listview_item_pop_menu, mItems);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView = (TextView) super.getView(position, convertView, parent);
			// The color is set on every bind because a recycled row may have been the checked row
			// before.
			textView.setTextColor(position == mCheckedIndex ? COLOR_CHECKED : COLOR_NORMAL);
			return textView;
		}
	}
}
