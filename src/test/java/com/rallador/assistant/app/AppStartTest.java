/*
 * Tests the splash screen. A first launch fetches the featured user into preferences while its
 * panel stays hidden, then about a second later opens the guide. The guide's last page shows the
 * enter control leading to MainActivity. A later launch shows the stored featured user and keeps
 * the splash up until skip is tapped; a server with no featured user clears the stored entries.
 * after advances the main looper's clock rather than waiting in real time.
 */
package com.rallador.assistant.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonPrimitive;
import com.rallador.assistant.R;
import com.rallador.assistant.app.util.PreferencesUtils;
import com.rallador.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The splash (AppStart) with its featured user and skip control, and the guide of a first run. */
@RunWith(AppTestRunner.class)
public class AppStartTest {
	/**
	 * Shared with other tests in the package as the launcher's start intent.
	 */
	static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

	static AppStart launch() {
		return Robolectric.buildActivity(AppStart.class, LAUNCHER).setup().get();
	}

	/** Lets the clock run for ms; the screen the activity started meanwhile, or null. */
	static Intent after(Activity activity, long ms) {
		// Advances the looper clock by ms and runs the tasks that fall due, so a delayed start
		// fires at once.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
		// Takes the next recorded start off the queue, so a later call sees only newer starts.
		return shadowOf(activity).getNextStartedActivity();
	}

	static String stored(String key) {
		return PreferencesUtils.getString(AppContext.getAppContext(), key, "");
	}

	@Test
	public void firstRunKeepsTheFeaturedUserThenShowsTheGuideThenTheMainScreen() {
		AppStart splash = launch();
		// On a first run nothing is stored yet, so the featured-user panel is hidden.
		assertEquals(View.GONE, splash.findViewById(R.id.start_hot_user).getVisibility());
		AppTestRunner.idleUntil(() -> stored("hot_user_name").equals("王营养"));
		assertEquals("注册营养师，专注慢病膳食", stored("hot_user_introduce"));
		assertTrue(stored("hot_avatar_url").endsWith("static/img/avatar/1.png"));

		// On a first run, 1100 ms of looper time is enough for the splash to move on to the guide
		// and finish itself.
		Intent next = after(splash, 1100);
		assertEquals(AppGuide.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		AppGuide guide = Robolectric.buildActivity(AppGuide.class, next).setup().get();
		ViewPager pager = guide.findViewById(R.id.guide_viewPage);
		View enter = guide.findViewById(R.id.rl_enter);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(View.GONE, enter.getVisibility());
		// The enter control appears only on the last of the four pages (index 3).
		pager.setCurrentItem(3);
		assertEquals(View.VISIBLE, enter.getVisibility());
		enter.performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void laterStartShowsTheFeaturedUserAndSkipGoesStraightToTheMainScreen() {
		AppStart first = launch();
		AppTestRunner.idleUntil(() -> !stored("hot_avatar_url").isEmpty());
		// Running the first launch out makes the next launch a later start, with the featured user
		// already stored.
		after(first, 1100);

		AppStart splash = launch();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.start_hot_user).getVisibility());
		assertEquals("王营养", ((TextView) splash.findViewById(R.id.start_txt_hot_name)).getText().toString());
		ImageView avatar = splash.findViewById(R.id.start_img_hot_avatar);
		// The avatar comes from the server replacement (a 120x80 placeholder PNG) through BitmapUtils.
		AppTestRunner.idleUntil(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 120);
		// A featured user keeps the splash up for 7 s, unless skipped.
		assertNull(after(splash, 3000));
		// Skip starts MainActivity at once.
		splash.findViewById(R.id.start_txt_skip).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// After skip, 8 s more of looper time starts nothing further, so the splash timer does not
		// fire a second start.
		assertNull(after(splash, 8000));
	}

	@Test
	public void noFeaturedUserOnTheServerClearsTheStoredOne() {
		// Stale values are stored first so that their removal can be seen.
		PreferencesUtils.putString(AppContext.getAppContext(), "hot_avatar_url", "http://old/avatar.png");
		PreferencesUtils.putString(AppContext.getAppContext(), "hot_user_name", "旧达人");
		// Every seed user is marked not featured; JsonObject.add replaces any existing "featured"
		// member.
		for (Store.User u : AppTestRunner.server().store.users) {
			u.profile.add("featured", new JsonPrimitive(false));
		}
		launch();
		AppTestRunner.idleUntil(() -> stored("hot_user_name").isEmpty());
		assertEquals("", stored("hot_avatar_url"));
	}
}
