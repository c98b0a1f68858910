/*
 * Drives the profile screens end to end under Robolectric: most tests sign in, open UiMe from the
 * main screen's avatar, then walk into UiModify, the nickname check, the avatar picker and the
 * region chooser. Each screen the code under test starts is built from its last started intent by
 * follow(), and a finished screen's result is handed back to its opener by back(), so these two
 * calls must alternate in the order the app opens and closes screens. Network work is let run by
 * settle() or polled with waitFor(), and the pulled or loaded state is then read from the views.
 */
package com.evnevia.xindong.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.evnevia.xindong.AppTest;
import com.evnevia.xindong.sync.JsonRequest;
import com.evnevia.xindong.ui.UiLogin;
import com.evnevia.xindong.ui.UiMain;
import com.evnevia.xindong.ui.UiSelectRegion;
import com.evnevia.xingdong.R;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import me.dalrovex.tools.widget.sidebar.SortModel;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** J21-J24: my profile, editing it, changing the avatar and choosing the region, from the menu avatar on. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeJobsTest extends AppTest {

	@Test
	public void profile() throws Exception {
		// Opened signed out, the profile shows a dialog; its positive button starts a screen whose
		// "mode" extra must be 7.
		UiMe out = start(UiMe.class, null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(7, next(out).getIntExtra("mode", 0));
		login();
		// member 1001 follows stars 1 to 12: more than one page
		for (int id = 2; id <= 12; id++) {
			// The replies are ignored and not waited for here; with the star the member already
			// follows they make twelve, so the followed list needs a second page.
			JsonRequest follow = new JsonRequest(Request.Method.POST, "http://api.fanclub.example/index.php?m=api&c=star&a=followStar", r -> {
			}, null);
			follow.put("uid", "1001");
			follow.put("starid", String.valueOf(id));
			app.addToRequestQueue(follow, "t");
		}
		UiMe me = openMe();
		assertEquals(Arrays.asList("星迷小王", "广东 广州", "男"), texts(me.findViewById(R.id.psv_detail)).subList(0, 3));
		final ImageView face = (ImageView) me.findViewById(R.id.iv_face);
		final ImageView blurred = (ImageView) me.findViewById(R.id.ivvivivivivi);
		// color() gives 0 until an ImageView holds a BitmapDrawable, so this waits until both the
		// face and its blurred copy have loaded and show the same expected centre colour.
		waitFor(() -> color(blurred) == 0xFF90A4AE && color(face) == 0xFF90A4AE);
		ListView stars = (ListView) me.findViewById(R.id.lv_stared_stars);
		// The first page holds ten of the twelve stars; the first pull up adds the last two, and
		// the second finds nothing, keeps twelve and toasts.
		assertEquals(10, stars.getAdapter().getCount());
		PullToRefreshScrollView pull = (PullToRefreshScrollView) me.findViewById(R.id.psv_detail);
		pullUp(pull);
		assertEquals(12, stars.getAdapter().getCount());
		pullUp(pull);
		assertEquals(12, stars.getAdapter().getCount());
		assertEquals("没有更多了", toast());
	}

	@Test
	public void editProfile() {
		login();
		UiMe me = openMe();
		me.findViewById(R.id.btn_edit).performClick();
		UiModify modify = follow(me, UiModify.class);
		assertEquals("修改资料", ((TextView) modify.findViewById(R.id.tv_title)).getText().toString());
		((EditText) modify.findViewById(R.id.edt_nickname)).setText("小王同学");
		((EditText) modify.findViewById(R.id.edt_email)).setText("wang@mail.example");
		modify.findViewById(R.id.fl_sex).performClick();
		// The sex choice is a popup on the application window; picking item 1 closes it, and the
		// saved profile later shows "女".
		PopupWindow sexes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		shadowOf((ListView) sexes.getContentView().findViewById(R.id.lv_content)).performItemClick(1);
		assertFalse(sexes.isShowing());
		((View) modify.findViewById(R.id.edt_brith_day).getParent()).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// a birthday still to come this year counts one year less
		picker.updateDate(2001, 11, 31);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(age(2001, 12, 31), text(modify, R.id.edt_year_old));
		((View) modify.findViewById(R.id.edt_brith_day).getParent()).performClick();
		picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 1 is February, which the field shows as "2001-02-03".
		picker.updateDate(2001, 1, 3);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2001-02-03", text(modify, R.id.edt_brith_day));
		assertEquals(age(2001, 2, 3), text(modify, R.id.edt_year_old));
		modify.findViewById(R.id.btn_opt).performClick();
		settle();
		assertEquals("修改成功!", toast());
		assertTrue(modify.isFinishing());
		// Handing back the result makes UiMe reload: a dialog holding iv_load shows until settle()
		// lets the reply in, then the new nickname and sex appear.
		back(me, modify);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.iv_load) != null);
		settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(Arrays.asList("小王同学", "广东 广州", "女"), texts(me.findViewById(R.id.psv_detail)).subList(0, 3));
		me.findViewById(R.id.btn_edit).performClick();
		// All texts of a freshly opened edit screen are searched, so the email and birthday must
		// have been saved, not only shown.
		List<String> saved = texts(follow(me, UiModify.class).getWindow().getDecorView());
		assertTrue(saved.toString(), saved.containsAll(Arrays.asList("wang@mail.example", "2001-02-03")));
	}

	@Test
	public void nicknameBlankOrTaken() {
		// signed in from the guide, which leaves mode 2
		Bundle guide = new Bundle();
		guide.putInt("mode", 2);
		UiLogin login = start(UiLogin.class, guide);
		// Signing in with QQ first opens the nickname confirmation; confirming it lands on the
		// main screen.
		login.toLoginQQ(null);
		UiModifyNickName confirm = follow(login, UiModifyNickName.class);
		confirm.findViewById(R.id.btn_opt).performClick();
		settle();
		assertEquals(UiMain.class.getName(), next(confirm).getComponent().getClassName());
		UiMe me = openMe();
		me.findViewById(R.id.btn_edit).performClick();
		UiModify modify = follow(me, UiModify.class);
		EditText nickname = (EditText) modify.findViewById(R.id.edt_nickname);
		// A blank nickname is refused on the spot with a toast and no screen is started.
		nickname.setText("");
		modify.findViewById(R.id.btn_opt).performClick();
		assertEquals("昵称不能为空!", toast());
		assertNull(shadowOf(modify).getNextStartedActivity());
		// This nickname already belongs to the member login() signs in, so saving opens the
		// nickname screen prefilled with it.
		nickname.setText("星迷小王");
		modify.findViewById(R.id.btn_opt).performClick();
		settle();
		UiModifyNickName other = follow(modify, UiModifyNickName.class);
		assertEquals("星迷小王", ((EditText) other.findViewById(R.id.edt_nickname)).getText().toString());
		((EditText) other.findViewById(R.id.edt_nickname)).setText("小王二号");
		other.findViewById(R.id.btn_opt).performClick();
		settle();
		// The new name is accepted without starting anything; back() returns it, and UiModify
		// takes it into its field and stays open.
		assertNull(shadowOf(other).getNextStartedActivity());
		back(modify, other);
		assertEquals("小王二号", nickname.getText().toString());
		assertFalse(modify.isFinishing());
		modify.findViewById(R.id.btn_opt).performClick();
		settle();
		assertEquals("修改成功!", toast());
		back(me, modify);
		settle();
		assertEquals("小王二号", texts(me.findViewById(R.id.psv_detail)).get(0));
	}

	@Test
	public void changeAvatar() throws Exception {
		login();
		UiMe me = openMe();
		me.findViewById(R.id.btn_edit).performClick();
		final UiModify modify = follow(me, UiModify.class);
		modify.findViewById(R.id.iv_face).performClick();
		picker().findViewById(R.id.btn_from_ablum).performClick();
		Intent pick = next(modify);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The album photo is 900 by 1200; the uploaded image is expected at 720 by 960, four
		// fifths of each side, so the aspect ratio is kept.
		File photo = photo(new File(modify.getCacheDir(), "album.jpg"), 900, 1200);
		shadowOf(modify).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// Polling the saved face URL waits for the upload to finish; the image is then fetched
		// back from that URL to check its size.
		waitFor(() -> app.loadP("userface").startsWith("http://img.example/uploads/"));
		Bitmap sent = BitmapFactory.decodeStream(new URL(app.loadP("userface")).openStream());
		assertEquals(Arrays.asList(720, 960), Arrays.asList(sent.getWidth(), sent.getHeight()));
		waitFor(() -> red(modify, R.id.iv_face) && red(modify, R.id.iv_blur_face));
		// UiModify must report RESULT_OK so that UiMe, given the result by back(), reloads and
		// shows the new red face.
		assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
		modify.doBack(null);
		back(me, modify);
		final UiMe shown = me;
		waitFor(() -> red(shown, R.id.iv_face));
	}

	@Test
	public void avatarErrors() throws Exception {
		login();
		UiMe me = openMe();
		me.findViewById(R.id.btn_edit).performClick();
		UiModify modify = follow(me, UiModify.class);
		modify.findViewById(R.id.iv_face).performClick();
		picker().findViewById(R.id.btn_from_ablum).performClick();
		shadowOf(modify).receiveResult(next(modify), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(modify.getCacheDir(), "gone.jpg"))));
		assertEquals("找不到文件", toast());
		// A missing file ends with a toast and leaves no loading dialog showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		modify.findViewById(R.id.iv_face).performClick();
		picker().findViewById(R.id.btn_from_camera).performClick();
		Intent shot = next(modify);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		// The camera path gets its photo written where the capture intent's EXTRA_OUTPUT points,
		// and the result carries no data, so the app must read that file.
		photo(new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 300, 300);
		// a member the server does not know: the reply carries no image
		app.saveP("userid", "999");
		shadowOf(modify).receiveResult(shot, Activity.RESULT_OK, null);
		waitFor(() -> "上传失败,请重新尝试".equals(toast()));
		// A failed upload leaves the saved face URL as it was.
		assertEquals("http://img.example/static/avatar.png", app.loadP("userface"));
	}

	@Test
	public void region() throws Exception {
		login();
		UiMe me = openMe();
		me.findViewById(R.id.btn_edit).performClick();
		UiModify modify = follow(me, UiModify.class);
		((View) modify.findViewById(R.id.edt_area).getParent()).performClick();
		UiSelectRegion provinces = follow(modify, UiSelectRegion.class);
		assertEquals("选择地区", text(provinces, R.id.tv_title));
		final ListView list = (ListView) provinces.findViewById(R.id.lv_content);
		// The province list loads asynchronously; thirty-six entries mark it complete.
		waitFor(() -> list.getAdapter().getCount() == 36);
		List<String> names = names(list);
		assertEquals(Arrays.asList("安徽", "澳门", "北京", "重庆"), names.subList(0, 4));
		// Starting from "A", each sort letter must be no smaller than the one before, so the list
		// is ordered by letter.
		String last = "A";
		for (int i = 0; i < names.size(); i++) {
			String letter = ((SortModel<?>) list.getAdapter().getItem(i)).getSortLetters();
			assertTrue(names.get(i), letter.compareTo(last) >= 0);
			last = letter;
		}
		View bar = provinces.findViewById(R.id.sidrbar);
		long t = SystemClock.uptimeMillis();
		// The side bar is treated as 27 equal slots; 7.5/27 of its height hits the middle of slot
		// 7 counted from zero, which the assertion shows is "H".
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 7.5f / 27, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("H", text(provinces, R.id.dialog));
		// Touching a letter scrolls the list to its first province, here 河北.
		assertEquals(names.indexOf("河北"), list.getFirstVisiblePosition());
		EditText filter = (EditText) provinces.findViewById(R.id.filter_edit);
		// The filter matches the Chinese characters anywhere in a name and also the spelled-out
		// form, as "zhe" finds only 浙江.
		filter.setText("江");
		assertEquals(Arrays.asList("黑龙江", "江苏", "江西", "浙江"), names(list));
		filter.setText("zhe");
		assertEquals(Arrays.asList("浙江"), names(list));
		shadowOf(list).performItemClick(0);
		// Tapping a province opens a second UiSelectRegion for its cities, titled with the
		// province.
		UiSelectRegion cities = follow(provinces, UiSelectRegion.class);
		assertEquals("浙江", text(cities, R.id.tv_title));
		ListView cityList = (ListView) cities.findViewById(R.id.lv_content);
		assertEquals("杭州", names(cityList).get(0));
		shadowOf(cityList).performItemClick(0);
		// Results go back in reverse order of opening: city to province screen, then province
		// screen to UiModify, which shows "浙江 杭州".
		back(provinces, cities);
		back(modify, provinces);
		assertEquals("浙江 杭州", text(modify, R.id.edt_area));
		modify.findViewById(R.id.btn_opt).performClick();
		settle();
		back(me, modify);
		settle();
		assertEquals("浙江 杭州", text(me, R.id.tv_area));
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((SortModel<?>) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	private static View picker() {
		// The avatar source choice is the latest popup window on the application.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** A red JPEG of that size, as the album or the camera leaves it. */
	private static File photo(File f, int w, int h) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// The whole bitmap is red, so after JPEG compression at quality 90 the centre pixel stays
		// near pure red.
		b.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	private static boolean red(Activity a, int id) {
		int c = color((ImageView) a.findViewById(id));
		// The margins allow for JPEG and scaling error while still telling the uploaded red photo
		// apart from the earlier face.
		return Color.red(c) > 240 && Color.green(c) < 16 && Color.blue(c) < 16;
	}

	/** Full years from the birthday to today. */
	private static String age(int year, int month, int day) {
		// Period counts only whole years, so a birthday not yet reached this year gives one year
		// less.
		return String.valueOf(Period.between(LocalDate.of(year, month, day), LocalDate.now()).getYears());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private UiMe openMe() {
		UiMain main = start(UiMain.class, null);
		// The avatar on the main screen opens the profile; settle() lets its first loads finish.
		main.findViewById(R.id.iv_face).performClick();
		UiMe me = follow(main, UiMe.class);
		settle();
		return me;
	}

	/** Builds the screen the activity started last. */
	private static <T extends Activity> T follow(Activity from, Class<T> cls) {
		return Robolectric.buildActivity(cls, next(from)).setup().get();
	}

	/** Hands the finished screen's result to the screen that started it. */
	private static void back(Activity to, Activity done) {
		// The finished screen's own starting intent tells Robolectric which request the result
		// answers.
		shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** Scrolls to the end of the list and drags it up, as a finger asks for more. */
	private static void pullUp(PullToRefreshScrollView pull) {
		// Scrolling to the bottom first makes the upward drag count as a pull at the end of the
		// content.
		pull.getRefreshableView().scrollTo(0, pull.getRefreshableView().getChildAt(0).getHeight());
		long t = SystemClock.uptimeMillis();
		float x = pull.getWidth() / 2f;
		// The finger goes down at 450 and moves up in steps of 50 to 0, a drag of 450 pixels,
		// before it lifts.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 450, 0));
		for (int y = 400; y >= 0; y -= 50) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 0, 0));
		settle();
	}

	private static int color(ImageView iv) {
		// Anything but a bitmap, including no image yet, gives 0, which no awaited colour matches.
		if (!(iv.getDrawable() instanceof BitmapDrawable)) {
			return 0;
		}
		Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		// Only the centre pixel is sampled, so borders or scaling at the edges do not count.
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}
}
