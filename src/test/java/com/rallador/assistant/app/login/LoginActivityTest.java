/*
 * Drives the login screen through Robolectric against AppTestRunner's server and supplies static
 * helpers that the other login tests import. Tests click a view, then run the main looper until
 * the activity finishes or a toast shows. They then compare that toast, and the token and user id
 * AppConfig stored, with the server's user. passwordUpdateQueries records each password update
 * request while still serving it.
 */
package com.rallador.assistant.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TabHost;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.MainActivity;
import com.rallador.server.Store;
import com.rallador.server.StubServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Password and third-party login (LoginActivity) against the server replacement. */
@RunWith(AppTestRunner.class)
public class LoginActivityTest {

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Starts, as the system would, the screen that from started last, which must be of type. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes the intent out of the shadow's queue of started activities; if nothing was started
		// it is null and getComponent throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The query parameter names of each password update the server gets from now on (it serves them as before). */
	static List<String> passwordUpdateQueries() {
		// Fetched before rest() installs the recorder, so each request can still go on to the
		// original handler.
		StubServer.Endpoint update = AppTestRunner.server().endpoint("api/user/update_password");
		List<String> queries = new CopyOnWriteArrayList<>();
		AppTestRunner.server().rest("api/user/update_password", req -> {
			// Keeps only the parameter names, as the key set's text, e.g. [id, device_type];
			// values are not recorded.
			queries.add(String.valueOf(req.query.keySet()));
			return update.handle(req);
		});
		return queries;
	}

	/** Waits for the toast with this text. */
	static void toast(String text) {
		// Checks only the latest toast, so a matching toast that is already showing makes this
		// return at once.
		AppTestRunner.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static Store.User server(String accountOrPhone) {
		return AppTestRunner.server().store.byAccountOrPhone(accountOrPhone);
	}

	/** The stored login is the server's: its token (on every login path) and user id. */
	static void loggedInAs(Activity activity, Store.User user) {
		// Stops a null token on both sides from passing the next assertion.
		assertNotNull(user.token);
		assertEquals(user.token, AppConfig.getToken(activity));
		assertEquals(user.id, AppConfig.getUserIdFromSharedPreferences(activity));
	}

	/**
	 * Returns right after the click, without idling, so the caller waits for the toast or the
	 * finish.
	 */
	static LoginActivity tryLogin(String account, String password) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.et_account, account);
		type(login, R.id.et_password, password);
		login.findViewById(R.id.bt_login).performClick();
		return login;
	}

	@After
	public void noThirdPartyAccounts() {
		// System properties are JVM-wide, so this keeps one test's third-party account out of the
		// next test.
		System.clearProperty("sharesdk.QZone");
	}

	@Test
	public void passwordLoginFromThePersonalTabStoresTheLogin() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.personal_center_btn_login).performClick();
		LoginActivity login = next(main, LoginActivity.class);
		type(login, R.id.et_account, "nutri01");
		type(login, R.id.et_password, "abc12345");
		login.findViewById(R.id.bt_login).performClick();
		AppTestRunner.idleUntil(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		loggedInAs(login, server("nutri01"));
	}

	@Test
	public void passwordLoginRefusals() {
		// The empty account and the five-character password are refused before any waiting, so
		// these toasts are read immediately.
		tryLogin("", "abc12345");
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		tryLogin("nutri01", "12345");
		assertEquals("请输入6-16位不含空格的密码", ShadowToast.getTextOfLatestToast());
		LoginActivity wrong = tryLogin("nutri01", "wrong123");
		// The wrong password and the disabled account are answered by the server, so these toasts
		// are awaited.
		toast("用户名或密码填写错误");
		tryLogin("blocked", "abc12345");
		toast("该账号已被禁用");
		// The refused login stays open and stores no user id, which reads as 0.
		assertFalse(wrong.isFinishing());
		assertEquals(0, AppConfig.getUserIdFromSharedPreferences(wrong));
	}

	@Test
	public void thirdPartyLoginRegistersTheOpenIdOnceAndStoresTheToken() {
		// With this set, the iv_qq click below logs in; the second comma-separated field comes
		// back as the user's user_name.
		System.setProperty("sharesdk.QZone", "qq-1001,小王同学,");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.iv_qq).performClick();
		AppTestRunner.idleUntil(login::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		Store.User user = AppTestRunner.server().store.byId(AppConfig.getUserIdFromSharedPreferences(login));
		assertEquals("小王同学", user.profile.get("user_name").getAsString());
		loggedInAs(login, user);

		// The same QQ account logs in to the same user again.
		int users = AppTestRunner.server().store.users.size();
		// The same property logs in again; an unchanged user count and the same stored user show
		// that the open id's user was reused.
		LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
		again.findViewById(R.id.iv_qq).performClick();
		AppTestRunner.idleUntil(again::isFinishing);
		assertEquals(users, AppTestRunner.server().store.users.size());
		loggedInAs(again, user);
	}

	@Test
	public void thirdPartyLoginWithoutTheClientOrAccount() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.iv_wechat).performClick();
		toast("未安装微信客户端，无法使用微信登录");
		login.findViewById(R.id.iv_weibo).performClick();
		toast("授权失败");
		assertFalse(login.isFinishing());
	}
}
