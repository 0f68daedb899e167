package com.belvirix.bbk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belvirix.stubserver.StubServer;

import java.io.IOException;
import java.util.concurrent.Callable;

/** Starts the replacement backend once and points the app's server setting at it. */
public final class AppTestSupport {
	public static final StubServer SERVER;

	static {
		try {
			SERVER = StubServer.start(0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("bbk.server", "http://127.0.0.1:" + SERVER.port());
	}

	private AppTestSupport() {
	}

	/** Call before the app's classes load, e.g. in a @Before. */
	public static void start() {
	}

	/** Runs the main looper until the condition holds (background work posts its results there). */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}
}
