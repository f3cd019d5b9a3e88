/*
 * Covers the forgotten-password flow, which spans two screens. codeChecked leaves the login screen
 * through tv_find_pwd and asks step 1 for a code. It then types the code the server stored in
 * smsCodes and moves on to the new-password screen. The tests set a new password and check,
 * through real login attempts, which password the server now accepts.
 */
package com.rallador.assistant.app.login;

import static com.rallador.assistant.app.login.LoginActivityTest.next;
import static com.rallador.assistant.app.login.LoginActivityTest.toast;
import static com.rallador.assistant.app.login.LoginActivityTest.tryLogin;
import static com.rallador.assistant.app.login.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** "忘记密码" on the login screen: ResetPasswordNextActivity, then ResetPasswordFinishActivity. */
@RunWith(AppTestRunner.class)
public class ResetPasswordTest {

	/** The new-password screen, reached with the code sent to phone. */
	static ResetPasswordFinishActivity codeChecked(String phone) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.tv_find_pwd).performClick();
		// Opening the reset flow finishes the login screen on the same click.
		assertTrue(login.isFinishing());
		ResetPasswordNextActivity step1 = next(login, ResetPasswordNextActivity.class);
		type(step1, R.id.et_reset_account_phone, phone);
		step1.findViewById(R.id.tv_reset_get_code).performClick();
		// The send confirmation is awaited so that smsCodes holds the code before it is read.
		toast("验证码发送成功！");
		type(step1, R.id.et_reset_verification_code, AppTestRunner.server().store.smsCodes.get(phone));
		step1.findViewById(R.id.bt_reset_next).performClick();
		return next(step1, ResetPasswordFinishActivity.class);
	}

	@Test
	public void resetByPhoneThenOnlyTheNewPasswordLogsIn() {
		ResetPasswordFinishActivity step2 = codeChecked("13800000001");
		type(step2, R.id.et_reset_new_password, "fresh2024");
		type(step2, R.id.et_reset_confirm_password, "fresh2024");
		// Installed just before the click, so only the reset's own update request is recorded.
		List<String> queries = LoginActivityTest.passwordUpdateQueries();
		step2.findViewById(R.id.bt_reset_finish).performClick();
		AppTestRunner.idleUntil(step2::isFinishing);
		// Exactly one request arrived, and its query names are only id and device_type.
		assertEquals("[[id, device_type]]", queries.toString()); // the password goes in the body
		assertEquals("密码重置成功，请重新登录", ShadowToast.getTextOfLatestToast());
		// A successful reset starts the login screen; next asserts this and starts it.
		next(step2, LoginActivity.class);

		// The old password of nutri01, the user of 13800000001, is now refused.
		tryLogin("nutri01", "abc12345");
		toast("用户名或密码填写错误");
		LoginActivity login = tryLogin("nutri01", "fresh2024");
		AppTestRunner.idleUntil(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resetRefusals() {
		ResetPasswordFinishActivity step2 = codeChecked("13800000002");
		type(step2, R.id.et_reset_new_password, "fresh2024");
		type(step2, R.id.et_reset_confirm_password, "fresh2025");
		step2.findViewById(R.id.bt_reset_finish).performClick();
		// Differing passwords are refused before any waiting.
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

		// Step 1 is started directly here, without going through the login screen.
		ResetPasswordNextActivity step1 = Robolectric.setupActivity(ResetPasswordNextActivity.class);
		type(step1, R.id.et_reset_account_phone, "13900000000");
		step1.findViewById(R.id.tv_reset_get_code).performClick();
		toast("该手机号尚未注册");
	}
}
