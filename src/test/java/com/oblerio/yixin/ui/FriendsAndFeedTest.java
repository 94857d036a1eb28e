/*
 * Checks the friend features from both sides by setting up relations on SERVER and then using the
 * app as one of the users. Tests seed friendships, requests and posts directly on SERVER, log a
 * user in, and check either the screens or SERVER's pending requests. switchTo logs the current
 * user out before logging the next one in, so one test can look from both sides. friendNames and
 * friendsFeed open their lists and wait until they have content.
 */
package com.oblerio.yixin.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerio.yixin.AppTest;
import com.oblerio.yixin.Screens;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.GeneralFeed;
import com.oblerio.yixin.core.model.MinUserInfo;
import com.oblerio.yixin.server.User;
import com.oblerio.yixin.ui.activities.HomeActivity;
import com.oblerio.yixinhealthy.R;

/** Friends, friend requests, the friends' feed and a user's feed, with two users on the stand-in. */
public class FriendsAndFeedTest extends AppTest {

	private static User user(String mobile, String nickName) {
		User user = serverUser(mobile, "pw");
		user.nickName = nickName;
		return user;
	}

	private static HomeActivity home(User user) throws Exception {
		return logIn(user.mobile, user.password);
	}

	/** Logs the current user out, as the profile menu does, and the other one in. */
	private static HomeActivity switchTo(User user) throws Exception {
		BusinessLogic.logout();
		return home(user);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The names that the A-Z friend list shows. */
	private static java.util.List<String> friendNames(HomeActivity home) throws Exception {
		Activity friends = open(home.findViewById(R.id.ll_tv_friends));
		ListView list = (ListView) friends.findViewById(R.id.lv_friends);
		// Waits for at least one row, so an empty friend list keeps this waiting instead of
		// returning an empty list.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Keeps the adapter's order and any null display name, which the nameless-friend test
			// relies on.
			names.add(((MinUserInfo) list.getAdapter().getItem(i)).getDisplayName());
		}
		return names;
	}

	@Test
	public void findAUserByNameAndSendAFriendRequest() throws Exception {
		User me = user("13800000401", "小李");
		User other = user("13800000402", "王大夫人");
		Activity friends = open(home(me).findViewById(R.id.ll_tv_friends));
		Activity add = open(friends.findViewById(R.id.right_tv));
		EditText keyword = (EditText) add.findViewById(R.id.et_content);
		keyword.setText("王大夫");
		// Pressing Enter in the keyword box opens the search results screen.
		keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Activity search = Screens.launch(startedScreen());
		ListView found = list(search, R.id.lv_friends);
		idleUntil(() -> items(found).size() == 1);
		// With exactly one result, the always-true test picks that one row.
		View row = row(found, positionOf(found, item -> true));
		assertEquals("王大夫人", text(row, R.id.tv_name));
		row.findViewById(R.id.btn_action).performClick();
		idleUntil(() -> !SERVER.pendingFriendRequests(other.uuid).isEmpty());
		// The first pending request for the other user must come from me.
		assertEquals(me.uuid, SERVER.pendingFriendRequests(other.uuid).get(0));
	}

	@Test
	public void theOtherUserAcceptsAndEachSeesTheOtherInTheList() throws Exception {
		User asker = user("13800000403", "张三");
		User other = user("13800000404", "李四");
		// The request goes straight to SERVER, so the other user finds it under notices on login.
		SERVER.friendRequest(asker.uuid, other.uuid);

		HomeActivity home = home(other);
		Activity notices = open(home.findViewById(R.id.layout_request));
		ListView requests = list(notices, R.id.lv_notification);
		idleUntil(() -> items(requests).size() == 1);
		row(requests, positionOf(requests, item -> true)).findViewById(R.id.tv_accept).performClick();
		// An empty pending list on SERVER shows that the accept reached the server.
		idleUntil(() -> SERVER.pendingFriendRequests(other.uuid).isEmpty());

		assertEquals(java.util.Arrays.asList("张三"), friendNames(home));
		// The asker's list, seen after switching users, has to hold the accepting user alone.
		assertEquals(java.util.Arrays.asList("李四"), friendNames(switchTo(asker)));
	}

	@Test
	public void aFriendWithoutANameIsListedBesideTheOther() throws Exception {
		User me = user("13800000411", "冯一");
		User friend = user("13800000412", "陈二");
		// registered by neither phone nor mail, and without a nickname: no display name at all
		User nameless = SERVER.store().addUser(new User(null));
		SERVER.befriend(me.uuid, friend.uuid);
		SERVER.befriend(me.uuid, nameless.uuid);
		// The whole list is compared, so the named friend must come first and the nameless one
		// must appear as null, not be left out.
		assertEquals(java.util.Arrays.asList("陈二", null), friendNames(home(me)));
	}

	/** The friends' feed, on the news tab's second page. */
	private static ListView friendsFeed(HomeActivity home) throws Exception {
		// The pull-to-refresh widget only wraps the list, so its refreshable view is the ListView
		// that holds the feed items.
		ListView feed = ((com.handmark.pulltorefresh.library.PullToRefreshListView) home.findViewById(R.id.lv_feeds))
				.getRefreshableView();
		idleUntil(() -> !items(feed).isEmpty());
		return feed;
	}

