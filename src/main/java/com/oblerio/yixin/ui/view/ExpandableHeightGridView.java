/*
 * GridView that replaces the height spec with AT_MOST and a very large size. It therefore measures
 * every row and reports their full height, leaving scrolling to the parent.
 */
package com.oblerio.yixin.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 高度随内容展开的 GridView：放在 ListView 头部或 ScrollView 中时显示全部行，自身不滚动。
 */
public class ExpandableHeightGridView extends GridView {

	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST 加上足够大的高度，GridView 会测量出所有行的总高度
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Integer.MAX_VALUE >> 2 is the largest size that fits the 30-bit size field of a
		// MeasureSpec, since the mode takes the top two bits.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
