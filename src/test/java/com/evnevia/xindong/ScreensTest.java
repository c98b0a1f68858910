/*
 * Starts every activity the package manager lists for the app with one bundle of extras covering
 * the keys callers pass. Each must either put content on screen or, for WXEntryActivity, finish.
 * Screens in OWN_METHOD are skipped there and driven by their own tests, which press views and
 * read back texts, toasts and started intents. settle() lets each click's queued requests be
 * answered before the checks.
 */
package com.evnevia.xindong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evnevia.xindong.entity.Me;
import com.evnevia.xindong.entity.Star;
import com.evnevia.xindong.test.TestDraw;
import com.evnevia.xindong.test.UiListViewDetail;
import com.evnevia.xindong.ui.UiMain;
import com.evnevia.xindong.ui.UiStarStar;
import com.evnevia.xindong.ui.dongtime.UiDongTime;
import com.evnevia.xindong.ui.stars.UiStarDeatil;
import com.evnevia.xindong.ui.stars.UiStarDeatil2;
import com.evnevia.xindong.ui.stars.UiStarsStared;
import com.evnevia.xindong.wxapi.WXEntryActivity;
import com.evnevia.xingdong.R;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Every screen of the manifest opens with the extras its callers pass; the screens no
 * navigation reaches do what they set out to, each launched once by its own method.
 */
public class ScreensTest extends AppTest {
	/**
	 * Entries are full class names, as ActivityInfo.name gives them, so the contains check in
	 * everyScreenInflates matches them.
	 */
	private static final List<String> OWN_METHOD = Arrays.asList(UiDongTime.class.getName(),
			UiStarsStared.class.getName(), UiStarDeatil2.class.getName(), UiStarStar.class.getName(),
			WXEntryActivity.class.getName(), TestDraw.class.getName(),
			com.evnevia.xindong.test.UiWebDetail.class.getName(), UiListViewDetail.class.getName());

