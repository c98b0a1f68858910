/*
 * Exercises UiMain's tabs, sliding menu, back-to-exit, list mode, push handling and logout, and
 * the UiMore screen its menu opens. main builds the activity and keeps the content and menu views
 * the tests read. more and back go in pairs: more pauses the main controller as UiMore covers it,
 * and back resumes it. tap idles the main looper for 500 ms after each click so the menu's slide
 * finishes before anything is checked. Backend.setAppVersion changes what the update check
 * answers.
 */
package com.evnevia.xindong.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.evnevia.xindong.AppTest;
import com.evnevia.xindong.config.Bis;
import com.evnevia.xindong.ui.me.UiMe;
import com.evnevia.xindong.ui.stars.UiStarDeatil;
import com.evnevia.xindong.ui.stars.UiStars;
import com.evnevia.xingdong.R;
import com.tencent.android.tpush.XGPushManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.Backend;

/**
 * The main screen and the More screen its menu leads to: J32 tabs, sliding menu and exit, J28 list
 * mode, J26 log out, J29 update check, J27 a pushed notification, J30 clear cache, J31 about.
 */
public class MainJobsTest extends AppTest {
	/**
	 * Kept so that tests can drive main through pause, stop, restart, new intents and destroy.
	 */
	private ActivityController<UiMain> controller;
	private UiMain ui;
	/** The main layout (the sliding menu's content) and the menu. */
	private View content, menu;

	private void main(Intent intent) {
		controller = Robolectric.buildActivity(UiMain.class, intent).setup();
		settle();
		ui = controller.get();
		// The title bar's parent is the menu's content layout; its left edge shows whether the
		// menu is open.
		content = (View) ui.findViewById(R.id.rl_title_1).getParent();
		menu = ui.findViewById(R.id.fm_menu);
	}

	/** A click, and the time for the menu's slide. */
	private static void tap(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/** Opens UiMore from the menu, as UiMain leaves the screen to it. */
	private UiMore more() {
		tap(ui.findViewById(R.id.btn_left_opt));
		tap(menu.findViewById(R.id.ll_more));
		controller.pause();
		return Robolectric.buildActivity(UiMore.class, next(ui)).setup().get();
	}

	/** Leaves UiMore by its back button and returns to UiMain. */
	private void back(UiMore more) {
		// The label 返回 is found by its text, and row gives its parent instead when the parent
		// takes the click.
		tap(row(more.getWindow().getDecorView(), "返回"));
		assertTrue(more.isFinishing());
		controller.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		settle();
	}

	/** The shown TextView with the text, or its row when the row takes the click. */
	private static View row(View v, String text) {
		// The search is depth-first in child order and returns the first match; it returns null
		// when nothing matches, so tapping that result throws a NullPointerException.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return ((View) v.getParent()).isClickable() ? (View) v.getParent() : v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = row(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void mainScreen() {
		main(null);
		View pager = ui.findViewById(R.id.view_pager);
		TextView title = (TextView) ui.findViewById(R.id.tv_title);
		// tabs and titles pair by index, and tab i puts the pager on page 3 - i: style 3,
		// community 2, mirror 1, main 0.
		int[] tabs = {R.id.ll_style, R.id.ll_comm, R.id.ll_mirror, R.id.ll_main};
		int[] titles = {R.drawable.xd_navbar_style_icon, R.drawable.xd_navbar_community_icon, R.drawable.xd_navbar_atlas_icon,
				R.drawable.xd_navbar_evnevia_icon};
		for (int i = 0; i < 4; i++) {
			tap(content.findViewById(tabs[i]));
			assertEquals(3 - i, pager.getScrollX() / pager.getWidth());
			// Constant states are compared because getDrawable returns a new drawable on each
			// call.
			assertEquals(ui.getResources().getDrawable(titles[i]).getConstantState(), title.getBackground().getConstantState());
		}
		tap(ui.findViewById(R.id.iv_stars));
		assertEquals(UiStars.class.getName(), screen(next(ui)));

		assertFalse(menu.isShown());
		tap(ui.findViewById(R.id.btn_left_opt));
		assertTrue(menu.isShown());
		// While the menu is open, the content is shifted right by the menu's width.
		assertEquals(menu.getWidth(), content.getLeft());
		tap(menu.findViewById(R.id.iv_face));
		Intent login = next(ui);
		assertEquals(UiLogin.class.getName(), screen(login));
		assertEquals(6, login.getIntExtra("mode", 0));
		tap(menu.findViewById(R.id.ll_video));
		assertEquals(UiVideo.class.getName(), screen(next(ui)));
		tap(menu.findViewById(R.id.ll_more));
		assertEquals(UiMore.class.getName(), screen(next(ui)));
		// The menu's mirror item both moves the pager to page 1 and closes the menu, bringing the
		// content back to 0.
		tap(menu.findViewById(R.id.ll_mirror));
		assertEquals(1, pager.getScrollX() / pager.getWidth());
		assertFalse(menu.isShown());
		assertEquals(0, content.getLeft());

		// The first back press only toasts; a second press right after it finishes the screen.
		ui.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一下离开星动", toast());
		assertFalse(ui.isFinishing());
		ui.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ui.isFinishing());
	}

