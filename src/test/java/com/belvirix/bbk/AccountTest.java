/*
 * Robolectric tests that drive the account screens through their views, as a user would: login,
 * three-step registration, password recovery, invitation codes and the house pickers. Each case
 * runs against StubServer, whose store is reset before the case. AppTestSupport helpers wait for
 * background requests and the main looper, so each check sees the state after all work from the
 * preceding tap.
 */
package com.belvirix.bbk;

import static com.belvirix.bbk.AppTestSupport.type;
import static com.belvirix.bbk.AppTestSupport.toastIs;
import static com.belvirix.bbk.AppTestSupport.fetch;
import static com.belvirix.bbk.AppTestSupport.latestToast;
import static com.belvirix.bbk.AppTestSupport.next;
import static com.belvirix.bbk.AppTestSupport.pick;
import static com.belvirix.bbk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvirix.bbk.activity.AddHouseActivity;
import com.belvirix.bbk.activity.InviteActivity;
import com.belvirix.bbk.activity.InviteCodeActivity;
import com.belvirix.bbk.activity.LoginActivity;
import com.belvirix.bbk.activity.MainActivity;
import com.belvirix.bbk.activity.OnlineBuyActivity;
import com.belvirix.bbk.activity.RegisterActivity;
import com.belvirix.bbk.activity.RegisterThreeActivity;
import com.belvirix.bbk.activity.RegisterTwoActivity;
import com.belvirix.bbk.activity.TouristActivity;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.longxing.R;
import com.belvirix.stubserver.ServerFaults;
import com.belvirix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;