	@Test
	public void everyScreenInflates() throws Exception {
		login();
		// Stored as a string here and passed again below as an int extra, so a screen reading
		// either form gets mode 6.
		app.saveP("mode", "6");
		// Parsed from JSON so that screens reading the "star" or "me" extra get filled objects.
		Star star = new Gson().fromJson("{\"id\":\"1\",\"name\":\"林晓\",\"status\":\"1\",\"desc\":\"档案\"}", Star.class);
		Me me = new Gson().fromJson("{\"userid\":\"1001\",\"user_nickname\":\"星迷小王\",\"sex\":\"1\","
				+ "\"birthday\":\"1995-06-18\",\"province\":\"44\",\"city\":\"1\"}", Me.class);
		for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_ACTIVITIES).activities) {
			if (OWN_METHOD.contains(info.name)) {
				continue;
			}
			Bundle extras = extras("aid", "1", "type", "1", "url", "http://img.example/static/page.html",
					"src", "http://media.example/static/v1.mp4", "append", "//回复");
			extras.putInt("height", 200);
			extras.putInt("mode", 6);
			extras.putSerializable("star", star);
			extras.putSerializable("me", me);
			// start() runs the activity through setup and settles its requests before the check.
			Activity ui = start(Class.forName(info.name).asSubclass(Activity.class), extras);
			// && binds tighter than ||, so a screen passes if it is WXEntryActivity and finishing,
			// or if its content view has at least one child.
			assertTrue(info.name, ui.isFinishing() && info.name.endsWith("WXEntryActivity")
					|| ((ViewGroup) ui.findViewById(android.R.id.content)).getChildCount() > 0);
		}
	}

	@Test
	public void dongTimeListsStars() {
		UiDongTime ui = start(UiDongTime.class, null);
		assertEquals("动态", ((TextView) ui.findViewById(R.id.tv_title)).getText().toString());
		ListView list = (ListView) ui.findViewById(android.R.id.list);
		// Header and footer views are taken off the adapter's count, leaving only the data rows.
		assertEquals(12, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// findViewById returns the first ll_1 it finds in the list, so this opens the first row's
		// star.
		list.findViewById(R.id.ll_1).performClick();
		assertEquals(UiStarDeatil.class.getName(), next(ui).getComponent().getClassName());
		ViewPager pager = (ViewPager) ui.findViewById(R.id.view_pager);
		((RadioButton) ui.findViewById(R.id.rb_friend)).setChecked(true);
		// Both directions of the tab-to-pager link are checked: the radio button moves the pager,
		// and the pager checks the button.
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		assertTrue(((RadioButton) ui.findViewById(R.id.rb_star)).isChecked());
	}

	@Test
	public void followedStarsUnfollowAndOpen() {
		login();
		UiStarsStared ui = start(UiStarsStared.class, null);
		View list = ui.findViewById(android.R.id.list);
		// texts() reads shown TextViews in layout order, so the list must hold exactly these two
		// rows, each giving its name and then its heat.
		assertEquals(Arrays.asList("金敏雅", "热度:1352", "林晓", "热度:8919"), texts(list));
		ImageView follow = (ImageView) list.findViewById(R.id.iv_follow);
		follow.performClick();
		settle();
		// Once the request is answered, the icon shows the not-following drawable.
		assertEquals(R.drawable.xd_stars_addstarsno, shadowOf(follow.getDrawable()).getCreatedFromResId());
		ui.update(false);
		settle();
		// After the reload only the second star's row is left.
		assertEquals(Arrays.asList("林晓", "热度:8919"), texts(list));
		list.findViewById(R.id.ll_1).performClick();
		Intent detail = next(ui);
		assertEquals(UiStarDeatil.class.getName(), detail.getComponent().getClassName());
		// The detail screen gets the star as a Serializable extra under "star".
		assertEquals("1", ((Star) detail.getSerializableExtra("star")).getId());
	}

	@Test
	public void starDetail2Toasts() {
		UiStarDeatil2 ui = start(UiStarDeatil2.class, null);
		ui.toVideo(null);
		assertEquals("hello", toast());
	}

	@Test
	public void starStarListsAndStarts() {
		UiStarStar ui = start(UiStarStar.class, null);
		assertEquals(10, ((ListView) ui.findViewById(R.id.lv_stars)).getAdapter().getCount());
		// The start button is taken as the second child of the list's parent, so moving it in the
		// layout breaks this lookup.
		View start = ((ViewGroup) ui.findViewById(R.id.lv_stars).getParent()).getChildAt(1);
		start.performClick();
		assertEquals(UiMain.class.getName(), next(ui).getComponent().getClassName());
		// Besides opening UiMain, the screen finishes itself.
		assertTrue(ui.isFinishing());
	}

	@Test
	public void prototypes() throws Exception {
		assertTrue(start(WXEntryActivity.class, null).isFinishing());
		assertTrue(((ViewGroup) start(TestDraw.class, null).findViewById(android.R.id.content)).getChildCount() > 0);
		WebView web = (WebView) start(com.evnevia.xindong.test.UiWebDetail.class, null).findViewById(R.id.wv_show);
		// The page is loaded from a string; it must contain image tags under the content path and
		// paragraph tags.
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<img src=\"http://img.example/content/") && html.contains("<p>"));
		// pieces with a blank body make no row
		ActivityController<UiListViewDetail> detail = Robolectric.buildActivity(UiListViewDetail.class);
		// The field is changed before setup() runs onCreate, so the screen builds its rows from
		// the changed markup.
		Field markup = UiListViewDetail.class.getDeclaredField("contentMarkup");
		markup.setAccessible(true);
		// Appends a paragraph holding only a space and an empty image tag.
		markup.set(detail.get(), markup.get(detail.get()) + "[p] [/p][img][/img]");
		ListView rows = (ListView) detail.setup().get().findViewById(R.id.xlv_relevance);
		assertEquals(15, rows.getAdapter().getCount());
		// Row 0 is an image row: its text view is gone and its image view shown.
		View image = rows.getAdapter().getView(0, null, rows);
		assertEquals(View.GONE, image.findViewById(R.id.tv_detail_content).getVisibility());
		assertEquals(View.VISIBLE, image.findViewById(R.id.iv_detail_content).getVisibility());
		TextView text = (TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.tv_detail_content);
		assertEquals("nihaosadnasjndkjasd", text.getText().toString());
	}
}
