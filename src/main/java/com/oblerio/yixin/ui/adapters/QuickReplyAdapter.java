package com.oblerio.yixin.ui.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * 聊天室的快捷回复 (R.array.quick_reply)。行布局 quick_reply_item 的根就是 TextView,
 * ArrayAdapter 默认的 getView 直接把文字填进去；点击后由 ChatRoomActivity 发送该文字。
 */
public class QuickReplyAdapter extends ArrayAdapter<String> {

	public QuickReplyAdapter(Context context, int resource, String[] objects) {
		super(context, resource, objects);
	}
}
