/*
 * Adds an emoticon picker to a chat input row once the layout has been inflated. onFinishInflate
 * finds the et_sendmessage field, inserts a button before it and a hidden GridView panel below its
 * row, and wires the touch, click and item listeners. The button and setState switch between the
 * panel and the soft keyboard, and touching the field hides the panel. Choosing a cell inserts
 * that emoticon's bracketed text at the cursor. The list comes from loadFaces, which reads the
 * emoji asset lines and falls back to every key of FaceUtils.faceMap.
 */
package com.oblerio.yixin.ui.face;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerio.yixin.utils.FaceUtils;
import com.oblerio.yixinhealthy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天输入栏的表情面板。布局中需包含输入框 et_sendmessage：
 * 加载后在输入框前加一个"表情"按钮，在输入行下方加表情面板（默认隐藏）。
 * 点击表情把表情文字（如 [微笑]）插入输入框光标处，消息显示时再由 FaceUtils 换成图片。
 */
public class FaceRelativeLayout extends RelativeLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/** 表情面板打开（收起软键盘） */
	private static final int STATE_FACE = 1;
	/** 其他面板（如快捷回复列表）打开：关闭表情面板并收起软键盘 */
	private static final int STATE_OTHER_PANEL = 4;

	/**
	 * Both fields stay null when the layout has no et_sendmessage field or its parent is not a
	 * ViewGroup. setState checks mFacePanel to handle that case.
	 */
	private EditText mEditText;
	private View mFacePanel;

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mEditText = (EditText) findViewById(R.id.et_sendmessage);
		// Without the field and a ViewGroup parent there is nowhere to place the button, so
		// nothing is added and no listeners are set.
		if (mEditText == null || !(mEditText.getParent() instanceof ViewGroup)) {
			return;
		}
		ViewGroup inputRow = (ViewGroup) mEditText.getParent();

		// 输入框前的"表情"按钮
		Button faceButton = new Button(getContext());
		faceButton.setText("表情");
		faceButton.setOnClickListener(this);
		// Inserting at the field's current index places the button directly before it and shifts
		// the field one slot later.
		inputRow.addView(faceButton, inputRow.indexOfChild(mEditText), new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// 输入行下方的表情面板
		ViewGroup panelParent = inputRow.getParent() instanceof ViewGroup ? (ViewGroup) inputRow
				.getParent() : this;
		// The panel goes into the row's parent so it sits below the row, or into this layout when
		// the row has no ViewGroup parent. Inflating without attaching takes the layout params
		// from panelParent, and addView then appends the panel as the last child.
		mFacePanel = LayoutInflater.from(getContext()).inflate(R.layout.view_submenu_face,
				panelParent, false);
		GridView gridView = (GridView) mFacePanel.findViewById(R.id.gv_face);
		gridView.setAdapter(new FaceAdapter(getContext(), loadFaces()));
		gridView.setOnItemClickListener(this);
		// Stays hidden until the face button or setState(STATE_FACE) opens it.
		mFacePanel.setVisibility(View.GONE);
		panelParent.addView(mFacePanel);

		// 点输入框准备打字时收起表情面板
		mEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN hides the panel. Returning false lets the EditText still handle
				// the touch, so the cursor moves and the keyboard can come up.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mFacePanel.setVisibility(View.GONE);
				}
				return false;
			}
		});
	}

	/**
	 * 切换输入栏状态：1 打开表情面板；4（其他面板打开）及其他值关闭表情面板。
	 * 打开面板时都收起软键盘。
	 */
	public void setState(int state) {
		if (mFacePanel == null) {
			return;
		}
		// For example, setState(1) hides the keyboard and shows the panel, and setState(4) hides
		// both. setState(2) hides only the panel and leaves the keyboard as it is.
		if (state == STATE_FACE) {
			hideSoftInput();
			mFacePanel.setVisibility(View.VISIBLE);
		} else {
			mFacePanel.setVisibility(View.GONE);
			if (state == STATE_OTHER_PANEL) {
				hideSoftInput();
			}
		}
	}

	/** "表情"按钮：切换表情面板；关闭面板时回到输入框并弹出软键盘 */
	@Override
	public void onClick(View v) {
		// The panel's visibility alone decides which way the button toggles. Focus is requested
		// before showSoftInput because the keyboard attaches to the focused view.
		if (mFacePanel.getVisibility() == View.VISIBLE) {
			mFacePanel.setVisibility(View.GONE);
			mEditText.requestFocus();
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.showSoftInput(mEditText, 0);
			}
		} else {
			setState(STATE_FACE);
		}
	}

	/** 点击表情：把表情文字插入到光标处 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String face = (String) parent.getItemAtPosition(position);
		Editable editable = mEditText.getText();
		// getSelectionStart returns -1 when there is no cursor, and out-of-range values fall back
		// to appending at the end. For example, with text "ab", cursor 1 and the face "[微笑]", the
		// result is "a[微笑]b" and the cursor moves to 5.
		int index = mEditText.getSelectionStart();
		if (index < 0 || index > editable.length()) {
			index = editable.length();
		}
		editable.insert(index, face);
		mEditText.setSelection(index + face.length());
	}

	/**
	 * Uses the field's window token. It is only reached once mFacePanel exists, which means
	 * mEditText was found.
	 */
	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		}
	}

	/**
	 * 表情列表取自 assets 的 emoji 文件，每行取方括号中的表情文字（FaceUtils.faceMap 中有的）；
	 * 文件不存在或没有可用的行时，使用 FaceUtils.faceMap 中的全部表情。
	 */
	private List<String> loadFaces() {
		List<String> faces = new ArrayList<String>();
		// A null result means there is no file to read, so the loop is skipped.
		List<String> lines = FaceUtils.getEmojiFile(getContext());
		if (lines != null) {
			for (String line : lines) {
				// For a line "abc [微笑] xyz", start is the first '[' and end is the first ']' after
				// it, so "[微笑]" is taken with its brackets. It is kept only if FaceUtils knows an
				// image name for it and it is not already in the list. Lines missing either
				// bracket are skipped.
				int start = line.indexOf('[');
				int end = line.indexOf(']', start + 1);
				if (start < 0 || end < 0) {
					continue;
				}
				String face = line.substring(start, end + 1);
				if (FaceUtils.getImageName(face) != null && !faces.contains(face)) {
					faces.add(face);
				}
			}
		}
		// Falls back to every key of faceMap when the file is absent or yields no usable line. The
		// order then follows the map's iteration order.
		if (faces.isEmpty()) {
			faces.addAll(FaceUtils.faceMap.keySet());
		}
		return faces;
	}

	/**
	 * 表情格子：表情文字，有表情图片资源时文字上方再显示图片
	 */
	private static class FaceAdapter extends ArrayAdapter<String> {

		/**
		 * Passes resource id 0 because getView builds its own TextView cells rather than inflating
		 * a layout.
		 */
		FaceAdapter(Context context, List<String> faces) {
			super(context, 0, faces);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused as is. A new cell gets centered text and 6dp of vertical
			// padding, converted to pixels by the screen density.
			TextView cell = (TextView) convertView;
			if (cell == null) {
				cell = new TextView(getContext());
				cell.setGravity(android.view.Gravity.CENTER);
				int padding = (int) (6 * getContext().getResources().getDisplayMetrics().density);
				cell.setPadding(0, padding, 0, padding);
			}
			String face = getItem(position);
			Drawable drawable = null;
			String name = FaceUtils.getImageName(face);
			// 先确认资源存在，避免 FaceUtils.getDrawable 对缺失资源打印异常
			if (name != null && getContext().getResources().getIdentifier(name, "drawable",
					getContext().getPackageName()) != 0) {
				// The drawable stays null when the name is null or has no matching drawable
				// resource, and the cell then shows text only.
				drawable = FaceUtils.getDrawable(getContext(), name + "_res");
			}
			// 图片只是占位图，所以文字总是显示
			cell.setText(face);
			// Passing null for the other sides, and for the top when there is no drawable, clears
			// any image left on a recycled cell.
			cell.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			return cell;
		}
	}
}
