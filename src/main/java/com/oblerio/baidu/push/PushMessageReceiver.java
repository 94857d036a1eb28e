/*
 * Receives Frontia push callbacks, with onMessage doing the real work. It parses the raw message
 * with PushMessageParser and maps the message endpoint to an ActivityId. When this app's package
 * owns the top task, it broadcasts a MessageAction; otherwise it posts a sound-and-vibrate
 * notification whose tap opens the matching screen. onBind stores the user and channel IDs and
 * creates the parser; the other callbacks only log or do nothing.
 */
package com.oblerio.baidu.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.oblerio.yixin.ui.activities.HomeActivity;
import com.oblerio.yixin.ui.activities.NotificationActivity;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import java.util.List;

/**
 * 推送消息的消息接收器，需要在AndroidManifest.xml中声明
 * 如果想设置应用在后台消息不提醒，则在onMessage中增加代码设置NotificationManager不提醒即可
 * 
 */
public class PushMessageReceiver extends FrontiaPushMessageReceiver {

	/**
	 * The ID is fixed, so each new background notification replaces the previous one instead of
	 * stacking.
	 */
	public static final int NOTIFICATION_ID = 2;

	static final String PACKAGENAME = "com.oblerio.yixinhealthy";

	/** TAG to Log */
	static final String TAG = "PushMessageReceiver";

	String mUserId;
	String mChannelId;

	/**
	 * Created in onBind, and again in onMessage if it is still null there, so onMessage does not
	 * rely on onBind having run on this instance.
	 */
	private IMessageParser pushMessageParser;

	/**
	 * 调用PushManager.startWork后，sdk将对push服务器发起绑定请求，这个过程是异步的。收到此方法调用表示已经绑定成功。
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		mUserId = userId;
		mChannelId = channelId;
		pushMessageParser = new PushMessageParser();

		LogUtil.d(TAG, "onBind, mUserId = " + mUserId + ", mChannelId = " + mChannelId);
	}

	/**
	 * 调用PushManager.delTags(Context, List<String>)后，会在此方法中返回结果
	 */
	@Override
	public void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
			String requestId) {
	}

	/**
	 * 调用PushManager.listTags(Context)后，会在此方法中返回结果
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
	}

	/**
	 * 接收透传消息的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 * @param customContentString
	 *            自定义内容,为空或者json字符串
	 */
	@Override
	public void onMessage(Context context, String message, String customContentString) {

		if (pushMessageParser == null) {
			pushMessageParser = new PushMessageParser();
		}
		// Only the raw message is parsed and customContentString is ignored; a null result from
		// bad JSON ends handling.
		Message msg = pushMessageParser.parseMessage(message);
		if (msg == null) {
			return;
		}
		PushMessageParser.ActivityId activityId = pushMessageParser.getTarget(msg.getEndpoint());
		// Endpoints that match no table entry produce neither a broadcast nor a notification.
		if (activityId != null) {
			LogUtil.d(TAG, "onMessage, isOnTop = " + isOnTop(context, PACKAGENAME));
			// In the foreground only a broadcast is sent and no notification is posted.
			if (isOnTop(context, PACKAGENAME)) { // on the top
				Intent intent = new Intent();
				switch (activityId) {
				case FRIENDS_NEWS:
					intent.setAction(MessageAction.FRIENDS_NEWS_NOTIFICATION);
					context.sendBroadcast(intent);
					break;
				case NOTIFICATION:
					intent.setAction(MessageAction.ACTION_NEW_NOTIFICATION);
					context.sendBroadcast(intent);
					break;
				case MEDICAL_SERVICE:
					intent.setAction(MessageAction.MEDICAL_SERVICE_NOTIFICATION);
					// Medical service and chat broadcasts also carry a tab extra, 4 and 1
					// respectively; the other two carry none.
					intent.putExtra("tab", 4);
					context.sendBroadcast(intent);
					break;
				case CHAT:
					intent.setAction(MessageAction.CHAT_MESSAGE_RECEIVE);
					intent.putExtra("tab", 1);
					context.sendBroadcast(intent);
				default:
					break;
				}
			} else { // in the background
				Intent intent = new Intent();
				// NEW_TASK is needed to start an activity from a receiver's non-activity context;
				// CLEAR_TOP drops any activities above an existing instance of the target.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// HomeActivity serves three targets and is told what to show through index, plus
				// subitem for friends news; NOTIFICATION opens its own activity.
				switch (activityId) {
				case FRIENDS_NEWS:
					intent.setClass(context, HomeActivity.class);
					intent.putExtra("index", 0);
					intent.putExtra("subitem", 1);
					break;
				case NOTIFICATION:
					intent.setClass(context, NotificationActivity.class);
					break;
				case MEDICAL_SERVICE:
					intent.setClass(context, HomeActivity.class);
					intent.putExtra("index", 4);
					break;
				case CHAT:
					intent.setClass(context, HomeActivity.class);
					intent.putExtra("index", 1);
					break;
				default:
					intent.setClass(context, HomeActivity.class);
					break;
				}
				// Sound and vibration are combined bitwise into the single mask passed to
				// setDefaults.
				int defaultType = Notification.DEFAULT_SOUND;
				defaultType |= Notification.DEFAULT_VIBRATE;

				// Request code 0: PendingIntents are matched ignoring extras, so ones aimed at the
				// same activity share an identity; FLAG_UPDATE_CURRENT refreshes its extras.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
				builder.setSmallIcon(R.drawable.ic_launcher);
				builder.setContentIntent(pendingIntent);
				// Auto-cancel removes the notification once it is tapped.
				builder.setAutoCancel(true);
				builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
				builder.setContentTitle("渔歌");
				// The title is fixed; only the text varies, taken from the message description.
				builder.setContentText(msg.getDescription());
				builder.setDefaults(defaultType);
				NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// Because NOTIFICATION_ID is reused, only the latest background push stays
				// visible.
				manager.notify(NOTIFICATION_ID, builder.build());
			}
		}
	}

	/**
	 * 接收通知点击的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationClicked(Context context, String title, String description, String customContentString) {

		// Builds a log line only; a tap changes no state here.
		String notifyString = "通知被点击\n" + "title:" + title + "\n" + "description:" + description;
		notifyString += "customContentString:" + customContentString + "\n";

		LogUtil.d(TAG, notifyString);
	}

	/**
	 * setTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
	 * @param successTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
			String requestId) {
		// Only the successful tags are logged; errorCode and failTags are ignored.
		LogUtil.d(TAG, "successTags = " + successTags);
	}

	/**
	 * 调用 PushManager.stopWork() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示从云推送解绑定成功；非0表示失败。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		LogUtil.d(TAG, "onUnBind, errorCode = " + errorCode + ", requestId = " + requestId);
	}

	/**
	 * Returns true only when the top activity of the first running task belongs to packageName,
	 * compared case-insensitively.
	 */
	private boolean isOnTop(Context context, String packageName) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asking for at most one task returns the foreground task first.
		List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
		if (runningTasks == null || runningTasks.isEmpty()) {
			// Missing task information counts as background, so a notification is posted.
			return false;
		}
		ActivityManager.RunningTaskInfo foregroundTaskInfo = runningTasks.get(0);
		String foregroundTaskPackageName = foregroundTaskInfo.topActivity.getPackageName();

		return packageName.equalsIgnoreCase(foregroundTaskPackageName);

	}

}
