package com.belvirix.bbk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.belvirix.bbk.activity.LoginActivity;
import com.belvirix.bbk.activity.WelcomeActivity;
import com.belvirix.bbk.app.AppContext;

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

	@Test
	public void launcherShowsWelcomeThenLogin() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
		assertNull(shadowOf(welcome).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		AppTestSupport.next(welcome, LoginActivity.class);
	}

	@Test
	public void seededResidentReachesMain() throws Exception {
		AppTestSupport.loginResident();
		assertNotNull(((AppContext) AppContext.getInstance()).userHouse);
	}
}
