/*
 * Lays a SeekBar out lying down by swapping width and height in measure and size, then turns the
 * canvas a quarter so the bar draws upright. Touches are handled here rather than by SeekBar: the
 * finger's height above the bottom padding maps to progress. Each step is reported through the
 * nested listener type, not SeekBar's own listener.
 */
package com.rallador.assistant.app.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright, its maximum at the top (the player's volume bar). It reports to its own
 * listener type.
 */
public class VerticalSeekBar extends SeekBar {

	private OnSeekBarChangeListener listener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures with the specs swapped, then swaps the result back: a bar measured 300 wide by
		// 40 high is reported as 40 wide by 300 high.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The bar is laid out lying down, then drawn turned by a quarter.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// Rotating -90 degrees and then shifting by the height maps the lying bar onto the upright
		// view, with its maximum end at the top.
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// Places the thumb along the upright length.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (listener != null) {
				listener.onStartTrackingTouch(this);
			}
			trackTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			trackTouch(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			trackTouch(event);
			if (listener != null) {
				listener.onStopTrackingTouch(this);
			}
			break;
		}
		// Every event is taken while the bar is enabled, and SeekBar's own touch handling never
		// runs.
		return true;
	}

	private void trackTouch(MotionEvent event) {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		float fromBottom = getHeight() - getPaddingBottom() - event.getY();
		// Example: a height of 200 with 10 px padding at each end leaves 180. A touch at y=100 is
		// 90 above the bottom padding, so with max 100 the progress is round(100*90/180) = 50. The
		// next line clamps touches past either end to 0..max.
		int progress = height <= 0 ? 0 : Math.round(getMax() * fromBottom / height);
		progress = Math.max(0, Math.min(getMax(), progress));
		setProgress(progress);
		if (listener != null) {
			listener.onProgressChanged(this, progress, true);
		}
	}

	public interface OnSeekBarChangeListener {
		void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(VerticalSeekBar seekBar);

		void onStopTrackingTouch(VerticalSeekBar seekBar);
	}
}
