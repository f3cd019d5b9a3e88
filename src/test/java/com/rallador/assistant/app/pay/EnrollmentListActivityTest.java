/*
 * Checks that the enrollment list, opened from tab 1 of the main screen, loads courses ten per
 * page. rows and pullUp are shared helpers: rows counts only data rows, and pullUp scrolls to the
 * end and drags upward to ask for the next page.
 */
package com.rallador.assistant.app.pay;

import static com.rallador.assistant.app.AppTestRunner.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.MainActivity;
import com.rallador.assistant.app.UserSteps;
import com.rallador.assistant.app.widget.pull2refreshlistview.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class EnrollmentListActivityTest {

	@Test
	public void signUpEntryListsCoursesAPageAtATime() {
		UserSteps.login();
		MainActivity main = UserSteps.openTab(1);
		main.findViewById(R.id.iv_sign_class).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(EnrollmentListActivity.class.getName(), started.getComponent().getClassName());

		EnrollmentListActivity list = Robolectric.buildActivity(EnrollmentListActivity.class, started).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.lv_enrollment_list);
		// The first page holds ten courses.
		idleUntil(() -> rows(pull) == 10);
		// A row is its course's picture, served by the server replacement (120x80), not the fallback.
		ListView rows = pull.getRefreshableView();
		// getView with no view to reuse builds a fresh row for the first course.
		ImageView picture = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows)
				.findViewById(R.id.iv_pay_entry_level);
		idleUntil(() -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 120);
		pullUp(pull);
		// The second page adds one course, eleven in all.
		idleUntil(() -> rows(pull) == 11);
		pullUp(pull);
		// A third pull finds nothing more; the toast says so and the count stays at 11.
		idleUntil(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, rows(pull));
	}

	/** The list's own rows (header and footer left out). */
	static int rows(PullToRefreshListView pull) {
		ListView list = pull.getRefreshableView();
		// E.g. a count of 12 with one header and one footer gives 10 data rows.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Scrolls to the end of the list and pulls it up past the threshold. */
	static void pullUp(PullToRefreshListView pull) {
		ListView list = pull.getRefreshableView();
		// Scrolls one list height at a time, idling so the last visible position updates, until
		// the last item shows.
		while (list.getLastVisiblePosition() < list.getCount() - 1) {
			list.scrollListBy(list.getHeight());
			ShadowLooper.idleMainLooper();
		}
		long t = SystemClock.uptimeMillis();
		// The finger moves up from 400 to 100, 300 pixels in all; 380 gives a short first move.
		int[] ys = {400, 380, 100};
		// All events share one timestamp, and a MOVE is also sent at the DOWN point.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, ys[0], 0));
		for (int y : ys) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, ys[2], 0));
	}
}
