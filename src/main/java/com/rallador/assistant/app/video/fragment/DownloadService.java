/*
 * Runs downloads one at a time. onStartCommand either pauses a video or, when idle, starts the
 * given video or the next one in the queue. startNext scans NewDataSet in list order and stops the
 * service when nothing is waiting or downloading. The running Downloader is held in downloader and
 * currentVideoId, and Downloaders are cached in VideoSetDownloadActivity's map, so a paused one
 * resumes instead of starting over. SDK callbacks are posted to the main thread, update and save
 * the shared DownloadInfo, and broadcast. This service's own receiver hears those broadcasts and
 * starts the next video whenever it is idle.
 */
package com.rallador.assistant.app.video.fragment;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.bokecc.sdk.mobile.download.DownloadListener;
import com.bokecc.sdk.mobile.download.Downloader;
import com.bokecc.sdk.mobile.exception.DreamwinException;
import com.bokecc.sdk.mobile.exception.ErrorCode;
import com.rallador.assistant.app.video.VideoSetDownloadActivity;
import com.rallador.assistant.app.video.model.DownloadInfo;
import com.rallador.assistant.app.video.util.MediaUtil;
import com.rallador.assistant.app.video.util.NewDataSet;
import com.rallador.assistant.app.video.util.ParamsUtil;

import java.io.File;

/**
 * Downloads the videos of the download list one at a time with the video SDK's Downloader, keeping
 * each DownloadInfo's status and progress in NewDataSet, and broadcasts ACTION_DOWNLOADING on every
 * change, with the int extra errorCode when a download fails. The same broadcast sent to it while idle
 * starts the next waiting video. Start extras: videoId, the video to download (or queue while another
 * runs); pause true, to pause that video instead.
 */
public class DownloadService extends Service {

	/**
	 * Used both for the progress broadcasts and as the trigger this service listens for.
	 */
	public static final String ACTION_DOWNLOADING = "nutriassistant.service.downloading";

