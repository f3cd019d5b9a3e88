/*
 * Binds the one-field editor to the nickname; its only check is that the value is not empty.
 */
package com.rallador.assistant.app.personal;

import com.rallador.assistant.R;
import com.rallador.assistant.app.bean.User;

/** 修改昵称：the key "name"; the User row's user_name. */
public class ChangeNicknameActivity extends ChangeUserFieldActivity {

	public ChangeNicknameActivity() {
		super(R.layout.change_nickname_layout, "修改昵称", "name", "user_name");
	}

	@Override
	String current(User user) {
		return user.getUser_name();
	}

	@Override
	String refusal(String nickname) {
		// Input made only of spaces also arrives empty, because the caller trims it first.
		return nickname.length() == 0 ? "请填写昵称" : null;
	}

	@Override
	void set(User user, String nickname) {
		user.setUser_name(nickname);
	}
}
