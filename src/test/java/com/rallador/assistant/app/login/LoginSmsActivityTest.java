/*
 * Covers SMS-code login, reached from the login screen's tv_message_login. codeSentTo opens
 * LoginSmsActivity through next, types a phone and asks for a code; tests then read that code from
 * the server's store.smsCodes. Success shows as the screen finishing, a MainActivity start and the
 * server user's token and id being stored.
 */
package com.rallador.assistant.app.login;

import static com.rallador.assistant.app.login.LoginActivityTest.loggedInAs;
import static com.rallador.assistant.app.login.LoginActivityTest.next;
import static com.rallador.assistant.app.login.LoginActivityTest.server;
import static com.rallador.assistant.app.login.LoginActivityTest.toast;
import static com.rallador.assistant.app.login.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** SMS-code login (LoginSmsActivity), opened from the login screen. */
@RunWith(AppTestRunner.class)
public class LoginSmsActivityTest {

	/** The SMS login screen with a code sent to phone. */
	static LoginSmsActivity codeSentTo(String phone) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.tv_message_login).performClick();
		LoginSmsActivity sms = next(login, LoginSmsActivity.class);
		type(sms, R.id.et_account_phone, phone);
		sms.findViewById(R.id.tv_get_smscode).performClick();
		// Returns without idling, so no server reply has arrived yet.
		return sms;
	}

	@Test
	public void loginWithTheCodeSentToThePhone() {
		LoginSmsActivity sms = codeSentTo("13800000002");
		// Waits until the get-code view is disabled, the sign relied on here that smsCodes now
		// holds this phone's code.
		AppTestRunner.idleUntil(() -> !sms.findViewById(R.id.tv_get_smscode).isEnabled());
		type(sms, R.id.et_verification_code, AppTestRunner.server().store.smsCodes.get("13800000002"));
		sms.findViewById(R.id.bt_verify_login).performClick();
		AppTestRunner.idleUntil(sms::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), shadowOf(sms).getNextStartedActivity().getComponent().getClassName());
		// This phone belongs to the server user whose account is nutri02.
		loggedInAs(sms, server("nutri02"));
	}

	@Test
	public void smsLoginRefusals() {
		LoginSmsActivity sms = codeSentTo("1380000");
		// A seven-digit phone is refused before any waiting, so the toast is read at once.
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		type(sms, R.id.et_account_phone, "13900000000");
		sms.findViewById(R.id.tv_get_smscode).performClick();
		// An unregistered phone is refused by the server, so this toast is awaited.
		toast("该手机号尚未注册");

		LoginSmsActivity sent = codeSentTo("13800000002");
		AppTestRunner.idleUntil(() -> !sent.findViewById(R.id.tv_get_smscode).isEnabled());
		type(sent, R.id.et_verification_code, "000000");
		sent.findViewById(R.id.bt_verify_login).performClick();
		assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());
	}
}
