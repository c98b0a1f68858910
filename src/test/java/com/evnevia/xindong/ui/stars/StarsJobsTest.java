/*
 * Drives the star screens under Robolectric: the ranking and followed pages of UiStars, star
 * search, a star's detail page and its article, atlas, video and profile screens. The tests check
 * row texts, follow icons, fan counts, push tags and toasts. Each test clicks real views, then
 * calls settle before asserting. The open helper builds a screen from the intent the previous
 * screen recorded, and results are handed back by hand through the shadow. The row helper sees
 * only laid-out children, so tests scroll before looking for lower rows.
 */
package com.evnevia.xindong.ui.stars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnevia.xindong.AppTest;
import com.evnevia.xindong.ui.UiDetail;
import com.evnevia.xindong.ui.UiLogin;
import com.evnevia.xindong.ui.UiMain;
import com.evnevia.xindong.ui.me.UiMe;
import com.evnevia.xindong.widget.waterfall.XListView;
import com.evnevia.xingdong.R;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.android.tpush.XGPushManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

/** J14-J20: the stars, from UiStars (opened from UiMain's title) to a star's page and its lists. */
public class StarsJobsTest extends AppTest {

	@Test
	public void browseStars() {
		UiMain main = start(UiMain.class, null);
		main.findViewById(R.id.iv_stars).performClick();
		UiStars ui = open(main, UiStars.class);
		// Page 0 of the pager is the full ranking. Each row yields its rank, name and score texts
		// in that order, so subList(0, 6) covers the first two rows.
		PullToRefreshListView ptr = ptr(ui, 0);
		ListView list = ptr.getRefreshableView();
		assertEquals(Arrays.asList("01", "Ana Lima", "热度:9623", "02", "朴志勋", "热度:9271"), texts(list).subList(0, 6));
		// The rank text colour depends on the row: these two rows are expected to show different
		// colours.
		assertEquals(0xfff43e36, ((TextView) row(list, "林晓").findViewById(R.id.tv_top)).getCurrentTextColor());
		assertEquals(0xff999999, ((TextView) row(list, "Ravi Sen").findViewById(R.id.tv_top)).getCurrentTextColor());
		// The first pull-up loads the next page, so scrolling to the end then reaches the row
		// ranked 18.
		pullUp(ptr);
		toEnd(list);
		List<String> end = texts(list);
		assertEquals(Arrays.asList("18", "金敏雅", "热度:1352"), end.subList(end.size() - 3, end.size()));
		// A further pull-up finds nothing left: it raises the no-more toast instead of adding
		// rows.
		pullUp(ptr);
		assertEquals("没有更多了", toast());
		// ListView.getCount includes header and footer views, so this is 18 stars plus the two
		// extra views the pull-to-refresh list adds.
		assertEquals(18 + 2, list.getCount());
		// The country tab replaces the rows with that country's three stars, in an order that is
		// not by score (1352 comes before 9271).
		ui.findViewById(R.id.rb_korea).performClick();
		settle();
		assertEquals(Arrays.asList("金敏雅", "热度:1352", "朴志勋", "热度:9271", "李瑞妍", "热度:8190"), texts(list));
	}

	@Test
	public void followedStarsTab() {
		UiStars ui = start(UiStars.class, null);
		// Opening the followed tab while logged out starts login for a result instead of loading
		// the tab.
		ui.findViewById(R.id.rb_me).performClick();
		settle();
		Intent login = next(ui);
		assertEquals(UiLogin.class.getName(), login.getComponent().getClassName());
		// Mode 1 is the extra every logged-out star action sends; notLoggedInOpensLogin checks it
		// as well.
		assertEquals(1, login.getIntExtra("mode", 0));
		// Robolectric delivers no result by itself. A cancelled login must send the pager back to
		// the ranking page.
		shadowOf(ui).receiveResult(login, Activity.RESULT_CANCELED, null);
		settle();
		assertEquals(0, ui.view_pager.getCurrentItem());
		// Once logged in, the same tab loads; this member already follows two stars.
		login();
		ui.findViewById(R.id.rb_me).performClick();
		settle();
		assertEquals(Arrays.asList("金敏雅", "热度:1352", "林晓", "热度:8919"), texts(ptr(ui, 1).getRefreshableView()));
	}

