/*
 * Drives the shop screens of the app end to end under Robolectric, against the stub server that
 * AppTestSupport starts and seeds. The private helpers chain screens together: login, then the
 * tourist screen, then the shop, then a class, then its goods, then a goods detail, then the cart.
 * Each step moves on through AppTestSupport.next from the screen that started it. The tests then
 * check what the screens show, such as titles, prices, totals and order states, and how they react
 * to server faults injected with ServerFaults. Payment answers are switched through
 * AlipayUtils.answerPaidForTest. Some tests also add rows to the seeded tables, and they remove
 * those rows again in finally blocks.
 */
package com.belvirix.bbk;

import static com.belvirix.bbk.AppTestSupport.addLike;
import static com.belvirix.bbk.AppTestSupport.fetch;
import static com.belvirix.bbk.AppTestSupport.row;
import static com.belvirix.bbk.AppTestSupport.table;
import static com.belvirix.bbk.AppTestSupport.text;
import static com.belvirix.bbk.AppTestSupport.toastIs;
import static com.belvirix.bbk.AppTestSupport.latestToast;
import static com.belvirix.bbk.AppTestSupport.next;
import static com.belvirix.bbk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.msp.AlipayUtils;
import com.belvirix.bbk.activity.BoutiqueActivity;
import com.belvirix.bbk.activity.BoutiqueActivity2;
import com.belvirix.bbk.activity.BoutiqueGoodsActivity;
import com.belvirix.bbk.activity.BoutiqueGoodsActivity1;
import com.belvirix.bbk.activity.BoutiqueGoodsDetailActivity;
import com.belvirix.bbk.activity.ClassGoodsActivity;
import com.belvirix.bbk.activity.ClassificationActivity;
import com.belvirix.bbk.activity.LoginActivity;
import com.belvirix.bbk.activity.MainActivity;
import com.belvirix.bbk.activity.OnlineBuyActivity;
import com.belvirix.bbk.activity.OrderConfirmationActivity;
import com.belvirix.bbk.activity.OrderListActivity;
import com.belvirix.bbk.activity.PassActivity;
import com.belvirix.bbk.activity.ShopingCarActivity;
import com.belvirix.bbk.activity.TouristActivity;
import com.belvirix.bbk.adapter.GoodsImgFlowAdapter;
import com.belvirix.bbk.adapter.ShanXiActivitiesImgFlowAdapter;
import com.belvirix.bbk.bean.Advertisement;
import com.belvirix.bbk.bean.BoutiqueGoods;
import com.belvirix.bbk.bean.GoodsDetail;
import com.belvirix.bbk.bean.GoodsSQL;
import com.belvirix.bbk.fragment.MainFragment;
import com.belvirix.longxing.R;
import com.lanrilor.custom.view.ViewFlow;
import com.lanrilor.custom.view.ZDevListView;
import com.lanrilor.util.ZDevBeanUtils;
import com.belvirix.stubserver.ServerFaults;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	@Before
	public void setUp() {
		// Each test starts from a freshly started support environment, so state left in the app by
		// one test is not relied on by the next.
		AppTestSupport.start();
	}

	@After
	public void tearDown() throws Exception {
		// settle runs first so that requests still in flight finish before the payment answer is
		// put back to unpaid; otherwise a later test would see this test's answer.
		AppTestSupport.settle();
		AlipayUtils.answerPaidForTest(false);
	}

	/** The unverified seeded user (13800000003) lands on the tourist screen, which opens the shop. */
	private static BoutiqueActivity shop() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.user_phone)).setText("13800000003");
		((EditText) login.findViewById(R.id.user_psw)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		// next hands back the screen the click started, as an instance of the given class, so a
		// login that went elsewhere fails here.
		TouristActivity tourist = next(login, TouristActivity.class);
		tourist.findViewById(R.id.businesses_btn).performClick();
		return next(tourist, BoutiqueActivity.class);
	}

	/** Waits for the row at pos to be laid out and taps it. */
	private static View tap(final AdapterView<?> list, final int pos) throws Exception {
		// getChildCount counts only rows that are laid out, so pos must lie within the rows
		// already drawn; the wait also covers the adapter arriving from a background load.
		assertTrue("no row " + pos, waitFor(() -> list.getAdapter() != null && list.getChildCount() > pos));
		View row = list.getChildAt(pos);
		// The row's position is passed as its id as well, so a click listener that reads either
		// argument sees the same value.
		list.performItemClick(row, pos, pos);
		return row;
	}

	/** On a goods detail screen: picks the first value of each attribute and puts the goods in the cart. */
	private static ShopingCarActivity buy(final BoutiqueGoodsDetailActivity detail) throws Exception {
		// Child 0 of the attribute layout is not a choice list; child 1 holds the values of the
		// first attribute, so the wait needs more than one child.
		final LinearLayout atts = (LinearLayout) detail.findViewById(R.id.goods_attur_ll);
		assertTrue(waitFor(() -> atts.getChildCount() > 1));
		// Picking a value is required before buying; without it the buy button only shows a toast,
		// as touristPicksGoodsOfAClassIntoTheCart checks.
		tap((AdapterView<?>) atts.getChildAt(1), 0);
		detail.findViewById(R.id.buy_btn).performClick();
		final ShopingCarActivity cart = next(detail, ShopingCarActivity.class);
		// Waiting for the adapter lets callers read the cart rows and total right away.
		assertTrue(waitFor(() -> ((ListView) cart.findViewById(R.id.listView)).getAdapter() != null));
		return cart;
	}

	/** From the shop: class at cls, its goods at goods, into the cart. */
	private static ShopingCarActivity addToCart(BoutiqueActivity shop, int cls, int goods) throws Exception {
		// The first tap happens on the shop grid and the second on the goods list it opens; both
		// positions must be among the rows drawn.
		tap((AdapterView<?>) shop.findViewById(R.id.alliance_gridView), cls);
		BoutiqueGoodsActivity list = next(shop, BoutiqueGoodsActivity.class);
		tap((AdapterView<?>) list.findViewById(R.id.alliance_gridView), goods);
		return buy(next(list, BoutiqueGoodsDetailActivity.class));
	}

	@Test
	public void touristPicksGoodsOfAClassIntoTheCart() throws Exception {
		BoutiqueActivity shop = shop();
		ViewGroup ads = (ViewGroup) shop.findViewById(R.id.main_viewflow);
		// The seeded ad list has two entries, and the carousel shows one child per ad.
		assertTrue(waitFor(() -> ads.getChildCount() == 2));
		assertEquals("商城·社区优惠活动", text(ads.getChildAt(0), R.id.title));
		// Tapping the first ad opens the detail of the goods that ad links to.
		ads.getChildAt(0).performClick();
		BoutiqueGoodsDetailActivity adGoods = next(shop, BoutiqueGoodsDetailActivity.class);
		assertTrue(waitFor(() -> text(adGoods, R.id.commodityName).equals("红富士苹果")));
		AdapterView<?> classes = (AdapterView<?>) shop.findViewById(R.id.alliance_gridView);
		View cell = tap(classes, 0);
		assertEquals("生鲜水果", text(cell, R.id.commodity_name));
		BoutiqueGoodsActivity goods = next(shop, BoutiqueGoodsActivity.class);
		assertEquals("生鲜水果", text(goods, R.id.head_title));
		View banana = tap((AdapterView<?>) goods.findViewById(R.id.alliance_gridView), 1);
		assertEquals("海南香蕉", text(banana, R.id.commodity_detail));
		assertEquals("￥6.50", text(banana, R.id.commodity_pric));
		BoutiqueGoodsDetailActivity detail = next(goods, BoutiqueGoodsDetailActivity.class);
		assertTrue(waitFor(() -> text(detail, R.id.commodityName).equals("海南香蕉")));
		assertEquals("便民超市", text(detail, R.id.shopname_tv));
		assertEquals("￥6.50", text(detail, R.id.price));
		detail.findViewById(R.id.buy_btn).performClick();
		// Buying before a value has been picked is refused with a toast, and no screen is started.
		assertEquals("请选择规格", latestToast());
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
		ShopingCarActivity cart = buy(detail);
		ListView rows = (ListView) cart.findViewById(R.id.listView);
		assertTrue(waitFor(() -> rows.getChildCount() == 1));
		assertEquals("海南香蕉", text(rows.getChildAt(0), R.id.commodity_name));
		assertEquals("规格:3斤装", text(rows.getChildAt(0), R.id.commodity_propertys));
		// One banana at 6.50 gives the total 6.5, since the total prints the sum as a plain
		// double.
		assertEquals("合计:6.5", text(cart, R.id.shopcar_count));
	}

	@Test
	public void cartChecksCountsDeletesAndBuys() throws Exception {
		BoutiqueActivity shop = shop();
		// Both calls go through the same shop, and the cart keeps its lines between them, so the
		// second cart shows both goods.
		addToCart(shop, 0, 0);
		ShopingCarActivity cart = addToCart(shop, 3, 0);
		final ListView rows = (ListView) cart.findViewById(R.id.listView);
		assertTrue(waitFor(() -> rows.getChildCount() == 2));
		assertEquals("红富士苹果", text(rows.getChildAt(0), R.id.commodity_name));
		assertEquals("宫保鸡丁", text(rows.getChildAt(1), R.id.commodity_name));
		assertEquals("川味小馆", text(rows.getChildAt(1), R.id.shop_name));
		// The apple line and the chicken line together come to 40.8. After one more apple the
		// total is 53.6, so the apple costs 12.8 and the chicken costs 40.8 − 12.8 = 28.0.
		assertEquals("合计:40.8", text(cart, R.id.shopcar_count));
		rows.getChildAt(0).findViewById(R.id.btn_add).performClick();
		assertEquals("合计:53.6", text(cart, R.id.shopcar_count));
		rows.getChildAt(1).findViewById(R.id.checked_btn).performClick();
		// Unchecking the chicken leaves only the two apples: 2 × 12.8 = 25.6.
		assertEquals("合计:25.6", text(cart, R.id.shopcar_count));
		// The select-all button is looked up beside the total view, in the same parent, so the
		// lookup does not hit a row's own check button.
		View all = ((View) cart.findViewById(R.id.shopcar_count).getParent()).findViewById(R.id.all_checked_btn);
		all.performClick();
		assertEquals("合计:53.6", text(cart, R.id.shopcar_count));
		// A second click on select-all unchecks every line, which brings the total to zero.
		all.performClick();
		assertEquals("合计:0.0", text(cart, R.id.shopcar_count));
		// The row check boxes are refreshed after the click, so the test waits before it taps one
		// again.
		assertTrue(waitFor(() -> !((CheckBox) rows.getChildAt(0).findViewById(R.id.checked_btn)).isChecked()));
		rows.getChildAt(0).findViewById(R.id.checked_btn).performClick();
		assertEquals("合计:25.6", text(cart, R.id.shopcar_count));
		rows.getChildAt(1).findViewById(R.id.del_btn).performClick();
		assertTrue(waitFor(() -> rows.getChildCount() == 1));
		// The apple line keeps the count of 2 that it got from btn_add before the chicken line was
		// deleted.
		assertEquals("2", text(rows.getChildAt(0), R.id.affirm_count));
		cart.findViewById(R.id.buy_btn).performClick();
		OrderConfirmationActivity order = next(cart, OrderConfirmationActivity.class);
		// The order screen repeats the total of the checked lines only.
		assertEquals("合计:25.6", text(order, R.id.price_tv));
		ListView goods = (ListView) order.findViewById(R.id.shop_list);
		assertTrue(waitFor(() -> goods.getChildCount() == 1));
		assertEquals("红富士苹果", text(goods.getChildAt(0), R.id.commodity_name));
	}

	@Test
	public void orderIsSubmittedOfflineAndOnline() throws Exception {
		ShopingCarActivity cart = addToCart(shop(), 0, 1);
		cart.findViewById(R.id.buy_btn).performClick();
		OrderConfirmationActivity order = next(cart, OrderConfirmationActivity.class);
		assertEquals("王五", text(order, R.id.user_name));
		ListView goods = (ListView) order.findViewById(R.id.shop_list);
		assertTrue(waitFor(() -> goods.getChildCount() == 1));
		// Raising the count on the order screen doubles the banana: 2 × 6.50 = 13.0.
		goods.getChildAt(0).findViewById(R.id.btn_add).performClick();
		assertEquals("合计:13.0", text(order, R.id.price_tv));
		((EditText) order.findViewById(R.id.remark_edit)).setText("放门口");
		// A cash-on-delivery order opens the order list, and its first row is the order just
		// placed.
		order.findViewById(R.id.offline_buy_btn).performClick();
		View row = tap((AdapterView<?>) next(order, OrderListActivity.class).findViewById(R.id.order_list), 0);
		assertEquals("便民超市", text(row, R.id.shopName));
		assertEquals("合计:￥13.00", text(row, R.id.countprice));
		assertEquals("待付款\n货到付款", text(row, R.id.order_status));
		// A cash-on-delivery order has no pay button.
		assertEquals(View.GONE, row.findViewById(R.id.indent_buy).getVisibility());
		// The same confirmation screen is submitted a second time, now online, which places
		// another order that does show the pay button.
		order.findViewById(R.id.ok_buy_btn).performClick();
		row = tap((AdapterView<?>) next(order, OrderListActivity.class).findViewById(R.id.order_list), 0);
		assertEquals("待付款\n在线支付", text(row, R.id.order_status));
		assertEquals(View.VISIBLE, row.findViewById(R.id.indent_buy).getVisibility());
	}

	@Test
	public void emptyCartOrderIsRefused() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Entering as a tourist skips login, so buying and the cart are refused further down.
		login.findViewById(R.id.tourist_btn).performClick();
		TouristActivity tourist = next(login, TouristActivity.class);
		tourist.findViewById(R.id.businesses_btn).performClick();
		BoutiqueActivity visit = next(tourist, BoutiqueActivity.class);
		tap((AdapterView<?>) visit.findViewById(R.id.alliance_gridView), 3);
		BoutiqueGoodsActivity dishes = next(visit, BoutiqueGoodsActivity.class);
		tap((AdapterView<?>) dishes.findViewById(R.id.alliance_gridView), 0);
		BoutiqueGoodsDetailActivity dish = next(dishes, BoutiqueGoodsDetailActivity.class);
		LinearLayout atts = (LinearLayout) dish.findViewById(R.id.goods_attur_ll);
		assertTrue(waitFor(() -> atts.getChildCount() > 1));
		tap((AdapterView<?>) atts.getChildAt(1), 0);
		// Both the buy button and the cart button must answer a tourist with the login toast and
		// start no screen.
		for (int button : new int[] {R.id.buy_btn, R.id.shop_char}) {
			dish.findViewById(button).performClick();
			assertEquals("请先登录", latestToast());
			assertEquals(null, shadowOf(dish).getNextStartedActivity());
		}
		// Logging in afterwards gives a user who may open the cart.
		BoutiqueActivity shop = shop();
		tap((AdapterView<?>) shop.findViewById(R.id.alliance_gridView), 2);
		BoutiqueGoodsActivity list = next(shop, BoutiqueGoodsActivity.class);
		tap((AdapterView<?>) list.findViewById(R.id.alliance_gridView), 0);
		BoutiqueGoodsDetailActivity detail = next(list, BoutiqueGoodsDetailActivity.class);
		// The cart button opens the cart without adding the goods, so the cart stays empty.
		detail.findViewById(R.id.shop_char).performClick();
		ShopingCarActivity cart = next(detail, ShopingCarActivity.class);
		assertTrue(waitFor(() -> ((ListView) cart.findViewById(R.id.listView)).getAdapter() != null));
		assertEquals(0, ((ListView) cart.findViewById(R.id.listView)).getAdapter().getCount());
		assertEquals("合计:0.0", text(cart, R.id.shopcar_count));
		cart.findViewById(R.id.buy_btn).performClick();
		OrderConfirmationActivity order = next(cart, OrderConfirmationActivity.class);
		order.findViewById(R.id.offline_buy_btn).performClick();
		// The server refuses an order with no goods, and the screen stays put with a failure
		// toast.
		assertTrue(waitFor(() -> "下单失败".equals(latestToast())));
		assertEquals(null, shadowOf(order).getNextStartedActivity());
	}

	/** Posts orders for the resident straight to the server, as other sessions of the app would. */
	private static void seedOrders(int count) throws Exception {
		// Each entry holds one unit of commodity 2 from shop 3, with a comma before every entry
		// but the first; for count 2 the list reads {…},{…}.
		StringBuilder shops = new StringBuilder();
		for (int i = 0; i < count; i++) {
			shops.append(i == 0 ? "" : ",").append("{\"shopId\":\"3\",\"commodityList\":[{\"commodityId\":\"2\",\"num\":1,\"skuName\":\"\"}]}");
		}
		String json = "{\"regUserId\":\"1\",\"payType\":1,\"receivingUserName\":\"张三\",\"phone\":\"13800000001\",\"shopList\":[" + shops + "]}";
		// The server address comes from the bbk.server system property, the same one the app's
		// requests use.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("bbk.server") + "/longxing_api/order/orderSubmit.htm").openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			// The body is form-encoded, so the order JSON is URL-encoded as the orderJson field.
			out.write(("accessId=YOUR_ACCESS_ID&orderJson=" + URLEncoder.encode(json, "UTF-8")).getBytes("UTF-8"));
		}
		// A status other than 200 fails the seeding before the order list is opened.
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}

	private static OrderListActivity residentOrders() throws Exception {
		MainActivity main = AppTestSupport.loginResident();
		main.findViewById(R.id.navig_btn_my).performClick();
		// The "my" tab is built after the click, so the order button has to be waited for.
		assertTrue(waitFor(() -> main.findViewById(R.id.my_order) != null));
		main.findViewById(R.id.my_order).performClick();
		return next(main, OrderListActivity.class);
	}

	@Test
	public void residentPagesCancelsAndPaysOrders() throws Exception {
		seedOrders(20);
		OrderListActivity orders = residentOrders();
		final ListView list = (ListView) orders.findViewById(R.id.order_list);
		// After the 20 seeded orders the first loaded page brings the adapter count to 21.
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 21));
		// Selecting the last position scrolls to the end, which asks for the next page; the count
		// growing to 24 shows that page arrived.
		list.setSelection(20);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 24));
		ViewGroup footer = (ViewGroup) ((ZDevListView) list).footerView;
		// The footer's second child carries the end-of-list text once no more pages are left.
		assertEquals("已显示全部", ((TextView) footer.getChildAt(1)).getText().toString());
		list.setSelection(0);
		assertTrue(waitFor(() -> list.getFirstVisiblePosition() == 0));
		View row = tap(list, 0);
		assertEquals("待付款\n在线支付", text(row, R.id.order_status));
		// A pending online order shows the cancel button.
		assertEquals(View.VISIBLE, row.findViewById(R.id.indent_zt).getVisibility());
		row.findViewById(R.id.indent_zt).performClick();
		// The cancel is answered asynchronously, and the row's status changes to closed.
		assertTrue(waitFor(() -> text(list.getChildAt(0), R.id.order_status).startsWith("交易关闭")));
		// From here the payment is answered as paid, so paying row 1 turns it to paid and shows
		// the success toast.
		AlipayUtils.answerPaidForTest(true);
		list.getChildAt(1).findViewById(R.id.indent_buy).performClick();
		assertTrue(waitFor(() -> text(list.getChildAt(1), R.id.order_status).startsWith("已付款")));
		assertEquals("支付成功", latestToast());
		// a cancel answered after its row was recycled for the next order
		View recycled = row(list, 2);
		recycled.findViewById(R.id.indent_zt).performClick();
		// The view of row 2 is rebound to order 3 before the cancel is answered. The checks below
		// require that the cancel lands on order 2, not on the order the view now shows.
		list.getAdapter().getView(3, recycled, list);
		assertTrue(toastIs("已取消"));
		assertTrue(text(row(list, 2), R.id.order_status).startsWith("交易关闭"));
		assertTrue(text(row(list, 3), R.id.order_status).startsWith("待付款"));
		// a closed order's row recycled for a pending one
		View closedRow = row(list, 0);
		// The view of a closed order, reused for a pending one, must show the cancel button again.
		assertEquals(View.VISIBLE, list.getAdapter().getView(3, closedRow, list).findViewById(R.id.indent_zt).getVisibility());
	}

	@Test
	public void paymentAnsweredUnpaidLeavesOrderUnpaid() throws Exception {
		OrderListActivity orders = residentOrders();
		final ListView list = (ListView) orders.findViewById(R.id.order_list);
		assertTrue(waitFor(() -> list.getChildCount() > 1));
		int i = 0;
		// The loop takes the first drawn row that still has a pay button, that is, an order not
		// yet paid.
		while (list.getChildAt(i).findViewById(R.id.indent_buy).getVisibility() != View.VISIBLE) {
			i++;
		}
		final View row = list.getChildAt(i);
		row.findViewById(R.id.indent_buy).performClick();
		// The payment answer is unpaid here, which tearDown restores after each test, so paying
		// shows an error toast and the order stays pending.
		assertTrue(waitFor(() -> "支付出错,请重试.".equals(latestToast())));
		assertTrue(text(row, R.id.order_status).startsWith("待付款"));
		// An empty body on the close endpoint must give a failure toast; try-with-resources ends
		// the fault before the next step.
		try (AutoCloseable f = ServerFaults.body(AppTestSupport.SERVER, "order/updateOrderClose.htm", "")) {
			row.findViewById(R.id.indent_zt).performClick();
			assertTrue(toastIs("操作失败"));
		}
		// An empty body on the payment-parameters endpoint gives a different error toast, and the
		// order still stays pending.
		try (AutoCloseable f = ServerFaults.body(AppTestSupport.SERVER, "payment/createAlipayParams.htm", "")) {
			row.findViewById(R.id.indent_buy).performClick();
			assertTrue(toastIs("支付出错,请重试..."));
		}
		assertTrue(text(row, R.id.order_status).startsWith("待付款"));
	}

	@Test
	public void classificationLeadsToAShopsGoods() throws Exception {
		MainActivity main = AppTestSupport.loginResident();
		// The classification screen is built directly after the resident logs in, without going
		// through the main screen.
		ClassificationActivity types = Robolectric.buildActivity(ClassificationActivity.class).setup().get();
		ViewGroup ads = (ViewGroup) types.findViewById(R.id.main_viewflow);
		assertTrue(waitFor(() -> ads.getChildCount() == 2));
		View cell = tap((AdapterView<?>) types.findViewById(R.id.alliance_gridView), 0);
		assertEquals("餐饮美食", text(cell, R.id.commodity_name));
		ClassGoodsActivity shops = next(types, ClassGoodsActivity.class);
		assertEquals("餐饮美食", text(shops, R.id.head_title));
		cell = tap((AdapterView<?>) shops.findViewById(R.id.alliance_gridView), 1);
		// A shop cell shows the shop's name and its address.
		assertEquals("老北京面馆", text(cell, R.id.commodity_detail));
		assertEquals("龙兴花园南门2号", text(cell, R.id.commodity_pric));
		BoutiqueGoodsActivity1 goods = next(shops, BoutiqueGoodsActivity1.class);
		assertEquals("老北京面馆", text(goods, R.id.head_title));
		cell = tap((AdapterView<?>) goods.findViewById(R.id.alliance_gridView), 0);
		assertEquals("老北京炸酱面", text(cell, R.id.commodity_detail));
		BoutiqueGoodsDetailActivity detail = next(goods, BoutiqueGoodsDetailActivity.class);
		assertTrue(waitFor(() -> text(detail, R.id.price).equals("￥18.00")));
	}

	private static FragmentActivity hostMainFragment() throws Exception {
		AppTestSupport.loginResident();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainFragment()).commit();
		// executePendingTransactions attaches the fragment at once, so its views can be looked up
		// right after this returns.
		host.getSupportFragmentManager().executePendingTransactions();
		return host;
	}

	@Test
	public void mainFragmentShowsOperationsAdsAndNotice() throws Exception {
		FragmentActivity host = hostMainFragment();
		final ViewGroup ops = (ViewGroup) host.findViewById(R.id.recycler_horizontal);
		// There are eight operation entries, and the last one opens the pass screen.
		assertTrue(waitFor(() -> ops.getChildCount() == 8));
		assertEquals("访客通行证", ((TextView) ops.getChildAt(7).findViewById(R.id.recyc_item)).getText().toString());
		ops.getChildAt(7).findViewById(R.id.recyc_item).performClick();
		Intent pass = shadowOf(host).getNextStartedActivity();
		assertEquals(PassActivity.class.getName(), pass.getComponent().getClassName());
		ViewGroup ads = (ViewGroup) host.findViewById(R.id.main_viewflow);
		assertTrue(waitFor(() -> ads.getChildCount() == 2));
		// The notice text loads after the view is built, so the test waits until it is not empty.
		assertTrue(waitFor(() -> text(host.getWindow().getDecorView(), R.id.infor_text).length() > 0));
	}

	@Test
	public void quickDeliveryShowsAdsAndClasses() throws Exception {
		FragmentActivity host = hostMainFragment();
		host.findViewById(R.id.kuaisong).performClick();
		BoutiqueActivity2 shop = next(host, BoutiqueActivity2.class);
		ViewGroup ads = (ViewGroup) shop.findViewById(R.id.main_viewflow);
		assertTrue(waitFor(() -> ads.getChildCount() == 2));
		// The second ad opens a web page whose url extra points at the ad detail page.
		ads.getChildAt(1).performClick();
		OnlineBuyActivity page = next(shop, OnlineBuyActivity.class);
		assertTrue(page.getIntent().getStringExtra("url").contains("app/adDetail.htm?adId="));
		View cell = tap((AdapterView<?>) shop.findViewById(R.id.alliance_gridView), 3);
		assertEquals("美食外卖", text(cell, R.id.commodity_name));
		assertEquals("美食外卖", text(next(shop, BoutiqueGoodsActivity.class), R.id.head_title));
	}

	@Test
	public void cartPassesItsCheckedGoodsAndTheOrderOnlyThose() throws Exception {
		BoutiqueActivity shop = shop();
		// taps on a cart whose goods are still loading
		ShopingCarActivity loading = Robolectric.buildActivity(ShopingCarActivity.class).create().get();
		loading.findViewById(R.id.buy_btn).performClick();
		loading.findViewById(R.id.all_checked_btn).performClick();
		addToCart(shop, 0, 0);
		addToCart(shop, 0, 1);
		ShopingCarActivity cart = addToCart(shop, 1, 0);
		ListView rows = (ListView) cart.findViewById(R.id.listView);
		assertTrue(waitFor(() -> rows.getChildCount() > 0));
		// This total covers all three goods lines: 12.8 + 6.5 + 59.9 = 79.2.
		assertEquals("合计:79.2", text(cart, R.id.shopcar_count));
		// the third row is below the list's fold and not drawn yet
		cart.findViewById(R.id.buy_btn).performClick();
		// The order screen totals every checked line, including one whose row has not been drawn.
		assertEquals("合计:79.2", text(next(cart, OrderConfirmationActivity.class), R.id.price_tv));
		// the shop's last row laid out twice
		row(rows, 2);
		// Laying the shop's last row out a second time must leave its item count at 3.
		assertEquals("共3件商品", text(row(rows, 2), R.id.commodity_count));
		// an order screen handed a cart line that is not checked
		ArrayList<GoodsSQL> passed = new ArrayList<GoodsSQL>();
		passed.add((GoodsSQL) rows.getAdapter().getItem(0));
		passed.add((GoodsSQL) rows.getAdapter().getItem(1));
		// The second line is unchecked before it is handed over, so the order screen must leave it
		// out of both the total and the order.
		passed.get(1).ischeck = 0;
		Intent intent = new Intent(cart, OrderConfirmationActivity.class).putExtra("goods", passed);
		OrderConfirmationActivity order = Robolectric.buildActivity(OrderConfirmationActivity.class, intent).setup().get();
		// Only the checked apple line counts: 12.8.
		assertEquals("合计:12.8", text(order, R.id.price_tv));
		// Both the offline and the online button must place an order for the checked line alone.
		for (int button : new int[] {R.id.offline_buy_btn, R.id.ok_buy_btn}) {
			order.findViewById(button).performClick();
			View placed = tap((AdapterView<?>) next(order, OrderListActivity.class).findViewById(R.id.order_list), 0);
			assertEquals("合计:￥12.80", text(placed, R.id.countprice));
		}
	}

	private static void loadFailedAndDialogGone() throws Exception {
		// A failed load shows a toast and closes its progress dialog; resetting the toasts keeps
		// this toast from satisfying the next check.
		assertTrue(toastIs("加载失败"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ShadowToast.reset();
	}

	@Test
	public void failedListLoadsTakeTheirDialogAway() throws Exception {
		BoutiqueActivity shop = shop();
		AdapterView<?> classes = (AdapterView<?>) shop.findViewById(R.id.alliance_gridView);
		// A network error and an empty body on the goods-list endpoint must each end in the
		// failure toast.
		try (AutoCloseable f = ServerFaults.networkError(AppTestSupport.SERVER, "commodity/findSaleCommodityByPage.htm")) {
			tap(classes, 0);
			next(shop, BoutiqueGoodsActivity.class);
			loadFailedAndDialogGone();
		}
		try (AutoCloseable f = ServerFaults.body(AppTestSupport.SERVER, "commodity/findSaleCommodityByPage.htm", "")) {
			tap(classes, 0);
			next(shop, BoutiqueGoodsActivity.class);
			loadFailedAndDialogGone();
		}
		// The class list is used by both shop screens, so each is built directly while the fault
		// is active.
		try (AutoCloseable f = ServerFaults.networkError(AppTestSupport.SERVER, "commodity/findCommodityClassByPage.htm")) {
			Robolectric.buildActivity(BoutiqueActivity.class).setup();
			loadFailedAndDialogGone();
			Robolectric.buildActivity(BoutiqueActivity2.class).setup();
			loadFailedAndDialogGone();
		}
	}

	/** Binds the first cell, recycles it at once for the last entry (which has no picture) and checks it shows none. */
	private static void recycledCellDropsPicture(final AdapterView<?> grid, int id) throws Exception {
		// The cell for position 0 is rebound to the last entry, which has no picture.
		assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0));
		View cell = row(grid, 0);
		grid.getAdapter().getView(grid.getAdapter().getCount() - 1, cell, grid);
		final ImageView first = (ImageView) row(grid, 0).findViewById(id);
		// A freshly laid-out first cell shows a picture that was not created from a resource,
		// meaning it was loaded.
		assertTrue(waitFor(() -> shadowOf(first.getDrawable()).getCreatedFromResId() == -1));
		// The reused cell must show the loading picture rather than the first entry's picture.
		assertEquals(R.drawable.loadingpic, shadowOf(((ImageView) cell.findViewById(id)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void recycledCellsDropThePictureOfTheirLastEntry() throws Exception {
		List<Map<String, Object>> classes = table("commodityClasses"), goods = table("commodities"), types = table("shopTypes"),
				shops = table("shops");
		// addLike copies row 0 of each table with the given fields replaced; the copy with an
		// empty image URL or an empty image list becomes the last entry.
		Map<String, Object> c = addLike(classes, 0, "imgUrlFull", ""), g = addLike(goods, 0, "commodityId", "99", "imgList", new ArrayList<Object>()),
				t = addLike(types, 0, "imgUrlFull", ""), s = addLike(shops, 0, "imgUrlFull", "");
		// The shared tables are changed, so the finally block removes the added rows even when an
		// assertion fails.
		try {
			BoutiqueActivity shop = shop();
			AdapterView<?> grid = (AdapterView<?>) shop.findViewById(R.id.alliance_gridView);
			recycledCellDropsPicture(grid, R.id.commodity_imag);
			addToCart(shop, 0, 0);
			tap(grid, 0);
			BoutiqueGoodsActivity list = next(shop, BoutiqueGoodsActivity.class);
			AdapterView<?> goodsGrid = (AdapterView<?>) list.findViewById(R.id.alliance_gridView);
			recycledCellDropsPicture(goodsGrid, R.id.commodity_imag);
			// The last goods, the one added with no pictures, is the one put in the cart, so the
			// cart and order rows include an entry without a picture.
			tap(goodsGrid, goodsGrid.getAdapter().getCount() - 1);
			ShopingCarActivity cart = buy(next(list, BoutiqueGoodsDetailActivity.class));
			recycledCellDropsPicture((AdapterView<?>) cart.findViewById(R.id.listView), R.id.commodity_pic);
			cart.findViewById(R.id.buy_btn).performClick();
			recycledCellDropsPicture((AdapterView<?>) next(cart, OrderConfirmationActivity.class).findViewById(R.id.shop_list), R.id.commodity_pic);
			ClassificationActivity kinds = Robolectric.buildActivity(ClassificationActivity.class).setup().get();
			AdapterView<?> kindGrid = (AdapterView<?>) kinds.findViewById(R.id.alliance_gridView);
			recycledCellDropsPicture(kindGrid, R.id.commodity_imag);
			tap(kindGrid, 0);
			recycledCellDropsPicture((AdapterView<?>) next(kinds, ClassGoodsActivity.class).findViewById(R.id.alliance_gridView), R.id.commodity_imag);
			String url = System.getProperty("bbk.server") + "/app_api/commodity/findSaleCommodityByPage.htm?classId=1";
			// Serializing the parsed goods throws NotSerializableException if any part of the bean
			// is not Serializable.
			new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(ZDevBeanUtils.json2Bean(fetch(url), BoutiqueGoods.class));
		} finally {
			classes.remove(c);
			goods.remove(g);
			types.remove(t);
			shops.remove(s);
		}
	}

	@Test
	public void carouselsTakeAnEmptyAdListAndAnAnswerAfterLeaving() throws Exception {
		// A successful answer that carries an empty data list.
		final String none = "{\"header\":{\"state\":\"0000\",\"msg\":\"\"},\"data\":[]}";
		try (AutoCloseable f = ServerFaults.body(AppTestSupport.SERVER, "ad/findAdInfoList.htm", none)) {
			FragmentActivity host = hostMainFragment();
			// The app logs the raw answer under the tag TAG, which tells the test the ads have
			// been answered.
			assertTrue(waitFor(() -> ShadowLog.getLogsForTag("TAG").stream().anyMatch(l -> none.equals(l.msg))));
			assertEquals(0, ((ViewGroup) host.findViewById(R.id.main_viewflow)).getChildCount());
			// a fragment left before its ads answer
			ShadowLog.clear();
			FragmentManager fm = host.getSupportFragmentManager();
			MainFragment left = new MainFragment();
			fm.beginTransaction().add(android.R.id.content, left).commit();
			fm.executePendingTransactions();
			// The fragment is removed before its ad request is answered; the answer must then
			// arrive without ending the test.
			fm.beginTransaction().remove(left).commit();
			fm.executePendingTransactions();
			assertTrue(waitFor(() -> ShadowLog.getLogsForTag("TAG").stream().anyMatch(l -> none.equals(l.msg))));
			ViewFlow flow = new ViewFlow(host);
			// Setting an empty image adapter, and then an empty ad adapter, on a carousel must
			// leave it with no children.
			flow.setAdapter(new GoodsImgFlowAdapter(host, new ArrayList<GoodsDetail.ImgList>()));
			flow.setAdapter(new ShanXiActivitiesImgFlowAdapter(host, new ArrayList<Advertisement.Data>()));
			assertEquals(0, flow.getChildCount());
		}
	}
}
