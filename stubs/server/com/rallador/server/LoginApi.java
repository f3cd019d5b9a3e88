package com.rallador.server;

import com.google.gson.JsonObject;
import com.rallador.server.StubServer.Reply;
import com.rallador.server.StubServer.Req;

import java.util.Random;

/**
 * Login and account: password and SMS login, third-party login, registration, password recovery.
 * Codes: 9005 phone already used, 9007 wrong account/password or code, 9020 account already used,
 * 9051 no such account or phone, 9037 account disabled, 9006 no code was sent, 9004 bad input.
 */
final class LoginApi implements Api {
	@Override
	public void register(StubServer server) {
		Store store = server.store;
		Random random = new Random();

		// Password login; "phone" holds what the user typed: an account or a phone number.
		server.entrance("user_login", req -> {
			Store.User u = store.byAccountOrPhone(req.get("phone"));
			if (u == null || u.password == null || !u.password.equals(req.get("password"))) {
				return Reply.fail("9007", "用户名或密码错误");
			}
			if (u.disabled) {
				return Reply.fail(Store.USER_DISABLE, "该账号已被禁用");
			}
			PersonalApi.award(store, u, "login");
			return Reply.ok(login(store, u));
		});

		// Third-party login: the open id's user logs in; an unknown open id registers a user (with the
		// phone, account and password that ThreeLoginRegisterActivity adds) and binds the open id to it.
		server.entrance("user_register", req -> {
			String openId = req.get("open_id");
			String openType = req.get("open_type");
			if (openId == null || openId.isEmpty() || openType == null) {
				return Reply.fail("9001", "缺少第三方账号信息");
			}
			JsonObject bind = PersonalApi.binding(store, openType, openId);
			if (bind != null) {
				Store.User u = store.byId(bind.get("user_id").getAsInt());
				if (u.disabled) {
					return Reply.fail(Store.USER_DISABLE, "该账号已被禁用");
				}
				return Reply.ok(login(store, u));
			}
			String phone = empty(req.get("phone"));
			String account = empty(req.get("user_account"));
			Reply taken = taken(store, phone, account);
			if (taken != null) {
				return taken;
			}
			Store.User u = newUser(store, account, phone, empty(req.get("password")));
			u.profile.addProperty("user_name", req.get("open_user_name"));
			u.profile.addProperty("avatar_url", req.get("avatar_url"));
			PersonalApi.bind(store, u, openType, openId, req.get("open_user_name"), req.get("avatar_url"));
			return Reply.ok(login(store, u));
		});

		// An SMS code for the phone, returned in phone_authen (the app checks it itself). Types: 1
		// registration and 3 change of phone (the phone must be free), 2 password reset and 4 SMS login
		// (the phone must be registered). id is the phone's user id, "" when it has none.
		server.entrance("get_phone_authen", req -> {
			String phone = req.get("phone");
			if (phone == null || !phone.matches("1\\d{10}")) {
				return Reply.fail("9004", "手机号码格式不正确");
			}
			Store.User u = store.byAccountOrPhone(phone);
			String type = String.valueOf(req.get("type"));
			if ((type.equals("1") || type.equals("3")) && u != null) {
				return Reply.fail("9005", "该手机号已被使用");
			}
			if ((type.equals("2") || type.equals("4")) && (u == null || !phone.equals(u.phone))) {
				return Reply.fail("9051", "该手机号尚未注册");
			}
			JsonObject d = new JsonObject();
			d.addProperty("phone_authen", store.sendSms(phone));
			d.addProperty("id", u == null ? "" : String.valueOf(u.id));
			d.addProperty("tips", "");
			return Reply.ok(d);
		});

		// SMS login with the code last sent to the phone; the code is used up.
		server.rest("api/accout/sms_login", req -> {
			String phone = req.get("phone");
			Store.User u = store.byAccountOrPhone(phone);
			if (u == null || !phone.equals(u.phone)) {
				return Reply.fail("9051", "该手机号尚未注册").withStatus();
			}
			String code = store.smsCodes.get(phone);
			if (code == null || !code.equalsIgnoreCase(req.get("phone_authen"))) {
				return Reply.fail("9007", "验证码错误").withStatus();
			}
			if (u.disabled) {
				return Reply.fail(Store.USER_DISABLE, "该账号已被禁用").withStatus();
			}
			store.smsCodes.remove(phone);
			PersonalApi.award(store, u, "login");
			return Reply.ok(login(store, u)).withStatus();
		});

		// Registration by phone and password, after a code was sent to the phone (the app checks the
		// code itself and does not send it); the account name stays empty until the user sets one.
		server.rest("api/accout/register_do", req -> {
			String phone = req.get("phone");
			String password = req.get("password");
			if (phone == null || !phone.matches("1\\d{10}") || password == null || password.length() < 6) {
				return Reply.fail("9004", "手机号或密码格式不正确").withStatus();
			}
			Reply taken = taken(store, phone, null);
			if (taken != null) {
				return taken.withStatus();
			}
			if (store.smsCodes.remove(phone) == null) {
				return Reply.fail("9006", "请先获取验证码").withStatus();
			}
			return Reply.ok(login(store, newUser(store, null, phone, password))).withStatus();
		});

		// An image captcha: image_code is the answer (the app compares it itself), image_url a picture
		// of its characters served below. The answers are kept in the list "captchas" {id, code}.
		server.entrance("get_image_authen", req -> {
			String chars = "23456789abcdefghjkmnpqrstuvwxyz";
			StringBuilder code = new StringBuilder();
			for (int i = 0; i < 4; i++) {
				code.append(chars.charAt(random.nextInt(chars.length())));
			}
			JsonObject captcha = new JsonObject();
			captcha.addProperty("id", String.valueOf(store.nextId()));
			captcha.addProperty("code", code.toString());
			store.list("captchas").add(captcha);
			JsonObject d = new JsonObject();
			d.addProperty("image_code", code.toString());
			d.addProperty("image_url", server.url() + "api/user/image_authen?id=" + captcha.get("id").getAsString());
			return Reply.ok(d);
		});
		server.rest("api/user/image_authen", req -> {
			for (JsonObject captcha : store.list("captchas")) {
				if (captcha.get("id").getAsString().equals(req.get("id"))) {
					return Reply.file(InformationApi.png(0xDDDDDD, captcha.get("code").getAsString()), "image/png");
				}
			}
			return Reply.fail("9019", "验证码不存在");
		});

		// The phone and id of an account (or phone), for the find-password flow.
		server.rest("api/user/get_password", req -> {
			Store.User u = store.byAccountOrPhone(req.get("account"));
			if (u == null) {
				return Reply.fail("9051", "用户名或手机号不存在");
			}
			if (u.phone == null || u.phone.isEmpty()) {
				return Reply.fail("9052", "该账号未绑定手机");
			}
			JsonObject d = new JsonObject();
			d.addProperty("phone", u.phone);
			d.addProperty("id", String.valueOf(u.id));
			return Reply.ok(d);
		});

		// A new password for user id, after a reset code was sent to the user's phone (used up here).
		server.rest("api/user/update_password", req -> {
			Store.User u = store.byId(req.getInt("id", 0));
			String password = req.get("password");
			if (u == null) {
				return Reply.fail("9051", "用户不存在");
			}
			if (u.phone == null || store.smsCodes.remove(u.phone) == null) {
				return Reply.fail("9006", "请先获取验证码");
			}
			if (password == null || password.length() < 6) {
				return Reply.fail("9004", "密码格式不正确");
			}
			u.password = password;
			return Reply.ok("");
		});
	}

