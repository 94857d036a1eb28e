/*
 * Posts system notifications and schedules four daily reminder alarms. A lazily created singleton
 * holds the context, NotificationManager and AlarmManager, and registers with MsgMan so that
 * EVENT_TIMER_ALARM reruns checkNotiTimeConfig. That method reads four reminder configs; for each
 * one it cancels the old repeating alarm and, if the config is enabled, sets a new one whose
 * PendingIntent broadcasts "com.oblerio.notification" carrying the texts. Tapping a notification
 * from sendNotification broadcasts "com.oblerio.notification.click". Notification ids double as
 * PendingIntent request codes, which keeps each reminder's alarm and notification apart.
 */
package com.oblerio.yixin.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.oblerio.yixin.core.message.IMsgListener;
import com.oblerio.yixin.core.message.Msg;
import com.oblerio.yixin.core.message.MsgMan;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import java.util.Calendar;

public class NotificationMan {

	private Context context;
	private static NotificationMan instance = null;
	private NotificationManager nm;

	/**
	 * checkNotiTimeConfig passes the literals 100 to 103, which equal these four ids.
	 */
	public static final int NOTI_ID_WT = 100;
	public static final int NOTI_ID_BP = 101;
	public static final int NOTI_ID_GL = 102;
	public static final int NOTI_ID_TP = 103;

	public static final int NOTI_ID_DOWNLOAD_APK = 200;

	private AlarmManager alarm;
	/**
	 * Value handed to MsgMan together with EVENT_TIMER_RESET in checkCycle: 40000 ms, 40 s.
	 */
	private static final int CHECK_CYCLE = 40000; // ms

	public static final String TAG = "NotificationMan";

	private static final int THRESHOLD_SECOND = 30000;

	/**
	 * EVENT_TIMER_ALARM triggers a full reschedule; EVENT_TIMER_RESET is received but does
	 * nothing.
	 */
	private IMsgListener mMsgListener = new IMsgListener() {

		@Override
		public void handleMsg(Msg msg) {
			String msgId = msg.getId();

			if (msgId.equals("EVENT_TIMER_ALARM")) {
				checkNotiTimeConfig();
			} else if (msgId.equals("EVENT_TIMER_RESET")) {
				// 暂不处理
			}
		}

	};

