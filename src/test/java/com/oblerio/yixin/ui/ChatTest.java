/*
 * Runs the chat features end to end. Users are created on the test server and log in through the
 * real screens, and SERVER.chat() opens rooms and tracks members and unread state, so the tests
 * can check both what the screens show and what the server recorded. Helpers reach Home's chat
 * tab, find a room row by name once the list has loaded, enter it, and wait until a message list
 * holds an expected count. Screens with no caller in the app are launched directly with the extras
 * they read. A second user is tested by logging out and in again within the same Application.
 */
package com.oblerio.yixin.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerio.yixin.AppTest;
import com.oblerio.yixin.Screens;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.ChatRoomInfo;
import com.oblerio.yixin.core.model.ChatRoomMessage;
import com.oblerio.yixin.core.model.Message;
import com.oblerio.yixin.server.User;
import com.oblerio.yixin.ui.activities.ChatRoomActivity;
import com.oblerio.yixin.ui.activities.HomeActivity;
import com.oblerio.yixin.ui.activities.ImageViewActivity;
import com.oblerio.yixin.ui.activities.TraceBeginActivity;
import com.oblerio.yixin.ui.activities.TraceChatActivity;
import com.oblerio.yixin.ui.activities.UserInfoActivity;
import com.oblerio.yixinhealthy.R;

/** Chat rooms from Home's chat tab, room management, group chats and private messages. */
public class ChatTest extends AppTest {

	/**
	 * Registers a server user with the fixed password pw and gives it a nickname, which the room
	 * list and message rows display.
	 */
	private static User user(String mobile, String nickName) {
		User user = serverUser(mobile, "pw");
		user.nickName = nickName;
		return user;
	}

	/**
	 * Logs in from the launcher and takes the screen after login to be Home.
	 */
	private static HomeActivity home(User user) throws Exception {
		return logIn(user.mobile, user.password);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The room list on Home's chat tab. */
	private static ListView rooms(HomeActivity home) throws Exception {
		FragmentTabHost tabs = (FragmentTabHost) home.findViewById(android.R.id.tabhost);
		// Robolectric's TabHost keeps no indicator views: select the tab as its indicator would
		tabs.setCurrentTab(HomeActivity.TabNum.CHAT);
		// Runs the tab switch's fragment transaction now, so the chat fragment's list exists
		// before list() looks it up.
		home.getSupportFragmentManager().executePendingTransactions();
		return list(home, R.id.lv_chat);
	}

	/** The position of the room with this name, once the list shows it. */
	private static int roomNamed(ListView rooms, String name) throws Exception {
		// Rooms load asynchronously, so this waits for a matching row; positionOf counts the
		// header, as the list's own positions do.
		idleUntil(() -> positionOf(rooms, item -> name.equals(((ChatRoomInfo) item).getName())) >= 0);
		return positionOf(rooms, item -> name.equals(((ChatRoomInfo) item).getName()));
	}

	/** Opens the room of the list that has this name. */
	private static ChatRoomActivity enter(ListView rooms, String name) throws Exception {
		shadowOf(rooms).performItemClick(roomNamed(rooms, name));
		return Screens.launch(startedScreen());
	}

	/** The messages that the room shows, oldest first, once there are this many. */
	private static List<Object> messages(Activity room, int count) throws Exception {
		ListView messages = list(room, R.id.lv_track_chat);
		// Waits for exactly count items because sends and loads arrive from other threads; items()
		// leaves out headers and footers.
		idleUntil(() -> items(messages).size() == count);
		return items(messages);
	}

	private static void say(Activity room, String text) {
		((EditText) room.findViewById(R.id.et_sendmessage)).setText(text);
		room.findViewById(R.id.btn_send).performClick();
	}

	@Test
	public void oneMemberSendsATextAndTheOtherSeesItInTheRoomAndAsUnread() throws Exception {
		User me = user("13800000901", "周一");
		User other = user("13800000902", "吴二");
		// A room with no name and two members, which the room list shows under the other member's
		// nickname.
		String channel = SERVER.chat().openRoom("/s/c/9901", null, me.uuid, Arrays.asList(me.uuid, other.uuid));

		ChatRoomActivity room = enter(rooms(home(me)), "吴二");
		say(room, "晚上一起散步吗");
		assertEquals("晚上一起散步吗", ((ChatRoomMessage) messages(room, 1).get(0)).getMesssage());
		room.onBackPressed();
		// After leaving, the server still marks the channel unread for the other member, who has
		// not opened it.
		assertTrue(SERVER.chat().unread(channel, other.uuid));

		// Logging out and in again switches the same Application to the second user.
		BusinessLogic.logout();
		ListView rooms = rooms(home(other));
		View row = row(rooms, roomNamed(rooms, "周一"));
		// The row shows an unread badge and the last message as its detail.
		assertEquals(View.VISIBLE, row.findViewById(R.id.unread_count).getVisibility());
		assertEquals("晚上一起散步吗", text(row, R.id.tv_detail));
		ChatRoomActivity seen = enter(rooms, "周一");
		ChatRoomMessage message = (ChatRoomMessage) messages(seen, 1).get(0);
		assertEquals(me.uuid, message.getUuid());
		assertEquals("晚上一起散步吗", message.getMesssage());
		// Opening the room clears the server's unread flag, but only once the report arrives,
		// hence the wait.
		idleUntil(() -> !SERVER.chat().unread(channel, other.uuid));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void sendAPhotoFromTheGallery() throws Exception {
		User me = user("13800000903", "郑三");
		User other = user("13800000904", "王四");
		SERVER.chat().openRoom("/s/c/9902", null, me.uuid, Arrays.asList(me.uuid, other.uuid));
		ChatRoomActivity room = enter(rooms(home(me)), "王四");
		room.findViewById(R.id.btn_select_picture).performClick();
		Intent gallery = startedScreen();
		// The picture button asks for a gallery pick; the result is handed back by hand, with a
		// file URI to a generated JPEG.
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(room).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture("walk.jpg", Color.GREEN))));

