/*
 * Drives Home and the screens behind its profile menu through real logins: landing on Home,
 * changing the password, logging out, switching push in settings, sending feedback, and turning
 * push messages into notifications. Each test makes its own server user with a distinct mobile
 * number through user(), logs in with home(), and reaches deeper screens by clicking rows with
 * open(). Push state is read back by pushTags(), which asks PushManager to list tags and reads the
 * tags extra of the last broadcast the application sent. The two push-message tests decide which
 * task looks recent before broadcasting the message, and then follow the notification's tap
 * intent.
 */
package com.oblerio.yixin.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.oblerio.yixin.AppTest;
import com.oblerio.yixin.Screens;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.server.User;
import com.oblerio.yixin.ui.activities.AboutActivity;
import com.oblerio.yixin.ui.activities.ChatRoomActivity;
import com.oblerio.yixin.ui.activities.HomeActivity;
import com.oblerio.yixin.ui.activities.LoginActivity;
import com.oblerio.yixin.ui.activities.NotificationActivity;
import com.oblerio.yixinhealthy.R;

/** Home and its profile menu, from the start, against the server stand-in. */
public class HomeScreensTest extends AppTest {

	private static User user(String mobile) {
		User user = serverUser(mobile, "pw-" + mobile);
		// The nickname is the fixed prefix plus mobile.substring(7); for "13800000101" that is
		// "0101", so users in different tests differ by their last four digits.
		user.nickName = "用户" + mobile.substring(7);
		return user;
	}

	private static HomeActivity home(User user) throws Exception {
		// The password is the one user() gave the server user, "pw-" plus the mobile.
		return logIn(user.mobile, user.password);
	}

	/** Opens a row of the profile menu. */
	private static Activity open(Activity from, int row) throws Exception {
		// The row is a view id inside the from screen, and the result is whatever the view-based
		// open returns for that click.
		return open(from.findViewById(row));
	}

	private static List<String> pushTags() {
		Application app = RuntimeEnvironment.getApplication();
		// The tag list comes back as a broadcast, so it is the newest entry of the application's
		// sent broadcasts; with no broadcast at all, get(-1) would throw.
		PushManager.listTags(app);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// getStringArrayListExtra gives null if that last broadcast has no tags extra.
		return sent.get(sent.size() - 1).getStringArrayListExtra(PushConstants.EXTRA_TAGS);
	}

	@Test
	public void logInLandsOnHomeWithTheUsersNameInTheProfileMenu() throws Exception {
		User user = user("13800000101");
		HomeActivity home = home(user);
		assertEquals(user.nickName, ((TextView) home.findViewById(R.id.tv_name)).getText().toString());
		FragmentTabHost tabs = (FragmentTabHost) home.findViewById(android.R.id.tabhost);
		// Each tab index from 0 to 4 must have a fragment registered under the tag at the same
		// index of HomeActivity.fragmentTags once it is selected.
		for (int tab = 0; tab < 5; tab++) {
			tabs.setCurrentTab(tab);
			Screens.nextStarted(300);
			assertNotNull(home.getSupportFragmentManager().findFragmentByTag(HomeActivity.fragmentTags[tab]));
		}
	}

	@Test
	public void changePasswordRefusesAWrongOldOneThenLogsInWithTheNewOne() throws Exception {
		User user = user("13800000102");
		Activity settings = open(home(user), R.id.ll_system_settings);
		final Activity change = open(settings, R.id.rl_change_pwd);
		((EditText) change.findViewById(R.id.et_oldpwd)).setText("not-it");
		((EditText) change.findViewById(R.id.et_newpwd)).setText("fresh-pw");
		((EditText) change.findViewById(R.id.et_newpwd_again)).setText("fresh-pw");
		// The header's right-hand text acts as the submit button of the password screen.
		change.findViewById(R.id.in_header).findViewById(R.id.tv_right).performClick();
		// A wrong old password must produce the toast "原密码错误" before the test goes on.
		idleUntil(() -> "原密码错误".equals(latestToast()));

		((EditText) change.findViewById(R.id.et_oldpwd)).setText(user.password);
		// Only the old password is corrected; both new-password fields still hold "fresh-pw" from
		// the first attempt.
		change.findViewById(R.id.in_header).findViewById(R.id.tv_right).performClick();
		assertEquals(LoginActivity.class.getName(), startedScreen().getComponent().getClassName());
		// This assertion holds only because the server changes the password on this same User
		// object.
		assertEquals("fresh-pw", user.password);
		assertEquals(0, BusinessLogic.getAccountNum());
		// The new password must work for a fresh login, after the change stored zero accounts.
		assertTrue(logIn(user.mobile, "fresh-pw") instanceof HomeActivity);
	}

