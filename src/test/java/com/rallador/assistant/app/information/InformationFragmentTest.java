package com.rallador.assistant.app.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.MainActivity;
import com.rallador.assistant.app.bean.Information;
import com.rallador.assistant.app.widget.pull2refreshlistview.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The information tab: one page per column, a column's article list with its banners. */
@RunWith(AppTestRunner.class)
public class InformationFragmentTest {

	/** The main screen with the information tab's first page loaded. */
	static MainActivity openMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppTestRunner.idleUntil(() -> pages(main).getAdapter() != null && list(main, 0).getCount() > 3);
		return main;
	}

	static ViewPager pages(MainActivity main) {
		return (ViewPager) main.findViewById(R.id.information_pager);
	}

	/** The article list of a column's page. */
	static ListView list(MainActivity main, int page) {
		View view = ((NewsFragment) ((android.support.v4.app.FragmentPagerAdapter) pages(main).getAdapter())
				.getItem(page)).getView();
		return ((PullToRefreshListView) view.findViewById(R.id.top_news_listview)).getRefreshableView();
	}

	/** Taps the list's row of the article at index, as NewsFragment's click opens it. */
	static Intent tapArticle(MainActivity main, int index) {
		ListView list = list(main, 0);
		int position = list.getHeaderViewsCount() + index;
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf(main).getNextStartedActivity();
	}

	/** The banner page of the first column showing the title. */
	static View bannerOf(MainActivity main, String title) {
		ViewPager banners = (ViewPager) list(main, 0).findViewById(R.id.top_news_viewPage);
		AppTestRunner.idleUntil(() -> banners.getChildCount() > 0);
		for (int i = 0; i < banners.getChildCount(); i++) {
			View page = banners.getChildAt(i);
			if (title.equals(((TextView) page.findViewById(R.id.top_news_banner_txt)).getText().toString())) {
				return page;
			}
		}
		return null;
	}

	static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!online) {
			shadowOf(cm).setActiveNetworkInfo(null);
		}
	}

	/** A finger pulling the list past its end (up) or its start (down). */
	static void pull(ListView list, boolean up) {
		for (int i = 0; i < 10; i++) {
			list.scrollListBy(up ? list.getHeight() : -list.getHeight());
		}
		View ptr = (View) list.getParent();
		long t = SystemClock.uptimeMillis();
		// Below the banner, which catches a touch while it slides.
		float y = ptr.getHeight() * 2 / 3;
		int step = up ? -40 : 40;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 1; i <= 10; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, y + i * step, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 10, y + 10 * step, 0));
	}

	@Test
	public void columnsShowAsPagesInTheirOrder() {
		MainActivity main = openMain();
		ViewPager pager = pages(main);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("营养资讯", pager.getAdapter().getPageTitle(0));
		assertEquals("行业动态", pager.getAdapter().getPageTitle(2));
		// Another tab and back: the same pages, none added twice.
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		tabs.getTabWidget().getChildAt(2).performClick();
		tabs.getTabWidget().getChildAt(0).performClick();
		AppTestRunner.idleUntil(() -> true);
		assertEquals(3, pages(main).getAdapter().getCount());
		assertTrue(list(main, 0).isShown());
	}

	@Test
	public void articleListPages() {
		MainActivity main = openMain();
		ListView list = list(main, 0);
		assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		pull(list, true);
		AppTestRunner.idleUntil(() -> list.getAdapter().getCount() - 3 == 12);
		pull(list, true);
		AppTestRunner.idleUntil(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		pull(list, false);
		AppTestRunner.idleUntil(() -> list.getAdapter().getCount() - 3 == 10);
	}

	@Test
	public void storedColumnsAndArticlesShowOffline() {
		openMain();
		AppTestRunner.server().entrance("get_column_list", req -> {
			throw new IllegalStateException("offline");
		});
		setOnline(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(3, pages(main).getAdapter().getCount());
		ListView list = list(main, 0);
		assertEquals(10, list.getAdapter().getCount() - 3);
		assertEquals("新版膳食指南发布：每天吃够12种食物", ((Information) list.getItemAtPosition(2)).getPost_name());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.GONE, main.findViewById(R.id.information_reload).getVisibility());
	}

	@Test
	public void failedColumnListOffersReload() {
		AppTestRunner.server().entrance("get_column_list", req -> {
			throw new IllegalStateException("down");
		});
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View reload = main.findViewById(R.id.information_reload);
		AppTestRunner.idleUntil(() -> reload.getVisibility() == View.VISIBLE);
		AppTestRunner.server().reset();
		reload.performClick();
		AppTestRunner.idleUntil(() -> pages(main).getAdapter() != null && pages(main).getAdapter().getCount() == 3);
		assertEquals(View.GONE, reload.getVisibility());
	}

	@Test
	public void failedPageIsAskedForAgain() {
		MainActivity main = openMain();
		ListView list = list(main, 0);
		AppTestRunner.server().entrance("get_column_post_list", req -> {
			throw new IllegalStateException("down");
		});
		pull(list, true);
		AppTestRunner.idleUntil(() -> !((PullToRefreshListView) list.getParent()).isRefreshing());
		AppTestRunner.server().reset();
		pull(list, true);
		AppTestRunner.idleUntil(() -> list.getAdapter().getCount() - 3 == 12);
	}

	@Test
	public void bannerOpensItsArticle() {
		MainActivity main = openMain();
		bannerOf(main, "控盐减油：成人每天食盐不超过5克").performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(102, ((Information) intent.getSerializableExtra("information")).getPost_id());
		assertEquals("营养资讯", intent.getStringExtra("news_title"));
	}
}
