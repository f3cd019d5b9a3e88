package com.rallador.assistant.app.util;

import java.io.File;

/**
 * Sizes of cached files.
 */
public class CacheManager {

	/** Bytes of all files under the path; stops with InterruptedException if the thread is interrupted. */
	public long getTotalSizeOfFile(String path) throws InterruptedException {
		return sizeOf(new File(path));
	}

	private long sizeOf(File file) throws InterruptedException {
		if (Thread.interrupted()) {
			throw new InterruptedException();
		}
		if (file.isFile()) {
			return file.length();
		}
		long total = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				total += sizeOf(child);
			}
		}
		return total;
	}
}
