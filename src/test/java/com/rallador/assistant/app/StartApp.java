package com.rallador.assistant.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallador.assistant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command (see the README): starts the app under Robolectric as the launcher would, with
 * the server replacement running. AppStart's splash runs out, the guide follows on a first run
 * (paged to its last page, then "立即进入"), then the main screen and its four tabs; a second start
 * shows the splash with the featured user fetched on the first, then the main screen. Each screen
 * is saved as a PNG under target/screens/ and its texts are printed.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	private int shots;

	@Test
	public void start() throws Exception {
		Activity splash = Robolectric.buildActivity(AppStart.class, LAUNCHER).setup().get();
		settle();
		save("splash", splash);
		Intent next = runOut(splash);
		if (next.getComponent().getClassName().equals(AppGuide.class.getName())) {
			Activity guide = Robolectric.buildActivity(AppGuide.class, next).setup().get();
			ViewPager pager = guide.findViewById(R.id.guide_viewPage);
			for (int page = 0; page < pager.getAdapter().getCount(); page++) {
				pager.setCurrentItem(page);
				settle();
				save("guide-" + (page + 1), guide);
			}
			guide.findViewById(R.id.rl_enter).performClick();
			next = shadowOf(guide).getNextStartedActivity();
		}
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
		for (int tab = 0; tab < tabs.getTabWidget().getTabCount(); tab++) {
			tabs.setCurrentTab(tab);
			settle();
			save("main-tab-" + (tab + 1), main);
		}

		splash = Robolectric.buildActivity(AppStart.class, LAUNCHER).setup().get();
		settle();
		save("splash-again", splash);
		main = Robolectric.buildActivity(MainActivity.class, runOut(splash)).setup().get();
		settle();
		save("main-again", main);
	}

	/** Lets the splash's clock run until it starts the next screen. */
	private Intent runOut(Activity splash) {
		for (int i = 0; i < 100; i++) {
			Intent next = shadowOf(splash).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		throw new AssertionError("the splash did not run out");
	}

	/** Gives the server's replies (and images) a moment to arrive and be shown. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 15; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(100);
		}
	}

	private void save(String name, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens", String.format("%02d-%s.png", ++shots, name));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("== " + file + " (" + activity.getClass().getSimpleName() + ")" + texts);
	}

	private static void collectTexts(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
