/*
 * Starts gallery-pick, camera-capture and crop activities on the host Activity and turns their
 * results back into bitmaps. The host must forward onActivityResult to ActivityResult, and isImage
 * chooses between a downsampled direct decode and the crop flow. imageFilePath is shared state
 * across these calls. The camera path points it at a new MediaStore row that the camera writes
 * into. The gallery path clears it so the decode falls back to the Uri the picker returns.
 * getImagePath resolves it to a file path.
 */
package com.rallador.assistant.app.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.InputStream;

/**
 * 获取系统拍照图片
 * 
 * 
 */
public class CameraPhoto {

	private Activity context;
	public static final String tag = "CameraPhote";
	/**
	 * Request codes passed to startActivityForResult and matched again in getPhoto; NONE stops
	 * processing at once.
	 */
	public static final int PHOTOHRAPH = 3;
	public static final int PHOTOZOOM = 4;
	public static final int PHOTORESOULT = 5;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	public static final int NONE = 2;
	private Uri imageFilePath;
	/**
	 * Holds the last sample size computed for a large image and is left unchanged for small ones.
	 */
	int scale2;

	public CameraPhoto(Activity context) {
		this.context = context;
	}

	public void getPhotoFromGallery() {
		// Cleared so that getImage takes the picked image's Uri from the result Intent instead of
		// a stale camera Uri.
		imageFilePath = null;
		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */
		intent.setAction(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		/* 取得相片后返回本画面 */
		context.startActivityForResult(intent, PHOTOZOOM);
	}

	public void getPhotoFromCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		ContentValues values = new ContentValues(3);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + "");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// An empty media row is inserted first so that the camera, through EXTRA_OUTPUT, writes
		// the full-size photo to that Uri.
		imageFilePath = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFilePath);
		LogUtil.v(tag, imageFilePath.getPath());
		context.startActivityForResult(intent, PHOTOHRAPH);
	}

	public Bitmap ActivityResult(int requestCode, int resultCode, Intent data, boolean isImage) {
		return isImage ? getImage(requestCode, resultCode, data) : getPhoto(requestCode, resultCode, data);
	}

	private Bitmap getImage(int requestCode, int resultCode, Intent data) {
		Bitmap bitmap = null;
		if (resultCode == Activity.RESULT_OK) {
			if (imageFilePath == null) {
				// Only a gallery result fills this in; after a camera shot the Uri of the inserted
				// row is kept.
				imageFilePath = data.getData();
			}
			ContentResolver cr = context.getContentResolver();
			try {
				/* 取得所选图片的信息 */
				BitmapFactory.Options o = new BitmapFactory.Options();
				// A bounds-only pass reads the width and height without allocating pixel memory.
				o.inJustDecodeBounds = true;
				InputStream in = cr.openInputStream(imageFilePath);
				BitmapFactory.decodeStream(in, null, o);
				in.close();
				int width_tmp = o.outWidth;
				int height_tmp = o.outHeight;
				// Images no larger than 256 on either side still get a sample size of 2.
				int scale = 2;
				if (height_tmp > 256 || width_tmp > 256) {
					int heightRatio = Math.round((float) height_tmp / (float) 256);
					int widthRatio = Math.round((float) width_tmp / (float) 256);
					// The smaller of the two rounded ratios is used. For 1024x768, the height
					// ratio is round(3.0)=3 and the width ratio is round(4.0)=4, so scale is 3.
					// For 300x260 both ratios round to 1, so that image is not downsampled at all.
					scale = heightRatio < widthRatio ? heightRatio : widthRatio;
					scale2 = scale;
				}
				// ARGB_4444 stores two bytes per pixel instead of the four used by ARGB_8888.
				o.inPreferredConfig = Bitmap.Config.ARGB_4444;
				o.inJustDecodeBounds = false;
				o.inPurgeable = true;
				o.inInputShareable = true;
				o.inSampleSize = scale;
				in = cr.openInputStream(imageFilePath);
				bitmap = BitmapFactory.decodeStream(in, null, o);
				in.close();
			} catch (Exception e) {

			}
		}
		// Null for a cancelled result or for any exception, since failures are caught and dropped.
		return bitmap;
	}

	/**
	 * This is a two-step flow. A successful camera result or a gallery result starts the cropper
	 * (a cancelled camera shot only deletes its empty media row), and only the PHOTORESOULT result
	 * yields a bitmap; every other step returns null.
	 */
	private Bitmap getPhoto(int requestCode, int resultCode, Intent data) {
		Bitmap bitmap = null;
		if (requestCode == NONE)
			return null;
		try {
			// 拍照
			if (requestCode == PHOTOHRAPH) {
				if (resultCode != Activity.RESULT_OK) {
					// A cancelled shot leaves the placeholder row inserted by getPhotoFromCamera,
					// so it is removed here.
					context.getContentResolver().delete(imageFilePath, null, null);
					return null;
				}
				startPhotoZoom(imageFilePath);
			}
			// A camera shot that used EXTRA_OUTPUT can come back with no Intent; the crop has
			// already been started by then, so returning null is the expected outcome.
			if (data == null)
				return null;
			// 读取相册缩放图片
			if (requestCode == PHOTOZOOM) {
				startPhotoZoom(data.getData());
			}
			// 处理结果
			if (requestCode == PHOTORESOULT) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// With return-data set, the cropper puts the cropped bitmap in the data extra.
					bitmap = extras.getParcelable("data");
					bitmap = (Bitmap) data.getExtras().get("data");
				}
			}
		} catch (Exception ex) {

		}
		return bitmap;
	}

	/**
	 * 裁剪图片
	 */

	public void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		// Makes the cropper return the 100x100 bitmap inside the result Intent rather than writing
		// it to a file; getPhoto reads it there.
		intent.putExtra("return-data", true);
		// The result returns to the host under PHOTORESOULT, and the host must pass it to
		// ActivityResult again.
		context.startActivityForResult(intent, PHOTORESOULT);
	}

	public String getImagePath() {
		String path = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			// Asks the media provider for the DATA column of the current imageFilePath.
			Cursor cursor = context.managedQuery(imageFilePath, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

			// The return value is not checked. An empty cursor makes getString throw, and the
			// catch turns that into null.
			cursor.moveToFirst();

			path = cursor.getString(column_index);
		} catch (Exception e) {
			return null;
		}
		return path;
	}

}
