/*
 * Holds one tile of the certificate picture grid: the thumbnail that is shown and the file that is
 * uploaded, with is_canDelete telling the add tile from a chosen picture.
 */
package com.rallador.assistant.app.bean;

import android.graphics.Bitmap;

import java.io.File;

/**
 * 申请认证的一张证书图片。is_canDelete 0 marks the "add" tile, 1 a chosen picture.
 */
public class ApplyForAddpic {

	private int is_canDelete;
	private Bitmap bitmap;// 缩略图
	private File imageFile;// 上传的文件

	public int getIs_canDelete() {
		return is_canDelete;
	}

	public void setIs_canDelete(int is_canDelete) {
		this.is_canDelete = is_canDelete;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public File getImageFile() {
		return imageFile;
	}

	public void setImageFile(File imageFile) {
		this.imageFile = imageFile;
	}
}
