/*
 * Checks the certificate application form. Confirm is refused with one toast per missing item, in
 * the order name, certificate type, photo, and the test fills each item after seeing its refusal.
 * Picking a photo first fails while external storage is unmounted; after mounting, it goes through
 * the gallery, with a real JPEG written where the media store says the image lives. The final
 * submit is checked against the dietician_applications records on the test server.
 */
package com.rallador.assistant.app.personal;

import static com.rallador.assistant.app.personal.PersonalSteps.next;
import static com.rallador.assistant.app.personal.PersonalSteps.open;
import static com.rallador.assistant.app.personal.PersonalSteps.records;
import static com.rallador.assistant.app.personal.PersonalSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ApplyForAuthActivityTest {

	@Test
	public void aCertificationNeedsNameTypeAndPhotoAndIsSentWithThem() throws Exception {
		GoHomePageActivity home = open("nutri01", R.id.personal_center_go_home, GoHomePageActivity.class);
		home.findViewById(R.id.btn_nutri_Certificate).performClick();
		ApplyForAuthActivity auth = next(home, ApplyForAuthActivity.class);
		// The refusals arrive in this order, so each loop pass fills exactly the item just
		// refused; the photo, refused last, is handled after the loop.
		String[] refusals = {"请填写你的真实姓名", "请选择证书类型", "请上传证书"};
		for (String refusal : refusals) {
			auth.mTxtConfirm.performClick();
			assertEquals(refusal, ShadowToast.getTextOfLatestToast());
			if (refusal.equals(refusals[0])) {
				PersonalSteps.type(auth, R.id.et_apply_for_name, "王营养");
			} else if (refusal.equals(refusals[1])) {
				auth.findViewById(R.id.tv_applyFor_bookClass).performClick();
				// Picking item 1 of the type dialog is what the record later shows as cert_type 2.
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
			}
		}
		GridView photos = (GridView) auth.findViewById(R.id.gridView_applyForAuth);
		// The first tap on grid position 0 fails because storage starts out unmounted; mounting it
		// lets the second tap show the source dialog.
		photos.performItemClick(null, 0, 0);
		assertEquals("无法保存上传的图片，请检查SD卡是否挂载", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		photos.performItemClick(null, 0, 0);
		// A photo from the gallery: the picker answers with its content address, whose file the
		// media store knows.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		// forResult finds the ACTION_GET_CONTENT request that item 1 started, so the picked image
		// can be delivered back to that same request.
		ShadowActivity.IntentForResult gallery = PersonalSteps.forResult(auth, Intent.ACTION_GET_CONTENT);
		ContentValues media = new ContentValues();
		media.put(MediaStore.Images.Media.DISPLAY_NAME, "certificate.jpg");
		media.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri picked = auth.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media);
		Cursor row = auth.getContentResolver().query(picked, null, null, null, null);
		row.moveToFirst();
		// The DATA column gives the path the screen reads the picked image from, so a file with
		// image content has to exist there, and its parent directory is created first.
		File file = new File(row.getString(row.getColumnIndex(MediaStore.Images.Media.DATA)));
		file.getParentFile().mkdirs();
		try (FileOutputStream photo = new FileOutputStream(file)) {
			// A 40×30 bitmap compressed as JPEG at quality 90 gives the screen a decodable photo.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
		}
		shadowOf(auth).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// One pick raises the adapter count from its starting value to 2, while the submitted
		// record counts one photo.
		assertEquals(2, photos.getAdapter().getCount());
		auth.mTxtConfirm.performClick();
		toast("提交成功");
		// The record text doubles as the assertion message, so a failure shows what was actually
		// sent.
		assertTrue(records("dietician_applications"),
				records("dietician_applications").contains("\"name\":\"王营养\",\"cert_type\":2,\"photos\":1"));
	}
}
