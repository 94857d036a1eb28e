package com.oblerio.yixin;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;

/**
 * The app's start (see the README): the server stand-in runs on 127.0.0.1 (AppTest), Robolectric
 * creates the manifest's Application and launches the manifest's launcher; each screen the app
 * goes on to is followed and printed with its texts, and the last one is saved as a PNG under
 * target/. Run with: mvn -B test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		System.out.println("server stand-in: " + SERVER.url());
		Activity screen = Screens.launcher();
		print(screen);
		for (Intent next; (next = Screens.nextStarted(5000)) != null;) {
			screen = Screens.launch(next);
			print(screen);
		}
		File png = new File("target/start-last-screen.png");
		Screens.savePng(screen, png);
		System.out.println("last screen saved: " + png);
	}

	private static void print(Activity screen) {
		System.out.println("screen: " + screen.getClass().getName() + " " + Screens.texts(screen));
	}
}
