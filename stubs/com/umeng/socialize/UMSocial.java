// Stand-in for Umeng social sign-in and sharing: sign-in answers a fixed test identity of the
// platform asked; sharing reports success without any network.
package com.umeng.socialize;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMSocial {
	public static final int OK = 200;

	public interface Listener {
		void onComplete(SHARE_MEDIA platform, int status, Map<String, String> info);
	}

	/**
	 * Answers openid, token, nickname, avatar (a URL) and sex (男 or 女).
	 */
	public static void login(Context context, SHARE_MEDIA platform, Listener listener) {
		String p = platform.name().toLowerCase();
		Map<String, String> info = new HashMap<String, String>();
		info.put("openid", "test-" + p + "-openid");
		info.put("token", "test-" + p + "-token");
		info.put("nickname", "测试" + p);
		info.put("avatar", "http://img.example/static/avatar.png");
		info.put("sex", "男");
		listener.onComplete(platform, OK, info);
	}

	public static void share(Context context, SHARE_MEDIA platform, String title, String image, String url,
			Listener listener) {
		Map<String, String> info = new HashMap<String, String>();
		info.put("title", title);
		info.put("url", url);
		listener.onComplete(platform, OK, info);
	}
}
