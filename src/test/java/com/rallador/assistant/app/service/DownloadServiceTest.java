package com.rallador.assistant.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.rallador.assistant.app.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The update check the main screen starts: DownloadService against get_app_version. */
@RunWith(AppTestRunner.class)
public class DownloadServiceTest {

	/** Runs the check as MainActivity starts it (an intent with no extras). */
	private static DownloadService check() {
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		service.onStartCommand(new Intent(), 0, 1);
		return service;
	}

	@Test
	public void noNewerVersionSaysThisIsTheLatest() {
		check();
		AppTestRunner.idleUntil(() -> checkVersionMessage() != null);
		assertEquals("现在已经是最新版本", checkVersionMessage());
	}

	@Test
	public void aNewerVersionOffersTheDownload() {
		JsonObject version = AppTestRunner.server().store.seed("app_version").getAsJsonObject();
		version.addProperty("new_version", 2);
		version.addProperty("content", "新增食物数据库更新");
		DownloadService service = check();
		AppTestRunner.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", shadowOf(offer).getTitle());
		assertEquals("新增食物数据库更新", shadowOf(offer).getMessage());
		assertEquals("是", offer.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	/** The message of the last "checkversion" broadcast (null before one is sent). */
	private static String checkVersionMessage() {
		String message = null;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("android.intent.action.checkversion".equals(sent.getAction())) {
				message = sent.getStringExtra("message");
			}
		}
		return message;
	}
}
