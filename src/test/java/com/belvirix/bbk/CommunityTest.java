/*
 * Robolectric tests for the community screens reached from the resident's main screen: activity
 * pages in a ViewFlow, borrowing goods, booking a service, housing listings and posting them, and
 * the happy-life stories. Static helpers open screens (tab, open, tapRow, the per-feature
 * openers), answer dialogs (confirm, pickDay, drag) and stand in for the camera (camera,
 * takePhoto). Tests that add rows to the server's shared tables with addLike, or clear a table,
 * remove or restore those rows in finally blocks so later tests see the seeded data. start runs
 * before each test and settle after it.
 */
package com.belvirix.bbk;

import static com.belvirix.bbk.AppTestSupport.text;
import static com.belvirix.bbk.AppTestSupport.row;
import static com.belvirix.bbk.AppTestSupport.type;
import static com.belvirix.bbk.AppTestSupport.pull;
import static com.belvirix.bbk.AppTestSupport.fetch;
import static com.belvirix.bbk.AppTestSupport.texts;
import static com.belvirix.bbk.AppTestSupport.table;
import static com.belvirix.bbk.AppTestSupport.addLike;
import static com.belvirix.bbk.AppTestSupport.latestToast;
import static com.belvirix.bbk.AppTestSupport.next;
import static com.belvirix.bbk.AppTestSupport.waitFor;
import static com.belvirix.bbk.AppTestSupport.toastIs;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.webkit.WebView;
import android.widget.TextView;

import com.belvirix.bbk.activity.ActiveDetailActivity;
import com.belvirix.bbk.activity.BorrowDetailActivity;
import com.belvirix.bbk.activity.BorrowGoodsActivity;
import com.belvirix.bbk.activity.CommActiveFlowActivity;
import com.belvirix.bbk.activity.HappyLifeActivtiy;
import com.belvirix.bbk.activity.HappyLifeDetailActivity;
import com.belvirix.bbk.activity.HousingTransactionsActivity;
import com.belvirix.bbk.activity.MainActivity;
import com.belvirix.bbk.activity.OnlineBuyActivity;
import com.belvirix.bbk.activity.OrderServiceActivity;
import com.belvirix.bbk.activity.OrderServiceMyActivity;
import com.belvirix.bbk.activity.PostTransactionActivity;
import com.belvirix.bbk.net.service.BLConstant;
import com.belvirix.longxing.R;
import com.belvirix.stubserver.ServerFaults;
import com.lanrilor.custom.view.ViewFlow;

