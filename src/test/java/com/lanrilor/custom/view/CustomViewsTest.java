package com.lanrilor.custom.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The behaviours screens rely on, exercised on the views directly. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomViewsTest {

	private Activity activity;
	private FrameLayout root;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		root = new FrameLayout(activity);
		activity.setContentView(root);
	}

	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(ev);
		ev.recycle();
	}

	private static void drag(View v, float x0, float y0, float x1, float y1) {
		touch(v, MotionEvent.ACTION_DOWN, x0, y0);
		for (int i = 1; i <= 10; i++) {
			touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
		}
		touch(v, MotionEvent.ACTION_UP, x1, y1);
	}

	private ArrayAdapter<String> rows(int n) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			items.add("" + i);
		}
		return new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items);
	}

	@Test
	public void listAsksForMoreAtItsEnd() {
		final ZDevListView list = new ZDevListView(activity, null);
		final ArrayAdapter<String> adapter = rows(3);
		final int[] asked = {0};
		list.setOnLoadMoreListener(new ZDevListView.onLoadMoreListener() {
			@Override
			public void doLoadMoreData(ZDevListView listView) {
				asked[0]++;
				adapter.add("more");
				listView.finishedLoad("已显示全部");
			}
		});
		list.setAdapter(adapter);
		root.addView(list, new FrameLayout.LayoutParams(480, 800));
		idle(100);
		assertEquals(1, asked[0]);
		assertEquals(5, list.getCount());
		assertEquals("已显示全部", ((TextView) ((ViewGroup) list.footerView).getChildAt(1)).getText().toString());
		idle(100);
		assertEquals(1, asked[0]);
	}

	@Test
	public void viewFlowSelectsAndFlipsPages() {
		ViewFlow flow = new ViewFlow(activity);
		CircleFlowIndicator indicator = new CircleFlowIndicator(activity, null);
		root.addView(flow, new FrameLayout.LayoutParams(480, 200));
		final int[] switched = {-1};
		flow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
			@Override
			public void onSwitched(View view, int position) {
				switched[0] = position;
			}
		});
		flow.setAdapter(rows(3));
		indicator.setCircleCount(480, 3);
		flow.setFlowIndicator(indicator);
		flow.setTimeSpan(1000L);
		flow.setSelection(1);
		assertEquals(1, switched[0]);
		assertEquals(1, indicator.current);
		flow.startAutoFlowTimer();
		flow.startAutoFlowTimer();
		idle(1500);
		assertEquals(2, switched[0]);
		assertEquals(2, indicator.current);
		idle(1000);
		assertEquals(0, indicator.current);
		drag(flow, 400, 100, 50, 100);
		idle(600);
		assertEquals(1, switched[0]);
	}

	@Test
	public void pullDownRefreshesUntilFinished() {
		final PullRefreshView pull = new PullRefreshView(activity, null);
		pull.addView(new View(activity), new ViewGroup.LayoutParams(480, 800));
		root.addView(pull, new FrameLayout.LayoutParams(480, 800));
		idle(10);
		final int[] refreshed = {0};
		pull.setOnPullRefreshListener(new PullRefreshView.OnPullRefreshListener() {
			@Override
			public void onRefresh() {
				refreshed[0]++;
			}
		});
		View header = pull.getChildAt(0);
		drag(pull, 100, 10, 100, 400);
		assertEquals(1, refreshed[0]);
		idle(10);
		assertEquals(0, header.getTop());
		pull.finishRefresh();
		idle(10);
		assertTrue(header.getBottom() <= 0);
		drag(pull, 100, 10, 100, 40);
		assertEquals(1, refreshed[0]);
	}

	@Test
	public void wheelReportsSelectedRow() {
		WheelView wheel = new WheelView(activity, null);
		root.addView(wheel, new FrameLayout.LayoutParams(200, FrameLayout.LayoutParams.WRAP_CONTENT));
		wheel.setAdapter(rows(24));
		wheel.setSelection(0);
		final List<Integer> selected = new ArrayList<Integer>();
		final int[] ended = {-1};
		wheel.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
				assertEquals("" + position, ((TextView) view).getText().toString());
				selected.add(position);
			}

			@Override
			public void onNothingSelected(TosAdapterView<?> parent) {
			}
		});
		wheel.setOnEndFlingListener(new TosGallery.OnEndFlingListener() {
			@Override
			public void onEndFling(TosGallery v) {
				ended[0] = v.getSelectedItemPosition();
			}
		});
		idle(10);
		assertEquals("[0]", selected.toString());
		wheel.setSelection(3);
		idle(10);
		assertEquals(3, wheel.getSelectedItemPosition());
		int h = wheel.itemHeight;
		touch(wheel, MotionEvent.ACTION_DOWN, 100, 300);
		touch(wheel, MotionEvent.ACTION_MOVE, 100, 300 - h);
		idle(200);
		touch(wheel, MotionEvent.ACTION_MOVE, 100, 300 - 2 * h);
		idle(200);
		touch(wheel, MotionEvent.ACTION_UP, 100, 300 - 2 * h);
		idle(1000);
		assertEquals(5, ended[0]);
		assertEquals("[0, 3, 5]", selected.toString());
	}

	@Test
	public void slipSwitchTogglesOnTap() {
		MySlipSwitch sw = new MySlipSwitch(activity, null);
		root.addView(sw);
		sw.setSwitchState(true);
		final List<Boolean> states = new ArrayList<Boolean>();
		sw.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {
			@Override
			public void onSwitched(boolean isSwitchOn) {
				states.add(isSwitchOn);
			}
		});
		idle(10);
		touch(sw, MotionEvent.ACTION_DOWN, 10, 10);
		touch(sw, MotionEvent.ACTION_UP, 10, 10);
		idle(10);
		touch(sw, MotionEvent.ACTION_DOWN, 10, 10);
		touch(sw, MotionEvent.ACTION_UP, 10, 10);
		idle(10);
		assertEquals("[false, true]", states.toString());
	}
}
