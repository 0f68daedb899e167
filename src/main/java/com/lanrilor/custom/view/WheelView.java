package com.lanrilor.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/** A TosGallery drawn as a picker wheel: lines mark the selected row in the middle. */
public class WheelView extends TosGallery {

	private final Paint paint = new Paint();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFFCCCCCC);
		paint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
		setWillNotDraw(false);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float top = (getHeight() - itemHeight) / 2f;
		canvas.drawLine(0, top, getWidth(), top, paint);
		canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, paint);
	}
}
