/*
 * Drives the app through the doctor screens as a logged-in user would, then checks what each
 * screen shows. The home helpers log in and wait for the push-tag broadcast. The tap helpers then
 * find a row by its visible text, wait until it is there, click it and build the screen that the
 * click started. The doctors helper chains these taps from region to hospital to department. The
 * follow test keeps two doctor's-room activities in ActivityControllers, so that it can move the
 * first one through its lifecycle by hand while the second is used.
 */
package com.oblerio.yixin.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushConstants;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.oblerio.yixin.AppTest;
import com.oblerio.yixin.Screens;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.Feed;
import com.oblerio.yixin.server.User;
import com.oblerio.yixin.ui.activities.DoctorRoomActivity;
import com.oblerio.yixin.ui.activities.FindDoctorByPosition;
import com.oblerio.yixin.ui.activities.HomeActivity;
import com.oblerio.yixinhealthy.R;

/** Finding doctors from the services tab, the doctor's room with its tabs, and my doctors. */
public class DoctorsTest extends AppTest {

	/** Logs a new user in, as home(User) does. */
	private static HomeActivity home(String mobile) throws Exception {
		return home(serverUser(mobile, "pw"));
	}

	/** Logs the user in and waits until Home has set the push tag, after which a chosen tab stays. */
	private static HomeActivity home(User user) throws Exception {
		HomeActivity home = logIn(user.mobile, user.password);
		Application app = RuntimeEnvironment.getApplication();
		// Scans every broadcast sent since the app started, so a tag broadcast sent before the
		// wait began still ends it. The tag must contain exactly "yuge" followed by the user's
		// uuid.
		idleUntil(() -> shadowOf(app).getBroadcastIntents().stream()
				.map(sent -> sent.getStringArrayListExtra(PushConstants.EXTRA_SUCCESS_TAGS))
				.anyMatch(tags -> tags != null && tags.contains("yuge" + user.uuid)));
		return home;
	}

