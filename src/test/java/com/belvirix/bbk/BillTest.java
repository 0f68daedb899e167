/*
 * Robolectric tests that drive the bill screens against the test server, starting from the
 * resident that setUp logs in. They tap through BillActivity's list and its payment dialog, then
 * the monthly BillpushActivity list and the BillpushDetailActivity it opens, and check the rows,
 * totals and toasts. Tests that change the server's shared tables, its payment answer or its
 * replies restore them in finally blocks or try-with-resources, so later tests see the seeded
 * data. The row helpers offset adapter positions because the bill list holds two items that are
 * not bills, one of them the header at position 0.
 */
package com.belvirix.bbk;

import static com.belvirix.bbk.AppTestSupport.text;
import static com.belvirix.bbk.AppTestSupport.row;
import static com.belvirix.bbk.AppTestSupport.table;
import static com.belvirix.bbk.AppTestSupport.addLike;
import static com.belvirix.bbk.AppTestSupport.latestToast;
import static com.belvirix.bbk.AppTestSupport.next;
import static com.belvirix.bbk.AppTestSupport.pull;
import static com.belvirix.bbk.AppTestSupport.tapDialog;
import static com.belvirix.bbk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alipay.android.msp.AlipayUtils;
import com.belvirix.bbk.activity.BillActivity;
import com.belvirix.bbk.activity.BillpushActivity;
import com.belvirix.bbk.activity.BillpushDetailActivity;
import com.belvirix.bbk.activity.MainActivity;
import com.belvirix.longxing.R;
import com.belvirix.stubserver.ServerFaults;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BillTest {
	/**
	 * Main screen of the resident logged in by setUp; every bill test opens the bill screen from
	 * its button.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.start();
		// start must run before loginResident, which returns the main screen the tests click from.
		main = AppTestSupport.loginResident();
	}

	@After
	public void settle() throws Exception {
		AppTestSupport.settle();
	}

	/** The text of a bill row (row 0 is the first bill, under the list's header). */
	private static String bill(ListView list, int row, int id) {
		// Adapter position is row + 1 because position 0 is the header, so row 0 reads position 1;
		// a null convertView builds a fresh row, so no bound state from another row can show.
		return text(list.getAdapter().getView(row + 1, null, list), id);
	}

	private static int bills(ListView list) {
		// The adapter count holds two items that are not bills, so a count of 5 means 3 bills;
		// every wait in this class compares against this derived number.
		return list.getAdapter().getCount() - 2;
	}

	private ListView billList(BillActivity b) throws Exception {
		final ListView list = (ListView) b.findViewById(R.id.bill_list);
		// Returns only once the adapter is set and at least one bill has arrived, so callers never
		// index an empty list; the assertion fails if waitFor gives up.
		assertTrue(waitFor(() -> list.getAdapter() != null && bills(list) > 0));
		return list;
	}

	private BillActivity open() throws Exception {
		main.findViewById(R.id.bill_btn).performClick();
		return next(main, BillActivity.class);
	}

	private static void pay(ListView list, String billName, String amount) {
		// Matches on name and amount together because one name can appear on both a paid and an
		// unpaid bill (the amount column of a paid one shows the paid label); the click uses
		// position i + 1 to skip the header, then taps the payment button in the dialog. Fails if
		// no row matches.
		for (int i = 0; i < bills(list); i++)
			if (billName.equals(bill(list, i, R.id.bill_time)) && amount.equals(bill(list, i, R.id.bill_pic))) {
				list.performItemClick(list.getAdapter().getView(i + 1, null, list), i + 1, 0);
				tapDialog("缴费");
				return;
			}
		throw new AssertionError("no bill " + billName + " " + amount);
	}

	@Test
	public void billsAndUnpaidFilter() throws Exception {
		BillActivity b = open();
		final ListView list = billList(b);
		View root = b.getWindow().getDecorView();
		// Seeded data: three bills, two of them unpaid, with the paid one first.
		assertEquals("2", text(root, R.id.cunt));
		assertEquals("555.00", text(root, R.id.price));
		assertEquals(3, bills(list));
		assertEquals("已缴", bill(list, 0, R.id.bill_pic));
		b.findViewById(R.id.unpaid_bill).performClick();
		// The unpaid filter reloads asynchronously, so the test waits for the count to drop from 3
		// to 2 and does not read rows before that.
		assertTrue(waitFor(() -> bills(list) == 2));
		assertEquals("405.00", bill(list, 0, R.id.bill_pic));
		assertEquals("停车管理费", bill(list, 1, R.id.bill_time));
		b.findViewById(R.id.all_bill).performClick();
		assertTrue(waitFor(() -> bills(list) == 3));
	}

	@Test
	public void refreshBills() throws Exception {
		BillActivity b = open();
		ListView list = billList(b);
		// Marks the table entry at index 2 as paid directly in the server data; finally puts
		// stateId back to 0 even if the refresh fails, so other tests keep the seeded state.
		Map<String, Object> parking = table("bills").get(2);
		parking.put("stateId", "1");
		try {
			pull(b.findViewById(R.id.pullRefreshView));
			assertTrue(waitFor(() -> "刷新成功".equals(latestToast())));
		} finally {
			parking.put("stateId", "0");
		}
		// Three bills remain but only one is unpaid, and the total becomes 555.00 − 150.00 =
		// 405.00.
		assertEquals(3, bills(list));
		assertEquals("1", text(b.getWindow().getDecorView(), R.id.cunt));
		assertEquals("405.00", text(b.getWindow().getDecorView(), R.id.price));
	}

	@Test
	public void payBill() throws Exception {
		// Switched on for this test only; finally switches it off so the paid answer does not
		// carry into later tests.
		AlipayUtils.answerPaidForTest(true);
		try {
			BillActivity b = open();
			ListView list = billList(b);
			pay(list, "停车管理费", "150.00");
			assertTrue(waitFor(() -> "支付成功".equals(latestToast())));
			// The paid bill is the third row, and its amount column now shows the paid label.
			assertEquals("已缴", bill(list, 2, R.id.bill_pic));
		} finally {
			AlipayUtils.answerPaidForTest(false);
		}
	}

	@Test
	public void paymentAnsweredUnpaidOrRefused() throws Exception {
		BillActivity b = open();
		ListView list = billList(b);
		// While this block runs the server answers the payment-params request with an empty body;
		// closing the handle restores the normal answer.
		try (AutoCloseable f = ServerFaults.body(AppTestSupport.SERVER, "payment/createAlipayParams.htm", "")) {
			pay(list, "物业费", "405.00");
			assertTrue(waitFor(() -> "获取订单失败,请重试...".equals(latestToast())));
		}
		// After the failed order no dialog is left on screen.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// With the normal reply but no paid answer switched on, the payment ends in the error
		// toast and the bill keeps its amount.
		pay(list, "物业费", "405.00");
		assertTrue(waitFor(() -> "支付出错,请重试.".equals(latestToast())));
		assertEquals("405.00", bill(list, 1, R.id.bill_pic));
		// The paid entry with the same name is matched through the paid label in its amount
		// column; paying it gives the order-failure toast again.
		pay(list, "物业费", "已缴");
		assertTrue(waitFor(() -> "获取订单失败,请重试...".equals(latestToast())));
	}

	@Test
	public void monthlyBillsAndTheirItems() throws Exception {
		// Built directly rather than from the main screen; the login from setUp still holds.
		BillpushActivity p = Robolectric.buildActivity(BillpushActivity.class).setup().get();
		final AdapterView<?> months = (AdapterView<?>) p.findViewById(R.id.bill_list);
		assertTrue(waitFor(() -> months.getAdapter() != null));
		// The adapter count holds one extra item, so a count of 3 means 2 months.
		assertEquals(2, months.getAdapter().getCount() - 1);
		assertEquals("1单元1号楼101物业账单", text(months.getAdapter().getView(0, null, months), R.id.content_textView));
		String month = text(months.getAdapter().getView(0, null, months), R.id.time_textView);
		// A click on position 0 with a null view still reaches the item listener; the month read
		// above must prefix the item's date on the next screen.
		months.performItemClick(null, 0, 0);
		BillpushDetailActivity d = next(p, BillpushDetailActivity.class);
		final AdapterView<?> items = (AdapterView<?>) d.findViewById(R.id.billdetail_list);
		assertTrue(waitFor(() -> items.getAdapter() != null));
		assertEquals(2, items.getAdapter().getCount() - 1);
		View first = items.getAdapter().getView(0, null, items);
		assertEquals("物业服务费", text(first, R.id.content_tv));
		assertEquals("135.00元", text(first, R.id.pic_textView));
		// The item date is the month followed by day 05, so a month shown as yyyy-MM is expected
		// as yyyy-MM-05.
		assertEquals(month + "-05", text(first, R.id.time_textView));
	}

	@Test
	public void billItemWithoutDateShowsNoDate() throws Exception {
		List<Map<String, Object>> items = table("erpBills");
		// Adds a copy of entry 0 with a new number, an empty date and a new name; the month extra
		// is read from the new entry's dbildateStr, so the detail screen asks for the month that
		// holds it.
		Map<String, Object> extra = addLike(items, 0, "vbillno", "X1", "dbildate", "", "vname", "临时费用");
		try {
			Intent month = new Intent().putExtra("month", (String) extra.get("dbildateStr"));
			BillpushDetailActivity d = Robolectric.buildActivity(BillpushDetailActivity.class, month).setup().get();
			AdapterView<?> list = (AdapterView<?>) d.findViewById(R.id.billdetail_list);
			assertTrue(waitFor(() -> list.getAdapter() != null));
			int blank = AppTestSupport.texts(list, R.id.content_tv).indexOf("临时费用");
			// Binds the undated row into a view already bound to another row (position 1, or 0
			// when the undated row is first), so an empty date proves the field is cleared rather
			// than left over.
			View reused = list.getAdapter().getView(blank, row(list, blank == 0 ? 1 : 0), list);
			assertEquals("", text(reused, R.id.time_textView));
		} finally {
			// Removes the added entry even on failure so later tests see the seeded table.
			items.remove(extra);
		}
	}

	@Test
	public void refreshMonthlyBills() throws Exception {
		BillpushActivity p = Robolectric.buildActivity(BillpushActivity.class).setup().get();
		// Pulls only after the first load has finished.
		assertTrue(waitFor(() -> "加载成功".equals(latestToast())));
		pull(p.findViewById(R.id.pullRefreshView));
		assertTrue(waitFor(() -> "刷新成功".equals(latestToast())));
		assertEquals("我的物业账单", text(p.getWindow().getDecorView(), R.id.title_text));
	}

	@Test
	public void monthlyBillsLoadMore() throws Exception {
		// A second account whose data spans more months than the first page holds.
		AppTestSupport.login("13800000002", "123456");
		BillpushActivity p = Robolectric.buildActivity(BillpushActivity.class).setup().get();
		final ListView months = (ListView) p.findViewById(R.id.bill_list);
		assertTrue(waitFor(() -> months.getAdapter() != null));
		// First page: 20 months plus the one extra item.
		assertEquals(20, months.getAdapter().getCount() - 1);
		AppTestSupport.scrollToEnd(months);
		// Reaching the end loads the next page, up to 24 months; a second scroll adds nothing, so
		// 24 is the end of the data.
		assertTrue(waitFor(() -> months.getAdapter().getCount() - 1 >= 24));
		AppTestSupport.scrollToEnd(months);
		assertEquals(24, months.getAdapter().getCount() - 1);
		String last = text(months.getAdapter().getView(23, null, months), R.id.time_textView);
		// The last month is expected 24 × 31 = 744 days before now, formatted as yyyy-MM.
		assertEquals(new SimpleDateFormat("yyyy-MM").format(new Date(System.currentTimeMillis() - 24 * 31L * 86400000L)), last);
		// Shared checks run on this list: a refresh followed by load-more with 24 as the full
		// size, then failed loads against the paging request.
		AppTestSupport.refreshThenLoadMore(months, 24);
		PropertyTest.failedLoadsChangeNothing(months, "payment/findPaymentByGroup.htm");
	}
}
