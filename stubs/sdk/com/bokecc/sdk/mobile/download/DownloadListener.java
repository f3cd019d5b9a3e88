// Stand-in for the Bokecc video SDK's DownloadListener: what a Downloader reports, on its download
// thread, or for start, pause and cancel on the thread that called them.
package com.bokecc.sdk.mobile.download;

import com.bokecc.sdk.mobile.exception.DreamwinException;

public interface DownloadListener {

	/** Bytes written so far and the file's size (-1 while the server has not said). */
	void handleProcess(long current, long total, String videoId);

	/** The download stopped on an error and is now in the given status (PAUSE). */
	void handleException(DreamwinException e, int status);

	void handleStatus(String videoId, int status);

	void handleCancel(String videoId);
}
