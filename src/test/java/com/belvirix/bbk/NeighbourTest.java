/*
 * Robolectric tests of the neighbourhood screens: the friends-circle and popularity feeds,
 * posting, the life-query grid, nearby convenience shops, alliance businesses and the shop map.
 * Helpers at the top log in the seeded resident, wait for a list to fill and find a feed row by
 * its post text. Cases that add rows to the stub server's tables through table and addLike remove
 * them again in finally blocks, so later cases see only the seeded data. ServerFaults blocks make
 * one endpoint fail or answer with a given body for the code inside them. nearEstate sets location
 * system properties, and tearDown clears them.
 */
package com.belvirix.bbk;

import static com.belvirix.bbk.AppTestSupport.text;
import static com.belvirix.bbk.AppTestSupport.row;
import static com.belvirix.bbk.AppTestSupport.texts;
import static com.belvirix.bbk.AppTestSupport.table;
import static com.belvirix.bbk.AppTestSupport.addLike;
import static com.belvirix.bbk.AppTestSupport.fetch;
import static com.belvirix.bbk.AppTestSupport.latestToast;
import static com.belvirix.bbk.AppTestSupport.next;
import static com.belvirix.bbk.AppTestSupport.toastIs;
import static com.belvirix.bbk.AppTestSupport.waitFor;
import static com.belvirix.bbk.CommunityTest.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import com.belvirix.bbk.activity.AllianceBusinessActivity;
import com.belvirix.bbk.activity.BoutiqueGoodsActivity1;
import com.belvirix.bbk.activity.CircleOfFriendsActivity;
import com.belvirix.bbk.activity.ConvenienceDetailActivity;
import com.belvirix.bbk.activity.LifeQueryActivity;
import com.belvirix.bbk.activity.MainActivity;
import com.belvirix.bbk.activity.MapActivity;
import com.belvirix.bbk.activity.MyInforActivity;
import com.belvirix.bbk.activity.OnlineBuyActivity;
import com.belvirix.bbk.activity.PicHuaDongActivity;
import com.belvirix.bbk.activity.PopularityFriendsActivity;
import com.belvirix.bbk.activity.PostActivity;
import com.belvirix.bbk.activity.SelectCateActivity;
import com.belvirix.bbk.adapter.FriendListViewAdapter;
import com.belvirix.bbk.adapter.NewFriendListViewAdapter;
import com.belvirix.longxing.R;
import com.belvirix.stubserver.ServerFaults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NeighbourTest {
	@Before
	public void setUp() {
		AppTestSupport.start();
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.settle();
		// nearEstate sets these two properties, so clearing them keeps a fixed location from
		// carrying into the next case.
		System.clearProperty("baidu.latitude");
		System.clearProperty("baidu.longitude");
	}

	/**
	 * Logs in the seeded resident before building the screen, so it is created for a signed-in
	 * user; Robolectric's setup drives it through create, start and resume.
	 */
	static <T extends Activity> T byIntent(Class<T> type) throws Exception {
		AppTestSupport.loginResident();
		return Robolectric.buildActivity(type).setup().get();
	}

	static ListView feed(Activity a) throws Exception {
		ListView list = (ListView) a.findViewById(R.id.activity_list);
		// The adapter can be a HeaderViewListAdapter whose count includes header and footer views,
		// so the wait asks for more than one item rather than any.
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1));
		return list;
	}

	static List<String> posts(ListView list) {
		return texts(list, R.id.committee_content);
	}

	static View post(ListView list, String content) {
		// The index into the content texts is passed on to row, so both helpers must count rows in
		// the same order.
		int i = posts(list).indexOf(content);
		assertTrue(content + " not shown", i >= 0);
		return row(list, i);
	}

	/**
	 * Joins every reply line under lin_huifu with a newline, so a check like contains("小王:真漂亮！")
	 * matches one "name:text" line. With two replies the result is both lines, each followed by
	 * '\n'.
	 */
	static String replies(View row) {
		ViewGroup g = (ViewGroup) row.findViewById(R.id.lin_huifu);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < g.getChildCount(); i++)
			b.append(((TextView) g.getChildAt(i)).getText()).append('\n');
		return b.toString();
	}

	/**
	 * The number of reply lines under a row; the popularity cases use it as the sort key they
	 * check.
	 */
	static int replyCount(View row) {
		return ((ViewGroup) row.findViewById(R.id.lin_huifu)).getChildCount();
	}

	/**
	 * Seeded post texts shared by the cases; PRAM is the signed-in resident's own post, since
	 * deleteOwnPost finds its delete button visible.
	 */
	static final String CHERRY = "今天小区的樱花开了，大家下楼看看吧！", DRILL = "谁家有电钻借用一下？", PRAM = "闲置婴儿车一辆，免费送给有需要的邻居";

	@Test
	public void readFriendsFeed() throws Exception {
		CircleOfFriendsActivity c = byIntent(CircleOfFriendsActivity.class);
		ListView list = feed(c);
		// The header text must agree with the number of posts the list shows, e.g. "共3条朋友圈动态" for
		// three posts.
		assertEquals("共" + posts(list).size() + "条朋友圈动态", text(c, R.id.count));
		View r = post(list, CHERRY);
		assertEquals("老张", text(r, R.id.friends_name));
		assertEquals("[邻里闲聊]", text(r, R.id.committee_tag));
		assertTrue(replies(r).contains("小王:真漂亮！"));
	}

	/** Likes, unlikes and likes again; the row is bound anew between taps, as after scrolling. */
	static void likeUnlikeLike(ListView list, String content) throws Exception {
		TextView zan = (TextView) post(list, content).findViewById(R.id.zan_btn);
		// Every non-digit is stripped, so "赞(3)" gives "3" and c = 3; the three taps then expect
		// 4, 3 and 4.
		String n = zan.getText().toString().replaceAll("\\D", "");
		int c = Integer.parseInt(n);
		zan.performClick();
		// waitFor polls until the button is clickable again, which the case takes as the sign that
		// the like request has finished.
		assertTrue(waitFor(zan::isClickable));
		assertEquals("赞(" + (c + 1) + ")", zan.getText().toString());
		zan.performClick();
		assertTrue(waitFor(zan::isClickable));
		assertEquals("赞(" + c + ")", zan.getText().toString());
		// The button is taken from a freshly fetched row instead of reusing zan, so the last tap
		// checks the state the rebound row carries.
		TextView again = (TextView) post(list, content).findViewById(R.id.zan_btn);
		again.performClick();
		assertTrue(waitFor(again::isClickable));
		assertEquals("赞(" + (c + 1) + ")", again.getText().toString());
	}

	@Test
	public void likeAndUnlikePost() throws Exception {
		likeUnlikeLike(feed(byIntent(CircleOfFriendsActivity.class)), DRILL);
		ListView list = feed(Robolectric.buildActivity(CircleOfFriendsActivity.class).setup().get());
		// A fresh screen reloads from the server, so the net gain of one like must have been
		// stored; "赞(1)" also means DRILL is seeded with no likes, since c + 1 = 1.
		assertEquals("赞(1)", text(post(list, DRILL), R.id.zan_btn));
	}

	/** The reply bar at the foot of a feed screen. */
	static View bar(Activity a) {
		// The first child of the content frame is the screen's layout, and its last child is taken
		// as the reply bar, so the bar must stay last in that layout.
		ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		return root.getChildAt(root.getChildCount() - 1);
	}

	@Test
	public void replyToPost() throws Exception {
		CircleOfFriendsActivity c = byIntent(CircleOfFriendsActivity.class);
		ListView list = feed(c);
		post(list, DRILL).findViewById(R.id.hf_btn).performClick();
		View bar = bar(c);
		assertEquals(View.VISIBLE, bar.getVisibility());
		((EditText) bar.findViewById(R.id.huf_etext)).setText("我家有，下午送过去");
		bar.findViewById(R.id.commit_btn).performClick();
		// The reply is checked without waiting, so the row must show it as soon as commit is
		// tapped; "老张" is the resident, as readFriendsFeed shows for CHERRY's author.
		assertTrue(replies(post(list, DRILL)).contains("老张:我家有，下午送过去"));
		assertTrue(waitFor(() -> bar.getVisibility() == View.GONE));
		// A new screen must still list the reply, which shows that the server kept it.
		ListView again = feed(Robolectric.buildActivity(CircleOfFriendsActivity.class).setup().get());
		assertTrue(replies(post(again, DRILL)).contains("老张:我家有，下午送过去"));
	}

	@Test
	public void deleteOwnPost() throws Exception {
		ListView list = feed(byIntent(CircleOfFriendsActivity.class));
		// Only the resident's own posts show a delete button: DRILL is someone else's, PRAM is
		// theirs.
		assertEquals(View.GONE, post(list, DRILL).findViewById(R.id.delete_btn).getVisibility());
		View mine = post(list, PRAM);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.delete_btn).getVisibility());
		mine.findViewById(R.id.delete_btn).performClick();
		confirm();
		// The row must leave the list it is in, and the fresh screen afterwards shows the server
		// deleted PRAM and nothing else.
		assertTrue(waitFor(() -> !posts(list).contains(PRAM)));
		ListView again = feed(Robolectric.buildActivity(CircleOfFriendsActivity.class).setup().get());
		assertTrue(!posts(again).contains(PRAM) && posts(again).contains(DRILL));
	}

	@Test
	public void viewPostPictures() throws Exception {
		CircleOfFriendsActivity c = byIntent(CircleOfFriendsActivity.class);
		GridView pics = (GridView) post(feed(c), CHERRY).findViewById(R.id.img_gridview);
		row(pics, 0).findViewById(R.id.flow_item_Img).performClick();
		// The picture tap must start PicHuaDongActivity with a picList extra holding CHERRY's
		// single image URL.
		Intent show = shadowOf(c).getNextStartedActivity();
		assertEquals(PicHuaDongActivity.class.getName(), show.getComponent().getClassName());
		List<String> urls = show.getStringArrayListExtra("picList");
		assertEquals(1, urls.size());
		assertTrue(urls.get(0).endsWith("topic1.png"));
	}

	@Test
	public void popularPostsLikeAndUnlike() throws Exception {
		CircleOfFriendsActivity c = byIntent(CircleOfFriendsActivity.class);
		c.findViewById(R.id.renqi_btn).performClick();
		PopularityFriendsActivity p = next(c, PopularityFriendsActivity.class);
		ListView list = feed(p);
		// The popular feed is ordered by reply count, never rising from one row to the next.
		for (int i = 1; i < posts(list).size(); i++)
			assertTrue(replyCount(row(list, i - 1)) >= replyCount(row(list, i)));
		likeUnlikeLike(list, CHERRY);
	}

	@Test
	public void popularPostsRefreshShowsTheNewOrder() throws Exception {
		CircleOfFriendsActivity c = byIntent(CircleOfFriendsActivity.class);
		c.findViewById(R.id.renqi_btn).performClick();
		PopularityFriendsActivity p = next(c, PopularityFriendsActivity.class);
		ListView list = feed(p);
		List<Map<String, Object>> replies = table("replies");
		List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
		try {
			// Three replies are added so that a refresh must move CHERRY to the top; the finally
			// block takes them out again.
			for (int i = 0; i < 3; i++)
				added.add(addLike(replies, 0, "replyContent", "同感" + i));
			AppTestSupport.pull(p.findViewById(R.id.pullRefreshView));
			assertTrue(waitFor(() -> posts(list).get(0).equals(CHERRY)));
			// CHERRY's one seeded reply plus the three added ones gives 4.
			assertEquals(4, replyCount(row(list, 0)));
		} finally {
			replies.removeAll(added);
		}
	}

	/** Opens the posting screen from the friends circle's post button. */
	private static PostActivity newPost(CircleOfFriendsActivity c) throws Exception {
		c.findViewById(R.id.post_btn).performClick();
		return next(c, PostActivity.class);
	}

	@Test
	public void publishPostWithPhoto() throws Exception {
		PostActivity p = newPost(byIntent(CircleOfFriendsActivity.class));
		Spinner types = (Spinner) p.findViewById(R.id.topicType_spinner);
		assertTrue(waitFor(() -> types.getAdapter() != null));
		// The type at index 1 is the one later shown as the "[求助互助]" tag.
		types.setSelection(1);
		waitFor(() -> true);
		((EditText) p.findViewById(R.id.content_et)).setText("楼下新开了一家面包店");
		GridView photos = (GridView) p.findViewById(R.id.friend_post_gv);
		// With no photos the grid holds only the add tile at position 0; after one photo the count
		// is 2, the photo plus that tile.
		photos.performItemClick(null, 0, 0);
		CommunityTest.camera();
		CommunityTest.takePhoto(p);
		assertEquals(2, photos.getAdapter().getCount());
		// The first send meets a network error; the case only needs the sending dialog to close
		// and the screen to stay open, so the second tap can send again.
		try (AutoCloseable f = ServerFaults.networkError(AppTestSupport.SERVER, "topic/addTopicInfo.htm")) {
			p.findViewById(R.id.head_service).performClick();
			Dialog sending = ShadowDialog.getLatestDialog();
			assertTrue(waitFor(() -> !sending.isShowing()));
		}
		p.findViewById(R.id.head_service).performClick();
		// A successful send finishes the posting screen.
		assertTrue(waitFor(p::isFinishing));
		ListView list = feed(Robolectric.buildActivity(CircleOfFriendsActivity.class).setup().get());
		assertTrue(waitFor(() -> posts(list).get(0).equals("楼下新开了一家面包店")));
		assertEquals("[求助互助]", text(row(list, 0), R.id.committee_tag));
		// The new post carries one picture, the photo taken above.
		assertEquals(1, ((GridView) row(list, 0).findViewById(R.id.img_gridview)).getAdapter().getCount());
	}

	/**
	 * Next topicId for posts added by addPosts; it rises with each one, so added posts within a
	 * run do not share an id.
	 */
	static int ids = 900;

	/** Adds posts of this user with these texts, liked and answered by nobody; the case removes them again. */
	static List<Map<String, Object>> addPosts(String user, String... contents) throws Exception {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (String s : contents)
			l.add(addLike(table("topics"), 0, "topicId", "" + ids++, "regUserId", user, "content", s, "imgList", new ArrayList<Object>()));
		return l;
	}

	/** A like the network loses is undone, so the row bound anew likes again. */
	static void likeLost(ListView list, String content) throws Exception {
		TextView zan = (TextView) post(list, content).findViewById(R.id.zan_btn);
		try (AutoCloseable f = ServerFaults.networkError(AppTestSupport.SERVER, "topic/addTopicHeart.htm")) {
			zan.performClick();
			assertTrue(waitFor(zan::isClickable));
		}
		// The lost like leaves the count at "赞(0)" for a fresh post, so likeUnlikeLike then
		// expects 1, 0 and 1.
		assertEquals("赞(0)", zan.getText().toString());
		likeUnlikeLike(list, content);
	}

	/** Also: a like or unlike that the server answers with nothing says it failed. */
	@Test
	public void likeWithoutAnAnswer() throws Exception {
		List<Map<String, Object>> added = addPosts("1", "谁有梯子", "求拼车");
		try {
			CircleOfFriendsActivity c = byIntent(CircleOfFriendsActivity.class);
			ListView list = feed(c);
			likeLost(list, "谁有梯子");
			TextView zan = (TextView) post(list, "谁有梯子").findViewById(R.id.zan_btn);
			// The post is liked when likeLost returns, so this tap goes to the unlike endpoint,
			// stubbed here to answer with an empty body.
			try (AutoCloseable f = ServerFaults.body(AppTestSupport.SERVER, "topic/delTopicHeart.htm", "")) {
				zan.performClick();
				assertTrue(toastIs("取消点赞失败"));
			}
			try (AutoCloseable f = ServerFaults.body(AppTestSupport.SERVER, "topic/addTopicHeart.htm", "")) {
				// This tap is expected to reach the like endpoint, stubbed to answer with an empty
				// body.
				zan.performClick();
				assertTrue(toastIs("点赞失败"));
			}
			c.findViewById(R.id.renqi_btn).performClick();
			// The same lost-like check is repeated on the popularity feed with the second added
			// post.
			likeLost(feed(next(c, PopularityFriendsActivity.class)), "求拼车");
		} finally {
			table("topics").removeAll(added);
		}
	}

	/** A reply the server answers with nothing is taken back with a note. */
	static void replyUnanswered(Activity a) throws Exception {
		ListView list = feed(a);
		// Snapshot of CHERRY's replies, compared after the failed send to show the reply was taken
		// back.
		String before = replies(post(list, CHERRY));
		post(list, CHERRY).findViewById(R.id.hf_btn).performClick();
		try (AutoCloseable f = ServerFaults.body(AppTestSupport.SERVER, "topic/addTopicReply.htm", "")) {
			((EditText) bar(a).findViewById(R.id.huf_etext)).setText("真好看");
			// bar is looked up again each time rather than held, since the bar is found from the
			// screen's layout.
			bar(a).findViewById(R.id.commit_btn).performClick();
			assertTrue(toastIs("发送失败"));
		}
		assertEquals(before, replies(post(list, CHERRY)));
	}

	@Test
	public void replyWithoutAnAnswer() throws Exception {
		CircleOfFriendsActivity c = byIntent(CircleOfFriendsActivity.class);
		replyUnanswered(c);
		c.findViewById(R.id.renqi_btn).performClick();
		// The popularity screen has its own reply bar and must behave the same way.
		replyUnanswered(next(c, PopularityFriendsActivity.class));
	}

	/** Deletes a post while its row is bound to another one, as when the list scrolls during the request. */
	static void deleteWhileScrolled(ListView list, String gone, String kept) throws Exception {
		View v = post(list, gone);
		v.findViewById(R.id.delete_btn).performClick();
		// left_button confirms the delete dialog; the row v is then rebound to kept through
		// getView with v as the convertView, as if the list had scrolled.
		ShadowDialog.getLatestDialog().findViewById(com.lanrilor.framework.R.id.left_button).performClick();
		list.getAdapter().getView(posts(list).indexOf(kept), v, list);
		// Although its row now shows kept, the delete must still remove gone, and kept must stay.
		assertTrue(waitFor(() -> !posts(list).contains(gone)));
		assertTrue(posts(list).contains(kept));
	}

	@Test
	public void deletePostWhileScrolling() throws Exception {
		List<Map<String, Object>> added = addPosts("1", "旧书架送人", "旧台灯送人", "旧花盆送人");
		try {
			CircleOfFriendsActivity c = byIntent(CircleOfFriendsActivity.class);
			deleteWhileScrolled(feed(c), "旧书架送人", "旧台灯送人");
			c.findViewById(R.id.renqi_btn).performClick();
			deleteWhileScrolled(feed(next(c, PopularityFriendsActivity.class)), "旧台灯送人", "旧花盆送人");
			List<Map<String, Object>> topics = table("topics");
			// Of the three added posts, the first two were deleted on the server and the third
			// remains.
			assertTrue(topics.contains(added.get(2)) && Collections.disjoint(topics, added.subList(0, 2)));
		} finally {
			table("topics").removeAll(added);
		}
	}

	/** Binds a row of a poster with a photo, then reuses it for one without. */
	static void avatarOfReusedRow(Adapter a, List<String> posts, ViewGroup parent) throws Exception {
		// A null convertView gives a fresh row; the wait ends when the avatar is no longer the
		// loadingpic placeholder, i.e. the poster's photo has been applied.
		View row = a.getView(posts.indexOf(CHERRY), null, parent);
		ImageView avatar = (ImageView) row.findViewById(R.id.avatar);
		assertTrue(waitFor(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.loadingpic));
		// The same row is rebound to the post of user "2", which has no photo; it must show
		// avatar_demo and not the previous poster's picture.
		a.getView(posts.indexOf("李四的帖子"), row, parent);
		assertEquals(R.drawable.avatar_demo, shadowOf(avatar.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void reusedRowShowsNoOtherAvatar() throws Exception {
		List<Map<String, Object>> added = addPosts("2", "李四的帖子");
		try {
			CircleOfFriendsActivity c = byIntent(CircleOfFriendsActivity.class);
			ListView list = feed(c);
			avatarOfReusedRow(list.getAdapter(), posts(list), list);
			// The circle's adapter is wrapped by a HeaderViewListAdapter; its listItems feed a
			// NewFriendListViewAdapter, so that adapter is checked with the same posts.
			FriendListViewAdapter rows = (FriendListViewAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
			avatarOfReusedRow(new NewFriendListViewAdapter(c, rows.listItems), posts(list), list);
			c.findViewById(R.id.renqi_btn).performClick();
			ListView popular = feed(next(c, PopularityFriendsActivity.class));
			avatarOfReusedRow(popular.getAdapter(), posts(popular), popular);
		} finally {
			table("topics").removeAll(added);
		}
	}

	/** Taps the add tile, then this button of the picker dialog, and answers the screen it starts with this result. */
	static void addPhoto(PostActivity p, int button, Intent result) {
		GridView photos = (GridView) p.findViewById(R.id.friend_post_gv);
		// The add tile is the last cell, so its position is getCount() - 1.
		photos.performItemClick(null, photos.getCount() - 1, 0);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		// Answers the activity started for a result with RESULT_OK and the given intent, as the
		// picker screen would.
		shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
	}

	@Test
	public void photoWithoutPathOrUri() throws Exception {
		PostActivity p = newPost(byIntent(CircleOfFriendsActivity.class));
		GridView photos = (GridView) p.findViewById(R.id.friend_post_gv);
		photos.performItemClick(null, 0, 0);
		CommunityTest.camera();
		CommunityTest.takePhoto(p);
		// With Media.picked cleared, the two gallery answers below carry only content URIs; the
		// count staying at 2, one photo plus the add tile, shows neither added a photo.
		AppTestSupport.Media.picked = null;
		addPhoto(p, R.id.pic_btn_xc, new Intent().setData(Uri.parse("content://com.example.cloud/7")));
		addPhoto(p, R.id.pic_btn_xc, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals(2, photos.getAdapter().getCount());
		// An empty camera answer still adds a photo, raising the count to 3.
		addPhoto(p, R.id.pic_btn_pz, new Intent());
		assertEquals(3, photos.getAdapter().getCount());
	}

	@Test
	public void postNeedsTextAndNickname() throws Exception {
		PostActivity p = newPost(byIntent(CircleOfFriendsActivity.class));
		p.findViewById(R.id.head_service).performClick();
		// Sending with no text is refused with a toast before any request.
		assertEquals("帖子内容不能为空", latestToast());
		// Account 13800000002 has no nickname, so its send opens a dialog that leads to
		// MyInforActivity.
		AppTestSupport.login("13800000002", "123456");
		p = newPost(Robolectric.buildActivity(CircleOfFriendsActivity.class).setup().get());
		((EditText) p.findViewById(R.id.content_et)).setText("大家好");
		Spinner types = (Spinner) p.findViewById(R.id.topicType_spinner);
		assertTrue(waitFor(() -> types.getAdapter() != null));
		p.findViewById(R.id.head_service).performClick();
		// The message view is waited for because the dialog appears only after the send is
		// checked.
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().findViewById(com.lanrilor.framework.R.id.dialog_message) != null));
		assertEquals("您还没有设置昵称等资料", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), com.lanrilor.framework.R.id.dialog_message));
		confirm();
		assertEquals(MyInforActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
	}

	static void nearEstate() {
		// Fixed coordinates for the location code, read from these system properties; tearDown
		// clears them.
		System.setProperty("baidu.latitude", "39.9165");
		System.setProperty("baidu.longitude", "116.4040");
	}

	static GridView grid(Activity a, int id) throws Exception {
		GridView g = (GridView) a.findViewById(id);
		assertTrue(waitFor(() -> g.getAdapter() != null));
		return g;
	}

	@Test
	public void lifeQueryOpensService() throws Exception {
		MainActivity main = CommunityTest.tab(R.id.navig_btn_life);
		main.findViewById(R.id.life_query_btn).performClick();
		LifeQueryActivity q = next(main, LifeQueryActivity.class);
		GridView g = grid(q, R.id.gridView);
		// The second grid cell, index 1, must be "违章查询"; tapping it opens OnlineBuyActivity with
		// that title and a URL whose page mentions the service.
		assertEquals("违章查询", texts(g, R.id.commodity_textView).get(1));
		Activity page = CommunityTest.tapRow(q, R.id.gridView, 1, OnlineBuyActivity.class);
		assertEquals("违章查询", page.getIntent().getStringExtra("head_name"));
		assertTrue(fetch(page.getIntent().getStringExtra("url")).contains("违章查询服务即将开通"));
	}

	static ConvenienceDetailActivity shopsOf(String type) throws Exception {
		nearEstate();
		MainActivity main = CommunityTest.tab(R.id.navig_btn_life);
		main.findViewById(R.id.convenience_btn).performClick();
		SelectCateActivity c = next(main, SelectCateActivity.class);
		assertEquals("便民服务", text(c, R.id.head_title));
		// Finds the category cell by its label, so the case does not depend on the category's
		// position.
		int i = texts(grid(c, R.id.gridView), R.id.commodity_textView).indexOf(type);
		ConvenienceDetailActivity d = CommunityTest.tapRow(c, R.id.gridView, i, ConvenienceDetailActivity.class);
		assertEquals(type, text(d, R.id.head_title));
		ListView list = (ListView) d.findViewById(R.id.convenien_list);
		assertTrue(waitFor(() -> list.getAdapter() != null));
		return d;
	}

	@Test
	public void nearbyShopsByDistance() throws Exception {
		ConvenienceDetailActivity d = shopsOf("家政保洁");
		ListView list = (ListView) d.findViewById(R.id.convenien_list);
		assertEquals(Arrays.asList("好帮手家政", "洁净保洁"), texts(list, R.id.name));
		List<String> km = texts(list, R.id.juli);
		// "千米" is removed before parsing, so a text like "1.2千米" gives 1.2; the nearer shop must
		// come first.
		assertTrue(Double.parseDouble(km.get(0).replace("千米", "")) < Double.parseDouble(km.get(1).replace("千米", "")));
		assertEquals("地址：龙兴路88号", text(row(list, 0), R.id.address));
		Activity shop = CommunityTest.tapRow(d, R.id.convenien_list, 0, OnlineBuyActivity.class);
		assertEquals("好帮手家政", shop.getIntent().getStringExtra("head_name"));
		// The shop's latitude is passed on as the stored string.
		assertEquals("39.9250", shop.getIntent().getStringExtra("latitude"));
	}

	@Test
	public void nearbyShopsLoadMore() throws Exception {
		List<Map<String, Object>> shops = table("shops");
		List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
		try {
			// Twenty-one shops are added; with distinct names and latitudes "39.950" to "39.9520",
			// the later checks can tell every row apart.
			for (int i = 0; i < 21; i++)
				added.add(addLike(shops, 5, "shopId", "80" + i, "shopName", "维修点" + i, "latitude", "39.95" + i, "longitude", "116.45"));
			ConvenienceDetailActivity d = shopsOf("家电维修");
			ListView list = (ListView) d.findViewById(R.id.convenien_list);
			// The first page holds 20 rows; the category has 22 shops in all, the 21 added plus
			// one seeded.
			assertEquals(20, texts(list, R.id.name).size());
			// Selecting row 19, the last of the first page, starts loading the next page; each
			// poll idles the main looper 50 ms so the load can run.
			list.setSelection(19);
			assertTrue(waitFor(() -> {
				shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
				return texts(list, R.id.name).size() > 20;
			}));
			assertEquals(22, texts(list, R.id.name).size());
			// A set of the 22 names still has 22 members, so the second page repeats no shop.
			assertEquals(22, new HashSet<String>(texts(list, R.id.name)).size());
			AppTestSupport.refreshThenLoadMore(list, 22);
			String first = texts(list, R.id.name).get(0);
			Activity shop = CommunityTest.tapRow(d, R.id.convenien_list, 0, OnlineBuyActivity.class);
			// After the refresh and reload, the first row must still open the shop it shows.
			assertEquals(first, shop.getIntent().getStringExtra("head_name"));
		} finally {
			shops.removeAll(added);
		}
	}

	static AllianceBusinessActivity alliance() throws Exception {
		nearEstate();
		AllianceBusinessActivity a = byIntent(AllianceBusinessActivity.class);
		ListView list = (ListView) a.findViewById(R.id.alliance_list);
		// The alliance list is only waited for until it has an adapter, so its first load may
		// still be in progress.
		assertTrue(waitFor(() -> list.getAdapter() != null));
		return a;
	}

	static GridView page(AllianceBusinessActivity a, int n) throws Exception {
		ViewPager pager = (ViewPager) a.findViewById(R.id.myviewpager);
		// Pages are reached by index; the pager must have built child n before it is returned as
		// that page's grid.
		pager.setCurrentItem(n);
		assertTrue(waitFor(() -> pager.getChildCount() > n));
		return (GridView) pager.getChildAt(n);
	}

	@Test
	public void allianceCategoriesAndShops() throws Exception {
		AllianceBusinessActivity a = alliance();
		ListView list = (ListView) a.findViewById(R.id.alliance_list);
		assertEquals(Arrays.asList("老北京面馆", "川味小馆"), texts(list, R.id.shop_name));
		GridView cats = page(a, 0);
		assertEquals(Arrays.asList("餐饮美食", "超市便利"), texts(cats, R.id.name).subList(0, 2));
		// Tapping the second category narrows the shop list to the single shop of that type.
		cats.performItemClick(row(cats, 1), 1, 1);
		assertTrue(waitFor(() -> texts(list, R.id.shop_name).equals(Arrays.asList("便民超市"))));
		assertEquals("电话：010-66661002", text(row(list, 0), R.id.shop_phone));
		Activity goods = CommunityTest.tapRow(a, R.id.alliance_list, 0, BoutiqueGoodsActivity1.class);
		assertEquals("便民超市", goods.getIntent().getStringExtra("title"));
		// The goods screen is opened with the shop's name as title and a classId of "3".
		assertEquals("3", goods.getIntent().getStringExtra("classId"));
	}

	@Test
	public void allianceSecondCategoryPage() throws Exception {
		List<Map<String, Object>> types = table("shopTypes"), shops = table("shops");
		List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
		try {
			// Eight added types make a second category page; types.removeAll and shops.removeAll
			// each drop only their own rows from the shared added list.
			for (int i = 0; i < 8; i++)
				added.add(addLike(types, 0, "shopTypeId", "9" + i, "shopTypeName", "分类" + i));
			// shopTypeId "96" is the id of "分类6" ("9" + 6), so tapping that cell must list this
			// shop.
			added.add(addLike(shops, 0, "shopId", "890", "shopTypeId", "96", "shopName", "第九类小店"));
			AllianceBusinessActivity a = alliance();
			GridView second = page(a, 1);
			assertEquals("分类6", text(row(second, 0), R.id.name));
			second.performItemClick(row(second, 0), 0, 0);
			ListView list = (ListView) a.findViewById(R.id.alliance_list);
			assertTrue(waitFor(() -> texts(list, R.id.shop_name).contains("第九类小店")));
		} finally {
			types.removeAll(added);
			shops.removeAll(added);
		}
	}

	@Test
	public void shopOnMap() throws Exception {
		AllianceBusinessActivity a = alliance();
		row((ListView) a.findViewById(R.id.alliance_list), 0).findViewById(R.id.shop_distance).performClick();
		MapActivity m = next(a, MapActivity.class);
		ViewGroup map = (ViewGroup) m.findViewById(R.id.map_view_Container);
		// The map container's first child is a TextView showing the shop's coordinates as
		// "latitude, longitude".
		assertEquals("39.9160, 116.4050", ((TextView) map.getChildAt(0)).getText().toString());
	}

	@Test
	public void shopRowsOpenAfterAFailedReload() throws Exception {
		ConvenienceDetailActivity d = shopsOf("家政保洁");
		AllianceBusinessActivity a = alliance();
		// Both screens reload against an empty shop-page answer; each must close its loading
		// dialog.
		try (AutoCloseable f = ServerFaults.body(AppTestSupport.SERVER, "shop/findShopInfoByPage.htm", "")) {
			AppTestSupport.pull(d.findViewById(R.id.pullRefreshView));
			assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
			GridView cats = page(a, 0);
			cats.performItemClick(row(cats, 1), 1, 1);
			assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		}
		// After the failed reloads, the rows shown earlier must still open the shops they show.
		assertEquals("好帮手家政", CommunityTest.tapRow(d, R.id.convenien_list, 0, OnlineBuyActivity.class).getIntent().getStringExtra("head_name"));
		assertEquals("老北京面馆", CommunityTest.tapRow(a, R.id.alliance_list, 0, BoutiqueGoodsActivity1.class).getIntent().getStringExtra("title"));
	}

	@Test
	public void allianceLetsGoOfItsDialogWhenCategoriesFail() throws Exception {
		nearEstate();
		AppTestSupport.loginResident();
		try (AutoCloseable f = ServerFaults.networkError(AppTestSupport.SERVER, "shop/findShopTypeList.htm")) {
			Robolectric.buildActivity(AllianceBusinessActivity.class).setup();
			// A network error on the category list must show the network toast and dismiss the
			// loading dialog.
			assertTrue(waitFor(() -> "网络连接失败，请检查网络".equals(latestToast())));
			assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		}
	}

	@Test
	public void leavingBeforeALocationFixStartsNoLoad() throws Exception {
		AppTestSupport.loginResident();
		for (Class<? extends Activity> type : Arrays.<Class<? extends Activity>>asList(AllianceBusinessActivity.class, ConvenienceDetailActivity.class)) {
			// Only create is run, and the screen is destroyed before any location fix; the latest
			// dialog must stay the same object, so no load dialog appears afterwards.
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).create();
			Dialog shown = ShadowDialog.getLatestDialog();
			screen.destroy();
			waitFor(() -> true);
			assertSame(shown, ShadowDialog.getLatestDialog());
		}
	}

	@Test
	public void recycledShopAndCategoryCellsShowNoPictureOfAnother() throws Exception {
		List<Map<String, Object>> shops = table("shops"), types = table("shopTypes"), life = table("lifeTypes");
		List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
		try {
			// Rows with an empty imgUrlFull, so recycled cells that showed another picture must
			// not keep it.
			added.add(addLike(shops, 0, "shopId", "930", "shopName", "无图小店", "imgUrlFull", ""));
			added.add(addLike(types, 2, "shopTypeId", "930", "shopTypeName", "无图分类", "imgUrlFull", ""));
			added.add(addLike(life, 0, "lifeTypeId", "930", "lifeTypeName", "无图查询", "imgUrlFull", ""));
			CommunityTest.recycled((ListView) alliance().findViewById(R.id.alliance_list), R.id.shop_name, "无图小店", R.id.logo);
			MainActivity main = CommunityTest.tab(R.id.navig_btn_life);
			main.findViewById(R.id.convenience_btn).performClick();
			// The category grid and the life-query grid are checked the same way, each opened from
			// the life tab of the same MainActivity.
			CommunityTest.recycled(grid(next(main, SelectCateActivity.class), R.id.gridView), R.id.commodity_textView, "无图分类", R.id.commodity_imag);
			main.findViewById(R.id.life_query_btn).performClick();
			CommunityTest.recycled(grid(next(main, LifeQueryActivity.class), R.id.gridView), R.id.commodity_textView, "无图查询", R.id.commodity_imag);
		} finally {
			shops.removeAll(added);
			types.removeAll(added);
			life.removeAll(added);
		}
	}
}
