package com.lanrilor.custom.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView with a footer that asks its onLoadMoreListener for the next page when the
 * list is scrolled to its end. It asks again once the row count has changed or after
 * continueListener(); finishedLoad(text) stops asking and shows text in the footer, until the
 * adapter's rows change in number, as when a refresh puts a full first page back.
 */
public class ZDevListView extends ListView {

	public interface onLoadMoreListener {
		void doLoadMoreData(ZDevListView listView);
	}

	public View footerView;
	private final TextView footerText;
	private final ProgressBar footerProgress;
	private onLoadMoreListener loadMoreListener;
	private boolean finished;
	private int finishedAt;
	private int askedAtCount = -1;

	public ZDevListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		LinearLayout footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(pad, pad, pad, pad);
		footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footerProgress.setVisibility(GONE);
		footerText = new TextView(context);
		footerText.setPadding(pad, 0, 0, 0);
		footerText.setText("加载更多");
		footer.addView(footerProgress);
		footer.addView(footerText);
		footerView = footer;
		addFooterView(footerView);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				checkLoadMore(first + visible, total);
			}
		});
	}

	public void setOnLoadMoreListener(onLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					if (finished && getAdapter().getCount() != finishedAt) {
						finished = false;
						continueListener();
					}
				}
			});
		}
	}

	/** Stops asking for more and shows text in the footer. */
	public void finishedLoad(String text) {
		finished = true;
		finishedAt = getAdapter() == null ? 0 : getAdapter().getCount();
		footerProgress.setVisibility(GONE);
		footerText.setText(text);
	}

	/** Lets the list ask again, even if the row count has not changed. */
	public void continueListener() {
		askedAtCount = -1;
		if (!finished) {
			footerProgress.setVisibility(GONE);
			footerText.setText("加载更多");
		}
	}

	private void checkLoadMore(int shown, int total) {
		int rows = total - getHeaderViewsCount() - getFooterViewsCount();
		if (finished || loadMoreListener == null || rows <= 0 || total == askedAtCount) {
			return;
		}
		if (askedAtCount != -1) {
			footerProgress.setVisibility(GONE);
			footerText.setText("加载更多");
		}
		if (shown >= total) {
			askedAtCount = total;
			footerProgress.setVisibility(VISIBLE);
			footerText.setText("正在加载...");
			post(new Runnable() {
				@Override
				public void run() {
					loadMoreListener.doLoadMoreData(ZDevListView.this);
				}
			});
		}
	}
}