	/** Eleven followed stars: load more brings the eleventh once, then nothing more. */
	@Test
	public void followedStarsPageOn() {
		login();
		UiStars ui = start(UiStars.class, null);
		ListView all = ptr(ui, 0).getRefreshableView();
		// These are nine stars to follow, which with the two already followed makes eleven. The
		// empty entry is a marker that scrolls the ranking to its end, because row only sees rows
		// on screen and the names after it sit lower down.
		for (String name : new String[] {"Ana Lima", "朴志勋", "Ravi Sen", "李瑞妍", "陈一鸣", "", "何家欣", "周若溪", "郑伟文", "王子墨"}) {
			if (name.isEmpty()) {
				toEnd(all);
			} else {
				row(all, name).findViewById(R.id.iv_follow).performClick();
				settle();
			}
		}
		ui.findViewById(R.id.rb_me).performClick();
		settle();
		PullToRefreshListView ptr = ptr(ui, 1);
		// The first pull-up brings the eleventh star; the second raises the no-more toast.
		pullUp(ptr);
		pullUp(ptr);
		assertEquals("没有更多了", toast());
		// The count is eleven stars plus the list's header and footer views.
		assertEquals(11 + 2, ptr.getRefreshableView().getCount());
	}

	@Test
	public void followAndUnfollow() {
		login();
		UiStars ui = start(UiStars.class, null);
		ListView list = ptr(ui, 0).getRefreshableView();
		ImageView follow = (ImageView) row(list, "Ana Lima").findViewById(R.id.iv_follow);
		follow.performClick();
		settle();
		// Icon resource ids tell the states apart: addstarsok means followed and addstarsno means
		// not followed.
		assertEquals(R.drawable.xd_stars_addstarsok, icon(follow));
		// A follow also adds the star's tag to the XGPush preferences that tags() reads.
		assertTrue(tags().contains("AnaLima"));
		row(list, "Ana Lima").findViewById(R.id.ll_1).performClick();
		UiStarDeatil page = open(ui, UiStarDeatil.class);
		// This is the fan count after the follow; the unfollow below must lower it by one.
		assertTrue(texts(page.findViewById(R.id.ll_main)).contains("粉丝:2808"));
		// On the detail page, btn_opt toggles the follow. xd_navstar1 is the not-followed
		// background; starPage shows xd_navstar2 while followed.
		page.findViewById(R.id.btn_opt).performClick();
		settle();
		assertEquals(R.drawable.xd_navstar1, background(page.findViewById(R.id.iv_opt)));
		assertFalse(tags().contains("AnaLima"));
		// A fresh page for the same star (id 17) reads the new count back: 2808 - 1 = 2807.
		assertTrue(texts(start(UiStarDeatil.class, extras("starid", "17")).findViewById(R.id.ll_main)).contains("粉丝:2807"));

		UiMain main = start(UiMain.class, null);
		// The followed list inside UiMe, reached through the face icon, can unfollow too.
		main.findViewById(R.id.iv_face).performClick();
		UiMe me = open(main, UiMe.class);
		ImageView meFollow = (ImageView) row((ViewGroup) me.findViewById(R.id.lv_stared_stars), "林晓").findViewById(R.id.iv_follow);
		meFollow.performClick();
		settle();
		assertEquals(R.drawable.xd_stars_addstarsno, icon(meFollow));
		// This star shows 4471 fans while followed (see starPage), so the unfollow here leaves
		// 4470.
		assertTrue(texts(start(UiStarDeatil.class, extras("starid", "1")).findViewById(R.id.ll_main)).contains("粉丝:4470"));
	}

	@Test
	public void notLoggedInOpensLogin() {
		UiStars ui = start(UiStars.class, null);
		View row = row(ptr(ui, 0).getRefreshableView(), "Ana Lima");
		// When logged out, the follow icon starts login in mode 1 rather than calling the server.
		row.findViewById(R.id.iv_follow).performClick();
		assertEquals(1, open(ui, UiLogin.class).getIntent().getIntExtra("mode", 0));
		row.findViewById(R.id.ll_1).performClick();
		UiStarDeatil page = open(ui, UiStarDeatil.class);
		// The detail page's follow button behaves the same way when logged out.
		page.findViewById(R.id.btn_opt).performClick();
		assertEquals(1, open(page, UiLogin.class).getIntent().getIntExtra("mode", 0));
	}

