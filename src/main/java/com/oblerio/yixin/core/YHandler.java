/*
 * Holds where a request's reply goes: the caller's Handler, a message ID and the HTTP response
 * handler. The constructor binds a new AsyncTaskResponseHandler to this object. setAhrHandler can
 * swap it before getAhrHandler is handed to the HTTP layer.
 */
package com.oblerio.yixin.core;

import android.os.Handler;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 业务请求的回执载体：调用方的Handler、消息ID，以及HTTP层回调的响应处理器。
 * 缺省的响应处理器是 AsyncTaskResponseHandler：成功时 arg2 为1、obj 为原始响应，
 * 网络失败时 arg2 为2。
 */
public class YHandler {
	private Handler sysHandle;
	private int messageId;
	/** 第三个构造参数，保存但未被读取 */
	private boolean checkLoginExpired;
	private AsyncHttpResponseHandler ahrHandler;

	/**
	 * Defaults checkLoginExpired to true.
	 */
	public YHandler(Handler sysHandle, int messageId) {
		this(sysHandle, messageId, true);
	}

	public YHandler(Handler sysHandle, int messageId, boolean checkLoginExpired) {
		this.sysHandle = sysHandle;
		this.messageId = messageId;
		this.checkLoginExpired = checkLoginExpired;
		// Receives this YHandler, so it can reach sysHandle and messageId.
		this.ahrHandler = new AsyncTaskResponseHandler(this);
	}

	public Handler getSysHandle() {
		return sysHandle;
	}

	public int getMessageId() {
		return messageId;
	}

	public AsyncHttpResponseHandler getAhrHandler() {
		return ahrHandler;
	}

	public void setAhrHandler(AsyncHttpResponseHandler ahrHandler) {
		this.ahrHandler = ahrHandler;
	}
}
