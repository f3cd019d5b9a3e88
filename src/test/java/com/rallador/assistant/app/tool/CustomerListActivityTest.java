/*
 * Checks the customer list built from a new user's customers on the stub server: pinyin order,
 * search by full pinyin or by initials, jumping with the side bar, returning from an opened
 * customer, deletion synced to the server, and login handling. listing waits until the adapter
 * holds one entry per customer plus position 0, which holds the search box. names reads positions
 * 1 onward.
 */
package com.rallador.assistant.app.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.bean.CustomerInfoDetial;
import com.rallador.assistant.app.login.LoginActivity;
import com.rallador.assistant.app.widget.sortlistview.SideBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My customers: the server's list sorted by pinyin, searched, indexed and a customer deleted. */
@RunWith(AppTestRunner.class)
public class CustomerListActivityTest {
	@Test
	public void customersAreSortedSearchedAndDeleted() throws Exception {
		CustomerListActivity list = listing("张三", "李四", "阿明");
		ListView rows = list.findViewById(R.id.customerinfo_listview);
		assertEquals("阿明 李四 张三", names(rows));

		// The search box is the first child of the list's first row, so it is reached through the
		// list itself.
		EditText search = (EditText) ((ViewGroup) rows.getChildAt(0)).getChildAt(0);
		search.setText("li");
		assertEquals("李四", names(rows));
		// ZS matches by initials, leaving only 张三.
		search.setText("ZS");
		assertEquals("张三", names(rows));
		search.setText("");
		SideBar bar = list.findViewById(R.id.customerinfo_slidrbar);
		// A touch one pixel above the side bar's bottom picks the last letter, which moves the
		// selection to 张三 at position 3.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, bar.getHeight() - 1, 0));
		assertEquals(3, rows.getSelectedItemPosition());

		// Position 0 is the search row: clicking it starts no screen, and long-clicking it opens
		// no dialog.
		rows.performItemClick(null, 0, 0);
		assertEquals(null, shadowOf(list).getNextStartedActivity());
		int dialogs = ShadowDialog.getShownDialogs().size();
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		// Position 2 is 李四; confirming the dialog deletes it both locally and on the server.
		assertTrue(rows.getOnItemLongClickListener().onItemLongClick(rows, null, 2, 0));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The count of 3 is the search row plus the two customers left.
		AppTestRunner.idleUntil(() -> rows.getAdapter().getCount() == 3);
		assertEquals("阿明 张三", names(rows));
		assertEquals(2, ToolTests.records("customers").length());
	}

	/** Back from a customer opened during a search: the whole list, sorted. */
	@Test
	public void returnFromASearchedCustomerListsAllSorted() throws Exception {
		CustomerListActivity list = listing("张三", "李四", "阿明");
		ListView rows = list.findViewById(R.id.customerinfo_listview);
		((EditText) ((ViewGroup) rows.getChildAt(0)).getChildAt(0)).setText("li");
		// With the search li, position 1 is 李四.
		rows.performItemClick(null, 1, 0);
		// Feeding RESULT_OK back must restore the whole list in order, not the filtered one.
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertEquals("阿明 李四 张三", names(rows));
	}

	/** Back from the only customer, the list is still searched by pinyin. */
	@Test
	public void loneCustomerIsSearchedAfterReturn() throws Exception {
		CustomerListActivity list = listing("张三");
		ListView rows = list.findViewById(R.id.customerinfo_listview);
		EditText search = (EditText) ((ViewGroup) rows.getChildAt(0)).getChildAt(0);
		// Position 1 is the only customer; the search text is set only after the return.
		rows.performItemClick(null, 1, 0);
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		search.setText("zs");
		assertEquals("张三", names(rows));
	}

	/** The list screen of a new user with these customers on the server, once it shows them. */
	private static CustomerListActivity listing(String... names) throws Exception {
		int user = ToolTests.user();
		for (String name : names) {
			ToolTests.onServer(user, name, "1", "1980-1-1");
		}
		CustomerListActivity list = Robolectric.setupActivity(CustomerListActivity.class);
		ListView rows = list.findViewById(R.id.customerinfo_listview);
		// Each name gets gender 1 and birth date 1980-1-1; the wait expects one entry per name
		// plus the search row.
		AppTestRunner.idleUntil(() -> rows.getAdapter().getCount() == names.length + 1);
		return list;
	}

	/** Not logged in: the login screen; a token the server no longer knows: its message and login. */
	@Test
	public void needsAValidLogin() {
		CustomerListActivity list = Robolectric.setupActivity(CustomerListActivity.class);
		// With no user logged in, the screen starts the login screen and finishes.
		assertEquals(LoginActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertTrue(list.isFinishing());

		ToolTests.user();
		// The server does not know this token, so the request fails with the network toast; then
		// the expired-login dialog shows and the stored user id is reset to 0.
		AppConfig.setToken(list, "expired");
		Robolectric.setupActivity(CustomerListActivity.class);
		AppTestRunner.idleUntil(() -> "网络请求失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("登录已过期，请重新登录",
				shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
		assertEquals(0, AppConfig.getUserIdFromSharedPreferences(list));
	}

	static String names(ListView rows) {
		StringBuilder names = new StringBuilder();
		for (int i = 1; i < rows.getAdapter().getCount(); i++) {
			// Names are joined with single spaces and no trailing space; a list with no customers
			// gives an empty string.
			names.append(i > 1 ? " " : "").append(((CustomerInfoDetial) rows.getAdapter().getItem(i)).getClient_name());
		}
		return names.toString();
	}
}
