/*
 * Wraps a scrollable view T made by the subclass and handles touch to grow a LoadingHeader that
 * the subclass places inside T. Both interception and onTouchEvent feed the finger's distance from
 * the DOWN point to pull(). A drag starts only past the touch slop, with T at its top and no
 * refresh running. The header height is half that distance; releasing at or above the threshold
 * keeps the header at full height, shows the refreshing label and calls onRefresh. mRefreshing
 * then blocks new pulls until onRefreshComplete resets the height and label.
 */
package com.beldelin.platform.review.widget.pulltorefresh.library;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical container around a scrollable view T. Dragging down while isReadyForPull() holds grows
 * the header; releasing once the header is at least HEADER_DP tall (a drag of twice that) shows
 * the refreshing label and calls onRefresh. onRefreshComplete() collapses the header again.
 * Subclasses place the header inside T.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/**
	 * Threshold and resting height of the header while refreshing. It is turned into pixels once
	 * in the constructor; at density 2 that gives 120 px.
	 */
	private static final int HEADER_DP = 60;

	protected final T mRefreshableView;
	/**
	 * Package-private so the subclass can insert it into T, such as a list header.
	 */
	final LoadingHeader mHeader;
	/**
	 * Stored here but fired only by the subclass, which knows when the last item shows.
	 */
	OnLastItemVisibleListener mOnLastItemVisibleListener;
	private OnRefreshListener<T> mOnRefreshListener;
	private final int mTouchSlop;
	private final int mHeaderHeight;
	private float mDownY;
	private boolean mBeingDragged;
	private boolean mRefreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = (int) (HEADER_DP * getResources().getDisplayMetrics().density + 0.5f);
		mHeader = new LoadingHeader(context);
		// Called from this constructor before the subclass's own field initializers have run, so
		// an override must not rely on them.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when T is scrolled to its top, so a downward drag pulls the header. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return mHeader;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		setHeaderHeight(0);
		mHeader.showPull(false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mBeingDragged = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			pull(ev.getY() - mDownY);
		}
		// Once pull() starts a drag this returns true, which takes the rest of the gesture away
		// from the child and sends it to onTouchEvent.
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// reached only when no child took the touch, e.g. an empty list
				mDownY = ev.getY();
				mBeingDragged = false;
				// Claiming DOWN here is what lets later MOVE and UP events reach this view.
				return true;
			case MotionEvent.ACTION_MOVE:
				pull(ev.getY() - mDownY);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Releasing without a drag in progress does nothing, so taps and plain scrolls
				// never touch the header.
				if (mBeingDragged) {
					release();
				}
				return true;
			default:
				return mBeingDragged;
		}
	}

	private void pull(float dy) {
		if (!mBeingDragged) {
			// Checks that start a drag. While a refresh runs, a pull has no effect; otherwise the
			// finger must be more than the touch slop below the DOWN point, with T at its top.
			// Once a drag starts, these checks are skipped for the rest of the gesture.
			if (mRefreshing || dy <= mTouchSlop || !isReadyForPull()) {
				return;
			}
			mBeingDragged = true;
		}
		// Half the finger distance, clamped at 0 when the finger goes back above the start. At
		// density 2, a 250 px drag gives 125 px, which passes 120 and shows the release label.
		int height = Math.max(0, (int) (dy / 2));
		setHeaderHeight(height);
		mHeader.showPull(height >= mHeaderHeight);
	}

	private void release() {
		mBeingDragged = false;
		// Below the threshold the header collapses with no refresh.
		if (mHeader.mHeight < mHeaderHeight) {
			onRefreshComplete();
			return;
		}
		// Set before onRefresh, so pulls made during the refresh are ignored.
		mRefreshing = true;
		setHeaderHeight(mHeaderHeight);
		mHeader.mLabel.setText(mHeader.mRefreshingLabel);
		if (mOnRefreshListener != null) {
			// onRefresh is called synchronously on the touch-handling thread. With no listener the
			// header stays in the refreshing state until onRefreshComplete is called.
			mOnRefreshListener.onRefresh(this);
		}
	}

	private void setHeaderHeight(int height) {
		mHeader.mHeight = height;
		// The height is applied only when the header is measured again, so the layout request is
		// needed.
		mHeader.requestLayout();
	}

	/**
	 * The pull header: a state label over an optional last-updated label, measured mHeight tall
	 * whatever its LayoutParams say (a ListView measures a 0 height as wrap_content).
	 */
	static class LoadingHeader extends LinearLayout implements ILoadingLayout {

		/**
		 * The height in pixels that onMeasure forces; 0 hides the header.
		 */
		int mHeight;
		final TextView mLabel;
		final TextView mUpdatedLabel;
		/**
		 * Default texts. The setters below change the stored values only, so the visible label
		 * updates on the next showPull or release.
		 */
		CharSequence mPullLabel = "Pull to refresh";
		CharSequence mReleaseLabel = "Release to refresh";
		CharSequence mRefreshingLabel = "Loading...";

		LoadingHeader(Context context) {
			super(context);
			setOrientation(VERTICAL);
			setGravity(Gravity.CENTER);
			mLabel = new TextView(context);
			mLabel.setText(mPullLabel);
			addView(mLabel);
			mUpdatedLabel = new TextView(context);
			mUpdatedLabel.setVisibility(GONE);
			addView(mUpdatedLabel);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// An EXACTLY spec forces mHeight whatever the parent asks for, so a 0 height really
			// collapses the header.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));
		}

		void showPull(boolean releaseReady) {
			mLabel.setText(releaseReady ? mReleaseLabel : mPullLabel);
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mUpdatedLabel.setText(label);
			// A null or empty label hides the second line, and any other text shows it.
			mUpdatedLabel.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
		}

		@Override
		public void setLoadingDrawable(Drawable drawable) {
			// Puts the drawable at the left of the state label at its intrinsic size; passing null
			// removes it.
			mLabel.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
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
			mLabel.setTypeface(tf);
			mUpdatedLabel.setTypeface(tf);
		}
	}
}
