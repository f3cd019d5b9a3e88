package com.rallador.assistant.app.tool;

import static org.junit.Assert.assertNotEquals;

import android.widget.EditText;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.login.LoginActivity;

import org.robolectric.Robolectric;

/** Logs a seed user in through the app's own login screen, as the tool screens require. */
final class LoggedIn {
	private LoggedIn() {
	}

	/** Logs in 13800000001 (nutri01) and returns the user id the app stored. */
	static int user() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.et_account)).setText("13800000001");
		((EditText) login.findViewById(R.id.et_password)).setText("abc12345");
		login.findViewById(R.id.bt_login).performClick();
		AppTestRunner.idleUntil(() -> AppConfig.getUserIdFromSharedPreferences(login) != 0);
		int id = AppConfig.getUserIdFromSharedPreferences(login);
		assertNotEquals("", AppConfig.getToken(login));
		return id;
	}
}