	@Test
	public void searchStars() {
		login();
		UiStars stars = start(UiStars.class, null);
		stars.findViewById(R.id.btn_opt).performClick();
		UiStarSearch ui = open(stars, UiStarSearch.class);
		// Searching with an empty box only raises a toast.
		ui.findViewById(R.id.btn_opt).performClick();
		assertEquals("请输入明星名字", toast());
		AutoCompleteTextView edt = (AutoCompleteTextView) ui.findViewById(R.id.edt_search);
		// Typing alone fetches suggestions; after settle the dropdown must be showing.
		edt.setText("ana");
		settle();
		assertTrue(edt.isPopupShowing());
		// Builds the adapter's view for the first suggestion outside the popup; clicking ll_mm
		// inside it runs the search for that name.
		View tip = edt.getAdapter().getView(0, null, null);
		assertEquals("Ana Lima", ((TextView) tip.findViewById(android.R.id.text1)).getText().toString());
		tip.findViewById(R.id.ll_mm).performClick();
		settle();
		ListView list = ((PullToRefreshListView) ui.findViewById(R.id.prlv)).getRefreshableView();
		assertEquals(Arrays.asList("Ana Lima", "热度:9623"), texts(list));
		assertEquals(R.drawable.xd_stars_addstarsno, icon((ImageView) row(list, "Ana Lima").findViewById(R.id.iv_follow)));
		row(list, "Ana Lima").findViewById(R.id.iv_follow).performClick();
		settle();
		assertEquals(R.drawable.xd_stars_addstarsok, icon((ImageView) row(list, "Ana Lima").findViewById(R.id.iv_follow)));
		assertTrue(tags().contains("AnaLima"));
		// A second tap unfollows, and both the icon and the tag revert.
		row(list, "Ana Lima").findViewById(R.id.iv_follow).performClick();
		settle();
		assertEquals(R.drawable.xd_stars_addstarsno, icon((ImageView) row(list, "Ana Lima").findViewById(R.id.iv_follow)));
		assertFalse(tags().contains("AnaLima"));
		// followed again, then back: the ranking shows it
		row(list, "Ana Lima").findViewById(R.id.iv_follow).performClick();
		settle();
		// Finishing the search sets its result code. The ranking never gets that result on its
		// own, so it is passed to the ranking here, which must then show the star as followed.
		ui.finish();
		shadowOf(stars).receiveResult(shadowOf(stars).getNextStartedActivityForResult().intent, shadowOf(ui).getResultCode(), null);
		// Runs main-looper work posted with delays of up to 100 ms before the final settle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		settle();
		assertEquals(R.drawable.xd_stars_addstarsok, icon((ImageView) row(ptr(stars, 0).getRefreshableView(), "Ana Lima").findViewById(R.id.iv_follow)));
	}

