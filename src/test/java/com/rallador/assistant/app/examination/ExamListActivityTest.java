/*
 * Covers the exam list reached from the knowledge tab. A logged-in user gets a drawer held open
 * until a category is picked, and then chapter rows whose start button hands the chosen chapter to
 * the next screen. A logged-out user is stopped with a toast, and a login the server no longer
 * knows is cleared with its message. The data comes from the stub server behind AppTestRunner, and
 * the steps come from UserSteps and ExamSteps.
 */
package com.rallador.assistant.app.examination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.MainActivity;
import com.rallador.assistant.app.UserSteps;
import com.rallador.assistant.app.bean.CategoryThreeBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ExamListActivityTest {

	@Test
	public void examEntryPicksACategoryThenStartsAChapter() {
		UserSteps.login();
		MainActivity main = UserSteps.openTab(1);
		main.findViewById(R.id.knowledge_examination_btn).performClick();
		// The click only records an intent; the list activity is then built from that intent so it
		// gets the same extras.
		Intent started = shadowOf(main).getNextStartedActivity();
		ExamListActivity list = Robolectric.buildActivity(ExamListActivity.class, started).setup().get();
		DrawerLayout drawer = (DrawerLayout) list.findViewById(R.id.drawer_layout);
		// Until a category is picked, the right-hand drawer cannot be closed; picking one unlocks
		// it.
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_OPEN, drawer.getDrawerLockMode(Gravity.RIGHT));

		ExamListActivity picked = ExamSteps.pickFirstCategory(list);
		assertEquals("公共营养师", ((TextView) picked.findViewById(R.id.headview_title)).getText().toString());
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED,
				((DrawerLayout) picked.findViewById(R.id.drawer_layout)).getDrawerLockMode(Gravity.RIGHT));
		View row = ExamSteps.chapter(picked, 0, 1);
		assertEquals("人群与疾病营养", ((TextView) row.findViewById(R.id.tv_chapter_name)).getText().toString());
		// No attempt has been kept yet, so progress reads 0 answered of the chapter's 5 questions.
		assertEquals("0/5", ((TextView) row.findViewById(R.id.tv_chapter_progress)).getText().toString());
		row.findViewById(R.id.tv_start).performClick();
		CategoryThreeBean chapter = (CategoryThreeBean) shadowOf(picked).getNextStartedActivity().getSerializableExtra("exam_info");
		assertEquals(112, chapter.getId());
		assertEquals(0, chapter.getExam_id());
	}

	@Test
	public void knowledgeEntriesAskForALoginFirst() {
		// No login step here, so both entries must refuse.
		MainActivity main = UserSteps.openTab(1);
		for (int entry : new int[] {R.id.knowledge_examination_btn, R.id.iv_sign_class}) {
			main.findViewById(entry).performClick();
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
			// Null means the click started no activity.
			assertNull(shadowOf(main).getNextStartedActivity());
		}
	}

	@Test
	public void aLoginEndedElsewhereIsClearedWithTheServersWord() {
		UserSteps.login();
		// Changing the token the stub server holds for this account leaves the app holding a stale
		// one, as after a login on another device.
		AppTestRunner.server().store.byAccountOrPhone("nutri01").token = "other-device";
		ExamListActivity list = Robolectric.buildActivity(ExamListActivity.class).setup().get();
		// The wait ends once the stored user id has been reset to 0, which is how the cleared
		// login shows on the device.
		AppTestRunner.idleUntil(() -> AppConfig.getUserIdFromSharedPreferences(list) == 0);
		assertEquals("登录已过期，请重新登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
