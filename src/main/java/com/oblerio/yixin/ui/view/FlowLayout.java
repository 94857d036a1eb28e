/*
 * Lays children left to right and starts a new line when the next child's width plus margins would
 * exceed the content width. onMeasure and onLayout run the same wrapping loop and must stay in
 * step: onMeasure sums line heights and tracks the widest line, and onLayout places each child
 * using the sizes measured earlier. GONE children are skipped in both loops. The layout-params
 * overrides give every child MarginLayoutParams, which both loops cast to.
 */
package com.oblerio.yixin.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子控件从左到右排列，一行放不下时换到下一行（用于话题标签）。
 * 子控件的 layout_margin 有效。
 */
public class FlowLayout extends ViewGroup {

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// With an UNSPECIFIED width the limit becomes Integer.MAX_VALUE, so every child stays on
		// one line.
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// 可用宽度；UNSPECIFIED 时不换行
		int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();

		int lineWidth = 0;
		int lineHeight = 0;
		int totalHeight = 0;
		int maxWidth = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			// Each child is measured against the parent's full specs with no space used, so a
			// child may be as wide as the parent.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The lineWidth > 0 test puts a child wider than the limit on a line of its own
			// instead of leaving an empty line before it. For example, with a limit of 100 and
			// children 40, 50 and 30 wide, 40 + 50 fits, but 90 + 30 exceeds 100. The third child
			// therefore starts line two, and the height is the taller of the first two plus the
			// third's height.
			if (lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
				// 换行
				maxWidth = Math.max(maxWidth, lineWidth);
				totalHeight += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
		maxWidth = Math.max(maxWidth, lineWidth);
		totalHeight += lineHeight;

		int width = maxWidth + getPaddingLeft() + getPaddingRight();
		int height = totalHeight + getPaddingTop() + getPaddingBottom();
		// resolveSize returns the spec size under EXACTLY, caps the computed size at the spec size
		// under AT_MOST, and keeps it as is under UNSPECIFIED.
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The line limit comes from the actual bounds, so wrapping here matches onMeasure only
		// when the final width equals the measured width.
		int maxLineWidth = r - l - getPaddingLeft() - getPaddingRight();
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int lineWidth = 0;
		int lineHeight = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
				// A new line starts below the tallest slot of the previous line, matching how
				// totalHeight grows in onMeasure.
				top += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			// lineWidth already includes the full margins of earlier children on the line, so only
			// this child's left margin is added.
			int childLeft = left + lineWidth + lp.leftMargin;
			int childTop = top + lp.topMargin;
			child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
					childTop + child.getMeasuredHeight());
			lineWidth += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
	}

	// 以下让子控件使用带 margin 的布局参数（XML 中的 layout_margin，以及 addView 未带参数时）

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		// Lets the layout_margin attributes set in XML be read for each child.
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		if (p instanceof MarginLayoutParams) {
			return new MarginLayoutParams((MarginLayoutParams) p);
		}
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		// Returning false for other types makes addView convert them through
		// generateLayoutParams(LayoutParams), so the MarginLayoutParams casts hold.
		return p instanceof MarginLayoutParams;
	}
}
