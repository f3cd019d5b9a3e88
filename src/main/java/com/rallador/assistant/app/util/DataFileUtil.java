package com.rallador.assistant.app.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 复制 assets 中的食物数据库 food.db 到应用的数据库目录(data/data/包名/databases)，
 * DbUtils.create(context, "food.db") 在那里打开它
 */
public class DataFileUtil {
	private static final String DB_NAME = "food.db";

	private Context context;

	public DataFileUtil(Context context) {
		this.context = context;
	}

	/**
	 * 检查是否需要复制数据库：数据库目录中还没有 food.db 时返回 true。
	 * A copy already there is kept, with the rows UpdateDbUtils has applied to it since.
	 */
	public boolean checkDataBase() {
		return !context.getDatabasePath(DB_NAME).exists();
	}

	/**
	 * 复制数据库
	 */
	public void copyDataBase() throws IOException {
		File dbFile = context.getDatabasePath(DB_NAME);
		dbFile.getParentFile().mkdirs();
		try (InputStream in = context.getAssets().open(DB_NAME);
				OutputStream out = new FileOutputStream(dbFile)) {
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
		}
	}
}
