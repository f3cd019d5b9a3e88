/*
 * Covers the update check that DownloadService runs against the server's get_app_version. When the
 * server reports no newer version the service broadcasts a checkversion message; when the seeded
 * version is raised to 2 it shows an offer dialog instead. No stops the service, while yes queues
 * one DownloadManager request for the apk into the public Downloads folder. Once the test plays
 * the system's part, filling the file, marking it done and making it read as the app's own signed
 * package, the completion broadcast leads to an install view intent.
 */
package com.rallador.assistant.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;

import com.google.gson.JsonObject;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.MainActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The update check the main screen starts: DownloadService against get_app_version. */
@RunWith(AppTestRunner.class)
public class DownloadServiceTest {

	/** Runs the check as MainActivity starts it (an intent with no extras). */
	private static DownloadService check() {
		// Built and created without an intent, then started with an empty one, as the main screen
		// does.
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		service.onStartCommand(new Intent(), 0, 1);
		return service;
	}

	@Test
	public void noNewerVersionSaysThisIsTheLatest() {
		check();
		// checkVersionMessage stays null until the service broadcasts its answer.
		AppTestRunner.idleUntil(() -> checkVersionMessage() != null);
		assertEquals("现在已经是最新版本", checkVersionMessage());
	}

	@Test
	public void aNewerVersionOffersTheDownload() {
		// The seed is changed in place, so the server now reports version 2 and the offer appears.
		JsonObject version = AppTestRunner.server().store.seed("app_version").getAsJsonObject();
		version.addProperty("new_version", 2);
		version.addProperty("content", "新增食物数据库更新");
		DownloadService service = check();
		AppTestRunner.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", shadowOf(offer).getTitle());
		assertEquals("新增食物数据库更新", shadowOf(offer).getMessage());
		assertEquals("是", offer.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		// Declining stops the service by itself.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void yesFromTheMainScreenDownloadsTheNewerVersionAndOpensItsInstall() throws Exception {
		AppTestRunner.server().store.seed("app_version").getAsJsonObject().addProperty("new_version", 2);
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Setting up MainActivity starts the check; the service is run here from that intent,
		// since Robolectric does not run started services.
		Robolectric.buildService(DownloadService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
		// The main screen may open other dialogs, so the wait is for the one with the offer's
		// title.
		AppTestRunner.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "发现新版本".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
		ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
		// The apk is requested from the URL given by the server.url system property.
		assertEquals(System.getProperty("server.url") + "download/assistant.apk", request.getUri().toString());
		File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				"NutriAssistant/assistant.apk");
		assertEquals(Uri.fromFile(apk), request.getDestination());

		// The system's part: the file fetched into its destination, the download reported done, the
		// archive read by the package manager as the app's own signed package.
		apk.getParentFile().mkdirs();
		// ShadowDownloadManager fetches nothing, so the file is copied from the server into the
		// request's destination here.
		try (InputStream in = new URL(request.getUri().toString()).openStream()) {
			Files.copy(in, apk.toPath());
		}
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		Signature[] signatures = {new Signature("0102")};
		// The installed app and the archive get the same signature, so the archive reads as the
		// app's own package.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = signatures;
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = signatures;
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
		// The completion broadcast carries id 0 for the single request made above.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		ShadowLooper.idleMainLooper();

		// The completed download leads the app to start an install view of the apk file.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
	}

	/** The message of the last "checkversion" broadcast (null before one is sent). */
	private static String checkVersionMessage() {
		// Scans every recorded broadcast and keeps the message of the last checkversion one.
		String message = null;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("android.intent.action.checkversion".equals(sent.getAction())) {
				message = sent.getStringExtra("message");
			}
		}
		return message;
	}
}
