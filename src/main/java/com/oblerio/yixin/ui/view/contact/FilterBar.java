/*
 * Draws a vertical strip of index letters and turns touches on it into letter-change callbacks.
 * Each letter gets an equal slice of the padded height. onTouchEvent maps the finger's Y position
 * to a slot index. It then updates mChoose, notifies the listener, shows the letter in the
 * optional overlay TextView and redraws. onDraw reads mChoose to highlight that letter. Lifting or
 * cancelling the touch clears the choice and hides the overlay. setBarStyle swaps between a
 * 29-entry and a 27-entry alphabet.
 */
package com.oblerio.yixin.ui.view.contact;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 列表右侧的字母索引条。手指按下或滑动到某个字母时回调监听器，
 * 并在 setTextView 设置的浮层中显示该字母，抬起手指后浮层隐藏。
 */
public class FilterBar extends View {

	/** 默认样式（通讯录）：未添加的用户、A-Z、#、已添加的好友，与通讯录列表的分组顺序一致 */
	private static final String[] LETTERS_CONTACT = { "未", "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
			"Y", "Z", "#", "已" };

	/** 样式 1：A-Z、# */
	private static final String[] LETTERS_ALPHABET = { "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
			"Z", "#" };

	private static final int COLOR_TEXT = Color.parseColor("#757575");
	private static final int COLOR_CHOSEN = Color.parseColor("#2E7D32");
	private static final int COLOR_TOUCH_BG = Color.parseColor("#33000000");

	private String[] mLetters = LETTERS_CONTACT;
	/** 当前按住的字母位置，-1 表示没有 */
	private int mChoose = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextView mTextDialog;
	private OnTouchingLetterChangedListener mListener;

	public FilterBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * 显示当前字母的浮层
	 */
	public void setTextView(TextView textDialog) {
		mTextDialog = textDialog;
	}

	/**
	 * 选择索引条的字母表：1 为 A-Z 和 #；其他值为默认的通讯录字母表（另含"未添加"、"已添加"两组）
	 */
	public void setBarStyle(int style) {
		mLetters = style == 1 ? LETTERS_ALPHABET : LETTERS_CONTACT;
		// Reset because an index chosen in the 29-letter set may not exist in the 27-letter set.
		mChoose = -1;
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int width = getWidth();
		if (height <= 0 || width <= 0) {
			return;
		}
		// Equal cell per letter. For example, 580 px of content over 29 letters gives 20 px cells.
		float singleHeight = (float) height / mLetters.length;
		// 字号不超过格高和条宽
		mPaint.setTextSize(Math.min(singleHeight * 0.8f, width * 0.6f));
		float centerX = width / 2f;
		for (int i = 0; i < mLetters.length; i++) {
			mPaint.setColor(i == mChoose ? COLOR_CHOSEN : COLOR_TEXT);
			mPaint.setFakeBoldText(i == mChoose);
			float centerY = getPaddingTop() + singleHeight * i + singleHeight / 2f;
			// Ascent is negative, so this shifts the baseline down to centre the glyph box on
			// centerY. For example, ascent -20 and descent 5 put the baseline 7.5 px below the
			// centre.
			float baseline = centerY - (mPaint.descent() + mPaint.ascent()) / 2f;
			canvas.drawText(mLetters[i], centerX, baseline, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int index = -1;
		if (height > 0) {
			// Same slicing as onDraw. With paddingTop 0, a height of 580 and 29 letters, Y=100
			// gives (int)(5.0) = 5, which is "E". The cast truncates toward zero, and indices
			// outside 0..length-1 are filtered out below.
			index = (int) ((event.getY() - getPaddingTop()) / height * mLetters.length);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			mChoose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			invalidate();
			break;
		default:
			// ACTION_DOWN / ACTION_MOVE：字母变化时才回调
			setBackgroundColor(COLOR_TOUCH_BG);
			if (index != mChoose && index >= 0 && index < mLetters.length) {
				mChoose = index;
				String letter = mLetters[index];
				if (mListener != null) {
					mListener.onTouchingLetterChanged(letter);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(letter);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				invalidate();
			}
			break;
		}
		// Always consumes the event, so the view keeps receiving MOVE and UP after DOWN.
		return true;
	}

	/**
	 * 触摸的字母变化时回调
	 */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
