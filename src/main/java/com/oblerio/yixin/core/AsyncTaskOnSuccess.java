/*
 * Reports a finished background task: exec posts the result to the YHandler's system handler,
 * tagged with that YHandler's message id.
 */
package com.oblerio.yixin.core;

import android.os.Message;

import com.oblerio.yixin.core.asynctask.ITaskOnSuccess;

class AsyncTaskOnSuccess implements ITaskOnSuccess {
	private final YHandler handler;
	final AsyncTaskResponseHandler owner;
	AsyncTaskOnSuccess(AsyncTaskResponseHandler o,YHandler handler) {
		this.owner = o;
		this.handler = handler;
	}
	@Override
	public void exec(Object param) {
		Message msg = handler.getSysHandle().obtainMessage();
		msg.arg1 = handler.getMessageId();
		// 1 marks success; AsyncTaskOnFailure sends 0 for the same message id.
		msg.arg2 = 1;
		msg.obj = param; 
		handler.getSysHandle().sendMessage(msg);
	}
}
