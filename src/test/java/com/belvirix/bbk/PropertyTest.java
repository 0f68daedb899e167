/*
 * Robolectric tests that drive the resident's property screens (repair and complaint forms with
 * photos, their paged lists and detail and rating screens, notices, parcel pickup, and vehicle and
 * visitor passes) against the stub server that AppTestSupport starts. Each test begins on the main
 * screen of a logged-in user. The helpers click buttons, wait for asynchronous loads with waitFor,
 * and step into the activity just started with next. Server state changes either through HTTP form
 * posts in post or through rows added with addLike to lists returned by table, which are removed
 * again in finally blocks. Faults from ServerFaults are held in try-with-resources, so each one
 * covers only the steps inside its block.
 */
package com.belvirix.bbk;

import static com.belvirix.bbk.AppTestSupport.text;
import static com.belvirix.bbk.AppTestSupport.type;
import static com.belvirix.bbk.AppTestSupport.table;
import static com.belvirix.bbk.AppTestSupport.addLike;
import static com.belvirix.bbk.AppTestSupport.latestToast;
import static com.belvirix.bbk.AppTestSupport.next;
import static com.belvirix.bbk.AppTestSupport.pull;
import static com.belvirix.bbk.AppTestSupport.row;
import static com.belvirix.bbk.AppTestSupport.scrollToEnd;
import static com.belvirix.bbk.AppTestSupport.tapDialog;
import static com.belvirix.bbk.AppTestSupport.texts;
import static com.belvirix.bbk.AppTestSupport.toastIs;
import static com.belvirix.bbk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvirix.bbk.activity.ComplaintActivity;
import com.belvirix.bbk.activity.ComplaintListActivity;
import com.belvirix.bbk.activity.DepartmentActivity;
import com.belvirix.bbk.activity.EMSActivity;
import com.belvirix.bbk.activity.FangXingActivity;
import com.belvirix.bbk.activity.HistoryEmsActivity;
import com.belvirix.bbk.activity.InformActivity;
import com.belvirix.bbk.activity.MainActivity;
import com.belvirix.bbk.activity.OnlineBuyActivity;
import com.belvirix.bbk.activity.PassActivity;
import com.belvirix.bbk.activity.PicHuaDongActivity;
import com.belvirix.bbk.activity.RepairsActivity;
import com.belvirix.bbk.activity.RepairsDetailActivity;
import com.belvirix.bbk.activity.RepairsListActivity;
import com.belvirix.bbk.activity.SuitDetailActivity;
import com.belvirix.bbk.adapter.NewFriendGridAdapter;
import com.belvirix.bbk.adapter.RepairsImgFlowAdapter;
import com.belvirix.bbk.adapter.RepairsImgFlowAdapter2;
import com.belvirix.bbk.adapter.SuitImgFlowAdapter;
import com.belvirix.bbk.bean.BBKEms;
import com.belvirix.bbk.bean.BBKFriends;
import com.belvirix.bbk.bean.BBKRepairDetial;
import com.belvirix.bbk.bean.BBKSuitDetial;
import com.belvirix.longxing.R;
import com.belvirix.stubserver.ServerFaults;
import com.lanrilor.custom.view.ZDevListView;
import com.lanrilor.util.ZDevBeanUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PropertyTest {
	/**
	 * Main screen of the latest login; tests that log in as another user reassign it, so open and
	 * fangXing then act for that user.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// The server must be running before loginResident can log in, so start comes first.
		AppTestSupport.start();
		main = AppTestSupport.loginResident();
		Robolectric.setupContentProvider(AppTestSupport.Media.class, "media");
	}

	@After
	public void settle() throws Exception {
		AppTestSupport.settle();
	}

	private <T extends Activity> T open(int button, Class<T> type) throws Exception {
		// Clicks a button on the current main screen and returns the activity that click started,
		// checked against type by next.
		main.findViewById(button).performClick();
		return next(main, type);
	}

	private static String rowText(AdapterView<?> list, int row, int id) {
		// Builds a fresh row view with no convertView, so the text comes from the adapter's data
		// for that position whether or not the row is on screen.
		return text(list.getAdapter().getView(row, null, list), id);
	}

	private static boolean loaded(final AdapterView<?> list) throws Exception {
		// True once the list has an adapter with at least one item; callers assert the result, so
		// a load that never fills the list fails the test.
		return waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
	}

	private static void writeImage(File f) throws Exception {
		// A blank 64x48 RGB PNG is enough to serve as a photo wherever the app reads one.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", f);
	}

	private static void pickPhoto(Activity a, int source) throws Exception {
		// The camera writes to the file named in its request, so its answer carries no intent; the
		// gallery answers with a content URI that the registered media provider serves.
		pickPhoto(a, source, source == R.id.pic_btn_pz ? null : new Intent().setData(Uri.parse("content://media/external/images/media/7")));
	}

	/** Picks a photo, the camera or gallery answering with this intent. */
	private static void pickPhoto(Activity a, int source, Intent answer) throws Exception {
		// The photo grid holds one cell more than the photos picked (three after two photos in the
		// camera-and-gallery test), and its last cell is the one that adds a photo; with no photos
		// the count is 1 and last is 0.
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.wuye_repairs_gv);
		int last = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, last);
		// The add click opens a dialog holding both the camera and gallery buttons; source chooses
		// which one is pressed.
		ShadowDialog.getLatestDialog().findViewById(source).performClick();
		// The intent the app started for that choice, needed both to find the camera's output file
		// and to answer it.
		Intent asked = shadowOf(a).getNextStartedActivity();
		if (source == R.id.pic_btn_pz) {
			// The picture is written to the file the app named in EXTRA_OUTPUT before the result
			// arrives, so the app finds a real image there.
			writeImage(new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		} else {
			File f = new File(a.getFilesDir(), "gallery.png");
			writeImage(f);
			// Media.picked holds the path that the media provider hands back for the gallery URI.
			AppTestSupport.Media.picked = f.getAbsolutePath();
		}
		// The answer may be an empty intent or a URI that resolves to nothing, as the resubmission
		// tests use to cover odd camera and gallery replies.
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, answer);
	}

	private static int photos(Activity a) {
		// Counts every cell of the photo grid, the add cell included.
		return ((AdapterView<?>) a.findViewById(R.id.wuye_repairs_gv)).getAdapter().getCount();
	}

	/** Submits while the server answers with this fault; no screen follows. */
	private static void submitFailing(Activity a, AutoCloseable fault) throws Exception {
		// The fault is closed when this block ends, so only this one submission meets it and later
		// ones reach the server normally.
		try (AutoCloseable f = fault) {
			a.findViewById(R.id.commit_btn).performClick();
			// Waits for the progress dialog of the failed request to close before the fault is
			// lifted.
			assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		}
		// No screen may follow a failed submit, so the form stays open with its text and photos
		// for the next attempt.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** Pulls a list back to its first page; a refresh, then a load-more, that fail show the network error alone and add no rows. */
	static void failedLoadsChangeNothing(ListView rows, String path) throws Exception {
		// Scrolls to the top and idles briefly so the pull gesture starts at the first row.
		rows.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The pull goes to the list's parent, the pull-to-refresh container, and reloads the first
		// page; counts drop one because the adapter holds one item beyond the data rows, so 21
		// items mean 20 rows.
		pull((View) rows.getParent());
		assertTrue(waitFor(() -> rows.getAdapter().getCount() - 1 == 20));
		// A refresh and then a load-more, each while offline, must both end with the network-error
		// toast.
		offline(path, () -> pull((View) rows.getParent()));
		offline(path, () -> scrollToEnd(rows));
		// Neither failed load may change the 20 rows left by the last good refresh.
		assertEquals(20, rows.getAdapter().getCount() - 1);
	}

	private static void offline(String path, Runnable step) throws Exception {
		// The count is taken first, so the wait below only ends on a toast shown after step runs,
		// not on an older one.
		int toasts = ShadowToast.shownToastCount();
		try (AutoCloseable f = ServerFaults.networkError(AppTestSupport.SERVER, path)) {
			step.run();
			assertTrue(waitFor(() -> ShadowToast.shownToastCount() > toasts));
		}
		// Read after the fault closes, the newest toast must still be the network-error message.
		assertEquals("网络连接失败，请检查网络", latestToast());
	}


	private static void chooseType(Activity a, final int pos) throws Exception {
		final Spinner sp = (Spinner) a.findViewById(R.id.spinner_btn);
		// The spinner's adapter is filled asynchronously, so selection waits for it.
		assertTrue(waitFor(() -> sp.getAdapter() != null));
		sp.setSelection(pos);
		// This wait only gives the selection time to land; its result is not checked.
		waitFor(() -> sp.getSelectedItemPosition() == pos);
	}

	/** Posts a form to the replacement server, as another phone or the office would. */
	private static void post(String path, String... kv) throws Exception {
		// kv alternates names and values; post("a", "x", "1", "y", "b c") sends "x=1&y=b+c", since
		// URLEncoder encodes each value (a space becomes "+") while names go unencoded; an odd
		// count throws on kv[i + 1].
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		// The server base comes from the bbk.server system property, followed by the community_api
		// path.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("bbk.server") + "/community_api/" + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(b.toString().getBytes("UTF-8"));
		// Reading the input stream sends the request; the response body must contain "0000".
		assertTrue(new String(readAll(c.getInputStream()), "UTF-8").contains("0000"));
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Reads until read returns -1 at end of stream; with a 4096-byte buffer, 0 cannot come
		// back early.
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	private static int rowWith(AdapterView<?> list, int id, String text) {
		// Returns the first matching row; equals is called on the wanted text, so a row whose
		// field is null just fails to match.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (text.equals(rowText(list, i, id)))
				return i;
		// No match is a test failure that names the missing text.
		throw new AssertionError("no row " + text);
	}

	private static <T extends Activity> T openRow(Activity from, int listId, int textId, String text, Class<T> type) throws Exception {
		AdapterView<?> list = (AdapterView<?>) from.findViewById(listId);
		// The list loads asynchronously, so the wait must come before searching its rows.
		assertTrue(loaded(list));
		int row = rowWith(list, textId, text);
		// The item click uses a fresh view for that row and its position as id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return next(from, type);
	}

	private RepairsListActivity repairList() throws Exception {
		RepairsActivity r = open(R.id.repairs_btn, RepairsActivity.class);
		// The header button on the repair form leads to the user's repair list.
		r.findViewById(R.id.head_service).performClick();
		return next(r, RepairsListActivity.class);
	}

	private static void rate(Activity a, float... stars) {
		// Bars take values in this order, so rate(d, 4, 5) sets rb_service_zl to 4 and
		// rb_service_td to 5, which is why complaintRepliesAndRating expects 5 on rb_service_td.
		int[] bars = { R.id.rb_service_zl, R.id.rb_service_td, R.id.rb_service_js, R.id.rb_service_jg };
		// Fewer values leave the later bars untouched; more than four throw.
		for (int i = 0; i < stars.length; i++)
			((RatingBar) a.findViewById(bars[i])).setRating(stars[i]);
	}

	private static float stars(Activity a, int id) {
		return ((RatingBar) a.findViewById(id)).getRating();
	}

	private static String called(Activity a) {
		// The next started activity must be a call; its data comes back as a string such as "tel:"
		// followed by the number.
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		return call.getData().toString();
	}

	@Test
	public void fileRepairWithoutPhotos() throws Exception {
		RepairsActivity r = open(R.id.repairs_btn, RepairsActivity.class);
		// Picks the third entry of the repair type spinner.
		chooseType(r, 2);
		type(r, R.id.description_et, "阳台灯坏了");
		r.findViewById(R.id.commit_btn).performClick();
		RepairsListActivity list = next(r, RepairsListActivity.class);
		AdapterView<?> rows = (AdapterView<?>) list.findViewById(R.id.repairs_list);
		assertTrue(loaded(rows));
		assertEquals("阳台灯坏了", rowText(rows, 0, R.id.content));
		// The new repair heads the list with the submitted state label.
		assertEquals("已提交", rowText(rows, 0, R.id.zt_btn));
	}

	@Test
	public void fileRepairWithCameraAndGalleryPhotosAndPageThroughThem() throws Exception {
		RepairsActivity r = open(R.id.repairs_btn, RepairsActivity.class);
		// Type index 1 shows as the door-and-window repair type on the detail screen.
		chooseType(r, 1);
		type(r, R.id.description_et, "窗户关不严");
		pickPhoto(r, R.id.pic_btn_pz);
		pickPhoto(r, R.id.pic_btn_xc);
		// Two photos plus the add cell.
		assertEquals(3, ((AdapterView<?>) r.findViewById(R.id.wuye_repairs_gv)).getAdapter().getCount());
		r.findViewById(R.id.commit_btn).performClick();
		RepairsListActivity list = next(r, RepairsListActivity.class);
		RepairsDetailActivity d = openRow(list, R.id.repairs_list, R.id.content, "窗户关不严", RepairsDetailActivity.class);
		final AdapterView<?> photos = (AdapterView<?>) d.findViewById(R.id.repairs_zp);
		assertTrue(loaded(photos));
		// The detail screen lists both uploaded photos.
		assertEquals(2, photos.getAdapter().getCount());
		assertEquals("门窗维修", text(d.getWindow().getDecorView(), R.id.repairs_type));
		// Tapping the first photo opens the swipe viewer, whose title counts pages.
		photos.getAdapter().getView(0, null, photos).findViewById(R.id.flow_item_Img).performClick();
		PicHuaDongActivity pics = next(d, PicHuaDongActivity.class);
		View flow = pics.findViewById(R.id.main_viewflow);
		// A leftward swipe moves from page 1 to page 2; the rightward swipe goes back.
		swipe(flow, -1);
		assertEquals("2  of  2", text(pics.getWindow().getDecorView(), R.id.head_title));
		swipe(flow, 1);
		assertEquals("1  of  2", text(pics.getWindow().getDecorView(), R.id.head_title));
	}

	@Test
	public void repairSentAgainKeepsItsPhotos() throws Exception {
		RepairsActivity r = open(R.id.repairs_btn, RepairsActivity.class);
		chooseType(r, 1);
		type(r, R.id.description_et, "水管漏水");
		// A gallery URI that resolves to no file and a camera reply with an empty intent still
		// leave the grid at 2 cells.
		pickPhoto(r, R.id.pic_btn_xc, new Intent().setData(Uri.parse("content://nothing/1")));
		pickPhoto(r, R.id.pic_btn_pz, new Intent());
		assertEquals(2, photos(r));
		r.findViewById(R.id.commit_btn).performClick();
		// The first submit succeeds and opens the list; the form stays behind it for the
		// resubmissions.
		next(r, RepairsListActivity.class);
		// A second submit fails on the network and opens nothing.
		submitFailing(r, ServerFaults.networkError(AppTestSupport.SERVER, "repair/addRepairWork.htm"));
		type(r, R.id.description_et, "水管又漏水");
		r.findViewById(R.id.commit_btn).performClick();
		// The third submit, with new text, must reach the detail screen with photos still
		// attached.
		RepairsDetailActivity d = openRow(next(r, RepairsListActivity.class), R.id.repairs_list, R.id.content, "水管又漏水", RepairsDetailActivity.class);
		assertTrue(loaded((AdapterView<?>) d.findViewById(R.id.repairs_zp)));
	}

	@Test
	public void complaintSentAgainKeepsItsPhotos() throws Exception {
		ComplaintActivity c = open(R.id.complaint_btn, ComplaintActivity.class);
		chooseType(c, 1);
		type(c, R.id.description_et, "电梯异响");
		pickPhoto(c, R.id.pic_btn_pz, new Intent());
		Uri empty = Uri.parse("content://empty/1");
		// A cursor that reports a column but has no first row makes the gallery URI resolve to
		// nothing.
		shadowOf(c.getContentResolver()).setCursor(empty, new BaseCursor() {
			@Override
			public int getColumnIndexOrThrow(String column) {
				return 0;
			}

			@Override
			public boolean moveToFirst() {
				return false;
			}

			@Override
			public void close() {
			}
		});
		pickPhoto(c, R.id.pic_btn_xc, new Intent().setData(empty));
		assertEquals(2, photos(c));
		c.findViewById(R.id.commit_btn).performClick();
		next(c, ComplaintListActivity.class);
		// Here the failure is an empty response body rather than a network error.
		submitFailing(c, ServerFaults.body(AppTestSupport.SERVER, "suit/addSuitWork.htm", ""));
		type(c, R.id.description_et, "电梯又异响");
		c.findViewById(R.id.commit_btn).performClick();
		SuitDetailActivity d = openRow(next(c, ComplaintListActivity.class), R.id.repairs_list, R.id.content, "电梯又异响", SuitDetailActivity.class);
		assertTrue(loaded((AdapterView<?>) d.findViewById(R.id.repairs_zp)));
	}

	private static void swipe(View v, int dir) {
		long t = SystemClock.uptimeMillis();
		int w = v.getWidth();
		// Leftward swipes run from 90% of the width to 10%: a width of 480 gives x values 432, 240
		// and 48.
		float[] xs = dir < 0 ? new float[] { w * 0.9f, w * 0.5f, w * 0.1f } : new float[] { w * 0.1f, w * 0.5f, w * 0.9f };
		int[] acts = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			// Events are 100 ms apart at y = 10, sharing one down time.
			MotionEvent e = MotionEvent.obtain(t, t + i * 100, acts[i], xs[i], 10, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		// One second of idle lets the fling finish and the title update.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void emptyDescriptionsAreRefused() throws Exception {
		RepairsActivity r = open(R.id.repairs_btn, RepairsActivity.class);
		r.findViewById(R.id.commit_btn).performClick();
		// Each form refuses an empty description with its own toast.
		assertEquals("报修问题描述不能为空", latestToast());
		ComplaintActivity c = open(R.id.complaint_btn, ComplaintActivity.class);
		c.findViewById(R.id.commit_btn).performClick();
		assertEquals("投诉问题描述不能为空", latestToast());
		// Neither refusal starts a screen.
		assertNull(shadowOf(r).getNextStartedActivity());
		assertNull(shadowOf(c).getNextStartedActivity());
	}

	@Test
	public void repairListLoadsMorePages() throws Exception {
		for (int i = 1; i <= 22; i++)
			post("repair/addRepairWork.htm", "typeId", "1", "repairContent", "家属报修" + i, "regUserId", "2", "numberId", "1");
		main = AppTestSupport.login("13800000002", "123456");
		ZDevListView rows = (ZDevListView) repairList().findViewById(R.id.repairs_list);
		assertTrue(loaded(rows));
		// The first page holds 20 rows; the footer accounts for the extra item.
		assertEquals(20, rows.getAdapter().getCount() - 1);
		scrollToEnd(rows);
		assertTrue(waitFor(() -> rows.getAdapter().getCount() - 1 == 22));
		// The first repair posted sits at the last index, 21, so newer repairs come first.
		assertEquals("家属报修1", rowText(rows, 21, R.id.content));
		// The footer's second child shows the all-loaded text once the list ends.
		assertEquals("已显示全部", ((TextView) ((ViewGroup) rows.footerView).getChildAt(1)).getText().toString());
		AppTestSupport.refreshThenLoadMore(rows, 22);
		// With more than one page present, a failed refresh or load-more must leave the first page
		// intact.
		failedLoadsChangeNothing(rows, "repair/findRepairWorkByPage.htm");
	}

	@Test
	public void complaintListLoadsMoreAfterRefresh() throws Exception {
		for (int i = 1; i <= 22; i++)
			post("suit/addSuitWork.htm", "suitTypeId", "1", "suitContent", "家属投诉" + i, "regUserId", "2", "numberId", "1");
		main = AppTestSupport.login("13800000002", "123456");
		ComplaintActivity c = open(R.id.complaint_btn, ComplaintActivity.class);
		c.findViewById(R.id.head_service).performClick();
		ComplaintListActivity list = next(c, ComplaintListActivity.class);
		ZDevListView rows = (ZDevListView) list.findViewById(R.id.repairs_list);
		// Waits for both the adapter and the full first page of 20.
		assertTrue(waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() - 1 == 20));
		scrollToEnd(rows);
		assertTrue(waitFor(() -> rows.getAdapter().getCount() - 1 == 22));
		AppTestSupport.refreshThenLoadMore(rows, 22);
		// Position 21 is the oldest of 22 complaints, the first one posted.
		rows.performItemClick(null, 21, 21);
		SuitDetailActivity d = next(list, SuitDetailActivity.class);
		// The detail loads asynchronously, so its content field is awaited.
		assertTrue(waitFor(() -> "家属投诉1".equals(text(d.getWindow().getDecorView(), R.id.repairs_mx))));
		failedLoadsChangeNothing(rows, "suit/findSuitWorkByPage.htm");
	}

	@Test
	public void repairListRefreshShowsNewOrder() throws Exception {
		RepairsListActivity list = repairList();
		final AdapterView<?> rows = (AdapterView<?>) list.findViewById(R.id.repairs_list);
		assertTrue(loaded(rows));
		// A repair posted from outside while the list is open shows up only after a refresh.
		post("repair/addRepairWork.htm", "typeId", "3", "repairContent", "电话报修：楼道堵塞", "regUserId", "1", "numberId", "1");
		pull(list.findViewById(R.id.pullRefreshView));
		// The refresh puts the new repair at row 0 and shows the refresh-success toast.
		assertTrue(waitFor(() -> "电话报修：楼道堵塞".equals(rowText(rows, 0, R.id.content))));
		assertEquals("刷新成功", latestToast());
	}

	@Test
	public void repairDetailShowsProgressAndCallsRepairman() throws Exception {
		RepairsDetailActivity d = openRow(repairList(), R.id.repairs_list, R.id.content, "卫生间灯不亮", RepairsDetailActivity.class);
		View root = d.getWindow().getDecorView();
		// Waits for the detail load to fill the repairman's name.
		assertTrue(waitFor(() -> text(root, R.id.weixiu_name).length() > 0));
		assertEquals("李师傅(13700000003)", text(root, R.id.weixiu_name));
		assertEquals("客服回复：已安排李师傅上门维修", text(root, R.id.reply_tv));
		// Both of these sections stay hidden for a repair at this stage.
		assertEquals(View.GONE, d.findViewById(R.id.repairs_shree).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.repairs_fo).getVisibility());
		d.findViewById(R.id.weixiu_name).performClick();
		// Tapping the name opens a confirm dialog; pressing its dial button places the call.
		tapDialog("拨打");
		assertEquals("tel:13700000003", called(d));
	}

	@Test
	public void ratedRepairShowsItsAfterPhotoAndItsNameWaitsForTheLoad() throws Exception {
		RepairsListActivity list = repairList();
		RepairsDetailActivity d = openRow(list, R.id.repairs_list, R.id.content, "下水道堵塞", RepairsDetailActivity.class);
		ImageView after = (ImageView) d.findViewById(R.id.repairs_zp1);
		// A drawable not created from a resource id (-1) means the after-photo was loaded from the
		// network rather than left as a placeholder.
		assertTrue(waitFor(() -> shadowOf(after.getDrawable()).getCreatedFromResId() == -1));
		try (AutoCloseable f = ServerFaults.networkError(AppTestSupport.SERVER, "repair/findRepairWorkDetail.htm")) {
			RepairsDetailActivity failed = openRow(list, R.id.repairs_list, R.id.content, "下水道堵塞", RepairsDetailActivity.class);
			// With the detail request failing, the wait is over once the progress bar hides.
			assertTrue(waitFor(() -> failed.findViewById(R.id.show_progressBar).getVisibility() == View.GONE));
			// The test only requires that tapping the still-unloaded name throws nothing.
			failed.findViewById(R.id.weixiu_name).performClick();
		}
	}

	@Test
	public void rateFinishedRepair() throws Exception {
		RepairsListActivity list = repairList();
		RepairsDetailActivity d = openRow(list, R.id.repairs_list, R.id.content, "入户门锁损坏", RepairsDetailActivity.class);
		View root = d.getWindow().getDecorView();
		assertTrue(waitFor(() -> text(root, R.id.wx_wc).length() > 0));
		assertEquals("已更换配件，维修完成", text(root, R.id.wx_wc));
		// Four ratings, one for each bar, in rate's order.
		rate(d, 5, 4, 3, 5);
		type(d, R.id.userRecontent_et, "修得很快");
		d.findViewById(R.id.commit_btn).performClick();
		assertTrue(waitFor(() -> "评价成功".equals(latestToast())));
		// The submit button hides after a successful rating.
		assertEquals(View.GONE, d.findViewById(R.id.commit_btn).getVisibility());
		RepairsDetailActivity again = openRow(list, R.id.repairs_list, R.id.content, "入户门锁损坏", RepairsDetailActivity.class);
		// Reopening shows the stored rating: button hidden, comment and stars restored.
		assertTrue(waitFor(() -> again.findViewById(R.id.commit_btn).getVisibility() == View.GONE));
		assertEquals("修得很快", text(again.getWindow().getDecorView(), R.id.userRecontent_et));
		assertEquals(4f, stars(again, R.id.rb_service_td), 0f);
		assertEquals(3f, stars(again, R.id.rb_service_js), 0f);
	}

	@Test
	public void fileComplaintWithPhoto() throws Exception {
		ComplaintActivity c = open(R.id.complaint_btn, ComplaintActivity.class);
		chooseType(c, 1);
		type(c, R.id.description_et, "晚上广场舞太吵");
		pickPhoto(c, R.id.pic_btn_xc);
		c.findViewById(R.id.commit_btn).performClick();
		ComplaintListActivity list = next(c, ComplaintListActivity.class);
		SuitDetailActivity d = openRow(list, R.id.repairs_list, R.id.content, "晚上广场舞太吵", SuitDetailActivity.class);
		View root = d.getWindow().getDecorView();
		assertTrue(waitFor(() -> text(root, R.id.repairs_type).length() > 0));
		assertEquals("噪音扰民", text(root, R.id.repairs_type));
		// One gallery photo gives one photo row on the detail screen.
		assertEquals(1, ((AdapterView<?>) d.findViewById(R.id.repairs_zp)).getAdapter().getCount());
		// This section stays hidden for a complaint without replies.
		assertEquals(View.GONE, d.findViewById(R.id.repairs_two).getVisibility());
	}

	@Test
	public void complaintRepliesAndRating() throws Exception {
		ComplaintActivity c = open(R.id.complaint_btn, ComplaintActivity.class);
		c.findViewById(R.id.head_service).performClick();
		ComplaintListActivity list = next(c, ComplaintListActivity.class);
		SuitDetailActivity d = openRow(list, R.id.repairs_list, R.id.content, "楼上夜间装修噪音大", SuitDetailActivity.class);
		View root = d.getWindow().getDecorView();
		assertTrue(waitFor(() -> text(root, R.id.zhuguan_tv).length() > 0));
		assertEquals("已安排相关人员处理，感谢您的反馈", text(root, R.id.zhuguan_tv));
		assertEquals("物业主任已督办", text(root, R.id.zhuren_tv));
		// Only the first two bars are set, 4 and 5.
		rate(d, 4, 5);
		type(d, R.id.userRecontent_et, "已经安静了");
		d.findViewById(R.id.commit_btn).performClick();
		assertTrue(waitFor(() -> "评价成功".equals(latestToast())));
		SuitDetailActivity again = openRow(list, R.id.repairs_list, R.id.content, "楼上夜间装修噪音大", SuitDetailActivity.class);
		assertTrue(waitFor(() -> again.findViewById(R.id.commit_btn).getVisibility() == View.GONE));
		assertEquals("已经安静了", text(again.getWindow().getDecorView(), R.id.userRecontent_et));
		assertEquals(5f, stars(again, R.id.rb_service_td), 0f);
	}

	@Test
	public void callDepartment() throws Exception {
		DepartmentActivity d = open(R.id.cell_phone, DepartmentActivity.class);
		AdapterView<?> grid = (AdapterView<?>) d.findViewById(R.id.content_view);
		assertTrue(loaded(grid));
		// The department grid has three entries; the second one is dialled.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("工程维修部", rowText(grid, 1, R.id.department_text));
		grid.performItemClick(null, 1, 1);
		tapDialog("拨打");
		assertEquals("tel:010-88886602", called(d));
	}

	@Test
	public void readNotice() throws Exception {
		InformActivity inform = open(R.id.inform_btn, InformActivity.class);
		OnlineBuyActivity page = openRow(inform, R.id.activity_list, R.id.content_textView, "电梯检修通知", OnlineBuyActivity.class);
		assertEquals("物业通知", text(page.getWindow().getDecorView(), R.id.head_title));
		// The notice opens in a web view whose last loaded URL names its push id.
		String url = shadowOf((WebView) page.findViewById(R.id.detail_web_view)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("app/pushDetail.htm?pushId=2"));
	}

	@Test
	public void noticesLoadMore() throws Exception {
		InformActivity inform = open(R.id.inform_btn, InformActivity.class);
		ZDevListView rows = (ZDevListView) inform.findViewById(R.id.activity_list);
		assertTrue(loaded(rows));
		// Twenty rows on the first page, then load-more brings the total to 23.
		assertEquals(20, rows.getAdapter().getCount() - 1);
		scrollToEnd(rows);
		assertTrue(waitFor(() -> rows.getAdapter().getCount() - 1 == 23));
		// Row 22, the last, is the oldest notice.
		assertEquals("物业简报第20期", rowText(rows, 22, R.id.content_textView));
		List<Map<String, Object>> notices = table("notices");
		// A notice dated later than the rest is added first, so the refresh inside
		// failedLoadsChangeNothing has new data; it is removed in finally.
		Map<String, Object> drill = addLike(notices, 0, "pushId", "98", "title", "停水通知", "starttime", "2099/01/01 08:00:00");
		try {
			failedLoadsChangeNothing(rows, "push/findPushInfoByPage.htm");
		} finally {
			notices.remove(drill);
		}
	}

	@Test
	public void noticeBroughtByRefreshOpensFromItsRow() throws Exception {
		InformActivity inform = open(R.id.inform_btn, InformActivity.class);
		ZDevListView rows = (ZDevListView) inform.findViewById(R.id.activity_list);
		assertTrue(loaded(rows));
		List<Map<String, Object>> notices = table("notices");
		// The added notice carries a later date, so the refresh places it at row 0.
		Map<String, Object> drill = addLike(notices, 0, "pushId", "99", "title", "消防演练通知", "starttime", "2099/01/01 08:00:00");
		try {
			pull(inform.findViewById(R.id.pullRefreshView));
			assertTrue(waitFor(() -> "刷新成功".equals(latestToast())));
			assertEquals("消防演练通知", rowText(rows, 0, R.id.content_textView));
			rows.performItemClick(null, 0, 0);
			OnlineBuyActivity page = next(inform, OnlineBuyActivity.class);
			// The row's own id reaches the web page URL, so the opened page belongs to the row
			// that was refreshed in.
			assertTrue(page.getIntent().getStringExtra("url").endsWith("pushId=99"));
			scrollToEnd(rows);
			// 23 seeded notices plus the new one make 24 after load-more.
			assertTrue(waitFor(() -> rows.getAdapter().getCount() - 1 == 24));
		} finally {
			notices.remove(drill);
		}
	}

	@Test
	public void noticesRefreshWithoutNews() throws Exception {
		InformActivity inform = open(R.id.inform_btn, InformActivity.class);
		assertTrue(loaded((AdapterView<?>) inform.findViewById(R.id.activity_list)));
		pull(inform.findViewById(R.id.pullRefreshView));
		// A refresh that finds nothing new shows the no-updates toast.
		assertTrue(waitFor(() -> "暂无更新".equals(latestToast())));
	}

	@Test
	public void confirmParcelPickupAndSeeHistory() throws Exception {
		EMSActivity ems = open(R.id.ems_btn, EMSActivity.class);
		ListView rows = (ListView) ems.findViewById(R.id.listView);
		assertTrue(loaded(rows));
		final int waiting = rows.getAdapter().getCount();
		// The header count matches the rows waiting for pickup.
		assertEquals("您有" + waiting + "个快递", text(ems.getWindow().getDecorView(), R.id.ems_num));
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.ems_shoujian).performClick();
		assertTrue(waitFor(() -> "已成功收取邮件".equals(latestToast())));
		ems.findViewById(R.id.history_btn).performClick();
		HistoryEmsActivity history = next(ems, HistoryEmsActivity.class);
		AdapterView<?> done = (AdapterView<?>) history.findViewById(R.id.history_list);
		assertTrue(loaded(done));
		// History holds the other seeded parcels plus the one just collected: with 2 waiting it
		// expects 3 - 2 + 1 = 2 rows.
		assertEquals(3 - waiting + 1, done.getAdapter().getCount() - 1);
	}

	@Test
	public void parcelRowsShowTheirOwnPickup() throws Exception {
		List<Map<String, Object>> parcels = table("express");
		// Two waiting parcels with later dates head the list, newer first.
		Map<String, Object> a = addLike(parcels, 0, "expressId", "901", "stateId", "0", "starttime", "2099/01/01 08:00:00");
		Map<String, Object> b = addLike(parcels, 0, "expressId", "902", "stateId", "0", "starttime", "2099/01/01 07:00:00");
		try {
			EMSActivity ems = open(R.id.ems_btn, EMSActivity.class);
			ListView rows = (ListView) ems.findViewById(R.id.listView);
			assertTrue(loaded(rows));
			View first = row(rows, 0);
			first.findViewById(R.id.ems_shoujian).performClick();
			assertTrue(toastIs("已成功收取邮件"));
			// Row 1 is built into the view of row 0, so a picked-up background carried over from
			// row 0 would show here.
			View second = rows.getAdapter().getView(1, first, rows).findViewById(R.id.ems_shoujian);
			assertNotEquals(R.drawable.emssj_btn_bg_miss, shadowOf(second.getBackground()).getCreatedFromResId());
			try (AutoCloseable f = ServerFaults.networkError(AppTestSupport.SERVER, "express/receiveExpressInfo.htm")) {
				second.performClick();
				assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
			}
			assertEquals("网络连接失败，请检查网络", latestToast());
			// After a failed pickup, the button can still be tapped.
			assertTrue(second.isClickable());
		} finally {
			parcels.remove(a);
			parcels.remove(b);
		}
	}

	@Test
	public void parcelHistoryLoadMoreThatFailsAddsNothing() throws Exception {
		List<Map<String, Object>> parcels = table("express");
		List<Map<String, Object>> taken = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 40; i++)
			taken.add(addLike(parcels, 0, "expressId", "h" + i, "stateId", "1"));
		try {
			EMSActivity ems = open(R.id.ems_btn, EMSActivity.class);
			ems.findViewById(R.id.history_btn).performClick();
			ZDevListView rows = (ZDevListView) next(ems, HistoryEmsActivity.class).findViewById(R.id.history_list);
			assertTrue(waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() - 1 == 20));
			scrollToEnd(rows);
			assertTrue(waitFor(() -> rows.getAdapter().getCount() - 1 == 40));
			try (AutoCloseable f = ServerFaults.networkError(AppTestSupport.SERVER, "express/findExpressInfoByPage.htm")) {
				scrollToEnd(rows);
				// A load-more past the end, even while failing, ends with the all-loaded footer.
				assertTrue(waitFor(() -> "已显示全部".equals(((TextView) ((ViewGroup) rows.footerView).getChildAt(1)).getText().toString())));
			}
			// The failed load adds no rows to the 40.
			assertEquals(40, rows.getAdapter().getCount() - 1);
		} finally {
			parcels.removeAll(taken);
		}
	}

	@Test
	public void pickupOfParcelTakenElsewhereIsRefused() throws Exception {
		EMSActivity ems = open(R.id.ems_btn, EMSActivity.class);
		ListView rows = (ListView) ems.findViewById(R.id.listView);
		assertTrue(loaded(rows));
		post("express/receiveExpressInfo.htm", "expressId", ((BBKEms.ResultsList) rows.getAdapter().getItem(0)).expressId);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.ems_shoujian).performClick();
		assertTrue(waitFor(() -> "该快递已领取".equals(latestToast())));
	}

	private FangXingActivity fangXing() throws Exception {
		main.findViewById(R.id.navig_btn_my).performClick();
		// Switching to the personal tab and idling shows its buttons before the pass button is
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		FangXingActivity f = open(R.id.fangxing_btn, FangXingActivity.class);
		assertTrue(loaded((AdapterView<?>) f.findViewById(R.id.pass_listView)));
		return f;
	}

	@Test
	public void issueVehiclePass() throws Exception {
		FangXingActivity f = fangXing();
		type(f, R.id.tell_phone, "13911112222");
		type(f, R.id.car_code, "京B54321");
		type(f, R.id.introduction_btn, "送货车辆");
		f.findViewById(R.id.head_service).performClick();
		// A successful pass shows a toast and clears the plate field.
		assertTrue(waitFor(() -> "成功".equals(latestToast())));
		assertEquals("", text(f.getWindow().getDecorView(), R.id.car_code));
		FangXingActivity again = open(R.id.fangxing_btn, FangXingActivity.class);
		AdapterView<?> rows = (AdapterView<?>) again.findViewById(R.id.pass_listView);
		assertTrue(loaded(rows));
		// The new pass heads the list; the seeded pass follows it.
		assertEquals("车牌号：京B54321", rowText(rows, 0, R.id.car_code));
		assertEquals("13911112222", rowText(rows, 0, R.id.tell_phone));
		assertEquals("车牌号：京A12345", rowText(rows, 1, R.id.car_code));
	}

	@Test
	public void passWithoutPlateShowsNoPlate() throws Exception {
		List<Map<String, Object>> passes = table("passes");
		// A pass with an empty plate is added at index 1 and removed in finally.
		Map<String, Object> p = addLike(passes, 1, "passId", "99", "carLicense", "", "passMobile", "13900000007");
		try {
			AdapterView<?> rows = (AdapterView<?>) fangXing().findViewById(R.id.pass_listView);
			int blank = texts(rows, R.id.tell_phone).indexOf("13900000007");
			// The row is built into another row's view (row 1 if the blank row is 0, else row 0),
			// so its empty plate must replace the plate left in that view.
			View reused = rows.getAdapter().getView(blank, row(rows, blank == 0 ? 1 : 0), rows);
			assertEquals("", text(reused, R.id.car_code));
		} finally {
			passes.remove(p);
		}
	}

	@Test
	public void issueVisitorPass() throws Exception {
		// The visitor pass screen is built directly rather than opened from the main screen.
		PassActivity p = Robolectric.buildActivity(PassActivity.class).setup().get();
		AdapterView<?> rows = (AdapterView<?>) p.findViewById(R.id.pass_listView);
		assertTrue(loaded(rows));
		assertEquals("13900000009", rowText(rows, 0, R.id.tell_phone));
		type(p, R.id.tell_phone, "13922223333");
		p.findViewById(R.id.head_service).performClick();
		assertTrue(waitFor(() -> "成功".equals(latestToast())));
		assertEquals("", text(p.getWindow().getDecorView(), R.id.tell_phone));
		PassActivity again = Robolectric.buildActivity(PassActivity.class).setup().get();
		AdapterView<?> now = (AdapterView<?>) again.findViewById(R.id.pass_listView);
		assertTrue(loaded(now));
		assertEquals("13922223333", rowText(now, 0, R.id.tell_phone));
	}

	@Test
	public void passesNeedPlateAndPhone() throws Exception {
		FangXingActivity f = fangXing();
		type(f, R.id.tell_phone, "13911112222");
		f.findViewById(R.id.head_service).performClick();
		// A missing plate is refused at once with a toast.
		assertEquals("车牌号码不能为空", latestToast());
		PassActivity p = Robolectric.buildActivity(PassActivity.class).setup().get();
		assertTrue(loaded((AdapterView<?>) p.findViewById(R.id.pass_listView)));
		p.findViewById(R.id.head_service).performClick();
		// A missing phone on the visitor form gets a toast naming the missing mobileNo parameter,
		// and only after a wait, unlike the plate check above.
		assertTrue(waitFor(() -> "缺少参数: mobileNo".equals(latestToast())));
	}

	@Test
	public void recycledPhotoCellsShowNoPictureOfAnother() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// Two images: the first points at the stub server, the second has an empty URL.
		String imgs = "{\"data\":{\"imgList\":[{\"imgUrlFull\":\"http://127.0.0.1:" + AppTestSupport.SERVER.port() + "/upload/p.png\"},{\"imgUrlFull\":\"\"}]}}";
		List<BBKRepairDetial.ImgList> repair = ZDevBeanUtils.json2Bean(imgs, BBKRepairDetial.class).data.imgList;
		List<BBKFriends.ImgList> topic = new ArrayList<BBKFriends.ImgList>();
		// The topic adapter needs its own image type, so the URLs are copied over.
		for (BBKRepairDetial.ImgList i : repair) {
			BBKFriends.ImgList t = new BBKFriends.ImgList();
			t.imgUrlFull = i.imgUrlFull;
			topic.add(t);
		}
		BaseAdapter[] adapters = { new RepairsImgFlowAdapter(a, repair), new RepairsImgFlowAdapter2(a, repair),
				new SuitImgFlowAdapter(a, ZDevBeanUtils.json2Bean(imgs, BBKSuitDetial.class).data.imgList), new NewFriendGridAdapter(a, topic) };
		GridView grid = new GridView(a);
		for (BaseAdapter adapter : adapters) {
			// Cell 0 of each adapter loads its picture, replacing the loading placeholder.
			View cell = adapter.getView(0, null, grid);
			ImageView img = (ImageView) cell.findViewById(R.id.flow_item_Img);
			assertTrue(waitFor(() -> shadowOf(img.getDrawable()).getCreatedFromResId() != R.drawable.loadingpic));
			// Reusing that cell for the image with no URL must put the loading placeholder back,
			// not leave the earlier picture in it.
			adapter.getView(1, cell, grid);
			assertEquals(R.drawable.loadingpic, shadowOf(img.getDrawable()).getCreatedFromResId());
		}
	}
}
