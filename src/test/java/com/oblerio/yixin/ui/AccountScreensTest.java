/*
 * Drives the splash, intro, registration, login and password-reset screens through real clicks,
 * with each request answered by the test server SERVER, whose user store, SMS codes and mail log
 * the tests inspect afterwards. Each flow starts from the launcher through AppTest helpers.
 * Replies arrive on other threads, so the tests wait with idleUntil, which runs the main looper
 * until a hint text, a toast or a server-side change appears.
 */
package com.oblerio.yixin.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.oblerio.yixin.AppTest;
import com.oblerio.yixin.Screens;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.ui.activities.HomeActivity;
import com.oblerio.yixin.ui.activities.LoginActivity;
import com.oblerio.yixin.ui.activities.RegisterActivity;
import com.oblerio.yixin.ui.activities.ResetPasswordActivity;
import com.oblerio.yixin.ui.activities.WelcomeViewPagerActivity;
import com.oblerio.yixinhealthy.R;

/** The account screens, from the launcher on, against the server stand-in. */
public class AccountScreensTest extends AppTest {

	/**
	 * Names the activity class that an intent targets, for comparing which screen the app started.
	 */
	private static String screenOf(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void splashGoesToTheIntroWithoutAnAccountAndHomeWithOne() throws Exception {
		Screens.launcher();
		assertEquals(WelcomeViewPagerActivity.class.getName(), screenOf(startedScreen()));

		// A stored account with auto-login turns the splash screen's next step from the intro to
		// Home, as the second launcher start shows.
		BusinessLogic.addAccount("13900000001", "secret", "mobile", true);
		Screens.launcher();
		assertEquals(HomeActivity.class.getName(), screenOf(startedScreen()));
	}

	@Test
	public void introOpensLogInAndRegister() throws Exception {
		assertTrue(fromIntro(R.id.bt_login) instanceof LoginActivity);
		assertTrue(fromIntro(R.id.bt_register) instanceof RegisterActivity);
	}

	@Test
	public void registerWithPhoneAndSmsCode() throws Exception {
		final Activity register = fromIntro(R.id.bt_register);
		final TextView hint = (TextView) register.findViewById(R.id.tv_hint);
		// With the phone field empty, the click sets the hint text checked below.
		register.findViewById(R.id.send_verification_code).performClick();
		assertEquals("请输入手机号码", hint.getText().toString());

		String phone = "13900000002";
		((EditText) register.findViewById(R.id.phone_number)).setText(phone);
		register.findViewById(R.id.send_verification_code).performClick();
		idleUntil(() -> hint.getText().toString().startsWith("短信已发送"));
		// The server records each SMS code it sends, so the test reads the real one back.
		String code = SERVER.lastSmsCode(phone);

		((EditText) register.findViewById(R.id.verification_code)).setText("000000".equals(code) ? "111111" : "000000");
		((EditText) register.findViewById(R.id.password1)).setText("pw123456");
		((EditText) register.findViewById(R.id.password2)).setText("pw123456");
		register.findViewById(R.id.finish).performClick();
		idleUntil(() -> hint.getText().toString().contains("验证码"));
		// The wrong code must not create the user on the server.
		assertNull(SERVER.store().userByMobile(phone));

		((EditText) register.findViewById(R.id.verification_code)).setText(code);
		register.findViewById(R.id.finish).performClick();
		// A successful registration goes straight to Home, stores the password on the server and
		// makes the new phone number the current account.
		assertEquals(HomeActivity.class.getName(), screenOf(startedScreen()));
		assertEquals("pw123456", SERVER.store().userByMobile(phone).password);
		assertEquals(phone, BusinessLogic.getCurrentEmail());
	}

	@Test
	public void logInStoresTheAccountAndAWrongPasswordIsRefused() throws Exception {
		serverUser("13900000003", "right-pw");
		Activity login = fromIntro(R.id.bt_login);
		((EditText) login.findViewById(R.id.login_username)).setText("13900000003");
		((EditText) login.findViewById(R.id.login_password)).setText("wrong-pw");
		login.findViewById(R.id.bt_login).performClick();
		// The refusal shows as a toast, and no account is stored locally.
		idleUntil(() -> "用户名密码错误，请重新输入".equals(latestToast()));
		assertEquals(0, BusinessLogic.getAccountNum());

		assertTrue(logIn("13900000003", "right-pw") instanceof HomeActivity);
		assertEquals("13900000003", BusinessLogic.getCurrentEmail());
	}

	@Test
	public void resetAForgottenPasswordByPhoneCodeAndByEmail() throws Exception {
		serverUser("13900000004", "forgotten").email = "reset@example.com";
		Activity login = fromIntro(R.id.bt_login);
		login.findViewById(R.id.tv_resetpwd).performClick();
		final Activity reset = Screens.launch(startedScreen());

		final TextView hint = (TextView) reset.findViewById(R.id.tv_hint);
		((EditText) reset.findViewById(R.id.phone_number)).setText("13900000004");
		reset.findViewById(R.id.send_verification_code).performClick();
		// The hint changes once the server has answered the code request, so the code can only be
		// read after this wait.
		idleUntil(() -> hint.getText().toString().startsWith("如果一分钟内"));
		((EditText) reset.findViewById(R.id.verification_code)).setText(SERVER.lastSmsCode("13900000004"));
		((EditText) reset.findViewById(R.id.password1)).setText("renewed");
		((EditText) reset.findViewById(R.id.password2)).setText("renewed");
		reset.findViewById(R.id.reset_password).performClick();
		// The password change is checked on the server first, then the toast the screen shows for
		// it.
		idleUntil(() -> "renewed".equals(SERVER.store().userByMobile("13900000004").password));
		idleUntil(() -> latestToast() != null && latestToast().startsWith("密码修改成功"));

		((EditText) reset.findViewById(R.id.edit_email)).setText("nobody@example.com");
		reset.findViewById(R.id.find_password).performClick();
		// An unknown address is refused with a toast; a registered one makes the server record a
		// mail to it.
		idleUntil(() -> "该邮箱未注册".equals(latestToast()));
		((EditText) reset.findViewById(R.id.edit_email)).setText("reset@example.com");
		reset.findViewById(R.id.find_password).performClick();
		idleUntil(() -> SERVER.mails().stream().anyMatch(m -> m.to().equals("reset@example.com")));
	}

	@Test
	public void leavingTheResetScreenRightAfterASuccessfulResetDoesNotCrash() throws Exception {
		serverUser("13900000005", "forgotten");
		fromIntro(R.id.bt_login).findViewById(R.id.tv_resetpwd).performClick();
		// The controller is kept so the screen can later be driven through pause, stop and
		// destroy, which Screens.launch does not expose.
		ActivityController<ResetPasswordActivity> screen =
				Robolectric.buildActivity(ResetPasswordActivity.class, startedScreen()).setup();
		Activity reset = screen.get();
		((EditText) reset.findViewById(R.id.phone_number)).setText("13900000005");
		reset.findViewById(R.id.send_verification_code).performClick();
		idleUntil(() -> SERVER.lastSmsCode("13900000005") != null);
		((EditText) reset.findViewById(R.id.verification_code)).setText(SERVER.lastSmsCode("13900000005"));
		((EditText) reset.findViewById(R.id.password1)).setText("renewed");
		((EditText) reset.findViewById(R.id.password2)).setText("renewed");
		reset.findViewById(R.id.reset_password).performClick();
		idleUntil(() -> latestToast() != null && latestToast().startsWith("密码修改成功"));

		// the user leaves before the screen closes itself 3 s after the reset
		screen.pause().stop().destroy();
		// Four seconds of looper time let the close scheduled after the reset run against the
		// destroyed screen; the test passes if that throws nothing and the new password is kept.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("renewed", SERVER.store().userByMobile("13900000005").password);
	}
}
