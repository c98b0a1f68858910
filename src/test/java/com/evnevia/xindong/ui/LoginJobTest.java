/*
 * Follows sign-in from the menu avatar through UiLogin's QQ button and the nickname confirmation
 * screen until the main screen shows the new member, and checks the nickname rules of
 * UiModifyNickName. Each screen is built by hand from the Intent the previous one started, and
 * results are handed back with receiveResult. Native graphics mode lets the test read real pixels
 * of the avatar bitmap.
 */
package com.evnevia.xindong.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnevia.xindong.AppTest;
import com.evnevia.xindong.ui.me.UiModifyNickName;
import com.evnevia.xingdong.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** J25: signing in from the menu avatar until the menu shows the member; the name rules of 确认资料. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginJobTest extends AppTest {

	@Test
	public void logInFromMenu() throws Exception {
		List<String> sent = new ArrayList<String>();
		app.getRequestQueue().addRequestFinishedListener(r -> sent.add(r.getUrl()));
		// Main stays in a controller so it can be paused and stopped while login runs and
		// restarted afterwards, as on a device.
		ActivityController<UiMain> main = Robolectric.buildActivity(UiMain.class).setup();
		settle();
		main.get().findViewById(R.id.iv_face).performClick();
		Intent asked = next(main.get());
		// Mode 6 is the mode the menu avatar passes to UiLogin; the comments screen passes 4.
		assertEquals(6, asked.getIntExtra("mode", 0));
		main.pause().stop();
		UiLogin login = Robolectric.buildActivity(UiLogin.class, asked).setup().get();
		click(login, "QQ登录");
		Intent confirm = next(login);
		UiModifyNickName nickname = Robolectric.buildActivity(UiModifyNickName.class, confirm).setup().get();
		EditText name = (EditText) nickname.findViewById(R.id.edt_nickname);
		// The field is prefilled with the name the QQ login returned.
		assertEquals("测试qq", name.getText().toString());
		name.setText("追星的人");
		nickname.findViewById(R.id.btn_opt).performClick();
		settle();
		assertEquals("注册成功", toast());
		assertTrue(sent.toString(), sent.contains("https://api.app.example/index.php?m=api&c=member&a=login"));
		// The confirmation screen's result is handed to UiLogin, which then finishes with
		// RESULT_OK.
		shadowOf(login).receiveResult(confirm, shadowOf(nickname).getResultCode(), shadowOf(nickname).getResultIntent());
		settle();
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// no stars picked in the guide: none followed
		assertFalse(sent.toString(), sent.toString().contains("a=followStar"));
		// ll_exit is already visible while main is still stopped, before it restarts.
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.ll_exit).getVisibility());
		main.restart().start().resume();
		assertEquals("追星的人", ((TextView) main.get().findViewById(R.id.tv_user_name)).getText().toString());
		final ImageView face = (ImageView) main.get().findViewById(R.id.iv_face);
		// waitFor polls until the avatar is a bitmap whose centre pixel is 0xFF90A4AE, so a
		// placeholder drawable fails the check.
		waitFor(() -> face.getDrawable() instanceof BitmapDrawable && center(((BitmapDrawable) face.getDrawable()).getBitmap()) == 0xFF90A4AE);
	}

	@Test
	public void nameRules() {
		UiLogin login = start(UiLogin.class, null);
		click(login, "微博登录");
		UiModifyNickName nickname = Robolectric.buildActivity(UiModifyNickName.class, next(login)).setup().get();
		EditText name = (EditText) nickname.findViewById(R.id.edt_nickname);
		// A name with a space is refused on the screen, before any request, so no settle is
		// needed.
		name.setText("星迷 小王");
		nickname.findViewById(R.id.btn_opt).performClick();
		assertEquals("用户名应由中文、英文、数字组成", toast());
		// Each pair is a name and the toast that Backend's answer produces; neither name logs in,
		// so userid stays unset.
		String[][] answers = {{"admin01", "用户名不可用"}, {"星迷小王", "用户名已存在"}};
		for (String[] a : answers) {
			name.setText(a[0]);
			nickname.findViewById(R.id.btn_opt).performClick();
			settle();
			assertEquals(a[1], toast());
		}
		assertFalse(nickname.isFinishing());
		assertNull(app.loadP("userid"));
	}

	private static void click(Activity a, String text) {
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// get(0) throws when no view has the text.
		found.get(0).performClick();
	}

	private static int center(Bitmap b) {
		// For a 100x80 bitmap this reads pixel (50, 40).
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}
}
