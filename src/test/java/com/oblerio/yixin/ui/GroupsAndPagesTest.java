/*
 * Drives the app's group and public-page screens under Robolectric with native graphics, from
 * Home's group tab through group search, joining, posting, events, articles, chat and following a
 * page. groupTab logs a user in, waits until Home has finished its own log-in, and switches to the
 * group tab. The remaining helpers find a row in a list by its model object, tap it, and launch
 * the screen that the tap started. tab reaches a ViewPager page through the fragment tag that the
 * support FragmentPagerAdapter gives it. All tests read the same Robolectric application's
 * broadcast log, and each test logs in with its own mobile number so its account's data stays
 * separate.
 */
package com.oblerio.yixin.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushConstants;
import com.oblerio.yixin.AppTest;
import com.oblerio.yixin.Screens;
import com.oblerio.yixin.core.message.MsgMan;
import com.oblerio.yixin.core.model.GeneralFeed;
import com.oblerio.yixin.core.model.GroupEvent;
import com.oblerio.yixin.core.model.MinUserInfo;
import com.oblerio.yixin.core.model.PageInfo;
import com.oblerio.yixin.core.model.WrapGroupInfo;
import com.oblerio.yixin.ui.activities.ChatRoomActivity;
import com.oblerio.yixin.ui.activities.DoctorDocumentActivity;
import com.oblerio.yixin.ui.activities.DoctorRoomActivity;
import com.oblerio.yixin.ui.activities.GroupDetialsActivity;
import com.oblerio.yixin.ui.activities.HomeActivity;
import com.oblerio.yixin.ui.activities.LatestFeedActivity;
import com.oblerio.yixin.ui.activities.SpecialPageDetialsActivity;
import com.oblerio.yixinhealthy.R;

