/*
 * Shows the page from the "url" intent extra in a WebView that is built in code and added to the
 * layout. Page script reaches the app through the "androidWebView" bridge, which offers a toast,
 * login and sharing. For login, the current page address is saved, the login screen opens with
 * request code 100, and on success the start URL reloads with the saved address appended. The back
 * key walks the web history before leaving the screen.
 */
package com.evnevia.xindong.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnevia.xindong.base.BaseActivity;
import com.evnevia.xindong.base.MyApp;
import com.evnevia.xindong.entity.Detail;
import com.evnevia.xingdong.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

import me.dalrovex.tools.util.DebugLog;

public class UiReward extends BaseActivity {
	private WebView webView;
	private MyApp app;
	private String url;
	/**
	 * Holds the page address captured when login was requested; it starts empty.
	 */
	private String mUrl = "";

	@Override
	protected int getLayoutRes() {
		return R.layout.web_view_layout;
	}


	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void init() {
		app = MyApp.getInstance();
		findViewById(R.id.rl_title_1).setVisibility(View.VISIBLE);
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
		url = getIntent().getStringExtra("url");
		String type = getIntent().getStringExtra("type");
		// A "type" of "1" shows an image title; any other value, including none, shows a text
		// title.
		if ("1".equals(type)) {
			((TextView) findViewById(R.id.tv_title)).setBackgroundResource(R.drawable.xd_navbar_evnevia_icon);
		} else {
			((TextView) findViewById(R.id.tv_title)).setText("星动");
		}
		webView = new WebView(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(layoutParams);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new AndroidWebView(), "androidWebView");

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// Alerts are confirmed at once with no dialog, so page script continues without
				// waiting for the user.
				result.confirm();
				return true;
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Keeps link navigation inside this WebView instead of handing it to another app.
				view.loadUrl(url);
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				UiReward.this.hideLoadBar();
				super.onPageFinished(view, url);
			}
		});
		webView.loadUrl(url);
		ll.addView(webView);
	}

	/**
	 * Bridge methods are called on a WebView thread, not the UI thread. mHandler is created on the
	 * UI thread when init() builds this object, so work posted to it runs where views and dialogs
	 * may be touched.
	 */
	final class AndroidWebView {
		Detail detail;
		Handler mHandler = new Handler();

		@JavascriptInterface
		public void toast(final String msg) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					app.toast(msg);
				}
			});
		}

		@JavascriptInterface
		public void skipUiLogin() {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mUrl = webView.getUrl();
					overlayForResult(UiLogin.class, 100);
				}
			});
		}

		@JavascriptInterface
		public void shareToQQzone(final String[] strs) {
			detail = new Detail();
			detail.setTitle_long(strs[0]);
			detail.setCover(strs[1]);
			detail.setUrl_content(strs[2]);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					app.share(UiReward.this, SHARE_MEDIA.QZONE, detail);
				}
			});
		}

		@JavascriptInterface
		public void shareToSina(final String[] strs) {
			detail = new Detail();
			detail.setTitle_long(strs[0]);
			detail.setCover(strs[1]);
			detail.setUrl_content(strs[2]);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					app.share(UiReward.this, SHARE_MEDIA.SINA, detail);
				}
			});
		}
	}

	public void onBack(View v) {
		finish();
	}

	@Override
	protected void update(boolean isShowLoading) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rv = false;
		// Back goes to the previous page while there is web history; otherwise the base class
		// handles the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			rv = true;
		} else {
			rv = super.onKeyDown(keyCode, event);
		}
		return rv;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:
			if (resultCode == RESULT_OK) {
				DebugLog.i("登陆成功");
				// The saved address is joined with "&", so it extends a query the start URL
				// already has. For example, "…?a=1" becomes "…?a=1&url=<saved page>".
				webView.loadUrl(url + "&url=" + mUrl);
			}
			break;

		default:
			break;
		}
	}
}
