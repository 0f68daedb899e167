// Stand-in for the support library's recyclerview-v7: a LinearLayout that creates and binds one holder per adapter position when measured.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Unlike the library's RecyclerView, which recycles holders and creates only visible ones, this
 * stub keeps one holder per position.
 */
public class RecyclerView extends LinearLayout {
	private Adapter<?> adapter;
	private boolean stale;

	public RecyclerView(Context context) {
		super(context);
	}

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLayoutManager(LayoutManager layout) {
		setOrientation(layout instanceof LinearLayoutManager
				&& ((LinearLayoutManager) layout).orientation == LinearLayoutManager.HORIZONTAL
				? HORIZONTAL : VERTICAL);
	}

	public void setAdapter(Adapter<?> adapter) {
		this.adapter = adapter;
		stale = true;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (stale) {
			stale = false;
			removeAllViewsInLayout();
			if (adapter != null) {
				fill(adapter);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private <VH extends ViewHolder> void fill(Adapter<VH> a) {
		for (int i = 0; i < a.getItemCount(); i++) {
			// View type is always 0 here; the library passes getItemViewType(position).
			VH holder = a.onCreateViewHolder(this, 0);
			a.onBindViewHolder(holder, i);
			View v = holder.itemView;
			addViewInLayout(v, -1, v.getLayoutParams() != null ? v.getLayoutParams() : generateDefaultLayoutParams(), true);
		}
	}

	public abstract static class LayoutManager {
	}

	public abstract static class ViewHolder {
		final View itemView;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}

	public abstract static class Adapter<VH extends ViewHolder> {
		public abstract int getItemCount();

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);
	}
}
