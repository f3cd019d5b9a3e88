/*
 * Builds a landscape, full-screen player and chooses its source once in onCreate: the downloaded
 * file when NewDataSet marks the video FINISH and that file exists, otherwise the online video by
 * id. It then prepares the player asynchronously. onPrepared sets the prepared flag, and until
 * then the play button, the seek bar and the progress task leave the player alone. A handler task
 * reposts itself every second to copy the position into the seek bar and time label, until
 * onDestroy removes it and releases the player. Subclasses change what is played by overriding
 * getVideoId and getVideoTitle.
 */
package com.rallador.assistant.app.video;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bokecc.sdk.mobile.download.Downloader;
import com.bokecc.sdk.mobile.play.DWMediaPlayer;
import com.rallador.assistant.R;
import com.rallador.assistant.app.video.model.DownloadInfo;
import com.rallador.assistant.app.video.util.MediaUtil;
import com.rallador.assistant.app.video.util.NewDataSet;
import com.rallador.assistant.app.video.util.ParamsUtil;

import java.io.File;

/**
 * Plays one video full screen in landscape: its downloaded file when the download has finished,
 * otherwise online. Extras: videoId (required), title.
 */
public class MediaPlayActivity extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	/**
	 * Created in onCreate and released in onDestroy; the callbacks below use it without a null
	 * check.
	 */
	private DWMediaPlayer player;
	private ImageView btnPlay;
	private SeekBar seekBar;
	private TextView tvTime;
	private ProgressBar loading;
	/**
	 * Set only in onPrepared; until then the player is not asked for its position or duration, and
	 * taps and seeks are ignored.
	 */
	private boolean prepared;
	private final Handler handler = new Handler();

	private final Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			// Before preparation the task does nothing but reschedule itself.
			if (prepared) {
				int position = player.getCurrentPosition();
				int duration = player.getDuration();
				if (duration > 0) {
					// Progress is in thousandths of the duration: 30000 ms of 120000 ms gives
					// 30000 * 1000 / 120000 = 250. The long multiply keeps position * 1000 from
					// overflowing int past about 2147483 ms.
					seekBar.setProgress((int) (position * 1000L / duration));
				}
				tvTime.setText(ParamsUtil.millsecondsToStr(position) + "/" + ParamsUtil.millsecondsToStr(duration));
			}
			// Reposts itself whether or not the player is prepared, so the loop runs from onCreate
			// until onDestroy removes it.
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.activity_media_play);
		((TextView) findViewById(R.id.media_play_title)).setText(getVideoTitle());
		btnPlay = (ImageView) findViewById(R.id.media_play_button);
		btnPlay.setOnClickListener(this);
		seekBar = (SeekBar) findViewById(R.id.media_play_seek);
		seekBar.setOnSeekBarChangeListener(this);
		tvTime = (TextView) findViewById(R.id.media_play_time);
		loading = (ProgressBar) findViewById(R.id.media_play_loading);
		((SurfaceView) findViewById(R.id.media_play_surface)).getHolder().addCallback(this);

		player = new DWMediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		// Subclasses may override this, so the id comes through the method rather than straight
		// from the intent.
		String videoId = getVideoId();
		DownloadInfo info = NewDataSet.getDownloadInfo(videoId);
		File file = MediaUtil.createFile(videoId);
		try {
			// Local playback needs both a FINISH status and the file on storage. A finished record
			// whose file is gone, or storage that is not mounted (createFile returns null), falls
			// back to streaming.
			if (info != null && info.getStatus() == Downloader.FINISH && file != null && file.exists()) {
				player.setDataSource(file.getPath());
			} else {
				// The online source is resolved by video id with the account id and key passed
				// here.
				player.setVideoPlayInfo(videoId, "YOUR_CC_USER_ID", "YOUR_CC_API_KEY", this);
			}
			// Asynchronous: onPrepared or onError arrives later.
			player.prepareAsync();
		} catch (Exception e) {
			// a source the player can't open (IOException, IllegalArgumentException...)
			onError(player, 0, 0);
		}
		// Starts the once-a-second progress loop, which waits on the prepared flag.
		handler.post(progressTask);
	}

	/** The Bokecc id of the video to play. */
	protected String getVideoId() {
		// ExpandCourseVideoActivity overrides this and reads the id from its serialized bean
		// instead.
		return getIntent().getStringExtra("videoId");
	}

	protected String getVideoTitle() {
		return getIntent().getStringExtra("title");
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Set before start so the progress task and controls see a usable player.
		prepared = true;
		loading.setVisibility(View.GONE);
		player.start();
		btnPlay.setImageResource(R.drawable.btn_pause);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		btnPlay.setImageResource(R.drawable.btn_play);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		loading.setVisibility(View.GONE);
		Toast.makeText(this, "无法播放此视频，请检查网络状态", Toast.LENGTH_SHORT).show();
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		return true;
	}

	@Override
	public void onClick(View v) {
		// Taps before preparation are ignored.
		if (!prepared) {
			return;
		}
		if (player.isPlaying()) {
			player.pause();
			btnPlay.setImageResource(R.drawable.btn_play);
		} else {
			player.start();
			btnPlay.setImageResource(R.drawable.btn_pause);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (prepared) {
			// Maps the bar back to milliseconds: progress 250 of max 1000 on a 120000 ms video
			// seeks to 30000. The long cast keeps duration * progress from overflowing int.
			player.seekTo((int) ((long) player.getDuration() * seekBar.getProgress() / seekBar.getMax()));
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The player draws only once a surface exists, which may come before or after preparation.
		player.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Detaches the surface so the player stops drawing to it once it is gone.
		player.setDisplay(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Playback is not restarted when the activity returns; the button shows play, so the user
		// resumes it.
		if (prepared && player.isPlaying()) {
			player.pause();
			btnPlay.setImageResource(R.drawable.btn_play);
		}
	}

	@Override
	protected void onDestroy() {
		// Removed before release so the task does not query a released player.
		handler.removeCallbacks(progressTask);
		player.release();
		super.onDestroy();
	}
}
