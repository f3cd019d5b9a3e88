package com.rallador.assistant.app.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * The exam clock, shown as "HH:mm:ss". Counting up it reads the time spent; counting down it reads the
 * time left and tells its listener when that reaches 0. All times are in seconds.
 */
public class Anticlockwise extends TextView {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnTimeCompleteListener listener;
	private boolean countDown;
	private boolean initialised;
	private boolean running;
	private long time;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (countDown) {
				time--;
				if (time <= 0) {
					time = 0;
					running = false;
					showTime();
					if (listener != null) {
						listener.onTimeComplete();
					}
					return;
				}
			} else {
				time++;
			}
			showTime();
			handler.postDelayed(this, 1000);
		}
	};

	public Anticlockwise(Context context) {
		super(context);
	}

	public Anticlockwise(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Anticlockwise(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTimeCompleteListener(OnTimeCompleteListener listener) {
		this.listener = listener;
	}

	public void setCountDown(boolean countDown) {
		this.countDown = countDown;
	}

	/** Sets the clock to seconds and shows it, stopped. */
	public void initTime(int seconds) {
		stop();
		time = seconds;
		initialised = true;
		showTime();
	}

	public void start() {
		if (running || (countDown && time <= 0)) {
			return;
		}
		running = true;
		handler.postDelayed(tick, 1000);
	}

	/** Holds the clock while the screen is away. */
	public void onPause() {
		stop();
	}

	/** Runs the clock once set, whether or not it had been started before. */
	public void onResume() {
		if (initialised) {
			start();
		}
	}

	/** Seconds spent counting up, or left counting down. */
	public long getTime() {
		return time;
	}

	private void stop() {
		running = false;
		handler.removeCallbacks(tick);
	}

	private void showTime() {
		setText(String.format(Locale.US, "%02d:%02d:%02d", time / 3600, time / 60 % 60, time % 60));
	}

	@Override
	protected void onDetachedFromWindow() {
		stop();
		super.onDetachedFromWindow();
	}

	public interface OnTimeCompleteListener {
		void onTimeComplete();
	}
}
