/*
 * Draws an on/off switch as a rounded track with a round knob. A tap flips the state, redraws and
 * passes the new state to the listener. setSwitchState changes the state without notifying the
 * listener.
 */
package com.lanrilor.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** An on/off switch that toggles on a tap and tells its listener. */
public class MySlipSwitch extends View {

	public interface OnSwitchListener {
		void onSwitched(boolean isSwitchOn);
	}

	/**
	 * Package-private state, read by onDraw and flipped by performClick.
	 */
	boolean isSwitchOn;
	private OnSwitchListener onSwitchListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final float density;

	public MySlipSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		// Makes the view clickable so taps reach performClick.
		setClickable(true);
	}

	/**
	 * Redraws with the given state but does not call the listener; only taps report.
	 */
	public void setSwitchState(boolean on) {
		isSwitchOn = on;
		invalidate();
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		onSwitchListener = listener;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		isSwitchOn = !isSwitchOn;
		invalidate();
		if (onSwitchListener != null) {
			onSwitchListener.onSwitched(isSwitchOn);
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for 52 x 30 dp unless the parent's measure specs constrain it.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The track's corner radius is half its height. The knob sits one radius from the left
		// edge when off and from the right edge when on, inset by 2 dp.
		float h = getHeight();
		float r = h / 2;
		rect.set(0, 0, getWidth(), h);
		paint.setColor(isSwitchOn ? 0xFF4CD964 : 0xFFCCCCCC);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(0xFFFFFFFF);
		canvas.drawCircle(isSwitchOn ? getWidth() - r : r, r, r - 2 * density, paint);
	}
}
