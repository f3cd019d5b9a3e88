/*
 * Tests the message list that pushed messages feed. Two messages are pushed while the main screen
 * is up, and then the list is opened from the personal tab. titles joins each item's title with
 * its is_read flag, so one string shows both order and read state. Opening a message marks it read
 * and moves it behind the unread one; a long press followed by the dialog's negative button
 * deletes it.
 */
package com.rallador.assistant.app.personal;

import static com.rallador.assistant.app.personal.PersonalSteps.next;
import static com.rallador.assistant.app.personal.PersonalSteps.push;
import static com.rallador.assistant.app.personal.PersonalSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.MainActivity;
import com.rallador.assistant.app.bean.MyMessageBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(AppTestRunner.class)
public class MyNewsActivityTest {

	private static String titles(ListView list) {
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			MyMessageBean m = (MyMessageBean) list.getAdapter().getItem(i);
			titles.append(m.getTitle()).append(m.getIs_read()).append(' ');
		}
		return titles.toString().trim();
	}

	private static String message(String title) {
		// Both pushes share app_id 4 and sub_id 3; the content is the title with 的内容 appended,
		// which the details screen shows.
		return "{\"app_id\":4,\"sub_id\":3,\"message\":{\"title\":\"" + title + "\",\"content\":\"" + title
				+ "的内容\",\"send_time\":\"2026-12-02 10:00\"}}";
	}

	@Test
	public void pushedMessagesListUnreadFirstAndAreReadAndDeleted() {
		MainActivity main = PersonalSteps.tab("nutri01").get();
		push(message("积分到账"));
		push(message("认证通过"));
		main.findViewById(R.id.personal_center_news).performClick();
		MyNewsActivity news = next(main, MyNewsActivity.class);
		ListView list = (ListView) news.findViewById(R.id.lv_myNews);
		// While both are unread, the later push lists first.
		assertEquals("认证通过0 积分到账0", titles(list));
		list.performItemClick(null, 0, 0);
		MyNewsDetailsActivity details = next(news, MyNewsDetailsActivity.class);
		// The details screen prefixes the content with two full-width spaces.
		assertEquals("　　认证通过的内容", text(details, R.id.tv_news_content));
		// Once read, a message moves behind the unread one, because unread messages list first.
		assertEquals("积分到账0 认证通过1", titles(list));
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the deletion queued on the main looper before the list is read again.
		ShadowLooper.idleMainLooper();
		assertEquals("积分到账0", titles(list));
		// One message remains, so the empty hint stays hidden.
		assertTrue(news.findViewById(R.id.tv_myNews_hint).getVisibility() != android.view.View.VISIBLE);
	}
}
