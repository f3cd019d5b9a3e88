/*
 * Tests MainActivity. The first test checks the four tabs' labels and icons, the push broadcast,
 * and the two services started at creation. The others check the double-Back exit and how the news
 * list ends a login whose token the server has given out again elsewhere. Each test builds a fresh
 * activity under AppTestRunner and reads what it started from Robolectric shadows. back sends only
 * a Back key-up, straight to onKeyUp.
 */
package com.rallador.assistant.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.login.LoginActivity;
import com.rallador.assistant.app.service.DownloadService;
import com.rallador.assistant.app.service.UploadInfoService;
import com.rallador.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The main screen: its four tabs, push and the update check at start, the double-Back exit. */
@RunWith(AppTestRunner.class)
public class MainActivityTest {
	/**
	 * Expected labels and icon resources of tabs 0 to 3, in order.
	 */
	private static final String[] NAMES = {"资讯", "知识", "工具", "我的"};
	private static final int[] ICONS = {R.drawable.tab_information_btn, R.drawable.tab_knowledge_btn,
			R.drawable.tab_tool_btn, R.drawable.tab_center_btn};

	@Test
	public void showsFourTabsAndStartsPushAndTheUpdateCheck() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabWidget tabs = ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget();
		assertEquals(4, tabs.getTabCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(NAMES[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_item_view_txt)).getText());
			ImageView icon = tabs.getChildTabViewAt(i).findViewById(R.id.tab_item_view_icon);
			// getCreatedFromResId names the resource the icon drawable was loaded from, so the
			// check compares resources rather than pixels.
			assertEquals(ICONS[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		// Getui hands the app's receiver a client id once initialised.
		boolean clientId = false;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// Any broadcast on the app's Getui action whose "action" extra is 10002 counts; |=
			// keeps the flag true once one is found.
			clientId |= "com.igexin.sdk.action.rallador".equals(sent.getAction()) && sent.getIntExtra("action", 0) == 10002;
		}
		assertTrue(clientId);
		// The services are checked in start order, and each getNextStartedService call takes one
		// off the queue.
		assertEquals(DownloadService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		assertEquals(UploadInfoService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void aSecondBackWithinTwoSecondsExits() throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		back(main);
		// A first Back only shows the toast and starts nothing.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		// MainActivity times the presses by the wall clock.
		Thread.sleep(2100);
		back(main);
		// After the 2.1 s pause, this press counts as a first press again and starts nothing.
		assertNull(shadowOf(main).getNextStartedActivity());
		// A second press within two seconds exits: MainActivity starts itself with exit=true and
		// broadcasts the stopself action.
		back(main);
		Intent exit = shadowOf(main).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), exit.getComponent().getClassName());
		assertTrue(exit.getBooleanExtra("exit", false));
		boolean stopSelf = false;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			stopSelf |= "android.intent.action.stopself".equals(sent.getAction());
		}
		assertTrue(stopSelf);
	}

	@Test
	public void aTokenGivenOutAgainElsewhereEndsTheLoginOnTheNewsList() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.et_account)).setText("nutri01");
		((EditText) login.findViewById(R.id.et_password)).setText("abc12345");
		login.findViewById(R.id.bt_login).performClick();
		AppTestRunner.idleUntil(login::isFinishing);
		Store store = AppTestRunner.server().store;
		// Logging the same user in again on the server issues a new token, so the one the app
		// holds is no longer current.
		store.login(store.byAccountOrPhone("nutri01"));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits until the news list's rejected request makes the app reset the user id to 0 and
		// empty the token.
		AppTestRunner.idleUntil(() -> AppConfig.getUserIdFromSharedPreferences(main) == 0);
		assertEquals("", AppConfig.getToken(main));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("登录已过期，请重新登录", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work that the button click posted before the started activity is read.
		ShadowLooper.idleMainLooper();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	private static void back(MainActivity main) {
		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
