/*
 * Plays a course's video list, either streamed through the DWMediaPlayer SDK or from downloaded
 * .mp4 files, beside a two-page info/catalog pager, favourite and download buttons, an exam
 * shortcut and gesture controls. onCreate reads the intent extras, binds the views, posts the
 * play-list request, builds playerHandler and then creates the player. The list response fills
 * videolist, and favourites, the catalog, downloads and auto-advance all index it by
 * currentListId. A one-second TimerTask posts message 0 to playerHandler, which moves the progress
 * bar and, at the end of a video, logs play time and starts the next entry. A 600 ms network
 * watcher posts message 11 to show the mobile-data prompt, and streaming on a network other than
 * type 1 waits until that prompt sets isCanPlay. The fields isPrepared, currentPosition, isPlaying
 * and isFreeze carry the playback spot across surface loss, pause and resume, and definition
 * changes.
 */
package com.rallador.assistant.app.video;

import static com.rallador.assistant.app.video.util.ParamsUtil.millsecondsToStr;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.ActionBar.TabListener;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.bokecc.sdk.mobile.exception.ErrorCode;
import com.bokecc.sdk.mobile.play.DWMediaPlayer;
import com.google.gson.Gson;
import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.AppContext;
import com.rallador.assistant.app.bean.CategoryThreeBean;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.constants.ConstantsString;
import com.rallador.assistant.app.examination.TestingActivity;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.ToastUtil;
import com.rallador.assistant.app.util.TokenOutDialog;
import com.rallador.assistant.app.util.UIHelper;
import com.rallador.assistant.app.video.bean.VideoCategoryThreeBean;
import com.rallador.assistant.app.video.bean.VideoPlayListBean;
import com.rallador.assistant.app.video.fragment.VideoShowCatalogFragment;
import com.rallador.assistant.app.video.fragment.VideoShowCatalogFragment.ShowCatalogOnItemClick;
import com.rallador.assistant.app.video.fragment.VideoShowInfoFragment;
import com.rallador.assistant.app.video.util.ParamsUtil;
import com.rallador.assistant.app.video.util.VideoNetWorkUtil;
import com.rallador.assistant.app.video.view.PopMenu;
import com.rallador.assistant.app.video.view.PopMenu.OnItemClickListener;
import com.rallador.assistant.app.video.view.VerticalSeekBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the listener for clicks, action-bar tabs, player callbacks, surface
 * callbacks and catalog item clicks, so the player, the views and the fragments share one set of
 * fields.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TestVideoActivity extends FragmentActivity implements
		OnClickListener, TabListener, OnBufferingUpdateListener,
		OnInfoListener, OnPreparedListener, OnErrorListener,
		OnVideoSizeChangedListener, SurfaceHolder.Callback,ShowCatalogOnItemClick{
	/**
	 * The last error alert opened by alertHandler, kept so onDestroy can dismiss it.
	 */
	private Dialog dialog;
	/**
	 * Starts true and is cleared by the network watcher when no active network is found. While
	 * false, the seek bar, the download button and the play button's playback branch do nothing
	 * unless isLocalPlay is set.
	 */
	private boolean networkConnected = true;
	/**
	 * Read from the intent. When true, playback reads a downloaded file from external storage, and
	 * the definition menu and the network watcher are skipped.
	 */
	private boolean isLocalPlay;
	/**
	 * A single Timer thread runs both the one-second progress task and the 600 ms network watcher.
	 */
	private Timer timer = new Timer();
	private TimerTask timerTask;
	/**
	 * True from onPrepared until the surface is destroyed; it gates the progress ticks, the
	 * reading of positions and the resume logic.
	 */
	private boolean isPrepared;
	private SurfaceHolder surfaceHolder;
	/**
	 * Millisecond position to restore, which onPrepared and onResume apply with seekTo when it is
	 * above zero. Flings, surface destruction, definition changes and activity results set it, and
	 * playNextVideo sets it back to zero.
	 */
	public int currentPosition;
	/**
	 * Boxed so that null means no pause state has been recorded yet; onPrepared treats null like
	 * true and starts playback.
	 */
	private Boolean isPlaying;
	private DWMediaPlayer player;
	/**
	 * 1 is portrait with the title bar, info row and pager shown; 0 is landscape full screen. It
	 * also indexes screenSizeArray inside getScreenSizeParams.
	 */
	private int currentScreenSizeFlag = 1;
	private TextView subtitleText;
	private int currrentSubtitleSwitchFlag = 0;
	/**
	 * Index into definitionArray that the definition menu marks as selected.
	 */
	private int currentDefinition = 0;
	private String[] definitionArray;
	private Map<String, Integer> definitionMap;
	/**
	 * Lets the first prepared video with several definitions default to index 1 once; later menus
	 * keep the user's choice.
	 */
	private boolean firstInitDefinition = true;
	/**
	 * Set when onPause arrives before the player is prepared, so onPrepared does not auto-start a
	 * video the user has left; onResume clears it.
	 */
	private boolean isFreeze = false;
	/**
	 * Once the surface has been destroyed, every later surfaceCreated prepares the reset player
	 * again.
	 */
	private boolean isSurfaceDestroy = false;
	private ViewPager mVideo_viewPager;
	/**
	 * Local file path, kept so surfaceCreated can set the data source again after the reset in
	 * surfaceDestroyed.
	 */
	String path;

	private TextView mTvintroduction;// 课程介绍
	private TextView mTvcatalog;// 课程目录
	private ImageView mIvDemand;// 点播

	/**
	 * Static application object whose mHttpUtils sends every server request in this activity.
	 */
	public static AppContext mAppContext;

	private TextView mTvtitle;// 标题
	private ImageView mIvExam;// 考试
	private ImageView mIvcollection;// 收藏
	/**
	 * Favourite flag of the current entry: 0 shows the empty icon and a click adds the favourite,
	 * 1 shows the filled icon and a click cancels it. Other values do nothing.
	 */
	private int is_fav;
	private ImageView mIvheadviewdownload;// 下载
	private ImageView mIvCenterExam;// 考试
	private ImageView mIvCenterCollection;// 收藏
	private ImageView mIvCenterDownload;// 下载
	private ImageView mIvheadviewback;// 返回
	private ImageView mIvCenterBack;// 返回
	/**
	 * Only set when level is 3; the exam buttons ignore clicks while it is null.
	 */
	private VideoCategoryThreeBean bean;

	private RelativeLayout rl_main;
	private RelativeLayout ll_title;
	/**
	 * Original layout parameters of rl_main, captured in initView and put back when leaving full
	 * screen.
	 */
	private LinearLayout.LayoutParams params;
	private LinearLayout ll_video_info;

	private RelativeLayout mShowLayout;// 选择界面布局
	private RelativeLayout mShowVideoLayout;// 播放界面布局
	private RelativeLayout mRelativeShowNoNet;// 无网络状态布局

	private TabFragmentPagerAdapter adapter;// viewpager数据适配器
	protected int mUserID;
	private Fragment[] fragments;
	public VideoShowInfoFragment videoShowInfoFragment;
	public VideoShowCatalogFragment videoShowCatalogFragment;

	/**
	 * Id of the first list entry, used by the on-demand and play buttons; currentVideoId below
	 * tracks the entry actually playing.
	 */
	private String videoId;
	private String currentVideoId;

	/**
	 * Server list in its received order. data below receives a copy of the same entries, which the
	 * fragments read through getData.
	 */
	private List<VideoPlayListBean> videolist = new ArrayList<VideoPlayListBean>();
	private List<VideoPlayListBean> data = new ArrayList<VideoPlayListBean>();
	private String mTitle;

	/**
	 * Set at the end of onDestroy; the request callbacks check it.
	 */
	public boolean isFinished = false;

	private int id;

	/**
	 * True until either the resume position from the intent has been applied or playNextVideo has
	 * run; it selects the branch in playerHandler.
	 */
	private boolean isFirst = true;
	/**
	 * Video id of the entry after currentListId, or null at the end of the list. Auto-advance runs
	 * only while it is non-null.
	 */
	private String videonextId;

	/**
	 * Index into videolist of the current entry; favourites, play-time logging and auto-advance
	 * read it.
	 */
	private int currentListId = 0;
	private int level = 3; // 视频等级，默认3
	/**
	 * Becomes true when the user confirms the mobile-data prompt, and allows playback on any
	 * network until the prompt is cancelled.
	 */
	private boolean isCanPlay = false;

	private AlertDialog mExaminationDialog;
	private TextView mTvCenterTitle;

	private Context context;

	private String title;

	private GestureDetector detector;

	private int maxVolume;
	/**
	 * Mirrors the STREAM_MUSIC volume; the fling handler keeps it within 0 to maxVolume.
	 */
	private int currentVolume;
	private AudioManager audioManager;

	private Handler playerHandler;
	/**
	 * Index 0 has no percent sign, so getScreenSizeParams uses the whole display; index 1 scales
	 * the fitted size by 100 percent.
	 */
	private final String[] screenSizeArray = new String[] { "满屏", "100%" };

	private RelativeLayout playerBottomLayout, playerTopLayout;
	private ImageView screenSizeBtn, playOp;
	private TextView playDuration, videoDuration;
	private ProgressBar bufferProgressBar;
	private SeekBar skbProgress;
	private TimerTask networkInfoTimerTask;

	/**
	 * Acts only once the player reports a positive duration, so the bottom bar and volume bar stay
	 * hidden until a video has loaded. isDisplay records the shown state that the tap handlers
	 * toggle.
	 */
	private void setLayoutVisibility(int visibility, boolean isDisplay) {
		if (player != null && player.getDuration() > 0) {
			this.isDisplay = isDisplay;
			playerBottomLayout.setVisibility(visibility);
			volumeLayout.setVisibility(visibility);
		}
	}

	/**
	 * Running totals of scroll distance for one gesture, reset in onDown; onFling reads their
	 * signs and sizes to choose seek or volume.
	 */
	private float scrollTotalDistance;
	private float scrollTotalDistanceY;
	private float scrollCurrentPosition;

	private PopMenu definitionMenu;

	private PopMenu subtitleMenu;
	

	PowerManager powerManager = null;
	WakeLock wakeLock = null;

	/**
	 * 手势控制
	 */
	private class MyGesture extends SimpleOnGestureListener {
		public boolean onSingleTapUp(MotionEvent e) {
			return super.onSingleTapUp(e);
		}

		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
		}

		/**
		 * Any scroll first reveals the controls, then adds this step's distances, which are the
		 * previous point minus the current one, so leftward and upward movement add positive
		 * amounts.
		 */
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (!isDisplay) {
				setLayoutVisibility(View.VISIBLE, true);
			}

			scrollTotalDistance += distanceX;
			scrollTotalDistanceY += distanceY;
			System.out.println("----------scrollTotalDistance---->"
					+ scrollTotalDistance);
			System.out.println("----------scrollTotalDistanceY---->"
					+ scrollTotalDistanceY);
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Chooses the dominant axis with a margin of 20 px. For example, totals X = -150 and Y
			// = 30 give 150 - 30 = 120, so the fling seeks forward; totals within 20 px of each
			// other change nothing.
			if (Math.abs(scrollTotalDistance)
					- Math.abs(scrollTotalDistanceY) > 20) {
				float duration = player.getDuration();
				System.out
						.println("--------scrollTota scrollTotalDistance-1---------->"
								+ scrollTotalDistance);

				System.out
						.println("--------scrollTota currentPosition-1---------->"
								+ currentPosition);

				// distanceX is the previous x minus the current one, so a rightward swipe is
				// negative and seeks 10000 ms forward. Seeks that would pass the end or go below
				// zero keep the current position.
				if (scrollTotalDistance < 0
						&& player.getCurrentPosition() + 10000 <= player
								.getDuration()) {
					currentPosition = player.getCurrentPosition() + 10000;
				} else if (scrollTotalDistance > 0
						&& player.getCurrentPosition() >= 10000) {
					currentPosition = player.getCurrentPosition() - 10000;
				} else {
					currentPosition = player.getCurrentPosition();
				}

				System.out
						.println("--------scrollTota currentPosition-2---------->"
								+ currentPosition);

				player.seekTo(currentPosition);
				playDuration.setText(millsecondsToStr(currentPosition));
				// Maps milliseconds onto the bar's scale using a float duration; with a max of
				// 100, position 30000 of 120000 gives 25.
				int pos = (int) (skbProgress.getMax() * currentPosition / duration);
				skbProgress.setProgress(pos);
			} else if (Math.abs(scrollTotalDistanceY)
					- Math.abs(scrollTotalDistance) > 20) {
				System.out.println("------onScroll---currentVolume-1--->"
						+ currentVolume);
				// Each fling changes the volume by one step whatever its length. An upward swipe
				// has a positive Y total and raises the volume, and the bounds keep it within 0 to
				// maxVolume.
				if (scrollTotalDistanceY > 0 && currentVolume < maxVolume) {
					currentVolume++;
				} else if (scrollTotalDistanceY < 0 && currentVolume > 0) {
					currentVolume--;
				}
				volumeSeekBar.setProgress(currentVolume);
				System.out.println("------onScroll---currentVolume-2--->"
						+ currentVolume);

				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						currentVolume, 0);
			}

			return super.onFling(e1, e2, velocityX, velocityY);
		}

		public void onShowPress(MotionEvent e) {
			super.onShowPress(e);
		}

		/**
		 * Starts every gesture from zero so totals from an earlier touch cannot tip the axis test.
		 */
		public boolean onDown(MotionEvent e) {
			scrollTotalDistance = 0;
			scrollTotalDistanceY = 0;
			scrollCurrentPosition = player.getCurrentPosition();
			return super.onDown(e);
		}

		/**
		 * 双击事件
		 */
		public boolean onDoubleTap(MotionEvent e) {
			// Shows the controls if hidden, then pauses or resumes playback.
			if (!isDisplay) {
				setLayoutVisibility(View.VISIBLE, true);
			}
			changePlayStatus();
			return super.onDoubleTap(e);
		}

		/**
		 * 持续双击事件
		 */
		public boolean onDoubleTapEvent(MotionEvent e) {
			return super.onDoubleTapEvent(e);
		}

		/**
		 * 单击事件,延迟时间为双击事件判断时长。
		 */
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// A confirmed single tap only toggles the controls, so a double tap does not also hide
			// them.
			if (isDisplay) {
				setLayoutVisibility(View.GONE, false);
			} else {
				setLayoutVisibility(View.VISIBLE, true);
			}
			return super.onSingleTapConfirmed(e);
		}

	}

	/**
	 * 改变播放状态
	 */
	private void changePlayStatus() {
		// Toggles on the player's own state and sets the button to the pause image while playing
		// and to the play image while paused.
		if (player.isPlaying()) {
			player.pause();
			playOp.setImageResource(R.drawable.btn_play);
		} else {
			player.start();
			playOp.setImageResource(R.drawable.btn_pause);
		}
	}

	private VerticalSeekBar volumeSeekBar;
	private LinearLayout volumeLayout;

	OnSeekBarChangeListener onSeekBarChangeListener = new OnSeekBarChangeListener() {
		// Target position in milliseconds. It is recomputed on every progress change, including
		// the handler's own setProgress calls, and is applied only when the finger lifts, so a
		// drag seeks once.
		int progress = 0;

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (networkConnected || isLocalPlay) {
				player.seekTo(progress);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (networkConnected || isLocalPlay) {
				// Multiplies before dividing to keep integer precision: duration 200000 ms at
				// progress 25 of 100 gives 50000 ms.
				this.progress = (player.getDuration() * progress / seekBar
						.getMax());
			}
		}
	};

	VerticalSeekBar.OnSeekBarChangeListener seekBarChangeListener = new VerticalSeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(VerticalSeekBar seekBar) {
			System.out
					.println("------onProgressChanged---currentVolume-1--->");
		}

		@Override
		public void onStartTrackingTouch(VerticalSeekBar seekBar) {
			System.out
					.println("------onProgressChanged---currentVolume-2--->");
		}

		@Override
		public void onProgressChanged(VerticalSeekBar seekBar, int progress,
				boolean fromUser) {
			System.out.println("------onProgressChanged---currentVolume-3--->"
					+ progress);

			// The bar's max is maxVolume, so its progress can be written straight into the stream
			// volume and mirrored in currentVolume.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			currentVolume = progress;
			volumeSeekBar.setProgress(progress);
		}
	};

	private boolean isDisplay = false;

	/**
	 * 
	 * 初始化VideoView
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, hence the order of these first
		// calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video);

		mAppContext = (AppContext) getActivity().getApplication();
		context = this;

		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A full wake lock keeps the screen on during playback; onResume acquires it and onPause
		// releases it, so the two calls stay paired.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"My Lock");

		detector = new GestureDetector(this, new MyGesture());

		isLocalPlay = getIntent().getBooleanExtra("isLocalPlay",
				false);
		level = getIntent().getIntExtra("level", 3);
		// Only level 3 callers pass a bundle holding examBean; for other levels the exam buttons
		// have nothing to open.
		if (level == 3) {
			bean = (VideoCategoryThreeBean) getIntent().getBundleExtra("bundle")
					.getSerializable("examBean");
		} else {
			bean = null;
		}

		title = getIntent().getStringExtra("title");

		// The fragments exist before the list arrives; the pager adapter takes this array when
		// saveDataAndInitView builds it.
		videoShowInfoFragment = new VideoShowInfoFragment();
		videoShowCatalogFragment = new VideoShowCatalogFragment();
		fragments = new Fragment[] { videoShowInfoFragment,
				videoShowCatalogFragment };

		// initView must run before initData because the request callback writes to views.
		// initPlayHander must run before initPlayInfo, which schedules the timerTask it creates.
		initView();

		initData();

		initPlayHander();

		initPlayInfo();

	}

	public Activity getActivity() {
		return this;
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		ll_video_info = (LinearLayout) findViewById(R.id.ll_video_info);
		ll_title = (RelativeLayout) findViewById(R.id.ll_title);
		rl_main = (RelativeLayout) findViewById(R.id.rl_main);
		// Captured before any full-screen switch changes rl_main, so portrait can restore the
		// inflated size.
		params = (LinearLayout.LayoutParams) rl_main.getLayoutParams();

		mShowLayout = (RelativeLayout) findViewById(R.id.rlShow);
		mRelativeShowNoNet = (RelativeLayout) findViewById(R.id.rl_show_no_net);
		mShowVideoLayout = (RelativeLayout) findViewById(R.id.rlShowVideo);
		mVideo_viewPager = (ViewPager) findViewById(R.id.video_viewPager);

		mIvDemand = (ImageView) findViewById(R.id.iv_video_on_demand);
		mIvDemand.setOnClickListener(this);

		mTvintroduction = (TextView) findViewById(R.id.tv_viedo_introduction);
		mIvExam = (ImageView) findViewById(R.id.iv_headview_edit);
		mIvCenterExam = (ImageView) findViewById(R.id.iv_headview_edit_2);
		mTvcatalog = (TextView) findViewById(R.id.tv_video_catalog);

		mIvheadviewdownload = (ImageView) findViewById(R.id.iv_headview_download);
		mIvheadviewdownload.setOnClickListener(this);

		mIvCenterDownload = (ImageView) findViewById(R.id.iv_headview_download_2);
		mIvCenterDownload.setOnClickListener(this);

		mIvheadviewback = (ImageView) findViewById(R.id.iv_headview_back);
		mIvCenterBack = (ImageView) findViewById(R.id.backPlayList);

		surfaceView = (SurfaceView) findViewById(R.id.playerSurfaceView);
		playOp = (ImageView) findViewById(R.id.btnPlay);
		bufferProgressBar = (ProgressBar) findViewById(R.id.bufferProgressBar);
		playDuration = (TextView) findViewById(R.id.playDuration);
		videoDuration = (TextView) findViewById(R.id.videoDuration);
		playDuration.setText(millsecondsToStr(0));
		videoDuration.setText(millsecondsToStr(0));
		screenSizeBtn = (ImageView) findViewById(R.id.playScreenSizeBtn);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);

		mTvtitle = (TextView) findViewById(R.id.tv_video_play_few_sets);
		mTvCenterTitle = (TextView) findViewById(R.id.videoIdText_2);

		volumeSeekBar = (VerticalSeekBar) findViewById(R.id.volumeSeekBar);
		volumeSeekBar.setThumbOffset(2);
		volumeSeekBar.setMax(maxVolume);
		volumeSeekBar.setProgress(currentVolume);
		volumeSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
		skbProgress = (SeekBar) findViewById(R.id.skbProgress);
		skbProgress.setOnSeekBarChangeListener(onSeekBarChangeListener);
		volumeLayout = (LinearLayout) findViewById(R.id.volumeLayout);
		playerBottomLayout = (RelativeLayout) findViewById(R.id.playerBottomLayout);
		playerTopLayout = (RelativeLayout) findViewById(R.id.playerTopLayout);

		playOp.setOnClickListener(this);
		screenSizeBtn.setOnClickListener(this);

		mIvheadviewback.setOnClickListener(this);// 返回键
		mIvCenterBack.setOnClickListener(this);// 返回键

		surfaceHolder = surfaceView.getHolder();
		// Push-buffer type lets older Android versions render video on this surface.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.addCallback(this);
		subtitleText = (TextView) findViewById(R.id.subtitleText);
		// The player is still null here, so the guard in setLayoutVisibility leaves the layouts as
		// inflated.
		setLayoutVisibility(View.GONE, false);

		// The selection screen shows until a video is actually started.
		mShowLayout.setVisibility(View.VISIBLE);
		mShowVideoLayout.setVisibility(View.GONE);

		mIvcollection = (ImageView) findViewById(R.id.iv_headview_collection);
		mIvcollection.setOnClickListener(this);
		mIvCenterCollection = (ImageView) findViewById(R.id.iv_headview_collection_2);
		mIvCenterCollection.setOnClickListener(this);

		mTvintroduction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mVideo_viewPager.setCurrentItem(0);
			}
		});

		mTvcatalog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mVideo_viewPager.setCurrentItem(1);
			}
		});

		mIvExam.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rebuilds the exam data as a CategoryThreeBean, field by field, because
				// TestingActivity reads that type from exam_info.
				if (bean != null) {
					startActivity(new Intent(TestVideoActivity.this,
							TestingActivity.class).putExtra("exam_info",
							new CategoryThreeBean(bean.getId(), bean.getTitle(),
									bean.getParent_id(), bean.getLevel(),
									bean.getSort(), bean.getCreatetime(),
									bean.getSubjectnum(), bean.getAnsnum(),
									bean.getRate(), bean.getExam_id())));
				}
			}
		});

		mIvCenterExam.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bean != null) {
					startActivity(new Intent(TestVideoActivity.this,
							TestingActivity.class).putExtra("exam_info",
							new CategoryThreeBean(bean.getId(), bean.getTitle(),
									bean.getParent_id(), bean.getLevel(),
									bean.getSort(), bean.getCreatetime(),
									bean.getSubjectnum(), bean.getAnsnum(),
									bean.getRate(), bean.getExam_id())));

				}
			}
		});

		/* 创建提示Dialog */
		mExaminationDialog = new AlertDialog.Builder(this).create();
	}

	/** 初始化数据 */
	private void initData() {
		// A missing extra gives -1, which is still sent to the server as the list id.
		id = getIntent().getIntExtra("id", -1);
		System.out.println("------------id-+++++--------" + id);
		getVideolist(id);
	}

	public void ask_onClick(View view) {
		Intent intent = new Intent(this, VideoConsultationActivity.class);
		startActivity(intent);
	}

	/**
	 * 获得视频信息
	 * 
	 * @param id
	 */
	private void getVideolist(int id) {

		// Posts user id, list id, login token and level to api/video/index; the callback fills
		// videolist and the pager.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", String
				.valueOf(AppConfig.getUserIdFromSharedPreferences(getApplicationContext())));
		System.out.println("user_id-----------------"
				+ String.valueOf(AppConfig.getUserIdFromSharedPreferences(getApplicationContext())));
		params.addQueryStringParameter("id", String.valueOf(id));
		params.addQueryStringParameter("login_token", AppConfig.getToken(this));
		params.addQueryStringParameter("level", String.valueOf(level));
		mAppContext.mHttpUtils.send(HttpMethod.POST,
				ConstantsNetwork.getURL("api/video/index"), params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception,
							String content) {
						System.out
								.println("----+++++++++++-arg0---" + exception);
						System.out
								.println("----+++++++++++-arg1---" + content);
						System.out.println("-------------onFailure-------------");
						System.out.println("---------无网络------>");
						// A request failure hides the pager and info row and shows the no-network
						// layout with a retry message in the title.
						mVideo_viewPager.setVisibility(View.GONE);
						ll_video_info.setVisibility(View.GONE);
						mRelativeShowNoNet.setVisibility(View.VISIBLE);
						mTvtitle.setText("读取失败，请重试");
						if (isFinished) {
							return;
						}

					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						System.out.println("-------------------onSuccess-----");
						System.out.println("------------onSuccess-----"
								+ info.result);
						try {
							JSONObject jsonObj = new JSONObject(info.result);
							// Code 1000 is success. The first entry gets selection status 0 and
							// the rest 1, marking entry 0 as the current one in the catalog.
							if (jsonObj.getString("stacode").equals("1000")) {
								JSONArray jsonArray = jsonObj.getJSONArray("data");
								System.out.println("--+++++++jsonArray++-----"
												+ jsonArray);
								for (int i = 0; i < jsonArray.length(); i++) {
									VideoPlayListBean videoplaylistbean = new Gson().fromJson(jsonArray.get(i).toString(),VideoPlayListBean.class);
									if (i == 0) {
										videoplaylistbean.setIsPlaySelectedStatus(0);
									} else {
										videoplaylistbean.setIsPlaySelectedStatus(1);
									}
									System.out.println("---------videoplaylistbean----------"+videoplaylistbean);
									videolist.add(videoplaylistbean);
								}

								// With an empty list, videoId stays null and the pager never
								// receives its adapter.
								if (videolist.isEmpty()) {
									return;
								}
								// The first entry becomes the default, and the second, if present,
								// becomes the auto-advance target.
								videoId = videolist.get(0).getVideo_id();
								if (videolist.size() > 1) {
									videonextId = videolist.get(1).getVideo_id();
								}
								System.out.println("++++++++++++videoId+++++"+videoId);
								
								is_fav = videolist.get(0).getIs_fav();
								mTitle = videolist.get(0).getTitle().toString();
								mTvtitle.setText("即将播放 " + mTitle);
								mTvCenterTitle.setText(mTitle);

								System.out.println("--------mTitle----------"+mTitle);
								System.out.println("---------videolist----------"+videolist);
								// 将视频目录信息保存到内存
								saveDataAndInitView(videolist);
							}else if (jsonObj.getString("stacode").equals(
									ConstantsString.TOKEN_OUT)) {
								// Expired-token and disabled-user codes show the server's message
								// in the token dialog; any other code leaves the screen unchanged.
								TokenOutDialog.showDialog(context,jsonObj.getString("message"));
							}else if (jsonObj.getString("stacode").equals(
									ConstantsString.USER_DISABLE)) {
								TokenOutDialog.showDialog(context,jsonObj.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							System.out.println("---------无网络------>");
							// Malformed JSON is shown the same way as a network failure.
							mVideo_viewPager.setVisibility(View.GONE);
							ll_video_info.setVisibility(View.GONE);
							mRelativeShowNoNet.setVisibility(View.VISIBLE);
							mTvtitle.setText("读取失败，请重试");
						}
					}
				});
	}

	/**
	 * Description Of Method:tab选项卡监听
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Keeps the pager in step with the selected action-bar tab by position.
		mVideo_viewPager.setCurrentItem(tab.getPosition());//跳转
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/**
	 * Serves a fixed two pages, 0 the info fragment and 1 the catalog fragment, taken from the
	 * activity's array when the adapter is built.
	 */
	public class TabFragmentPagerAdapter extends FragmentPagerAdapter {

		private Fragment[] fragments = TestVideoActivity.this.fragments;

		public TabFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments[position];
		}

		@Override
		public int getCount() {
			return 2;
		}

	}

	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.iv_headview_back:// TitleBar返回按钮
			updateVideoPlayTime();
			finish();
			break;
		case R.id.iv_video_on_demand:// 点播按钮
			// GetNetworkType returning -1 is treated as no connection; type 1 plays at once, and
			// any other type needs the user's earlier confirmation or else shows the data prompt.
			if (VideoNetWorkUtil.GetNetworkType(getActivity()) != -1) {
				if (VideoNetWorkUtil.GetNetworkType(getActivity()) == 1
						|| isCanPlay == true) {
					playVideoById(videoId);
				} else {
					netInfoDialog();// 网络提醒框

				}
			} else {
				ToastUtil.showToast(TestVideoActivity.this, "当前无网络连接，请检查您的网络");
			}
			break;
		case R.id.backPlayList:
		// Both buttons toggle between portrait with the info views and landscape full screen, then
		// resize the surface, rl_main and the bottom bar to match.
		case R.id.playScreenSizeBtn:// 播放屏幕大小切换按钮
			if (currentScreenSizeFlag == 0) {
				currentScreenSizeFlag = 1;
				ll_title.setVisibility(View.VISIBLE);
				ll_video_info.setVisibility(View.VISIBLE);
				mVideo_viewPager.setVisibility(View.VISIBLE);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (currentScreenSizeFlag == 1) {
				currentScreenSizeFlag = 0;
				ll_title.setVisibility(View.GONE);
				ll_video_info.setVisibility(View.GONE);
				mVideo_viewPager.setVisibility(View.GONE);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			// getScreenSizeParams also writes currentScreenSizeFlag, with the value just chosen.
			RelativeLayout.LayoutParams params = getScreenSizeParams(currentScreenSizeFlag);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);

			WindowManager wm = (WindowManager) this
					.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();

			if (currentScreenSizeFlag == 0) {
				LinearLayout.LayoutParams rLayoutParams = new LinearLayout.LayoutParams(
						width, height);
				rLayoutParams.gravity = Gravity.CENTER;
				rl_main.setLayoutParams(rLayoutParams);
				playerTopLayout.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams playerBottomLayoutParams = new RelativeLayout.LayoutParams(
						width, 100);
				playerBottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				playerBottomLayout.setLayoutParams(playerBottomLayoutParams);
				screenSizeBtn.setImageResource(R.drawable.iv_video_shrink);
			} else if (currentScreenSizeFlag == 1) {
				this.params.gravity = Gravity.CENTER;
				rl_main.setLayoutParams(this.params);
				RelativeLayout.LayoutParams playerBottomLayoutParams = new RelativeLayout.LayoutParams(
						width, 80);
				playerBottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				playerBottomLayout.setLayoutParams(playerBottomLayoutParams);
				screenSizeBtn.setImageResource(R.drawable.iv_video_extended);
				playerTopLayout.setVisibility(View.INVISIBLE);
			}

			surfaceView.setLayoutParams(params);

			break;
		case R.id.iv_headview_download_2:
		case R.id.iv_headview_download:// 下载
			// Passes the whole play list and the course title to the download screen, which is
			// opened only while the network is marked connected.
			if (networkConnected) {
				Intent intent = new Intent(this,
						VideoSetDownloadActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("list", (Serializable) videolist);
				intent.putExtra("data", bundle);
				intent.putExtra("title", title);
				startActivity(intent);
			}
			break;
		case R.id.iv_headview_collection_2:
		case R.id.iv_headview_collection:// 收藏
			if (is_fav == 0) {
				setCollect();
			} else if (is_fav == 1) {
				cancelCollect();
			}
			break;
		case R.id.btnPlay:// 播放暂停按钮
			// On a network other than type 1 without confirmation, the click returns to the
			// selection screen and opens the prompt instead of playing.
			if (networkConnected
					&& VideoNetWorkUtil.GetNetworkType(getActivity()) != 1
					&& isCanPlay == false) {
				System.out.println("---------btnPlay------click--no---->");
				mShowLayout.setVisibility(View.VISIBLE);
				mShowVideoLayout.setVisibility(View.GONE);
				netInfoDialog();// 网络提醒框
			} else {
				System.out.println("---------btnPlay------click--yes---->");
				if (networkConnected) {
					// Not yet prepared means nothing is loaded, so the first video is loaded;
					// otherwise a paused local file is prepared synchronously before toggling,
					// with any failure only logged.
					if (isPrepared == false) {
						playVideoById(videoId);
					} else {
						if (isLocalPlay && !player.isPlaying()) {
							try {
								player.prepare();
							} catch (IllegalArgumentException e) {
								Log.e("player error", e.getMessage());
							} catch (SecurityException e) {
								Log.e("player error", e.getMessage());
							} catch (IllegalStateException e) {
								Log.e("player error", "" + e);
							} catch (IOException e) {
								Log.e("player error", "" + e);
							}
						}
						changePlayStatus();
					}
				}
			}
			break;
		case R.id.iv_video_download:
			subtitleMenu.showAsDropDown(v);
			break;
		}
	}

	/**
	 * 保存数据到内存，并初始化信息
	 * 
	 * @param list
	 */
	private void saveDataAndInitView(List<VideoPlayListBean> list) {
		// The adapter is attached only after the list arrives, so the fragments are not shown
		// before there is data.
		adapter = new TabFragmentPagerAdapter(this.getSupportFragmentManager());

		mVideo_viewPager.setAdapter(adapter);// 给ViewPager添加Fragment
		
		mVideo_viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				// Styles the two header labels so the selected page's label gets the highlight
				// background and black text.
				if (index == 0) {
					mTvintroduction
							.setBackgroundResource(R.drawable.download_select_background);
					mTvcatalog.setBackgroundColor(getResources().getColor(
							R.color.tv_download_bg));
					mTvintroduction.setTextColor(getResources().getColor(
							R.color.black));
					mTvcatalog.setTextColor(getResources().getColor(
							R.color.tv_textcolor_false));
				} else if (index == 1) {
					mTvcatalog
							.setBackgroundResource(R.drawable.download_select_background);
					mTvintroduction.setBackgroundColor(getResources().getColor(
							R.color.tv_download_bg));
					mTvcatalog.setTextColor(getResources().getColor(
							R.color.black));
					mTvintroduction.setTextColor(getResources().getColor(
							R.color.tv_textcolor_false));
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// Copies the entries into data, which the fragments read through getData.
		data.addAll(list);

		if (currentListId == 0) {
			// Only the first entry's info and favourite icon are shown here; later entries are
			// handled by saveCurrentVideoIdAndId.
			videoShowInfoFragment.showById(videolist.get(currentListId)); // 根据id显示信息
			if (is_fav == 0) {
				mIvcollection.setImageResource(R.drawable.iv_video_collection);
				mIvCenterCollection.setImageResource(R.drawable.iv_video_collection);
			} else if (is_fav == 1) {
				mIvcollection
						.setImageResource(R.drawable.iv_video_collectioned);
				mIvCenterCollection.setImageResource(R.drawable.iv_video_collectioned);
			}
		}
		// Intent type 1 shows the exam buttons; any other value, including a missing extra, hides
		// them.
		if (getIntent().getIntExtra("type", -1) == 1) {
			mIvExam.setVisibility(View.VISIBLE);
			mIvCenterExam.setVisibility(View.VISIBLE);
		} else {
			mIvExam.setVisibility(View.GONE);
			mIvCenterExam.setVisibility(View.GONE);
		}
		// Opens on the catalog page, and the page listener restyles the labels to match.
		mVideo_viewPager.setCurrentItem(1);// 默认界面显示目录fragment
	}

	/**
	 * 收藏视频
	 */
	private void setCollect() {
		// Returns without a request when the list is empty or currentListId lies past its end.
		if (videolist == null || videolist.size() == 0) {
			return;
		} else {
			if (videolist.size() < (currentListId + 1)) {
				return;
			} else {
				ProgressBarDialog.start(this);
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("user_id",String.valueOf(String.valueOf(AppConfig.getUserIdFromSharedPreferences(getApplicationContext()))));
				params.addQueryStringParameter("post_id",String.valueOf(videolist.get(currentListId).getId()));
				System.out.println("-------collection videoId---------->"
						+ videoId);
				params.addQueryStringParameter("device_type", "android");
				params.addQueryStringParameter("thetype", "2");
				// A cache expiry of 0 makes the GET go to the server rather than reuse a cached
				// answer.
				mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(0);
				mAppContext.mHttpUtils.send(HttpMethod.GET,
						ConstantsNetwork.getURL("api/comment/fav_add"), params,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException exception,
									String content) {
								ProgressBarDialog.stop();
								UIHelper.toastMessage(TestVideoActivity.this,
										"收藏失败");
								Log.i("收藏视频失败信息：", String.valueOf(content));
							}

							@Override
							public void onSuccess(ResponseInfo<String> info) {
								System.out
										.println("收藏视频返回数据：" + info.result);
								ProgressBarDialog.stop();
								try {
									JSONObject jsonObj = new JSONObject(
											info.result);
									// On code 1000 the flag, the list entry and both icons switch
									// to favourite. A broadcast then carries the entry's video id
									// and isfav 1 so that other screens can refresh their state.
									if ((jsonObj.getString("stacode"))
											.equals("1000")) {
										UIHelper.toastMessage(
												TestVideoActivity.this, "收藏成功");
										is_fav = 1;
										videolist.get(currentListId).setIs_fav(
												is_fav);
										mIvcollection
												.setImageResource(R.drawable.iv_video_collectioned);
										mIvCenterCollection.setImageResource(R.drawable.iv_video_collectioned);
										Intent intent = new Intent(
												"com.rallador.assistant.app.information.updatefavstate");
										intent.putExtra("post_id", videolist.get(currentListId).getVideo_id());
										intent.putExtra("isfav", 1);
										sendBroadcast(intent);
									} else {
										UIHelper.toastMessage(
												TestVideoActivity.this, "收藏失败");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						});
			}
		}

	}

	/**
	 * 取消收藏视频
	 */
	private void cancelCollect() {
		// Same guard and request shape as setCollect, but against fav_cancel; success resets the
		// flag to 0 and broadcasts isfav 0.
		if (videolist == null || videolist.size() == 0) {
			return;
		} else {
			if (videolist.size() < (currentListId + 1)) {
				return;
			} else {
				ProgressBarDialog.start(this);
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("user_id", String.valueOf(String.valueOf(AppConfig
								.getUserIdFromSharedPreferences(getApplicationContext()))));
				params.addQueryStringParameter("post_id", String.valueOf(videolist.get(currentListId).getId()));
				params.addQueryStringParameter("device_type", "android");
				params.addQueryStringParameter("thetype", "2");
				mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(0);
				mAppContext.mHttpUtils.send(HttpMethod.GET,
						ConstantsNetwork.getURL("api/comment/fav_cancel"),
						params, new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException exception,
									String content) {
								ProgressBarDialog.stop();
								UIHelper.toastMessage(TestVideoActivity.this,
										"取消收藏失败");
								Log.i("zj", "取消收藏失败信息：" + content);
							}

							@Override
							public void onSuccess(ResponseInfo<String> info) {
								Log.i("zj", "取消收藏返回数据：" + info.result);
								ProgressBarDialog.stop();
								try {
									JSONObject jsonObj = new JSONObject(
											info.result);
									if ((jsonObj.getString("stacode"))
											.equals("1000")) {
										UIHelper.toastMessage(
												TestVideoActivity.this,
												"取消收藏成功");
										is_fav = 0;
										videolist.get(currentListId).setIs_fav(
												is_fav);
										mIvcollection
												.setImageResource(R.drawable.iv_video_collection);
										mIvCenterCollection
												.setImageResource(R.drawable.iv_video_collection);
										Intent intent = new Intent(
												"com.rallador.assistant.app.information.updatefavstate");
										intent.putExtra("post_id", videolist.get(currentListId).getVideo_id());
										intent.putExtra("isfav", 0);
										sendBroadcast(intent);
									} else {
										UIHelper.toastMessage(
												TestVideoActivity.this,
												"取消收藏失败");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						});
			}
		}

	}

	/**
	 * 获得数据列表
	 * 
	 * @return
	 */
	public List<VideoPlayListBean> getData() {
		System.out.println("-------getData---data------->" + data);
		// Returns the list itself, not a copy, so fragments see later changes made through it.
		return data;
	}

	/**
	 * 网络提示框
	 */
	private void netInfoDialog() {
		// The dialog's views only exist after show, so the custom layout is installed and its
		// texts and buttons are bound after that call on every opening.
		mExaminationDialog.show();
		mExaminationDialog.getWindow().setContentView(
				R.layout.activity_play_video_dialog);
		((TextView) mExaminationDialog.getWindow().findViewById(
				R.id.tv_dialog_title)).setText("网络提醒");
		((TextView) mExaminationDialog.getWindow().findViewById(
				R.id.tv_examination_dialog_title))
				.setText("您当前不处于wifi网络状态，观看视频会消耗您的流量，确定还继续观看吗？");
		((Button) mExaminationDialog.getWindow().findViewById(
				R.id.btn_examination_dialog_cancel)).setText("取消");
		((Button) mExaminationDialog.getWindow().findViewById(
				R.id.btn_examination_dialog_ok)).setText("确定");
		/* 取消按钮 */
		mExaminationDialog.getWindow()
				.findViewById(R.id.btn_examination_dialog_cancel)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mExaminationDialog.dismiss();
						// Cancelling withdraws permission and stops the player, so the next play
						// attempt prompts again.
						isCanPlay = false;
						// Stops the network watcher, which would reopen the prompt. The Timer and
						// its progress task stay for the next play.
						if (networkInfoTimerTask != null) {
							networkInfoTimerTask.cancel();
						}
						mShowLayout.setVisibility(View.VISIBLE);
						mShowVideoLayout.setVisibility(View.GONE);
						player.stop();
					}
				});
		/* 确定按钮 */
		mExaminationDialog.getWindow()
				.findViewById(R.id.btn_examination_dialog_ok)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mExaminationDialog.dismiss();
						// isCanPlay must be set before playVideoById, whose network check would
						// otherwise open this prompt again. The current entry is preferred over
						// the first one.
						isCanPlay = true;
						initNetworkTimerTask();//网络监听
						if (currentVideoId != null) {
							playVideoById(currentVideoId);
						} else if (videoId != null) {
							playVideoById(videoId);
						}
					}
				});
		// Touching outside does not dismiss, so the user must choose one of the two buttons.
		mExaminationDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 网络状态
	 */
	private void initNetworkTimerTask() {
		// Watcher runs every 600 ms on the Timer thread. Dialog work is posted to playerHandler as
		// message 11 because views may only be touched from the UI thread. While playback is not
		// confirmed, each tick posts another 11. A new watcher replaces the one before.
		if (networkInfoTimerTask != null) {
			networkInfoTimerTask.cancel();
		}
		networkInfoTimerTask = new TimerTask() {

			@Override
			public void run() {
				// Runs on the Timer thread. Only flags change here; views are left to
				// playerHandler.
				ConnectivityManager cm = (ConnectivityManager) TestVideoActivity.this
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = cm.getActiveNetworkInfo();

				if (networkInfo != null && networkInfo.isAvailable()
						&& VideoNetWorkUtil.GetNetworkType(TestVideoActivity.this) != -1) {
					if (VideoNetWorkUtil
							.GetNetworkType(TestVideoActivity.this) == 1
							|| isCanPlay == true) {
						System.out
								.println("-----------networkInfoTimerTask can play------->");
						// On reconnection a new progress task is scheduled, because losing the
						// network cancelled the previous one.
						if (!networkConnected) {
							timerTask = new TimerTask() {

								@Override
								public void run() {
									if (isPrepared) {
										playerHandler.sendEmptyMessage(0);
									}
								}
							};
							timer.schedule(timerTask, 0, 1000);
						}
						networkConnected = true;
					} else {
						System.out
								.println("-----------networkInfoTimerTask no play------->");
						// 非wifi网络且未确认播放，弹出网络提醒
						playerHandler
								.sendEmptyMessage(11);
					}
				} else {
					// With no usable network the progress ticks stop until a later tick finds the
					// network again.
					networkConnected = false;
					timerTask.cancel();
				}
			}

		};
		// 定时检测网络
		timer.schedule(networkInfoTimerTask, 0, 600);
	}

	/**
	 * 初始化播放控制
	 */
	private void initPlayHander() {
		// Created on the UI thread during onCreate, so both message kinds run on the main thread
		// even though they are posted from the Timer thread.
		playerHandler = new Handler() {

			public void handleMessage(Message msg) {
				// Message 11 comes from the network watcher; any other value is a progress tick
				// from a timer task.
				if (msg.what == 11) {
					System.out.println("------------initPlayHander-------11-------->");

					netInfoDialog();// 网络提醒框

				} else {
					if (player != null) {
						System.out.println("-----------initPlayHander----isFirst-------->"+isFirst);
						if (isFirst == true) {
							// Without resume extras the tick shows progress normally; with them,
							// the first prepared tick seeks to the saved position once.
							if (getIntent().getIntExtra("position", -1) == -1
									&& getIntent().getIntExtra("duration", -1) == -1) {
								int position = player.getCurrentPosition();
								int duration = player.getDuration();
								System.out.println("+++initPlayHander++position++++++"+ position);
								System.out.println("++++initPlayHander+++duration+++++++++++"+ duration);
								// Requires a known duration and a position short of it, so the bar
								// is never set beyond its max.
								if (duration > 0&&position<duration) {
									long pos = skbProgress.getMax()	* position / duration;
									playDuration.setText(millsecondsToStr(player.getCurrentPosition()));
									skbProgress.setProgress((int) pos);
									System.out.println("--------initPlayHander---pos-1---->" + pos);
									System.out.println("--------initPlayHander---getCurrentPosition-1---->"+ millsecondsToStr(player.getCurrentPosition()));
									System.out.println("--------initPlayHander---getDuration---->"+ millsecondsToStr(player.getDuration()));
									// 判断视频是否播放完
									if (pos == 99) {
										// End-of-video test, reached only when the bar position is
										// exactly 99. With a bar max of 100, integer division
										// gives 99 for the last 1% of the duration. For example,
										// 100 * 198500 / 200000 = 99. The video counts as finished
										// when the whole seconds of duration and position are
										// equal or the duration's are one greater.
										int num1 = player.getDuration() / 1000;
										System.out.println("----------num1-------->" + num1);
										int num2 = player.getCurrentPosition() / 1000;
										System.out.println("----------num2-------->" + num2);
										System.out.println("------------------>"+ millsecondsToStr(player.getDuration()).equals(millsecondsToStr(player.getCurrentPosition())));
										if ((num1 == num2 + 1) || (num1 == num2)) {
											/* 更新视频播放时间 */
											updateVideoPlayTime();
											// When there is a next entry, the index moves forward
											// by one, both fragments are refreshed and the next
											// video starts with its own favourite flag.
											if (videonextId!=null) {
												System.out.println("-------initPlayHander----currentListId-1----->" + currentListId);
												/* 切换数据 */
												saveCurrentVideoIdAndId(videolist.get(currentListId + 1).getVideo_id(),currentListId + 1);
												/* 切换选集界面显示 */
												videoShowInfoFragment.showById(videolist.get(currentListId));
												videoShowCatalogFragment.setItemColorAndImage(currentListId);
												/* 播放下一节 */
												playNextVideo(videonextId,videolist.get(currentListId).getIs_fav());
														// currentListId has already moved forward, so + 1 is
														// the entry after the new one. In a list of 3,
														// finishing entry 0 makes 1 current with entry 2
														// next; when entry 2 becomes current, the next id is
														// null and auto-advance stops.
														if (currentListId + 1 < videolist.size()&& videolist.get(currentListId) != null) {
															setNextVideoId(videolist.get(currentListId + 1).getVideo_id());
														} else {
															setNextVideoId(null);
														}
												System.out.println("--------initPlayHander---currentListId-2----->"+ currentListId);
											}
										}
									}
								}
							} else {
								// Intent values are milliseconds. Position 60000 with duration
								// 240000 on a max of 100 places the bar at 25 before seeking
								// there. isFirst is cleared first, so this happens only once.
								int position = getIntent().getIntExtra("position", -1);
								int duration = getIntent().getIntExtra("duration", -1);
								isFirst = false;
								if (duration > 0) {
									long pos = skbProgress.getMax()	* position / duration;
									playDuration.setText(millsecondsToStr(position));
									skbProgress.setProgress((int) pos);
									System.out.println("---------initPlayHander-----position------------->"+ getIntent().getIntExtra("position", -1));
									System.out.println("--------initPlayHander---pos-2---->" + pos);
									player.seekTo(getIntent().getIntExtra("position",	-1));
								}
							}
						} else {
							// The normal tick after the first video: the same bar update and
							// end-of-video test, without the intent resume.
							int position = player.getCurrentPosition();
							int duration = player.getDuration();
							System.out.println("-----initPlayHander---cur------position------------->"+ position);
							if (duration > 0) {
								long pos = skbProgress.getMax()	* position / duration;
								playDuration.setText(millsecondsToStr(player.getCurrentPosition()));
								skbProgress.setProgress((int) pos);
								System.out.println("--------initPlayHander---pos-3---->" + pos);
								System.out.println("--------initPlayHander---getCurrentPosition-1---->"+ millsecondsToStr(player.getCurrentPosition()));
								System.out.println("--------initPlayHander---getDuration---->"+ millsecondsToStr(player.getDuration()));
								// getDuration和getCurrentPosition时间之间的判断
								if (pos == 99) {
									// Same end-of-video test as the first-run branch: bar position
									// 99, then the duration's whole seconds equal to the
									// position's or one greater.
									int num1 = player.getDuration() / 1000;
									System.out.println("----------num1-------->" + num1);
									int num2 = player.getCurrentPosition() / 1000;
									System.out.println("----------num2-------->" + num2);
									System.out.println("------------------>"+ millsecondsToStr(player.getDuration()).equals(millsecondsToStr(player.getCurrentPosition())));
									if ((num1 == num2 + 1) || (num1 == num2)) {
										/* 更新视频播放时间 */
										updateVideoPlayTime();
										// Same advance sequence as the first-run branch, which
										// keeps the two paths in step.
										if (videonextId!=null) {
											System.out.println("-------initPlayHander----currentListId-3----->" + currentListId);
											/* 切换数据 */
											saveCurrentVideoIdAndId(videolist.get(currentListId + 1).getVideo_id(),currentListId + 1);
											/* 切换选集界面显示 */
											videoShowInfoFragment.showById(videolist.get(currentListId));
											videoShowCatalogFragment.setItemColorAndImage(currentListId);
											/* 播放下一节 */
											playNextVideo(videonextId,videolist.get(currentListId).getIs_fav());
													if (currentListId + 1 < videolist.size()&& videolist.get(currentListId) != null) {
														setNextVideoId(videolist.get(currentListId + 1).getVideo_id());
													} else {
														setNextVideoId(null);
													}System.out.println("--------initPlayHander---currentListId-4----->"+ currentListId);
										}
									}
								}
							}
						}
					}
				}
			}
		};

		// 视频状态定时信息
		timerTask = new TimerTask() {

			@Override
			public void run() {
				// Ticks arriving before onPrepared are dropped, so the handler never reads
				// positions from an unprepared player.
				if (isPrepared) {
					playerHandler.sendEmptyMessage(0);
				}
			}
		};
	}

	/**
	 * 播放出错处理handler
	 */
	private Handler alertHandler = new Handler() {
		private DialogInterface.OnClickListener onClickListener;

		// Known SDK error codes get a blocking alert whose OK button closes the activity; any
		// other code shows nothing.
		public void handleMessage(Message msg) {
			AlertDialog.Builder builder = null;
			boolean isSystemError = false;
			String message = "";
			if (ErrorCode.INVALID_REQUEST.Value() == msg.what) {
				message = "无法播放此视频，请检查视频状态";
			} else if (ErrorCode.NETWORK_ERROR.Value() == msg.what) {
				message = "无法播放此视频，请检查网络状态";
			} else if (ErrorCode.PROCESS_FAIL.Value() == msg.what) {
				message = "无法播放此视频，请检查帐户信息";
			} else {
				isSystemError = true;
			}
			if (!isSystemError) {
				builder = new AlertDialog.Builder(TestVideoActivity.this);
				dialog = builder.setTitle("提示").setMessage(message)
						.setPositiveButton("OK", onClickListener)
						.setCancelable(false).show();
			}
			super.handleMessage(msg);
		}

		{
			// The instance initializer builds the OK listener when this anonymous handler is
			// constructed, before any message can arrive.
			onClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					TestVideoActivity.this.finish();
				}
			};
		}
	};

	private void initPlayInfo() {
		// Scheduled once here at a one-second period; the task itself waits for isPrepared, so
		// scheduling before any video is loaded is harmless.
		timer.schedule(timerTask, 0, 1000);
		isPrepared = false;
		// A fresh player with error, size and info listeners; the buffering and prepared listeners
		// and the display are attached in surfaceCreated.
		player = new DWMediaPlayer();
		player.reset();
		player.setOnErrorListener(this);
		player.setOnVideoSizeChangedListener(this);
		player.setOnInfoListener(this);
	}

	/**
	 * 更新视频播放时间
	 */
	public void updateVideoPlayTime() {
		// Reports the current position in milliseconds as long_time for the current entry; vid is
		// left out when the list is empty, and the server's answer is ignored.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", String
				.valueOf(AppConfig.getUserIdFromSharedPreferences(getApplicationContext())));
		System.out.println("updateVideoPlayTime----------user_id-----------------"
						+ String.valueOf(AppConfig.getUserIdFromSharedPreferences(getApplicationContext())));
		if (videolist != null && videolist.size() > 0) {
			params.addQueryStringParameter("vid",
					String.valueOf(videolist.get(currentListId).getId()));
			System.out.println("updateVideoPlayTime-------------vid------------------->"
							+ videolist.get(currentListId).getId());
		}
		params.addQueryStringParameter("login_token",
				AppConfig.getToken(this));
		params.addQueryStringParameter("long_time",
				String.valueOf(player.getCurrentPosition()));
		System.out.println("updateVideoPlayTime--------long_time---------"
				+ String.valueOf(player.getCurrentPosition()));
		mAppContext.mHttpUtils.send(HttpMethod.POST,
				ConstantsNetwork.getURL("api/video/add_video_log"), params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception,
							String content) {

						System.out.println("-------------onFailure-------------");
						if (isFinished) {
							return;
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {

					}
				});
	}

	// ///////////////////////////////////////播放控制/////////////////////////////////

	/**
	 * 初始化清晰度菜单
	 */
	private void initDefinitionPopMenu() {
		// When the video has more than one definition, the first menu defaults to index 1; a map
		// with two keys, for example, starts on its second key.
		if (definitionMap.size() > 1 && firstInitDefinition) {
			currentDefinition = 1;
			firstInitDefinition = false;
		}
		definitionMenu = new PopMenu(TestVideoActivity.this,
				R.drawable.popup, currentDefinition);
		definitionArray = new String[] {};
		// The menu's order follows the map's key order, and clicks are resolved through the same
		// array.
		definitionArray = definitionMap.keySet().toArray(definitionArray);
		definitionMenu.addItems(definitionArray);
		definitionMenu.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(int position) {
				try {
					currentDefinition = position;
					// The position and the play state are stored first so that onPrepared, which
					// fires after setDefinition reloads the stream, resumes at the same spot in
					// the same state.
					int definitionCode = definitionMap
							.get(definitionArray[position]);
					if (isPrepared) {
						currentPosition = player.getCurrentPosition();
						if (player.isPlaying()) {
							isPlaying = true;
						} else {
							isPlaying = false;
						}
					}

					setLayoutVisibility(View.GONE, false);
					bufferProgressBar.setVisibility(View.VISIBLE);
					player.reset();
					player.setDefinition(getApplicationContext(),
							definitionCode);
				} catch (IOException e) {
					Log.e("player error", e.getMessage());
				}
			}
		});
	}

	/**
	 * 返回屏幕大小参数
	 * 
	 * @param position
	 * @return
	 */
	private RelativeLayout.LayoutParams getScreenSizeParams(int position) {
		// Side effect: records the requested mode as the current flag.
		currentScreenSizeFlag = position;
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();

		// Unknown video sizes fall back to 600x360 for the ratio maths.
		int vWidth = player.getVideoWidth();
		if (vWidth == 0) {
			vWidth = 600;
		}
		int vHeight = player.getVideoHeight();
		if (vHeight == 0) {
			vHeight = 360;
		}
		// Fits the video inside the display while keeping its aspect. A 640x360 video on 1080x1920
		// scales by min(1.6875, 5.33) to 1080x608, and a 1920x1080 video on 720x1280 shrinks by
		// max(2.667, 0.844) to 720x405.
		if (vWidth <= width && vHeight <= height) {
			float wRatio = (float) width / vWidth;
			float hRatio = (float) height / vHeight;
			float ratio = Math.min(wRatio, hRatio);
			width = (int) Math.ceil((float) vWidth * ratio);
			height = (int) Math.ceil((float) vHeight * ratio);
		} else {
			float wRatio = (float) vWidth / width;
			float hRatio = (float) vHeight / height;
			float ratio = Math.max(wRatio, hRatio);
			width = (int) Math.ceil((float) vWidth / ratio);
			height = (int) Math.ceil((float) vHeight / ratio);
		}
		String screenSizeStr = screenSizeArray[position];
		RelativeLayout.LayoutParams params;
		// 缩放大小
		if (screenSizeStr.indexOf("%") > 0) {
			int screenSize = ParamsUtil.getInt(screenSizeStr.substring(0,
					screenSizeStr.indexOf("%")));
			width = width * screenSize / 100;
			height = height * screenSize / 100;
			System.out.println("--------缩放---width------->" + width);
			System.out.println("--------缩放---height------->" + height);

			params = new RelativeLayout.LayoutParams(width, height);
		} else {
			width = wm.getDefaultDisplay().getWidth();
			height = wm.getDefaultDisplay().getHeight();
			System.out.println("--------全屏---width------->" + width);
			System.out.println("--------全屏---height------->" + height);

			params = new RelativeLayout.LayoutParams(width, height);
		}

		return params;
	}

	private SurfaceView surfaceView;

	// ///////////////////////////////播放器接口回调///////////////////////////////
	/**
	 * 视频尺寸变化
	 */
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// Recomputes the surface size for the current mode whenever the player reports new video
		// dimensions.
		RelativeLayout.LayoutParams params = getScreenSizeParams(currentScreenSizeFlag);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		surfaceView.setLayoutParams(params);
	}

	/**
	 * 出错消息
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Passes the error code to alertHandler as the message's what value; returning false
		// reports the error as not handled.
		Message msg = new Message();
		msg.what = what;
		if (alertHandler != null) {
			alertHandler.sendMessage(msg);
		}
		return false;
	}

	/**
	 * 缓冲改变
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Shows the buffered percentage as the seek bar's secondary progress.
		skbProgress.setSecondaryProgress(percent);
	}

	/**
	 * Surface创建监听
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The display must be attached every time a surface is created. After a destruction, the
		// player was reset, so a local file needs its data source again before an asynchronous
		// prepare.
		try {
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnBufferingUpdateListener(this);
			player.setOnPreparedListener(this);
			player.setDisplay(holder);
			if (isSurfaceDestroy) {
				if (isLocalPlay) {
					player.setDataSource(path);
				}
				player.prepareAsync();
			}
		} catch (Exception e) {
			Log.e("videoPlayer", "error", e);
		}
		Log.i("videoPlayer", "surface created");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder
	 * , int, int, int)
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Pins the surface buffer to the size the surface now reports.
		holder.setFixedSize(width, height);
	}

	/**
	 * Surface销毁监听
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Saves the position while it can still be read, then stops and resets the player;
		// clearing isPrepared stops the progress ticks.
		if (player != null) {
			if (isPrepared) {
				currentPosition = player.getCurrentPosition();
			}
			isPrepared = false;
			isSurfaceDestroy = true;
			player.stop();
			player.reset();
		}
	}

	/**
	 * Prepare完成监听
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Starts playback unless the activity was paused before preparation or playback was paused
		// earlier, then seeks to any saved position, reads the definitions and resizes the
		// surface.
		isPrepared = true;
		if (!isFreeze) {
			if (isPlaying == null || isPlaying) {
				player.start();
				playOp.setImageResource(R.drawable.btn_pause);
			}
		}
		if (currentPosition > 0) {
			player.seekTo(currentPosition);
		}
		definitionMap = player.getDefinitions();
		if (!isLocalPlay) {
			initDefinitionPopMenu();
		}
		bufferProgressBar.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = getScreenSizeParams(currentScreenSizeFlag);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		surfaceView.setLayoutParams(params);
		videoDuration.setText(millsecondsToStr(player.getDuration()));
	}

	/**
	 * 信息动作监听器
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			// The buffering spinner appears only while playing, so a paused video at a buffer
			// boundary does not show it.
			if (player.isPlaying()) {
				bufferProgressBar.setVisibility(View.VISIBLE);
			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			bufferProgressBar.setVisibility(View.GONE);
			break;
		}
		return false;
	}

	/**
	 * 显示Activity返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("-----------onActivityResult---1--->");
		// Request 1000 with result 1001 returns the position, the chosen index and, optionally, a
		// replacement list.
		if (requestCode == 1000 && resultCode == 1001) {
			System.out.println("-----------onActivityResult---2--->");
			int position = data.getIntExtra("position", -1);
			int index = data.getIntExtra("index", 0);

			if (data.getBundleExtra("bundle") != null
					&& data.getBundleExtra("bundle").getSerializable("list") != null) {
				videolist = (List<VideoPlayListBean>) data.getBundleExtra(
						"bundle").getSerializable("list");
			}
			// 播放当前节
			if (currentListId != index && index >= 0) {
				currentListId = index;
				currentVideoId = videolist.get(index).getVideo_id();
				videoShowCatalogFragment.setItemColorAndImage(currentListId);
				videoShowInfoFragment.showById(videolist.get(currentListId));
				saveCurrentVideoIdAndId(currentVideoId, currentListId);
				playVideoById(currentVideoId);
				if (currentListId + 1 < videolist.size()) {
					setNextVideoId(videolist.get(currentListId + 1).getVideo_id());
				} else {
					setNextVideoId(null);
				}
			} else {
				saveCurrentVideoIdAndId(currentVideoId, currentListId);
			}
			// Set after the call to playVideoById because preparation is asynchronous; onPrepared
			// reads this value once loading finishes.
			currentPosition = position;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Volume keys resynchronise the bar with the system volume, and the controls are shown
		// once a video is prepared; the key still goes to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
				|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
			int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (currentVolume != volume) {
				currentVolume = volume;
				volumeSeekBar.setProgress(currentVolume);
			}
			if (isPrepared) {
				setLayoutVisibility(View.VISIBLE, true);
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onResume() {
		System.out.println("---------onResume------->>");
		// Resumes only a prepared player: a freeze from onPause always restarts it, otherwise it
		// restarts only if it was playing, and then it seeks to any saved position.
		if (isPrepared) {
			if (isFreeze) {
				isFreeze = false;
				if (isPrepared) {
					player.start();
				}
			} else {
				if (isPlaying != null) {
					if (isPlaying && isPrepared) {
						player.start();
					}
				}
			}
			if (currentPosition > 0) {
				player.seekTo(currentPosition);
			}
		}
		// Paired with the release in onPause, so the lock is held only while visible.
		wakeLock.acquire();
		super.onResume();
	}

	@Override
	public void onPause() {
		// Records whether playback was running so onResume can restore it; before preparation, the
		// freeze flag is set instead.
		if (isPrepared) {
			if (player.isPlaying()) {
				isPlaying = true;
			} else {
				isPlaying = false;
			}
			player.pause();
		} else {
			isFreeze = true;
		}
		wakeLock.release();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops the progress ticks and drops pending alert messages. onError checks alertHandler
		// for null, so errors during teardown post nothing. The network watcher exists only for
		// streaming.
		timerTask.cancel();
		alertHandler.removeCallbacksAndMessages(null);
		alertHandler = null;
		if (player != null) {
			player.reset();
			player.release();
			player = null;
		}
		if (dialog != null) {
			dialog.dismiss();
		}

		if (!isLocalPlay) {
			System.out.print("=----------" + networkInfoTimerTask);
			if (networkInfoTimerTask != null) {
				networkInfoTimerTask.cancel();
			}
		}
		isFinished = true;
		super.onDestroy();
	}

	/**
	 * position must be a valid index into videolist. The favourite icons and titles follow the
	 * entry at that index.
	 */
	public void saveCurrentVideoIdAndId(String videoId, int position) {
		currentVideoId = videoId;
		System.out.println("-----saveCurrentVideoIdAndId--currentListId------->" + currentListId);
		currentListId = position;
		is_fav = videolist.get(currentListId).getIs_fav();
		if (videolist.get(currentListId).getIs_fav() == 0) {
			mIvcollection.setImageResource(R.drawable.iv_video_collection);
			mIvCenterCollection.setImageResource(R.drawable.iv_video_collection);
		} else if (videolist.get(currentListId).getIs_fav() == 1) {
			mIvcollection.setImageResource(R.drawable.iv_video_collectioned);
			mIvCenterCollection.setImageResource(R.drawable.iv_video_collectioned);
		}
		mTitle = videolist.get(position).getTitle().toString();
		mTvtitle.setText("即将播放 " + mTitle);
		mTvCenterTitle.setText(mTitle);

	}

	public int getCurrentListId() {
		return currentListId;
	}

	@Override
	public void playVideoById(String videoId) {
		// Playback goes ahead when no network is detected, which the local-file case relies on, on
		// type 1, or after confirmation; other cases open the data prompt.
		if (VideoNetWorkUtil.GetNetworkType(getActivity()) == -1
				|| VideoNetWorkUtil.GetNetworkType(getActivity()) == 1
				|| isCanPlay == true) {
			System.out
					.println("---------playVideoById--------yes---->");
			// A null id returns to the selection screen instead of loading.
			if (videoId == null) {
				mShowLayout.setVisibility(View.VISIBLE);
				mShowVideoLayout.setVisibility(View.GONE);
			} else {
				currentVideoId = videoId;
				if (is_fav == 0) {
					mIvcollection.setImageResource(R.drawable.iv_video_collection);
					mIvCenterCollection.setImageResource(R.drawable.iv_video_collection);
				} else if (is_fav == 1) {
					mIvcollection.setImageResource(R.drawable.iv_video_collectioned);
					mIvCenterCollection.setImageResource(R.drawable.iv_video_collectioned);
				}
				mShowVideoLayout.setVisibility(View.VISIBLE);
				mShowLayout.setVisibility(View.GONE);
				// Resets any earlier stream so the player can take a new source.
				if (player != null) {
					player.reset();
				}
				try {
					if (!isLocalPlay) {
						player.setVideoPlayInfo(videoId,
								"YOUR_CC_USER_ID", "YOUR_CC_API_KEY",this);
						player.setDefaultDefinition(DWMediaPlayer.NORMAL_DEFINITION);
					} else {
						if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
							// Local files are expected at assistantDownload/<video id>.mp4 under
							// external storage; if the file is missing, the method returns with
							// the video layout shown and nothing loaded.
							path = Environment.getExternalStorageDirectory()+ "/".concat("assistantDownload")+ "/".concat(videoId).concat(".mp4");
							if (!new File(path).exists()) {
								return;
							}
							player.setDataSource(path);
						}
					}
					player.prepareAsync();
				} catch (IllegalArgumentException e) {
					Log.e("player error", e.getMessage());
				} catch (SecurityException e) {
					Log.e("player error", e.getMessage());
				} catch (IllegalStateException e) {
					Log.e("player error", "" + e);
				} catch (IOException e) {
					Log.e("player error", e.getMessage());
				}
				// Streaming restarts the network watcher, which replaces any earlier one.
				if (!isLocalPlay) {
					initNetworkTimerTask();
				}
			}
		} else {
			System.out
					.println("---------playVideoById--------no---->");
			netInfoDialog();// 网络提醒框
		}
	}

	/**
	 * currentPosition is zeroed so onPrepared does not seek the new video to the old spot, and
	 * isFirst is cleared so the intent resume branch cannot run for it.
	 */
	private void playNextVideo(String videoId, int is_fav) {
		currentPosition = 0;
		if (VideoNetWorkUtil.GetNetworkType(getActivity()) == -1
				|| VideoNetWorkUtil.GetNetworkType(getActivity()) == 1
				|| isCanPlay == true) {
			currentVideoId = videoId;
			this.is_fav = is_fav;
			isFirst = false;
			if (player != null) {
				player.reset();
			}

			if (!isLocalPlay) {
				player.setVideoPlayInfo(currentVideoId, "YOUR_CC_USER_ID", "YOUR_CC_API_KEY",this);
				player.setDefaultDefinition(DWMediaPlayer.NORMAL_DEFINITION);
			} else {
				if (Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())) {
					String path = Environment.getExternalStorageDirectory()
							+ "/".concat("assistantDownload")
							+ "/".concat(currentVideoId).concat(".mp4");
					if (!new File(path).exists()) {
						return;
					}
					try {
						player.setDataSource(path);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						return;
					} catch (SecurityException e) {
						e.printStackTrace();
						return;
					} catch (IllegalStateException e) {
						e.printStackTrace();
						return;
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}
				}
			}

			player.prepareAsync();
			if (!isLocalPlay) {
				initNetworkTimerTask();
			}
		} else {
			System.out
					.println("---------playNextVideo--------no---->");
			netInfoDialog();// 网络提醒框
		}

	}

	public void setNextVideoId(String videoId) {
		// A null value marks the current entry as the last, which stops auto-advance.
		videonextId = videoId;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back in portrait logs the play time and lets the default handling close the activity;
		// back in full screen returns to portrait and consumes the key.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (currentScreenSizeFlag == 1) {
					updateVideoPlayTime();	
				}else if (currentScreenSizeFlag == 0) {
					if (currentScreenSizeFlag == 0) {
						currentScreenSizeFlag = 1;
						ll_title.setVisibility(View.VISIBLE);
						ll_video_info.setVisibility(View.VISIBLE);
						mVideo_viewPager.setVisibility(View.VISIBLE);
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					} else if (currentScreenSizeFlag == 1) {
						currentScreenSizeFlag = 0;
						ll_title.setVisibility(View.GONE);
						ll_video_info.setVisibility(View.GONE);
						mVideo_viewPager.setVisibility(View.GONE);
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
					RelativeLayout.LayoutParams params = getScreenSizeParams(currentScreenSizeFlag);
					params.addRule(RelativeLayout.CENTER_IN_PARENT);

					WindowManager wm = (WindowManager) this
							.getSystemService(Context.WINDOW_SERVICE);
					int width = wm.getDefaultDisplay().getWidth();
					int height = wm.getDefaultDisplay().getHeight();

					if (currentScreenSizeFlag == 0) {
						LinearLayout.LayoutParams rLayoutParams = new LinearLayout.LayoutParams(
								width, height);
						rLayoutParams.gravity = Gravity.CENTER;
						rl_main.setLayoutParams(rLayoutParams);
						playerTopLayout.setVisibility(View.VISIBLE);
						RelativeLayout.LayoutParams playerBottomLayoutParams = new RelativeLayout.LayoutParams(
								width, 100);
						playerBottomLayoutParams
								.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						playerBottomLayout
								.setLayoutParams(playerBottomLayoutParams);
						screenSizeBtn.setImageResource(R.drawable.iv_video_shrink);
					} else if (currentScreenSizeFlag == 1) {
						this.params.gravity = Gravity.CENTER;
						rl_main.setLayoutParams(this.params);
						RelativeLayout.LayoutParams playerBottomLayoutParams = new RelativeLayout.LayoutParams(
								width, 80);
						playerBottomLayoutParams
								.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						playerBottomLayout
								.setLayoutParams(playerBottomLayoutParams);
						screenSizeBtn.setImageResource(R.drawable.iv_video_extended);
						playerTopLayout.setVisibility(View.INVISIBLE);
					}

					surfaceView.setLayoutParams(params);
					return true;
				}
			}
		}
		return super.onKeyUp(keyCode, event);
	}
}
