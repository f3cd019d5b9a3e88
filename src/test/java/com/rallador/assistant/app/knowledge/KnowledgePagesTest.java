/*
 * Opens the dietary pagoda (row 2) and body index (row 5) from one knowledge-base menu, checks
 * that each WebView loads its page from the test server and that the page holds the expected text,
 * then checks that the body index hides its progress wrapper once loading reports 100.
 */
package com.rallador.assistant.app.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.constants.ConstantsNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The dietary pagoda and the body index: pages the server serves, the spinner gone once loaded. */
@RunWith(AppTestRunner.class)
public class KnowledgePagesTest {
	@Test
	public void pagodaAndBodyIndexShowTheServersPages() throws Exception {
		Activity menu = KnowledgeNav.tile(R.id.iv_know_base);
		Activity pagoda = KnowledgeNav.open(KnowledgeNav.row(menu, 2));
		String url = shadowOf((WebView) pagoda.findViewById(R.id.webView_foodPagoda)).getLastLoadedUrl();
		assertEquals(ConstantsNetwork.SERVER_URL_TEST + "static/html/eattower.html", url);
		assertTrue(KnowledgeNav.fetch(url).contains("中国居民平衡膳食宝塔"));

		Activity bodyIndex = KnowledgeNav.open(KnowledgeNav.row(menu, 5));
		WebView web = bodyIndex.findViewById(R.id.webView_bodyIndex);
		url = shadowOf(web).getLastLoadedUrl();
		assertEquals(ConstantsNetwork.SERVER_URL_TEST + "static/html/bmi.html", url);
		assertTrue(KnowledgeNav.fetch(url).contains("BMI = 体重(kg) ÷ 身高(m)²"));
		// Robolectric loads no pages, so the chrome client's progress callback is called by hand;
		// at 100 the wrapper must become GONE.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, bodyIndex.findViewById(R.id.progressbar_wrapper).getVisibility());
	}
}