	@Test
	public void starPage() {
		login();
		UiStars ui = start(UiStars.class, null);
		ListView list = ptr(ui, 0).getRefreshableView();
		row(list, "林晓").findViewById(R.id.ll_1).performClick();
		UiStarDeatil page = open(ui, UiStarDeatil.class);
		// The header texts come first, in this order: back, name, fans, score.
		assertEquals(Arrays.asList("返回", "林晓", "粉丝:4471", "热度:8919"), texts(page.findViewById(R.id.ll_main)).subList(0, 4));
		assertEquals(R.drawable.xd_navstar2, background(page.findViewById(R.id.iv_opt)));
		page.findViewById(R.id.btn_opt).performClick();
		settle();
		// The page is unfollowed, then its result code and intent are handed to the ranking, which
		// must flip the icon on the row the user opened.
		page.finish();
		shadowOf(ui).receiveResult(shadowOf(ui).getNextStartedActivityForResult().intent, shadowOf(page).getResultCode(),
				shadowOf(page).getResultIntent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(R.drawable.xd_stars_addstarsno, icon((ImageView) row(list, "林晓").findViewById(R.id.iv_follow)));
	}

	@Test
	public void starContent() {
		UiStarDeatil page = start(UiStarDeatil.class, extras("starid", "1"));
		byText(page, "资讯").performClick();
		UiSAList articles = open(page, UiSAList.class);
		ListView lv = (ListView) articles.findViewById(R.id.lv_suggest);
		// texts(lv) flattens every row's texts in order; entries 0 and 5 are titles of two
		// different articles.
		assertEquals(Arrays.asList("林晓出席新片发布会，现场谈角色准备", "林晓公益活动走进山区小学"),
				Arrays.asList(texts(lv).get(0), texts(lv).get(5)));
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		// Bundle has no equals, so the extras are compared through toString. Here type 1 goes with
		// an article, 2 with an atlas and 3 with a video.
		assertEquals(extras("aid", "12", "type", "1").toString(), next(articles).getExtras().toString());
		byText(page, "图集").performClick();
		UiSMList atlas = open(page, UiSMList.class);
		// The waterfall list is tapped with raw touches instead of performItemClick, so its own
		// touch handling picks the item.
		tap(atlas.findViewById(R.id.xlv_mirror), "林晓杂志大片");
		assertEquals(extras("aid", "24", "type", "2").toString(), next(atlas).getExtras().toString());
		byText(page, "视频").performClick();
		UiSVList videos = open(page, UiSVList.class);
		tap(videos.findViewById(R.id.xlv_mirror), "林晓新MV");
		Intent detail = next(videos);
		assertEquals(UiDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(extras("aid", "30", "type", "3").toString(), detail.getExtras().toString());
		// 查看更多 is the load-more footer row. With only one page of videos it raises the no-more
		// toast.
		row((ViewGroup) videos.findViewById(R.id.xlv_mirror), "查看更多").performClick();
		settle();
		assertEquals("没有更多了", toast());
	}

	@Test
	public void starProfile() {
		UiStarDeatil page = start(UiStarDeatil.class, extras("starid", "1"));
		byText(page, "档案").performClick();
		UiFile file = open(page, UiFile.class);
		// The whole decor view holds only three texts: back, the name and the profile text.
		assertEquals(Arrays.asList("返回", "林晓", "林晓，内地演员。出道多年，作品众多，深受粉丝喜爱。"), texts(file.getWindow().getDecorView()));
	}

	/** UiStars made anew, as after a turn of the screen: its pages come back, and the followed tab loads. */
	@Test
	public void starsRecreated() {
		login();
		// The controller is kept so the activity can be recreated, as it would be on a
		// configuration change.
		ActivityController<UiStars> c = Robolectric.buildActivity(UiStars.class, new Intent(app, UiStars.class)).setup();
		settle();
		// recreate destroys and rebuilds the activity; both pager pages must load again in the new
		// instance.
		UiStars ui = c.recreate().get();
		settle();
		assertEquals(Arrays.asList("01", "Ana Lima"), texts(ptr(ui, 0).getRefreshableView()).subList(0, 2));
		ui.findViewById(R.id.rb_me).performClick();
		settle();
		assertEquals(Arrays.asList("金敏雅", "热度:1352", "林晓", "热度:8919"), texts(ptr(ui, 1).getRefreshableView()));
	}

	/** The server refuses a follow or unfollow (it no longer knows the member): icons and push tags stay as they were. */
	@Test
	public void followRefused() {
		login();
		// One tag is already present. After every refused call the set must still be exactly this
		// one tag.
		XGPushManager.setTag(app, "林晓");
		ListView ranking = ptr(start(UiStars.class, null), 0).getRefreshableView();
		// A one-character search returns several stars, including the two used below.
		UiStarSearch search = start(UiStarSearch.class, null);
		((TextView) search.findViewById(R.id.edt_search)).setText("林");
		search.findViewById(R.id.btn_opt).performClick();
		settle();
		ListView found = ((PullToRefreshListView) search.findViewById(R.id.prlv)).getRefreshableView();
		ListView followed = ((PullToRefreshListView) start(UiStarsStared.class, null).findViewById(R.id.plv_content)).getRefreshableView();
		// This star is unfollowed while the member is still known, which leaves the followed list
		// with a not-followed row to try following.
		tapFollow(followed, "金敏雅");
		UiStarDeatil lin = start(UiStarDeatil.class, extras("starid", "1"));
		UiStarDeatil ana = start(UiStarDeatil.class, extras("starid", "17"));
		// From here on, the server refuses every follow and unfollow for this member id.
		app.saveP("userid", "1002");
		// In each list the first name is not followed and the second is, and each gets one tap
		// that the server refuses.
		ListView[] lists = {ranking, found, followed};
		String[][] names = {{"Ana Lima", "林晓"}, {"小林美咲", "林晓"}, {"金敏雅", "林晓"}};
		for (int i = 0; i < lists.length; i++) {
			tapFollow(lists[i], names[i][0]);
			tapFollow(lists[i], names[i][1]);
		}
		// The two detail pages try to unfollow the followed star and to follow the other one.
		lin.findViewById(R.id.btn_opt).performClick();
		ana.findViewById(R.id.btn_opt).performClick();
		settle();
		assertEquals(Collections.singleton("林晓"), tags());
		for (int i = 0; i < lists.length; i++) {
			assertEquals(R.drawable.xd_stars_addstarsno, icon((ImageView) row(lists[i], names[i][0]).findViewById(R.id.iv_follow)));
			assertEquals(R.drawable.xd_stars_addstarsok, icon((ImageView) row(lists[i], names[i][1]).findViewById(R.id.iv_follow)));
		}
		assertEquals(R.drawable.xd_navstar2, background(lin.findViewById(R.id.iv_opt)));
		assertEquals(R.drawable.xd_navstar1, background(ana.findViewById(R.id.iv_opt)));
	}

	/** A star's lists whose first page failed: load more brings page 1, and a failed load more ends its footer's spinner. */
	@Test
	public void loadMoreAfterFailedFirstPage() throws Exception {
		UiStarDeatil page = start(UiStarDeatil.class, extras("starid", "1"));
		// Going offline before the lists open makes each first page fail.
		offline();
		byText(page, "资讯").performClick();
		UiSAList articles = open(page, UiSAList.class);
		byText(page, "图集").performClick();
		XListView atlas = (XListView) open(page, UiSMList.class).findViewById(R.id.xlv_mirror);
		byText(page, "视频").performClick();
		XListView videos = (XListView) open(page, UiSVList.class).findViewById(R.id.xlv_mirror);
		// A load-more while offline must fail and leave the footer's label showing rather than a
		// spinner.
		row(videos, "查看更多").performClick();
		settle();
		assertTrue(texts(videos).contains("查看更多"));
		// With the network back, a pull on the scroll view reloads the articles, and each footer
		// then brings page 1 of atlas and videos.
		Backend.start();
		drag(articles.findViewById(R.id.prsv));
		assertTrue(texts(articles.findViewById(R.id.lv_suggest)).contains("林晓公益活动走进山区小学"));
		row(atlas, "查看更多").performClick();
		settle();
		assertTrue(texts(atlas).contains("林晓杂志大片"));
		row(videos, "查看更多").performClick();
		settle();
		assertTrue(texts(videos).contains("林晓新MV"));
	}

	/** Items whose width field is 0 take the size the lists use when none is known. */
	@Test
	public void zeroWidthItems() throws Exception {
		// contents() is the list Backend replies from, so edits made here reach every later
		// request.
		for (JsonObject c : contents()) {
			// The width field is text, as the server sends it. "0" must neither drop the items nor
			// break their sizing.
			c.addProperty("width", "0");
		}
		UiStarDeatil page = start(UiStarDeatil.class, extras("starid", "1"));
		byText(page, "图集").performClick();
		assertTrue(texts(open(page, UiSMList.class).findViewById(R.id.xlv_mirror)).contains("林晓杂志大片"));
		byText(page, "视频").performClick();
		assertTrue(texts(open(page, UiSVList.class).findViewById(R.id.xlv_mirror)).contains("林晓新MV"));
	}

	/** A refresh that brings no items clears the rows shown before and shows the empty text. */
	@Test
	public void refreshToEmpty() throws Exception {
		UiStarDeatil page = start(UiStarDeatil.class, extras("starid", "1"));
		byText(page, "图集").performClick();
		UiSMList atlas = open(page, UiSMList.class);
		byText(page, "视频").performClick();
		UiSVList videos = open(page, UiSVList.class);
		// Emptying Backend's contents makes the next refresh return no items.
		contents().clear();
		for (Activity ui : new Activity[] {atlas, videos}) {
			// A swipe with 400 pulls each waterfall list to refresh.
			swipe(ui.findViewById(R.id.xlv_mirror), 400);
			List<String> shown = texts(ui.getWindow().getDecorView());
			// The assertion message lists everything shown, so a leftover row is easy to spot.
			assertTrue(shown.toString(), shown.contains("暂无内容") && !shown.contains("林晓杂志大片") && !shown.contains("林晓新MV"));
		}
	}

	/** No network: the star list and the star page say so. */
	@Test
	public void networkDown() throws Exception {
		offline();
		try {
			start(UiStars.class, null);
			assertEquals("网络连接失败,请稍后重试", toast());
			// Clears the first toast so the next toast() call sees only the one from the star
			// page.
			ShadowToast.reset();
			start(UiStarDeatil.class, extras("starid", "1"));
			assertEquals("网络连接失败,请稍后重试", toast());
		} finally {
			// The finally block restarts Backend so later tests are not left offline.
			Backend.start();
		}
	}

	/** Builds the screen the activity started, as the app starts it. */
	private static <T extends Activity> T open(Activity from, Class<T> cls) {
		// Asserts that the intent targets cls, then builds from that same intent so extras such as
		// starid reach the new screen.
		Intent intent = next(from);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return activity;
	}

	private static PullToRefreshListView ptr(UiStars ui, int page) {
		// page() returns the pager's fragment at that index, and each fragment holds its list
		// under lv_me.
		return (PullToRefreshListView) page(ui, R.id.view_pager, page).getView().findViewById(R.id.lv_me);
	}

	/** The shown row of the list that holds the text. */
	private static View row(ViewGroup list, String text) {
		// Only children currently laid out are searched, so a row below the visible area stays
		// unfound until the list is scrolled.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		// Fails with the shown texts listed, which makes a missing row easy to diagnose.
		throw new AssertionError(text + " not in " + texts(list));
	}

	private static View byText(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches any text that contains the string, ignoring case, and the
		// first view in tree order wins. If nothing matches, get(0) throws
		// IndexOutOfBoundsException.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	private static int icon(ImageView iv) {
		// Robolectric records which resource a drawable was created from, so the id can be
		// compared with R.drawable values.
		return shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	private static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private Set<String> tags() {
		// XGPush keeps its tags in this preferences file; a missing set reads as empty.
		return app.getSharedPreferences("XGPush", 0).getStringSet("tags", new HashSet<String>());
	}

	private static void toEnd(ListView list) {
		// Five jumps of 10000 px go past the end of every list used here.
		for (int i = 0; i < 5; i++) {
			list.scrollListBy(10000);
		}
	}

	/** Drags the list up from its end, as a user pulls to load more. */
	private static void pullUp(PullToRefreshListView ptr) {
		toEnd(ptr.getRefreshableView());
		drag(ptr);
	}

	/** A finger up the pull-to-refresh view from near its bottom. */
	private static void drag(View ptr) {
		long t = SystemClock.uptimeMillis();
		float x = ptr.getWidth() / 2f;
		// Puts the finger down at y 350, then moves it up 10 px at a time to y 20: 33 moves
		// covering 330 px, all with one timestamp.
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 350, 0));
		for (int y = 340; y >= 20; y -= 10) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 20, 0));
		// settle, then one second of looper time, so work posted with delays of up to 1 s also
		// runs.
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	/** Taps the follow icon of the star's row and lets the reply come. */
	private static void tapFollow(ListView list, String name) {
		row(list, name).findViewById(R.id.iv_follow).performClick();
		settle();
	}

	/** The stand-in's content items, as it sends them from now on. */
	@SuppressWarnings("unchecked")
	private static List<JsonObject> contents() throws Exception {
		// Reads Backend's private static field contents by reflection. f.get returns the field's
		// own list, so changes made to it are seen by Backend.
		Field f = Backend.class.getDeclaredField("contents");
		f.setAccessible(true);
		return (List<JsonObject>) f.get(null);
	}

	/** Taps the waterfall list on the row that holds the text. */
	private static void tap(View list, String text) {
		View v = row((ViewGroup) list, text);
		long t = SystemClock.uptimeMillis();
		// Row bounds are relative to the list, which is the coordinate space of the events sent to
		// the list.
		float x = (v.getLeft() + v.getRight()) / 2f;
		float y = (v.getTop() + v.getBottom()) / 2f;
		// A down and an up at the same point, so the list sees a click and not a scroll.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}
}
