/*
 * Opens the intake list from menu row 1 and checks the server's four items and that item 1's page
 * is served with the expected text. It then goes offline and reopens the same intent, showing that
 * the list and each item's URL were stored on the first load.
 */
package com.rallador.assistant.app.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.bean.KnowledgeTwoListBean;
import com.rallador.assistant.app.constants.ConstantsNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Dietary reference intakes: the server's list (column 2), an item's page, the list cached for offline use. */
@RunWith(AppTestRunner.class)
public class NutriADITest {
	@Test
	public void listOpensItemPageAndStaysReadableOffline() throws Exception {
		Intent row = KnowledgeNav.menuRow(1);
		Activity list = KnowledgeNav.open(row);
		ListView items = KnowledgeNav.filled(list, R.id.listView_nutriADI);
		assertEquals(4, items.getAdapter().getCount());
		assertEquals("蛋白质参考摄入量", ((KnowledgeTwoListBean) items.getAdapter().getItem(1)).getTitle());

		// The WebView loads the item's relative url prefixed with the test server's base URL.
		Activity details = KnowledgeNav.click(list, R.id.listView_nutriADI, 1);
		String url = shadowOf((WebView) details.findViewById(R.id.webView_ADIDetail)).getLastLoadedUrl();
		assertEquals(ConstantsNetwork.SERVER_URL_TEST + "static/html/dri/protein.html", url);
		assertTrue(KnowledgeNav.fetch(url).contains("成年男性 65 g/d"));

		KnowledgeNav.offline();
		// No filled wait: offline the rows must be there as soon as the screen is set up.
		ListView cached = KnowledgeNav.open(row).findViewById(R.id.listView_nutriADI);
		assertEquals(4, cached.getAdapter().getCount());
		// The stored bean keeps the relative path; the base URL is added only when the page loads.
		assertEquals("static/html/dri/protein.html", ((KnowledgeTwoListBean) cached.getAdapter().getItem(1)).getUrl());
	}
}
