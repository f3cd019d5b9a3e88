/*
 * Drives the city picker. It waits for the list adapter, then checks that the first four entries
 * are fixed hot cities and that the rest ascend by sort letter. It then checks that back is
 * refused while there is no location, and that a pinyin search narrows the list to one city, which
 * is returned as the result.
 */
package com.rallador.assistant.app.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.widget.sortlistview.SortModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The city list: hot cities first, then by letter; searched by pinyin; no location yet. */
@RunWith(AppTestRunner.class)
public class ChangeCityActivityTest {
	@Test
	public void citiesAreOrderedSearchedAndPicked() {
		ChangeCityActivity city = Robolectric.setupActivity(ChangeCityActivity.class);
		ListView list = city.findViewById(R.id.change_city_listview);
		AppTestRunner.idleUntil(() -> list.getAdapter() != null);
		StringBuilder hot = new StringBuilder();
		String letter = "A";
		// Positions 0 to 3 are collected as hot cities; from position 4 on, each sort letter must
		// be no smaller than the one before it, starting from A.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			SortModel m = (SortModel) list.getAdapter().getItem(i);
			if (i < 4) {
				hot.append(m.getName()).append(' ');
			} else {
				assertTrue(m.getName(), m.getSortLetters().compareTo(letter) >= 0);
				letter = m.getSortLetters();
			}
		}
		assertEquals("北京市 上海市 广州市 深圳市 ", hot.toString());

		city.findViewById(R.id.back_button).performClick();
		assertEquals("请等待定位完成", ShadowToast.getTextOfLatestToast());
		((EditText) city.findViewById(R.id.change_city_edit_search)).setText("guang");
		assertEquals(1, list.getAdapter().getCount());
		// After the search, position 0 is the only entry left, so this click picks it.
		list.performItemClick(null, 0, 0);
		assertArrayEquals(new String[] {"440100", "广州市"}, shadowOf(city).getResultIntent().getStringArrayExtra("data"));
	}
}
