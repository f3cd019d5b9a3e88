/*
 * Checks the local food database screens and its update routine. The screens are the food tree
 * from the knowledge tab down to one food, that food's nutrient rows ranked within its group, a
 * nutrient's encyclopedia page and rankings, and the nutrient dictionary's suggestions and lookup.
 * The data come from the app's xUtils food DbUtils, read through DbHelper and Selector, and the
 * applied version is kept in the db_version shared preferences. The update test depends on order:
 * the update run at start must reach 43600 before rows are changed locally and the server's seed
 * is extended.
 */
package com.rallador.assistant.app.knowledge;

import static com.rallador.assistant.app.knowledge.KnowledgeScreens.column;
import static com.rallador.assistant.app.knowledge.KnowledgeScreens.mainTab;
import static com.rallador.assistant.app.knowledge.KnowledgeScreens.next;
import static com.rallador.assistant.app.knowledge.KnowledgeScreens.rowTexts;
import static com.rallador.assistant.app.knowledge.KnowledgeScreens.spinachDetails;
import static com.rallador.assistant.app.knowledge.KnowledgeScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rallador.assistant.R;
import com.rallador.assistant.app.AppContext;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.MainActivity;
import com.rallador.assistant.app.bean.Food;
import com.rallador.assistant.app.constants.ConstantsInt;
import com.rallador.assistant.app.util.DbHelper;
import com.rallador.assistant.app.util.UpdateDbUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.rallador.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The local food database: the food tree, a food's nutrients, a nutrient's rankings, the dictionary, the update. */
@RunWith(AppTestRunner.class)
public class FoodDatabaseTest {

	@Test
	public void foodTreeLeadsFromTheKnowledgeTabToAFood() throws Exception {
		MainActivity main = mainTab(1);
		main.findViewById(R.id.iv_know_base).performClick();
		Activity menu = next(main);
		shadowOf((ListView) menu.findViewById(R.id.lv_sonLookUpFrag)).performItemClick(0);
		Activity groups = next(menu);
		ListView list = groups.findViewById(R.id.listView_sonLookUp);
		// The first knowledge menu row opens six food groups; row 1 is the vegetable group.
		assertEquals(6, list.getCount());
		shadowOf(list).performItemClick(1);
		Activity vegetables = next(groups);
		assertEquals("蔬菜类及制品", text(vegetables, R.id.headview_title));
		shadowOf((ListView) vegetables.findViewById(R.id.listView_cerealsAct)).performItemClick(1);
		Activity leafy = next(vegetables);
		list = leafy.findViewById(R.id.listView_cerealsAct);
		assertEquals("大白菜 菠菜 芹菜茎 西兰花", rowTexts(list, R.id.tv_knowldg_list_name, 4));
		// Row 1 of the leafy list is the food whose intent carries id 39 and parent id 13.
		shadowOf(list).performItemClick(1);

		Intent details = shadowOf(leafy).getNextStartedActivity();
		assertEquals(FoodDetailsActivity.class.getName(), details.getComponent().getClassName());
		Food spinach = (Food) details.getSerializableExtra("mFood");
		assertEquals(39, spinach.getId());
		assertEquals(13, spinach.getPid());
	}

