/*
 * Binds the one-field editor to the e-mail: layout, title, request key and column, plus reading,
 * checking and writing the value.
 */
package com.rallador.assistant.app.personal;

import android.util.Patterns;

import com.rallador.assistant.R;
import com.rallador.assistant.app.bean.User;

/** 修改邮箱：the key "email"; the User row's email. */
public class ChangeEmailActivity extends ChangeUserFieldActivity {

	public ChangeEmailActivity() {
		super(R.layout.change_email_layout, "修改邮箱", "email", "email");
	}

	@Override
	String current(User user) {
		return user.getEmail();
	}

	@Override
	String refusal(String email) {
		// An empty value gets its own message before the format check, and Android's EMAIL_ADDRESS
		// pattern decides the rest.
		if (email.length() == 0) {
			return "请填写邮箱";
		}
		return Patterns.EMAIL_ADDRESS.matcher(email).matches() ? null : "邮箱格式不正确";
	}

	@Override
	void set(User user, String email) {
		user.setEmail(email);
	}
}
