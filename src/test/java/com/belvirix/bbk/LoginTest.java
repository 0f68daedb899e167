/*
 * Robolectric tests of the sign-in flow. They cover the launcher intent resolving to the welcome
 * screen, which starts nothing until two seconds of main-looper time pass and then opens the login
 * screen. They also cover a seeded resident's login leaving a house on AppContext, and a login
 * answered with an empty house list leading to the tourist screen. Every case starts through
 * AppTestSupport.start and ends with AppTestSupport.settle.
 */
package com.belvirix.bbk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.belvirix.bbk.activity.LoginActivity;
import com.belvirix.bbk.activity.TouristActivity;
import com.belvirix.bbk.activity.WelcomeActivity;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.longxing.R;
import com.belvirix.stubserver.ServerFaults;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Before
	public void setUp() {
		AppTestSupport.start();
	}

	@After
	public void settle() throws Exception {
		AppTestSupport.settle();
	}

	@Test
	public void launcherShowsWelcomeThenLogin() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
		// Right after setup nothing has been started yet, so the welcome delay depends on the
		// looper time advanced next.
		assertNull(shadowOf(welcome).getNextStartedActivity());
		// Robolectric's idleFor moves the paused main looper's clock forward and runs the tasks
		// due by then, so the welcome screen's wait must be at most two seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		AppTestSupport.next(welcome, LoginActivity.class);
	}

	@Test
	public void seededResidentReachesMain() throws Exception {
		AppTestSupport.loginResident();
		assertNotNull(((AppContext) AppContext.getInstance()).userHouse);
	}

	@Test
	public void accountWithoutHouseOpensTouristScreen() throws Exception {
		// Stubbed login answer with header state "0000" and an empty rhUserHouseList, which is an
		// account without a house.
		String user = "{\"header\":{\"state\":\"0000\",\"msg\":\"\"},\"data\":{\"regUserId\":\"1\","
				+ "\"mobileNo\":\"13800000001\",\"rhUserHouseList\":[]}}";
		// The login tap and the wait for TouristActivity stay inside this block, so the request is
		// made while the stubbed body is in force.
		try (AutoCloseable f = ServerFaults.body(AppTestSupport.SERVER, "regUser/login.htm", user)) {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			((EditText) login.findViewById(R.id.user_phone)).setText("13800000001");
			((EditText) login.findViewById(R.id.user_psw)).setText("123456");
			login.findViewById(R.id.login_btn).performClick();
			AppTestSupport.next(login, TouristActivity.class);
		}
		// The user from the stubbed answer is stored even though no house is, so the mobile number
		// is read back from AppContext.
		assertEquals("13800000001", ((AppContext) AppContext.getInstance()).user.mobileNo);
		assertNull(((AppContext) AppContext.getInstance()).userHouse);
	}
}
