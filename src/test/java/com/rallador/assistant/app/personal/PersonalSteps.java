package com.rallador.assistant.app.personal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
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


import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Steps the personal screens' tests share: a seed user (stubs/server/data/users.json) logs in
 * through LoginActivity against the server replacement, and the personal tab of MainActivity is
 * opened, which stores the user's profile; screens are started with the intents the app sent.
 */
public final class PersonalSteps {
	static final String PASSWORD = "abc12345";

	/** MainActivity on the personal tab, after the login of account (none when null). */
	public static ActivityController<MainActivity> tab(String account) {
		if (account != null) {
			LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
			type(login, R.id.et_account, account);
			type(login, R.id.et_password, PASSWORD);
			login.findViewById(R.id.bt_login).performClick();
			AppTestRunner.idleUntil(login::isFinishing);
		}
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// The news tab's columns first: their reply closes the one progress dialog, whoever opened it.
		AppTestRunner.idleUntil(() -> ((ViewPager) main.get().findViewById(R.id.information_pager)).getAdapter() != null);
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

	/** The server's record of the user's profile fields, as JSON. */
	static String profile(String account) {
		return AppTestRunner.server().store.byAccountOrPhone(account).profile.toString();
	}

	/** The server's written records of a list (e.g. "clients"), as JSON. */
	public static String records(String list) {
		return String.valueOf(AppTestRunner.server().store.list(list));
	}

	/** A push message as the Getui SDK hands it to the app (stubs/sdk PushManager): action 10001. */
	public static void push(String payload) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.igexin.sdk.action.rallador")
				.setPackage("com.rallador.assistant").putExtra("action", 10001).putExtra("taskid", "task1")
				.putExtra("messageid", "msg1").putExtra("payload", payload.getBytes(StandardCharsets.UTF_8)));
		ShadowLooper.idleMainLooper();
	}

	/** Calls the server replacement itself, to set up its state (e.g. a favourite added elsewhere). */
	static void call(String path) {
		try (InputStream in = new URL(AppTestRunner.server().url() + path).openStream()) {
			in.read();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts, as the system would, the activity that from started last, which must be of type. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		return start(from, type).get();
	}

	static <T extends Activity> ActivityController<T> start(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The intent the activity started for a result with this action, skipping earlier ones. */
	static ShadowActivity.IntentForResult forResult(Activity a, String action) {
		ShadowActivity.IntentForResult started;
		do {
			started = shadowOf(a).getNextStartedActivityForResult();
		} while (!action.equals(started.intent.getAction()));
		return started;
	}

	/** The rows a pull-to-refresh list shows (its header and footer left out). */
	static int rows(PullToRefreshListView list) {
		return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for the toast with this text. */
	static void toast(String text) {
		AppTestRunner.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Pulls the list up at its end (next page) or down at its start (reload), as a finger does. */
	static void pull(PullToRefreshListView view, boolean up) {
		// Laid out tall enough to show every row: the list is at its start and at its end.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 8000);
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
