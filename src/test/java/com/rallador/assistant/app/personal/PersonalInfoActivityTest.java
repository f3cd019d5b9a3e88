/*
 * Tests the profile screen reached from the personal tab: what it shows for nutri01, and how
 * gender, birthday and city changes reach both the server's profile and the locally stored user.
 * profileOf opens the screen while logged in. Changes are awaited through user(), because the save
 * goes to the server before the stored user changes. The last two tests end the login, once with
 * the exit button and once when the server rejects the old token after another login.
 */
package com.rallador.assistant.app.personal;

import static com.rallador.assistant.app.personal.PersonalSteps.open;
import static com.rallador.assistant.app.personal.PersonalSteps.profile;
import static com.rallador.assistant.app.personal.PersonalSteps.text;
import static com.rallador.assistant.app.personal.PersonalSteps.toast;
import static com.rallador.assistant.app.personal.PersonalSteps.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.MainActivity;
import com.rallador.assistant.app.login.LoginActivity;
import com.rallador.assistant.app.tool.ChangeCityActivity;
import com.rallador.assistant.app.widget.sortlistview.SortModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(AppTestRunner.class)
public class PersonalInfoActivityTest {

	private static PersonalInfoActivity profileOf(String account) {
		return open(account, R.id.personal_center_user_wrapper, PersonalInfoActivity.class);
	}

	@Test
	public void theProfileShowsTheStoredUserWithTheMiddleOfThePhoneHidden() {
		PersonalInfoActivity info = profileOf("nutri01");
		assertEquals("nutri01", text(info, R.id.personal_info_username_value));
		// The middle four digits are masked: 138 0000 0001 shows as 138****0001.
		assertEquals("138****0001", text(info, R.id.personal_info_phone_value));
		assertEquals("王营养 女 1986-5-12 北京 nutri01@example.com 营养师",
				text(info, R.id.personal_info_nickname_value) + " " + text(info, R.id.personal_info_sex_value) + " "
						+ text(info, R.id.personal_info_birthday_value) + " " + text(info, R.id.personal_info_city_value)
						+ " " + text(info, R.id.personal_info_email_value) + " "
						+ text(info, R.id.personal_info_profession_value));
	}

	@Test
	public void genderAndBirthdayAreSavedOnTheServerAndInTheStoredUser() {
		PersonalInfoActivity info = profileOf("nutri01");
		info.findViewById(R.id.personal_info_sex_wrapper).performClick();
		// Item 1 of the gender dialog is saved as gender "1" and shown as 男.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		toast("修改成功");
		AppTestRunner.idleUntil(() -> "1".equals(user().getGender()));
		info.findViewById(R.id.personal_info_birthday_wrapper).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 2 is saved as 1990-3-5, without leading zeros.
		picker.updateDate(1990, 2, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waiting on the stored user lets the server save finish before the screen and the profile
		// are checked.
		AppTestRunner.idleUntil(() -> "1990-3-5".equals(user().getBirthday()));
		assertEquals("男", text(info, R.id.personal_info_sex_value));
		// The profile text doubles as the assertion message, so a failure shows what the server
		// holds.
		assertTrue(profile("nutri01"), profile("nutri01").contains("\"gender\":\"1\",\"birthday\":\"1990-3-5\""));
	}

	@Test
	public void theCityPickedInTheCityListIsSaved() {
		PersonalInfoActivity info = profileOf("nutri01");
		info.findViewById(R.id.personal_info_city_wrapper).performClick();
		// The city list is started for a result; the test builds that screen from the same intent
		// and hands its result back itself.
		ShadowActivity.IntentForResult asked = shadowOf(info).getNextStartedActivityForResult();
		ChangeCityActivity cities = Robolectric.buildActivity(ChangeCityActivity.class, asked.intent).setup().get();
		ListView list = (ListView) cities.findViewById(R.id.change_city_listview);
		AppTestRunner.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		int shanghai = 0;
		// Finds the position of 上海市 in the loaded, sorted list before clicking it.
		while (!"上海市".equals(((SortModel) list.getAdapter().getItem(shanghai)).getName())) {
			shanghai++;
		}
		list.performItemClick(null, shanghai, 0);
		// Passing back the city screen's own result code and intent stands for returning from it.
		shadowOf(info).receiveResult(asked.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		AppTestRunner.idleUntil(() -> "上海市".equals(user().getCity()));
		assertEquals("上海市", text(info, R.id.personal_info_city_value));
		assertTrue(profile("nutri01").contains("\"city\":\"上海市\""));
	}

	@Test
	public void logoutClearsTheLoginAndTheTabShowsLoggedOut() {
		ActivityController<MainActivity> main = PersonalSteps.tab("nutri01");
		main.get().findViewById(R.id.personal_center_user_wrapper).performClick();
		PersonalInfoActivity info = PersonalSteps.next(main.get(), PersonalInfoActivity.class);
		info.findViewById(R.id.personal_info_btn_exit).performClick();
		// Exit finishes the screen, resets the stored user id to 0 and clears the stored user.
		assertTrue(info.isFinishing());
		assertEquals(0, AppConfig.getUserIdFromSharedPreferences(info));
		assertNull(user());
		// The tab reads the login state again on resume, so it now shows 未登录.
		main.pause().resume();
		assertEquals("未登录", text(main.get(), R.id.personal_center_txt_name));
	}

	@Test
	public void aChangeWithAnExpiredLoginIsRefusedAndAsksToLogInAgain() {
		PersonalInfoActivity info = profileOf("nutri01");
		// The user logs in elsewhere: the token this device holds stops working.
		AppTestRunner.server().store.login(AppTestRunner.server().store.byAccountOrPhone("nutri01"));
		info.findViewById(R.id.personal_info_sex_wrapper).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		// The rejected change clears the local login, so waiting for user id 0 marks when the
		// expiry dialog is up.
		AppTestRunner.idleUntil(() -> AppConfig.getUserIdFromSharedPreferences(info) == 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("登录已过期，请重新登录", shadowOf(dialog).getMessage().toString());
		assertNull(user());
		// The positive button leads to the login screen, which is started only once the main
		// looper has run.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}
}
