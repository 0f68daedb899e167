package com.belvirix.bbk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvirix.bbk.activity.LoginActivity;
import com.belvirix.bbk.activity.MainActivity;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.longxing.R;
import com.belvirix.stubserver.StubServer;
import com.lanrilor.img.ZImgLoaders;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/** Starts the replacement backend once, points the app's server setting at it, and drives screens. */
public final class AppTestSupport {
	public static final StubServer SERVER;

	static {
		try {
			// Port 0 lets the system choose a free port.
			SERVER = StubServer.start(0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// Set in the static block, so it is in place before any case runs and before app classes
		// read it.
		System.setProperty("bbk.server", "http://127.0.0.1:" + SERVER.port());
	}

	private AppTestSupport() {
	}

	/**
	 * Call before the app's classes load, e.g. in a @Before: puts the replacement server's store
	 * back to its seeded state, so no case sees what an earlier one stored.
	 */
	public static void start() {
		try {
			Object st = store();
			// Every List field is emptied and its next counter reset to 1, so seeded ids are the
			// same in every case. Map fields are emptied. Then seed refills both.
			for (Field t : st.getClass().getDeclaredFields()) {
				t.setAccessible(true);
				if (t.get(st) instanceof List) {
					((List<?>) t.get(st)).clear();
					Field next = t.getType().getDeclaredField("next");
					next.setAccessible(true);
					next.setInt(t.get(st), 1);
				} else if (t.get(st) instanceof Map) {
					((Map<?, ?>) t.get(st)).clear();
				}
			}
			Method seed = st.getClass().getDeclaredMethod("seed");
			seed.setAccessible(true);
			seed.invoke(st);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs the main looper until the condition holds once the app's background work has ended
	 * (background work posts its results there).
	 */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up after 15 seconds and returns false, so callers assert on the result.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			settle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/**
	 * Waits until no request or image load of the app runs and the main looper has nothing left to
	 * do, seen twice in a row, so that the next step starts after all work of the previous one.
	 */
	public static void settle() throws Exception {
		long end = System.currentTimeMillis() + 15000;
		// Needs two quiet rounds in a row. A single quiet check can fall between a thread ending
		// and its result being posted.
		for (int quiet = 0; quiet < 2;) {
			shadowOf(Looper.getMainLooper()).idle();
			String busy = backgroundWork();
			quiet = busy.isEmpty() && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
			// Fails only when work is still running after 15 seconds.
			assertTrue("background work still running: " + busy, quiet > 0 || System.currentTimeMillis() < end);
			if (quiet < 2) {
				Thread.sleep(20);
			}
		}
	}

	/** The app's threads (ZDevAsyncExecutor, AsyncExecutor, loopj) still running, and pending image loads. */
	private static String backgroundWork() throws Exception {
		StringBuilder b = new StringBuilder();
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			// App work means unnamed "Thread-n" threads, or any thread with app or library frames
			// on its stack.
			boolean app = e.getKey().getName().matches("Thread-\\d+");
			for (StackTraceElement f : e.getValue())
				app |= f.getClassName().matches("(com\\.belvirix\\.bbk|com\\.lanrilor|com\\.loopj)\\..*");
			// The current thread is left out, because its own stack holds com.belvirix.bbk frames.
			if (app && e.getKey() != Thread.currentThread())
				b.append(e.getKey().getName()).append(' ');
		}
		Field f = ZImgLoaders.class.getDeclaredField("pool");
		f.setAccessible(true);
		ThreadPoolExecutor images = (ThreadPoolExecutor) f.get(null);
		// Queued image loads count as busy, as well as running ones.
		if (images.getActiveCount() > 0 || !images.getQueue().isEmpty())
			b.append("image loads");
		return b.toString();
	}

	/** Waits for the screen that {@code from} starts, checks its class and opens it. */
	public static <T extends Activity> T next(final Activity from, Class<T> type) throws Exception {
		final Intent[] started = new Intent[1];
		// Each call takes the started intent off the shadow, so the first non-null one is kept.
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), started[0]);
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		// Built with the started intent, so its extras reach the new screen.
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/**
	 * Logs out whoever is logged in (the login screen opens the main screen for a held user), logs
	 * in on the login screen, as a person would, and returns the main screen.
	 */
	public static MainActivity login(String mobile, String password) throws Exception {
		((AppContext) AppContext.getInstance()).logout();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.user_phone)).setText(mobile);
		((EditText) login.findViewById(R.id.user_psw)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		return next(login, MainActivity.class);
	}

	/** The seeded verified resident (see README). */
	public static MainActivity loginResident() throws Exception {
		return login("13800000001", "123456");
	}

	/** The text of the latest toast, shown by the framework's NewDataToast or a plain Toast. */
	public static String latestToast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		// NewDataToast puts its text in a custom view. A plain toast has no toast_message, so it
		// falls back.
		if (toast.getView() != null && toast.getView().findViewById(R.id.toast_message) != null) {
			return ((TextView) toast.getView().findViewById(R.id.toast_message)).getText().toString();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** Picks the entry with this text in a spinner once it is listed, as a person choosing it. */
	public static void pick(final android.widget.Spinner spinner, final String text) throws Exception {
		final int[] at = { -1 };
		waitFor(() -> {
			for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
				// Items are matched with equals against the text. The last match wins.
				if (text.equals(spinner.getAdapter().getItem(i))) {
					at[0] = i;
				}
			}
			return at[0] >= 0;
		});
		assertNotEquals("no " + text + " listed", -1, at[0]);
		// Idling lets the selection listener run before the next step.
		spinner.setSelection(at[0], false);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the "me" tab of the main screen and from it the invite screen. */
	public static com.belvirix.bbk.activity.InviteActivity openInvite(MainActivity main) throws Exception {
		main.findViewById(R.id.navig_btn_my).performClick();
		// Lets the tab switch lay out before invite_btn is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.invite_btn).performClick();
		return next(main, com.belvirix.bbk.activity.InviteActivity.class);
	}

	/** Fills the invitation-code registration: mobile, the texted code, the invitation code and a password. */
	public static void fillInvitation(Activity screen, String mobile, String invitation) throws Exception {
		((EditText) screen.findViewById(R.id.telephone)).setText(mobile);
		// The earlier code is remembered, so the wait is for a newly sent one.
		final String before = StubServer.lastSmsCode(mobile);
		screen.findViewById(R.id.code).performClick();
		waitFor(() -> StubServer.lastSmsCode(mobile) != null && !StubServer.lastSmsCode(mobile).equals(before));
		((EditText) screen.findViewById(R.id.validateCode)).setText(StubServer.lastSmsCode(mobile));
		((EditText) screen.findViewById(R.id.invitationCode)).setText(invitation);
		((EditText) screen.findViewById(R.id.passwrold)).setText("abc123");
		((EditText) screen.findViewById(R.id.passwroldConfirm)).setText("abc123");
	}

	/** Pulls a PullRefreshView down past its header and lets go, as a person's finger would. */
	public static void pull(View v) {
		long t = SystemClock.uptimeMillis();
		// The finger moves from y 10 to 400, 50 ms per step, well past the header, then lifts.
		int[] ys = { 10, 200, 400, 400 };
		int[] acts = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 50, acts[i], 100, ys[i], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/**
	 * Drags a list to its last row, as a finger would, and lets it lay out, so a load-more footer
	 * comes into view. (setSelection would keep the footer selected, and the list would follow it
	 * to the end whenever rows are added.)
	 */
	public static void scrollToEnd(ListView list) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Stops when the list cannot scroll further down, or after 100 screen heights.
		for (int i = 0; i < 100 && list.canScrollList(1); i++) {
			list.scrollListBy(list.getHeight());
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Pulls a list that shows more than a page back to its first page, then loads on to rows again. */
	public static void refreshThenLoadMore(ListView rows, int rowCount) throws Exception {
		rows.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		pull((View) rows.getParent());
		// Minus the footer row: a refresh leaves the first page of 20 rows.
		assertTrue(waitFor(() -> rows.getAdapter().getCount() - 1 == 20));
		scrollToEnd(rows);
		assertTrue(waitFor(() -> rows.getAdapter().getCount() - 1 == rowCount));
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * The last toast that toastIs accepted. Static, so it carries over between cases.
	 */
	private static Toast seen;

	/** Waits for a toast with this text newer than the one the previous call saw. */
	public static boolean toastIs(String text) throws Exception {
		// The toast is compared by identity, so the same text shown twice still needs a new toast.
		boolean shown = waitFor(() -> ShadowToast.getLatestToast() != seen && text.equals(latestToast()));
		seen = ShadowToast.getLatestToast();
		return shown;
	}

	/** Row i of a list or grid, as its adapter binds it. */
	public static View row(AdapterView<?> list, int i) {
		// With no view to reuse, each call binds a fresh row, not the one on screen.
		return list.getAdapter().getView(i, null, list);
	}

	/** The text at id of every row, footers left out. */
	public static List<String> texts(AdapterView<?> list, int id) {
		List<String> l = new ArrayList<String>();
		// Footers sit at the end of the adapter, so subtracting them drops the last rows.
		int n = list.getAdapter().getCount() - (list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0);
		for (int i = 0; i < n; i++)
			l.add(text(row(list, i), id));
		return l;
	}

	public static String fetch(String url) throws Exception {
		try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
			// The \A delimiter reads the whole body as one token. An empty body throws.
			return s.useDelimiter("\\A").next();
		}
	}

	private static Object store() throws ReflectiveOperationException {
		Field f = StubServer.class.getDeclaredField("store");
		f.setAccessible(true);
		return f.get(SERVER);
	}

	/** A table of the replacement server's store, to add the rows a case needs (removed again after it). */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> table(String name) throws Exception {
		Object st = store();
		Field t = st.getClass().getDeclaredField(name);
		t.setAccessible(true);
		return (List<Map<String, Object>>) t.get(st);
	}

	/** Adds a copy of row from, with the given keys and values changed, and returns it. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> addLike(List<Map<String, Object>> table, int from, Object... kv) throws Exception {
		// The row's own copy method is used, so the source row is left unchanged.
		Method copy = table.get(from).getClass().getDeclaredMethod("copy");
		copy.setAccessible(true);
		Map<String, Object> r = (Map<String, Object>) copy.invoke(table.get(from));
		// kv alternates key and value. An odd length throws.
		for (int i = 0; i < kv.length; i += 2)
			r.put((String) kv[i], kv[i + 1]);
		table.add(r);
		return r;
	}

	/** Taps the button with this text in the latest dialog. */
	public static void tapDialog(String text) {
		View b = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		assertNotNull("no button " + text, b);
		b.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View withText(View v, String text) {
		// Only shown views match, so a hidden button with the same text is never tapped. The first
		// match depth-first wins.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = withText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Stand-in for the phone's media provider: scans a file as itself; a picked image is at {@code picked}. */
	public static class Media extends ContentProvider {
		public static String picked;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			// The file's own path is returned as its scanned URI.
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		@Override
		public Cursor query(Uri uri, String[] proj, String sel, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			// One row for any query, holding picked, which may be null.
			c.addRow(new Object[] { picked });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String sel, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String sel, String[] args) {
			return 0;
		}
	}
}
