package com.lanrilor.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A row of dots for the pages of a ViewFlow; the current page's dot is filled. */
public class CircleFlowIndicator extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private int count;
	int current;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 4 dp, for example 8 px at density 2.
		radius = 4 * context.getResources().getDisplayMetrics().density;
	}

	/** The dots are centred in the view's own width; screenWidth is not needed. */
	public void setCircleCount(int screenWidth, int count) {
		this.count = count;
		requestLayout();
		invalidate();
	}

	/** Called by ViewFlow with the adapter position of the page shown. */
	void setCurrent(int position) {
		// Positions past the count wrap around: position 7 with 5 dots lights dot 2.
		current = count > 0 ? position % count : 0;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each dot takes four radii of width. With 5 dots at radius 8 px that is 160 px wide plus
		// padding, and 2r + 2 = 18 px high plus padding.
		setMeasuredDimension(resolveSize((int) (count * radius * 4) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize((int) (radius * 2) + getPaddingTop() + getPaddingBottom() + 2, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float step = radius * 4;
		// Centres are spaced 4r apart and the row is centred. For a width of 300, a step of 32 and
		// 5 dots, the first centre is at (300 - 128) / 2 = 86.
		float x = (getWidth() - step * (count - 1)) / 2f;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			// The current dot is opaque white; the others are translucent white.
			paint.setColor(i == current ? 0xFFFFFFFF : 0x88FFFFFF);
			canvas.drawCircle(x + i * step, y, radius, paint);
		}
	}
}
