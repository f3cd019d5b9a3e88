/*
 * Walks from the personal info screen to account binding and checks that binding, then unbinding,
 * the QQ account writes and then removes an open_binds record on the test server. The system
 * property sharesdk.QZone supplies the account that the third-party login reports; the test sets
 * it first and @After clears it. No such property is set for the sina button, so its authorisation
 * fails.
 */
package com.rallador.assistant.app.personal;

import static com.rallador.assistant.app.personal.PersonalSteps.next;
import static com.rallador.assistant.app.personal.PersonalSteps.open;
import static com.rallador.assistant.app.personal.PersonalSteps.records;
import static com.rallador.assistant.app.personal.PersonalSteps.text;
import static com.rallador.assistant.app.personal.PersonalSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class AccountBindActivityTest {

	/**
	 * Clears the property after each test so a later test does not find an authorised account.
	 */
	@After
	public void forgetTheAccount() {
		System.clearProperty("sharesdk.QZone");
	}

	@Test
	public void aQqAccountIsBoundAndUnboundAndWeiboWithoutAnAccountFails() {
		// The first comma-separated field, qq-7781, is the open id the stored record is later
		// checked for.
		System.setProperty("sharesdk.QZone", "qq-7781,QQ王营养,");
		PersonalInfoActivity info = open("nutri01", R.id.personal_center_user_wrapper, PersonalInfoActivity.class);
		info.findViewById(R.id.personal_info_bind_wrapper).performClick();
		AccountBindActivity bind = next(info, AccountBindActivity.class);
		// The bindings are loaded while the progress dialog shows.
		AppTestRunner.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		bind.findViewById(R.id.tv_bind_QQ_add).performClick();
		toast("绑定成功");
		assertEquals("取消绑定", text(bind, R.id.tv_bind_QQ_add));
		assertTrue(records("open_binds").contains("\"open_type\":\"qq\",\"open_id\":\"qq-7781\""));
		// A second click on the same button, now labelled 取消绑定, unbinds and removes the record.
		bind.findViewById(R.id.tv_bind_QQ_add).performClick();
		toast("取消绑定成功");
		assertFalse(records("open_binds").contains("qq-7781"));
		// No account property was set for this platform, so the click ends in 授权失败.
		bind.findViewById(R.id.tv_bind_sina_add).performClick();
		toast("授权失败");
	}
}
