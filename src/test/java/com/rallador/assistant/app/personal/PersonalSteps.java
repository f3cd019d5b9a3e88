package com.rallador.assistant.app.personal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppContext;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.MainActivity;
import com.rallador.assistant.app.bean.User;
import com.rallador.assistant.app.login.LoginActivity;
import com.rallador.assistant.app.util.DbHelper;
import com.rallador.assistant.app.widget.pull2refreshlistview.PullToRefreshListView;

import com.rallador.server.Store;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Steps the personal screens' tests share: a seed user (stubs/server/data/users.json) logs in
 * through LoginActivity against the server replacement, and the personal tab of MainActivity is
 * opened, which stores the user's profile; screens are started with the intents the app sent.
 */
final class PersonalSteps {
	static final String PASSWORD = "abc12345";

	/** MainActivity on the personal tab, after the login of account (none when null). */
	static ActivityController<MainActivity> tab(String account) {
		if (account != null) {
			LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
			type(login, R.id.et_account, account);
			type(login, R.id.et_password, PASSWORD);
			login.findViewById(R.id.bt_login).performClick();
			AppTestRunner.idleUntil(login::isFinishing);
		}
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		((TabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTab(3);
		ShadowLooper.idleMainLooper();
		if (account != null) {
			AppTestRunner.idleUntil(() -> user() != null);
		}
		return main;
	}

	/** The screen a tap in the personal tab opens, logged in as account. */
	static <T extends Activity> T open(String account, int entry, Class<T> type) {
		MainActivity main = tab(account).get();
		main.findViewById(entry).performClick();
		return next(main, type);
	}

	/** The stored profile row (null when there is none). */
	static User user() {
		try {
			return DbHelper.getUserInfo(AppContext.getAppContext().mDbUtils);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The server's record of the user's profile fields, as JSON (read across the class loaders). */
	static String profile(String account) {
		try {
			Store.User u = AppTestRunner.server().store.byAccountOrPhone(account);
			return String.valueOf(Store.User.class.getField("profile").get(u));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts, as the system would, the activity that from started last, which must be of type. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for the toast with this text. */
	static void toast(String text) {
		AppTestRunner.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Pulls the list up at its end (next page) or down at its start (reload), as a finger does. */
	static void pull(PullToRefreshListView view, boolean up) {
		ListView list = view.getRefreshableView();
		list.setSelection(up ? list.getCount() - 1 : 0);
		view.layout(0, 0, 480, 800);
		long t = SystemClock.uptimeMillis();
		float from = up ? 700 : 100;
		float to = up ? 100 : 700;
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP}) {
			float y = action == MotionEvent.ACTION_DOWN ? from : action == MotionEvent.ACTION_UP ? to : (from + to) / 2;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
		}
	}
}
