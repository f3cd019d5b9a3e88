/*
 * Runs the settings screen opened from the personal tab, mostly without a login: font size,
 * notifications, cache size and clearing, about, the version check, store rating, feedback and
 * logout. Choices are checked through AppConfig, dialogs are driven through Robolectric's dialog
 * shadows, and server effects through the replacement's written records.
 */
package com.rallador.assistant.app.personal;

import static com.rallador.assistant.app.personal.PersonalSteps.next;
import static com.rallador.assistant.app.personal.PersonalSteps.open;
import static com.rallador.assistant.app.personal.PersonalSteps.records;
import static com.rallador.assistant.app.personal.PersonalSteps.text;
import static com.rallador.assistant.app.personal.PersonalSteps.toast;
import static com.rallador.assistant.app.personal.PersonalSteps.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.constants.HtmlFontSize;
import com.rallador.assistant.app.service.DownloadService;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void fontSizeNotificationsAndTheCacheAreSetThereWithoutALogin() throws Exception {
		// A 2048-byte file in the cache before the screen opens makes the cache line read 2.0 KB
		// (2048 / 1024); after clearing it must read 0.0 KB.
		try (FileOutputStream cached = new FileOutputStream(RuntimeEnvironment.getApplication().getCacheDir() + "/page")) {
			cached.write(new byte[2048]);
		}
		SettingsActivity settings = open(null, R.id.personal_center_settings, SettingsActivity.class);
		assertEquals("中号字", text(settings, R.id.settings_fontsize_txt));
		settings.findViewById(R.id.settings_fontsize_wrapper).performClick();
		// Item 2 of the font dialog gives the large size; both the label and the stored setting
		// follow it.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		assertEquals("大号字", text(settings, R.id.settings_fontsize_txt));
		assertEquals(HtmlFontSize.FONT_LARGE, AppConfig.getFontSize(settings));
		// A single tap turns notifications off, so the stored state starts out on.
		settings.findViewById(R.id.settings_notification_wrapper).performClick();
		assertFalse(AppConfig.getNotificationState(settings));
		assertEquals("2.0  KB ", text(settings, R.id.settings_txt_cachesize));
		settings.findViewById(R.id.settings_clearcache_wrapper).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("0.0  KB ", text(settings, R.id.settings_txt_cachesize));
		// Without a login the exit button still finishes the screen.
		settings.findViewById(R.id.personal_info_btn_exit).performClick();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void aboutVersionCheckAndRating() {
		SettingsActivity settings = open(null, R.id.personal_center_settings, SettingsActivity.class);
		settings.findViewById(R.id.settings_about_me).performClick();
		assertEquals("版本 1.0", text(next(settings, AboutMeActivity.class), R.id.about_me_txt_version));
		settings.findViewById(R.id.settings_check_version).performClick();
		// The version check is a started service, which Robolectric records but does not run, so
		// the test builds it from the sent intent and runs its start command itself.
		Intent check = shadowOf(settings.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), check.getComponent().getClassName());
		Robolectric.buildService(DownloadService.class, check).create().startCommand(0, 1);
		toast("现在已经是最新版本");
		settings.findViewById(R.id.settings_grade_add).performClick();
		// Rating opens the store page for the app's package.
		assertEquals("market://details?id=com.rallador.assistant",
				shadowOf(settings).getNextStartedActivity().getDataString());
	}

	@Test
	public void feedbackIsSentWithTheLoginAndEmptyFeedbackIsRefused() {
		// Logged in, so the feedback is sent with the user's login.
		SettingsActivity settings = open("nutri02", R.id.personal_center_settings, SettingsActivity.class);
		settings.findViewById(R.id.settings_feedback_wrapper).performClick();
		FeedbackActivity feedback = next(settings, FeedbackActivity.class);
		// Feedback of only spaces is refused with a toast read at once.
		PersonalSteps.type(feedback, R.id.feedback_edit, "  ");
		feedback.mTxtConfirm.performClick();
		assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
		PersonalSteps.type(feedback, R.id.feedback_edit, "希望增加食谱打印功能");
		feedback.mTxtConfirm.performClick();
		toast("提交成功, 谢谢您的宝贵意见");
		// The server's contributions record holds type 3 and the text as typed.
		assertTrue(records("contributions").contains("\"type\":3,\"propose_content\":\"希望增加食谱打印功能\""));
	}

	@Test
	public void logoutInSettingsClearsTheLogin() {
		SettingsActivity settings = open("nutri01", R.id.personal_center_settings, SettingsActivity.class);
		settings.findViewById(R.id.personal_info_btn_exit).performClick();
		// Logout resets the stored user id to 0 and removes the stored profile row.
		assertEquals(0, AppConfig.getUserIdFromSharedPreferences(settings));
		assertNull(user());
	}
}
