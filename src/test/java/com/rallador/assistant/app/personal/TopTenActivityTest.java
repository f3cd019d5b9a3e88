/*
 * Checks the recommended-apps list opened from the personal tab: it loads a first page of 10, a
 * pull up at the end adds 2 more for 12, a further pull reports that no more exist, and a tapped
 * row opens its page in a WebView. A failing reload must not lose the rows already shown.
 */
package com.rallador.assistant.app.personal;

import static com.rallador.assistant.app.AppTestRunner.idleUntil;
import static com.rallador.assistant.app.personal.PersonalSteps.next;
import static com.rallador.assistant.app.personal.PersonalSteps.open;
import static com.rallador.assistant.app.personal.PersonalSteps.pull;
import static com.rallador.assistant.app.personal.PersonalSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.widget.pull2refreshlistview.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class TopTenActivityTest {

	@Test
	public void recommendedAppsArePagedAndOpenTheirPage() {
		TopTenActivity apps = open(null, R.id.personal_center_top_ten, TopTenActivity.class);
		PullToRefreshListView list = (PullToRefreshListView) apps.findViewById(R.id.lv_top_ten);
		// rows counts only the wrapped adapter, without the list's header and footer.
		idleUntil(() -> rows(list) == 10);
		pull(list, true);
		idleUntil(() -> rows(list) == 12);
		pull(list, true);
		PersonalSteps.toast("没有更多应用数据");
		// The row clicked at list position 2 opens the page with id 2.
		list.getRefreshableView().performItemClick(null, 2, 2);
		TopTenDetailActivity detail = next(apps, TopTenDetailActivity.class);
		WebView page = (WebView) detail.findViewById(R.id.webView_topTenDetail);
		assertEquals(AppTestRunner.server().url() + "api/user/recommend_page?id=2", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void aFailedReloadKeepsTheLoadedPages() {
		TopTenActivity apps = open(null, R.id.personal_center_top_ten, TopTenActivity.class);
		PullToRefreshListView list = (PullToRefreshListView) apps.findViewById(R.id.lv_top_ten);
		idleUntil(() -> rows(list) == 10);
		// The list endpoint now throws, so the pull-down reload fails; after reset the next page
		// still brings the count to 12, which needs the first 10 rows to have been kept.
		AppTestRunner.server().rest("api/user/apply_recommend", req -> {
			throw new IllegalStateException("down");
		});
		pull(list, false);
		idleUntil(() -> !list.isRefreshing());
		AppTestRunner.server().reset();
		pull(list, true);
		idleUntil(() -> rows(list) == 12);
	}
}
