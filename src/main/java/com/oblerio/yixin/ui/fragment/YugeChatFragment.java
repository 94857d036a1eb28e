/*
 * Reuses DialogFragment's chat room list and overrides two push hooks. A clicked notification for
 * a group or discussion channel opens ChatRoomActivity with the channel id and a chat type. A new
 * message is announced with a CHAT_MESSAGE_RECEIVED_ACTION broadcast so the list reloads.
 */
package com.oblerio.yixin.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;

import com.oblerio.yixin.ui.activities.ChatRoomActivity;

/**
 * 首页"星河医信"选项卡：聊天室列表（DialogFragment 的界面与数据），
 * 另外处理 HomeActivity 转来的聊天推送：点击推送打开对应聊天室，新消息到达时刷新列表。
 */
public class YugeChatFragment extends DialogFragment {

	/**
	 * 只处理聊天室频道（讨论组 /s/c/、群组 /s/group/）；咨询随访频道由 ServiceFragment 处理
	 */
	@Override
	public void onNotificationMessageClicked(String channelId) {
		super.onNotificationMessageClicked(channelId);
		// Skipped for a null or empty channel, or when the fragment is detached, because the
		// Intent needs the activity as its context.
		if (TextUtils.isEmpty(channelId) || getActivity() == null) {
			return;
		}
		int chatType;
		// "/s/group/" maps to type 1 and "/s/c/" to type 3, so "/s/c/42" opens as type 3. Any
		// other prefix returns without opening anything.
		if (channelId.startsWith("/s/group/")) {
			chatType = 1;
		} else if (channelId.startsWith("/s/c/")) {
			chatType = 3;
		} else {
			return;
		}
		// 聊天室名称、人数、创建者由 ChatRoomActivity 按 channelId 自行获取
		Intent intent = new Intent(getActivity(), ChatRoomActivity.class);
		intent.putExtra("channelId", channelId);
		intent.putExtra("ChatType", chatType);
		startActivity(intent);
	}

	/**
	 * 新消息到达：通知聊天室列表重新加载
	 */
	@Override
	public void onNewMessageArrived() {
		super.onNewMessageArrived();
		if (getActivity() != null) {
			// The reload itself happens in whatever is registered for this action. Here only the
			// broadcast is sent, and only while attached.
			getActivity().sendBroadcast(new Intent(CHAT_MESSAGE_RECEIVED_ACTION));
		}
	}
}
