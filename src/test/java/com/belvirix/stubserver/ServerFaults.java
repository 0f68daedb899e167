package com.belvirix.stubserver;

import com.belvirix.bbk.AppTestSupport;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Test-side: makes one path of the running replacement server answer otherwise until the returned
 * handle is closed (use it in try-with-resources); closing waits for the app's requests to end.
 */
public final class ServerFaults {
	private ServerFaults() {
	}

	/** The path fails as a broken connection would: HTTP 404, which the app's HTTP code reads as a network error. */
	public static AutoCloseable networkError(StubServer server, String path) throws Exception {
		// Reaches StubServer's private routes field by name, so renaming that field makes every
		// override fail at run time.
		return override(server, path, q -> null);
	}

	/** The path answers 200 with this body as it is (say "" or text that is no JSON). */
	public static AutoCloseable body(StubServer server, String path, String body) throws Exception {
		return override(server, path, q -> new StubServer.Raw("text/plain", body.getBytes(StandardCharsets.UTF_8)));
	}

	/** The path answers an envelope with this header state and no data. */
	public static AutoCloseable state(StubServer server, String path, String state) throws Exception {
		return override(server, path, q -> StubServer.head(state, "test"));
	}

	@SuppressWarnings("unchecked")
	private static AutoCloseable override(StubServer server, String path, StubServer.Handler handler) throws Exception {
		Field f = StubServer.class.getDeclaredField("routes");
		f.setAccessible(true);
		final Map<String, StubServer.Handler> routes = (Map<String, StubServer.Handler>) f.get(server);
		// Keeps the replaced handler to put back. Overrides of one path only unwind correctly when
		// closed in reverse order, as try-with-resources does.
		final StubServer.Handler old = routes.put(path, handler);
		return () -> {
			// Settles first so that requests the app started during the fault still get the
			// fault's answer.
			AppTestSupport.settle();
			routes.put(path, old);
		};
	}
}
