/*
 * Drives the item screens through Robolectric: the video feed, a pull-to-refresh web page, the
 * comments list, the write-comment screen, the reward page and the error toasts. Robolectric
 * records started activities without launching them, so each test reads the Intent a screen
 * started through next and builds the following activity from it by hand. Request URLs are
 * gathered by a finished-listener on the app's request queue. Backend.lastRequest gives the
 * parameters of the last call to a path. Toasts pile up across steps, so ShadowToast.reset or
 * assertToast keeps one check from matching an earlier toast.
 */
package com.evnevia.xindong.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.evnevia.xindong.AppTest;
import com.evnevia.xindong.entity.Comment;
import com.evnevia.xindong.util.JsonUtils;
import com.evnevia.xindong.widget.waterfall.XListView;
import com.evnevia.xingdong.R;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import me.dalrovex.tools.base.CommonAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

/** J7 video feed, J9 web page, J10 comments, J11 writing a comment and J12 the reward page, against the stand-in. */
public class ItemJobsTest extends AppTest {

	@Test
	public void videoFeed() {
		UiMain main = start(UiMain.class, null);
		main.findViewById(R.id.ll_video).performClick();
		UiVideo ui = Robolectric.buildActivity(UiVideo.class, next(main)).setup().get();
		settle();
		// The imei of the first page request is kept so the page-2 request can be compared with it
		// below.
		String imei = Backend.lastRequest("content/contentIndex").get("imei");
		XListView list = (XListView) ui.findViewById(R.id.xlv_video);
		// texts flattens the row texts; entries 2 to 8 hold the first two video cells, each title
		// followed by its two numbers, then the next title.
		assertEquals("[林晓新MV, 陈一鸣专访, 136, 14, 陈一鸣新MV, 525, 65]", texts(list).subList(2, 9).toString());
		// The fourth child starting at half the list width shows that the cells sit in two
		// columns.
		assertEquals(list.getWidth() / 2, list.getChildAt(3).getLeft());
		// Child 2 opens aid 28 and child 1 opens aid 30, and assertDetail checks that both carry
		// type "3".
		tapRow(list.getChildAt(2));
		Intent detail = next(ui);
		assertDetail(detail, "28");
		// The detail activity is built from the intent so its own setup runs; the test does not
		// check what it shows.
		Robolectric.buildActivity(UiDetail.class, detail).setup();
		tapRow(list.getChildAt(1));
		assertDetail(next(ui), "30");
		// The -300 scroll and swipe ask for page 2, which has no more items and so toasts 没有更多了;
		// the +300 pair below reloads, after which the second cell's first number reads 137
		// instead of 136.
		scrollTo(list, -300);
		swipe(list, -300);
		assertEquals("没有更多了", toast());
		// the next page is asked for with the device id of the first one
		assertEquals("2 " + imei, Backend.lastRequest("content/contentIndex").get("page") + " " + Backend.lastRequest("content/contentIndex").get("imei"));
		scrollTo(list, 300);
		swipe(list, 300);
		assertEquals("[陈一鸣专访, 137]", texts(list.getChildAt(2)).subList(0, 2).toString());
	}