@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Before
	public void setUp() {
		// Puts the server's store back to its seeded state, so accounts and codes made by one case
		// are absent in the next.
		AppTestSupport.start();
	}

	@After
	public void settle() throws Exception {
		// Waits until no request, image load or main-looper task is left, so work started by this
		// case cannot run into the next.
		AppTestSupport.settle();
	}

	private static void tap(Activity a, int id) {
		// Calls the view's click handling directly, without touch events.
		a.findViewById(id).performClick();
	}

	private static LoginActivity loginScreen() {
		// setup takes the activity through create, start and resume, so its views and listeners
		// are ready.
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@Test
	public void loginFormChecksItsFields() throws Exception {
		LoginActivity login = loginScreen();
		// Seven digits fail the phone check before the password is looked at.
		type(login, R.id.user_phone, "1380000");
		type(login, R.id.user_psw, "123456");
		tap(login, R.id.login_btn);
		assertTrue(toastIs("请填写正确的手机号码"));
		type(login, R.id.user_phone, "13800000001");
		type(login, R.id.user_psw, "");
		tap(login, R.id.login_btn);
		assertTrue(toastIs("请输入密码"));
		// Neither refusal may leave the login screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordIsRefusedAndCleared() throws Exception {
		LoginActivity login = loginScreen();
		type(login, R.id.user_phone, "13800000001");
		// Uses the seeded resident's number with a password other than the seeded 123456.
		type(login, R.id.user_psw, "654321");
		tap(login, R.id.login_btn);
		assertTrue(toastIs("登录失败，请重新输入"));
		// The password field is emptied after the server refuses the login.
		assertEquals("", ((EditText) login.findViewById(R.id.user_psw)).getText().toString());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void registerWithHouseThenLogIn() throws Exception {
		LoginActivity login = loginScreen();
		// Registration runs over three screens: house choice, owner check, then phone, code and
		// password.
		tap(login, R.id.user_register_btn);
		RegisterActivity reg = next(login, RegisterActivity.class);
		pick((Spinner) reg.findViewById(R.id.city_spinner), "北京市");
		pick((Spinner) reg.findViewById(R.id.comm_spinner), "龙兴花园");
		pick((Spinner) reg.findViewById(R.id.build_spinner), "1号楼");
		pick((Spinner) reg.findViewById(R.id.unit_spinner), "2单元");
		pick((Spinner) reg.findViewById(R.id.house_spinner), "201");
		tap(reg, R.id.next_btn);
		RegisterTwoActivity two = next(reg, RegisterTwoActivity.class);
		type(two, R.id.yz_name, "赵六");
		type(two, R.id.yz_idcard, "8888");
		tap(two, R.id.next_btn);
		RegisterThreeActivity three = next(two, RegisterThreeActivity.class);
		String mobile = "13912340001";
		type(three, R.id.telephone, mobile);
		tap(three, R.id.code);
		// The code button turns into a countdown and stops taking clicks while it runs.
		assertTrue(waitFor(() -> ((TextView) three.findViewById(R.id.code)).getText().toString().startsWith("重新发送(")));
		assertTrue(!three.findViewById(R.id.code).isClickable());
		assertTrue(waitFor(() -> StubServer.lastSmsCode(mobile) != null));
		// Reads back from StubServer the code the server recorded as texted to this number.
		type(three, R.id.validateCode, StubServer.lastSmsCode(mobile));
		type(three, R.id.nickname, "小赵");
		type(three, R.id.passwrold, "abc123");
		type(three, R.id.passwroldConfirm, "abc123");
		tap(three, R.id.commit);
		// A finished registration goes back to the login screen rather than logging in.
		LoginActivity again = next(three, LoginActivity.class);
		type(again, R.id.user_phone, mobile);
		type(again, R.id.user_psw, "abc123");
		tap(again, R.id.login_btn);
		// A new, unverified account lands on the tourist screen with a toast saying it is not yet
		// verified. The app still holds the registered house 201 with user type 0.
		next(again, TouristActivity.class);
		assertEquals("该账号还没认证，请联系物业...", latestToast());
		assertEquals("201", ((AppContext) AppContext.getInstance()).userHouse.numberName);
		assertEquals("0", ((AppContext) AppContext.getInstance()).userHouse.userTypeId);
	}

	@Test
	public void registrationChecksItsFields() throws Exception {
		// Passes the house id the first screen would send, so the second screen can be opened on
		// its own.
		Intent in = new Intent().putExtra("numberId", "2");
		RegisterTwoActivity two = Robolectric.buildActivity(RegisterTwoActivity.class, in).setup().get();
		tap(two, R.id.next_btn);
		assertTrue(toastIs("业主姓名不能为空"));
		type(two, R.id.yz_name, "赵六");
		// Two digits are refused locally; four are accepted.
		type(two, R.id.yz_idcard, "88");
		tap(two, R.id.next_btn);
		assertTrue(toastIs("输入不合法"));
		type(two, R.id.yz_idcard, "8888");
		tap(two, R.id.next_btn);
		RegisterThreeActivity three = next(two, RegisterThreeActivity.class);
		type(three, R.id.telephone, "123");
		tap(three, R.id.code);
		assertTrue(toastIs("请输入正确的手机号码"));
		type(three, R.id.telephone, "13912340002");
		// This code was never sent. Local checks run first, in order: empty password, then
		// mismatched confirmation. Only after both pass does the server reject the code.
		type(three, R.id.validateCode, "000000");
		type(three, R.id.nickname, "小赵");
		tap(three, R.id.commit);
		assertTrue(toastIs("请输入密码"));
		type(three, R.id.passwrold, "abc123");
		type(three, R.id.passwroldConfirm, "abc124");
		tap(three, R.id.commit);
		assertTrue(toastIs("密码输入不一致"));
		type(three, R.id.passwroldConfirm, "abc123");
		tap(three, R.id.commit);
		assertTrue(toastIs("验证码错误"));
		assertNull(shadowOf(three).getNextStartedActivity());
	}

	@Test
	public void forgottenPasswordIsSentByText() throws Exception {
		LoginActivity login = loginScreen();
		tap(login, R.id.passworld);
		// Tapping forgotten password with an empty phone field fails the local phone check.
		assertTrue(toastIs("请填写正确的手机号码"));
		type(login, R.id.user_phone, "13911110000");
		tap(login, R.id.passworld);
		// A well-formed number with no account is refused by the server.
		assertTrue(toastIs("该手机号未注册"));
		type(login, R.id.user_phone, "13800000002");
		tap(login, R.id.passworld);
		assertTrue(toastIs("密码已发至手机"));
		// The server texts the account's password, so the last text recorded for the number is the
		// seeded password itself.
		assertEquals("123456", StubServer.lastSmsCode("13800000002"));
	}

	@Test
	public void exitDialogClosesTheApp() throws Exception {
		LoginActivity login = loginScreen();
		login.onBackPressed();
		// Back opens an exit dialog; cancelling keeps the screen, and confirming finishes it.
		AppTestSupport.tapDialog("取消");
		assertTrue(!login.isFinishing());
		login.onBackPressed();
		AppTestSupport.tapDialog("退出");
		assertTrue(login.isFinishing());
	}

	@Test
	public void touristReadsAboutPage() throws Exception {
		LoginActivity login = loginScreen();
		tap(login, R.id.tourist_btn);
		TouristActivity tourist = next(login, TouristActivity.class);
		tap(tourist, R.id.guanyu_btn);
		OnlineBuyActivity about = next(tourist, OnlineBuyActivity.class);
		assertEquals("关于", ((TextView) about.findViewById(R.id.head_title)).getText().toString());
		// The web view only records the url it was asked to load, so the page is fetched over HTTP
		// to check its text.
		String url = shadowOf((android.webkit.WebView) about.findViewById(R.id.detail_web_view)).getLastLoadedUrl();
		assertTrue(fetch(url).contains("龙兴社区服务平台"));
	}

	@Test
	public void invitedFamilyMemberRegistersWithCode() throws Exception {
		MainActivity main = AppTestSupport.loginResident();
		InviteActivity invite = AppTestSupport.openInvite(main);
		// A three-digit number is refused before anything is sent.
		type(invite, R.id.tell_phone, "139");
		tap(invite, R.id.head_service);
		assertTrue(toastIs("请输入正确的被邀请人手机号"));
		String mobile = "13912340003";
		type(invite, R.id.tell_phone, mobile);
		tap(invite, R.id.head_service);
		assertTrue(toastIs("成功"));
		// A sent invitation clears the phone field.
		assertEquals("", ((EditText) invite.findViewById(R.id.tell_phone)).getText().toString());
		// The invitation code is what the server texted to the invited number.
		String code = StubServer.lastSmsCode(mobile);
		((AppContext) AppContext.getInstance()).logout();

		// Logout came first because the login screen skips to the main screen while a user is
		// held.
		LoginActivity login = loginScreen();
		tap(login, R.id.user_register_btn);
		RegisterActivity reg = next(login, RegisterActivity.class);
		tap(reg, R.id.code_btn);
		InviteCodeActivity byCode = next(reg, InviteCodeActivity.class);
		tap(byCode, R.id.commit);
		assertTrue(toastIs("请输入电话号码"));
		// Fills a wrong invitation code with a valid phone and texted code, then blanks the
		// passwords, to show the password check comes before the server's code check.
		AppTestSupport.fillInvitation(byCode, mobile, "000000");
		type(byCode, R.id.passwrold, "");
		type(byCode, R.id.passwroldConfirm, "");
		tap(byCode, R.id.commit);
		assertTrue(toastIs("请输入密码"));
		type(byCode, R.id.passwrold, "abc123");
		type(byCode, R.id.passwroldConfirm, "abc123");
		tap(byCode, R.id.commit);
		// With passwords filled, the wrong invitation code is rejected.
		assertTrue(toastIs("邀请码无效"));
		type(byCode, R.id.invitationCode, code);
		tap(byCode, R.id.commit);
		// A valid invitation logs the new member straight in, with no verification step, and the
		// held house must be 101.
		next(byCode, MainActivity.class);
		assertEquals(mobile, ((AppContext) AppContext.getInstance()).user.mobileNo);
		assertEquals("101", ((AppContext) AppContext.getInstance()).userHouse.numberName);
	}

	@Test
	public void registrationChecksTheOwnerOfAnApprovedHouse() throws Exception {
		// Opens house 1 with owner details that do not match the server's record. The mismatch is
		// reported only at the last screen's commit, after a real texted code.
		RegisterTwoActivity two = Robolectric.buildActivity(RegisterTwoActivity.class, new Intent().putExtra("numberId", "1")).setup().get();
		type(two, R.id.yz_name, "张三");
		type(two, R.id.yz_idcard, "9999");
		tap(two, R.id.next_btn);
		RegisterThreeActivity three = next(two, RegisterThreeActivity.class);
		String mobile = "13912340006";
		type(three, R.id.telephone, mobile);
		tap(three, R.id.code);
		assertTrue(waitFor(() -> StubServer.lastSmsCode(mobile) != null));
		type(three, R.id.validateCode, StubServer.lastSmsCode(mobile));
		type(three, R.id.nickname, "小张");
		type(three, R.id.passwrold, "abc123");
		type(three, R.id.passwroldConfirm, "abc123");
		tap(three, R.id.commit);
		assertTrue(toastIs("业主姓名或身份证后四位不符"));
		assertNull(shadowOf(three).getNextStartedActivity());
	}

	/** Picks the house 1号楼 2单元 201, then a building without units, then a city without communities. */
	private static void emptyLevelsLeaveNoHouse(Class<? extends Activity> type) throws Exception {
		// Rows added to the shared store tables are removed again in finally, even when an
		// assertion fails.
		List<Map<String, Object>> cities = AppTestSupport.table("cities"), buildings = AppTestSupport.table("buildings");
		// These are copies of row 0 with only id and name changed, so the new city has no
		// communities and the new building no units.
		Map<String, Object> city = AppTestSupport.addLike(cities, 0, "cityId", "99", "cityName", "上海市");
		Map<String, Object> building = AppTestSupport.addLike(buildings, 0, "buildingId", "99", "buildingName", "3号楼");
		try {
			Activity a = Robolectric.buildActivity(type).setup().get();
			pick((Spinner) a.findViewById(R.id.city_spinner), "北京市");
			pick((Spinner) a.findViewById(R.id.comm_spinner), "龙兴花园");
			pick((Spinner) a.findViewById(R.id.build_spinner), "1号楼");
			pick((Spinner) a.findViewById(R.id.unit_spinner), "2单元");
			pick((Spinner) a.findViewById(R.id.house_spinner), "201");
			// Switching to the building without units must clear the unit and house choices, so
			// next asks for a house number.
			pick((Spinner) a.findViewById(R.id.build_spinner), "3号楼");
			tap(a, R.id.next_btn);
			assertTrue(toastIs("请选择门牌号"));
			// While this fault is open the community list request fails, so choosing the new city
			// shows the network toast and leaves no community chosen.
			try (AutoCloseable f = ServerFaults.networkError(AppTestSupport.SERVER, "params/findCellListByCity.htm")) {
				pick((Spinner) a.findViewById(R.id.city_spinner), "上海市");
				assertTrue(toastIs("网络连接失败，请检查网络"));
			}
			tap(a, R.id.next_btn);
			assertTrue(toastIs("请选择社区"));
			pick((Spinner) a.findViewById(R.id.city_spinner), "北京市");
			pick((Spinner) a.findViewById(R.id.comm_spinner), "龙兴花园");
			// Back to a full chain, then to the new city: the community spinner must empty, and
			// next must again ask for a community.
			pick((Spinner) a.findViewById(R.id.city_spinner), "上海市");
			assertTrue(waitFor(() -> ((Spinner) a.findViewById(R.id.comm_spinner)).getChildCount() == 0));
			tap(a, R.id.next_btn);
			assertTrue(toastIs("请选择社区"));
			assertNull(shadowOf(a).getNextStartedActivity());
		} finally {
			cities.remove(city);
			buildings.remove(building);
		}
	}

	@Test
	public void emptyLevelsLeaveNoHouseToRegisterOrAdd() throws Exception {
		// Both screens use the same spinner ids and checks.
		emptyLevelsLeaveNoHouse(RegisterActivity.class);
		emptyLevelsLeaveNoHouse(AddHouseActivity.class);
	}

	@Test
	public void codeCanBeAskedAgainAfterAnEmptyAnswer() throws Exception {
		Activity[] screens = { Robolectric.buildActivity(InviteCodeActivity.class).setup().get(),
				Robolectric.buildActivity(RegisterThreeActivity.class).setup().get() };
		for (Activity a : screens) {
			TextView code = (TextView) a.findViewById(R.id.code);
			type(a, R.id.telephone, "13912340007");
			// An empty answer to the code request must give the button back at once, reading 重新发送
			// and clickable, instead of starting the countdown.
			try (AutoCloseable f = ServerFaults.body(AppTestSupport.SERVER, "regUser/createRegCode.htm", "")) {
				tap(a, R.id.code);
				assertTrue(waitFor(() -> code.getText().toString().equals("重新发送") && code.isClickable()));
			}
			// With the fault closed, a second tap starts the countdown.
			tap(a, R.id.code);
			assertTrue(waitFor(() -> code.getText().toString().startsWith("重新发送(")));
			assertTrue(!code.isClickable());
		}
	}
}
