/*
 * Receives push service callbacks and routes each incoming message. onMessage parses the payload,
 * resolves a target from the message endpoint and then splits on app state. In the foreground it
 * broadcasts an action so open screens can refresh; notification-type messages also post a system
 * notification. In the background it builds an activity intent with extras and posts it as a
 * notification. Chat-type messages also subscribe the device to the message's channel id as a push
 * tag.
 */
package com.oblerio.healthy.baidu.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.oblerio.yixin.common.push.PushHelper;
import com.oblerio.yixin.common.utils.NotificationUtils;
import com.oblerio.yixin.common.utils.Utils;
import com.oblerio.yixin.core.YixinHealthyApplication;
import com.oblerio.yixin.ui.activities.HomeActivity;
import com.oblerio.yixin.ui.activities.NotificationActivity;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import java.util.List;

public class PushMessageReceiver extends FrontiaPushMessageReceiver {
    /** TAG to Log */
    static final String TAG = "PushMessageReceiver";

    /**
     * These ids are kept only on this receiver instance and are used only for logging.
     */
    String mUserId;
    String mChannelId;
    private IMessageParser pushMessageParser;
    private static final int NOTIFICATION_ID = 2;

    /**
     * 绑定推送服务的结果回调
     */
    @Override
    public void onBind(Context ctx, int error, String appid, String userId, String channelId, String requestId) {
        mUserId = userId;
        mChannelId = channelId;
        // onMessage creates the parser again if it is null, because a broadcast can arrive at an
        // instance whose onBind never ran.
        pushMessageParser = new PushMessageParser();
        LogUtil.d(TAG, "onBind, mUserId = " + mUserId + ", mChannelId = " + mChannelId);
    }

    @Override
    public void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {

    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {

    }

    @Override
    public void onMessage(Context context, String message, String customContentString) {
        if(pushMessageParser == null){
            pushMessageParser = new PushMessageParser();
        }

        // The full payload is parsed, and customContentString is not used. A null result means
        // parsing failed and the push is dropped.
        Message msg = pushMessageParser.parseMessage(message);
        if (msg == null) {
            return;
        }
        // The endpoint must be non-null, because getTarget calls contains on it. An endpoint that
        // matches no table key gives null and nothing happens.
        PushMessageParser.ActivityId target = pushMessageParser.getTarget(msg.getEndpoint());
        if(target != null) {
            LogUtil.d(TAG, "onMessage, isOnTop = " + Utils.isAppOnForeground(context));
            // Foreground pushes only broadcast, except NOTIFICATION, which also shows a system
            // notification.
            if (Utils.isAppOnForeground(context)) {
                Intent intent = new Intent();
                switch (target){
                    case FRIENDS_NEWS:
                        intent.setAction(MessageAction.FRIENDS_NEWS_NOTIFICATION);
                        context.sendBroadcast(intent);
                        break;
                    case NOTIFICATION:
                        // The same intent first goes out as a broadcast. setClass then makes it
                        // explicit for NotificationActivity before it is attached to the
                        // notification, with its action still set.
                        intent.setAction(MessageAction.ACTION_NEW_NOTIFICATION);
                        context.sendBroadcast(intent);
                        intent.setClass(context, NotificationActivity.class);
                        String noficationContent = msg.getDescription();
                        showNewMessageArrivedNotification(context, intent, noficationContent);
                        break;
                    case MEDICAL_SERVICE:
                        intent.setAction(MessageAction.MEDICAL_SERVICE_NOTIFICATION);
                        intent.putExtra("tab",4);
                        context.sendBroadcast(intent);
                        break;
                    case CHAT:case NEW_GROUP_CHAT:
                        // The channel tag is set before the broadcast. A null or empty channel id
                        // is skipped.
                        setPushTagIfNeeded(msg.getChannelId());
                        intent.setAction(MessageAction.CHAT_MESSAGE_RECEIVE);
                        intent.putExtra("tab",1);
                        context.sendBroadcast(intent);
                        break;
                    case CHAT_CONSULTTRACK:
                        // This uses the same action as chat but tab 4, and it sets no push tag.
                        intent.setAction(MessageAction.CHAT_MESSAGE_RECEIVE);
                        intent.putExtra("tab",4);
                        context.sendBroadcast(intent);
                        break;
                }
            } else {
                Intent intent = new Intent();
				// NEW_TASK is required to start an activity from a receiver's context. CLEAR_TOP
				// brings an existing instance forward and removes the activities above it.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                switch (target){
                    case FRIENDS_NEWS:
                        intent.setClass(context, HomeActivity.class);
                        // HomeActivity reads "index" and "subitem" to choose what to show.
                        intent.putExtra("index",0);
                        intent.putExtra("subitem", 1);
                        break;
                    case NOTIFICATION:
                        intent.setClass(context, NotificationActivity.class);
                        break;
                    case MEDICAL_SERVICE:
                        intent.setClass(context, HomeActivity.class);
                        intent.putExtra("index",4);
                        break;
                    case CHAT:case NEW_GROUP_CHAT:
                        setPushTagIfNeeded(msg.getChannelId());
                        intent.setClass(context,HomeActivity.class);
                        intent.putExtra("index", 1);
                        Bundle bundle = new Bundle();
                        // The channel id travels in a Bundle so the opened screen can find the
                        // conversation.
                        bundle.putString("channelId", msg.getChannelId());
                        intent.putExtras(bundle);
                        break;
                    case CHAT_CONSULTTRACK:
                        intent.setClass(context,HomeActivity.class);
                        intent.putExtra("index", 4);
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("channelId", msg.getChannelId());
                        intent.putExtras(bundle2);
                        // Consult-track pushes also broadcast right away in the background,
                        // separately from the notification intent built above.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(MessageAction.CHAT_MESSAGE_RECEIVE);
                        broadcastIntent.putExtra("tab",4);
                        context.sendBroadcast(broadcastIntent);
                        break;
                    default:
                        intent.setClass(context,HomeActivity.class);
                        break;
                }

                // Every background target ends in a notification whose text is the message
                // description.
                showNewMessageArrivedNotification(context, intent, msg.getDescription());
            }
        }
    }

    private void setPushTagIfNeeded(String channelId) {
        // Null or empty channel ids never reach PushHelper.
        if(!TextUtils.isEmpty(channelId)) {
		    PushHelper.setTag(YixinHealthyApplication.getAppContext(), channelId);
        }
    }

    private void showNewMessageArrivedNotification(Context context, Intent intent, String content) {
        // Every notification uses the launcher icon and the same fixed title.
        NotificationUtils.showNewMessageArrivedNotification(context, intent, R.drawable.ic_launcher, "晨光", content);
    }

    @Override
    public void onNotificationArrived(Context context, String title, String description, String customContentString) {

    }

    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContentString) {
        // This callback only logs the click; navigation for these messages is handled through the
        // intents built in onMessage.
        StringBuffer sb = new StringBuffer();

        sb.append("通知被点击\n");
        sb.append("title:" + title + "\n");
        sb.append("description:" + description);

        sb.append("customContentString:" + customContentString + "\n");


        LogUtil.d(TAG, sb.toString());
    }

    @Override
    public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
        // This callback only logs the result and does not retry failed tags.
        LogUtil.d(TAG, "successTags = " + sucessTags);
    }

    @Override
    public void onUnbind(Context ctx, int error, String requestId) {
        LogUtil.d(TAG, "onUnBind, errorCode = " + error + ", requestId = " + requestId);
    }

}
