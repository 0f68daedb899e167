package com.lanrilor.custom.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

/**
 * A horizontal pager of adapter views: swipe between pages, or let a timer flip them. Only the
 * current page and its two neighbours are built, so the adapter's count may be huge.
 */
public class ViewFlow extends ViewGroup {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private Adapter adapter;
	private int current;
	private int first;
	private long timeSpan = 3000;
	private boolean autoFlow;
	private CircleFlowIndicator indicator;
	private ViewSwitchListener viewSwitchListener;
	private final Scroller scroller;
	private final int touchSlop;
	private VelocityTracker velocityTracker;
	private float downX, downY, lastX;
	private boolean dragging;
	private int snapDelta;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}
	};

	private final Runnable flip = new Runnable() {
		@Override
		public void run() {
			if (!dragging && adapter != null && adapter.getCount() > 1 && scroller.isFinished()) {
				if (current + 1 < adapter.getCount()) {
					snapTo(1);
				} else {
					setSelection(0);
				}
			}
			postDelayed(this, timeSpan);
		}
	};

	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), 0);
				postOnAnimation(this);
				return;
			}
			scrollTo(0, 0);
			if (snapDelta != 0) {
				current += snapDelta;
				snapDelta = 0;
				fill();
				notifySwitched();
			}
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		current = 0;
		fill();
	}

	public void setSelection(int position) {
		scroller.forceFinished(true);
		removeCallbacks(animation);
		snapDelta = 0;
		scrollTo(0, 0);
		int count = adapter == null ? 0 : adapter.getCount();
		current = Math.max(0, Math.min(position, count - 1));
		fill();
		notifySwitched();
	}

	/** Views are built one either side of the current page whatever the buffer asked for. */
	public void setmSideBuffer(int sideBuffer) {
	}

	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		autoFlow = true;
		removeCallbacks(flip);
		postDelayed(flip, timeSpan);
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		this.indicator = indicator;
		indicator.setCurrent(current);
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		viewSwitchListener = listener;
	}

	private void fill() {
		removeAllViews();
		int count = adapter == null ? 0 : adapter.getCount();
		if (count == 0) {
			return;
		}
		current = Math.min(current, count - 1);
		first = Math.max(0, current - 1);
		int last = (int) Math.min((long) current + 1, count - 1);
		for (int p = first; p <= last; p++) {
			View v = adapter.getView(p, null, this);
			LayoutParams lp = v.getLayoutParams();
			addView(v, lp != null ? lp : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	private void notifySwitched() {
		if (indicator != null) {
			indicator.setCurrent(current);
		}
		View view = getChildAt(current - first);
		if (viewSwitchListener != null && view != null) {
			viewSwitchListener.onSwitched(view, current);
		}
	}

	private void snapTo(int delta) {
		snapDelta = delta;
		scroller.startScroll(getScrollX(), 0, delta * getWidth() - getScrollX(), 0, 400);
		removeCallbacks(animation);
		postOnAnimation(animation);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidth, getChildMeasureSpec(heightMeasureSpec,
					getPaddingTop() + getPaddingBottom(), child.getLayoutParams().height));
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int left = (first + i - current) * width + getPaddingLeft();
			child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				dragging = true;
				lastX = ev.getX();
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (adapter == null || adapter.getCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		int width = getWidth();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			scroller.forceFinished(true);
			removeCallbacks(animation);
			snapDelta = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (dragging) {
				int min = current > 0 ? -width : 0;
				int max = current + 1 < adapter.getCount() ? width : 0;
				int x = (int) (getScrollX() + lastX - ev.getX());
				scrollTo(Math.max(min, Math.min(max, x)), 0);
			}
			lastX = ev.getX();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float vx = velocityTracker.getXVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			int delta = 0;
			if ((getScrollX() > width / 3 || vx < -1000) && getScrollX() > 0) {
				delta = 1;
			} else if ((getScrollX() < -width / 3 || vx > 1000) && getScrollX() < 0) {
				delta = -1;
			}
			snapTo(delta);
			if (autoFlow) {
				startAutoFlowTimer();
			}
			return true;
		}
		return true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoFlow) {
			startAutoFlowTimer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(flip);
		removeCallbacks(animation);
		super.onDetachedFromWindow();
	}
}
