/*
 * Robolectric tests that drive the logged-in main screen against a stub server, covering the tabs
 * and their carousels, push notifications, settings, the sign-in page, the profile, family
 * members, houses and avatar upload. Each test starts with AppTestSupport.start() and ends with
 * AppTestSupport.settle(). Most tests log in through AppTestSupport, click views, idle the main
 * looper and then check titles, toasts, started intents and the state held on the AppContext
 * singleton. The helpers find the visible tab, lay a screen out so child positions are real, and
 * read the address a carousel slide opens. Server faults are injected per endpoint inside
 * try-with-resources, so each fault lifts when its block ends.
 */
package com.belvirix.bbk;

import static com.belvirix.bbk.AppTestSupport.text;
import static com.belvirix.bbk.AppTestSupport.toastIs;
import static com.belvirix.bbk.AppTestSupport.fetch;
import static com.belvirix.bbk.AppTestSupport.next;
import static com.belvirix.bbk.AppTestSupport.tapDialog;
import static com.belvirix.bbk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvirix.bbk.activity.AddHouseActivity;
import com.belvirix.bbk.activity.InviteActivity;
import com.belvirix.bbk.activity.InviteCodeActivity;
import com.belvirix.bbk.activity.LoginActivity;
import com.belvirix.bbk.activity.MainActivity;
import com.belvirix.bbk.activity.MyHouseActivity;
import com.belvirix.bbk.activity.MyInforActivity;
import com.belvirix.bbk.activity.OnlineBuyActivity;
import com.belvirix.bbk.activity.RepairsActivity;
import com.belvirix.bbk.activity.RepairsDetailActivity;
import com.belvirix.bbk.activity.SignInActivity;
import com.belvirix.bbk.activity.SwitchHouseActivity;
import com.belvirix.bbk.activity.WelcomeActivity;
import com.belvirix.bbk.adapter.SwitchHouseListViewAdapter;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.net.service.BLConstant;
import com.belvirix.longxing.R;
import com.belvirix.stubserver.ServerFaults;
import com.belvirix.stubserver.StubServer;
import com.lanrilor.custom.view.ViewFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Before
	public void setUp() {
		// Runs before every test, so each test begins from whatever state AppTestSupport.start
		// sets up.
		AppTestSupport.start();
	}

	@After
	public void settle() throws Exception {
		// Runs after every test. tabsClosedBeforeTheirSlidesArrive also calls it directly, so it
		// must tolerate being called twice.
		AppTestSupport.settle();
	}

	private static AppContext app() {
		// Casts the singleton to AppContext so tests can read user and userHouse and call logout.
		return (AppContext) AppContext.getInstance();
	}

	private static void idle() {
		// Runs every task queued on the main looper. Robolectric leaves posted work pending until
		// the looper is idled, so UI checks made right after a click need this call first.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tab(MainActivity main, int id) {
		// Idling after the click lets the tab switch finish before the title or shown tab is read.
		main.findViewById(id).performClick();
		idle();
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.head_title)).getText().toString();
	}

	/** Lays the screen out on a 480x800 display, as it is drawn. */
	private static void layout(Activity a) {
		// Without measure and layout every child keeps a left edge of 0, so tapShownSlide could
		// not tell which slide is in view.
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	/** Taps the slide the carousel shows and returns the address of the page it opens, or null. */
	private static String tapShownSlide(Activity a, View tab) {
		ViewFlow flow = (ViewFlow) tab.findViewById(R.id.main_viewflow);
		layout(a);
		// Only the child whose left edge sits at the flow's left padding is on screen; off-screen
		// slides are skipped. If no child matches, nothing is clicked and the method returns null.
		for (int i = 0; i < flow.getChildCount(); i++) {
			if (flow.getChildAt(i).getLeft() == flow.getPaddingLeft()) {
				flow.getChildAt(i).performClick();
			}
		}
		// getNextStartedActivity removes the intent from the shadow's queue, so each call sees
		// only activities started since the last read.
		Intent page = shadowOf(a).getNextStartedActivity();
		return page == null ? null : page.getStringExtra("url");
	}

	/** Waits until the carousel shows the slide whose page names this ad, and returns that page's address. */
	private static String slideShows(final Activity a, final View tab, final String ad) throws Exception {
		// A one-element array lets the lambda store the address it tapped; a plain local could not
		// be assigned inside it.
		final String[] url = new String[1];
		// waitFor keeps retrying, because the slides load asynchronously and the carousel may show
		// another ad first. url[0] keeps the address from the last tap that matched.
		assertTrue(ad, waitFor(() -> (url[0] = tapShownSlide(a, tab)) != null && fetch(url[0]).contains(ad)));
		return url[0];
	}

	private static View shownTab(MainActivity main) {
		ViewGroup content = (ViewGroup) main.findViewById(R.id.main_content);
		// Tabs are children of main_content, and only the selected one is VISIBLE; the first
		// visible child is returned.
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
				return content.getChildAt(i);
			}
		}
		throw new AssertionError("no tab shown");
	}

	@Test
	public void tabsShowTheirScreens() throws Exception {
		MainActivity main = AppTestSupport.loginResident();
		assertEquals("龙兴生活", title(main));
		View home = shownTab(main);
		slideShows(main, home, "首页·社区优惠活动");
		// Moves the main looper clock six seconds ahead; the next tap is expected to land on a
		// different slide with a different ad.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		String second = tapShownSlide(main, home);
		assertTrue(second.startsWith(BLConstant.httpPrefix + "app/adDetail.htm?adId="));
		assertTrue(fetch(second).contains("首页·物业温馨提示"));
		home.findViewById(R.id.repairs_btn).performClick();
		assertEquals(RepairsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		tab(main, R.id.navig_btn_life);
		assertEquals("社区生活", title(main));
		// head_return is hidden on the life tab but shown again on the home tab further down. In
		// dailySignInAddsAPoint that same button opens the sign-in screen.
		assertEquals(View.GONE, main.findViewById(R.id.head_return).getVisibility());
		slideShows(main, shownTab(main), "生活·社区优惠活动");

		tab(main, R.id.navig_btn_my);
		assertEquals("我的", title(main));
		assertEquals("老张(13800000001)", text(shownTab(main), R.id.username));
		assertEquals("龙兴花园 1号楼 101", text(shownTab(main), R.id.userbuild));

		tab(main, R.id.navig_btn_setting);
		assertEquals("设置", title(main));
		slideShows(main, shownTab(main), "设置·社区优惠活动");

		tab(main, R.id.navig_btn_main);
		assertEquals("龙兴生活", title(main));
		assertEquals(View.VISIBLE, main.findViewById(R.id.head_return).getVisibility());
		assertTrue(home.isShown());
		// Back on the main screen asks for confirmation first, and the activity finishes only
		// after the exit button in the dialog is tapped.
		main.onBackPressed();
		tapDialog("退出");
		assertTrue(main.isFinishing());
	}

	@Test
	public void settingsTabStartsWithItsOwnCachedSlides() throws Exception {
		MainActivity main = AppTestSupport.loginResident();
		slideShows(main, shownTab(main), "首页·社区优惠活动");
		tab(main, R.id.navig_btn_setting);
		slideShows(main, shownTab(main), "设置·社区优惠活动");
		// A second MainActivity is built without logging in again and is tapped immediately, with
		// no waitFor. The settings slide must therefore already be present, from what the first
		// screen left behind.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		again.findViewById(R.id.navig_btn_setting).performClick();
		// Runs the tab's fragment transaction now, so shownTab finds the settings tab's view
		// instead of the home tab's.
		again.getSupportFragmentManager().executePendingTransactions();
		String url = tapShownSlide(again, shownTab(again));
		assertTrue(url, fetch(url).contains("设置·社区优惠活动"));
	}

	@Test
	public void homeTabStartsWithItsOwnCachedSlides() throws Exception {
		MainActivity main = AppTestSupport.loginResident();
		slideShows(main, shownTab(main), "首页·社区优惠活动");
		tab(main, R.id.navig_btn_life);
		slideShows(main, shownTab(main), "生活·社区优惠活动");
		// While the ad list endpoint fails, the new screen cannot load fresh slides, so the home
		// ad it shows must come from earlier data.
		try (AutoCloseable f = ServerFaults.networkError(AppTestSupport.SERVER, "ad/findAdInfoList.htm")) {
			MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
			String url = tapShownSlide(again, shownTab(again));
			assertTrue(url, fetch(url).contains("首页·社区优惠活动"));
		}
	}

	private static void push(String custom) {
		// setPackage limits the broadcast to this app's receivers. custom_content carries the JSON
		// that decides which screen the notification opens.
		Intent push = new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra("title", "物业消息").putExtra("content", "您有一条新消息").putExtra("custom_content", custom);
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		// Lets the receiver run and post its notification before the test reads it.
		idle();
	}

	private static Notification notification() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads the notification posted under id 1000, or null if none was posted.
		Notification n = shadowOf(nm).getNotification(1000);
		// Cancelling everything means the next push check cannot pick up this notification again.
		nm.cancelAll();
		return n;
	}

	private static Intent opened(Notification n) {
		// The content intent holds a stack of intents. The first must be MainActivity and the
		// second is the screen the message opens; fewer than two intents makes the indexing throw.
		Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
		assertEquals(MainActivity.class.getName(), intents[0].getComponent().getClassName());
		return intents[1];
	}

	@Test
	public void pushMessageOpensItsScreen() throws Exception {
		push("{\"type\":\"repair\",\"id\":\"1\"}");
		Notification n = notification();
		assertEquals("物业消息", shadowOf(n).getContentTitle().toString());
		Intent repair = opened(n);
		assertEquals(RepairsDetailActivity.class.getName(), repair.getComponent().getClassName());
		assertEquals("1", repair.getStringExtra("repairWorkId"));
		// The notice url is relative, and the opened page receives it with BLConstant.httpPrefix
		// put in front.
		push("{\"type\":\"notice\",\"url\":\"app/pushDetail.htm?pushId=1\"}");
		Intent notice = opened(notification());
		assertEquals(OnlineBuyActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals(BLConstant.httpPrefix + "app/pushDetail.htm?pushId=1", notice.getStringExtra("url"));
		// Custom content that is not JSON, and an empty string, both fall back to WelcomeActivity.
		push("not json");
		assertEquals(WelcomeActivity.class.getName(), opened(notification()).getComponent().getClassName());
		push("");
		assertEquals(WelcomeActivity.class.getName(), opened(notification()).getComponent().getClassName());
	}

	@Test
	public void pushSwitchStopsAndResumesMessages() throws Exception {
		MainActivity main = AppTestSupport.loginResident();
		tab(main, R.id.navig_btn_setting);
		View sw = shownTab(main).findViewById(R.id.main_myslipswitch);
		// The first click turns pushes off and shows a warning toast. The second click at 250
		// turns them back on, and a notification appears again.
		sw.performClick();
		assertTrue(toastIs("关闭后将收不到重要消息，请注意"));
		push("{\"type\":\"express\"}");
		assertNull(notification());
		sw.performClick();
		push("{\"type\":\"express\"}");
		assertNotNull(notification());
	}

	@Test
	public void settingsClearCacheCheckUpdateAbout() throws Exception {
		MainActivity main = AppTestSupport.loginResident();
		tab(main, R.id.navig_btn_setting);
		View settings = shownTab(main);
		// A file placed in the external cache dir must be gone after the cache is cleared.
		java.io.File junk = new java.io.File(main.getExternalCacheDir(), "junk.txt");
		new FileOutputStream(junk).close();
		settings.findViewById(R.id.clear_cache_ll).performClick();
		assertTrue(toastIs("已清理"));
		assertTrue(!junk.exists());
		settings.findViewById(R.id.ll_update).performClick();
		assertTrue(toastIs("当前已是最新版本"));
		settings.findViewById(R.id.guanyu_btn).performClick();
		OnlineBuyActivity about = next(main, OnlineBuyActivity.class);
		assertEquals("关于龙兴生活", title(about));
		// The about page is a WebView. Its last loaded address is fetched from the stub server to
		// check the page content.
		String url = shadowOf((android.webkit.WebView) about.findViewById(R.id.detail_web_view)).getLastLoadedUrl();
		assertTrue(fetch(url).contains("龙兴社区服务平台"));
	}

	@Test
	public void logoutReturnsToLogin() throws Exception {
		MainActivity main = AppTestSupport.loginResident();
		tab(main, R.id.navig_btn_setting);
		shownTab(main).findViewById(R.id.logout_btn).performClick();
		// Cancelling the dialog keeps the user logged in; only the 注销 button logs out and leads to
		// LoginActivity.
		tapDialog("取消");
		assertNotNull(app().user);
		shownTab(main).findViewById(R.id.logout_btn).performClick();
		tapDialog("注销");
		next(main, LoginActivity.class);
		assertNull(app().user);
	}

	@Test
	public void callPropertyOfficeFromTitleBar() throws Exception {
		MainActivity main = AppTestSupport.loginResident();
		// head_service opens a dialog. Cancel starts nothing, and 拨打 starts ACTION_CALL with the
		// number as a tel: URI.
		main.findViewById(R.id.head_service).performClick();
		tapDialog("取消");
		assertNull(shadowOf(main).getNextStartedActivity());
		main.findViewById(R.id.head_service).performClick();
		tapDialog("拨打");
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-88886666", call.getDataString());
	}

	@Test
	public void dailySignInAddsAPoint() throws Exception {
		MainActivity main = AppTestSupport.loginResident();
		main.findViewById(R.id.head_return).performClick();
		final SignInActivity signIn = next(main, SignInActivity.class);
		// The points text is filled in after a server answer, so the test waits for it before
		// parsing.
		assertTrue(waitFor(() -> text(signIn.getWindow().getDecorView(), R.id.signin_tv).startsWith("您目前有")));
		// The regex keeps the digits before 积分; for example, 您目前有12积分, 10积分可以抽一次奖 gives 12.
		int points = Integer.parseInt(text(signIn.getWindow().getDecorView(), R.id.signin_tv).replaceAll("\\D*(\\d+)积分.*", "$1"));
		signIn.findViewById(R.id.qiandao_btn).performClick();
		assertTrue(toastIs("签到成功"));
		assertEquals("您目前有" + (points + 1) + "积分, 10积分可以抽一次奖", text(signIn.getWindow().getDecorView(), R.id.signin_tv));
		// A second sign-in on the same day is refused, and the count stays at points + 1.
		signIn.findViewById(R.id.qiandao_btn).performClick();
		assertTrue(toastIs("今天已经签到过了"));
		signIn.findViewById(R.id.signin_btn).performClick();
		OnlineBuyActivity wheel = next(signIn, OnlineBuyActivity.class);
		assertEquals("幸运转盘", title(wheel));
		String url = shadowOf((android.webkit.WebView) wheel.findViewById(R.id.detail_web_view)).getLastLoadedUrl();
		// The lucky wheel page is served with the updated points in a <b id="points"> element.
		assertTrue(fetch(url).contains("您目前有<b id=\"points\">" + (points + 1) + "</b>积分"));
	}

	private static MyInforActivity openProfile(MainActivity main) throws Exception {
		shownTab(main).findViewById(R.id.my_infor).performClick();
		return next(main, MyInforActivity.class);
	}

	private static void submit(MyInforActivity infor, String nick, String old, String pw, String repeat) {
		((EditText) infor.findViewById(R.id.nick_name)).setText(nick);
		((EditText) infor.findViewById(R.id.original_password)).setText(old);
		((EditText) infor.findViewById(R.id.new_passworld)).setText(pw);
		((EditText) infor.findViewById(R.id.repeat_passwrold)).setText(repeat);
		// On this screen head_service is the button that submits the four fields.
		infor.findViewById(R.id.head_service).performClick();
	}

	@Test
	public void profileChangesNicknameAndPassword() throws Exception {
		MainActivity main = AppTestSupport.loginResident();
		tab(main, R.id.navig_btn_my);
		MyInforActivity infor = openProfile(main);
		assertEquals("老张", ((EditText) infor.findViewById(R.id.nick_name)).getText().toString());
		// Checks run in this order: empty nickname, a new password under six characters (12345 has
		// five), mismatched repeat, then wrong original password. Each case fixes the earlier
		// fields so only one check fails.
		submit(infor, "", "", "", "");
		assertTrue(toastIs("请输入昵称"));
		submit(infor, "老张", "123456", "12345", "12345");
		assertTrue(toastIs("输入六位以上的新密码"));
		submit(infor, "老张", "123456", "654321", "654320");
		assertTrue(toastIs("两次密码输入不一致"));
		submit(infor, "老张", "111111", "654321", "654321");
		assertTrue(toastIs("原密码错误"));
		submit(infor, "张老三", "123456", "654321", "654321");
		assertTrue(toastIs("修改成功"));
		// A successful save closes the profile screen.
		assertTrue(infor.isFinishing());
		// The profile was started for a result; the result is handed back to the main screen
		// before the nickname is read from the my tab.
		Intent sent = shadowOf(main).peekNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(sent, Activity.RESULT_CANCELED, null);
		assertEquals("张老三(13800000001)", text(shownTab(main), R.id.username));
		// Logs in again with the new password, then sets the nickname and password back to 老张 and
		// 123456.
		app().logout();
		MainActivity back = AppTestSupport.login("13800000001", "654321");
		tab(back, R.id.navig_btn_my);
		submit(openProfile(back), "老张", "654321", "123456", "123456");
		assertTrue(toastIs("修改成功"));
	}

	@Test
	public void ownerRemovesFamilyMember() throws Exception {
		MainActivity main = AppTestSupport.loginResident();
		InviteActivity invite = AppTestSupport.openInvite(main);
		String mobile = "13912340004";
		((EditText) invite.findViewById(R.id.tell_phone)).setText(mobile);
		invite.findViewById(R.id.head_service).performClick();
		assertTrue(toastIs("成功"));
		// The stub server records the SMS code it sent to the invited mobile, and that code is
		// used to join as that mobile.
		String code = StubServer.lastSmsCode(mobile);
		InviteCodeActivity join = Robolectric.buildActivity(InviteCodeActivity.class).setup().get();
		AppTestSupport.fillInvitation(join, mobile, code);
		join.findViewById(R.id.commit).performClick();
		next(join, MainActivity.class);
		app().logout();

		main = AppTestSupport.loginResident();
		tab(main, R.id.navig_btn_my);
		shownTab(main).findViewById(R.id.house_family).performClick();
		final MyHouseActivity house = next(main, MyHouseActivity.class);
		final ListView list = (ListView) house.findViewById(R.id.myhouse_listView);
		// Three rows are expected once the new member has joined the house.
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
		layout(house);
		View member = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (text(row, R.id.name).equals("张三")) {
				// The row named 张三 has its delete button hidden, so it cannot be removed here.
				assertEquals(View.GONE, row.findViewById(R.id.button_shanchu).getVisibility());
			} else if (text(row, R.id.name).equals(mobile)) {
				member = row;
			}
		}
		assertNotNull(member);
		// The invited member is listed by mobile and shown as a tenant.
		assertEquals("身份：租户", text(member, R.id.type));
		member.findViewById(R.id.button_shanchu).performClick();
		assertTrue(toastIs("删除成功"));
		assertEquals(2, list.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			// getView with a null convertView builds fresh rows from the adapter's data, so this
			// check does not depend on the laid-out children.
			assertNotEquals(mobile, text(list.getAdapter().getView(i, null, list), R.id.name));
		}
	}

	private static SwitchHouseActivity switchHouse() throws Exception {
		MainActivity main = AppTestSupport.loginResident();
		tab(main, R.id.navig_btn_my);
		shownTab(main).findViewById(R.id.houseqie_button).performClick();
		return next(main, SwitchHouseActivity.class);
	}

	@Test
	public void switchHouseChangesTheCurrentHouse() throws Exception {
		SwitchHouseActivity sw = switchHouse();
		final ListView list = (ListView) sw.findViewById(R.id.house_listView);
		// The resident has two houses, and the first row starts as the current one.
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
		layout(sw);
		assertEquals("当前", text(list.getChildAt(0), R.id.setting_btn));
		assertEquals("龙兴花园 2号楼 301", text(list.getChildAt(1), R.id.borrw_time));
		// Choosing the second house relabels both rows, sets userHouse, and stores the house in
		// the userHouse shared preferences under the same key.
		list.getChildAt(1).findViewById(R.id.setting_btn).performClick();
		assertEquals("当前", text(list.getChildAt(1), R.id.setting_btn));
		assertEquals("设为默认", text(list.getChildAt(0), R.id.setting_btn));
		assertEquals("301", app().userHouse.numberName);
		assertTrue(sw.getSharedPreferences("userHouse", Context.MODE_PRIVATE).getString("userHouse", "").contains("301"));
	}

	@Test
	public void addHouseBindsAnotherHouse() throws Exception {
		// A second account is used here; the switch house screen's head_service opens
		// AddHouseActivity.
		MainActivity main = AppTestSupport.login("13800000002", "123456");
		tab(main, R.id.navig_btn_my);
		shownTab(main).findViewById(R.id.houseqie_button).performClick();
		SwitchHouseActivity sw = next(main, SwitchHouseActivity.class);
		sw.findViewById(R.id.head_service).performClick();
		AddHouseActivity add = next(sw, AddHouseActivity.class);
		AppTestSupport.pick((Spinner) add.findViewById(R.id.city_spinner), "北京市");
		AppTestSupport.pick((Spinner) add.findViewById(R.id.comm_spinner), "龙兴花园");
		AppTestSupport.pick((Spinner) add.findViewById(R.id.build_spinner), "2号楼");
		AppTestSupport.pick((Spinner) add.findViewById(R.id.unit_spinner), "1单元");
		AppTestSupport.pick((Spinner) add.findViewById(R.id.house_spinner), "301");
		AppTestSupport.pick((Spinner) add.findViewById(R.id.selects_pinner), "业主家属");
		((EditText) add.findViewById(R.id.user_name)).setText("张三");
		// The first try leaves the ID card field empty, the second gives wrong last four digits,
		// and only 1234 matches the owner 张三.
		add.findViewById(R.id.next_btn).performClick();
		assertTrue(toastIs("请填写身份证后4位"));
		((EditText) add.findViewById(R.id.yz_idcard)).setText("9999");
		add.findViewById(R.id.next_btn).performClick();
		assertTrue(toastIs("业主姓名或身份证后四位不符"));
		((EditText) add.findViewById(R.id.yz_idcard)).setText("1234");
		add.findViewById(R.id.next_btn).performClick();
		assertTrue(toastIs("添加成功"));
		// head_return closes the switch screen. Reopening it from the my tab must list two houses.
		sw.findViewById(R.id.head_return).performClick();
		tab(main, R.id.navig_btn_my);
		shownTab(main).findViewById(R.id.houseqie_button).performClick();
		final ListView list = (ListView) next(main, SwitchHouseActivity.class).findViewById(R.id.house_listView);
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
	}

	@Test
	public void avatarPickedFromGalleryIsUploaded() throws Exception {
		MainActivity main = AppTestSupport.loginResident();
		tab(main, R.id.navig_btn_my);
		String before = app().user.photoFull;
		java.io.File file = new java.io.File(main.getExternalCacheDir(), "photo.jpg");
		Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		// A real JPEG is written to the cache dir. The Media provider registered under the media
		// authority is given this path as the picked file.
		photo.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		AppTestSupport.Media.picked = file.getAbsolutePath();
		Robolectric.setupContentProvider(AppTestSupport.Media.class, "media");
		shownTab(main).findViewById(R.id.head_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pic_btn_xc).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The gallery result is a content URI under that authority. The upload then runs
		// asynchronously until photoFull changes.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.parse("content://media/external/images/media/7")));
		assertTrue(waitFor(() -> !app().user.photoFull.equals(before)));
		assertTrue(app().user.photoFull.startsWith("http://127.0.0.1:"));
		java.io.InputStream in = new java.net.URL(app().user.photoFull).openStream();
		// A JPEG starts with the byte 0xFF, so the image served at the new address is checked to
		// be JPEG data.
		assertEquals(0xFF, in.read());
		in.close();
	}

	@Test
	public void switchHouseFromRowsNotShownOrRecycled() throws Exception {
		SwitchHouseActivity sw = switchHouse();
		final ListView list = (ListView) sw.findViewById(R.id.house_listView);
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
		// Rows bound as a longer list binds them: the current house's row not drawn yet, then recycled.
		SwitchHouseListViewAdapter rows = new SwitchHouseListViewAdapter(sw, ((SwitchHouseListViewAdapter) list.getAdapter()).resultsList);
		rows.getView(1, null, list).findViewById(R.id.setting_btn).performClick();
		assertEquals("301", app().userHouse.numberName);
		View current = rows.getView(1, null, list);
		// Binding position 0 into the view made for position 1 must relabel its button and
		// retarget its click, so the next click selects house 101.
		rows.getView(0, current, list);
		assertEquals("设为默认", text(current, R.id.setting_btn));
		current.findViewById(R.id.setting_btn).performClick();
		assertEquals("101", app().userHouse.numberName);
		assertEquals("当前", text(current, R.id.setting_btn));
	}

	/** A finger's tap: a click only where the view takes clicks. */
	private static void touch(View v) {
		// Sends down then up at (1,1), 50 ms apart, through the view's touch handling. This gives
		// a click only if the view accepts clicks, unlike performClick, which calls a set listener
		// regardless.
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0);
		v.dispatchTouchEvent(down);
		v.dispatchTouchEvent(up);
		idle();
	}

	/** The pull-to-refresh header is hidden again: the refresh has ended. */
	private static boolean refreshed(ViewGroup v) {
		// The header is the first child; a negative top margin means it has been pushed back out
		// of view.
		return ((ViewGroup.MarginLayoutParams) v.getChildAt(0).getLayoutParams()).topMargin < 0;
	}

	@Test
	public void noticeRowOpensOnlyALoadedNotice() throws Exception {
		MainActivity main;
		// The notices load fails on login, so the notice row has nothing to open and touching it
		// starts no activity.
		try (AutoCloseable f = ServerFaults.networkError(AppTestSupport.SERVER, "push/findPushInfoByPage.htm")) {
			main = AppTestSupport.loginResident();
			assertTrue(toastIs("网络连接失败，请检查网络"));
		}
		View home = shownTab(main), row = home.findViewById(R.id.inform_linear);
		ViewGroup refresh = (ViewGroup) home.findViewById(R.id.pullRefreshScrollView);
		touch(row);
		assertNull(shadowOf(main).getNextStartedActivity());
		AppTestSupport.pull(refresh);
		assertTrue(toastIs("刷新成功"));
		// A refresh that fails afterwards keeps the notice loaded before, so the row still opens
		// OnlineBuyActivity.
		try (AutoCloseable f = ServerFaults.networkError(AppTestSupport.SERVER, "push/findPushInfoByPage.htm")) {
			AppTestSupport.pull(refresh);
			assertTrue(waitFor(() -> refreshed(refresh)));
		}
		assertEquals("网络连接失败，请检查网络", AppTestSupport.latestToast());
		touch(row);
		assertEquals(OnlineBuyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Emptying the stub's notices table makes the next refresh return none, and the row then
		// opens nothing. The finally block puts the rows back even if an assertion fails.
		List<Map<String, Object>> notices = AppTestSupport.table("notices");
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(notices);
		notices.clear();
		try {
			AppTestSupport.pull(refresh);
			assertTrue(waitFor(() -> refreshed(refresh)));
			touch(row);
			assertNull(shadowOf(main).getNextStartedActivity());
		} finally {
			notices.addAll(all);
		}
	}

	/** The main screen closes while its tabs still wait for their slides; the late answers are dropped. */
	@Test
	public void tabsClosedBeforeTheirSlidesArrive() throws Exception {
		AppTestSupport.loginResident();
		// The screen is destroyed right after its tabs start loading. Settling then runs the
		// answers that arrive late, and the test passes only if none of them throws.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.get().findViewById(R.id.navig_btn_life).performClick();
		c.get().getSupportFragmentManager().executePendingTransactions();
		c.get().findViewById(R.id.navig_btn_setting).performClick();
		c.get().getSupportFragmentManager().executePendingTransactions();
		c.pause().stop().destroy();
		AppTestSupport.settle();
	}

	@Test
	public void avatarTakenWithCameraIsUploaded() throws Exception {
		MainActivity main = AppTestSupport.loginResident();
		tab(main, R.id.navig_btn_my);
		String before = app().user.photoFull;
		Robolectric.setupContentProvider(AppTestSupport.Media.class, "media");
		shownTab(main).findViewById(R.id.head_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pic_btn_pz).performClick();
		Intent take = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
		Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		// The camera intent names an output file in EXTRA_OUTPUT. The test writes the photo to
		// that path before returning RESULT_OK with an empty intent.
		try (FileOutputStream out = new FileOutputStream(((Uri) take.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(main).receiveResult(take, Activity.RESULT_OK, new Intent());
		assertTrue(waitFor(() -> !app().user.photoFull.equals(before)));
	}
}
