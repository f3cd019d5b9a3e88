/*
 * Drives the knowledge-base columns as a user would through KnowledgeNav, checking list sizes,
 * what each detail screen shows and, for some columns, that it still shows after going offline.
 * Detail screens either load a URL on the test server, which the test fetches itself to confirm
 * the text, or receive HTML data that shownHtml waits for. Intents captured online are reopened
 * after KnowledgeNav.offline(), so what shows then must come from what the first opening stored.
 */
package com.rallador.assistant.app.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.constants.ConstantsNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The knowledge-base columns the server lists: guide, food exchange, clinical indices, population and disease nutrition. */
@RunWith(AppTestRunner.class)
public class KnowledgeColumnsTest {
	@Test
	public void foodGuideItemShowsItsServedPage() throws Exception {
		Activity guide = KnowledgeNav.open(KnowledgeNav.menuRow(3));
		// filled waits for the server's reply, so the count of 6 is the server's guide list and
		// not an adapter that is still empty.
		assertEquals(6, KnowledgeNav.filled(guide, R.id.listView_foodGuide).getAdapter().getCount());
		// Row 4, the fifth item, leads to 5.html below.
		Activity details = KnowledgeNav.click(guide, R.id.listView_foodGuide, 4);
		String url = shadowOf((WebView) details.findViewById(R.id.webView_foodGuideDetail)).getLastLoadedUrl();
		assertEquals(ConstantsNetwork.SERVER_URL_TEST + "static/html/guide/5.html", url);
		// fetch reads the URL the way the WebView would, proving the server really serves the text
		// and not only that the URL was built.
		assertTrue(KnowledgeNav.fetch(url).contains("每天食盐不超过 6 g"));
	}

	@Test
	public void foodExchangePagesShowAndStayReadableOffline() {
		Activity exchange = KnowledgeNav.open(KnowledgeNav.menuRow(4));
		// Both intents are captured without being opened, so the same intents can be opened again
		// after going offline.
		Intent groups = openRow(exchange, R.id.listView_foodExchange, 0);
		Intent table = openRow(exchange, R.id.listView_foodExchange, 1);
		// These pages arrive as HTML data rather than a URL, so shownHtml idles until
		// loadDataWithBaseURL has been called.
		assertTrue(KnowledgeNav.shownHtml(KnowledgeNav.open(groups), R.id.webView_EquiExchGroDetail).contains("每一交换份产生能量约90千卡"));
		assertTrue(KnowledgeNav.shownHtml(KnowledgeNav.open(table), R.id.webView_EquiExchDetail).contains("等值谷薯类交换表"));

		// From here no network is active: the reopened screens can only show HTML stored when they
		// were first opened.
		KnowledgeNav.offline();
		assertTrue(KnowledgeNav.shownHtml(KnowledgeNav.open(groups), R.id.webView_EquiExchGroDetail).contains("每一交换份产生能量约90千卡"));
		assertTrue(KnowledgeNav.shownHtml(KnowledgeNav.open(table), R.id.webView_EquiExchDetail).contains("等值谷薯类交换表"));
	}

	@Test
	public void clinicIndexPagesAreCachedPerItem() {
		Activity clinic = KnowledgeNav.open(KnowledgeNav.menuRow(6));
		assertEquals(4, KnowledgeNav.filled(clinic, R.id.listView_clinicIndex).getAdapter().getCount());
		// Glucose (row 1) is opened before haemoglobin (row 0), so the stored pages cannot depend
		// on list order.
		Intent glucose = openRow(clinic, R.id.listView_clinicIndex, 1);
		Intent haemoglobin = openRow(clinic, R.id.listView_clinicIndex, 0);
		assertTrue(KnowledgeNav.shownHtml(KnowledgeNav.open(glucose), R.id.webView_clinicDetail).contains("空腹血糖(FPG)"));
		assertTrue(KnowledgeNav.shownHtml(KnowledgeNav.open(haemoglobin), R.id.webView_clinicDetail).contains("血红蛋白(Hb)"));

		KnowledgeNav.offline();
		assertTrue(KnowledgeNav.shownHtml(KnowledgeNav.open(glucose), R.id.webView_clinicDetail).contains("空腹血糖(FPG)"));
		// No filled wait here: offline, the clinic list must have its four rows as soon as the
		// screen is set up.
		assertEquals(4, KnowledgeNav.open(KnowledgeNav.menuRow(6)).<ListView>findViewById(R.id.listView_clinicIndex).getAdapter().getCount());
	}

	@Test
	public void populationNutritionItemShowsItsServedPage() throws Exception {
		Activity person = KnowledgeNav.open(KnowledgeNav.menuRow(7));
		Activity details = KnowledgeNav.click(person, R.id.listView_persionNutri, 3);
		String url = shadowOf((WebView) details.findViewById(R.id.webView_pensonNutri)).getLastLoadedUrl();
		assertEquals(ConstantsNetwork.SERVER_URL_TEST + "static/html/person/elderly.html", url);
		assertTrue(KnowledgeNav.fetch(url).contains("老年人膳食"));
	}

	@Test
	public void diseaseNutritionLeadsFromDiseaseToNutrientToItsEncyclopediaPage() {
		Activity diseases = KnowledgeNav.open(KnowledgeNav.menuRow(8));
		// Disease row 1 opens a nutrient list titled with that disease.
		Activity nutrients = KnowledgeNav.click(diseases, R.id.listView_illOne, 1);
		assertEquals("高血压", ((TextView) nutrients.findViewById(R.id.headview_title)).getText().toString());
		ListView names = KnowledgeNav.filled(nutrients, R.id.listView_illTwo);
		assertEquals(3, names.getAdapter().getCount());
		// Nutrient row 1 opens a page titled with the nutrient, whose WebView loads an external
		// encyclopedia entry named after it instead of a test-server page.
		Activity page = KnowledgeNav.click(nutrients, R.id.listView_illTwo, 1);
		assertEquals("钾", ((TextView) page.findViewById(R.id.headview_title)).getText().toString());
		assertEquals("http://wapbaike.baidu.com/item/钾",
				shadowOf((WebView) page.findViewById(R.id.webView_illNessNutri_details)).getLastLoadedUrl());
	}

	/** The intent a row of a filled list starts. */
	private static Intent openRow(Activity a, int listId, int position) {
		// Only clicks, without opening, so the caller keeps the intent and can open it later,
		// including offline.
		shadowOf(KnowledgeNav.filled(a, listId)).performItemClick(position);
		return shadowOf(a).getNextStartedActivity();
	}
}