	@Test
	public void webPage() {
		String url = "http://shop.example/item.htm?id=1010";
		// The WebView is the first child of the pull view's refreshable scroll view.
		UiWebDetail ui = start(UiWebDetail.class, extras("url", url, "type", "2"));
		PullToRefreshScrollView pull = (PullToRefreshScrollView) ui.findViewById(R.id.psv_detail);
		WebView web = (WebView) pull.getRefreshableView().getChildAt(0);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// The pull reloads the WebView once and leaves the view refreshing until onPageFinished
		// arrives, which the test calls by hand because no page really loads here.
		swipe(pull, 300);
		assertEquals(1, shadowOf(web).getReloadInvocations());
		assertTrue(pull.isRefreshing());
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertFalse(pull.isRefreshing());
		// a link tapped in the page is loaded once, by the screen, in the same view
		String link = "http://shop.example/item.htm?id=1011";
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void comments() {
		List<String> sent = new ArrayList<String>();
		// Every finished request's URL is recorded, so the comment host's addComment endpoint can
		// be checked after sending.
		app.getRequestQueue().addRequestFinishedListener(r -> sent.add(r.getUrl()));
		UiDetail detail = start(UiDetail.class, extras("aid", "1", "type", "1"));
		detail.findViewById(R.id.tv_comments).performClick();
		// The Intent is kept so that a result can be delivered to the detail screen at the end.
		Intent intent = next(detail);
		UiComments ui = Robolectric.buildActivity(UiComments.class, intent).setup().get();
		settle();
		ListView list = (ListView) ui.findViewById(R.id.lv_comment);
		// The flattened list is the header, then for each comment its name, the reply button, the
		// date and the body, then the footer.
		assertEquals("[全部评论, 路人甲, 回复, 11-15, 支持支持, 星迷小王, 回复, 11-14, 太期待这部片了！, 没有更多了]", texts(list).toString());
		// The first send is made logged out, so UiComments opens UiLogin with mode 4 instead of
		// posting; after login() the same text is sent again.
		send(ui, "好期待");
		Intent login = next(ui);
		assertEquals(UiLogin.class.getName(), login.getComponent().getClassName());
		assertEquals(4, login.getIntExtra("mode", 0));
		login();
		send(ui, "好期待");
		assertEquals("评论成功", toast());
		// The new comment becomes child 1, just under the header, dated 刚刚.
		assertEquals("[星迷小王, 回复, 刚刚, 好期待]", texts(list.getChildAt(1)).toString());
		assertTrue(sent.contains("https://api.comments-host.example/index.php?m=api&c=comment&a=addComment"));
		// the row that was last, now the middle one, has the middle rows' divider again
		assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.underline).getVisibility());
		assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.underline2).getVisibility());
		// Reply on the former first comment, now child 2, fills the input with a quote of it, and
		// sending posts the quote as a new comment.
		list.getChildAt(2).findViewById(R.id.btn_reply).performClick();
		assertEquals("//回复 路人甲:支持支持", ((EditText) ui.findViewById(R.id.et_input)).getText().toString());
		ui.findViewById(R.id.btn_input_ok).performClick();
		settle();
		assertEquals("//回复 路人甲:支持支持", texts(list.getChildAt(1)).get(3));
		// Even a cancelled result refreshes the count: the detail's 2 comments plus the two sent
		// here give 评论(4).
		shadowOf(detail).receiveResult(intent, Activity.RESULT_CANCELED, null);
		settle();
		assertEquals("[评论(4)]", texts(detail.findViewById(R.id.tv_comments)).toString());
	}

	@Test
	public void writeComment() {
		List<String> sent = new ArrayList<String>();
		app.getRequestQueue().addRequestFinishedListener(r -> sent.add(r.getUrl()));
		// logged out: the comment goes without a member
		UiDetail detail = start(UiDetail.class, extras("aid", "1", "type", "1"));
		((ViewGroup) detail.findViewById(R.id.tv_comments).getParent()).getChildAt(1).performClick();
		Intent intent = next(detail);
		UiToComment ui = Robolectric.buildActivity(UiToComment.class, intent).setup().get();
		// Empty text is refused on the screen with a toast, before any request is sent.
		ui.findViewById(R.id.btn_opt).performClick();
		assertEquals("评论不能为空", toast());
		((EditText) ui.findViewById(R.id.edt_comment)).setText("期待上映");
		ui.findViewById(R.id.btn_opt).performClick();
		settle();
		assertEquals("评论成功~", toast());
		assertTrue(ui.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(ui).getResultCode());
		// The sent text comes back in the result Intent under the key RRRRRSSSSSS.
		assertEquals("期待上映", shadowOf(ui).getResultIntent().getStringExtra("RRRRRSSSSSS"));
		assertTrue(sent.contains("https://api.app.example/index.php?m=api&c=comment&a=addComment"));
		// Handing the OK result to the detail raises its count from 2 to 3, and a new UiComments
		// for aid 1 then lists the text.
		shadowOf(detail).receiveResult(intent, Activity.RESULT_OK, shadowOf(ui).getResultIntent());
		settle();
		assertEquals("[评论(3)]", texts(detail.findViewById(R.id.tv_comments)).toString());
		assertTrue(texts(start(UiComments.class, extras("aid", "1", "type", "1")).getWindow().getDecorView()).contains("期待上映"));
	}

	/** A comment with a reply shows the reply under it. */
	@Test
	public void commentReplies() throws Exception {
		UiComments ui = start(UiComments.class, extras("aid", "1", "type", "1"));
		ListView list = (ListView) ui.findViewById(R.id.lv_comment);
		String reply = "{\"user_nickname\":\"星迷小王\",\"repalyName\":\"路人甲\",\"comment\":\"同感\",\"createdate\":\"1700010800\"}";
		((CommonAdapter<Comment>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).setItems(JsonUtils.getComments(new JSONObject(
				"{\"list\":[{\"user_nickname\":\"路人甲\",\"comment\":\"支持支持\",\"createdate\":\"1700007200\",\"relevanceTotal\":\"1\",\"relevance\":{\"relevance\":[" + reply + "]}}]}")));
		settle();
		assertTrue(texts(list.getChildAt(1)).toString(), texts(list.getChildAt(1)).contains("回复路人甲:同感"));
	}

	/** A comment the server refuses (status 0: blank, or the item is gone) is said to have failed. */
	@Test
	public void commentRefused() {
		login();
		// Unlike UiToComment, UiComments sends empty text to the server, and the status 0 answer
		// toasts 评论失败~.
		send(start(UiComments.class, extras("aid", "1", "type", "1")), "");
		assertEquals("评论失败~", toast());
		ShadowToast.reset();
		// Backend has no aid 99, so the post fails and the screen stays open.
		UiToComment ui = start(UiToComment.class, extras("aid", "99", "type", "1"));
		((EditText) ui.findViewById(R.id.edt_comment)).setText("期待上映");
		ui.findViewById(R.id.btn_opt).performClick();
		settle();
		assertEquals("评论失败~", toast());
		assertFalse(ui.isFinishing());
	}

	/** The page's script is not run here: its bridge is called as the page would. */
	@Test
	public void rewardPage() {
		login();
		UiComments comments = start(UiComments.class, extras("aid", "12", "type", "1"));
		// For item 12 the send is followed by a reward dialog whose positive button opens UiReward
		// with the reward URL and type "1".
		send(comments, "恭喜林晓");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("\n评论有奖：林晓签名海报等你领取\n", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = next(comments);
		String url = "http://web.example/reward.html?aid=12";
		assertEquals(url, intent.getStringExtra("url"));
		assertEquals("1", intent.getStringExtra("type"));
		UiReward ui = Robolectric.buildActivity(UiReward.class, intent).setup().get();
		WebView web = (WebView) ((ViewGroup) ui.findViewById(R.id.ll)).getChildAt(0);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// The bridge is fetched under the name androidWebView, the name it was added to the
		// WebView with.
		UiReward.AndroidWebView page = (UiReward.AndroidWebView) shadowOf(web).getJavascriptInterface("androidWebView");
		// The main looper is idled after each bridge call so that anything it posted runs before
		// the toast is read.
		page.toast("领取成功");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("领取成功", toast());
		// shareToSina takes the title, the image URL and the link, in that order.
		page.shareToSina(new String[] {"评论有奖", "http://img.example/static/banner.png", url});
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("分享成功", toast());
		// skipUiLogin starts UiLogin; an OK result makes the page load the URL with "&url=" and
		// the URL again appended.
		page.skipUiLogin();
		shadowOf(Looper.getMainLooper()).idle();
		Intent login = next(ui);
		assertEquals(UiLogin.class.getName(), login.getComponent().getClassName());
		shadowOf(ui).receiveResult(login, Activity.RESULT_OK, null);
		assertEquals(url + "&url=" + url, shadowOf(web).getLastLoadedUrl());
	}

	/** With no server, and with a server that answers no JSON, each feed and item screen says so. */
	@Test
	public void errorsAreToasted() throws Exception {
		login();
		// A local server on a free port answers every path with 200 and the four bytes <ok>, which
		// are not JSON.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 4);
			ex.getResponseBody().write("<ok>".getBytes());
			ex.close();
		});
		server.start();
		// Opening and closing a ServerSocket gives a port that nothing listens on, so connections
		// to it fail.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		int[] ports = {closed.getLocalPort(), server.getAddress().getPort()};
		String[] toasts = {"网络连接失败,请稍后重试", "数据格式有误"};
		// Pass 0 sets http.proxyPort to the closed port and expects the network-failure toast;
		// pass 1 sets it to the server and expects the data-format toast.
		for (int i = 0; i < 2; i++) {
			System.setProperty("http.proxyPort", String.valueOf(ports[i]));
			UiMain main = start(UiMain.class, null);
			assertToast(toasts[i]);
			// The mirror and style tabs load on their first tap, so each must toast too.
			for (int tab : new int[] {R.id.ll_mirror, R.id.ll_style}) {
				main.findViewById(tab).performClick();
				settle();
				assertToast(toasts[i]);
			}
			main.findViewById(R.id.ll_video).performClick();
			Robolectric.buildActivity(UiVideo.class, next(main)).setup();
			settle();
			assertToast(toasts[i]);
			start(UiDetail.class, extras("aid", "1", "type", "1"));
			assertToast(toasts[i]);
			start(UiComments.class, extras("aid", "1", "type", "1"));
			assertToast(toasts[i]);
			UiToComment ui = start(UiToComment.class, extras("aid", "1", "type", "1"));
			((EditText) ui.findViewById(R.id.edt_comment)).setText("期待上映");
			ui.findViewById(R.id.btn_opt).performClick();
			settle();
			assertToast(toasts[i]);
		}
		server.stop(0);
	}

	private static void assertToast(String text) {
		// showedToast matches any toast shown since the last reset, not only the latest, so the
		// reset keeps one screen's toast from passing the next check.
		assertTrue(text, ShadowToast.showedToast(text));
		ShadowToast.reset();
	}

	private static void assertDetail(Intent intent, String aid) {
		assertEquals(UiDetail.class.getName(), intent.getComponent().getClassName());
		assertEquals(aid, intent.getStringExtra("aid"));
		assertEquals("3", intent.getStringExtra("type"));
	}

	/** Types the text in the comment box of the comments screen and sends it. */
	private static void send(UiComments ui, String text) {
		// tv_input opens the input box; settle after the ok button lets the request get its
		// answer.
		ui.findViewById(R.id.tv_input).performClick();
		((EditText) ui.findViewById(R.id.et_input)).setText(text);
		ui.findViewById(R.id.btn_input_ok).performClick();
		settle();
	}



}
