/*
 * Starts the third-party registration screen with a UserThreeLogin in the userMsg extra, then
 * fills in phone, name and password. A phone already in use is refused by toast and the screen
 * stays usable. A new phone registers a server user with that account name and phone and stores
 * its login.
 */
package com.rallador.assistant.app.login;

import static com.rallador.assistant.app.login.LoginActivityTest.loggedInAs;
import static com.rallador.assistant.app.login.LoginActivityTest.server;
import static com.rallador.assistant.app.login.LoginActivityTest.toast;
import static com.rallador.assistant.app.login.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.MainActivity;
import com.rallador.assistant.app.bean.UserThreeLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Registration of a third-party account with a phone (ThreeLoginRegisterActivity). Nothing in the
 * app starts it, so it is started as the system would, with the "userMsg" it expects.
 */
@RunWith(AppTestRunner.class)
public class ThreeLoginRegisterActivityTest {

	@Test
	public void registersThePhoneWithTheOpenIdAndLogsIn() {
		// putExtra accepts this object, so UserThreeLogin must be Serializable or Parcelable.
		UserThreeLogin account = new UserThreeLogin();
		account.setUserID("wx-2001");
		account.setNickname("微信用户");
		account.setAvatar_url("");
		account.setPlatform("weixin");
		ThreeLoginRegisterActivity register = Robolectric.buildActivity(ThreeLoginRegisterActivity.class,
				new Intent().putExtra("userMsg", account)).setup().get();
		// 13800000001 already belongs to a user, so only the phone is typed before this first
		// click.
		type(register, R.id.et_three_register_phone, "13800000001");
		register.findViewById(R.id.bt_three_bind_register).performClick();
		toast("您输入的手机号与其它用户重复！");

		// The same screen is reused after the refusal, now with a fresh phone, name and password.
		type(register, R.id.et_three_register_phone, "13900000007");
		type(register, R.id.et_three_register_name, "weixin07");
		type(register, R.id.et_three_register_password, "pass1234");
		register.findViewById(R.id.bt_three_bind_register).performClick();
		AppTestRunner.idleUntil(register::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		// The user is found by the typed name and holds the typed phone.
		assertEquals("13900000007", server("weixin07").phone);
		loggedInAs(register, server("weixin07"));
	}
}
