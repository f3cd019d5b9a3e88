/*
 * Drives the profile edit screens end to end: each test logs in through PersonalSteps, opens the
 * personal-info screen from the personal tab, taps one row and starts the edit activity the app
 * asked for. Text is typed into the edit field and sent with the confirm view. Checks the app
 * makes on its own are read straight from the latest toast, while results that need the server are
 * waited for with idleUntil. Outcomes are checked both in the profile row stored on the device and
 * in the server replacement's Store record, and some tests change that record directly to stage
 * conflicts.
 */
package com.rallador.assistant.app.personal;

import static com.rallador.assistant.app.AppTestRunner.idleUntil;
import static com.rallador.assistant.app.AppTestRunner.server;
import static com.rallador.assistant.app.personal.PersonalSteps.next;
import static com.rallador.assistant.app.personal.PersonalSteps.open;
import static com.rallador.assistant.app.personal.PersonalSteps.profile;
import static com.rallador.assistant.app.personal.PersonalSteps.toast;
import static com.rallador.assistant.app.personal.PersonalSteps.type;
import static com.rallador.assistant.app.personal.PersonalSteps.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** The edit screens the profile opens: each saves its field on the server and in the stored user. */
@RunWith(AppTestRunner.class)
public class ProfileEditTest {

	/**
	 * The personal-info screen opened by the last edit call that passed an account; edit with a
	 * null account reuses it, so a test's first edit call must pass an account.
	 */
	private static PersonalInfoActivity info;

	/**
	 * With an account it logs in again and reopens the personal-info screen; with null it keeps
	 * the screen from the previous call, so one test can edit several fields in a row. It then
	 * taps the row and starts the activity that row launched, asserting it is of the given type.
	 */
	private static <T extends Activity> T edit(String account, int row, Class<T> type) {
		if (account != null) {
			info = open(account, R.id.personal_center_user_wrapper, PersonalInfoActivity.class);
		}
		info.findViewById(row).performClick();
		return next(info, type);
	}

	/**
	 * A null text leaves the edit field as it is and only presses confirm.
	 */
	private static void submit(PersonalBaseActivity edit, String text) {
		if (text != null) {
			type(edit, R.id.change_edit, text);
		}
		edit.mTxtConfirm.performClick();
	}

	@Test
	public void aUserWithoutAnAccountNameSetsOneThatIsFree() {
		// Clearing the account name on the server record is what lets this user set one; u stays
		// the live record and is read again in the last assertion.
		Store.User u = server().store.byAccountOrPhone("nutri02");
		u.account = null;
		// Logs in with a phone number, since the account name used elsewhere has just been
		// cleared.
		ChangeUsernameActivity edit = edit("13800000002", R.id.personal_info_username_wrapper, ChangeUsernameActivity.class);
		// A name of only a space is refused without a server call, so the toast can be read at
		// once; "nutri01" then reaches the server and is refused as taken.
		submit(edit, " ");
		assertEquals("请填写用户名", ShadowToast.getTextOfLatestToast());
		submit(edit, "nutri01");
		toast("该用户名已存在");
		submit(edit, "lishanshi");
		toast("修改成功");
		// Success shows both in the stored profile and in the server's record.
		assertEquals("lishanshi", user().getUser_account());
		assertEquals("lishanshi", u.account);
	}

	@Test
	public void occupationNicknameAndEmailAreSaved() {
		ChangeProfessionActivity profession = edit("nutri01", R.id.personal_info_profession_wrapper,
				ChangeProfessionActivity.class);
		submit(profession, "");
		assertEquals("请填写你的职业", ShadowToast.getTextOfLatestToast());
		submit(profession, "营养顾问");
		// The stored profile changes only after the server replies, hence the wait before the next
		// edit reuses the info screen.
		idleUntil(() -> "营养顾问".equals(user().getOccupation()));
		submit(edit(null, R.id.personal_info_nickname_wrapper, ChangeNicknameActivity.class), "小王");
		idleUntil(() -> "小王".equals(user().getUser_name()));
		ChangeEmailActivity email = edit(null, R.id.personal_info_email_wrapper, ChangeEmailActivity.class);
		submit(email, "wang@");
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		submit(email, "wang@example.com");
		idleUntil(() -> "wang@example.com".equals(user().getEmail()));
		// Each field must appear in the server's profile JSON; the JSON itself is the assertion
		// message, so a failure shows what was stored.
		for (String field : new String[] {"\"user_name\":\"小王\"", "\"email\":\"wang@example.com\"",
				"\"occupation\":\"营养顾问\""}) {
			assertTrue(profile("nutri01"), profile("nutri01").contains(field));
		}
	}