	/** A fresh token for the user, and the fields the login screens read (ResultBean). */
	static JsonObject login(Store store, Store.User u) {
		JsonObject d = new JsonObject();
		d.addProperty("user_id", u.id);
		d.addProperty("user_account", u.account);
		d.addProperty("login_token", store.login(u));
		return d;
	}

	/** 9005 when the phone is some user's phone, 9020 when the phone or account is some user's account. */
	static Reply taken(Store store, String phone, String account) {
		for (Store.User u : store.users) {
			if (phone != null && phone.equals(u.phone)) {
				return Reply.fail("9005", "该手机号已被使用");
			}
			if ((phone != null && phone.equals(u.account)) || (account != null && account.equals(u.account))) {
				return Reply.fail("9020", "该用户名已被注册");
			}
		}
		return null;
	}

	private static Store.User newUser(Store store, String account, String phone, String password) {
		Store.User u = store.addUser(account, phone, password);
		u.profile.addProperty("user_id", u.id);
		PersonalApi.award(store, u, "register");
		return u;
	}

	/**
	 * The user a request acts for: the login token's when it carries one (login_token or token),
	 * else user_id's, for the calls the app sends without a token.
	 */
	static Store.User actor(Req req) {
		if (req.get("login_token") != null || req.get("token") != null) {
			return req.user();
		}
		return req.store.byId(req.getInt("user_id", 0));
	}

	private static String empty(String s) {
		return s == null || s.isEmpty() ? null : s;
	}
}
