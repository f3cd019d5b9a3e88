package com.rallador.assistant.app.widget.pull2refreshlistview;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallador.assistant.R;

/**
 * A view that holds a scrolling view and refreshes it by pulling. Pulled down at its start past
 * the threshold and released, it shows the header as refreshing and calls onPullDownToRefresh;
 * pulled up at its end, the footer and onPullUpToRefresh. It stays refreshing until
 * onRefreshComplete. Subclasses create the view, place the header and footer, and tell when the
 * view is at its start or end.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** The pull is shown at half the finger's travel. */
	private static final float FRICTION = 2.0f;
	/** Pull (after friction) that starts a refresh on release, in dp. */
	private static final int THRESHOLD_DP = 60;

	public interface OnRefreshListener2<V extends View> {

		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {

		public void onLastItemVisible();
	}

	private final T mRefreshableView;
	private final LoadingLayout mHeaderLayout;
	private final LoadingLayout mFooterLayout;
	private final int mTouchSlop;
	private final int mThreshold;
	private OnRefreshListener2<T> mOnRefreshListener;
	private boolean mRefreshing;
	private boolean mBeingDragged;
	private boolean mPullFromStart;
	private float mInitialY;
	private int mPullDistance;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (THRESHOLD_DP * getResources().getDisplayMetrics().density);
		mHeaderLayout = new LoadingLayout(context, R.string.pull_to_refresh_pull_label,
				R.string.pull_to_refresh_release_label, R.string.pull_to_refresh_refreshing_label);
		mFooterLayout = new LoadingLayout(context, R.string.pull_to_refresh_from_bottom_pull_label,
				R.string.pull_to_refresh_from_bottom_release_label, R.string.pull_to_refresh_from_bottom_refreshing_label);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Creates the scrolling view; getHeaderLayout and getFooterLayout are ready to be placed in it. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** Called when the footer has been shown, so the view can bring it into sight. */
	protected void onFooterShown() {
	}

	protected final View getHeaderLayout() {
		return mHeaderLayout;
	}

	protected final View getFooterLayout() {
		return mFooterLayout;
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	/** Sets the labels and drawable of both the header and the footer. */
	public final ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {

			@Override
			public void setPullLabel(CharSequence label) {
				mHeaderLayout.setPullLabel(label);
				mFooterLayout.setPullLabel(label);
			}

			@Override
			public void setRefreshingLabel(CharSequence label) {
				mHeaderLayout.setRefreshingLabel(label);
				mFooterLayout.setRefreshingLabel(label);
			}

			@Override
			public void setReleaseLabel(CharSequence label) {
				mHeaderLayout.setReleaseLabel(label);
				mFooterLayout.setReleaseLabel(label);
			}

			@Override
			public void setTextTypeface(Typeface tf) {
				mHeaderLayout.setTextTypeface(tf);
				mFooterLayout.setTextTypeface(tf);
			}

			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				mHeaderLayout.setLastUpdatedLabel(label);
				mFooterLayout.setLastUpdatedLabel(label);
			}

			@Override
			public void setLoadingDrawable(Drawable drawable) {
				mHeaderLayout.setLoadingDrawable(drawable);
				mFooterLayout.setLoadingDrawable(drawable);
			}
		};
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/** Shows the header as refreshing and calls onPullDownToRefresh, unless a refresh is running. */
	public final void setRefreshing() {
		if (!mRefreshing) {
			startRefreshing(true);
		}
	}

	/** Ends the refresh: the header and footer are hidden again. */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeaderLayout.reset();
		mFooterLayout.reset();
	}

	private void startRefreshing(boolean fromStart) {
		mRefreshing = true;
		if (fromStart) {
			mHeaderLayout.refreshing();
		} else {
			mFooterLayout.refreshing();
			onFooterShown();
		}
		if (mOnRefreshListener != null) {
			if (fromStart) {
				mOnRefreshListener.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener.onPullUpToRefresh(this);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mInitialY = event.getY();
			mBeingDragged = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			checkDragStart(event.getY());
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when the view itself takes no touch, e.g. while it is empty.
			mInitialY = event.getY();
			mBeingDragged = false;
			return !mRefreshing;
		case MotionEvent.ACTION_MOVE:
			if (checkDragStart(event.getY())) {
				pullTo(event.getY());
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mBeingDragged) {
				return false;
			}
			mBeingDragged = false;
			pullTo(event.getY());
			if (event.getAction() == MotionEvent.ACTION_UP && mPullDistance >= mThreshold) {
				startRefreshing(mPullFromStart);
			} else {
				(mPullFromStart ? mHeaderLayout : mFooterLayout).reset();
			}
			return true;
		default:
			return false;
		}
	}

	/** Starts a drag once the finger has moved down at the start or up at the end. */
	private boolean checkDragStart(float y) {
		if (!mBeingDragged && !mRefreshing) {
			float dy = y - mInitialY;
			if (dy > mTouchSlop && isReadyForPullStart()) {
				mBeingDragged = true;
				mPullFromStart = true;
			} else if (dy < -mTouchSlop && isReadyForPullEnd()) {
				mBeingDragged = true;
				mPullFromStart = false;
			}
		}
		return mBeingDragged;
	}

	private void pullTo(float y) {
		float dy = mPullFromStart ? y - mInitialY : mInitialY - y;
		mPullDistance = Math.max(0, Math.round(dy / FRICTION));
		if (mPullFromStart) {
			mHeaderLayout.pull(mPullDistance, mPullDistance >= mThreshold);
		} else {
			mFooterLayout.pull(mPullDistance, mPullDistance >= mThreshold);
			onFooterShown();
		}
	}

	/**
	 * The header or footer: a frame whose content is hidden (height 0) until pulled, then as tall
	 * as the pull, and at its own height while refreshing.
	 */
	private static class LoadingLayout extends FrameLayout implements ILoadingLayout {

		private final View mContent;
		private final ProgressBar mProgress;
		private final ImageView mImage;
		private final TextView mText;
		private final TextView mSubText;
		private CharSequence mPullLabel;
		private CharSequence mReleaseLabel;
		private CharSequence mRefreshingLabel;

		LoadingLayout(Context context, int pullLabel, int releaseLabel, int refreshingLabel) {
			super(context);
			mContent = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
			addView(mContent);
			mProgress = (ProgressBar) mContent.findViewById(R.id.pull_to_refresh_progress);
			mImage = (ImageView) mContent.findViewById(R.id.pull_to_refresh_image);
			mText = (TextView) mContent.findViewById(R.id.pull_to_refresh_text);
			mSubText = (TextView) mContent.findViewById(R.id.pull_to_refresh_sub_text);
			mPullLabel = context.getString(pullLabel);
			mReleaseLabel = context.getString(releaseLabel);
			mRefreshingLabel = context.getString(refreshingLabel);
			reset();
		}

		void pull(int distance, boolean releaseReady) {
			mContent.getLayoutParams().height = distance;
			mContent.setVisibility(VISIBLE);
			mContent.requestLayout();
			mProgress.setVisibility(GONE);
			mImage.setVisibility(VISIBLE);
			mText.setText(releaseReady ? mReleaseLabel : mPullLabel);
		}

		void refreshing() {
			mContent.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
			mContent.setVisibility(VISIBLE);
			mContent.requestLayout();
			mProgress.setVisibility(VISIBLE);
			mImage.setVisibility(GONE);
			mText.setText(mRefreshingLabel);
		}

		void reset() {
			mContent.setVisibility(GONE);
			mText.setText(mPullLabel);
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			mPullLabel = pullLabel;
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			mRefreshingLabel = refreshingLabel;
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			mReleaseLabel = releaseLabel;
		}

		@Override
		public void setTextTypeface(Typeface tf) {
			mText.setTypeface(tf);
			mSubText.setTypeface(tf);
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mSubText.setText(label);
			mSubText.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
		}

		@Override
		public void setLoadingDrawable(Drawable drawable) {
			mImage.setImageDrawable(drawable);
		}
	}
}
