/*
 * Watches touches on their way to a list or grid child. An upward drag of more than 60 px, made
 * while that child shows its last row in full, shows a footer and calls the footer listener once.
 * The refreshing flag blocks further calls until onFooterRefreshComplete clears it and hides the
 * footer. Touches are only watched, never taken, so the list still scrolls.
 */
package com.rallador.assistant.app.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds a list or grid and loads more when it is pulled up past its last row: shows a footer and
 * calls the footer listener until onFooterRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {

	/**
	 * Raw pixels, not dp, measured upward from where the finger went down.
	 */
	private static final int PULL_DISTANCE = 60;
	private OnFooterRefreshListener footerListener;
	private TextView footerView;
	private boolean refreshing;
	private float downY;

	public PullToRefreshView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		footerView = new TextView(getContext());
		footerView.setText("正在加载更多…");
		footerView.setGravity(Gravity.CENTER);
		footerView.setPadding(0, 20, 0, 20);
		footerView.setVisibility(View.GONE);
		// Added after the inflated children, so the list or grid stays child 0, which isAtBottom
		// reads.
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		this.footerListener = listener;
	}

	public void onFooterRefreshComplete() {
		refreshing = false;
		footerView.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: a finger down at y=500 that moves to y=430 gives 70 > 60, so with the list
			// at its bottom the footer shows and the listener runs. Later moves see refreshing and
			// do nothing.
			if (!refreshing && downY - event.getY() > PULL_DISTANCE && isAtBottom()) {
				refreshing = true;
				footerView.setVisibility(View.VISIBLE);
				if (footerListener != null) {
					footerListener.onFooterRefresh(this);
				}
			}
			break;
		}
		// Passed on whatever happened above, so the child still gets every event and scrolls.
		return super.dispatchTouchEvent(event);
	}

	/** Whether the first child, a list or grid, shows its last row in full. */
	private boolean isAtBottom() {
		View child = getChildAt(0);
		if (!(child instanceof AdapterView)) {
			return false;
		}
		AdapterView<?> list = (AdapterView<?>) child;
		int count = list.getCount();
		if (count == 0 || list.getLastVisiblePosition() != count - 1) {
			return false;
		}
		View last = list.getChildAt(list.getChildCount() - 1);
		// A null last child counts as at the bottom; otherwise the last row's bottom must lie
		// within the list's height.
		return last == null || last.getBottom() <= list.getHeight();
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
