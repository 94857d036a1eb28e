/*
 * GridView that always measures with an AT_MOST height of Integer.MAX_VALUE >> 2, the largest size
 * a MeasureSpec can carry. It therefore reports the height of all its rows and leaves scrolling to
 * its parent.
 */
package com.oblerio.yixin.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的 GridView：在 ScrollView 或 ListView 头部中按全部内容的高度测量。
 */
public class NoScrollGridView extends GridView {

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 不受父控件限制高度，测量出所有行
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
