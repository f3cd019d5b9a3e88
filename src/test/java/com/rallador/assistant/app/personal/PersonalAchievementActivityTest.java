/*
 * Checks which medals the achievement screen shows for nutri01 after three favourites are added
 * through the API. The grid's items are read from its adapter and each title is followed by a
 * space, so the expected string ends in a space.
 */
package com.rallador.assistant.app.personal;

import static com.rallador.assistant.app.personal.PersonalSteps.call;
import static com.rallador.assistant.app.personal.PersonalSteps.open;
import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.bean.PersonalAchievementGradePicture;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class PersonalAchievementActivityTest {

	@Test
	public void theMedalsEarnedByPointsAndFavouritesAreShown() {
		// Three favourites, posts 101 to 103, are added before the screen opens, and the expected
		// medals include 收藏家.
		for (int post = 101; post <= 103; post++) {
			call("api/comment/fav_add?user_id=1&post_id=" + post);
		}
		PersonalAchievementActivity medals = open("nutri01", R.id.personal_center_achievement,
				PersonalAchievementActivity.class);
		GridView grid = (GridView) medals.findViewById(R.id.gv_personal_center_achievement);
		// The medals load from the server, so the wait ends as soon as the grid has any items.
		AppTestRunner.idleUntil(() -> grid.getAdapter().getCount() > 0);
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			titles.append(((PersonalAchievementGradePicture) grid.getAdapter().getItem(i)).getTitle()).append(' ');
		}
		assertEquals("初来乍到 营养学徒 营养达人 初次发声 收藏家 ", titles.toString());
	}
}
