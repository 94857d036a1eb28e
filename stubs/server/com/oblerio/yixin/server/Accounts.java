/*
 * Stand-in for the app's backend (test code): accounts (notes/api.md 4.A, and B1, B2, B4).
 * SMS codes (printed on the console instead of sent), registration by mobile, login with a
 * JSESSIONID session, the current user, the first-time profile, and password reset and change.
 */
package com.oblerio.yixin.server;

import java.util.regex.Pattern;

final class Accounts {
	private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	private static final long CODE_VALID_MS = 30 * 60 * 1000L;

	private final Store store;

	Accounts(Store store) {
		this.store = store;
	}

	void register(Router router) {
		router.api("sms.sendsms", this::sendSms).open();
		router.api("user.adduserbymobile", this::registerByMobile).open();
		router.api("user.dologin", this::login).open();
		router.api("user.changepasswordbysms", this::resetBySms).open();
		router.api("user.sendresetpswdmail", this::resetByMail).open();
		router.api("user.getusergeneral", this::userGeneral);
		router.api("user.getuserinfo", this::userInfo);
		router.api("user.updateuserguideinfo", this::guideInfo);
		router.path("/user/changePasswordFromMobile.do", this::changePassword);
	}

	/** A2 data={phoneNum, smsType: RANDOMKEY (register) | RESET_PSWD}. */
	private Reply sendSms(Request req) {
		String phone = mobile(req, "phoneNum");
		boolean reset = "RESET_PSWD".equalsIgnoreCase(req.str("smsType"));
		boolean known = store.userByMobile(phone) != null;
		if (reset && !known) {
			return Reply.fail(-1, "该手机号尚未注册");
		}
		if (!reset && known) {
			return Reply.fail(-1, "该手机号已注册，请直接登录");
		}
		String code = String.format("%06d", Store.RANDOM.nextInt(1_000_000));
		store.smsCodes.put(phone, new Store.SmsCode(phone, code, reset ? "RESET_PSWD" : "RANDOMKEY",
				System.currentTimeMillis(), false));
		StubServer.log("短信（未发送）: 手机 " + phone + " 的" + (reset ? "重置密码" : "注册") + "验证码是 " + code);
		return Reply.ok();
	}

	/** A3 data={randomKey, mobileNum, password}; the reply carries the new user as userGeneral. */
	private Reply registerByMobile(Request req) {
		String phone = mobile(req, "mobileNum");
		if (store.userByMobile(phone) != null) {
			return Reply.fail(-1, "该手机号已注册，请直接登录");
		}
		checkCode(phone, req.str("randomKey"));
		String password = req.str("password");
		if (password == null || password.isEmpty()) {
			return Reply.fail(-1, "请输入密码");
		}
		User u = new User(null);
		u.mobile = phone;
		u.password = password;
		store.addUser(u);
		useCode(phone);
		StubServer.log("注册: " + phone + " -> " + u.uuid);
		return Reply.ok().put("userGeneral", u.general());
	}

	/** A1 data={value, pwd, type: email|mobile}; sets the JSESSIONID cookie. */
	private Reply login(Request req) {
		String value = req.str("value") == null ? "" : req.str("value").trim();
		User u = "email".equalsIgnoreCase(req.str("type")) ? store.userByEmail(value) : store.userByMobile(value);
		if (u == null) { // the type is only a hint: "@" in the name picks e-mail
			u = value.contains("@") ? store.userByEmail(value) : store.userByMobile(value);
		}
		String pwd = req.str("pwd");
		if (u == null || pwd == null || !pwd.equals(u.password)) {
			return Reply.fail(-1, "用户名或密码错误");
		}
		String session = store.newSession(u);
		return Reply.ok().putAll(u.general()).header("Set-Cookie", "JSESSIONID=" + session + "; Path=/; HttpOnly");
	}

	/** A4 data={phoneNum, password, randomKey}. */
	private Reply resetBySms(Request req) {
		String phone = mobile(req, "phoneNum");
		User u = store.userByMobile(phone);
		if (u == null) {
			return Reply.fail(-1, "该手机号尚未注册");
		}
		checkCode(phone, req.str("randomKey"));
		String password = req.str("password");
		if (password == null || password.isEmpty()) {
			return Reply.fail(-1, "请输入新密码");
		}
		u.password = password;
		useCode(phone);
		return Reply.ok();
	}

