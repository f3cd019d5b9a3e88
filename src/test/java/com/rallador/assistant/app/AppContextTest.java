/*
 * Checks the start-up work of AppContext under AppTestRunner. The first test checks that the food
 * database answers a search at start, that db_version reaches the server update's version, and
 * that the launch count is 1. The second logs in through LoginActivity and moves login_expire with
 * expireAt. It then reruns onCreate to see the login kept while the expiry is ahead and cleared
 * once it has passed.
 */
package com.rallador.assistant.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.rallador.assistant.R;
import com.rallador.assistant.app.bean.Food;
import com.rallador.assistant.app.bean.User;
import com.rallador.assistant.app.constants.ConstantsString;
import com.rallador.assistant.app.login.LoginActivity;
import com.rallador.assistant.app.util.DbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.List;

/** The start-up work of the process (AppContext): the food database and its update, the login window. */
@RunWith(AppTestRunner.class)
public class AppContextTest {
	/**
	 * One day in milliseconds (86,400,000), held as a long so sums with currentTimeMillis stay
	 * long.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	@Test
	public void startUpCopiesTheFoodDatabaseAndAppliesTheServersUpdate() throws Exception {
		AppContext app = AppContext.getAppContext();
		// Exactly one food matches "鸡蛋", with id 51.
		List<Food> eggs = DbHelper.searchFoodNoRanking(app.mFoodDbUtils, "鸡蛋");
		assertEquals(1, eggs.size());
		assertEquals(51, eggs.get(0).getId());
		// The server's update (stubs/server/data/food_updates.json) is applied at start; its rows are
		// checked in knowledge.FoodDatabaseTest.
		AppTestRunner.idleUntil(() -> app.getSharedPreferences("db_version", Context.MODE_PRIVATE).getInt("db_version", 0) == 43600);
		// This is the first start counted by the launch counter.
		assertEquals(1, AppConfig.getLanuchTime(app));
	}

	@Test
	public void aLoginLastsFifteenDaysFromTheLoginAndIsClearedAtTheFirstStartAfter() throws Exception {
		AppContext app = AppContext.getAppContext();
		// The window opened at the first start is nearly over when the user logs in.
		expireAt(System.currentTimeMillis() + DAY);
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.et_account)).setText("nutri01");
		((EditText) login.findViewById(R.id.et_password)).setText("abc12345");
		login.findViewById(R.id.bt_login).performClick();
		AppTestRunner.idleUntil(login::isFinishing);
		long expire = prefs().getLong("login_expire", 0);
		// Logging in must push the expiry past 14 days from now, replacing the one-day window set
		// above.
		assertTrue(expire > System.currentTimeMillis() + 14 * DAY);
		// A local user row is saved so the clearing can be checked through getUserInfo afterwards.
		app.mDbUtils.saveOrUpdate(user(1));

		// With the expiry still ahead, a restart keeps user id 1.
		app.onCreate();
		assertEquals(1, AppConfig.getUserIdFromSharedPreferences(app));

		// Once the expiry is 1 ms in the past, the next onCreate resets the id to 0 and removes
		// the stored user.
		expireAt(System.currentTimeMillis() - 1);
		app.onCreate();
		assertEquals(0, AppConfig.getUserIdFromSharedPreferences(app));
		assertNull(DbHelper.getUserInfo(app.mDbUtils));
	}

	private static User user(int id) {
		User user = new User();
		user.setId(id);
		return user;
	}

	private static android.content.SharedPreferences prefs() {
		return AppContext.getAppContext().getSharedPreferences(ConstantsString.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	private static void expireAt(long time) {
		prefs().edit().putLong("login_expire", time).commit();
	}
}
