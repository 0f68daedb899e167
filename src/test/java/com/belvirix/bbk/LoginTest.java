package com.belvirix.bbk;

import static org.junit.Assert.assertNotNull;

import com.belvirix.bbk.app.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Before
	public void setUp() {
		AppTestSupport.start();
	}

	@Test
	public void seededResidentReachesMain() throws Exception {
		AppTestSupport.loginResident();
		assertNotNull(((AppContext) AppContext.getInstance()).userHouse);
	}
}
