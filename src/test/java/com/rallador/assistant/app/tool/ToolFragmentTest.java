/*
 * Checks that each entry on the third tab of the main screen starts its expected screen with the
 * expected "flag" extra. The arrays of entries, screens and flags are read in parallel by one
 * index. Each click takes exactly one started intent off the queue, so the intents stay in step
 * with the entries.
 */
package com.rallador.assistant.app.tool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.MainActivity;
import com.rallador.assistant.app.constants.ConstantsInt;
import com.rallador.assistant.app.knowledge.KnowledgeFragmentActivity;
import com.rallador.assistant.app.knowledge.KnowledgeSearchTranslucentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** The tools tab of the main screen opens each of its screens. */
@RunWith(AppTestRunner.class)
public class ToolFragmentTest {
	@Test
	public void eachEntryOpensItsScreen() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		// Idling lets the tab's fragment create its views before they are looked up by id.
		ShadowLooper.idleMainLooper();
		ShadowActivity shadow = shadowOf(main);
		// Activities started while the main screen was set up are dropped, so the first intent
		// taken belongs to the first click.
		shadow.clearNextStartedActivities();
		int[] entries = {R.id.tool_nutri_analyze, R.id.tool_bmi, R.id.tool_customer, R.id.head_right,
				R.id.home_knowledge, R.id.home_standard};
		Class<?>[] screens = {NutriAnalysisMainFrag.class, BmpActiivty.class, CustomerListActivity.class,
				KnowledgeSearchTranslucentActivity.class, KnowledgeFragmentActivity.class,
				KnowledgeFragmentActivity.class};
		// getIntExtra defaults to 0, so a 0 here also passes when no flag extra is put at all.
		int[] flags = {0, 0, 0, 0, ConstantsInt.JUMP_TO_KNOWLEDGE_LIB, ConstantsInt.JUMP_TO_STANDARD_LIB};
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			Intent started = shadow.getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			assertEquals(flags[i], started.getIntExtra("flag", 0));
		}
	}
}
