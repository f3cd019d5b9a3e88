// Stand-in for the Bokecc video SDK's Downloader. It fetches a video's file from the server
// replacement, System.getProperty("server.url", "https://api.nutrition.example/") +
// "api/video/file?videoid=" + the id, over HttpURLConnection into the given file on a thread of its
// own, and reports to its DownloadListener: the status (WAIT, DOWNLOAD, PAUSE, FINISH), the bytes
// written, and errors (an HTTP answer other than 200 is INVALID_REQUEST, a failed transfer
// NETWORK_ERROR, a file that can't be written PROCESS_FAIL; each leaves the download paused).
// A resumed download starts the file again from its first byte. Cancel stops it and deletes the file.
package com.bokecc.sdk.mobile.download;

import com.bokecc.sdk.mobile.exception.DreamwinException;
import com.bokecc.sdk.mobile.exception.ErrorCode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader {
	public static final int WAIT = 100;
	public static final int DOWNLOAD = 200;
	public static final int PAUSE = 300;
	public static final int FINISH = 400;

	private final File file;
	private final String videoId;
	private DownloadListener listener;
	private int status = WAIT;
	/** The thread doing the current transfer; a transfer whose thread is no longer this one stops. */
	private Thread worker;

	public Downloader(File file, String videoId, String userId, String apiKey) {
		this.file = file;
		this.videoId = videoId;
	}

	/** The server keeps one file per video, so every definition gets the same file. */
	public void setDownloadDefinition(int definition) {
	}

	public void setDownloadListener(DownloadListener listener) {
		this.listener = listener;
	}

	public synchronized int getStatus() {
		return status;
	}

	public synchronized void start() {
		if (status == DOWNLOAD || status == FINISH) {
			return;
		}
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				transfer(Thread.currentThread());
			}
		});
		setStatus(DOWNLOAD);
		worker.start();
	}

	public void resume() {
		if (getStatus() == PAUSE) {
			start();
		}
	}

	public synchronized void pause() {
		if (status == DOWNLOAD) {
			worker = null;
			setStatus(PAUSE);
		}
	}

	public synchronized void cancel() {
		worker = null;
		status = WAIT;
		file.delete();
		if (listener != null) {
			listener.handleCancel(videoId);
		}
	}

	private void setStatus(int status) {
		this.status = status;
		if (listener != null) {
			listener.handleStatus(videoId, status);
		}
	}

	private synchronized boolean isCurrent(Thread self) {
		return worker == self;
	}

	private void transfer(Thread self) {
		OutputStream out;
		try {
			out = new FileOutputStream(file);
		} catch (IOException e) {
			fail(self, ErrorCode.PROCESS_FAIL, e.getMessage());
			return;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(System.getProperty("server.url",
					"https://api.nutrition.example/") + "api/video/file?videoid=" + videoId).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				fail(self, ErrorCode.INVALID_REQUEST, "HTTP " + conn.getResponseCode());
				return;
			}
			long total = conn.getContentLength();
			long done = 0;
			long reported = 0;
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				if (!isCurrent(self)) {
					return;
				}
				out.write(buffer, 0, n);
				done += n;
				if (listener != null && System.currentTimeMillis() - reported >= 200) {
					reported = System.currentTimeMillis();
					listener.handleProcess(done, total, videoId);
				}
			}
			out.close();
			synchronized (this) {
				if (worker == self) {
					worker = null;
					if (listener != null) {
						listener.handleProcess(done, done, videoId);
					}
					setStatus(FINISH);
				}
			}
		} catch (IOException e) {
			fail(self, ErrorCode.NETWORK_ERROR, e.getMessage());
		} finally {
			try {
				out.close();
			} catch (IOException ignored) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private synchronized void fail(Thread self, ErrorCode code, String message) {
		if (worker == self) {
			worker = null;
			status = PAUSE;
			if (listener != null) {
				listener.handleException(new DreamwinException(code, message), PAUSE);
			}
		}
	}
}
