package com.oblerio.yixin;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadows.ShadowToast;

import com.loopj.android.http.AsyncHttpClient;
import com.oblerio.sharedPref.SharedPreferencesHelper;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.http.YixinClient;
import com.oblerio.yixin.core.message.MsgMan;
import com.oblerio.yixin.server.StubServer;
import com.oblerio.yixin.server.User;
import com.oblerio.yixin.utils.NotificationMan;
import com.oblerio.yixinhealthy.R;

/**
 * Base of the tests that run the app: Robolectric creates the manifest's Application for each
 * test, against the one server stand-in that the settings yixin.server and yixin.chat point at.
 * What one Application start sets up process-wide is given back afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	public static final StubServer SERVER = startServer();
	private static final Thread.UncaughtExceptionHandler systemHandler = Thread.getDefaultUncaughtExceptionHandler();

	/** Each Robolectric sandbox has its own server; the settings name this one. */
	@Before
	public void pointAtServer() {
		System.setProperty("yixin.server", SERVER.url());
		System.setProperty("yixin.chat", SERVER.chatUrl());
	}

	@After
	public void releaseApp() throws Exception {
		settle();
		BusinessLogic.release();
		Thread.setDefaultUncaughtExceptionHandler(systemHandler);
		// A new process would make these singletons anew; they hold the finished test's context.
		forget(MsgMan.class, "_instance");
		forget(NotificationMan.class, "instance");
		forget(SharedPreferencesHelper.class, "instance");
	}

	/**
	 * Lets the replies still on their way, and the tasks that parse them, reach the finished test's
	 * screens: one that came in while Robolectric sets up the next test would run there before that
	 * test's Application exists.
	 */
	private static void settle() throws Exception {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().stop();
		java.lang.reflect.Field client = YixinClient.class.getDeclaredField("client");
		client.setAccessible(true);
		java.lang.reflect.Field executor = AsyncHttpClient.class.getDeclaredField("mExecutor");
		executor.setAccessible(true);
		ThreadPoolExecutor requests = (ThreadPoolExecutor) executor.get(client.get(null));
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		long deadline = System.currentTimeMillis() + 5000;
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 200 && System.currentTimeMillis() < deadline) {
			if (requests.getActiveCount() > 0 || !requests.getQueue().isEmpty() || tasks.getActiveCount() > 0
					|| !shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).idle();
				quietSince = System.currentTimeMillis();
			}
			Thread.sleep(10);
		}
	}

	private static void forget(Class<?> singleton, String field) throws Exception {
		java.lang.reflect.Field f = singleton.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	private static StubServer startServer() {
		try {
			return StubServer.start(0);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A user registered on the server stand-in. */
	public static User serverUser(String mobile, String password) {
		User user = new User(null);
		user.mobile = mobile;
		user.password = password;
		return SERVER.store().addUser(user);
	}

	/** The screen that the app starts next; fails when none is started. */
	public static Intent startedScreen() throws InterruptedException {
		Intent next = Screens.nextStarted(5000);
		if (next == null) {
			throw new AssertionError("no screen was started");
		}
		return next;
	}

	/** From the launcher through the intro to the screen behind the intro's button. */
	public static Activity fromIntro(int button) throws Exception {
		Screens.launcher();
		Activity intro = Screens.launch(startedScreen());
		intro.findViewById(button).performClick();
		return Screens.launch(startedScreen());
	}

	/** Logs in from the start as the user would, and opens the screen the login goes on to. */
	public static <T extends Activity> T logIn(String mobile, String password) throws Exception {
		Activity login = fromIntro(R.id.bt_login);
		((EditText) login.findViewById(R.id.login_username)).setText(mobile);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.bt_login).performClick();
		return Screens.launch(startedScreen());
	}

	/** Opens the screen that a click on the view starts. */
	public static <T extends Activity> T open(android.view.View clicked) throws Exception {
		clicked.performClick();
		return Screens.launch(startedScreen());
	}

	/** Destroys a screen as the system does once it has finished. */
	public static void destroy(Activity screen) {
		new android.app.Instrumentation().callActivityOnDestroy(screen);
	}

	/** Hands the result that a finished screen set back to the screen that started it. */
	public static void returnResult(Activity caller, Intent started, Activity finished) {
		shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** Clicks the positive button of the dialog shown last. */
	public static void confirm() {
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Chooses an entry of the list dialog shown last. */
	public static void choose(int item) {
		android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		shadowOf(dialog.getListView()).performItemClick(item);
	}

	/** A JPEG picture file, as the gallery or the camera hands one over. */
	public static java.io.File picture(String name, int color) throws Exception {
		java.io.File file = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
			bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** The list inside a pull-to-refresh list (its positions count one header first). */
	public static android.widget.ListView list(Activity screen, int id) {
		return ((com.handmark.pulltorefresh.library.PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
	}

	/** The items that a list shows, without its headers and footers. */
	public static java.util.List<Object> items(android.widget.ListView list) {
		java.util.List<Object> items = new java.util.ArrayList<Object>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) != null) {
				items.add(list.getAdapter().getItem(i));
			}
		}
		return items;
	}

	/** The position, headers counted, of the first item that the test accepts; -1 if none. */
	public static int positionOf(android.widget.ListView list, java.util.function.Predicate<Object> test) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) != null && test.test(list.getAdapter().getItem(i))) {
				return i;
			}
		}
		return -1;
	}

	/** The row view that the list's adapter makes for a position. */
	public static android.view.View row(android.widget.ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The text of the toast shown last (the app's toasts carry their own view), or null. */
	public static String latestToast() {
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	/** Lets the main looper run until the condition holds (replies arrive from other threads). */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** A finger pulls a pull-to-refresh list down from its top and lets go. */
	public static void pullDown(android.view.View list) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // a frame lays it out
		long t = android.os.SystemClock.uptimeMillis();
		int[] ys = { 20, 60, 70, 400 }; // past the touch slop, a short pull, then past the header
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0));
		}
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, 100, 400, 0));
	}

	/** Scrolls a pull-to-refresh list to its end, pulls it up with a finger and lets go. */
	public static void pullUp(com.handmark.pulltorefresh.library.PullToRefreshListView pull) {
		android.widget.ListView list = pull.getRefreshableView();
		list.setSelection(list.getAdapter().getCount() - 2); // the last item; the footer follows it
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // a frame lays it out
		long t = android.os.SystemClock.uptimeMillis();
		float x = pull.getWidth() / 2f;
		float bottom = pull.getHeight() - 5;
		pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, bottom, 0));
		for (float y = bottom - 20; y >= 0; y -= 20) {
			pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
		}
		pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, x, 0, 0));
	}
}