	/** A5 data={email}; the app shows the message of -107 only. No mail is sent: it is printed and kept. */
	private Reply resetByMail(Request req) {
		String email = req.str("email") == null ? "" : req.str("email").trim();
		if (email.isEmpty()) {
			return Reply.fail(-107, "请输入邮箱地址");
		}
		User u = store.userByEmail(email);
		if (u == null) {
			return Reply.fail(-107, "该邮箱未注册");
		}
		Store.Mail mail = new Store.Mail(System.currentTimeMillis(), u.email, "重置密码",
				u.displayName() + "，您好：您的账号 " + u.userName() + " 申请了重置密码。");
		store.mails.add(mail);
		StubServer.log("邮件（未发送）: 发往 " + mail.to() + "，" + mail.subject() + "：" + mail.body());
		return Reply.ok();
	}

	/**
	 * B1 data={}: the signed-in user's UserGeneral fields flat next to resultCode. The unused
	 * wrapper getUserGeneralByDisplayName sends data={nickName:...} for another user.
	 */
	private Reply userGeneral(Request req) {
		String nick = req.str("nickName");
		User u = req.user();
		if (nick != null) {
			u = store.users().stream().filter(x -> nick.equals(x.nickName)).findFirst().orElse(null);
			if (u == null) {
				return Reply.fail(-1, "用户不存在");
			}
		}
		return Reply.ok().putAll(u.general());
	}

	/** B2 data={}: height and weight (strings), when known. */
	private Reply userInfo(Request req) {
		return Reply.ok().put("height", req.user().height).put("weight", req.user().weight);
	}

	/** B4 data={nickName, realName, email} from UpdateUserInfoActivity. */
	private Reply guideInfo(Request req) {
		String nick = req.required("nickName", "请输入昵称");
		String real = req.required("realName", "请输入真实姓名");
		String email = req.required("email", "请输入邮箱地址");
		if (!EMAIL.matcher(email).matches()) {
			return Reply.fail(-1, "邮箱格式不正确");
		}
		User other = store.userByEmail(email);
		if (other != null && other != req.user()) {
			return Reply.fail(-1, "该邮箱已被其他账号使用");
		}
		User u = req.user();
		u.nickName = nick;
		u.realName = real;
		u.email = email;
		return Reply.ok();
	}

	/** A6 GET /user/changePasswordFromMobile.do?oldPass=&newPass= (plain parameters). */
	private Reply changePassword(Request req) {
		User u = req.user();
		String oldPass = req.str("oldPass");
		String newPass = req.str("newPass");
		if (oldPass == null || !oldPass.equals(u.password)) {
			return Reply.fail(-1, "原密码错误");
		}
		if (newPass == null || newPass.isEmpty()) {
			return Reply.fail(-1, "请输入新密码");
		}
		u.password = newPass;
		return Reply.ok();
	}

	// ---- helpers ----

	private static String mobile(Request req, String key) {
		String phone = req.required(key, "请输入手机号码");
		if (!MOBILE.matcher(phone).matches()) {
			throw new Reply.Failure(-1, "手机号码格式不正确");
		}
		return phone;
	}

	/** Fails the request unless code is the unused, unexpired code last sent to phone. */
	private void checkCode(String phone, String code) {
		if (code == null || code.trim().isEmpty()) {
			throw new Reply.Failure(-1, "请输入验证码");
		}
		Store.SmsCode sent = store.smsCodes.get(phone);
		if (sent == null || sent.used() || !sent.code().equals(code.trim())) {
			throw new Reply.Failure(-1, "验证码错误");
		}
		if (System.currentTimeMillis() - sent.time() > CODE_VALID_MS) {
			throw new Reply.Failure(-1, "验证码已过期，请重新获取");
		}
	}

	private void useCode(String phone) {
		Store.SmsCode c = store.smsCodes.get(phone);
		store.smsCodes.put(phone, new Store.SmsCode(c.phone(), c.code(), c.type(), c.time(), true));
	}
}