	private final DownloadBinder binder = new DownloadBinder();
	/**
	 * Callbacks, commands and the receiver all touch downloader on this one thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Null means idle; otherwise it is the single running download.
	 */
	private Downloader downloader;
	private String currentVideoId;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Error broadcasts are skipped, so a failure does not start the next video from here.
			if (downloader == null && !intent.hasExtra("errorCode")) {
				startNext();
			}
		}
	};

	public class DownloadBinder extends Binder {
		/** Whether no video is downloading. */
		public boolean isStop() {
			return downloader == null;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(receiver, new IntentFilter(ACTION_DOWNLOADING));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, or one with no videoId, starts the next queued video when idle.
		String videoId = intent == null ? null : intent.getStringExtra("videoId");
		if (intent != null && intent.getBooleanExtra("pause", false)) {
			pause(videoId);
		} else if (downloader == null) {
			if (videoId == null) {
				startNext();
			} else {
				start(videoId);
			}
		}
		// START_NOT_STICKY: the system does not restart the service after killing it.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		if (downloader != null) {
			// Paused rather than dropped, so its cached Downloader can resume.
			downloader.pause();
		}
		super.onDestroy();
	}

	/** Starts the first video waiting (100), or marked downloading (200) but not running; stops when none. */
	private void startNext() {
		// The first match in insertion order wins: for [A FINISH, B PAUSE, C WAIT], C starts.
		// DOWNLOAD is included because saved entries can still read downloading when nothing runs,
		// for example after a restart.
		for (DownloadInfo info : NewDataSet.getDownloadInfos()) {
			if (info.getStatus() == Downloader.WAIT || info.getStatus() == Downloader.DOWNLOAD) {
				start(info.getVideoId());
				return;
			}
		}
		// Nothing left to download.
		stopSelf();
	}

	private void start(String videoId) {
		DownloadInfo info = NewDataSet.getDownloadInfo(videoId);
		if (info == null) {
			// startNext passes only ids taken from the list, so this fallback cannot loop.
			startNext();
			return;
		}
		// A cached downloader keeps its partial progress.
		Downloader next = VideoSetDownloadActivity.downloaderHashMap.get(videoId);
		if (next == null) {
			File file = MediaUtil.createFile(videoId);
			if (file == null) {
				// With storage unavailable, the entry is marked PAUSE so startNext skips it. The
				// error broadcast is ignored by the receiver, so the service stays idle.
				info.setStatus(Downloader.PAUSE);
				NewDataSet.updateDownloadInfo(info);
				broadcast(ErrorCode.PROCESS_FAIL.Value());
				return;
			}
			next = new Downloader(file, videoId, "YOUR_USER_ID", "YOUR_API_KEY");
			// -1 keeps the downloader's default definition.
			if (info.getDefinition() != -1) {
				next.setDownloadDefinition(info.getDefinition());
			}
			VideoSetDownloadActivity.downloaderHashMap.put(videoId, next);
		}
		downloader = next;
		currentVideoId = videoId;
		// Binds callbacks to this entry's DownloadInfo.
		next.setDownloadListener(new Listener(info));
		// A paused downloader continues where it stopped.
		if (next.getStatus() == Downloader.PAUSE) {
			next.resume();
		} else {
			next.start();
		}
	}

	private void pause(String videoId) {
		DownloadInfo info = NewDataSet.getDownloadInfo(videoId);
		if (info == null) {
			return;
		}
		// Saved and broadcast even when the video is not running, so a waiting entry simply leaves
		// the queue.
		info.setStatus(Downloader.PAUSE);
		NewDataSet.updateDownloadInfo(info);
		broadcast(null);
		// Only the running video is actually stopped, and the slot goes to the next one.
		if (downloader != null && videoId.equals(currentVideoId)) {
			downloader.pause();
			downloader = null;
			startNext();
		}
	}

	private void broadcast(Integer errorCode) {
		Intent intent = new Intent(ACTION_DOWNLOADING);
		if (errorCode != null) {
			// Added only for failures; listeners tell error broadcasts apart by this extra.
			intent.putExtra("errorCode", errorCode.intValue());
		}
		sendBroadcast(intent);
	}

	/** Keeps one video's DownloadInfo in step with its Downloader, on the main thread. */
	private class Listener implements DownloadListener {
		private final DownloadInfo info;

		Listener(DownloadInfo info) {
			this.info = info;
		}

		@Override
		public void handleProcess(final long current, final long total, String videoId) {
			// Posted so the update runs on the main thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Falls back to the stored size when the total is unknown. Example: 5242880 of
					// 20971520 bytes gives 25 and "5.00M/20.00 M".
					long size = total > 0 ? total : info.getSize();
					// With no known size, the percentage keeps its old value.
					if (size > 0) {
						info.setProgress((int) (current * 100 / size));
					}
					info.setProgressText(ParamsUtil.byteToM(current) + "M/" + ParamsUtil.byteToM(size) + " M");
					NewDataSet.updateDownloadInfo(info);
					broadcast(null);
				}
			});
		}

		@Override
		public void handleStatus(final String videoId, final int status) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					info.setStatus(status);
					NewDataSet.updateDownloadInfo(info);
					broadcast(null);
					// Only a finish of the current video advances the queue; the finished
					// downloader is dropped from the cache.
					if (status == Downloader.FINISH && videoId.equals(currentVideoId)) {
						VideoSetDownloadActivity.downloaderHashMap.remove(videoId);
						downloader = null;
						startNext();
					}
				}
			});
		}

		@Override
		public void handleException(final DreamwinException e, final int status) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					info.setStatus(status);
					NewDataSet.updateDownloadInfo(info);
					// A failed current video frees the slot without starting another, and the
					// error broadcast does not wake the receiver.
					if (info.getVideoId().equals(currentVideoId)) {
						downloader = null;
					}
					broadcast(e.getErrorCode().Value());
				}
			});
		}

		@Override
		public void handleCancel(String videoId) {
		}
	}
}