	/** The find-doctor screen, from the services tab. */
	private static Activity findDoctor(HomeActivity home) throws Exception {
		((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(HomeActivity.TabNum.SERVICE);
		// The service tab's views appear only after the tab switch has been processed on the
		// looper, so clicking at once would find no view.
		idleUntil(() -> home.findViewById(R.id.tv_find_doctor) != null);
		return open(home.findViewById(R.id.tv_find_doctor));
	}

	/**
	 * Searches depth-first: a TextView matches only when its whole text equals the text, a
	 * ViewGroup matches when any descendant does, and every other view never matches.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString().equals(text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Inflates each row afresh (no convert view) and returns the first position whose row shows
	 * the text. It skips null items and gives -1 when there is no adapter yet or no row matches,
	 * which keeps a waiting caller polling.
	 */
	private static int rowShowing(AdapterView<?> list, String text) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) != null && shows(list.getAdapter().getView(i, null, list), text)) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the row of a list or grid that shows the text, once it is there. */
	private static void tapRow(Activity screen, int id, String text) throws Exception {
		View view = screen.findViewById(id);
		// The pull-to-refresh widget wraps the real list, so for it the inner list is fetched. Any
		// other id is cast directly and must already be an AdapterView.
		AdapterView<?> list = view instanceof PullToRefreshListView ? list(screen, id) : (AdapterView<?>) view;
		idleUntil(() -> rowShowing(list, text) >= 0);
		// Looked up again because the wait only answers whether the row exists, not where it is.
		int position = rowShowing(list, text);
		// Hands the click listener the same view, position and adapter id that a real tap on the
		// row would give it.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	/** Taps the row that shows the text and gives the screen it opens. */
	private static <T extends Activity> T tap(Activity screen, int id, String text) throws Exception {
		tapRow(screen, id, text);
		// The caller's T decides the screen type, and the cast is unchecked, so a wrong T fails
		// only where the result is used.
		return Screens.launch(startedScreen());
	}

	/** The doctors of a department of a hospital of a region, as the user picks them. */
	private static Activity doctors(HomeActivity home, String region, String hospital, String department) throws Exception {
		// Each tap opens the next level: the region list gives hospitals, a hospital gives its
		// departments grid, and a department gives its doctor list.
		Activity hospitals = tap(findDoctor(home), R.id.lv_positions, region);
		return tap(tap(hospitals, R.id.lv_hospital, hospital), R.id.gv_departments, department);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Taps a tab of the doctor's room. */
	private static void roomTab(Activity room, int tab) {
		((ViewGroup) ((ViewGroup) room.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(tab).performClick();
	}

	@Test
	public void findADoctorByRegionHospitalAndDepartmentAndVisitTheRoomsThreeTabs() throws Exception {
		Activity doctors = doctors(home("13800001201"), "北京", "北京协和医院", "心血管内科");
		assertEquals("心血管内科", text(doctors, R.id.center_tv));
		Activity room = tap(doctors, R.id.lv_doctors, "王建国");
		assertEquals("王建国 医生", text(room, R.id.tv_name));
		assertEquals("医院 北京协和医院", text(room, R.id.tv_hospital));
		assertEquals("职称 主任医师", text(room, R.id.tv_title));

		// The school, time and awards fields fill in after the header fields, so the test waits on
		// the school before it checks the other two.
		idleUntil(() -> "北京大学医学部".equals(text(room, R.id.tv_school)));
		assertEquals("1990-09 -- 1998-07", text(room, R.id.tv_time));
		assertEquals("北京市科学技术进步奖二等奖", text(room, R.id.tv_awards));

		roomTab(room, 1);
		AdapterView<?> services = (AdapterView<?>) room.findViewById(R.id.gv_order);
		idleUntil(() -> services.getAdapter().getCount() == 1); // only consult tracking (103) is offered here

		roomTab(room, 2);
		// The feed list exists only after the third tab has been selected and laid out.
		idleUntil(() -> room.findViewById(R.id.lv_feeds) != null);
		ListView feeds = list(room, R.id.lv_feeds);
		idleUntil(() -> items(feeds).size() == 2);
		assertTrue(((Feed) items(feeds).get(0)).getContent().startsWith("夏季天气炎热"));
	}

	@Test
	public void searchADoctorByName() throws Exception {
		Activity find = findDoctor(home("13800001202"));
		EditText name = (EditText) find.findViewById(R.id.et_search_text);
		name.setText("李秀");
		// Pressing Enter in the search box, rather than tapping a button, starts the results
		// screen.
		name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Activity found = Screens.launch(startedScreen());
		assertEquals("李秀 的搜索结果", text(found, R.id.center_tv));
		assertEquals(1, items(list(found, R.id.lv_doctors)).size());
		// the list came with the search; pulling it down shows it again and the pull ends
		PullToRefreshListView pull = (PullToRefreshListView) found.findViewById(R.id.lv_doctors);
		pullDown(pull);
		// Advances the main looper's clock by one second so that the pending refresh work can run
		// and end the pull.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertFalse(pull.isRefreshing());
		// The count is unchanged after the refresh, so the pull neither dropped nor duplicated the
		// single result.
		assertEquals(1, items(list(found, R.id.lv_doctors)).size());
		Activity room = tap(found, R.id.lv_doctors, "李秀兰");
		assertEquals("李秀兰 医生", text(room, R.id.tv_name));
		assertEquals("医院 北京协和医院", text(room, R.id.tv_hospital));
	}

	@Test
	public void theRegionScreenThatTheSystemRecreatesStillOpensARegion() throws Exception {
		HomeActivity home = home("13800001205");
		((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(HomeActivity.TabNum.SERVICE);
		idleUntil(() -> home.findViewById(R.id.tv_find_doctor) != null);
		// Only clicked, not opened, so that the started intent can be built into a controller that
		// supports recreate.
		home.findViewById(R.id.tv_find_doctor).performClick();
		ActivityController<FindDoctorByPosition> regions = Robolectric
				.buildActivity(FindDoctorByPosition.class, startedScreen()).setup();
		// Destroys and rebuilds the region screen as the system would. The taps below then prove
		// the rebuilt screen still has a working list and click handling.
		regions.recreate();
		Activity hospitals = tap(regions.get(), R.id.lv_positions, "北京");
		tapRow(hospitals, R.id.lv_hospital, "北京协和医院");
	}

	@Test
	public void followTheDoctorAndSeeThemInMyDoctorsThenUnfollow() throws Exception {
		HomeActivity home = home("13800001203");
		tapRow(doctors(home, "上海", "上海瑞金医院", "心血管内科"), R.id.lv_doctors, "张明");
		// Built through a controller instead of launched, so that it can later be paused, stopped,
		// restarted and resumed by hand.
		ActivityController<DoctorRoomActivity> first = Robolectric.buildActivity(DoctorRoomActivity.class, startedScreen()).setup();
		TextView follow = (TextView) first.get().findViewById(R.id.bt_follow);
		idleUntil(() -> !text(first.get(), R.id.tv_school).isEmpty());
		Screens.nextStarted(500);
		assertEquals("关注", follow.getText().toString());
		follow.performClick();
		idleUntil(() -> "取消关注".equals(follow.getText().toString()));
		assertEquals("成功关注该医生", latestToast());
		// Leaves the first room created but stopped, as when another screen covers it.
		first.pause().stop();

		Activity mine = open(home.findViewById(R.id.ll_my_doctor));
		ListView myDoctors = (ListView) mine.findViewById(R.id.lv_doctors);
		idleUntil(() -> myDoctors.getAdapter() != null);
		// Exactly one followed doctor, the one followed just above.
		assertEquals(1, myDoctors.getAdapter().getCount());
		Activity second = tap(mine, R.id.lv_doctors, "张明");
		TextView unfollow = (TextView) second.findViewById(R.id.bt_follow);
		idleUntil(() -> !text(second, R.id.tv_school).isEmpty());
		Screens.nextStarted(500); // the room asks for the follow state twice (create, resume)
		assertEquals("取消关注", unfollow.getText().toString());
		unfollow.performClick();
		idleUntil(() -> "关注".equals(unfollow.getText().toString()));
		assertEquals("成功取消关注", latestToast());

		// Back in the first room, which asks for the follow state again.
		first.restart().resume();
		// The resume makes the first room ask again, so its button must change back without being
		// clicked.
		idleUntil(() -> "关注".equals(follow.getText().toString()));
		ListView none = (ListView) open(home.findViewById(R.id.ll_my_doctor)).findViewById(R.id.lv_doctors);
		idleUntil(() -> none.getAdapter() != null);
		assertEquals(0, none.getAdapter().getCount());
	}

	@Test
	public void pullUpTheDoctorsFeedForTheFeedsAfterTheFirstTwenty() throws Exception {
		// the doctor 刘芳 writes 22 feeds in the clinic, then looks at the own room
		HomeActivity home = home(SERVER.store().userByMobile("13900000205"));
		// A one-element array lets the handler and the lambda share a counter that they can
		// change.
		int[] posted = { 0 };
		Handler replies = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Only replies whose arg2 is 1 are counted, so the wait below needs 22 of them.
				posted[0] += msg.arg2 == 1 ? 1 : 0;
			}
		};
		for (int i = 1; i <= 22; i++) {
			BusinessLogic.uploadPublicFeed(new YHandler(replies, 0), "第" + i + "条", null, "0", 305, false);
		}
		idleUntil(() -> posted[0] == 22);
		Activity room = tap(doctors(home, "北京", "北京儿童医院", "儿科"), R.id.lv_doctors, "刘芳");
		roomTab(room, 2);
		idleUntil(() -> room.findViewById(R.id.lv_feeds) != null);
		ListView feeds = list(room, R.id.lv_feeds);
		// The room's first page holds 20 feeds, so 2 of the 22 are still left to load.
		idleUntil(() -> items(feeds).size() == 20);
		pullUp((PullToRefreshListView) room.findViewById(R.id.lv_feeds));
		idleUntil(() -> items(feeds).size() > 20);
		// 20 from the first page plus the 2 that the pull-up loaded gives exactly 22, with nothing
		// repeated.
		assertEquals(22, items(feeds).size());
	}
}
