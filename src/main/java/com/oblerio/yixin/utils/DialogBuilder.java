/*
 * Static helpers for the app's standard alert dialogs. The resource-id overload of confirm
 * resolves its text and delegates to the CharSequence overload, which builds and shows a dialog
 * that cannot be cancelled. The two buildInputDialog overloads only create the dialog, so the
 * caller must call show(). Their negative button has no listener and simply dismisses.
 */
package com.oblerio.yixin.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.oblerio.yixinhealthy.R;

/**
 * 常用对话框
 */
public class DialogBuilder {

	private DialogBuilder() {
	}

	/**
	 * 显示两个按钮的确认对话框。对话框不能用返回键取消, 只能点按钮关闭;
	 * 按钮的监听可为 null, 此时点击只关闭对话框。
	 */
	public static void confirm(Context context, int titleId, int messageId,
			int positiveTextId, DialogInterface.OnClickListener positiveListener,
			int negativeTextId, DialogInterface.OnClickListener negativeListener) {
		// Resolves each string id with getText, so ids must be valid string resources in this
		// context.
		confirm(context, context.getText(titleId), context.getText(messageId),
				context.getText(positiveTextId), positiveListener,
				context.getText(negativeTextId), negativeListener);
	}

	/**
	 * 同上, 文字直接给出。
	 */
	public static void confirm(Context context, CharSequence title, CharSequence message,
			CharSequence positiveText, DialogInterface.OnClickListener positiveListener,
			CharSequence negativeText, DialogInterface.OnClickListener negativeListener) {
		// setCancelable(false) blocks the back key from dismissing the dialog, so one of the two
		// buttons must be pressed.
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(positiveText, positiveListener)
				.setNegativeButton(negativeText, negativeListener)
				.show();
	}

	/**
	 * 创建 (不显示) 一个带提示文字的确定/取消对话框, 点确定时回调 listener。
	 */
	public static AlertDialog buildInputDialog(Context context, int titleId, int messageId,
			DialogInterface.OnClickListener listener) {
		return new AlertDialog.Builder(context)
				.setTitle(titleId)
				.setMessage(messageId)
				.setPositiveButton(R.string.confirm_text, listener)
				.setNegativeButton(R.string.cancel, null)
				.create();
	}

	/**
	 * 创建 (不显示) 一个带输入框的确定/取消对话框, 点确定时回调 listener, 由调用者读取输入框。
	 */
	public static AlertDialog buildInputDialog(Context context, int titleId, EditText input,
			DialogInterface.OnClickListener listener) {
		// The EditText becomes the dialog's content view. The positive listener reads its text
		// when Confirm is pressed.
		return new AlertDialog.Builder(context)
				.setTitle(titleId)
				.setView(input)
				.setPositiveButton(R.string.confirm_text, listener)
				.setNegativeButton(R.string.cancel, null)
				.create();
	}
}
