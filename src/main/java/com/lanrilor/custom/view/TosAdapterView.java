/*
 * Base ViewGroup for adapter views with one selected position. Subclasses update selectedPosition
 * and call checkSelectionChanged. A posted Runnable then reports the position to the listener
 * after layout, skipping repeats.
 */
package com.lanrilor.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/** A ViewGroup of adapter views with one selected position, reported to its listener after layout. */
public abstract class TosAdapterView<T extends Adapter> extends ViewGroup {

	public interface OnItemSelectedListener {
		void onItemSelected(TosAdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(TosAdapterView<?> parent);
	}

	private OnItemSelectedListener onItemSelectedListener;
	int selectedPosition;
	/**
	 * Starts at -1 so the first real selection is reported.
	 */
	private int reportedPosition = -1;

	private final Runnable reportSelection = new Runnable() {
		@Override
		public void run() {
			T adapter = getAdapter();
			// Nothing is reported without a listener or an adapter, when the position has no child
			// view yet, or when it matches the last report.
			if (onItemSelectedListener == null || adapter == null || selectedPosition >= getChildCount()
					|| selectedPosition == reportedPosition) {
				return;
			}
			reportedPosition = selectedPosition;
			onItemSelectedListener.onItemSelected(TosAdapterView.this, getChildAt(selectedPosition),
					selectedPosition, adapter.getItemId(selectedPosition));
		}
	};

	public TosAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	public abstract void setSelection(int position);

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		onItemSelectedListener = listener;
	}

	public int getSelectedItemPosition() {
		return selectedPosition;
	}

	/** Reports the selected position to the listener once it has changed. */
	void checkSelectionChanged() {
		// Removing before posting merges repeated calls into one report on a later UI-thread pass.
		removeCallbacks(reportSelection);
		post(reportSelection);
	}

	void resetSelectionReport() {
		// Clearing the last report makes the next check report even an unchanged position.
		reportedPosition = -1;
	}
}
