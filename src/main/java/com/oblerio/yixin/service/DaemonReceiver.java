/*
 * Handles three broadcast actions. A notification-click action opens HealthyRecordActivity,
 * boot-completed is accepted and ignored, and a notification action rebuilds a notification from
 * the intent's extras and posts it through NotificationMan. Other actions are only logged.
 */
package com.oblerio.yixin.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.oblerio.yixin.core.YixinHealthyApplication;
import com.oblerio.yixin.ui.activities.HealthyRecordActivity;
import com.oblerio.yixin.utils.NotificationMan;
import com.oblerio.yixin.utils.log.LogUtil;

/**
 * 守 护进程接受软件要运行的状态
 *
 */
public class DaemonReceiver extends BroadcastReceiver {

	private static final String TAG = "DaemonReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogUtil.d(TAG, "Receive action = " + action);
		if (action.equals(ReceiverActionConst.ACTION_COM_YUGE_NOTIFICATION_CLICK)) {
			// Activity to handle notification click
			Intent i = new Intent(YixinHealthyApplication.getAppContext(), HealthyRecordActivity.class);
			// NEW_TASK is needed because the start does not come from an activity. CLEAR_TOP with
			// SINGLE_TOP reuses a running HealthyRecordActivity and removes the activities above
			// it, instead of stacking a new copy.
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			YixinHealthyApplication.getAppContext().startActivity(i);
		} else if (action.equals(ReceiverActionConst.ACTION_BOOT_COMPLETED)) {
			// nothing to do on boot
		} else if (action.equals(ReceiverActionConst.ACTION_COM_YUGE_NOTIFICATION)) {
			Bundle bundle = intent.getExtras();
			// A missing int extra reads as 0 and a missing string extra as null, so a broadcast
			// without notiId or sceneId passes 0 for them.
			int notiId = bundle.getInt("notiId");
			String tickerText = bundle.getString("tickerText");
			String title = bundle.getString("title");
			String text = bundle.getString("text");
			int sceneId = bundle.getInt("sceneId");
			NotificationMan.getInstance(YixinHealthyApplication.getAppContext()).sendNotification(notiId, tickerText, title, text, null, sceneId);
		}
	}
}
