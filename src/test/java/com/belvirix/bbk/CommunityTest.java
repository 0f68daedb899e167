package com.belvirix.bbk;

import static com.belvirix.bbk.AppTestSupport.latestToast;
import static com.belvirix.bbk.AppTestSupport.next;
import static com.belvirix.bbk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.webkit.WebView;
import android.widget.TextView;

import com.belvirix.bbk.activity.ActiveDetailActivity;
import com.belvirix.bbk.activity.BorrowDetailActivity;
import com.belvirix.bbk.activity.BorrowGoodsActivity;
import com.belvirix.bbk.activity.CommActiveFlowActivity;
import com.belvirix.bbk.activity.MainActivity;
import com.belvirix.longxing.R;
import com.lanrilor.custom.view.ViewFlow;

import com.squareup.timessquare.CalendarPickerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
	@Before
	public void setUp() {
		AppTestSupport.start();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static MainActivity tab(int id) throws Exception {
		MainActivity main = AppTestSupport.loginResident();
		main.findViewById(id).performClick();
		waitFor(() -> true);
		return main;
	}

	static <T extends Activity> T open(Activity from, int button, Class<T> type) throws Exception {
		from.findViewById(button).performClick();
		return next(from, type);
	}

	/** Taps the left ("OK") button of the dialog shown last. */
	static void confirm() throws Exception {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(com.lanrilor.framework.R.id.left_button).performClick();
		waitFor(() -> true);
	}

	static View activityPage(CommActiveFlowActivity a, String name) throws Exception {
		ViewFlow flow = (ViewFlow) a.findViewById(R.id.show_viewflow);
		waitFor(() -> flow.getChildCount() > 0);
		for (int i = 0; i < flow.getChildCount(); i++)
			if (text(flow.getChildAt(i), R.id.active_title).equals(name))
				return flow.getChildAt(i);
		throw new AssertionError(name + " not shown");
	}

	static CommActiveFlowActivity activities() throws Exception {
		return open(tab(R.id.navig_btn_life), R.id.comm_active_btn, CommActiveFlowActivity.class);
	}

	@Test
	public void browseActivities() throws Exception {
		CommActiveFlowActivity a = activities();
		View p = activityPage(a, "社区义诊");
		assertEquals("活动资格: 本小区业主及家属", text(p, R.id.active_qualification));
		assertEquals("咨询电话: 010-88886601", text(p, R.id.active_phone));
		((ViewFlow) a.findViewById(R.id.show_viewflow)).setSelection(1);
		activityPage(a, "亲子运动会");
	}

	@Test
	public void likeAndUnlikeActivity() throws Exception {
		View p = activityPage(activities(), "亲子运动会");
		TextView praise = (TextView) p.findViewById(R.id.active_praise);
		String before = praise.getText().toString();
		praise.performClick();
		assertTrue(waitFor(() -> "点赞成功".equals(latestToast())));
		assertEquals("(2)", praise.getText().toString());
		praise.performClick();
		assertTrue(waitFor(() -> "已取消点赞".equals(latestToast())));
		assertEquals(before, praise.getText().toString());
	}

	@Test
	public void joinAndLeaveActivity() throws Exception {
		View p = activityPage(activities(), "社区义诊");
		TextView join = (TextView) p.findViewById(R.id.active_join);
		assertEquals("我要参与", join.getText().toString());
		join.performClick();
		assertTrue(waitFor(() -> "已加入活动".equals(latestToast())));
		assertEquals("退出活动", activityPage(activities(), "社区义诊").<TextView>findViewById(R.id.active_join).getText().toString());
		join.performClick();
		assertTrue(waitFor(() -> "已退出活动".equals(latestToast())));
		assertEquals("加入活动", join.getText().toString());
	}

	@Test
	public void callOrganiser() throws Exception {
		CommActiveFlowActivity a = activities();
		activityPage(a, "社区义诊").findViewById(R.id.active_phone).performClick();
		confirm();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-88886601", call.getDataString());
	}

	@Test
	public void activityDetailPageJoinAndLike() throws Exception {
		View p = activityPage(activities(), "社区义诊");
		p.findViewById(R.id.show_detail).performClick();
		ActiveDetailActivity d = next((Activity) p.getContext(), ActiveDetailActivity.class);
		String url = shadowOf((WebView) d.findViewById(R.id.detail_web_view)).getLastLoadedUrl();
		assertTrue(fetch(url).contains("社区义诊"));
		TextView praise = (TextView) d.findViewById(R.id.activedetail_praise);
		String n = praise.getText().toString();
		praise.performClick();
		assertTrue(waitFor(() -> !praise.getText().toString().equals(n)));
		assertEquals("我要参与", text(d, R.id.activedetail_join));
		d.findViewById(R.id.activedetail_join).performClick();
		assertTrue(waitFor(() -> "已加入活动".equals(latestToast())));
		assertTrue(fetch(url).contains("已报名 1 人"));
		d.findViewById(R.id.activedetail_join).performClick();
		assertTrue(waitFor(() -> "已退出活动".equals(latestToast())));
	}

	static View row(android.widget.AdapterView<?> list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	static <T extends Activity> T tapRow(Activity a, int list, int i, Class<T> type) throws Exception {
		android.widget.AdapterView<?> v = (android.widget.AdapterView<?>) a.findViewById(list);
		v.performItemClick(row(v, i), i, i);
		return next(a, type);
	}

	static BorrowGoodsActivity borrowGoods() throws Exception {
		BorrowGoodsActivity b = open(AppTestSupport.loginResident(), R.id.borrowGood_btn, BorrowGoodsActivity.class);
		GridView grid = (GridView) b.findViewById(R.id.content_view);
		assertTrue(waitFor(() -> grid.getAdapter() != null));
		return b;
	}

	/** Drags a wheel down the list by the given number of rows and lets it come to rest. */
	static void drag(View wheel, int rows) throws Exception {
		View first = ((ViewGroup) wheel).getChildAt(0);
		float h = first.getHeight(), y = wheel.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, y - rows * h, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, y - rows * h, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	@Test
	public void browseBorrowItemsAndHistory() throws Exception {
		BorrowGoodsActivity b = borrowGoods();
		GridView grid = (GridView) b.findViewById(R.id.content_view);
		assertEquals("打气筒", text(row(grid, 1), R.id.department_text));
		assertEquals("剩余4件", text(row(grid, 1), R.id.cell_text));
		ListView history = (ListView) b.findViewById(R.id.borrow_listView);
		assertTrue(waitFor(() -> history.getAdapter() != null));
		assertEquals("借用记录", text(b, R.id.jilu));
		View last = row(history, history.getAdapter().getCount() - 1);
		assertEquals("雨伞", text(last, R.id.borrw_wupin));
		assertEquals("已归还", text(last, R.id.borrw_state));
	}

	@Test
	public void borrowItemWithCalendarAndWheels() throws Exception {
		BorrowDetailActivity d = tapRow(borrowGoods(), R.id.content_view, 0, BorrowDetailActivity.class);
		String left = text(d, R.id.count);
		((Spinner) d.findViewById(R.id.type_spinner)).setSelection(1);
		((Spinner) d.findViewById(R.id.count_spinner)).setSelection(1);
		d.findViewById(R.id.time_tv).performClick();
		waitFor(() -> true);
		Dialog cal = ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 2);
		CalendarPickerView picker = (CalendarPickerView) ((ViewGroup) cal.findViewById(com.lanrilor.framework.R.id.dialog_content_view)).getChildAt(0);
		picker.selectDate(day.getTime());
		confirm();
		Dialog time = ShadowDialog.getLatestDialog();
		ViewGroup hours = (ViewGroup) time.findViewById(R.id.hour_picker);
		drag(hours, 9);
		drag(time.findViewById(R.id.minute_picker), 30);
		assertEquals("10时", ((TextView) hours.getChildAt(9)).getText().toString());
		confirm();
		String when = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 10:30";
		assertEquals(when, text(d, R.id.time_tv));
		d.findViewById(R.id.head_service).performClick();
		assertTrue(waitFor(() -> "提交成功".equals(latestToast())));
		assertEquals("", text(d, R.id.time_tv));
		BorrowGoodsActivity b = borrowGoods();
		assertEquals("剩余" + (Integer.parseInt(left.replaceAll("\\D", "")) - 2) + "件", text(row((GridView) b.findViewById(R.id.content_view), 0), R.id.cell_text));
		ListView history = (ListView) b.findViewById(R.id.borrow_listView);
		assertTrue(waitFor(() -> history.getAdapter() != null));
		assertEquals("雨伞", text(row(history, 0), R.id.borrw_wupin));
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(day.getTime()) + " 10:30", text(row(history, 0), R.id.borrw_time));
		assertEquals("发起申请", text(row(history, 0), R.id.borrw_state));
	}

	@Test
	public void borrowWithoutTimeIsRefused() throws Exception {
		BorrowDetailActivity d = tapRow(borrowGoods(), R.id.content_view, 1, BorrowDetailActivity.class);
		d.findViewById(R.id.head_service).performClick();
		assertEquals("请选择时间", latestToast());
	}

	static String fetch(String url) throws Exception {
		try (java.util.Scanner s = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}
}
