package com.lanrilor.custom.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;
import android.widget.SpinnerAdapter;

/**
 * A vertical strip of all the adapter's views with the selected one in the middle. Dragging or
 * flinging moves it; when it comes to rest on a row, that row is selected and the
 * OnEndFlingListener is told.
 */
public class TosGallery extends TosAdapterView<SpinnerAdapter> {

	public interface OnEndFlingListener {
		void onEndFling(TosGallery v);
	}

	private static final int VISIBLE_ROWS = 5;

	private SpinnerAdapter adapter;
	private OnEndFlingListener onEndFlingListener;
	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	int itemHeight = 1;
	private int offset;
	private float lastY;
	private int target;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}
	};

	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				offset = scroller.getCurrY();
				requestLayout();
				postOnAnimation(this);
				return;
			}
			offset = 0;
			selectedPosition = target;
			requestLayout();
			checkSelectionChanged();
			if (onEndFlingListener != null) {
				onEndFlingListener.onEndFling(TosGallery.this);
			}
		}
	};

	public TosGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	@Override
	public SpinnerAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		selectedPosition = 0;
		fill();
	}

	@Override
	public void setSelection(int position) {
		stop();
		selectedPosition = Math.max(0, Math.min(position, getChildCount() - 1));
		requestLayout();
	}

	public void setOnEndFlingListener(OnEndFlingListener listener) {
		onEndFlingListener = listener;
	}

	private void fill() {
		stop();
		removeAllViews();
		resetSelectionReport();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View v = adapter.getView(i, null, this);
			addView(v, v.getLayoutParams() != null ? v.getLayoutParams()
					: new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		selectedPosition = Math.max(0, Math.min(selectedPosition, count - 1));
		requestLayout();
	}

	private void stop() {
		scroller.forceFinished(true);
		removeCallbacks(animation);
		offset = 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int childWidth = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), LayoutParams.MATCH_PARENT);
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int width = 0;
		int height = 1;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidth, unspecified);
			width = Math.max(width, child.getMeasuredWidth());
			height = Math.max(height, child.getMeasuredHeight());
		}
		itemHeight = height;
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height * VISIBLE_ROWS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int centre = (b - t) / 2;
		int width = r - l - getPaddingLeft() - getPaddingRight();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int top = centre + (i - selectedPosition) * itemHeight - offset - child.getMeasuredHeight() / 2;
			int left = getPaddingLeft() + (width - child.getMeasuredWidth()) / 2;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
		checkSelectionChanged();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int count = getChildCount();
		if (count == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.forceFinished(true);
				removeCallbacks(animation);
				offset = scroller.getCurrY();
			}
			lastY = ev.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			int min = -selectedPosition * itemHeight;
			int max = (count - 1 - selectedPosition) * itemHeight;
			offset = (int) Math.max(min, Math.min(max, offset + lastY - ev.getY()));
			lastY = ev.getY();
			requestLayout();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float vy = velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			target = selectedPosition + Math.round((offset - vy * 0.2f) / itemHeight);
			target = Math.max(0, Math.min(count - 1, target));
			scroller.startScroll(0, offset, 0, (target - selectedPosition) * itemHeight - offset, 300);
			postOnAnimation(animation);
			return true;
		}
		return true;
	}
}