/** Groups, their feeds, events, articles and chat, and public pages, from Home's group tab on. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupsAndPagesTest extends AppTest {

	/** Home's group tab, logged in; its two sub-tabs list my groups and my pages. */
	private static HomeActivity groupTab(String mobile, String password) throws Exception {
		// A seeded account such as 13700000003 already exists and keeps its own nickname, so only
		// unknown numbers are created. A new user's nickname is "用户" plus the digits from index 7
		// on, so 13800001001 becomes "用户1001", the name the member-list test waits for.
		if (SERVER.store().userByMobile(mobile) == null) {
			serverUser(mobile, password).nickName = "用户" + mobile.substring(7);
		}
		// The count is taken before logging in, so the wait below ends only on a set-tags
		// broadcast from this log-in and not on one left by an earlier log-in in the same run.
		int started = pushTagsSet();
		HomeActivity home = logIn(mobile, password);
		// Home logs in again and then shows the tab that its start asked for (the first); the
		// user taps the group tab once it is there.
		idleUntil(() -> pushTagsSet() > started);
		((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(HomeActivity.TabNum.GROUP);
		// the sub-tabs come with the pager's first layout
		idleUntil(() -> home.findViewById(R.id.lv_groups) != null && home.findViewById(R.id.lv_special_page) != null);
		return home;
	}

	/** How often the app has set the user's push tag, as it does at the end of Home's log-in. */
	private static int pushTagsSet() {
		int count = 0;
		// Reads every intent recorded as broadcast by the shadow application, from the start of
		// the run.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// A broadcast counts only when its method is set-tags and the text of its success-tags
			// list contains "yuge".
			if (PushConstants.METHOD_SET_TAGS.equals(sent.getStringExtra(PushConstants.EXTRA_METHOD))
					&& sent.getStringArrayListExtra(PushConstants.EXTRA_SUCCESS_TAGS).toString().contains("yuge")) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Throws ClassCastException when the view with that id is not a TextView, and
	 * NullPointerException when no view has that id.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Types a search and sends it with the keyboard's search key. */
	private static void search(Activity screen, String words) {
		EditText box = (EditText) screen.findViewById(R.id.search_content);
		box.setText(words);
		// Calling onEditorAction with IME_ACTION_SEARCH runs the box's editor-action listener as
		// the keyboard's search key would, so the screen starts its search without a real input
		// method.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** Opens the group of that name from a list of groups. */
	private static GroupDetialsActivity openGroup(ListView groups, String name) throws Exception {
		// Each adapter item is cast to WrapGroupInfo, so the list must hold only those.
		java.util.function.Predicate<Object> named = item -> name.equals(((WrapGroupInfo) item).getGroupName());
		// Groups arrive after a request, so the wait needs both an adapter and the named row. The
		// position is looked up again for the click because the list may have changed in the
		// meantime.
		idleUntil(() -> groups.getAdapter() != null && positionOf(groups, named) >= 0);
		shadowOf(groups).performItemClick(positionOf(groups, named));
		// The row click only starts GroupDetialsActivity by intent. The test launches that screen
		// itself from the started intent.
		return Screens.launch(startedScreen());
	}

	/** One of my groups, from the group tab's list. */
	private static GroupDetialsActivity myGroup(HomeActivity home, String name) throws Exception {
		return openGroup(list(home, R.id.lv_groups), name);
	}

	/** Shows a tab of a group's or a page's screen and gives the list that it holds. */
	private static ListView tab(android.support.v4.app.FragmentActivity screen, int position) throws Exception {
		((android.support.v4.view.ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(position);
		// The support FragmentPagerAdapter tags each page fragment this way. For example, position
		// 2 of the pager gives "android:switcher:<pager id>:2".
		String tag = "android:switcher:" + R.id.pager + ":" + position;
		// The pager makes a page's fragment only after the current item changes and the looper
		// runs, so the lookup waits for it.
		idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null);
		View page = screen.getSupportFragmentManager().findFragmentByTag(tag).getView();
		// Each tab's page holds a PullToRefreshListView under lv_content. The plain ListView
		// inside it is returned, because item lookups and clicks work on that list.
		return ((com.handmark.pulltorefresh.library.PullToRefreshListView) page.findViewById(R.id.lv_content)).getRefreshableView();
	}

	@Test
	public void searchAGroupJoinItAndSeeItsMembers() throws Exception {
		// A fresh user, so the group starts out as one the user is not in.
		HomeActivity home = groupTab("13800001001", "pw");
		Activity search = open(home.findViewById(R.id.btn_search_group));
		search(search, "糖尿病");
		ListView found = list(search, R.id.group_list);
		GroupDetialsActivity visitor = openGroup(found, "糖尿病友之家");
		assertEquals(visitor.getString(R.string.join_group), text(visitor.getWindow().getDecorView(), R.id.group_action));
		visitor.findViewById(R.id.group_action).performClick();
		// Joining closes the visitor's screen, and a toast then reports success.
		idleUntil(visitor::isFinishing);
		assertEquals(visitor.getString(R.string.join_group_success), latestToast());

		// Searching again reloads the results. The row's role then reads "civilian", which marks
		// this user as a member, and the group button then offers to quit.
		search(search, "糖尿病");
		idleUntil(() -> "civilian".equals(((WrapGroupInfo) items(found).get(0)).getUserRole()));
		GroupDetialsActivity member = openGroup(found, "糖尿病友之家");
		assertEquals(member.getString(R.string.quit_group), text(member.getWindow().getDecorView(), R.id.group_action));
		Activity members = open(member.findViewById(R.id.btn_view_memeber));
		ListView list = (ListView) members.findViewById(R.id.lv_members);
		java.util.List<String> names = new java.util.ArrayList<String>();
		// The names are rebuilt on each check so that rows from a partly loaded list do not pile
		// up. The wait ends once the new member "用户1001" is listed.
		idleUntil(() -> {
			names.clear();
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				names.add(((MinUserInfo) list.getAdapter().getItem(i)).getDisplayName());
			}
			return names.contains("用户1001");
		});
		// the creator first, then the managers and the others
		assertEquals(java.util.Arrays.asList("糖友老李", "健康小管家", "晨跑的阿强"), names.subList(0, 3));
	}

	@Test
	public void postAFeedWithAPhotoInTheGroupAndSeeItInTheGroupsLatest() throws Exception {
		// A seeded member whose display name is "晨跑的阿强", the author asserted on the new post.
		HomeActivity home = groupTab("13700000003", "group003");
		GroupDetialsActivity group = myGroup(home, "糖尿病友之家");
		group.findViewById(R.id.btn_write_latest).performClick();
		// The intent is kept because returnResult later needs it to give the write screen's result
		// back to the group screen.
		Intent writing = startedScreen();
		Activity write = Screens.launch(writing);
		((EditText) write.findViewById(R.id.et_content)).setText("今天的午餐：杂粮饭和清炒时蔬");
		write.findViewById(R.id.iv_add_image).performClick();
		// Picks option 1 of the choice that the add-image button offers. The next started screen
		// must then be an ACTION_PICK gallery.
		choose(1);
		Intent gallery = startedScreen();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// Returns the green test picture to the write screen as a successful pick, which starts
		// its upload.
		shadowOf(write).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture("lunch.jpg", Color.GREEN))));
		View progress = write.findViewById(R.id.pb_large);
		// Right after the pick the large progress bar is shown. Once the upload ends it is hidden,
		// and the toast confirms success.
		assertEquals(View.VISIBLE, progress.getVisibility());
		idleUntil(() -> progress.getVisibility() != View.VISIBLE);
		assertEquals("图片上传成功", latestToast());
		// The private counters must match, so every byte of the photo was counted as sent.
		assertEquals(field(write, "uploadSize"), field(write, "tranferred"));

		// The header's right button sends the post. The screen finishes when the send is done.
		write.findViewById(R.id.tv_right).performClick();
		idleUntil(write::isFinishing);
		returnResult(group, writing, write);

		// A new group screen from the same intent loads the latest feeds again, so the new post is
		// first.
		ListView latest = list(Screens.launch(group.getIntent()), R.id.lv_feeds);
		idleUntil(() -> !items(latest).isEmpty());
		GeneralFeed mine = (GeneralFeed) items(latest).get(0);
		// The posted text is followed by a "[pic:" marker that stands for the uploaded photo.
		assertTrue(mine.getContent().startsWith("今天的午餐：杂粮饭和清炒时蔬[pic:"));
		assertEquals("晨跑的阿强", mine.getUser().getDisplayName());

		// the post's own screen, once destroyed, no longer listens for a finished forward
		shadowOf(latest).performItemClick(positionOf(latest, item -> item == mine));
		Activity post = Screens.launch(startedScreen());
		assertTrue(post instanceof LatestFeedActivity);
		destroy(post);
		assertFalse(MsgMan.getInstance().publish("EVENT_FORWARD_FINISH", ""));
	}

	/**
	 * getDeclaredField looks only at the runtime class itself, so the field must be declared there
	 * and not in a superclass. The value is widened to long, so int and long fields compare equal.
	 */
	private static long field(Object owner, String name) throws Exception {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return ((Number) f.get(owner)).longValue();
	}

	/** Opens the event of that title from a group's event tab. */
	private static Activity openEvent(ListView events, String title) throws Exception {
		// Every item in the event list is cast to GroupEvent.
		java.util.function.Predicate<Object> titled = item -> title.equals(((GroupEvent) item).getTitle());
		idleUntil(() -> positionOf(events, titled) >= 0);
		shadowOf(events).performItemClick(positionOf(events, titled));
		return Screens.launch(startedScreen());
	}

	@Test
	public void joinOneEventAndRefuseAnother() throws Exception {
		HomeActivity home = groupTab("13700000002", "group002");
		GroupDetialsActivity group = myGroup(home, "糖尿病友之家");
		// Position 2 of the group's pager is the event tab.
		Activity talk = openEvent(tab(group, 2), "控糖饮食线下讲座");
		assertEquals("已报名 18 人", text(talk.getWindow().getDecorView(), R.id.join_count));
		talk.findViewById(R.id.btn_join).performClick();
		// After a successful sign-up the join button is gone from the screen, and a success text
		// shows in its place.
		idleUntil(() -> talk.findViewById(R.id.btn_join) == null);
		assertTrue(Screens.texts(talk).contains(talk.getString(R.string.join_activity_success)));

		Activity walk = openEvent(tab(group, 2), "糖友健步走");
		walk.findViewById(R.id.btn_refuse).performClick();
		// Refusing opens an AlertDialog with a field for the reason. confirm then presses its
		// positive button.
		android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.refuse_cause)).setText("那天要上班");
		confirm();
		// The tip bar holding the join and refuse buttons is gone once the refusal is accepted.
		idleUntil(() -> walk.findViewById(R.id.tip_bar).getVisibility() == View.GONE);

		// A new group screen reloads the events, so the counts below come from the server after
		// both actions.
		GroupDetialsActivity again = Screens.launch(group.getIntent());
		Activity joined = openEvent(tab(again, 2), "控糖饮食线下讲座");
		// Joining raised the count from 18 to 19.
		assertEquals("已报名 19 人", text(joined.getWindow().getDecorView(), R.id.join_count));
		assertTrue(Screens.texts(joined).contains(joined.getString(R.string.has_joined_activity)));
		Activity refused = openEvent(tab(again, 2), "糖友健步走");
		// The refused event reports 9 sign-ups; refusing does not count as joining.
		assertEquals("已报名 9 人", text(refused.getWindow().getDecorView(), R.id.join_count));
	}

	@Test
	public void followAPublicPageAndSeeItListed() throws Exception {
		HomeActivity home = groupTab("13800001002", "pw");
		Activity search = open(home.findViewById(R.id.btn_search_page));
		search(search, "营养");
		ListView found = list(search, R.id.group_list);
		// The search for "营养" must find exactly one page. The predicate that is always true then
		// gives that row's position.
		idleUntil(() -> items(found).size() == 1);
		shadowOf(found).performItemClick(positionOf(found, item -> true));
		android.support.v4.app.FragmentActivity page = Screens.launch(startedScreen());
		// its feed, album and expert tabs
		ListView feed = list(page, R.id.lv_feeds);
		idleUntil(() -> items(feed).size() == 1);
		ListView albums = tab(page, 1);
		idleUntil(() -> items(albums).size() == 1);
		ListView experts = tab(page, 2);
		idleUntil(() -> items(experts).size() == 1);
		TextView follow = (TextView) page.findViewById(R.id.tv_follow);
		assertEquals("未关注", follow.getText().toString());
		follow.performClick();
		// The label changes once the follow request succeeds.
		idleUntil(() -> "已关注".equals(follow.getText().toString()));

		// back on Home, a pull reloads the list of my pages
		pullDown(home.findViewById(R.id.lv_special_page));
		ListView pages = list(home, R.id.lv_special_page);
		idleUntil(() -> items(pages).size() == 1);
		// The listed item wraps the page, and the page's name must be the followed one.
		assertEquals("营养与膳食", ((PageInfo) items(pages).get(0)).getPage().getName());
	}

	@Test
	public void aPublicPageThatTheSystemRecreatesShowsItsOwnFeedAlbumsAndExperts() throws Exception {
		HomeActivity home = groupTab("13800001003", "pw");
		Activity search = open(home.findViewById(R.id.btn_search_page));
		search(search, "营养");
		ListView found = list(search, R.id.group_list);
		idleUntil(() -> items(found).size() == 1);
		shadowOf(found).performItemClick(positionOf(found, item -> true));
		// Built with an ActivityController rather than Screens.launch, so that recreate can be
		// called below. setup runs create, start and resume.
		ActivityController<SpecialPageDetialsActivity> page = Robolectric
				.buildActivity(SpecialPageDetialsActivity.class, startedScreen()).setup();
		// Moving to tab 2 makes the pager create the fragments of all three tabs before the
		// recreation.
		tab(page.get(), 2); // all three tabs are made
		// recreate destroys the activity and builds a new one. The FragmentManager restores the
		// fragments under the same tags, so tab still finds them, and each must load its own list
		// again.
		page.recreate();
		ListView experts = tab(page.get(), 2);
		idleUntil(() -> items(experts).size() == 1);
		ListView albums = tab(page.get(), 1);
		idleUntil(() -> items(albums).size() == 1);
		((android.support.v4.view.ViewPager) page.get().findViewById(R.id.pager)).setCurrentItem(0);
		idleUntil(() -> page.get().findViewById(R.id.lv_feeds) != null);
		ListView feed = list(page.get(), R.id.lv_feeds);
		idleUntil(() -> items(feed).size() == 1);
	}

	@Test
	public void openADoctorArticleFromAGroup() throws Exception {
		HomeActivity home = groupTab("13700000001", "group001");
		// Position 4 of the group's pager is the article tab. This seeded group holds two
		// articles.
		ListView articles = tab(myGroup(home, "糖尿病友之家"), 4);
		idleUntil(() -> items(articles).size() == 2);
		// Gives the position of the first row, using a predicate that is always true.
		int first = positionOf(articles, item -> true);
		assertEquals("糖尿病患者怎么吃水果", text(row(articles, first), R.id.tv_title));
		row(articles, first).performClick();
		Activity article = Screens.launch(startedScreen());
		assertTrue(article instanceof DoctorDocumentActivity);
		assertEquals("糖尿病患者怎么吃水果", text(article.getWindow().getDecorView(), R.id.tv_title));
		String doctor = text(article.getWindow().getDecorView(), R.id.tv_doctor_name);
		assertFalse(doctor.isEmpty());
		// the doctor's name leads to the doctor's room
		Activity room = open(article.findViewById(R.id.tv_doctor_name));
		assertTrue(room instanceof DoctorRoomActivity);
		// The doctor's room title starts with the doctor's name shown on the article.
		assertTrue(text(room.getWindow().getDecorView(), R.id.tv_name).startsWith(doctor));
	}

	@Test
	public void pullTheGroupsArticlesWithTheServerOutOfReachAndSeeTheNetworkError() throws Exception {
		HomeActivity home = groupTab("13700000001", "group001");
		GroupDetialsActivity group = myGroup(home, "糖尿病友之家");
		ListView articles = tab(group, 4);
		idleUntil(() -> items(articles).size() == 2);
		// the pull fails: the app says so, hides its progress bar and keeps the articles
		System.setProperty("yixin.server", "http://127.0.0.1:1");
		pullDown((View) articles.getParent().getParent()); // the pull-to-refresh view around the list
		idleUntil(() -> group.getString(R.string.network_error).equals(latestToast()));
		// The failed pull leaves the group's loading bar hidden, and the two loaded articles stay
		// in the list.
		assertEquals(View.GONE, group.findViewById(R.id.loading_progressBar).getVisibility());
		assertEquals(2, items(articles).size());
	}

	@Test
	public void chatInTheGroup() throws Exception {
		// A seeded member of "宝宝健康成长", a different group from the other tests.
		HomeActivity home = groupTab("13700000004", "group004");
		GroupDetialsActivity group = myGroup(home, "宝宝健康成长");
		ListView latest = list(group, R.id.lv_feeds);
		// The group screen's feeds must have loaded before the chat button is used.
		idleUntil(() -> !items(latest).isEmpty());
		Activity chat = open(group.findViewById(R.id.btn_group_chat));
		assertTrue(chat instanceof ChatRoomActivity);
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("周六的辅食讲座大家去吗？");
		chat.findViewById(R.id.btn_send).performClick();
		ListView messages = list(chat, R.id.lv_track_chat);
		// Sending is done once the typed text is found as a ChatRoomMessage in the chat list.
		idleUntil(() -> positionOf(messages, item -> "周六的辅食讲座大家去吗？"
				.equals(((com.oblerio.yixin.core.model.ChatRoomMessage) item).getMesssage())) >= 0);
	}
}
