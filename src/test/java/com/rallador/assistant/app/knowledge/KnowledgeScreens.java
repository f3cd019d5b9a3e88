package com.rallador.assistant.app.knowledge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.MainActivity;
import com.rallador.assistant.app.bean.Food;
import com.rallador.assistant.app.constants.ConstantsString;
import com.rallador.assistant.app.util.SharedPreferanceUtils;
import com.rallador.assistant.app.widget.pull2refreshlistview.PullToRefreshListView;
import com.rallador.server.Store;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Steps the knowledge tests take as a user: the main screen's tabs, the screens they start, login. */
final class KnowledgeScreens {
	private KnowledgeScreens() {
	}

	/** The main screen with the tab at this index chosen. */
	static MainActivity mainTab(int index) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(index).performClick();
		ShadowLooper.idleMainLooper();
		return main;
	}

	/** The activity that the given one started last, created and shown with the intent it was given. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) {
		return (T) KnowledgeNav.open(shadowOf(from).getNextStartedActivity());
	}

	/** Logs the seeded user in as the login screen leaves it: user id and a token the server issued. */
	static Store.User login(String account) {
		Store store = AppTestRunner.server().store;
		Store.User user = store.byAccountOrPhone(account);
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(ConstantsString.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
				.putInt("user_id", user.id).commit();
		AppConfig.setToken(app, store.login(user));
		return user;
	}

	/** The knowledge column the knowledge-base menu stores when a section is opened (1: food table). */
	static void column(int type) {
		new SharedPreferanceUtils(ConstantsString.SHARED_KNOWLEDGE_CHANGE_TYPE, RuntimeEnvironment.getApplication())
				.setKnowLedgeType(type);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The food details screen as the food tree opens it for 菠菜 (id 39 in the group 13). */
	static FoodDetailsActivity spinachDetails() {
		Food spinach = new Food();
		spinach.setId(39);
		spinach.setTitle("菠菜");
		spinach.setPid(13);
		spinach.setIs_leaf(1);
		return Robolectric.buildActivity(FoodDetailsActivity.class, new Intent().putExtra("mFood", spinach))
				.setup().get();
	}

	/** The rows of the screen's "more" menu, opened by its button. */
	static ListView moreMenu(Activity activity) {
		activity.findViewById(R.id.headview_more).performClick();
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The texts of the view with this id in the first rows of a list. */
	static String rowTexts(AdapterView<?> list, int id, int rows) {
		return rowTexts(list.getAdapter(), list, id, rows);
	}

	static String rowTexts(Adapter adapter, ViewGroup parent, int id, int rows) {
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < rows; i++) {
			View row = adapter.getView(i, null, parent);
			texts.append(i == 0 ? "" : " ").append(((TextView) row.findViewById(id)).getText());
		}
		return texts.toString();
	}

	static String rowTexts(Adapter adapter, int rows) {
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < rows; i++) {
			texts.append(i == 0 ? "" : " ").append(adapter.getItem(i));
		}
		return texts.toString();
	}

	/** The screen's own rows of a pull-to-refresh list, without its header and footer. */
	static ListAdapter rows(PullToRefreshListView list) {
		return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	/** Scrolls the list to its last row (the footer takes no selection) and pulls it up past the threshold. */
	static void pullUp(PullToRefreshListView list) {
		ListView inner = list.getRefreshableView();
		inner.setSelection(inner.getCount() - 2);
		ShadowLooper.idleMainLooper();
		long t = SystemClock.uptimeMillis();
		float[] ys = {600, 580, 0, 0};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < ys.length; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 10, ys[i], 0));
		}
	}
}
