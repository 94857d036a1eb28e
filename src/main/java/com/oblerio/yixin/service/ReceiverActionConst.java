package com.oblerio.yixin.service;

public class ReceiverActionConst {
	/**
	 * Notification到了，点击之后的Action
	 */
	public static final String ACTION_COM_YUGE_NOTIFICATION_CLICK = "com.oblerio.notification.click";
	
	/**
	 * System broadcast sent after the device has booted
	 */
	public static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
	
	/**
	 * 用于发送通知的Action
	 */
	public static final String ACTION_COM_YUGE_NOTIFICATION = "com.oblerio.notification";
	
}
