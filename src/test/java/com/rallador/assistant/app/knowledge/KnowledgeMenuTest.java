/*
 * Checks the knowledge-base menu reached from the knowledge tab: each of its ten rows starts a
 * given screen, passes its name from knowledge_data_name_list as the title extra and stores a
 * knowledge type in shared preferences for later screens to read. It also checks that
 * KnowledgeFragmentActivity, opened on the knowledge library and then recreated, holds a single
 * child in its content frame.
 */
package com.rallador.assistant.app.knowledge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.constants.ConstantsInt;
import com.rallador.assistant.app.constants.ConstantsString;
import com.rallador.assistant.app.util.SharedPreferanceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The knowledge-base menu: the knowledge tab's tile opens ten rows, each opening its screen. */
@RunWith(AppTestRunner.class)
public class KnowledgeMenuTest {
	@Test
	public void eachRowOpensItsScreenWithItsTitleAndKnowledgeType() {
		Activity menu = KnowledgeNav.tile(R.id.iv_know_base);
		assertEquals("知识库", ((TextView) menu.findViewById(R.id.headview_title)).getText().toString());
		ListView rows = menu.findViewById(R.id.lv_sonLookUpFrag);
		Class<?>[] screens = {ChinaFoodOneListActivity.class, NutriADIActivity.class, FoodPagodaActivity.class,
				FoodGuideActivity.class, FoodExchangeActivity.class, BodyIndexActivity.class, ClinicIndexActivity.class,
				NutriPersonActivity.class, NutriIllnessOneActivity.class, Nutri_DictionaryActivity.class};
		// The knowledge type each row stores; the dictionary (row 9) leaves the last one.
		int[] types = {1, 2, 5, 6, 4, 9, 3, 7, 8, 8};
		// Reads the same preferences file the menu writes, so each click's stored type can be
		// checked straight after the click.
		SharedPreferanceUtils type = new SharedPreferanceUtils(ConstantsString.SHARED_KNOWLEDGE_CHANGE_TYPE, menu);
		assertEquals(10, rows.getAdapter().getCount());
		for (int i = 0; i < 10; i++) {
			shadowOf(rows).performItemClick(i);
			// getNextStartedActivity consumes the intent, so each pass sees only what its own
			// click started.
			Intent started = shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			assertEquals(menu.getResources().getStringArray(R.array.knowledge_data_name_list)[i],
					started.getStringExtra("title"));
			assertEquals(types[i], type.getKnowLedgeType());
		}
	}

	@Test
	public void aTurnedScreenShowsTheMenuOnce() {
		ActivityController<KnowledgeFragmentActivity> screen = Robolectric.buildActivity(KnowledgeFragmentActivity.class,
				new Intent().putExtra("flag", ConstantsInt.JUMP_TO_KNOWLEDGE_LIB)).setup();
		// Recreating mimics a configuration change; one child means the menu is not added again on
		// top of the restored one.
		screen.recreate();
		assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.fl_content)).getChildCount());
	}
}
