/*
 * Tests the personal tab of the main screen while logged out and while logged in. opened clicks an
 * entry and turns the started intent's class name back into a Class, so screens are compared as
 * classes. The avatar test drives picking and then cropping through receiveResult, and then waits
 * for the stored user's avatar to change.
 */
package com.rallador.assistant.app.personal;

import static com.rallador.assistant.app.personal.PersonalSteps.tab;
import static com.rallador.assistant.app.personal.PersonalSteps.text;
import static com.rallador.assistant.app.personal.PersonalSteps.user;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.MainActivity;
import com.rallador.assistant.app.login.LoginActivity;
import com.rallador.assistant.app.login.RegisterActivity;
import com.rallador.assistant.app.pay.MyOrderListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class PersonalCenterFragmentTest {

	/**
	 * The order must match the expected screen list in the logged-in test entry by entry, since
	 * the two lists are compared as a whole.
	 */
	private static final int[] ENTRIES = {R.id.personal_center_user_wrapper, R.id.personal_center_collection,
			R.id.personal_center_news, R.id.personal_center_integral, R.id.personal_center_achievement,
			R.id.personal_center_go_home, R.id.personal_center_orders, R.id.personal_center_top_ten,
			R.id.personal_center_settings};

	/**
	 * getNextStartedActivity takes the oldest started intent not yet read, so a click that started
	 * nothing would return an earlier screen or fail on null.
	 */
	private static Class<?> opened(Activity from, int entry) throws Exception {
		from.findViewById(entry).performClick();
		return Class.forName(shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loggedOutTheTabOffersLoginAndRegistration() throws Exception {
		// A null account opens the tab with nobody logged in.
		MainActivity main = tab(null).get();
		assertEquals("未登录", text(main, R.id.personal_center_txt_name));
		assertEquals(View.VISIBLE, main.findViewById(R.id.personal_center_login_wrapper).getVisibility());
		assertEquals(LoginActivity.class, opened(main, R.id.personal_center_btn_login));
		assertEquals(RegisterActivity.class, opened(main, R.id.personal_center_btn_register));
		// Entries that need a user open the login; settings don't.
		assertEquals(LoginActivity.class, opened(main, R.id.personal_center_collection));
		assertEquals(SettingsActivity.class, opened(main, R.id.personal_center_settings));
	}

	@Test
	public void loggedInTheTabStoresTheProfileAndOpensThePersonalScreens() throws Exception {
		MainActivity main = tab("nutri01").get();
		assertEquals("王营养", text(main, R.id.personal_center_txt_name));
		assertEquals(View.GONE, main.findViewById(R.id.personal_center_login_wrapper).getVisibility());
		// The phone is read from the stored user and not from a view, which shows the profile was
		// saved locally.
		assertEquals("13800000001", user().getPhone());
		List<Class<?>> screens = new ArrayList<>();
		for (int entry : ENTRIES) {
			screens.add(opened(main, entry));
		}
		assertEquals(Arrays.asList(PersonalInfoActivity.class, MyCollectionActivity.class, MyNewsActivity.class,
				MyIntegralActivity.class, PersonalAchievementActivity.class, GoHomePageActivity.class,
				MyOrderListActivity.class, TopTenActivity.class, SettingsActivity.class), screens);
	}

	@Test
	public void anAvatarFromTheGalleryIsCroppedAndUploaded() {
		MainActivity main = tab("nutri01").get();
		main.findViewById(R.id.personal_center_img_avatar).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 1 of the avatar dialog chooses the gallery, which the screen asks with ACTION_PICK.
		shadowOf(dialog).clickOnItem(1);
		ShadowActivity.IntentForResult pick = PersonalSteps.forResult(main, Intent.ACTION_PICK);
		// The gallery answers with a content address, and the screen then asks for a crop of it.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ShadowActivity.IntentForResult crop = PersonalSteps.forResult(main, "com.android.camera.action.CROP");
		// The crop returns a 100×100 bitmap in the data extra, which is what gets uploaded.
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		PersonalSteps.toast("头像修改成功");
		// The profile is fetched again, with the address of the avatar the server keeps now.
		AppTestRunner.idleUntil(() -> String.valueOf(user().getAvatar()).contains("api/user/avatar"));
	}
}
