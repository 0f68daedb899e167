/*
 * Wraps the inflated content of a PullRefreshView in a ScrollView, so the pull gesture checks the
 * scroll position of a single scrolling child.
 */
package com.lanrilor.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/** A PullRefreshView whose content scrolls: its children are put into a ScrollView unless one is already its only child. */
public class PullRefreshScrollView extends PullRefreshView {

	public PullRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child 0 is the header added by PullRefreshView's constructor, so a lone ScrollView after
		// it is left as it is.
		if (getChildCount() == 2 && getChildAt(1) instanceof ScrollView) {
			return;
		}
		ScrollView scroll = new ScrollView(getContext());
		LinearLayout inner = new LinearLayout(getContext());
		inner.setOrientation(VERTICAL);
		// Moves every inflated child, in order, into a vertical LinearLayout; taking index 1 each
		// time keeps the header at 0.
		while (getChildCount() > 1) {
			View child = getChildAt(1);
			removeViewAt(1);
			inner.addView(child);
		}
		scroll.addView(inner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The ScrollView becomes the last child, which is the view contentAtTop checks.
		addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
}
