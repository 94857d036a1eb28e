/*
 * Sends a failed pressure save to the YHandler as a message carrying the YHandler's message id in
 * arg1 and the given text in obj.
 */
package com.oblerio.yixin.core;

import android.os.Message;

import com.oblerio.yixin.core.asynctask.ITaskOnFailure;

class PressureFailureCallback implements ITaskOnFailure {
	private final YHandler handler;
	final PressureResponseHandler owner;
	PressureFailureCallback(PressureResponseHandler o,YHandler handler) {
		this.owner = o;
		this.handler = handler;
	}
	@Override
	public void exec(Object param) {
		Message msg = handler.getSysHandle().obtainMessage();
		msg.arg1 = handler.getMessageId();
		msg.arg2 = 0;
		// The cast throws unless the value is a String or null.
		msg.obj = (String) param;
		handler.getSysHandle().sendMessage(msg);
	}
}