		// The picture goes out as a message whose text starts with a pic tag holding an http URL.
		assertTrue(((ChatRoomMessage) messages(room, 1).get(0)).getMesssage().startsWith("[pic:http://"));
		ListView list = list(room, R.id.lv_track_chat);
		// positionOf with an always-true test finds the single message's position, headers
		// counted.
		ViewGroup pictures = (ViewGroup) row(list, positionOf(list, item -> true)).findViewById(R.id.picture_box);
		assertEquals(1, pictures.getChildCount());
		// Tapping the picture opens ImageViewActivity.
		assertTrue(open(pictures.getChildAt(0)) instanceof ImageViewActivity);
	}

	/** The reply that a BusinessLogic call hands its handler. */
	private static JSONObject reply(java.util.function.Consumer<YHandler> call) throws Exception {
		// A one-element array lets the anonymous handler, which runs on the main looper, hand the
		// reply body back to this method.
		String[] body = new String[1];
		call.accept(new YHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				body[0] = (String) msg.obj;
			}
		}, 0));
		// The reply comes from another thread through the main looper, so the looper must run
		// until the body is set.
		idleUntil(() -> body[0] != null);
		return new JSONObject(body[0]);
	}

	@Test
	public void sendAFaceAndAQuickReply() throws Exception {
		User me = user("13800000905", "冯五");
		User other = user("13800000914", "秦十四");
		SERVER.chat().openRoom("/s/c/9903", null, me.uuid, Arrays.asList(me.uuid, other.uuid));
		HomeActivity home = home(me);
		ChatRoomActivity room = enter(rooms(home), "秦十四");
		// The face button has no id, so it is found by its label inside the face panel layout.
		faceButton(room.findViewById(R.id.face_relative_layout)).performClick();
		GridView faces = (GridView) room.findViewById(R.id.gv_face);
		assertEquals(View.VISIBLE, faces.getVisibility());
		// The first face is sent as its bracketed text code, as the assertion below checks.
		shadowOf(faces).performItemClick(0);
		room.findViewById(R.id.btn_send).performClick();
		assertEquals("[微笑]", ((ChatRoomMessage) messages(room, 1).get(0)).getMesssage());
		room.onBackPressed();
		// A fresh Home from the same intent shows the room list again, now with the face as the
		// last message.
		ListView rooms = rooms(Screens.launch(home.getIntent()));
		TextView last = (TextView) row(rooms, roomNamed(rooms, "秦十四")).findViewById(R.id.tv_detail);
		// The last message is drawn as an ImageSpan whose source is the first face's resource
		// name.
		assertEquals("smiley_0_res", ((Spanned) last.getText()).getSpans(0, last.length(), ImageSpan.class)[0].getSource());

		// quick replies come with follow-up chats: the service is bought as ServiceDetailActivity
		// buys it, once the billing has the payment, and started from TraceBeginActivity (neither
		// screen has a caller in the app)
		SERVER.markPaid(me.uuid, 302, 3023);
		// The order reply carries the channel and product instance id that TraceBeginActivity
		// reads.
		JSONObject order = reply(handler -> BusinessLogic.doPaymentTrace(handler, "302", "3023"));
		Intent begin = new Intent(RuntimeEnvironment.getApplication(), TraceBeginActivity.class)
				.putExtra("channel", order.getString("channel")).putExtra("clinicId", "302")
				.putExtra("productInstId", order.getString("productInstId")).putExtra("serviceType", 102);
		// The begin button opens the follow-up chat room for that channel.
		ChatRoomActivity followUp = open(Screens.launch(begin).findViewById(R.id.bt_begin));
		followUp.findViewById(R.id.btn_quick_reply).performClick();
		ListView replies = (ListView) followUp.findViewById(R.id.listview_quick_reply);
		assertEquals(View.VISIBLE, replies.getVisibility());
		shadowOf(replies).performItemClick(1);
		// Tapping the second quick reply sends exactly that entry's text.
		assertEquals(replies.getAdapter().getItem(1), ((ChatRoomMessage) messages(followUp, 1).get(0)).getMesssage());
	}

	/** The button that FaceRelativeLayout adds to open its face panel. */
	private static View faceButton(View view) {
		if (view instanceof Button && "表情".contentEquals(((Button) view).getText())) {
			return view;
		}
		// Searches the children depth first and returns the first match, or null when the subtree
		// has none.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = faceButton(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The position of the member tile (or the invite and delete tiles) with this name. */
	private static int tile(GridView members, String name) {
		for (int i = 0; i < members.getAdapter().getCount(); i++) {
			// Adapter items are maps; the invite and delete tiles are matched by the same
			// displayName key as the members.
			if (name.equals(((Map<?, ?>) members.getAdapter().getItem(i)).get("displayName"))) {
				return i;
			}
		}
		// Fails the test rather than returning a position that does not exist.
		throw new AssertionError("no tile " + name);
	}

	@Test
	public void sendAFaceFromThePanelOfTheFollowUpChat() throws Exception {
		User me = user("13800000915", "许十五");
		home(me);
		SERVER.markPaid(me.uuid, 302, 3023);
		JSONObject order = reply(handler -> BusinessLogic.doPaymentTrace(handler, "302", "3023"));
		// TraceChatActivity has no caller in the app
		Activity chat = Screens.launch(new Intent(RuntimeEnvironment.getApplication(), TraceChatActivity.class)
				.putExtra("productInstId", order.getString("productInstId")));
		// The face grid is reached through the menu and then the face tab.
		chat.findViewById(R.id.iv_show_menu).performClick();
		chat.findViewById(R.id.tv_face).performClick();
		shadowOf((GridView) chat.findViewById(R.id.gv_face)).performItemClick(0);
		chat.findViewById(R.id.tv_send).performClick();
		ListView list = list(chat, R.id.lv_track_chat);
		idleUntil(() -> items(list).size() == 1);
		TextView shown = (TextView) row(list, positionOf(list, item -> true)).findViewById(R.id.tv_content);
		// In this chat, the first face's span source is a different name from the one the room's
		// panel uses.
		assertEquals("angry", ((Spanned) shown.getText()).getSpans(0, shown.length(), ImageSpan.class)[0].getSource());
	}

	@Test
	public void renameTheRoomInviteAFriendRemoveThemAndQuit() throws Exception {
		User me = user("13800000906", "陈六");
		User member = user("13800000907", "褚七");
		User friend = user("13800000908", "卫八");
		SERVER.befriend(me.uuid, friend.uuid);
		String channel = SERVER.chat().openRoom("/s/c/9904", "读书会", me.uuid, Arrays.asList(me.uuid, member.uuid));
		Activity info = open(enter(rooms(home(me)), "读书会").findViewById(R.id.right_tv));
		GridView members = (GridView) info.findViewById(R.id.gv_member_list);
		idleUntil(() -> members.getAdapter().getCount() == 4); // two members, invite, delete

		Activity editor = open(info.findViewById(R.id.layout_chat_name));
		((EditText) editor.findViewById(R.id.et_content)).setText("周末读书会");
		// Saving finishes the editor with a result; returnResult passes it back, because the test
		// must deliver results by hand.
		editor.findViewById(R.id.right_tv).performClick();
		returnResult(info, shadowOf(info).getNextStartedActivityForResult().intent, editor);
		idleUntil(() -> text(info.getWindow().getDecorView(), R.id.tv_room_name).equals("周末读书会"));

		shadowOf(members).performItemClick(tile(members, "邀请"));
		Activity friends = Screens.launch(startedScreen());
		ListView choices = (ListView) friends.findViewById(R.id.lv_chat_friends);
		// The friend list loads asynchronously and holds the one friend made above.
		idleUntil(() -> choices.getAdapter() != null && choices.getAdapter().getCount() == 1);
		shadowOf(choices).performItemClick(0);
		friends.findViewById(R.id.right_tv).performClick();
		// The result is read only after the friend picker has finished itself.
		idleUntil(friends::isFinishing);
		returnResult(info, shadowOf(info).getNextStartedActivityForResult().intent, friends);
		// The new member adds a tile, and the server lists the friend as a member.
		idleUntil(() -> members.getAdapter().getCount() == 5);
		assertTrue(SERVER.chat().members(channel).contains(friend.uuid));

		// The delete tile switches the grid to removal, where tapping a member removes them.
		shadowOf(members).performItemClick(tile(members, "删除"));
		shadowOf(members).performItemClick(tile(members, "卫八"));
		idleUntil(() -> members.getAdapter().getCount() == 4 && !SERVER.chat().members(channel).contains(friend.uuid));
		// Removing a member starts no screen.
		assertNull("no screen is started", shadowOf(info).getNextStartedActivity());
		// members() is a set; copying it into a list also checks its order: the user, then the
		// remaining member.
		assertEquals(Arrays.asList(me.uuid, member.uuid), new java.util.ArrayList<>(SERVER.chat().members(channel)));

		info.findViewById(R.id.layout_exit).performClick();
		// Quitting asks for confirmation; after it the app returns to Home and the server drops
		// the user from the room.
		confirm();
		assertTrue(Screens.launch(startedScreen()) instanceof HomeActivity);
		assertEquals(Arrays.asList(member.uuid), new java.util.ArrayList<>(SERVER.chat().members(channel)));
	}

	/** Opens the room as a tapped chat push does: Home's chat tab hands the channel to ChatRoomActivity. */
	private static ChatRoomActivity pushed(String channel) throws Exception {
		// Home's intent carries the chat tab index and the channel, and Home then starts
		// ChatRoomActivity for it.
		Screens.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
				.putExtra("index", HomeActivity.TabNum.CHAT).putExtra("channelId", channel));
		return Screens.launch(startedScreen());
	}

	@Test
	public void aPushForARoomTheUserIsNotInStopsLoadingAndSaysWhy() throws Exception {
		User me = user("13800000916", "尤十六");
		User one = user("13800000917", "何十七");
		User two = user("13800000918", "吕十八");
		// The logged-in user is not among this room's members.
		String channel = SERVER.chat().openRoom("/s/c/9905", "登山队", one.uuid, Arrays.asList(one.uuid, two.uuid));
		home(me);
		ChatRoomActivity room = pushed(channel);
		// The socket's own refusal may come in any order and reuses the one toast, so each task is checked.
		org.robolectric.shadows.ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Runs one main-looper task at a time and checks the toast after each, so the expected
		// text is seen before a later toast replaces it; it sleeps only while the looper is idle.
		for (long end = System.currentTimeMillis() + 10000; !"您不在这个聊天室中".equals(latestToast()); Thread.sleep(looper.isIdle() ? 10 : 0)) {
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			if (!looper.isIdle()) looper.runOneTask();
		}
		// The refusal also hides the loading spinner.
		assertEquals(View.GONE, room.findViewById(R.id.loading_progressBar).getVisibility());
	}

	@Test
	public void aGroupRoomOpenedFromAPushShowsWhoSentEachMessage() throws Exception {
		User me = user("13800000919", "施十九");
		User other = user("13800000920", "张二十");
		User third = user("13800000921", "孔廿一");
		// Three members make this a group room, where each message row names its sender.
		String channel = SERVER.chat().openRoom("/s/c/9906", "合唱团", other.uuid, Arrays.asList(me.uuid, other.uuid, third.uuid));
		ChatRoomActivity sent = enter(rooms(home(other)), "合唱团");
		say(sent, "周三晚上排练");
		// Waits until the sent message is listed before leaving the room.
		messages(sent, 1);
		sent.onBackPressed();

		BusinessLogic.logout();
		home(me);
		ChatRoomActivity room = pushed(channel);
		messages(room, 1);
		ListView list = list(room, R.id.lv_track_chat);
		View row = row(list, positionOf(list, item -> true));
		// The row names the sender, and that name view is visible.
		assertEquals("张二十", text(row, R.id.tv_name));
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_name).getVisibility());
	}

	@Test
	public void startAGroupChatWithTwoFriends() throws Exception {
		User me = user("13800000909", "蒋九");
		User one = user("13800000910", "沈十");
		User two = user("13800000911", "韩十一");
		SERVER.befriend(me.uuid, one.uuid);
		SERVER.befriend(me.uuid, two.uuid);
		HomeActivity home = home(me);
		// Shows the chat tab first, whose add button opens the friend picker.
		rooms(home);
		Activity friends = open(home.findViewById(R.id.tv_add));
		ListView choices = (ListView) friends.findViewById(R.id.lv_chat_friends);
		idleUntil(() -> choices.getAdapter() != null && choices.getAdapter().getCount() == 2);
		shadowOf(choices).performItemClick(0);
		// Selecting both friends and confirming creates a new room on the server.
		shadowOf(choices).performItemClick(1);
		friends.findViewById(R.id.right_tv).performClick();

		ChatRoomActivity room = Screens.launch(startedScreen());
		// The title counts three members: the user and both friends.
		idleUntil(() -> text(room.getWindow().getDecorView(), R.id.title_name).equals("群聊(3)"));
		String channel = room.getIntent().getStringExtra("channelId");
		// The new channel id is read from the extra that ChatRoomActivity was started with.
		assertTrue(channel.startsWith("/s/c/"));
		assertEquals(new java.util.HashSet<>(Arrays.asList(me.uuid, one.uuid, two.uuid)), SERVER.chat().members(channel));
	}

	/** The private messages that the conversation shows, once there are this many. */
	private static List<Object> mails(Activity mail, int count) throws Exception {
		// Uses the same list id as the room screen; the conversation loads asynchronously.
		ListView list = list(mail, R.id.lv_track_chat);
		idleUntil(() -> items(list).size() == count);
		return items(list);
	}

	private static void write(Activity mail, String text) {
		((EditText) mail.findViewById(R.id.et_input)).setText(text);
		mail.findViewById(R.id.tv_send).performClick();
	}

	@Test
	public void twoUsersExchangePrivateMessages() throws Exception {
		User me = user("13800000912", "杨十二");
		User other = user("13800000913", "朱十三");
		home(me);
		// UserInfoActivity has no caller in the app, and it hides its mail row; the row's click
		// opens the conversation
		Intent page = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)
				.putExtra("uuid", other.uuid).putExtra("displayName", other.nickName);
		Activity mail = open(Screens.launch(page).findViewById(R.id.layout_mail));
		write(mail, "明天复诊别忘了");
		assertEquals("明天复诊别忘了", ((Message) mails(mail, 1).get(0)).getContent());

		BusinessLogic.logout();
		home(other);
		// The same intent is reused with the other user's extras, which replace the earlier
		// values.
		page.putExtra("uuid", me.uuid).putExtra("displayName", me.nickName);
		Activity reply = open(Screens.launch(page).findViewById(R.id.layout_mail));
		// The second user's conversation already holds the first message, with the first user as
		// sender.
		assertEquals(me.uuid, ((Message) mails(reply, 1).get(0)).getSender());
		write(reply, "好的，谢谢提醒");
		// Messages are listed oldest first, so the reply comes second.
		List<Object> both = mails(reply, 2);
		assertEquals("明天复诊别忘了", ((Message) both.get(0)).getContent());
		assertEquals("好的，谢谢提醒", ((Message) both.get(1)).getContent());
		assertEquals(other.uuid, ((Message) both.get(1)).getSender());
	}
}
