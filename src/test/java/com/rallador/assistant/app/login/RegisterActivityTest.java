/*
 * Covers registration by phone, SMS code and password, opened from the login screen's ll_right.
 * filledIn fills in the form with the code the server stored for that phone and the password
 * pass1234, leaving the register click to each test. Success finishes the screen, starts
 * MainActivity and stores the new server user's login; refusals keep the screen open and show a
 * toast.
 */
package com.rallador.assistant.app.login;

import static com.rallador.assistant.app.login.LoginActivityTest.loggedInAs;
import static com.rallador.assistant.app.login.LoginActivityTest.next;
import static com.rallador.assistant.app.login.LoginActivityTest.server;
import static com.rallador.assistant.app.login.LoginActivityTest.toast;
import static com.rallador.assistant.app.login.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Registration by phone, SMS code and password (RegisterActivity), opened from the login screen. */
@RunWith(AppTestRunner.class)
public class RegisterActivityTest {

	/** The registration screen filled in for phone, with the code the server sent it. */
	static RegisterActivity filledIn(String phone) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.ll_right).performClick();
		RegisterActivity register = next(login, RegisterActivity.class);
		type(register, R.id.et_phone, phone);
		register.findViewById(R.id.tv_get_code).performClick();
		// Waits for the get-code view to be disabled before the code is read from smsCodes.
		AppTestRunner.idleUntil(() -> !register.findViewById(R.id.tv_get_code).isEnabled());
		type(register, R.id.et_code, AppTestRunner.server().store.smsCodes.get(phone));
		type(register, R.id.et_password, "pass1234");
		return register;
	}

	@Test
	public void registersAndLogsInTheNewUser() {
		RegisterActivity register = filledIn("13900000001");
		register.findViewById(R.id.bt_register).performClick();
		AppTestRunner.idleUntil(register::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		// The server user found by phone holds the password exactly as typed.
		assertEquals("pass1234", server("13900000001").password);
		loggedInAs(register, server("13900000001"));
	}

	@Test
	public void registrationRefusals() {
		RegisterActivity register = filledIn("13900000002");
		// Registered meanwhile by someone else.
		AppTestRunner.server().store.addUser(null, "13900000002", "other123");
		// The phone was taken by another user after the code was sent, so the refusal comes at the
		// register step.
		register.findViewById(R.id.bt_register).performClick();
		toast("您输入的手机号与其它用户重复！");

		RegisterActivity late = filledIn("13900000003");
		// Moves the main looper's clock 61 seconds on; after that the entered code is refused as
		// expired.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		late.findViewById(R.id.bt_register).performClick();
		// The expiry is reported without any waiting, so the toast is read immediately.
		assertEquals("验证码已过期，请重新获取", ShadowToast.getTextOfLatestToast());
		// 13800000001 already belongs to a registered user, so asking for its code is refused.
		type(late, R.id.et_phone, "13800000001");
		late.findViewById(R.id.tv_get_code).performClick();
		toast("该手机号已被使用");
		assertFalse(late.isFinishing());
	}
}