	@Test
	public void listModeFromMenu() {
		// FirstSetWifi "OK" marks the first run as done, and listmodelistmodelistmode false starts
		// with the picture grid.
		app.saveP("FirstSetWifi", "OK");
		app.saveP("listmodelistmodelistmode", false);
		main(null);
		View pictures = ui.findViewById(R.id.xlv_main1), list = ui.findViewById(R.id.xlv_main2);
		assertTrue(pictures.isShown());
		assertFalse(list.isShown());
		tap(ui.findViewById(R.id.btn_left_opt));
		// tb_model closes the menu, stores the new mode and swaps which list is shown, and that
		// list then loads its items.
		tap(menu.findViewById(R.id.tb_model));
		assertFalse(menu.isShown());
		assertTrue(app.loadP("listmodelistmodelistmode", false));
		assertFalse(pictures.isShown());
		assertTrue(list.isShown());
		assertTrue(texts(list).contains("周若溪街拍合集"));
		tap(ui.findViewById(R.id.btn_left_opt));
		tap(menu.findViewById(R.id.tb_model));
		assertTrue(pictures.isShown());
		assertFalse(list.isShown());
	}

	@Test
	public void logoutFromMenu() {
		login();
		main(null);
		TextView name = (TextView) menu.findViewById(R.id.tv_user_name);
		View exit = menu.findViewById(R.id.ll_exit);
		assertEquals("星迷小王", name.getText().toString());
		tap(ui.findViewById(R.id.btn_left_opt));
		tap(menu.findViewById(R.id.iv_face));
		assertEquals(UiMe.class.getName(), screen(next(ui)));
		tap(exit);
		assertEquals(null, app.loadP("userid"));
		assertFalse(menu.isShown());
		assertEquals("登陆", name.getText().toString());
		assertEquals(View.GONE, exit.getVisibility());
		// once the main screen is gone, its menu no longer hears of a login
		controller.pause().stop().destroy();
		login();
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(Bis.BROADCAST_RECEIVER_LOGIN));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, exit.getVisibility());
	}

	@Test
	public void forcedUpdateAtStart() {
		// With version "2" the dialog opens at start and cannot be cancelled; with "1" from More
		// it can, and with "0" the check toasts failure.
		Backend.setAppVersion("2", "http://img.example/static/app.apk");
		// not a first run: no list-mode advice opens with the home page
		app.saveP("FirstSetWifi", "OK");
		main(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有新版本可更新", shadowOf(dialog).getMessage().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		Intent browser = next(ui);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://img.example/static/app.apk", browser.getDataString());
		// The positive button opens the APK URL in a browser but leaves the dialog open.
		assertTrue(dialog.isShowing());
	}

	@Test
	public void push() {
		// Custom content class "1" opens UiDetail with its aid and type; class "2" opens
		// UiStarDeatil with its starid.
		main(new Intent(app, UiMain.class).putExtra(XGPushManager.EXTRA_CUSTOM_CONTENT, "{\"class\":\"1\",\"aid\":\"1\",\"type\":\"1\"}"));
		Intent detail = next(ui);
		assertEquals(UiDetail.class.getName(), screen(detail));
		assertEquals("1", detail.getStringExtra("aid"));
		assertEquals("1", detail.getStringExtra("type"));
		// with the main screen already open, the singleTask screen gets the push as a new intent
		controller.pause().stop().newIntent(new Intent(app, UiMain.class).putExtra(XGPushManager.EXTRA_CUSTOM_CONTENT, "{\"class\":\"2\",\"starid\":\"8\"}"));
		controller.restart().resume();
		Intent star = next(ui);
		assertEquals(UiStarDeatil.class.getName(), screen(star));
		assertEquals("8", star.getStringExtra("starid"));
	}

	@Test
	public void clearCache() throws Exception {
		main(null);
		// The mirror tab is loaded before the listener is added, so only the requests made after
		// the cache is cleared are recorded.
		tap(content.findViewById(R.id.ll_mirror));
		settle();
		final List<String> sent = new ArrayList<String>();
		app.getRequestQueue().addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
			@Override
			public void onRequestFinished(Request<Object> request) {
				sent.add(request.getUrl());
			}
		});
		UiMore more = more();
		tap(row(more.getWindow().getDecorView(), "清除缓存"));
		// waitFor polls until the cleared-cache toast appears.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "缓存已清空".equals(toast());
			}
		});
		back(more);
		// After clearing, both feeds ask for their first page again when main resumes.
		assertTrue(sent.contains("http://api.newsportal.example/index.php?m=api&c=index&a=contentIndex"));
		assertTrue(sent.contains("http://api.app.example/index.php?m=api&c=content&a=contentIndex"));
	}

	@Test
	public void about() {
		main(null);
		UiMore more = more();
		assertEquals("0.9.2", ((TextView) more.findViewById(R.id.tv_version)).getText().toString());
		tap(row(more.getWindow().getDecorView(), "关于我们"));
		UiAbort about = Robolectric.buildActivity(UiAbort.class, next(more)).setup().get();
		assertEquals(Arrays.asList("返回", "关于我们", "星动", "0.9.2"), texts(about.getWindow().getDecorView()));
	}

	@Test
	public void logoutFromMore() {
		login();
		main(null);
		UiMore more = more();
		tap(more.findViewById(R.id.btn_logout));
		// The negative button keeps userid "1001"; the positive one clears it, starts UiMain and
		// finishes More.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确认注销?", shadowOf(dialog).getMessage().toString());
		tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertEquals("1001", app.loadP("userid"));
		tap(more.findViewById(R.id.btn_logout));
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(null, app.loadP("userid"));
		assertEquals(UiMain.class.getName(), screen(next(more)));
		assertTrue(more.isFinishing());
		// The menu kept from main() reads 登陆 once logged out.
		assertEquals("登陆", ((TextView) menu.findViewById(R.id.tv_user_name)).getText().toString());
	}

	@Test
	public void listModeFromMore() {
		app.saveP("FirstSetWifi", "OK");
		app.saveP("listmodelistmodelistmode", true);
		main(null);
		View pictures = ui.findViewById(R.id.xlv_main1), list = ui.findViewById(R.id.xlv_main2);
		assertTrue(list.isShown());
		// Opening and leaving More without touching the switch keeps list mode and the stored
		// value.
		back(more());
		assertTrue(list.isShown());
		assertTrue(app.loadP("listmodelistmodelistmode", false));
		UiMore more = more();
		// Toggling sw_show_type in More only takes effect once main resumes after back.
		tap(more.findViewById(R.id.sw_show_type));
		back(more);
		assertFalse(list.isShown());
		assertTrue(pictures.isShown());
	}

	@Test
	public void updateFromMore() {
		List<String> sent = new ArrayList<String>();
		app.getRequestQueue().addRequestFinishedListener(r -> sent.add(r.getUrl()));
		main(null);
		UiMore more = more();
		View check = row(more.getWindow().getDecorView(), "检查更新");
		tap(check);
		settle();
		// Backend's default answer reports the app up to date, and version "0" with an empty URL
		// toasts a failure.
		assertEquals("已是最新版本", toast());
		Backend.setAppVersion("0", "");
		tap(check);
		settle();
		assertEquals("获取版本信息失败", toast());
		Backend.setAppVersion("1", "http://img.example/static/app.apk");
		tap(check);
		settle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("有新版本可更新", shadowOf(dialog).getMessage().toString());
		assertTrue(shadowOf(dialog).isCancelable());
		tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(dialog.isShowing());
		// nor is the loading bar left behind it
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// A shown dialog that holds iv_load is the loading bar, and none may still be showing.
			assertFalse(d.isShowing() && d.findViewById(R.id.iv_load) != null);
		}
		// Each check goes to two endpoints, and both are recorded.
		assertTrue(sent.contains("https://api.vendor.example/index.php?c=app&a=appInfo"));
		assertTrue(sent.contains("https://api.service.example/index.php?c=app&a=appInfo"));
	}
}