	@Test
	public void aFriendsPostShowsInTheFriendsFeed() throws Exception {
		User me = user("13800000405", "赵五");
		User friend = user("13800000406", "钱六");
		SERVER.befriend(me.uuid, friend.uuid);
		SERVER.post(friend.uuid, "今天爬山了");
		ListView feed = friendsFeed(home(me));
		// The friend's only post is the first item, and its author must be the friend.
		GeneralFeed first = (GeneralFeed) items(feed).get(0);
		assertEquals("今天爬山了", first.getContent());
		assertEquals(friend.uuid, first.getUser().getUUID());
	}

	@Test
	public void commentOnAPostAndForwardIt() throws Exception {
		User me = user("13800000407", "孙七");
		User friend = user("13800000408", "周八");
		SERVER.befriend(me.uuid, friend.uuid);
		SERVER.post(friend.uuid, "早睡早起");
		HomeActivity home = home(me);
		ListView feed = friendsFeed(home);
		// Clicks the row whose content matches, rather than a fixed position.
		shadowOf(feed).performItemClick(positionOf(feed, item -> "早睡早起".equals(((GeneralFeed) item).getContent())));
		Activity post = Screens.launch(startedScreen());

		Activity comment = open(post.findViewById(R.id.rl_comment));
		View publish = comment.findViewById(R.id.in_header).findViewById(R.id.tv_right);
		// Publishing with an empty text only shows a toast, and the comment screen stays open.
		publish.performClick();
		idleUntil(() -> latestToast() != null);
		assertFalse(comment.isFinishing());
		((EditText) comment.findViewById(R.id.et_content)).setText("赞同");
		publish.performClick();
		// With text, publishing closes the comment screen.
		idleUntil(comment::isFinishing);

		Activity forward = open(post.findViewById(R.id.rl_forward));
		((EditText) forward.findViewById(R.id.et_content)).setText("转给大家");
		forward.findViewById(R.id.in_header).findViewById(R.id.tv_right).performClick();
		idleUntil(forward::isFinishing);

		// Relaunched from the post's own intent so that the comment list loads again from SERVER.
		Activity again = Screens.launch(post.getIntent());
		// the post itself, then its one comment
		android.widget.Adapter comments = ((android.widget.HeaderViewListAdapter) list(again, R.id.lv_comment)
				.getAdapter()).getWrappedAdapter();
		idleUntil(() -> comments.getCount() == 2);
		ListView mine = friendsFeed(Screens.launch(home.getIntent()));
		// The forward shows in my feed as an item that carries a shared feed.
		idleUntil(() -> positionOf(mine, item -> ((GeneralFeed) item).getSharedFeed() != null) >= 0);
	}

	@Test
	public void openAUsersProfileAndTheirFeed() throws Exception {
		User me = user("13800000409", "吴九");
		User friend = user("13800000410", "郑十");
		SERVER.befriend(me.uuid, friend.uuid);
		SERVER.post(friend.uuid, "新的一周");
		Activity friends = open(home(me).findViewById(R.id.ll_tv_friends));
		ListView list = (ListView) friends.findViewById(R.id.lv_friends);
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// The only friend is at row 0.
		shadowOf(list).performItemClick(0);
		Activity profile = Screens.launch(startedScreen());
		// The profile's latest count shows "1", matching the single seeded post.
		idleUntil(() -> text(profile.getWindow().getDecorView(), R.id.tv_latest).equals("1"));
		Activity latest = open(profile.findViewById(R.id.layout_latest));
		ListView feed = list(latest, R.id.lv_feeds);
		idleUntil(() -> items(feed).size() == 1);
		assertEquals("新的一周", ((GeneralFeed) items(feed).get(0)).getContent());
	}

	@Test
	public void aFriendsPostsWithStrayBracketsAllShowInTheFriendsFeed() throws Exception {
		User me = user("13800000413", "褚三");
		User friend = user("13800000414", "卫四");
		SERVER.befriend(me.uuid, friend.uuid);
		// each post, and the text that its row starts with ("[c]" is no face, "[微笑]" becomes a picture)
		String[][] posts = { { "看]这个[c]", "看]这个" }, { "图 [pic:abc", "图 [pic:abc" }, { "好的:] [微笑]", "好的:] " } };
		for (String[] post : posts) {
			SERVER.post(friend.uuid, post[0]);
		}
		ListView feed = friendsFeed(home(me));
		// All three posts have to arrive before their rows are checked.
		idleUntil(() -> items(feed).size() == posts.length);
		for (String[] post : posts) {
			// Each row is found by its raw content, because the text it displays can differ from
			// what was posted.
			View row = row(feed, positionOf(feed, item -> post[0].equals(((GeneralFeed) item).getContent())));
			// The row's actual text is the failure message, so a mismatch shows what was rendered.
			assertTrue(text(row, R.id.tv_content), text(row, R.id.tv_content).startsWith(post[1]));
		}
	}
}