	private NotificationMan(Context context) {
		this.context = context;
		nm = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Both registrations happen once, when the singleton is first built; nothing shown
		// unregisters them.
		MsgMan.getInstance().registerListener("EVENT_TIMER_ALARM", mMsgListener);
		MsgMan.getInstance().registerListener("EVENT_TIMER_RESET", mMsgListener);

		this.alarm = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Get NotificationMan singleton
	 * 
	 * @param context
	 *            - context
	 * @return - an instance of NotificationMan
	 */
	public static NotificationMan getInstance(Context context) {
		// Created lazily without locking; the context from the first call is kept and later
		// contexts are ignored.
		if (instance == null) {
			instance = new NotificationMan(context);
		}

		return instance;
	}

	/**
	 * Builds a sounding, auto-cancelling notification with the custom layout. notiId also serves
	 * as the click broadcast's request code and its "notiId" extra, alongside sceneId.
	 */
	public void sendNotification(int notiId, String tickerText, String title, String text, Class<?> clazz, int sceneId) {

		Notification notification = new Notification();

		notification.icon = R.drawable.icon;
		notification.tickerText = tickerText;

		notification.defaults |= Notification.DEFAULT_SOUND;

		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_noti);

		contentView.setImageViewResource(R.id.noti_image, R.drawable.ic_launcher);

		contentView.setTextViewText(R.id.noti_title, title);

		contentView.setTextViewText(R.id.noti_text, text);

		notification.contentView = contentView;

		Intent intent = new Intent("com.oblerio.notification.click");
		Bundle bundle = new Bundle();
		bundle.putInt("notiId", notiId);
		bundle.putInt("sceneId", sceneId);
		intent.putExtras(bundle);

		// Request code notiId gives one PendingIntent per id, and FLAG_UPDATE_CURRENT overwrites
		// its extras, so sceneId reflects the latest call.
		PendingIntent pd = PendingIntent.getBroadcast(context, notiId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = pd;

		// Posting under an id that is already shown replaces that notification.
		nm.notify(notiId, notification);
	}

	/**
	 * Posts a progress notification under NOTI_ID_DOWNLOAD_APK with the bar at 0 of 100 and no
	 * sound or auto-cancel.
	 */
	public Notification sendDownloadAPKNotification(String tickerText, String title) {

		Notification notification = new Notification();

		notification.icon = R.drawable.icon;
		notification.tickerText = tickerText;

		// FLAG_NO_CLEAR keeps it from being removed by the user's clear-all action.
		notification.flags |= Notification.FLAG_NO_CLEAR;

		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_noti_download_apk);

		contentView.setImageViewResource(R.id.noti_image, R.drawable.icon);

		contentView.setTextViewText(R.id.noti_title, title);

		// progress bar
		contentView.setProgressBar(R.id.noti_progressbar, 100, 0, false);

		notification.contentView = contentView;

		Intent intent = new Intent("com.oblerio.notification.click");
		Bundle bundle = new Bundle();
		bundle.putInt("notiId", NOTI_ID_DOWNLOAD_APK);
		intent.putExtras(bundle);

		PendingIntent pd = PendingIntent.getBroadcast(context, NOTI_ID_DOWNLOAD_APK, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = pd;

		nm.notify(NOTI_ID_DOWNLOAD_APK, notification);

		// The object returned is the one posted; posting it again under the same id replaces what
		// is shown.
		return notification;
	}

	/**
	 * Puts everything needed to build the notification later into broadcast extras. PendingIntent
	 * matching ignores extras, so the same notiId and action return the existing PendingIntent
	 * with updated extras. That match is what lets alarm.cancel remove an alarm set on an earlier
	 * run.
	 */
	public PendingIntent getAlarmPendingIntent(int notiId, String tickerText, String title, String text, int sceneId) {

		Intent intent = new Intent("com.oblerio.notification");
		Bundle bundle = new Bundle();
		bundle.putInt("notiId", notiId);
		bundle.putString("tickerText", tickerText);
		bundle.putString("title", title);
		bundle.putString("text", text);
		bundle.putInt("sceneId", sceneId);
		intent.putExtras(bundle);

		PendingIntent pd = PendingIntent.getBroadcast(context, notiId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		return pd;
	}

	public NotificationManager getNotificationManager() {
		return nm;
	}

	public void removeNotification(int notiId) {
		nm.cancel(notiId);
	}

	/**
	 * 计算下一次目标时间的毫秒数
	 * @param hourOfDay 目标小时数(0-23) 
	 * @param minute 目标分钟数
	 * @return 目标时间的毫秒数据
	 */
	private long calcGapMilli(int hourOfDay, int minute) {
		// 当的时间
		Calendar calendar = Calendar.getInstance();
		int nHour = calendar.get(Calendar.HOUR_OF_DAY);
		int nMinute = calendar.get(Calendar.MINUTE);
		int nSecond = calendar.get(Calendar.SECOND);
		
		// Captured before the calendar fields are overwritten; it is the reference for choosing
		// today or tomorrow.
		long nowMillisecond = calendar.getTimeInMillis();
		
		// 目标时间
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// The result is an absolute wall-clock time, as RTC_WAKEUP expects, not a gap. A target at
		// or before now moves to the next day: at 14:30, 08:00 gives tomorrow 08:00. 14:30 also
		// gives tomorrow, because seconds are zeroed. 20:15 gives today 20:15.
		if (calendar.getTimeInMillis() <= nowMillisecond) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		long destMillisecond = calendar.getTimeInMillis();
		
		return destMillisecond;
	}

	/**
	 * 解析字符串的数据，并返回hour：minute形式的数据集
	 * @param time 字符串包含的时间 
	 * @return  时间字符串的时间数据集合
	 */
	private int[] parseTimeString(String time) {
		
		// Expects "H:M" with one colon, so "7:05" gives {7, 5}. Without a colon, substring throws
		// StringIndexOutOfBoundsException; non-digits throw NumberFormatException; either escapes
		// checkNotiTimeConfig.
		int hour = Integer.parseInt(time.substring(0, time.indexOf(":")));
		int minute = Integer.parseInt(time.substring(time.indexOf(":") + 1));
		
		return new int[]{ hour, minute };
	}

	/**
	 * 检查配置，并发起定时任务
	 */
	public void checkNotiTimeConfig() {
		
		// Repeats one pattern for four configs, pairing ids 100 to 103 with scene ids 1013 to 1016
		// and one title resource each. A config value is parsed only when the config is enabled.
		LogUtil.d(TAG, "Checking config of notification now...");
		
		// 体重提醒
		ConfigUnit cu = ConfigMan.getInstance().getConfigByName("wt_noti");
		if (cu.isEnable()) {
			String strValue = cu.getValue();
			
			int[] hour_minute = parseTimeString(strValue);
			int hour = hour_minute[0];
			int minute = hour_minute[1];
			
			long gapMilli = calcGapMilli(hour, minute);
			
			String attrName = context.getResources().getString(R.string.nav_myapp_weight);
			String TXT = String.format(context.getResources().getString(R.string.notification_tpl), attrName);
			PendingIntent pd = getAlarmPendingIntent(100, TXT, TXT, context.getResources().getString(R.string.notification_from), 1013);
			
			// Cancelling first clears any alarm from a previous run. The interval 24*60*60*1000 is
			// 86,400,000 ms, one day.
			alarm.cancel(pd);
			alarm.setRepeating(AlarmManager.RTC_WAKEUP, gapMilli, 24 * 60 * 60 * 1000, pd);
		}
		else {
			// The disabled branch rebuilds the identical PendingIntent only so that the existing
			// alarm can be cancelled.
			String attrName = context.getResources().getString(R.string.nav_myapp_weight);
			String TXT = String.format(context.getResources().getString(R.string.notification_tpl), attrName);
			PendingIntent pd = getAlarmPendingIntent(100, TXT, TXT, context.getResources().getString(R.string.notification_from), 1013);
			
			alarm.cancel(pd);
		}
		
		// 血压提醒
		cu = ConfigMan.getInstance().getConfigByName("bp_noti");
		if (cu.isEnable()) {
			String strValue = cu.getValue();
			
			int[] hour_minute = parseTimeString(strValue);
			int hour = hour_minute[0];
			int minute = hour_minute[1];
			
			long gapMilli = calcGapMilli(hour, minute);
			
			String attrName = context.getResources().getString(R.string.nav_myapp_bloodpressure);
			String TXT = String.format(context.getResources().getString(R.string.notification_tpl), attrName);
			PendingIntent pd = getAlarmPendingIntent(101, TXT, TXT, context.getResources().getString(R.string.notification_from), 1014);
			
			alarm.cancel(pd);
			alarm.setRepeating(AlarmManager.RTC_WAKEUP, gapMilli, 24 * 60 * 60 * 1000, pd);
		}
		else {
			String attrName = context.getResources().getString(R.string.nav_myapp_bloodpressure);
			String TXT = String.format(context.getResources().getString(R.string.notification_tpl), attrName);
			PendingIntent pd = getAlarmPendingIntent(101, TXT, TXT, context.getResources().getString(R.string.notification_from), 1014);
			
			alarm.cancel(pd);
		}
		
		// 血糖提醒
		cu = ConfigMan.getInstance().getConfigByName("gl_noti");
		if (cu.isEnable()) {
			String strValue = cu.getValue();
			
			int[] hour_minute = parseTimeString(strValue);
			int hour = hour_minute[0];
			int minute = hour_minute[1];
			
			long gapMilli = calcGapMilli(hour, minute);
			
			String attrName = context.getResources().getString(R.string.nav_myapp_glycemia);
			String TXT = String.format(context.getResources().getString(R.string.notification_tpl), attrName);
			PendingIntent pd = getAlarmPendingIntent(102, TXT, TXT, context.getResources().getString(R.string.notification_from), 1015);
			
			alarm.cancel(pd);
			alarm.setRepeating(AlarmManager.RTC_WAKEUP, gapMilli, 24 * 60 * 60 * 1000, pd);
		}
		else {
			String attrName = context.getResources().getString(R.string.nav_myapp_glycemia);
			String TXT = String.format(context.getResources().getString(R.string.notification_tpl), attrName);
			PendingIntent pd = getAlarmPendingIntent(102, TXT, TXT, context.getResources().getString(R.string.notification_from), 1015);
			
			alarm.cancel(pd);
		}
		
		// 体温提醒
		cu = ConfigMan.getInstance().getConfigByName("tp_noti");
		if (cu.isEnable()) {
			String strValue = cu.getValue();
			
			int[] hour_minute = parseTimeString(strValue);
			int hour = hour_minute[0];
			int minute = hour_minute[1];
			
			long gapMilli = calcGapMilli(hour, minute);
			
			String attrName = context.getResources().getString(R.string.nav_myapp_temperature);
			String TXT = String.format(context.getResources().getString(R.string.notification_tpl), attrName);
			PendingIntent pd = getAlarmPendingIntent(103, TXT, TXT, context.getResources().getString(R.string.notification_from), 1016);
			
			alarm.cancel(pd);
			alarm.setRepeating(AlarmManager.RTC_WAKEUP, gapMilli, 24 * 60 * 60 * 1000, pd);
		}
		else {
			String attrName = context.getResources().getString(R.string.nav_myapp_temperature);
			String TXT = String.format(context.getResources().getString(R.string.notification_tpl), attrName);
			PendingIntent pd = getAlarmPendingIntent(103, TXT, TXT, context.getResources().getString(R.string.notification_from), 1016);
			
			alarm.cancel(pd);
		}
	}

	/**
	 * Publishes EVENT_TIMER_RESET with CHECK_CYCLE; the registered listener takes no action on
	 * that message, so no reschedule follows.
	 */
	public void checkCycle() {
		LogUtil.d(TAG, "Restart checking config of notification in " + CHECK_CYCLE + " ms");
		MsgMan.getInstance().publish("EVENT_TIMER_RESET", null, CHECK_CYCLE);
	}

}
