package com.oblerio.yixin;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;

import com.oblerio.yixin.core.BusinessLogic;

/**
 * Base of the tests that run the app: Robolectric creates the manifest's Application for each
 * test. What one Application start sets up process-wide is given back afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static final Thread.UncaughtExceptionHandler systemHandler = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void releaseApp() {
		BusinessLogic.release();
		Thread.setDefaultUncaughtExceptionHandler(systemHandler);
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
}
