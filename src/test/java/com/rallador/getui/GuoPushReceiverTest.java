/*
 * Checks what the app does with push messages handed in through PersonalSteps.push. A personal
 * message is stored unread, shown as a notification and counted on the personal tab. A news push
 * makes a notification that opens its article. Once notifications are turned off, no push adds
 * one. Logging in starts MyPushService, which registers the push client id under the user with the
 * server replacement. Notifications are read back from Robolectric's NotificationManager shadow.
 */
package com.rallador.getui;

import static com.rallador.assistant.app.personal.PersonalSteps.push;
import static com.rallador.assistant.app.personal.PersonalSteps.records;
import static com.rallador.assistant.app.personal.PersonalSteps.tab;
import static com.rallador.assistant.app.personal.PersonalSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.AppContext;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.MainActivity;
import com.rallador.assistant.app.bean.Information;
import com.rallador.assistant.app.bean.MyMessageBean;
import com.rallador.assistant.app.information.NewsDetailsActivity;
import com.rallador.assistant.app.personal.MyNewsDetailsActivity;
import com.rallador.assistant.app.personal.MyPushService;
import com.rallador.assistant.app.util.DbHelper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class GuoPushReceiverTest {

	/**
	 * Personal message push shared by the first two tests; its title is what both the stored row
	 * and the notification must show.
	 */
	static final String MESSAGE = "{\"app_id\":4,\"sub_id\":3,\"message\":{\"title\":\"认证已通过\","
			+ "\"content\":\"您的营养师认证已通过审核。\",\"send_time\":\"2026-12-02 10:00\"}}";

	private static List<Notification> notifications() {
		Context app = RuntimeEnvironment.getApplication();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** The screen the notification opens: the last of the intents its tap starts. */
	private static Intent opens(Notification n) {
		// getSavedIntents holds the intents the PendingIntent was made with; when a back stack is
		// given, the screen shown is the last one.
		Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
		return intents[intents.length - 1];
	}

	@Test
	public void aPersonalMessageIsStoredNotifiedAndCountedOnThePersonalTab() throws Exception {
		// Logs nutri01 in and shows MainActivity, whose personal tab count is read after the push.
		MainActivity main = tab("nutri01").get();
		push(MESSAGE);
		// Unread rows (is_read 0) of user 1, the id this login stores, ordered by id.
		List<MyMessageBean> unread = DbHelper.loadListDataFromDB(AppContext.getAppContext().mDbUtils,
				MyMessageBean.class, "is_read", "=", "0", "userid", "=", "1", "id", true);
		assertEquals("认证已通过", unread.get(0).getTitle());
		Notification n = notifications().get(0);
		assertEquals("认证已通过", shadowOf(n).getContentTitle());
		assertEquals(MyNewsDetailsActivity.class.getName(), opens(n).getComponent().getClassName());
		// The single unread message makes the tab's counter read "1".
		assertEquals("1", text(main, R.id.personal_center_txt_news_count));
	}

	@Test
	public void aNewsPushOpensItsArticleAndNothingIsShownWithNotificationsOff() {
		String news = "{\"app_id\":1,\"message\":{\"column_id\":\"1\",\"comment_number\":\"0\",\"is_fav\":\"0\","
				+ "\"post_browse\":\"12\",\"post_id\":\"103\",\"seq\":\"1\",\"post_image\":\"\",\"post_name\":\"秋季进补指南\","
				+ "\"post_tag\":\"\",\"post_url_cn\":\"\",\"post_url_en\":\"\",\"content\":\"时令食材怎么吃\"}}";
		push(news);
		Intent article = opens(notifications().get(0));
		assertEquals(NewsDetailsActivity.class.getName(), article.getComponent().getClassName());
		// post_id arrives as the string "103" and reaches the article as the int 103 inside the
		// Information extra.
		assertEquals(103, ((Information) article.getSerializableExtra("information")).getPost_id());
		// With notifications off, neither the news push nor the personal message adds one, so the
		// count stays at the one from the first push.
		AppConfig.setNotificationState(RuntimeEnvironment.getApplication(), false);
		push(news);
		push(MESSAGE);
		assertEquals(1, notifications().size());
	}

	@Test
	public void theClientIdIsRegisteredWithTheUserLoggedIn() {
		tab("nutri01");
		Intent started;
		// Logging in can start other services first, so start intents are taken off the queue in
		// order until the one for MyPushService.
		do {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!started.getComponent().getClassName().equals(MyPushService.class.getName()));
		assertEquals("1", started.getStringExtra("userID"));
		// Robolectric does not run started services on its own, so the service is built and
		// started here. Its registration reaches the server's clients list later, hence the wait.
		Robolectric.buildService(MyPushService.class, started).create().startCommand(0, 1);
		AppTestRunner.idleUntil(() -> records("clients").contains("\"user_id\":1"));
		// The stored record also carries the client id that the login put into the start intent.
		assertTrue(records("clients").contains(started.getStringExtra("ClientID")));
	}
}