	@Test
	public void logOutClearsTheAccountAndGoesBackToLogIn() throws Exception {
		HomeActivity home = home(user("13800000103"));
		// The logout row asks for confirmation, which confirm() answers.
		home.findViewById(R.id.ll_logout).performClick();
		confirm();
		assertEquals(LoginActivity.class.getName(), startedScreen().getComponent().getClassName());
		assertTrue(home.isFinishing());
		assertEquals(0, BusinessLogic.getAccountNum());
		// destroyed, Home no longer listens for a logout
		destroy(home);
		// A true result would mean some subscriber still receives the logout event after Home is
		// destroyed.
		assertFalse(com.oblerio.yixin.core.message.MsgMan.getInstance().publish("EVENT_LOGOUT", ""));
	}

	@Test
	public void settingsSwitchPushSendFeedbackAndShowAbout() throws Exception {
		User user = user("13800000104");
		Activity settings = open(home(user), R.id.ll_system_settings);
		// The expected tag is "yuge" followed by the user's uuid; a uuid of 42 would give
		// "yuge42".
		String tag = "yuge" + user.uuid;
		// The tag is set after login, so the test waits until a listing contains it before
		// switching push.
		idleUntil(() -> pushTags().contains(tag));
		Switch push = (Switch) settings.findViewById(R.id.switch_push);
		push.setChecked(false);
		// Switching off takes effect at once: the next listing, with no wait, must lack the tag,
		// and switching on must bring it back.
		assertFalse(pushTags().contains(tag));
		push.setChecked(true);
		assertTrue(pushTags().contains(tag));

		final Activity feedback = open(settings, R.id.rl_feedback);
		// The count before sending marks the index at which the new feedback will appear.
		int stored = SERVER.feedbacks().size();
		((EditText) feedback.findViewById(R.id.contact)).setText("me@example.com");
		feedback.findViewById(R.id.in_header).findViewById(R.id.tv_right).performClick();
		// A contact with empty content is refused with the too-short string resource.
		assertEquals(feedback.getString(R.string.feedback_content_too_short), latestToast());
		((EditText) feedback.findViewById(R.id.content)).setText("提醒时间能再多一些吗");
		feedback.findViewById(R.id.in_header).findViewById(R.id.tv_right).performClick();
		idleUntil(() -> SERVER.feedbacks().size() == stored + 1);
		assertEquals("提醒时间能再多一些吗", SERVER.feedbacks().get(stored).feedback());

		assertTrue(open(settings, R.id.rl_about_yuge) instanceof AboutActivity);
	}

	@Test
	public void aTappedChatPushOpensItsRoom() throws Exception {
		User me = user("13800000105");
		// The room gets this channel and name, and a member list holding only this user, which is
		// why the title later reads "(1)".
		SERVER.chat().openRoom("/s/c/room-1", "周末读书会", me.uuid, Arrays.asList(me.uuid));
		home(me);
		Application app = RuntimeEnvironment.getApplication();
		// another app's task is on top, so the message comes as a notification
		ActivityManager.RecentTaskInfo other = new ActivityManager.RecentTaskInfo();
		other.baseIntent = new Intent().setClassName("com.android.launcher", "com.android.launcher.Launcher");
		// Only the launcher's task is listed as recent.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(Arrays.asList(other));
		Intent message = new Intent(PushConstants.ACTION_MESSAGE).setPackage(app.getPackageName());
		// custom_content is itself a JSON string, hence the double escaping; its endpoint and
		// channelId both point at the room opened above.
		message.putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING,
				"{\"custom_content\":\"{\\\"endpoint\\\":\\\"/chat/s/c/room-1\\\",\\\"description\\\":\\\"新消息\\\",\\\"channelId\\\":\\\"/s/c/room-1\\\"}\"}");
		app.sendBroadcast(message);
		Screens.nextStarted(300);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The saved intent of the first notification's PendingIntent is what a tap on it would
		// start.
		Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		HomeActivity routed = Screens.launch(tap);
		FragmentTabHost tabs = (FragmentTabHost) routed.findViewById(android.R.id.tabhost);
		// The tap goes through HomeActivity, which must switch to the chat tab before it starts
		// the room.
		idleUntil(() -> tabs.getCurrentTab() == HomeActivity.TabNum.CHAT);
		ChatRoomActivity room = Screens.launch(startedScreen());
		// The room must receive the pushed channel id as its "channelId" extra.
		assertEquals("/s/c/room-1", room.getIntent().getStringExtra("channelId"));
		idleUntil(() -> "周末读书会(1)".contentEquals(((TextView) room.findViewById(R.id.title_name)).getText()));
	}

	@Test
	public void aPushWhileNoTaskIsRecentStillShowsItsNotification() throws Exception {
		// Unlike the chat test, no recent task is set here before the broadcast.
		home(user("13800000106"));
		// the host lists no recent task at all, so the message comes as a notification
		Application app = RuntimeEnvironment.getApplication();
		Intent message = new Intent(PushConstants.ACTION_MESSAGE).setPackage(app.getPackageName());
		message.putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING,
				"{\"custom_content\":\"{\\\"endpoint\\\":\\\"/friend/request/7\\\",\\\"description\\\":\\\"新的好友请求\\\"}\"}");
		app.sendBroadcast(message);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		idleUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		// Exactly one notification must be shown, and its tap intent must target
		// NotificationActivity.
		assertEquals(NotificationActivity.class.getName(),
				shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
