/*
 * Reuses Umeng's WeChat callback activity as is; the empty class body adds nothing.
 */
package com.evnevia.xindong.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
