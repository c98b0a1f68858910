package com.evnevia.xindong.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.evnevia.xindong.AppTest;
import com.evnevia.xindong.ui.UiLogin;
import com.evnevia.xindong.ui.UiMain;
import com.evnevia.xindong.ui.me.UiModifyNickName;
import com.evnevia.xindong.ui.stars.UiStars;
import com.evnevia.xingdong.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.Backend;

/** J1 launch and J2 the first-run guide, on line and off. */
public class LaunchJobsTest extends AppTest {
	private final List<String> sent = new ArrayList<String>();

	/** Starts the launcher screen and lets its fade run out; the screen it opens. */
	private Intent launch() {
		UiSplash splash = Robolectric.buildActivity(UiSplash.class).setup().get();
		// Runs the splash's one-second fade, after which it starts the next screen and finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(splash.isFinishing());
		settle();
		return next(splash);
	}

	private boolean pushRegistered() {
		return app.getSharedPreferences("XGPush", Context.MODE_PRIVATE).getBoolean("registered", false);
	}

	@Test
	public void splashLaunches() {
		app.getRequestQueue().addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
			@Override
			public void onRequestFinished(Request<Object> request) {
				sent.add(request.getUrl());
			}
		});
		assertEquals(UiGuidance.class.getName(), launch().getComponent().getClassName());
		// The first launch clears the first-run flag and opens the guide. Push registration waits
		// for a login.
		assertFalse(app.loadP("FIRST_APP", true));
		assertFalse(pushRegistered());
		login();
		assertEquals(UiMain.class.getName(), launch().getComponent().getClassName());
		assertTrue(pushRegistered());
		int shortcuts = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
				shortcuts++;
			}
		}
		// Two launches, but only one shortcut request.
		assertEquals(1, shortcuts);
		// Only two requests finish across both launches. The second records the device: model,
		// system and dpi from the test device.
		assertEquals(2, sent.size());
		assertTrue(sent.get(1).endsWith("c=member&a=addMemberTmp"));
		Map<String, String> device = Backend.devices().get(0);
		assertEquals("robolectric", device.get("model"));
		assertEquals("SDK35", device.get("system"));
		assertEquals("160", device.get("dpi"));
	}

	@Test
	public void guide() {
		UiGuidance guide = Robolectric.buildActivity(UiGuidance.class, launch()).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guidance);
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		settle();
		View page = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(R.id.rl_star).isShown()) {
				page = pager.getChildAt(i);
			}
		}
		ListView list = ((PullToRefreshListView) page.findViewById(R.id.lv_focus_stars)).getRefreshableView();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains("Ana Lima")) {
				list.getChildAt(i).findViewById(R.id.iv_follow).performClick();
			}
		}
		// 10 picks at first, 18 after one fling, so the second page holds 8. A further fling finds
		// none.
		assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		list.fling(5000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		settle();
		assertEquals(18, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		list.fling(5000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		settle();
		assertEquals("没有更多了", toast());
		page.findViewById(R.id.tv_skip).performClick();
		assertEquals(UiMain.class.getName(), next(guide).getComponent().getClassName());
		// Each picked id is followed by a comma. Skipping keeps the picks for a later login.
		assertEquals("17,", app.loadP("FIRST_SET"));
		page.findViewById(R.id.btn_login).performClick();
		Intent login = next(guide);
		assertEquals(UiLogin.class.getName(), login.getComponent().getClassName());
		assertEquals(2, login.getIntExtra("mode", 0));
		// signed in, the member follows the picks, once, though the main screen lies over UiLogin
		UiLogin signIn = Robolectric.buildActivity(UiLogin.class, login).setup().get();
		signIn.toLoginQQ(null);
		Intent confirm = next(signIn);
		UiModifyNickName nickname = Robolectric.buildActivity(UiModifyNickName.class, confirm).setup().get();
		nickname.findViewById(R.id.btn_opt).performClick();
		settle();
		assertEquals(UiMain.class.getName(), next(nickname).getComponent().getClassName());
		// The login follows the picks and clears them, so the main screen opened over the login
		// does not follow them again.
		assertEquals(null, app.loadP("FIRST_SET"));
		UiStars stars = Robolectric.buildActivity(UiStars.class).setup().get();
		stars.findViewById(R.id.rb_me).performClick();
		settle();
		assertEquals("[Ana Lima, 热度:9623]", texts(page(stars, R.id.view_pager, 1).getView()).toString());
	}

	@Test
	public void guideOffline() throws Exception {
		offline();
		try {
			UiGuidance guide = Robolectric.buildActivity(UiGuidance.class).setup().get();
			((ViewPager) guide.findViewById(R.id.vp_guidance)).setCurrentItem(3);
			settle();
			assertEquals("网络连接失败,请稍后重试", toast());
		} finally {
			Backend.start();
		}
	}

	/** The picks' list pages on, and starts again, once per stop of a scroll. */
	@Test
	public void guidePages() {
		PullToRefreshListView stars = starList(Robolectric.buildActivity(UiGuidance.class).setup().get());
		// two stops of a scroll while the second page is on its way ask for it once
		app.getRequestQueue().stop();
		fling(stars, 5000);
		fling(stars, 5000);
		app.getRequestQueue().start();
		settle();
		assertEquals(18, count(stars));
		// at the end a pull up finds nothing, and lets go
		fling(stars, 5000);
		settle();
		// At the end, a swipe up is a pull for more, which must find nothing and end its refresh
		// state.
		swipe(stars, -300);
		assertEquals("没有更多了", toast());
		assertFalse(stars.isRefreshing());
		// a pull down shows the first page, and the next scroll the second
		fling(stars, -5000);
		settle();
		swipe(stars, 300);
		assertEquals(10, count(stars));
		fling(stars, 5000);
		settle();
		assertEquals(18, count(stars));
	}

	/** A second tap takes a pick back, also after the rows were bound again. */
	@Test
	public void guideUndoesAPick() {
		UiGuidance guide = Robolectric.buildActivity(UiGuidance.class).setup().get();
		PullToRefreshListView stars = starList(guide);
		follow(stars, "Ana Lima").performClick();
		swipe(stars, 300);
		assertEquals(R.drawable.xd_stars_addstarsok, shadowOf(follow(stars, "Ana Lima").getDrawable()).getCreatedFromResId());
		follow(stars, "Ana Lima").performClick();
		((View) stars.getParent().getParent()).findViewById(R.id.tv_skip).performClick();
		// Taking the only pick back leaves an empty list of ids.
		assertEquals("", app.loadP("FIRST_SET"));
	}

	/** Off line, a stopped scroll and a pull down leave the list at rest; back on line a pull up loads. */
	@Test
	public void guideOfflinePulls() throws Exception {
		offline();
		PullToRefreshListView stars;
		try {
			stars = starList(Robolectric.buildActivity(UiGuidance.class).setup().get());
			fling(stars, 5000);
			settle();
			swipe(stars, 300);
			assertEquals("网络连接失败,请稍后重试", toast());
			assertFalse(stars.isRefreshing());
		} finally {
			Backend.start();
		}
		swipe(stars, -300);
		// Only what the pull loaded is shown. The failed first page adds nothing.
		assertEquals(8, count(stars));
	}

	/** The guide comes back with its pages when the system recreates it. */
	@Test
	public void guideRestored() {
		ActivityController<UiGuidance> guide = Robolectric.buildActivity(UiGuidance.class).setup();
		starList(guide.get());
		guide.recreate();
		settle();
		// The skip label shows again, so the recreated pager has its pages.
		assertTrue(texts(guide.get().findViewById(R.id.vp_guidance)).contains("跳过"));
	}

	/** The star-pick page's list, once the pager shows it. */
	private static PullToRefreshListView starList(UiGuidance guide) {
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guidance);
		pager.setCurrentItem(3);
		settle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The pager keeps neighbouring pages as children too. Only the shown star area marks
			// the pick page.
			if (pager.getChildAt(i).findViewById(R.id.rl_star).isShown()) {
				return (PullToRefreshListView) pager.getChildAt(i).findViewById(R.id.lv_focus_stars);
			}
		}
		throw new AssertionError("no star page");
	}

	/** A fling of the list, run out; what it asks is not waited for. */
	private static void fling(PullToRefreshListView stars, int velocity) {
		stars.getRefreshableView().fling(velocity);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	private static int count(PullToRefreshListView stars) {
		ListView list = stars.getRefreshableView();
		// Header and footer rows are not picks.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The follow icon of the shown row of the star named. */
	private static ImageView follow(PullToRefreshListView stars, String name) {
		ListView list = stars.getRefreshableView();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(name)) {
				return (ImageView) list.getChildAt(i).findViewById(R.id.iv_follow);
			}
		}
		throw new AssertionError(name + " not shown");
	}
}