	@Test
	public void thePasswordChangesOnlyWithTheCurrentOne() {
		ChangePasswordActivity edit = edit("nutri01", R.id.personal_info_password_wrapper, ChangePasswordActivity.class);
		// Confirm with every field empty asks for the current password first.
		edit.mTxtConfirm.performClick();
		assertEquals("请填写你当前的密码", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.change_password_edit_old_phone_num, "wrong123");
		type(edit, R.id.change_password_edit_new_phone_num, "newpass1");
		type(edit, R.id.change_password_edit_code, "newpass2");
		// The two new entries are compared before the old password is checked, so the wrong old
		// password only matters once they match.
		edit.mTxtConfirm.performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.change_password_edit_code, "newpass1");
		edit.mTxtConfirm.performClick();
		toast("原始密码错误");
		type(edit, R.id.change_password_edit_old_phone_num, PersonalSteps.PASSWORD);
		edit.mTxtConfirm.performClick();
		toast("修改成功");
		// The server record then holds the new password as typed.
		assertEquals("newpass1", server().store.byAccountOrPhone("nutri01").password);
	}

	@Test
	public void theNewPhoneNeedsTheCodeSentToItAndMustBeFree() {
		ChangePhoneNumActivity edit = edit("nutri01", R.id.personal_info_phone_wrapper, ChangePhoneNumActivity.class);
		// The account's own current number counts as taken and no code is sent for it.
		type(edit, R.id.change_password_edit_new_phone_num, "13800000001");
		edit.findViewById(R.id.change_password_btn_get_code).performClick();
		assertEquals("手机号码重复", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.change_password_edit_new_phone_num, "13900000001");
		edit.findViewById(R.id.change_password_btn_get_code).performClick();
		// The get-code button is disabled once the request goes through, after which the server
		// holds a code for the new number.
		idleUntil(() -> !edit.findViewById(R.id.change_password_btn_get_code).isEnabled());
		// The old-number field takes the account's current number.
		type(edit, R.id.change_password_edit_old_phone_num, "13800000001");
		// A made-up code is refused and the toast is read without idling.
		type(edit, R.id.change_password_edit_code, "000000");
		edit.findViewById(R.id.bt_submmit).performClick();
		assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());
		// Takes the code the server stored for the new number, as the SMS would deliver it.
		type(edit, R.id.change_password_edit_code, server().store.smsCodes.get("13900000001"));
		// Meanwhile another user takes the number, then gives it up.
		Store.User other = server().store.byAccountOrPhone("nutri02");
		other.phone = "13900000001";
		// The server checks at submit, not only when the code was sent, that the new number is
		// still free.
		edit.findViewById(R.id.bt_submmit).performClick();
		toast("手机号码已经被使用");
		// Giving the number back lets the same code be submitted again and accepted.
		other.phone = "13800000002";
		edit.findViewById(R.id.bt_submmit).performClick();
		toast("修改成功");
		assertEquals("13900000001", user().getPhone());
		// Both the stored profile and the server's record, found by the stored id, hold the new
		// number.
		assertEquals("13900000001", server().store.byId(user().getId()).phone);
	}

	@Test
	public void aPhoneChangeFromAnOutdatedOldNumberIsRefused() {
		ChangePhoneNumActivity edit = edit("nutri01", R.id.personal_info_phone_wrapper, ChangePhoneNumActivity.class);
		type(edit, R.id.change_password_edit_new_phone_num, "13900000002");
		edit.findViewById(R.id.change_password_btn_get_code).performClick();
		idleUntil(() -> !edit.findViewById(R.id.change_password_btn_get_code).isEnabled());
		// The number was changed on another device since this one stored the profile.
		server().store.byAccountOrPhone("nutri01").phone = "13700000001";
		type(edit, R.id.change_password_edit_old_phone_num, "13800000001");
		type(edit, R.id.change_password_edit_code, server().store.smsCodes.get("13900000002"));
		edit.findViewById(R.id.bt_submmit).performClick();
		toast("原手机号码输入错误");
	}
}
