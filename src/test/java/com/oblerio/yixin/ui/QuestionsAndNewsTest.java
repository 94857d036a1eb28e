/*
 * Drives the questions tab and the news list of the home screen through Robolectric, against the
 * SERVER and helpers of AppTest. Each test logs in a fresh user through home, then works tabs
 * through tab and shown, which wait for the tab's fragment view. Screens that the app starts are
 * taken from startedScreen and launched by hand, so the test decides when each one exists.
 * QuestionDetailsActivity is paused and stopped while a reply screen is in front, then restarted
 * and resumed, as the platform would do. The sharing test sets the static ShareSDK outcome and
 * puts it back to the error outcome in a finally block, since every later test sees it.
 */
package com.oblerio.yixin.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.baidu.android.pushservice.PushConstants;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.oblerio.yixin.AppTest;
import com.oblerio.yixin.Screens;
import com.oblerio.yixin.core.model.News;
import com.oblerio.yixin.core.model.YugeAnswer;
import com.oblerio.yixin.core.model.YugeQuestion;
import com.oblerio.yixin.server.User;
import com.oblerio.yixin.ui.activities.HomeActivity;
import com.oblerio.yixin.ui.activities.QuestionDetailsActivity;
import com.oblerio.yixinhealthy.R;

/** Questions and answers, topics, and the health news with sharing, from the home tabs on. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuestionsAndNewsTest extends AppTest {

	/**
	 * Logs a new user in. Home then logs in once more and turns to the tab that its intent names;
	 * it sets the user's push tag just before, so a tab chosen after that stays.
	 */
	private static HomeActivity home(User user) throws Exception {
		// logIn gives the home activity; the wait below reads the broadcasts that the
		// application's shadow has recorded.
		HomeActivity home = logIn(user.mobile, user.password);
		Application app = RuntimeEnvironment.getApplication();
		// A broadcast without the success-tags extra gives null and is skipped; the wait ends only
		// at one whose tags hold "yuge" followed by this user's uuid.
		idleUntil(() -> shadowOf(app).getBroadcastIntents().stream()
				.map(sent -> sent.getStringArrayListExtra(PushConstants.EXTRA_SUCCESS_TAGS))
				.anyMatch(tags -> tags != null && tags.contains("yuge" + user.uuid)));
		return home;
	}

	/** Taps a home tab and gives its view. */
	private static View tab(HomeActivity home, int tab) throws Exception {
		((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
		// setCurrentTab may attach the fragment later, so the view is read through shown, which
		// waits for it.
		return shown(home, tab);
	}

	/** The view of a home tab, once the tab is shown. */
	private static View shown(HomeActivity home, int tab) throws Exception {
		FragmentTabHost tabs = (FragmentTabHost) home.findViewById(android.R.id.tabhost);
		FragmentManager fragments = home.getSupportFragmentManager();
		// Both the fragment and its view are checked, because the fragment can be found by its tag
		// before its view has been created, and getView then gives null.
		idleUntil(() -> tabs.getCurrentTab() == tab && fragments.findFragmentByTag(HomeActivity.fragmentTags[tab]) != null
				&& fragments.findFragmentByTag(HomeActivity.fragmentTags[tab]).getView() != null);
		return fragments.findFragmentByTag(HomeActivity.fragmentTags[tab]).getView();
	}

	/** The tag of a flow of topic tags that shows this name. */
	private static View tag(ViewGroup flow, String name) {
		// Children are scanned in order, so if two tags show the same name the first is returned;
		// every child is cast to TextView.
		for (int i = 0; i < flow.getChildCount(); i++) {
			if (name.equals(((TextView) flow.getChildAt(i)).getText().toString())) {
				return flow.getChildAt(i);
			}
		}
		// A missing name fails the test here instead of giving null to the caller.
		throw new AssertionError("no tag " + name);
	}

	/** Taps a topic of the topic picker's catalogue. */
	private static void pickTopic(Activity picker, String name) throws Exception {
		ListView catalog = (ListView) picker.findViewById(R.id.tag_list);
		// The catalogue has no adapter until its topics have loaded.
		idleUntil(() -> catalog.getAdapter() != null);
		for (int i = 0; i < catalog.getAdapter().getCount(); i++) {
			// Each row from row() holds its own flow of topic tags; the search stops at the first
			// match over all rows.
			ViewGroup flow = (ViewGroup) row(catalog, i).findViewById(R.id.flowLayout);
			for (int j = 0; j < flow.getChildCount(); j++) {
				if (name.equals(((TextView) flow.getChildAt(j)).getText().toString())) {
					flow.getChildAt(j).performClick();
					return;
				}
			}
		}
		throw new AssertionError("no topic " + name);
	}

	/** Chooses an entry of the question type menu above the question list. */
	private static void menu(View questions, String entry) {
		// Clicking the spinner opens a popup, and the content view of the latest popup window is
		// taken as the menu's list.
		questions.findViewById(R.id.spinner_question_type).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The first item whose text contains entry is clicked, so entry must not also be part of
		// an earlier item's text.
		shadowOf(menu).clickFirstItemContainingText(entry);
	}

	/** Opens the question with this title from the questions tab. */
	private static ActivityController<QuestionDetailsActivity> details(HomeActivity home, String title) throws Exception {
		tab(home, 3);
		ListView list = list(home, R.id.lv_content);
		Predicate<Object> asked = item -> title.equals(((YugeQuestion) item).getTitle());
		// The position is looked up again at the click, since the list may change while the test
		// waits.
		idleUntil(() -> positionOf(list, asked) >= 0);
		shadowOf(list).performItemClick(positionOf(list, asked));
		// The item click only records an intent; the details screen is built from it and run
		// through setup, and its controller is returned so the caller can pause and restart it.
		return Robolectric.buildActivity(QuestionDetailsActivity.class, startedScreen()).setup();
	}

	/** Waits until the answers that the question screen asked for have arrived. */
	private static void loaded(Activity question) throws Exception {
		// The progress bar turning GONE marks that the request has ended.
		idleUntil(() -> question.findViewById(R.id.loading_progressBar).getVisibility() == View.GONE);
	}

	@Test
	public void askAQuestionWithATopicAndAPictureAndFindItInTheList() throws Exception {
		HomeActivity home = home(serverUser("13800001101", "pw"));
		View questions = tab(home, 3);
		Activity ask = open(questions.findViewById(R.id.ask_question));
		((EditText) ask.findViewById(R.id.question_title)).setText("血压偏高怎么办");
		((EditText) ask.findViewById(R.id.question_content)).setText("早上量了150/95");
		ViewGroup tags = (ViewGroup) ask.findViewById(R.id.flowLayout);
		// The last child of the tag flow opens the topic picker; its intent is taken and the
		// picker launched by hand.
		tags.getChildAt(tags.getChildCount() - 1).performClick();
		Intent pick = startedScreen();
		Activity picker = Screens.launch(pick);
		pickTopic(picker, "高血压");
		picker.findViewById(R.id.right_tv).performClick();
		// returnResult hands the picker's result to the ask screen for the pick intent, after
		// which the chosen topic shows as a tag in the same flow.
		returnResult(ask, pick, picker);
		assertNotNull(tag(tags, "高血压"));

		Activity pictures = open(ask.findViewById(R.id.right_tv));
		pictures.findViewById(R.id.btn_upload_pic).performClick();
		// choose(1) answers the dialog that the upload button opens; a gallery ACTION_PICK intent
		// is expected next.
		choose(1);
		Intent gallery = startedScreen();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// The gallery result is faked with the file URI of a red test picture.
		shadowOf(pictures).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture("question.jpg", Color.RED))));
		GridView grid = (GridView) pictures.findViewById(R.id.image_list);
		idleUntil(() -> grid.getAdapter().getCount() == 1);
		pictures.findViewById(R.id.right_tv).performClick();

		// Publishing starts a new HomeActivity, which is launched here and waited on for tab 3.
		HomeActivity back = Screens.launch(startedScreen());
		shown(back, 3);
		ListView list = list(back, R.id.lv_content);
		idleUntil(() -> !items(list).isEmpty());
		// The new question is expected first in the list.
		YugeQuestion mine = (YugeQuestion) items(list).get(0);
		assertEquals("血压偏高怎么办", mine.getTitle());
		assertEquals("高血压", mine.getQuestionTopicList().get(0).getTopicName());
		// The stored content is the typed text followed by a picture marker with an http URL
		// ending "!feed:pic"; the brackets are escaped for the regex.
		assertTrue(mine.getRawContent().matches("早上量了150/95\\[pic:http://.*!feed:pic\\]"));
	}

	@Test
	public void searchTheQuestionsForAWord() throws Exception {
		User other = serverUser("13800001103", "pw");
		// Two questions by another user; only the one whose title holds the search word must be
		// found.
		SERVER.question(other.uuid, "孩子夜里咳嗽怎么办", "三岁，咳了一周", 203);
		SERVER.question(other.uuid, "睡前喝牛奶好吗", "", 303);
		View questions = tab(home(serverUser("13800001102", "pw")), 3);
		Activity search = open(questions.findViewById(R.id.search_question));
		EditText words = (EditText) search.findViewById(R.id.search_content);
		words.setText("咳嗽");
		// Sending IME_ACTION_SEARCH acts like the keyboard's search key.
		words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView found = list(search, R.id.group_list);
		idleUntil(() -> !items(found).isEmpty());
		assertEquals(1, items(found).size());
		assertEquals("孩子夜里咳嗽怎么办", ((YugeQuestion) items(found).get(0)).getTitle());
	}

	@Test
	public void followAQuestionAnswerItAndSeeTheAnswer() throws Exception {
		User asker = serverUser("13800001105", "pw");
		SERVER.question(asker.uuid, "膝盖疼适合游泳吗", "", 302);
		HomeActivity home = home(serverUser("13800001104", "pw"));
		View questions = tab(home, 3);
		ListView list = list(home, R.id.lv_content);
		Predicate<Object> knee = item -> "膝盖疼适合游泳吗".equals(((YugeQuestion) item).getTitle());
		idleUntil(() -> positionOf(list, knee) >= 0);
		shadowOf(list).performItemClick(positionOf(list, knee));
		ActivityController<QuestionDetailsActivity> details = Robolectric
				.buildActivity(QuestionDetailsActivity.class, startedScreen()).setup();
		Activity question = details.get();

		TextView follow = (TextView) question.findViewById(R.id.btn_follow);
		follow.performClick();
		// The button's text turns to "已关注" once the follow has gone through.
		idleUntil(() -> follow.getText().toString().equals("已关注"));

		Activity reply = open(question.findViewById(R.id.btn_i_answer));
		// The question screen is stopped while the reply screen is in front and is restarted only
		// after the reply finishes.
		details.pause().stop();
		((EditText) reply.findViewById(R.id.answer_content)).setText("可以，水中运动对膝盖负担小");
		reply.findViewById(R.id.publish_answer).performClick();
		// The reply screen finishing marks that the answer was published.
		idleUntil(reply::isFinishing);
		details.restart().resume();
		ListView answers = list(question, R.id.listview_answer);
		idleUntil(() -> !items(answers).isEmpty());
		assertEquals("可以，水中运动对膝盖负担小", ((YugeAnswer) items(answers).get(0)).getContent());

		menu(questions, "我关注的问题");
		// After the filter only the followed question should remain, and it should carry a best
		// answer, namely the one just published.
		idleUntil(() -> items(list).size() == 1 && ((YugeQuestion) items(list).get(0)).getBestAnswer() != null);
		assertTrue(knee.test(items(list).get(0)));
	}

	@Test
	public void followATopicThenUnfollowIt() throws Exception {
		User me = serverUser("13800001106", "pw");
		HomeActivity home = home(me);
		View questions = tab(home, 3);
		menu(questions, "设置关注话题");
		pickTopic(Screens.launch(startedScreen()), "睡眠");
		// Equality with a one-item list means that exactly this topic is followed.
		idleUntil(() -> SERVER.followedTopics(me.uuid).equals(Arrays.asList("睡眠")));

		menu(questions, "设置关注话题");
		Activity picker = Screens.launch(startedScreen());
		// The picker's select_topic holds the followed topics, each child with a name and a delete
		// button.
		ViewGroup mine = (ViewGroup) picker.findViewById(R.id.select_topic);
		idleUntil(() -> mine.getChildCount() == 1);
		assertEquals("睡眠", ((TextView) mine.getChildAt(0).findViewById(R.id.topic_name)).getText().toString());
		mine.getChildAt(0).findViewById(R.id.delete_btn).performClick();
		idleUntil(() -> SERVER.followedTopics(me.uuid).isEmpty());
		assertEquals(0, mine.getChildCount());
	}

	@Test
	public void readANewsItemAndShareItAndTheShareReportsToItsListener() throws Exception {
		// lv_news is read from the home activity without changing tabs.
		ListView news = list(home(serverUser("13800001107", "pw")), R.id.lv_news);
		Predicate<Object> salt = item -> "控盐小妙招：每天不超过6克".equals(((News) item).getTitle());
		idleUntil(() -> positionOf(news, salt) >= 0);
		shadowOf(news).performItemClick(positionOf(news, salt));
		Activity item = Screens.launch(startedScreen());
		assertEquals("控盐小妙招：每天不超过6克", ((TextView) item.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("2015-06-20 14:00", ((TextView) item.findViewById(R.id.tv_time)).getText().toString());

		ShareSDK.setOutcome(ShareSDK.OUTCOME_COMPLETE);
		try {
			item.findViewById(R.id.in_header).findViewById(R.id.tv_right).performClick();
			// choose(0) picks the first entry of the share dialog; the assertion below expects
			// Wechat.
			choose(0);
			idleUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// The outcome is static, so it is reset even if the wait fails.
			ShareSDK.setOutcome(ShareSDK.OUTCOME_ERROR);
		}
		assertEquals(Wechat.NAME, ShareSDK.getLastSharePlatform());
		assertEquals("http://www.healthnews.example/news/getNewsById/1002.htm", ShareSDK.getLastShareParams().getUrl());
	}

	@Test
	public void publishTooLongAnAnswerThenShortenItAndPublishAgain() throws Exception {
		User asker = serverUser("13800001109", "pw");
		SERVER.question(asker.uuid, "久坐腰酸怎么缓解", "", 302);
		ActivityController<QuestionDetailsActivity> details = details(home(serverUser("13800001108", "pw")), "久坐腰酸怎么缓解");
		Activity reply = open(details.get().findViewById(R.id.btn_i_answer));
		details.pause().stop();
		EditText answer = (EditText) reply.findViewById(R.id.answer_content);
		// 3001 characters, one more than the limit that the toast names.
		answer.setText("动".repeat(3001));
		reply.findViewById(R.id.publish_answer).performClick();
		idleUntil(() -> "回答内容不能超过3000个字".equals(latestToast()));
		// The rejected reply screen stays open, so the same text field is reused.
		answer.setText("每小时起来走动几分钟");
		reply.findViewById(R.id.publish_answer).performClick();
		idleUntil(reply::isFinishing);
		details.restart().resume();
		ListView answers = list(details.get(), R.id.listview_answer);
		idleUntil(() -> !items(answers).isEmpty());
		assertEquals("每小时起来走动几分钟", ((YugeAnswer) items(answers).get(0)).getContent());
	}

	@Test
	public void pullUpTheAnswersThenLeaveTheReplyScreenAndEachAnswerShowsOnce() throws Exception {
		User asker = serverUser("13800001111", "pw");
		SERVER.question(asker.uuid, "晚饭后散步好吗", "", 302);
		ActivityController<QuestionDetailsActivity> details = details(home(serverUser("13800001110", "pw")), "晚饭后散步好吗");
		Activity question = details.get();
		Activity reply = open(question.findViewById(R.id.btn_i_answer));
		details.pause().stop();
		((EditText) reply.findViewById(R.id.answer_content)).setText("饭后半小时再走");
		reply.findViewById(R.id.publish_answer).performClick();
		idleUntil(reply::isFinishing);
		details.restart().resume();
		ListView answers = list(question, R.id.listview_answer);
		idleUntil(() -> items(answers).size() == 1);

		PullToRefreshListView pulled = (PullToRefreshListView) question.findViewById(R.id.listview_answer);
		pullUp(pulled);
		// A pull-up puts the list into the refreshing state.
		assertTrue(pulled.isRefreshing()); // the next page is asked for
		loaded(question);
		Activity again = open(question.findViewById(R.id.btn_i_answer));
		details.pause().stop();
		// Nothing typed, so leaving closes the screen without publishing.
		again.findViewById(R.id.left_tv).performClick(); // nothing typed: the screen closes
		assertTrue(again.isFinishing());
		details.restart().resume();
		loaded(question);
		// After the extra page load and the reload on return, the single answer must still appear
		// only once.
		assertEquals(1, items(answers).size());
	}
}
