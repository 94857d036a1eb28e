/*
 * Posts a notification with sound and vibration that opens the given intent's activity when tapped
 * and then dismisses itself.
 */
package com.oblerio.yixin.common.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

public class NotificationUtils {
    /**
     * Every call reuses this id, so a new message replaces the notification already shown instead
     * of adding another.
     */
    private final static int NOTIFICATION_ID = 2;

    public static void showNewMessageArrivedNotification(Context context, Intent intentForNotification, int iconResId, String title, String text) {
        int defaults = 0;
        defaults |= Notification.DEFAULT_SOUND;
        defaults |= Notification.DEFAULT_VIBRATE;
        // With request code 0 and FLAG_UPDATE_CURRENT, a matching pending intent from an earlier
        // call has its extras replaced by those of the new intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intentForNotification,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(iconResId);
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);
        // One resource serves as both the small icon and the large icon, decoded to a bitmap for
        // the large one.
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconResId));
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setDefaults(defaults);
        Notification notification = builder.build();
        NotificationManager nm = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        nm.notify(NOTIFICATION_ID, notification);
    }

}
