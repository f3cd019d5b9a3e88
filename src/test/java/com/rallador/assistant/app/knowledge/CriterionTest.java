/*
 * Walks the standards library from its knowledge tile through a group to a standard's HTML text.
 * Offline, it checks that the library shows its notice over an empty list and that a group opened
 * from an intent captured earlier warns about the connection. KnowledgeNav supplies the
 * navigation, the list waits and the offline switch.
 */
package com.rallador.assistant.app.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** The standards library: groups, the group's standards, a standard's text; nothing without a network. */
@RunWith(AppTestRunner.class)
public class CriterionTest {
	@Test
	public void groupLeadsToStandardAndItsText() {
		Activity library = KnowledgeNav.tile(R.id.iv_know_standard_library);
		assertEquals("标准库", ((TextView) library.findViewById(R.id.headview_title)).getText().toString());
		assertEquals(2, KnowledgeNav.filled(library, R.id.lv_sonCriterionFrag).getAdapter().getCount());
		// Row 1 of the library opens the second group, and row 1 there opens the standard.
		Activity group = KnowledgeNav.click(library, R.id.lv_sonCriterionFrag, 1);
		assertEquals("卫生行业标准", ((TextView) group.findViewById(R.id.headview_title)).getText().toString());
		Activity standard = KnowledgeNav.click(group, R.id.listView_criterion_list_two, 1);
		assertEquals("WS/T 428-2013 成人体重判定", ((TextView) standard.findViewById(R.id.headview_title)).getText().toString());
		assertTrue(KnowledgeNav.shownHtml(standard, R.id.webView_criterionDetail).contains("24.0～27.9 为超重"));
	}

	@Test
	public void offlineLibraryShowsItsNoticeAndAGroupWarns() {
		Activity library = KnowledgeNav.tile(R.id.iv_know_standard_library);
		shadowOf(KnowledgeNav.filled(library, R.id.lv_sonCriterionFrag)).performItemClick(0);
		// Captured while online, so the same group can be opened again after going offline.
		Intent group = shadowOf(library).getNextStartedActivity();

		KnowledgeNav.offline();
		library = KnowledgeNav.tile(R.id.iv_know_standard_library);
		assertEquals(View.VISIBLE, library.findViewById(R.id.tishi).getVisibility());
		assertEquals(0, library.<ListView>findViewById(R.id.lv_sonCriterionFrag).getAdapter().getCount());
		KnowledgeNav.open(group);
		assertEquals(library.getString(R.string.check_connect), ShadowToast.getTextOfLatestToast());
	}
}
