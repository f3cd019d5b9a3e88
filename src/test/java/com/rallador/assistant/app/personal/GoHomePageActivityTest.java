/*
 * Tests applying for a home-page spot from the go-home screen. The home helper opens the screen
 * for an account and waits until the points button reads 200积分, so its data has arrived before any
 * tap. nutri01 applies once, is refused a second time and can open the certificate and points
 * screens; nutri02 is told its points are too few and no home_applications record is written.
 */
package com.rallador.assistant.app.personal;

import static com.rallador.assistant.app.personal.PersonalSteps.open;
import static com.rallador.assistant.app.personal.PersonalSteps.records;
import static com.rallador.assistant.app.personal.PersonalSteps.text;
import static com.rallador.assistant.app.personal.PersonalSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class GoHomePageActivityTest {

	private static GoHomePageActivity home(String account) {
		GoHomePageActivity home = open(account, R.id.personal_center_go_home, GoHomePageActivity.class);
		// Tapping before this label appears would act on a screen whose data has not loaded yet.
		AppTestRunner.idleUntil(() -> "200积分".equals(text(home, R.id.btn_nutri_jifen)));
		return home;
	}

	@Test
	public void aUserWithEnoughPointsAppliesOnce() {
		GoHomePageActivity home = home("nutri01");
		home.findViewById(R.id.btn_apply).performClick();
		toast("申请成功");
		// A repeat application is refused on the client side with the waiting notice, and the
		// record check below still finds the first one.
		home.findViewById(R.id.btn_apply).performClick();
		toast("您已提交申请，请等待审核");
		assertTrue(records("home_applications").contains("\"user_id\":1,"));
		// The certificate and points buttons only start activities; their intents are read without
		// building those screens.
		home.findViewById(R.id.btn_nutri_Certificate).performClick();
		assertEquals(ApplyForAuthActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.btn_nutri_jifen).performClick();
		assertEquals(MyIntegralActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aUserWithTooFewPointsIsTold() {
		home("nutri02").findViewById(R.id.btn_apply).performClick();
		toast("积分不足，上首页需要200积分");
		// "[]" is the empty record list, so the refused application left nothing on the server.
		assertEquals("[]", records("home_applications"));
	}
}
