/*
 * Immutable pair of a string id and any parameter object, fixed at construction.
 */
package com.oblerio.yixin.core.message;

/**
 * 消息管理器传递的消息：消息ID和参数
 */
public class Msg {
	private String id;
	private Object param;

	public Msg(String id, Object param) {
		this.id = id;
		this.param = param;
	}

	public String getId() {
		return id;
	}

	public Object getParam() {
		return param;
	}
}
