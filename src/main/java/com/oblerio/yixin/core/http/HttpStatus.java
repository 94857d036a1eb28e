/*
 * Integer codes for request handling. EVENT_REQ_* report how a request ended and MSG_HTTP_* give a
 * transfer's state. The two groups overlap at 0 and 1, so a code must be read against its own
 * group.
 */
package com.oblerio.yixin.core.http;

/**
 * @说明 网络状态枚举
 */
public class HttpStatus {

	public static final int EVENT_REQ_FAILURE = 0;
	public static final int EVENT_REQ_SUCCESS = 1;
	public static final int EVENT_REQ_INVALID_NETWORK = 2;
	public static final int EVENT_REQ_DATABASE_ERROR = 3;

	public static final int	MSG_HTTP_ERROR					= -1;	// 错误
	public static final int 	MSG_HTTP_IDLE					= 0;	// 空闲
	public static final int 	MSG_HTTP_START					= 1;	// 开始
	public static final int 	MSG_HTTP_PAUSE					= 2;	// 暂停
	public static final int 	MSG_HTTP_RUNNING				= 3;	// 运行
	public static final int 	MSG_HTTP_FINISH				= 4;	// 结束

}
