/*
 * Vertical container with a hidden header above its content. When the content is scrolled to its
 * top, a downward drag slides the header in by half the finger distance. Releasing past the
 * header's height enters refreshing, shows the spinner and calls onRefresh. Touches pass through
 * until finishRefresh hides the header again.
 */
package com.lanrilor.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A vertical container whose last child (a list) can be pulled down from its top: past the
 * header's height the listener's onRefresh runs on the UI thread, until finishRefresh().
 */
public class PullRefreshView extends LinearLayout {

	public interface OnPullRefreshListener {
		void onRefresh();
	}

	private final LinearLayout header;
	private final TextView hint;
	private final ProgressBar progress;
	/**
	 * 60 dp in pixels; the header starts hidden by a top margin of minus this value.
	 */
	private final int headerHeight;
	private final int touchSlop;
	private OnPullRefreshListener onPullRefreshListener;
	private boolean refreshing;
	private boolean pulling;
	private float downY;
	/**
	 * How far the header is pulled in, in pixels; it drives the release threshold.
	 */
	private int offset;

	public PullRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER);
		progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progress.setVisibility(GONE);
		hint = new TextView(context);
		hint.setText("下拉刷新");
		header.addView(progress);
		header.addView(hint);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		lp.topMargin = -headerHeight;
		addView(header, lp);
	}

	public void setOnPullRefreshListener(OnPullRefreshListener listener) {
		onPullRefreshListener = listener;
	}

	public void finishRefresh() {
		refreshing = false;
		progress.setVisibility(GONE);
		hint.setText("下拉刷新");
		setOffset(0);
	}

	private boolean contentAtTop() {
		// The content is the last child; with only the header present, the content counts as at
		// its top.
		View content = getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
		return content == null || !content.canScrollVertically(-1);
	}

	/**
	 * Sets the header's top margin to px minus its height: 0 hides it, headerHeight shows it
	 * fully.
	 */
	private void setOffset(int px) {
		offset = px;
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.topMargin = px - headerHeight;
		header.setLayoutParams(lp);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing, this view neither intercepts nor handles touches, so they reach the
		// content.
		if (refreshing) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pulling = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - downY > touchSlop && contentAtTop()) {
			pulling = true;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		float dy = ev.getY() - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!pulling && dy > touchSlop && contentAtTop()) {
				pulling = true;
			}
			if (pulling) {
				// The header follows half the finger distance: at density 2 the header is 120 px,
				// so a 240 px drag gives offset 120 and shows 松开刷新.
				setOffset((int) Math.max(0, dy / 2));
				hint.setText(offset >= headerHeight ? "松开刷新" : "下拉刷新");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only an UP after passing the threshold refreshes; CANCEL or a short pull springs
			// back to 0.
			boolean release = pulling && offset >= headerHeight && ev.getActionMasked() == MotionEvent.ACTION_UP;
			pulling = false;
			if (!release) {
				setOffset(0);
				return true;
			}
			refreshing = true;
			setOffset(headerHeight);
			progress.setVisibility(VISIBLE);
			hint.setText("正在刷新...");
			if (onPullRefreshListener != null) {
				onPullRefreshListener.onRefresh();
			} else {
				// Without a listener, the refresh ends at once.
				finishRefresh();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
