/*
 * Follows a course from the enrollment list to its details screen and on to the order form. The
 * row's intent starts the details screen, which loads the course from the server. Its submit view
 * then passes id, name and price to BuyListActivity.
 */
package com.rallador.assistant.app.pay;

import static com.rallador.assistant.app.AppTestRunner.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.UserSteps;
import com.rallador.assistant.app.widget.pull2refreshlistview.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class EnrollmentDetailsActivityTest {

	@Test
	public void courseRowShowsItsDetailsAndLeadsToTheOrderForm() {
		UserSteps.login();
		EnrollmentListActivity list = Robolectric.buildActivity(EnrollmentListActivity.class).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.lv_enrollment_list);
		// Waits for the first page of ten courses.
		idleUntil(() -> EnrollmentListActivityTest.rows(pull) == 10);
		ListView rows = pull.getRefreshableView();
		// Positions include the list's headers, so adding 1 to their count picks the second
		// course.
		rows.performItemClick(null, rows.getHeaderViewsCount() + 1, 0);
		Intent row = shadowOf(list).getNextStartedActivity();

		EnrollmentDetailsActivity details = Robolectric.buildActivity(EnrollmentDetailsActivity.class, row).setup().get();
		TextView price = (TextView) details.findViewById(R.id.tv_entry_money1);
		// Waits for the price text to be filled in by the loaded details.
		idleUntil(() -> price.length() > 0);
		assertEquals("￥2680", price.getText().toString());
		assertEquals("400-800-1001", ((TextView) details.findViewById(R.id.tv_entry_phone_number)).getText().toString());

		details.findViewById(R.id.tv_entry_money_submit_1).performClick();
		Intent form = shadowOf(details).getNextStartedActivity();
		assertEquals(BuyListActivity.class.getName(), form.getComponent().getClassName());
		// The second course, id 2, reaches the form with its price of 2680.
		assertEquals("2", form.getStringExtra("id"));
		assertEquals("公共营养师（三级）培训班", form.getStringExtra("name"));
		assertEquals("2680", form.getStringExtra("price"));
	}
}
