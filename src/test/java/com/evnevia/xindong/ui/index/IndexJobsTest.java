package com.evnevia.xindong.ui.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.android.volley.Request;
import com.evnevia.xindong.AppTest;
import com.evnevia.xindong.entity.News;
import com.evnevia.xindong.sync.JsonRequest;
import com.evnevia.xindong.ui.FragIndex;
import com.evnevia.xindong.ui.UiDetail;
import com.evnevia.xindong.ui.UiMain;
import com.evnevia.xindong.ui.UiWebDetail;
import com.evnevia.xindong.widget.waterfall.XListView;
import com.evnevia.xingdong.R;

import java.time.Duration;

import me.dalrovex.tools.base.CommonAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Backend;

/** J3 home, J4 atlas and J6 goods feeds of the main screen, against the stand-in. */
public class IndexJobsTest extends AppTest {

	@Test
	public void homeFeed() {
		UiMain ui = start(UiMain.class, null);
		XListView pictures = (XListView) ui.findViewById(R.id.xlv_main1);
		// The picture list's first two rows sit at children 2 and 3.
		assertTwoColumns(pictures, 2);
		assertTrue(texts(pictures).contains("林晓新片发布会"));
		// first run off Wi-Fi: taking the advice shows rows, under the same banner
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("为节省流量，建议切换成列表模式,可在侧拉菜单中切换", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		XListView rows = (XListView) ui.findViewById(R.id.xlv_main2);
		assertFalse(pictures.isShown());
		// A row in list mode spans the whole list, unlike the 160 of a picture column.
		assertEquals(rows.getWidth(), rows.getChildAt(3).getWidth());
		// Child 1 is the banner row, so feed rows start at child 2.
		assertEquals("[林晓新片发布会, 周若溪街拍合集]", texts(rows).subList(2, 4).toString());
		tapRow(rows.getChildAt(2));
		assertDetail(next(ui), "14", "2");
		View banner = rows.getChildAt(1);
		tapRow(banner);
		assertDetail(next(ui), "12", "1");
		// the third banner, as a swipe would bring it (a Gallery's fling never ends on a paused looper)
		((Gallery) banner.findViewById(R.id.gy_ad)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		tapRow(banner);
		Intent web = next(ui);
		assertEquals(UiWebDetail.class.getName(), web.getComponent().getClassName());
		assertEquals("http://web.example/event.html", web.getStringExtra("url"));
		assertEquals("1", web.getStringExtra("type"));
	}

	/** Load more runs on scrolling, at most once a second; a refresh starts the pages again. */
	@Test
	public void homeFeedPages() throws Exception {
		UiMain ui = start(UiMain.class, null);
		final FragMain main = page(ui, R.id.view_pager, 0);
		XListView list = main.xlv_main;
		tapRow(list.getChildAt(2));
		Robolectric.buildActivity(UiDetail.class, next(ui)).setup();
		settle();
		for (int count : new int[] {20, 30, 30}) {
			swipe(list, -300);
			// The page number follows the item count in tens: 20 items are page 2 and 30 are page
			// 3. The third swipe finds nothing, so both stay at 30 and 3.
			waitFor(() -> main.contents.size() == count && main.page == count / 10);
			// Load-more runs at most once a second, so a swipe sooner than this would be dropped
			// and the count would not grow.
			Thread.sleep(1000);
		}
		// back up, each time after any late load-more has found nothing
		for (int i = 0; i < 10 && list.getFirstVisiblePosition() > 0; i++) {
			swipe(list, 300);
			// A swipe near the end can still ask for page 4. Waiting until that has ended keeps
			// its empty reply from landing after the refresh below.
			waitFor(() -> main.page != 4);
		}
		// At the top, a swipe down is a refresh, which goes back to the first page of 10.
		swipe(list, 300);
		assertEquals(10, main.contents.size());
		assertEquals("119", texts(list.getChildAt(2)).get(1));
		// Keeps the next load-more outside the one-second limit that counts from the refresh.
		Thread.sleep(1000);
		swipe(list, -300);
		waitFor(() -> main.contents.size() == 20);
	}

	/** Two columns, a pull past the header refreshes, the end loads more, a tap opens its item. */
	@Test
	public void atlasFeed() {
		UiMain ui = start(UiMain.class, null);
		ui.findViewById(R.id.ll_mirror).performClick();
		settle();
		XListView list = (XListView) ui.findViewById(R.id.xlv_mirror);
		assertTwoColumns(list, 2);
		// The texts of both columns come flattened, each title followed by its numbers.
		assertEquals("[林晓杂志大片, 周若溪街拍, 118, 12, 佐藤遥演唱会, 414, 26]", texts(list).subList(2, 9).toString());
		tapRow(list.getChildAt(2));
		Intent detail = next(ui);
		assertDetail(detail, "14", "2");
		Robolectric.buildActivity(UiDetail.class, detail).setup();
		scrollTo(list, -300);
		// One load-more brings the list from 10 to 12. The next swipe finds nothing and says so in
		// a toast.
		assertEquals(12, list.getAdapter().getCount());
		swipe(list, -300);
		assertEquals("没有更多了", toast());
		assertTrue(texts(list).contains("查看更多"));
		scrollTo(list, 300);
		swipe(list, 300);
		// A refresh drops the loaded pages and keeps only the first 10.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("[周若溪街拍, 119]", texts(list.getChildAt(2)).subList(0, 2).toString());
		// a tab two away drops the page; back on it, the list shows what it showed
		ui.findViewById(R.id.ll_style).performClick();
		ui.findViewById(R.id.ll_mirror).performClick();
		settle();
		list = (XListView) ui.findViewById(R.id.xlv_mirror);
		assertEquals(10, list.getAdapter().getCount());
		assertTrue(texts(list).contains("周若溪街拍"));
	}

	/** The old home container, hosted as a FragmentActivity hosts a fragment, opens on Frag38's list. */
	@Test
	public void fragIndexShowsItsFirstTab() {
		assertTrue(texts(host(new FragIndex()).get().findViewById(R.id.view_pager)).contains("山田光生日会"));
	}

	@Test
	public void goodsFeed() throws Exception {
		UiMain ui = start(UiMain.class, null);
		ui.findViewById(R.id.ll_style).performClick();
		settle();
		XListView list = (XListView) ui.findViewById(R.id.xlv_style);
		assertTwoColumns(list, 1);
		assertEquals("[Leo Grant同款墨镜, ￥209.00, 天猫]", texts(list.getChildAt(1)).toString());
		tapRow(list.getChildAt(1));
		Intent web = next(ui);
		assertEquals(UiWebDetail.class.getName(), web.getComponent().getClassName());
		assertEquals("http://shop.example/item.htm?id=1010", web.getStringExtra("url"));
		assertEquals("2", web.getStringExtra("type"));
		JSONObject hot = post("http://api.shopfeed.example/index.php?m=api&c=taobao&a=hotIndex").getJSONArray("taobao").getJSONObject(0);
		// Asked through the app's own request queue, so the reply goes through the same
		// JsonRequest handling as the feed.
		assertEquals("10 291", hot.getString("id") + " " + hot.getString("clicks"));
		ui.findViewById(R.id.rb_new).performClick();
		settle();
		assertEquals("Ravi Sen同款墨镜", texts(list.getChildAt(1)).get(0));
		ui.findViewById(R.id.rb_like).performClick();
		settle();
		assertEquals("王子墨同款墨镜", texts(list.getChildAt(1)).get(0));
		// a scroll loads a page; later, the footer pulled at the end loads the last one, once
		scrollTo(list, -300);
		// A scroll adds a page of 10.
		assertEquals(20, list.getAdapter().getCount());
		// Waits past the one-second limit. The footer then brings the last 5, and a second pull
		// adds nothing.
		Thread.sleep(1000);
		swipe(list, -300);
		assertEquals(25, list.getAdapter().getCount());
		swipe(list, -300);
		assertEquals(25, list.getAdapter().getCount());
	}

	/** A second idle scroll while a page is on its way asks for no other page; paging sends the device id. */
	@Test
	public void homeFeedLoadsEachPageOnce() throws Exception {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "358240051111110");
		final FragMain main = page(start(UiMain.class, null), R.id.view_pager, 0);
		// The device id is read from the first page's request, so the paging request is compared
		// with whatever form the app sends.
		String imei = sent("index/contentIndex", "imei");
		main.loadmore(false);
		main.loadmore(false);
		// Two load-mores in a row while the first is pending move the page only once, to 2, not 3.
		assertEquals(2, main.page);
		waitFor(() -> main.contents.size() == 20);
		assertEquals("2 " + imei, sent("index/contentIndex", "page") + " " + sent("index/contentIndex", "imei"));
		assertDrawnWithoutWidth(main.xlv_main1);
	}

	/** Once the main screen is gone, its home feed no longer follows the mode switch. */
	@Test
	public void homeFeedGoneWithItsScreen() {
		ActivityController<UiMain> screen = Robolectric.buildActivity(UiMain.class).setup();
		settle();
		FragMain main = page(screen.get(), R.id.view_pager, 0);
		screen.pause().stop().destroy();
		app.saveP("listmodelistmodelistmode", true);
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.evnevia.xingdong.listmodeswitch"));
		settle();
		// xlv_main still points at the picture list: the broadcast that arrives after destroy must
		// not switch the mode.
		assertSame(main.xlv_main1, main.xlv_main);
	}

	/** The old home container's list mode shows the banner; its pages send the device id. */
	@Test
	public void fragIndexListModeAndPages() throws Exception {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "358240051111110");
		FragmentActivity host = host(new FragIndex()).get();
		String imei = sent("content/contentIndex", "imei");
		assertDrawnWithoutWidth((XListView) host.findViewById(R.id.xlv_mirror));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(host.findViewById(R.id.xlv_content2).findViewById(R.id.gy_ad).isShown());
		// The type argument is given explicitly because the result is used as a call target, with
		// nothing to infer it from.
		IndexJobsTest.<Frag38>page(host, R.id.view_pager, 0).loadmore(false);
		waitFor(() -> "2".equals(sent("content/contentIndex", "page")));
		assertEquals("1 " + imei, sent("content/contentIndex", "type") + " " + sent("content/contentIndex", "imei"));
	}

