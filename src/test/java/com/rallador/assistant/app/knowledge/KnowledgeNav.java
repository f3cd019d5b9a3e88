package com.rallador.assistant.app.knowledge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Reaches the knowledge screens as a user does: the main screen's knowledge tab, its tiles, the rows. */
final class KnowledgeNav {
	private KnowledgeNav() {
	}

	/** Clicks a tile of MainActivity's knowledge tab and opens the screen it starts. */
	static Activity tile(int id) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		ShadowLooper.idleMainLooper();
		main.findViewById(id).performClick();
		return open(shadowOf(main).getNextStartedActivity());
	}

	/** The intent that row position of the knowledge-base menu (the knowledge-base tile) starts. */
	static Intent menuRow(int position) {
		return row(tile(R.id.iv_know_base), position);
	}

	/** The intent that row position of the open knowledge-base menu starts. */
	static Intent row(Activity menu, int position) {
		shadowOf((ListView) menu.findViewById(R.id.lv_sonLookUpFrag)).performItemClick(position);
		return shadowOf(menu).getNextStartedActivity();
	}

	/** Starts the activity an intent names, as the system would. */
	static Activity open(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity a = Robolectric.buildActivity(c, intent).setup().get();
			ShadowLooper.idleMainLooper();
			return a;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The list once the server's reply has filled it. */
	static ListView filled(Activity a, int listId) {
		ListView list = a.findViewById(listId);
		AppTestRunner.idleUntil(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	/** Clicks row position of a list and opens the screen it starts. */
	static Activity click(Activity a, int listId, int position) {
		shadowOf(filled(a, listId)).performItemClick(position);
		return open(shadowOf(a).getNextStartedActivity());
	}

	/** The HTML a WebView was given, once the server's reply has arrived. */
	static String shownHtml(Activity a, int webViewId) {
		WebView web = a.findViewById(webViewId);
		AppTestRunner.idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** The page at url as a WebView would receive it. */
	static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}
}
