package com.evnevia.xingdong.wxapi;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.evnevia.xindong.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J33: the WeChat callback screen, as the WeChat app starts it by name, opens and closes. */
public class WXEntryJobTest extends AppTest {

	@Test
	public void weChatCallback() {
		Intent intent = new Intent().setClassName("com.evnevia.xingdong", "com.evnevia.xingdong.wxapi.WXEntryActivity");
		ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
		// WeChat starts this screen from its own app by explicit name, which needs the screen to
		// be exported.
		assertTrue(info.exported);
		// The screen finishes itself during setup.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get().isFinishing());
	}
}
