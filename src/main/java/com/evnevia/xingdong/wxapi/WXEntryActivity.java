package com.evnevia.xingdong.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信回调入口，沿用友盟的 WXCallbackActivity。
 */
public class WXEntryActivity extends WXCallbackActivity {
}
