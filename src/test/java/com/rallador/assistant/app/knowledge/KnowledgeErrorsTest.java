/*
 * Checks the toasts the knowledge screens show when they cannot get their data: offline with
 * nothing stored yet, when the server answers a list request with not-found, and when a screen
 * starts without the extras the menu passes. Each case drives the screen through KnowledgeNav and
 * compares ShadowToast's latest text.
 */
package com.rallador.assistant.app.knowledge;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.server.StubServer.Reply;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the knowledge-base screens say offline with nothing cached, when the server fails, and without their extras. */
@RunWith(AppTestRunner.class)
public class KnowledgeErrorsTest {
	@Test
	public void offlineWithNothingCachedWarns() {
		Activity menu = KnowledgeNav.tile(R.id.iv_know_base);
		// The exchange list is opened online so its rows exist to click once offline; its detail
		// pages were never opened, so nothing of them is stored.
		Activity exchange = KnowledgeNav.open(KnowledgeNav.row(menu, 4));
		KnowledgeNav.offline();
		String warning = menu.getString(R.string.cache_warm);
		// Rows 1 and 6 were never opened in this test, so offline they have no stored list and
		// show the cache warning.
		for (int row : new int[] {1, 6}) {
			KnowledgeNav.open(KnowledgeNav.row(menu, row));
			assertEquals(warning, ShadowToast.getTextOfLatestToast());
		}
		for (int row = 0; row < 2; row++) {
			KnowledgeNav.click(exchange, R.id.listView_foodExchange, row);
			assertEquals(warning, ShadowToast.getTextOfLatestToast());
		}
		// Disease nutrition shows a fixed network-error text instead of the cache warning.
		KnowledgeNav.open(KnowledgeNav.row(menu, 8));
		assertEquals("网络出现异常，请检查！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serverFailureIsToasted() {
		// This one failing route is enough for rows 1, 6, 7 and 8 to show the connect error.
		AppTestRunner.server().rest("api/knowledge/know_food_list", req -> Reply.notFound("down"));
		Activity menu = KnowledgeNav.tile(R.id.iv_know_base);
		String failed = menu.getString(R.string.error_connect);
		for (int row : new int[] {1, 6, 7, 8}) {
			KnowledgeNav.open(KnowledgeNav.row(menu, row));
			// The reply comes asynchronously, so the test idles until the toast appears; reset
			// stops the next row from passing on this toast.
			AppTestRunner.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
			ShadowToast.reset();
		}
		Activity exchange = KnowledgeNav.open(KnowledgeNav.row(menu, 4));
		KnowledgeNav.click(exchange, R.id.listView_foodExchange, 0);
		// The exchange detail page reports the failure with a timeout text, unlike the lists.
		AppTestRunner.idleUntil(() -> "访问服务器超时！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void screensOpenedWithoutTheirExtrasSaySo() {
		Object[][] screens = {{NutriADIActivity.class, "title未传值"}, {FoodPagodaActivity.class, "未解析到title信息"},
				{ClinicIndexActivity.class, "获取title信息失败"}, {ClinicDetailsActivity.class, "获取标题内容失败！"},
				{FoodExchangeGropActivity.class, "获取Title出现问题"}};
		for (Object[] screen : screens) {
			// A bare intent naming only the screen, with none of the title extras the menu adds.
			KnowledgeNav.open(new Intent(RuntimeEnvironment.getApplication(), (Class<?>) screen[0]));
			assertEquals(screen[1], ShadowToast.getTextOfLatestToast());
		}
	}
}