import com.squareup.timessquare.CalendarPickerView;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
	@Before
	public void setUp() {
		AppTestSupport.start();
	}

	@After
	public void settle() throws Exception {
		AppTestSupport.settle();
	}

	/**
	 * Logs in afresh on each call, so two calls give two different main screens; waitFor with an
	 * always-true condition serves as a pause that lets the tab click's work run before the screen
	 * is returned.
	 */
	static MainActivity tab(int id) throws Exception {
		MainActivity main = AppTestSupport.loginResident();
		main.findViewById(id).performClick();
		waitFor(() -> true);
		return main;
	}

	/**
	 * Clicks the button on from and returns the screen of the given type that the click started.
	 */
	static <T extends Activity> T open(Activity from, int button, Class<T> type) throws Exception {
		from.findViewById(button).performClick();
		return next(from, type);
	}

	/** Taps the left ("OK") button of the dialog shown last. */
	static void confirm() throws Exception {
		// Acts on whatever dialog was shown last, so a dialog opened after the intended one would
		// be tapped instead; the button id comes from the framework library's resources, not the
		// app's.
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(com.lanrilor.framework.R.id.left_button).performClick();
		waitFor(() -> true);
	}

	static View activityPage(CommActiveFlowActivity a, String name) throws Exception {
		// Waits for pages, then scans only the children the ViewFlow holds at that moment,
		// matching on the title text; a page not among them fails, which is why browseActivities
		// moves the selection before looking for the second activity.
		ViewFlow flow = (ViewFlow) a.findViewById(R.id.show_viewflow);
		waitFor(() -> flow.getChildCount() > 0);
		for (int i = 0; i < flow.getChildCount(); i++)
			if (text(flow.getChildAt(i), R.id.active_title).equals(name))
				return flow.getChildAt(i);
		throw new AssertionError(name + " not shown");
	}

	static CommActiveFlowActivity activities() throws Exception {
		// Opens the life tab, then the community-activity screen from it.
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
		// The count shown before is kept so the second tap can be checked to restore it exactly;
		// after one like it reads (2).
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
		// Reopening the screen from a fresh login still shows the joined label, so the join is
		// kept by the server, not only in this view.
		assertEquals("退出活动", activityPage(activities(), "社区义诊").<TextView>findViewById(R.id.active_join).getText().toString());
		join.performClick();
		assertTrue(waitFor(() -> "已退出活动".equals(latestToast())));
		// The label after leaving differs from the one shown before joining.
		assertEquals("加入活动", join.getText().toString());
	}

	@Test
	public void callOrganiser() throws Exception {
		CommActiveFlowActivity a = activities();
		// The phone field opens a dial dialog; confirm answers it, and only then is the call
		// intent started.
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
		// The detail page's URL is fetched directly from the server so its HTML can be checked,
		// and fetched again after joining to see the sign-up count change.
		String url = shadowOf((WebView) d.findViewById(R.id.detail_web_view)).getLastLoadedUrl();
		assertTrue(fetch(url).contains("社区义诊"));
		TextView praise = (TextView) d.findViewById(R.id.activedetail_praise);
		String n = praise.getText().toString();
		praise.performClick();
		// Only a change of the praise text is required, not a particular count.
		assertTrue(waitFor(() -> !praise.getText().toString().equals(n)));
		assertEquals("我要参与", text(d, R.id.activedetail_join));
		d.findViewById(R.id.activedetail_join).performClick();
		assertTrue(waitFor(() -> "已加入活动".equals(latestToast())));
		assertTrue(fetch(url).contains("已报名 1 人"));
		d.findViewById(R.id.activedetail_join).performClick();
		assertTrue(waitFor(() -> "已退出活动".equals(latestToast())));
	}

	@Test
	public void activityDetailPageDialsBothKindsOfPhoneLink() throws Exception {
		View p = activityPage(activities(), "社区义诊");
		p.findViewById(R.id.show_detail).performClick();
		ActiveDetailActivity d = next((Activity) p.getContext(), ActiveDetailActivity.class);
		WebView page = (WebView) d.findViewById(R.id.detail_web_view);
		// Each pair is a link the page may load and the tel: URI that must be dialled; the second,
		// an app link under the server prefix, is answered with a different number from the first.
		String[][] links = { { "tel:010-88886601", "tel:010-88886601" }, { BLConstant.httpPrefix + "app/telphone", "tel:010-88886666" } };
		for (String[] l : links) {
			// Calls the page's WebViewClient directly, as if the page navigated; confirm answers
			// the dial dialog, and the data of the next started activity must equal the expected
			// URI.
			shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, l[0]);
			confirm();
			assertEquals(l[1], shadowOf(d).getNextStartedActivity().getDataString());
		}
	}

	@Test
	public void estateWithoutActivitiesSaysSoOnce() throws Exception {
		// Keeps a copy so finally can put the same rows back in the same order after the table is
		// cleared.
		List<Map<String, Object>> acts = table("activities");
		List<Map<String, Object>> saved = new ArrayList<Map<String, Object>>(acts);
		try {
			acts.clear();
			MainActivity main = tab(R.id.navig_btn_life);
			// Counted before opening so shown + 1 proves the empty-estate message appears exactly
			// once.
			int shown = ShadowToast.shownToastCount();
			open(main, R.id.comm_active_btn, CommActiveFlowActivity.class);
			assertTrue(toastIs("该小区暂时没有活动"));
			assertEquals(shown + 1, ShadowToast.shownToastCount());
		} finally {
			acts.addAll(saved);
		}
	}

	static <T extends Activity> T tapRow(Activity a, int list, int i, Class<T> type) throws Exception {
		android.widget.AdapterView<?> v = (android.widget.AdapterView<?>) a.findViewById(list);
		// The row view comes from row, and i is passed both as position and as id; returns the
		// screen the click started.
		v.performItemClick(row(v, i), i, i);
		return next(a, type);
	}

	static BorrowGoodsActivity borrowGoods() throws Exception {
		// Logs in, opens the borrow screen and returns once the goods grid has its adapter.
		BorrowGoodsActivity b = open(AppTestSupport.loginResident(), R.id.borrowGood_btn, BorrowGoodsActivity.class);
		GridView grid = (GridView) b.findViewById(R.id.content_view);
		assertTrue(waitFor(() -> grid.getAdapter() != null));
		return b;
	}

	/** Drags a wheel down the list by the given number of rows and lets it come to rest. */
	static void drag(View wheel, int rows) throws Exception {
		// The move covers rows times the height of the wheel's first child, starting at its
		// vertical middle: with 40-pixel rows, a drag of 9 moves the finger 360 pixels up.
		View first = ((ViewGroup) wheel).getChildAt(0);
		float h = first.getHeight(), y = wheel.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		// Down, move and up are spaced a second apart in event time.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, y - rows * h, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, y - rows * h, 0));
		// Idling the main looper for a second lets the wheel come to rest on a row before the
		// caller reads it.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	@Test
	public void browseBorrowItemsAndHistory() throws Exception {
		BorrowGoodsActivity b = borrowGoods();
		GridView grid = (GridView) b.findViewById(R.id.content_view);
		// Grid position 1 holds the second seeded item and its remaining count.
		assertEquals("打气筒", text(row(grid, 1), R.id.department_text));
		assertEquals("剩余4件", text(row(grid, 1), R.id.cell_text));
		ListView history = (ListView) b.findViewById(R.id.borrow_listView);
		assertTrue(waitFor(() -> history.getAdapter() != null));
		assertEquals("借用记录", text(b, R.id.jilu));
		// The last history row is the oldest seeded borrow, already returned.
		View last = row(history, history.getAdapter().getCount() - 1);
		assertEquals("雨伞", text(last, R.id.borrw_wupin));
		assertEquals("已归还", text(last, R.id.borrw_state));
	}

	@Test
	public void borrowItemWithCalendarAndWheels() throws Exception {
		// Keeps the remaining count of item 0 so the count after borrowing can be compared with
		// it.
		BorrowDetailActivity d = tapRow(borrowGoods(), R.id.content_view, 0, BorrowDetailActivity.class);
		String left = text(d, R.id.count);
		((Spinner) d.findViewById(R.id.type_spinner)).setSelection(1);
		((Spinner) d.findViewById(R.id.count_spinner)).setSelection(1);
		Calendar day = Calendar.getInstance();
		// Two days ahead, so the chosen day lies in the future.
		day.add(Calendar.DAY_OF_MONTH, 2);
		pickDay(d, day);
		Dialog time = ShadowDialog.getLatestDialog();
		ViewGroup hours = (ViewGroup) time.findViewById(R.id.hour_picker);
		// The wheels start at hour 01 and minute 00 (as borrowWithoutTimeIsRefused shows), so
		// dragging 9 and 30 rows gives 10 and 30, shown as 10:30.
		drag(hours, 9);
		drag(time.findViewById(R.id.minute_picker), 30);
		assertEquals("10时", ((TextView) hours.getChildAt(9)).getText().toString());
		assertEquals("01", ((TextView) hours.getChildAt(0)).getText().toString());
		confirm();
		String when = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 10:30";
		assertEquals(when, text(d, R.id.time_tv));
		d.findViewById(R.id.head_service).performClick();
		assertTrue(waitFor(() -> "提交成功".equals(latestToast())));
		assertEquals("", text(d, R.id.time_tv));
		BorrowGoodsActivity b = borrowGoods();
		// replaceAll strips every non-digit from the earlier label, so a label holding 5 gives 5
		// and the expected label then holds 5 − 2 = 3.
		assertEquals("剩余" + (Integer.parseInt(left.replaceAll("\\D", "")) - 2) + "件", text(row((GridView) b.findViewById(R.id.content_view), 0), R.id.cell_text));
		ListView history = (ListView) b.findViewById(R.id.borrow_listView);
		assertTrue(waitFor(() -> history.getAdapter() != null));
		assertEquals("雨伞", text(row(history, 0), R.id.borrw_wupin));
		// History formats the day in a different pattern from the detail screen's field.
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(day.getTime()) + " 10:30", text(row(history, 0), R.id.borrw_time));
		assertEquals("发起申请", text(row(history, 0), R.id.borrw_state));
	}

	@Test
	public void borrowWithoutTimeIsRefused() throws Exception {
		BorrowGoodsActivity b = borrowGoods();
		GridView grid = (GridView) b.findViewById(R.id.content_view);
		grid.performItemClick(row(grid, 1), 1, 1);
		// On a phone the row goes to the next screen written to a parcel and read back.
		Parcel parcel = Parcel.obtain();
		// setDataPosition(0) rewinds the parcel after writing; createFromParcel reads from the
		// current position.
		shadowOf(b).getNextStartedActivity().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		BorrowDetailActivity d = Robolectric.buildActivity(BorrowDetailActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
		assertEquals("打气筒", text(d, R.id.name));
		d.findViewById(R.id.head_service).performClick();
		// With no time chosen the submit is refused straight away, so the toast is read without
		// waiting.
		assertEquals("请选择时间", latestToast());
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 1);
		pickDay(d, day);
		confirm();
		// Confirming the time dialog without dragging gives the wheels' starting time, 01:00.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 01:00", text(d, R.id.time_tv));
	}

	static OrderServiceActivity booking() throws Exception {
		// Opens the life tab, then the booking screen from it.
		return open(tab(R.id.navig_btn_life), R.id.wuye_inform, OrderServiceActivity.class);
	}

	static void pickDay(Activity a, Calendar day) throws Exception {
		a.findViewById(R.id.time_tv).performClick();
		waitFor(() -> true);
		Dialog cal = ShadowDialog.getLatestDialog();
		((CalendarPickerView) ((ViewGroup) cal.findViewById(com.lanrilor.framework.R.id.dialog_content_view)).getChildAt(0)).selectDate(day.getTime());
		confirm();
	}

	@Test
	public void bookCelebrationAndSeeIt() throws Exception {
		OrderServiceActivity o = booking();
		assertEquals("张三(13800000001)", text(o, R.id.user_name));
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 3);
		pickDay(o, day);
		((EditText) o.findViewById(R.id.wuye_message_edt)).setText("孩子满月酒布置");
		o.findViewById(R.id.commit_btn).performClick();
		// Both conditions are needed because the latest dialog may not yet be the result dialog
		// with a message view.
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().findViewById(com.lanrilor.framework.R.id.dialog_message) != null
				&& text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), com.lanrilor.framework.R.id.dialog_message).contains("预约成功")));
		confirm();
		assertTrue(o.isFinishing());
		// booking logs in again; from its head button the resident's own bookings open.
		OrderServiceMyActivity my = open(booking(), R.id.head_service, OrderServiceMyActivity.class);
		ListView list = (ListView) my.findViewById(R.id.listView);
		assertTrue(waitFor(() -> list.getAdapter() != null));
		View first = row(list, 1);
		assertEquals("孩子满月酒布置", text(first, R.id.content));
		assertEquals("未查阅", text(first, R.id.stateName));
		// No time was picked on this screen, so the booking reads 00:00 on the chosen day.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 00:00", text(first, R.id.time));
		// The last row is an older booking that has already been read.
		assertEquals("已查阅", text(row(list, list.getAdapter().getCount() - 1), R.id.stateName));
	}

	@Test
	public void bookingNeedsDateMessageAndFutureDay() throws Exception {
		OrderServiceActivity o = booking();
		// The checks run in order: no date first, then no message, then a day two days past, which
		// is refused only once both are given.
		o.findViewById(R.id.commit_btn).performClick();
		assertEquals("请选择预约时间", latestToast());
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -2);
		pickDay(o, day);
		o.findViewById(R.id.commit_btn).performClick();
		assertEquals("请输入留言", latestToast());
		((EditText) o.findViewById(R.id.wuye_message_edt)).setText("生日宴");
		o.findViewById(R.id.commit_btn).performClick();
		assertEquals("请选择正确的预约时间", latestToast());
	}

	static HousingTransactionsActivity housing() throws Exception {
		// Logs in, opens the housing screen and returns once its list has an adapter.
		HousingTransactionsActivity h = open(AppTestSupport.loginResident(), R.id.hous_btn, HousingTransactionsActivity.class);
		ListView list = (ListView) h.findViewById(R.id.activity_list);
		assertTrue(waitFor(() -> list.getAdapter() != null));
		return h;
	}

	@Test
	public void listingsByType() throws Exception {
		HousingTransactionsActivity h = housing();
		ListView list = (ListView) h.findViewById(R.id.activity_list);
		assertTrue(texts(list, R.id.title_tv).contains("儿童书桌"));
		h.findViewById(R.id.radio_btn_two).performClick();
		// The second tab shows the two seeded rental listings.
		assertTrue(waitFor(() -> texts(list, R.id.title_tv).contains("1号楼两居室出租")));
		assertEquals(2, texts(list, R.id.title_tv).size());
		assertTrue(texts(list, R.id.title_tv).contains("2号楼一居室出租"));
		// The content line shows area and appraised price together.
		assertEquals("89平方  评估价格4500", text(row(list, texts(list, R.id.title_tv).indexOf("1号楼两居室出租")), R.id.conten_tv));
		h.findViewById(R.id.radio_btn_three).performClick();
		assertTrue(waitFor(() -> texts(list, R.id.title_tv).equals(Arrays.asList("龙兴花园三居室出售"))));
		h.findViewById(R.id.head_service).performClick();
		// Residents cannot post from this screen; the head button only shows a toast.
		assertEquals("请联系物业发布!", latestToast());
	}

	@Test
	public void listingsPageFromTheStartAfterSwitchOrRefresh() throws Exception {
		List<Map<String, Object>> business = table("business");
		List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
		try {
			for (int i = 0; i < 21; i++)
				added.add(addLike(business, 2, "businessId", "90" + i, "title", "出租房" + i));
			HousingTransactionsActivity h = housing();
			ListView list = (ListView) h.findViewById(R.id.activity_list);
			h.findViewById(R.id.radio_btn_two).performClick();
			assertTrue(waitFor(() -> texts(list, R.id.title_tv).size() == 20));
			AppTestSupport.scrollToEnd(list);
			assertTrue(waitFor(() -> texts(list, R.id.title_tv).size() == 23));
			h.findViewById(R.id.radio_btn_three).performClick();
			// Switching away and back must start again at the first page of 20 rather than
			// continue from the earlier page.
			assertTrue(waitFor(() -> texts(list, R.id.title_tv).equals(Arrays.asList("龙兴花园三居室出售"))));
			h.findViewById(R.id.radio_btn_two).performClick();
			assertTrue(waitFor(() -> texts(list, R.id.title_tv).size() == 20));
			AppTestSupport.scrollToEnd(list);
			assertTrue(waitFor(() -> texts(list, R.id.title_tv).size() == 23));
			// Shared check that a refresh resets paging and load-more reaches all 23 again.
			AppTestSupport.refreshThenLoadMore(list, 23);
		} finally {
			// Removes every added copy even on failure, leaving the seeded table.
			business.removeAll(added);
		}
	}

	@Test
	public void listingRowsStayUsableWhileASwitchLoadsOrFails() throws Exception {
		List<Map<String, Object>> business = table("business");
		List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
		try {
			for (int i = 0; i < 21; i++) {
				// Copies of entries 2 and 4 so both the second and the third tab have more than
				// one page.
				added.add(addLike(business, 2, "businessId", "91" + i, "title", "出租房" + i));
				added.add(addLike(business, 4, "businessId", "92" + i, "title", "出售房" + i));
			}
			HousingTransactionsActivity h = housing();
			ListView list = (ListView) h.findViewById(R.id.activity_list);
			String first = texts(list, R.id.title_tv).get(0);
			h.findViewById(R.id.radio_btn_two).performClick();
			// Clicks row 0 at once after the switch, before the new page has arrived; the opened
			// page must belong to the row shown at that moment, the title read before the switch.
			list.performItemClick(row(list, 0), 0, 0);
			assertTrue(fetch(next(h, OnlineBuyActivity.class).getIntent().getStringExtra("url")).contains(first));
			assertTrue(waitFor(() -> texts(list, R.id.title_tv).size() == 20));
			List<String> rent = texts(list, R.id.title_tv);
			// While the listing request fails, the switch to the third tab is made; the wait ends
			// when the loading dialog closes.
			try (AutoCloseable f = ServerFaults.networkError(AppTestSupport.SERVER, "business/findBusinessInfoByPage.htm")) {
				h.findViewById(R.id.radio_btn_three).performClick();
				assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
			}
			// The rows shown are still the rented ones; the page load-more now asks for belongs to
			// the category whose load failed, and is dropped when it arrives.
			AppTestSupport.scrollToEnd(list);
			// Lets the load-more answer arrive and be handled before the rows are compared.
			AppTestSupport.settle();
			assertEquals(rent, texts(list, R.id.title_tv));
		} finally {
			business.removeAll(added);
		}
	}

	@Test
	public void callSeller() throws Exception {
		HousingTransactionsActivity h = housing();
		View r = row((ListView) h.findViewById(R.id.activity_list), 0);
		// The row shows the seller's phone; tapping it and confirming starts a call to that
		// number.
		assertEquals("电话：13800000001", text(r, R.id.phone_tv));
		r.findViewById(R.id.phone_tv).performClick();
		confirm();
		Intent call = shadowOf(h).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000001", call.getDataString());
	}

	/** Taps the camera button of the photo dialog; the phone's media scanner hands the file back as it is. */
	static void camera() {
		// Registers the test Media provider under the MediaStore authority before the tap, so the
		// screen's media lookup reaches it.
		Robolectric.setupContentProvider(AppTestSupport.Media.class, MediaStore.AUTHORITY);
		ShadowDialog.getLatestDialog().findViewById(R.id.pic_btn_pz).performClick();
	}

	/** Answers the camera intent the screen started with a photo written to the file it asked for. */
	static void takePhoto(Activity a) throws Exception {
		takePhoto(a, null);
	}

	/** As takePhoto, the camera answering with this intent. */
	static void takePhoto(Activity a, Intent answer) throws Exception {
		// Reads the capture intent's output URI and writes a 600×400 JPEG at quality 80 to that
		// path, so the screen finds a real file; then returns RESULT_OK with answer, which is null
		// for the one-argument form.
		Intent cam = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap bmp = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, f);
		}
		shadowOf(a).receiveResult(cam, Activity.RESULT_OK, answer);
	}

	@Test
	public void postListingWithPhotoAndRefresh() throws Exception {
		HousingTransactionsActivity h = housing();
		PostTransactionActivity p = open(h, R.id.head_service, PostTransactionActivity.class);
		assertEquals("13800000001", text(p, R.id.post_phone));
		type(p, R.id.post_title, "九成新电饭煲");
		type(p, R.id.post_miaos, "搬家出，功能完好");
		// The price 80 later shows as the appraised price in the listing row.
		type(p, R.id.post_pic, "80");
		p.findViewById(R.id.add_pone).performClick();
		camera();
		takePhoto(p);
		p.findViewById(R.id.head_service).performClick();
		assertTrue(waitFor(() -> "发布成功".equals(latestToast())));
		assertEquals("", text(p, R.id.post_title));
		ListView list = (ListView) h.findViewById(R.id.activity_list);
		// After the post, a pull on the housing list must bring the new listing to the top.
		pull(h.findViewById(R.id.pullRefreshView));
		assertTrue(waitFor(() -> "刷新成功".equals(latestToast())));
		assertEquals("九成新电饭煲", texts(list, R.id.title_tv).get(0));
		assertEquals("评估价格80", text(row(list, 0), R.id.conten_tv));
	}

	@Test
	public void postListingNeedsTitleAndPhoto() throws Exception {
		PostTransactionActivity p = open(housing(), R.id.head_service, PostTransactionActivity.class);
		p.findViewById(R.id.head_service).performClick();
		assertEquals("请填写标题", latestToast());
		type(p, R.id.post_title, "旧书架");
		type(p, R.id.post_miaos, "免费送");
		type(p, R.id.post_pic, "0");
		p.findViewById(R.id.head_service).performClick();
		assertEquals("请选择照片", latestToast());
	}

	@Test
	public void postListingCopesWithOddPhotoAndServerAnswers() throws Exception {
		List<Map<String, Object>> business = table("business");
		int before = business.size();
		try {
			PostTransactionActivity p = open(housing(), R.id.head_service, PostTransactionActivity.class);
			p.findViewById(R.id.add_pone).performClick();
			// The gallery pick is answered with a content URI that nothing serves, then the camera
			// with an empty intent; the screen has to go on working after both.
			ShadowDialog.getLatestDialog().findViewById(R.id.pic_btn_xc).performClick();
			Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
			shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos.example/1")));
			p.findViewById(R.id.add_pone).performClick();
			camera();
			takePhoto(p, new Intent());
			for (int i = 0; i < 3; i++) {
				type(p, R.id.post_title, "旧台灯");
				type(p, R.id.post_miaos, "能用");
				type(p, R.id.post_pic, "10");
				// A null resource in try-with-resources is allowed and is not closed, so only pass
				// 1 runs without the empty-body fault; passes 0 and 2 fail.
				try (AutoCloseable f = i == 1 ? null : ServerFaults.body(AppTestSupport.SERVER, "business/addBusinessInfoForApp.htm", "")) {
					p.findViewById(R.id.head_service).performClick();
					assertTrue(toastIs(i == 1 ? "发布成功" : "请求失败"));
				}
			}
			// The last pass failed, so the title typed for it is kept; only the one success added
			// a row, so the table grows by exactly one.
			assertEquals("旧台灯", text(p, R.id.post_title));
			assertEquals(before + 1, business.size());
		} finally {
			// Drops the rows posted during the test, whatever their number.
			while (business.size() > before)
				business.remove(business.size() - 1);
		}
	}

	@Test
	public void happyLifeBrowseAndRead() throws Exception {
		HappyLifeActivtiy h = happyLife();
		ListView list = (ListView) h.findViewById(R.id.list_life);
		// Stories are read from position 1; a count above 2 means at least one story has arrived.
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2));
		assertEquals("幸福生活第3期：健康生活", text(row(list, 1), R.id.happy_title));
		assertEquals("健康生活，本期精彩内容抢先看。", text(row(list, 1), R.id.happy_summay));
		assertEquals("幸福生活第1期：邻里一家亲", text(row(list, 3), R.id.happy_title));
		// Opens the detail of position 2, whose page text is loaded through loadDataWithBaseURL
		// rather than a URL.
		HappyLifeDetailActivity d = tapRow(h, R.id.list_life, 2, HappyLifeDetailActivity.class);
		WebView page = (WebView) d.findViewById(R.id.webView);
		assertTrue(waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null));
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("绿色家园"));
	}

	/** The resident opens the happy-life stories. */
	private static HappyLifeActivtiy happyLife() throws Exception {
		AppTestSupport.loginResident();
		return Robolectric.buildActivity(HappyLifeActivtiy.class).setup().get();
	}

	@Test
	public void happyLifeLoadMoreKeepsEarlierStories() throws Exception {
		List<Map<String, Object>> monthly = table("monthly");
		List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
		try {
			for (int i = 0; i < 19; i++)
				added.add(addLike(monthly, 0, "publicationId", "80" + i, "publicationTitle", "往期" + i));
			HappyLifeActivtiy h = happyLife();
			ListView list = (ListView) h.findViewById(R.id.list_life);
			assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 22));
			AppTestSupport.scrollToEnd(list);
			// Load-more brings the remaining 2 stories, count 24, and row 1 still holds the same
			// newest story.
			assertTrue(waitFor(() -> list.getAdapter().getCount() == 24));
			assertEquals("幸福生活第3期：健康生活", text(row(list, 1), R.id.happy_title));
		} finally {
			monthly.removeAll(added);
		}
	}

	@Test
	public void happyLifeFailedRefreshKeepsPagingAndCanBePulledAgain() throws Exception {
		List<Map<String, Object>> monthly = table("monthly");
		List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
		try {
			for (int i = 0; i < 19; i++)
				added.add(addLike(monthly, 0, "publicationId", "81" + i, "publicationTitle", "旧刊" + i));
			HappyLifeActivtiy h = happyLife();
			ListView list = (ListView) h.findViewById(R.id.list_life);
			assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 22));
			// The failed refresh must leave the list and its paging as they were.
			try (AutoCloseable f = ServerFaults.networkError(AppTestSupport.SERVER, "monthly/findMonthlyByPageInfo.htm")) {
				pull(h.findViewById(R.id.pullRefreshView));
				assertTrue(toastIs("刷新失败"));
			}
			AppTestSupport.scrollToEnd(list);
			// Load-more after the failed refresh still adds the second page.
			assertTrue(waitFor(() -> list.getAdapter().getCount() == 24));
			list.setSelection(0);
			// Back at the top of the list and idled briefly so the next pull starts a refresh.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			pull(h.findViewById(R.id.pullRefreshView));
			// A working refresh goes back to the first page, count 22.
			assertTrue(waitFor(() -> list.getAdapter().getCount() == 22));
		} finally {
			monthly.removeAll(added);
		}
	}

	/** Binds the row showing text into the view of a row whose picture has loaded: it shows the placeholder, not that picture. */
	static void recycled(AdapterView<?> list, int textId, String text, int imgId) throws Exception {
		// Unwraps a header adapter so positions count only the real rows.
		Adapter a = list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
		int at = 0;
		while (!text.equals(text(a.getView(at, null, list), textId)))
			at++;
		// Builds another row (position 1, or 0 when the target is first) and waits until its
		// picture has replaced the placeholder, so rebinding can be seen to reset it.
		View v = a.getView(at == 0 ? 1 : 0, null, list);
		ImageView img = (ImageView) v.findViewById(imgId);
		assertTrue(waitFor(() -> shadowOf(img.getDrawable()).getCreatedFromResId() != R.drawable.loadingpic));
		// Binds the target, which has no picture, into that view; the picture must go back to the
		// placeholder.
		a.getView(at, v, list);
		assertEquals(R.drawable.loadingpic, shadowOf(img.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void recycledRowsShowNoPictureOrTimeOfAnotherRow() throws Exception {
		List<Map<String, Object>> business = table("business"), monthly = table("monthly"), goods = table("borrowGoods"), borrows = table("borrows");
		List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
		try {
			// Each table gets a copy of its first entry with a new id and an empty picture or
			// start time.
			added.add(addLike(business, 0, "businessId", "930", "title", "无图闲置", "imgUrlFull", ""));
			added.add(addLike(monthly, 0, "publicationId", "930", "publicationTitle", "无图期刊", "titleImgFull", ""));
			added.add(addLike(goods, 0, "goodsId", "930", "goodsName", "无图物品", "imgUrlFull", ""));
			added.add(addLike(borrows, 0, "borrowId", "930", "goodsName", "无时物品", "starttime", ""));
			recycled((ListView) housing().findViewById(R.id.activity_list), R.id.title_tv, "无图闲置", R.id.image_v);
			// Built directly; the login made by housing still holds.
			HappyLifeActivtiy h = Robolectric.buildActivity(HappyLifeActivtiy.class).setup().get();
			ListView life = (ListView) h.findViewById(R.id.list_life);
			assertTrue(waitFor(() -> life.getAdapter() != null));
			recycled(life, R.id.happy_title, "无图期刊", R.id.happy_img);
			BorrowGoodsActivity b = borrowGoods();
			recycled((GridView) b.findViewById(R.id.content_view), R.id.department_text, "无图物品", R.id.img_view);
			ListView history = (ListView) b.findViewById(R.id.borrow_listView);
			assertTrue(waitFor(() -> history.getAdapter() != null));
			List<String> names = texts(history, R.id.borrw_wupin);
			// A view bound to another borrow that has a time; rebinding it to the timeless borrow
			// must clear that time.
			View v = row(history, names.indexOf("无时物品") == 0 ? 1 : 0);
			assertFalse(text(v, R.id.borrw_time).isEmpty());
			history.getAdapter().getView(names.indexOf("无时物品"), v, history);
			assertEquals("", text(v, R.id.borrw_time));
		} finally {
			// Each table is cleaned with the whole added list, so each removes its own added entry
			// whatever the outcome.
			business.removeAll(added);
			monthly.removeAll(added);
			goods.removeAll(added);
			borrows.removeAll(added);
		}
	}
}
