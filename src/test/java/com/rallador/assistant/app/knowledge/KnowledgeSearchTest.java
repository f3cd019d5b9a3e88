/*
 * Exercises knowledge search end to end: the tools tab's head button opens a search box, whose
 * search button starts KnowledgeSearchActivity and finishes the box. Results come from the server,
 * and each kind of result starts its own screen. searchAgain and opened reuse one search screen,
 * typing new keywords into its own field and reading back the class names that taps start.
 */
package com.rallador.assistant.app.knowledge;

import static com.rallador.assistant.app.AppTestRunner.idleUntil;
import static com.rallador.assistant.app.knowledge.KnowledgeScreens.mainTab;
import static com.rallador.assistant.app.knowledge.KnowledgeScreens.next;
import static com.rallador.assistant.app.knowledge.KnowledgeScreens.rowTexts;
import static com.rallador.assistant.app.knowledge.KnowledgeScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.MainActivity;
import com.rallador.assistant.app.bean.Food;
import com.rallador.assistant.app.constants.ConstantsNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Knowledge search: the search box of the tools tab, the results and the screens they open. */
@RunWith(AppTestRunner.class)
public class KnowledgeSearchTest {

	@Test
	public void searchFromTheToolsTabOpensTheFoodFound() throws Exception {
		// Tab 2's head button opens the search box.
		MainActivity main = mainTab(2);
		main.findViewById(R.id.head_right).performClick();
		Activity box = next(main);
		((EditText) box.findViewById(R.id.editText_nutriDiction_serch)).setText("  ");
		box.findViewById(R.id.btn_search).performClick();
		// Whitespace-only input starts no screen and keeps the box open.
		assertNull(shadowOf(box).getNextStartedActivity());
		assertFalse(box.isFinishing());

		((EditText) box.findViewById(R.id.editText_nutriDiction_serch)).setText(" 菠菜 ");
		box.findViewById(R.id.btn_search).performClick();
		// A real search finishes the box as it starts the results screen.
		assertTrue(box.isFinishing());
		Activity search = next(box);
		ListView results = search.findViewById(R.id.search_list);
		// Results arrive asynchronously; idleUntil runs the loopers until the list has rows.
		idleUntil(() -> results.getCount() > 0);
		// Even with spaces around the keyword, the single result is the food itself.
		assertEquals("菠菜", rowTexts(results, R.id.tv_knowldg_list_name, results.getCount()));
		shadowOf(results).performItemClick(0);
		Intent details = shadowOf(search).getNextStartedActivity();
		assertEquals(FoodDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The food travels as a serializable extra carrying id 39 in group 13, the same values
		// KnowledgeScreens.spinachDetails builds.
		Food spinach = (Food) details.getSerializableExtra("mFood");
		assertEquals(39, spinach.getId());
		assertEquals(13, spinach.getPid());
	}

	@Test
	public void eachKindOfResultOpensItsScreen() throws Exception {
		// Started directly with the search_content extra, skipping the box.
		Activity search = Robolectric.buildActivity(KnowledgeSearchActivity.class,
				new Intent().putExtra("search_content", "蛋")).setup().get();
		ListView results = search.findViewById(R.id.search_list);
		idleUntil(() -> results.getCount() > 0);
		assertEquals("蛋白质参考摄入量 血红蛋白 血清白蛋白 适量吃鱼、禽、蛋、瘦肉 蛋类及制品 鸡蛋 鸭蛋",
				rowTexts(results, R.id.tv_knowldg_list_name, results.getCount()));
		// opened consumes each intent without opening it, so the search screen stays in front for
		// the next tap.
		assertEquals("KnowledgeSearchWebActivity ClinicDetailsActivity ChinaFoodTwoListActivity FoodDetailsActivity",
				opened(search, results, 0, 1, 4, 5));
		shadowOf(results).performItemClick(0);
		// Row 0 is then opened for real: an intake page served from the test server, the same one
		// NutriADITest reaches from the menu.
		Activity page = next(search);
		assertEquals("蛋白质参考摄入量", text(page, R.id.headview_title));
		String url = shadowOf((WebView) page.findViewById(R.id.webView_nutri_baike)).getLastLoadedUrl();
		assertEquals(ConstantsNetwork.SERVER_URL_TEST + "static/html/dri/protein.html", url);
		assertTrue(KnowledgeNav.fetch(url).contains("成年男性 65 g/d"));

		// searchAgain waits for the expected first name rather than for a non-empty list, which
		// the previous results would already satisfy.
		searchAgain(search, "标准", "食品安全国家标准");
		assertEquals("CriterionListTwoActivity CriterionDetailsActivity", opened(search, results, 0, 1));
		searchAgain(search, "糖尿病", "糖尿病");
		assertEquals("NutriIllnessTwoActivity", opened(search, results, 0));

		((EditText) search.findViewById(R.id.search_txt_content)).setText("榴莲");
		search.findViewById(R.id.btn_search).performClick();
		idleUntil(() -> "无搜索结果".equals(ShadowToast.getTextOfLatestToast()));
		// A keyword with no match toasts the no-results text and leaves the list empty, with none
		// of the previous results.
		assertEquals(0, results.getCount());
	}

	private static void searchAgain(Activity search, String keywords, String first) {
		((EditText) search.findViewById(R.id.search_txt_content)).setText(keywords);
		search.findViewById(R.id.btn_search).performClick();
		ListView results = search.findViewById(R.id.search_list);
		// Passing 1 builds only the first row's view.
		idleUntil(() -> first.equals(rowTexts(results, R.id.tv_knowldg_list_name, 1)));
	}

	/** The screens that tapping these results starts, by class name. */
	private static String opened(Activity search, ListView results, int... rows) {
		StringBuilder names = new StringBuilder();
		for (int row : rows) {
			shadowOf(results).performItemClick(row);
			String name = shadowOf(search).getNextStartedActivity().getComponent().getShortClassName();
			// The short class name may keep part of the package, so only the text after the last
			// dot is kept.
			names.append(names.length() == 0 ? "" : " ").append(name.substring(name.lastIndexOf('.') + 1));
		}
		return names.toString();
	}
}