	@Test
	public void foodDetailsRankEachNutrientInItsGroupAndShowTheContributors() throws Exception {
		column(1);
		FoodDetailsActivity details = spinachDetails();
		ListView nutrients = details.findViewById(R.id.listView_standardFlour);
		// Twenty-six nutrient rows for the food.
		assertEquals(26, nutrients.getCount());
		// 菠菜 among 大白菜, 菠菜, 芹菜茎, 西兰花: third in water (94.6, 93.1, 91.2, 90.3), second in energy.
		assertEquals("水分 (g) 能量 (kcal)", rowTexts(nutrients, R.id.textView_ingredient_inList, 2));
		assertEquals("91.2 24", rowTexts(nutrients, R.id.textView_content_inList, 2));
		assertEquals("3 2", rowTexts(nutrients, R.id.textView_ranks_inList, 2));

		View thanks = details.findViewById(R.id.textView_foodDetail_thanks1);
		AppTestRunner.idleUntil(() -> thanks.getVisibility() == View.VISIBLE);
		GridView contributors = details.findViewById(R.id.gridView_foodDetails_one);
		assertEquals("王营养 李膳食", rowTexts(contributors, R.id.textView_usersAvatars_name, 2));

		details.findViewById(R.id.btn_see_nutritionalValue).performClick();
		WebView baike = next(details).findViewById(R.id.webView_nutri_baike);
		// The nutritional value button loads an encyclopedia page whose URL ends with the food's
		// name.
		assertEquals("http://wapbaike.baidu.com/item/菠菜", shadowOf(baike).getLastLoadedUrl());

		details.findViewById(R.id.headview_more).performClick();
		// Without a login, the more button only shows a toast, and no popup window is ever
		// created.
		assertEquals(details.getString(R.string.no_login), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void nutrientDetailsShowItsEncyclopediaAndRankings() throws Exception {
		FoodDetailsActivity details = spinachDetails();
		// Nutrient row 2 opens that nutrient's details screen.
		shadowOf((ListView) details.findViewById(R.id.listView_standardFlour)).performItemClick(2);
		NutritionDetailsActivity protein = next(details);
		assertEquals("蛋白质", text(protein, R.id.headview_title));

		WebView page = protein.findViewById(R.id.webView_introduce_details);
		assertEquals("http://wapbaike.baidu.com/item/蛋白质", shadowOf(page).getLastLoadedUrl());
		protein.findViewById(R.id.btn_baike).performClick();
		Intent baike = shadowOf(protein).getNextStartedActivity();
		assertEquals(NutriBaikeActivity.class.getName(), baike.getComponent().getClassName());

		ViewPager pager = protein.findViewById(R.id.viewpager);
		// Page 1 ranks the nutrient within the food's group and page 2 across all foods; idling
		// lets each fragment fill its list.
		pager.setCurrentItem(1);
		ShadowLooper.idleMainLooper();
		ListView group = protein.findViewById(R.id.listView_nutriRankFragment);
		assertEquals("含量(g)", text(protein, R.id.tv_nutriRank_unit));
		assertEquals("西兰花 菠菜 大白菜 芹菜茎", rowTexts(group, R.id.textView_things_inList, 4));
		// Group ranking is sorted by content, highest first, which is why 菠菜 is second here with
		// 2.6.
		assertEquals("4.1 2.6 1.5 1.2", rowTexts(group, R.id.textView_mgs_inList, 4));

		pager.setCurrentItem(2);
		ShadowLooper.idleMainLooper();
		ListView all = protein.findViewById(R.id.listView_nutriRankAllFragment);
		assertEquals("牛肉(肥瘦) 羊肉(肥瘦) 鸡蛋", rowTexts(all, R.id.textView_things_inList, 3));
		assertEquals("1 2 3", rowTexts(all, R.id.textView_ranks_inList, 3));
	}

	@Test
	public void dictionarySuggestsNutrientsByPinyinAndLooksUpTheWord() throws Exception {
		Activity menu = Robolectric.buildActivity(KnowledgeFragmentActivity.class,
				new Intent().putExtra("flag", ConstantsInt.JUMP_TO_KNOWLEDGE_LIB)).setup().get();
		// Row 9 of the knowledge menu opens the dictionary.
		shadowOf((ListView) menu.findViewById(R.id.lv_sonLookUpFrag)).performItemClick(9);
		Activity dictionary = next(menu);
		AutoCompleteTextView box = dictionary.findViewById(R.id.editText_nutriDiction_serch);
		box.setText("wei");
		// Suggestions come in after the text changes, so the test polls for them; the pinyin input
		// brings up Chinese nutrient names.
		AppTestRunner.idleUntil(() -> box.getAdapter().getCount() > 0);
		assertEquals("维生素A 维生素B1 维生素B2 维生素C 维生素E", rowTexts(box.getAdapter(), 5));

		// A single space counts as empty input.
		box.setText(" ");
		dictionary.findViewById(R.id.btn_search).performClick();
		assertEquals("请输入搜索内容！", ShadowToast.getTextOfLatestToast());
		box.setText("钙");
		dictionary.findViewById(R.id.btn_search).performClick();
		WebView page = dictionary.findViewById(R.id.webView);
		assertEquals("http://wapbaike.baidu.com/item/钙", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void updateAtStartAppliesTheServersRowsAndKeepsTheVersion() throws Exception {
		SharedPreferences versions = RuntimeEnvironment.getApplication().getSharedPreferences("db_version", Context.MODE_PRIVATE);
		// The update started with the app must have reached 43600 before the food lists are read.
		AppTestRunner.idleUntil(() -> versions.getInt("db_version", 0) == 43600);
		Food roots = new Food();
		roots.setId(12);
		roots.setTitle("根菜类");
		Activity list = Robolectric.buildActivity(ChinaFoodTwoListActivity.class,
				new Intent().putExtra("mFood", roots)).setup().get();
		assertEquals("胡萝卜(红) 白萝卜 甜菜根", rowTexts((ListView) list.findViewById(R.id.listView_cerealsAct),
				R.id.tv_knowldg_list_name, 3));
		DbUtils food = AppContext.getAppContext().mFoodDbUtils;
		// Food 53 starts with three nutrition rows.
		assertEquals(3, DbHelper.getFoodNutritions(food, 53).size());

		// The next check asks for what is newer than 43600 only: a row removed here stays removed.
		food.delete(food.findFirst(Selector.from(Food.class).where("id", "=", 53)));
		// The server's food_updates seed is edited in place, raising its version to 43601 and
		// adding one delete of nutrition row 5306.
		JsonObject updates = AppTestRunner.server().store.seed("food_updates").getAsJsonObject();
		updates.addProperty("version", 43601);
		updates.getAsJsonArray("changes").add(JsonParser.parseString("{\"version\": 43601, \"table\": "
				+ "\"na_kl_food_nutrition\", \"type\": \"delete\", \"data\": {\"id\": 5306}}"));
		UpdateDbUtils.checkDBVersion(RuntimeEnvironment.getApplication());
		AppTestRunner.idleUntil(() -> versions.getInt("db_version", 0) == 43601);
		// Only the new delete was applied, so three rows become two and food 53 stays absent.
		assertEquals(2, DbHelper.getFoodNutritions(food, 53).size());
		assertNull(food.findFirst(Selector.from(Food.class).where("id", "=", 53)));

		// A change that can't be read keeps the version, so the next check asks for all of them again.
		AppTestRunner.server().entrance("update_lore_base", req -> StubServer.Reply.ok(JsonParser.parseString("{\"version\": "
				+ "43602, \"list\": {\"na_kl_food\": [{\"type\": \"insert\", \"data\": \"{\\\"id\\\": 53, \\\"pid\\\": 12}\"}, "
				+ "{\"data\": \"{}\"}]}}")));
		UpdateDbUtils.checkDBVersion(RuntimeEnvironment.getApplication());
		AppTestRunner.idleUntil(() -> {
			try {
				return food.findFirst(Selector.from(Food.class).where("id", "=", 53)) != null;
			} catch (DbException e) {
				throw new AssertionError(e);
			}
		});
		// The readable insert was applied, yet the stored version stays at 43601 rather than
		// 43602.
		assertEquals(43601, versions.getInt("db_version", 0));
	}
}
