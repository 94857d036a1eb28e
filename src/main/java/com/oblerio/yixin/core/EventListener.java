/*
 * Adapts message-manager callbacks to onEvent: the message id becomes the event, its param the
 * data, and the context is always null.
 */
package com.oblerio.yixin.core;

import com.oblerio.yixin.core.message.IMsgListener;
import com.oblerio.yixin.core.message.Msg;

/**
 * 事件监听：把消息管理器的消息转成 onEvent(事件ID, 上下文, 数据)
 */
public abstract class EventListener implements IMsgListener {

	public abstract void onEvent(String event, Object myContext, Object data);

	@Override
	public void handleMsg(Msg msg) {
		onEvent(msg.getId(), null, msg.getParam());
	}
}