	/** Without banners a tap on the first video opens it; its pages send the device id. */
	@Test
	public void fragIndexVideosWithoutBanners() {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "358240051111110");
		Backend.clearBanners();
		FragmentActivity host = host(new FragIndex()).get();
		host.findViewById(R.id.rb_video).performClick();
		settle();
		String imei = sent("content/contentIndex", "imei");
		XListView list = (XListView) host.findViewById(R.id.xlv_video);
		assertEquals("陈一鸣专访", texts(list.getChildAt(2)).get(0));
		tapRow(list.getChildAt(2));
		assertEquals("28", next(host).getStringExtra("aid"));
		IndexJobsTest.<FragVideo>page(host, R.id.view_pager, 1).loadmore(false);
		settle();
		// The video tab sends type 3, here for page 2.
		assertEquals("3 2 " + imei, sent("content/contentIndex", "type") + " " + sent("content/contentIndex", "page") + " " + sent("content/contentIndex", "imei"));
	}

	/** An atlas picture shows again after the detail screen is recreated, as on rotation. */
	@Test
	public void atlasPictureAfterRecreate() throws Exception {
		ActivityController<UiDetail> screen = Robolectric.buildActivity(UiDetail.class,
				new Intent(app, UiDetail.class).putExtras(extras("aid", "13", "type", "2"))).setup();
		settle();
		screen.recreate();
		settle();
		final FragImage picture = page(screen.get(), R.id.vp_detail, 0);
		waitFor(() -> picture.bmp != null);
	}

	/** The recommendation carousel stops with its screen. */
	@Test
	public void recommendCarouselStopsWithItsScreen() {
		FragRecommend recommend = new FragRecommend();
		ActivityController<FragmentActivity> screen = host(recommend);
		// The carousel's runnable is queued while the screen lives and must be removed with it.
		// Otherwise the handler keeps firing after destroy.
		assertTrue(recommend.handler.hasCallbacks(recommend.runnable));
		screen.pause().stop().destroy();
		assertFalse(recommend.handler.hasCallbacks(recommend.runnable));
	}

	/** An item whose width comes as 0 is drawn in the size used when none is known. */
	private static void assertDrawnWithoutWidth(XListView list) {
		CommonAdapter<?> adapter = (CommonAdapter<?>) list.getAdapter();
		((News) adapter.getItem(0)).setWidth("0");
		View cover = adapter.getView(0, null, list).findViewById(R.id.iv_cover);
		// Integer division: a cover 160 wide must be 160 * 1186 / 950 = 199 high.
		assertEquals(cover.getLayoutParams().width * 1186 / 950, cover.getLayoutParams().height);
	}

	private static String sent(String call, String param) {
		return Backend.lastRequest(call).get(param);
	}

	private static void assertDetail(Intent intent, String aid, String type) {
		assertEquals(UiDetail.class.getName(), intent.getComponent().getClassName());
		assertEquals(aid, intent.getStringExtra("aid"));
		assertEquals(type, intent.getStringExtra("type"));
	}

	/** The first two items lie side by side, each half as wide as the list. */
	private static void assertTwoColumns(ViewGroup list, int first) {
		View a = list.getChildAt(first);
		View b = list.getChildAt(first + 1);
		// The second column starts where the first ends, and both are 160 wide. One string shows
		// all four numbers when the check fails.
		assertEquals("[0, 160, 160, 160]", "[" + a.getLeft() + ", " + a.getWidth() + ", " + b.getLeft() + ", " + b.getWidth() + "]");
	}

	/** After a first page that failed, a pull up loads; a load-more sends the device id. */
	@Test
	public void pullUpAfterAFailedFirstPage() throws Exception {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "358240051111110");
		final UiMain ui = start(UiMain.class, null);
		// Off line only while the tab opens, so its first page fails and the pulls after it reach
		// the Backend.
		offline();
		ui.findViewById(R.id.ll_mirror).performClick();
		settle();
		Backend.start();
		XListView atlas = (XListView) ui.findViewById(R.id.xlv_mirror);
		swipe(atlas, -300);
		assertEquals(2, atlas.getAdapter().getCount());
		swipe(atlas, 300);
		assertEquals("358240051111110", sent("content/contentIndex", "imei"));
		offline();
		ui.findViewById(R.id.ll_style).performClick();
		settle();
		Backend.start();
		XListView goods = (XListView) ui.findViewById(R.id.xlv_style);
		swipe(goods, -300);
		swipe(goods, 300);
		// After the failed first page, the pull brings a full page of 10.
		assertEquals(10, goods.getAdapter().getCount());
	}

	/** A load-more asked while another tab's first page is on its way leaves that page alone. */
	@Test
	public void goodsLoadMoreDuringATabSwitch() {
		UiMain ui = start(UiMain.class, null);
		ui.findViewById(R.id.ll_style).performClick();
		settle();
		XListView list = (XListView) ui.findViewById(R.id.xlv_style);
		scrollTo(list, -300);
		ui.findViewById(R.id.rb_new).performClick();
		View footer = list.findViewById(R.id.xlistview_footer_hint_textview);
		// Climbs from the hint text to the list's direct child, the footer row, and the click goes
		// to that row.
		while (footer.getParent() != list) {
			footer = (View) footer.getParent();
		}
		footer.performClick();
		settle();
		// The new tab's first page of 10 stands as sent, with nothing appended by the load-more.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("Ravi Sen同款墨镜", texts(list.getChildAt(1)).get(0));
	}

	/** What the stand-in answers the app's request. */
	private static JSONObject post(String url) {
		// A one-element array, because the lambda cannot assign a local. It stays null if no reply
		// arrives, since the request has no error listener.
		final JSONObject[] reply = new JSONObject[1];
		com.evnevia.xindong.base.MyApp.getInstance().addToRequestQueue(new JsonRequest(Request.Method.POST, url, r -> reply[0] = r, null));
		settle();
		return reply[0];
	}
}
