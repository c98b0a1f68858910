/*
 * Shows a web page, whose address and title style come from the launching Intent, inside a WebView
 * that sits in a pull-to-refresh scroll view. init builds the WebView in code with JavaScript on,
 * auto-confirmed alerts and in-view link handling, loads the URL, and adds the view to psv_detail
 * last. A pull-down reloads the page. When a page finishes, hideLoadBar hides the loading bar and
 * also ends the refresh animation, so the initial load and each reload share one completion path.
 */
package com.evnevia.xindong.ui;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evnevia.xindong.base.BaseActivity;
import com.evnevia.xingdong.R;

public class UiWebDetail extends BaseActivity {

	/**
	 * Built in init rather than taken from the layout; the pull-down listener reloads this same
	 * instance.
	 */
	private WebView webView;
	//webview 下拉刷新
	private PullToRefreshScrollView psv_detail;

	@Override
	protected int getLayoutRes() {
		return R.layout.web_view_layout;
	}

	@Override
	protected void init() {
		psv_detail = (PullToRefreshScrollView) findViewById(R.id.psv_detail);

		findViewById(R.id.rl_title_1).setVisibility(View.VISIBLE);
		// Stays visible until onPageFinished calls hideLoadBar.
		showLoadBar();
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
		String url = getIntent().getStringExtra("url");
		// Pages may arrive with HTML-escaped query separators, so "&amp;" is turned back into "&"
		// before loading. A missing "url" extra makes this line throw.
		url = url.replaceAll("&amp;", "&");
		// "2" and "1" each pick a title background drawable; any other value, or a missing extra,
		// keeps the layout's default. Calling equals on the literal means a null type does not
		// throw.
		String type = getIntent().getStringExtra("type");
		//显示标题
		if ("2".equals(type)) {
			((TextView) findViewById(R.id.tv_title)).setBackgroundResource(R.drawable.xd_navbar_details_icon);
		}
		if ("1".equals(type)) {
			((TextView) findViewById(R.id.tv_title)).setBackgroundResource(R.drawable.xd_navbar_evnevia_icon);
		}

		webView = new WebView(this);
		LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(pp);

		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// Confirming at once and returning true means no dialog is shown, and the page
				// script carries on as if OK were pressed.
				result.confirm();//点击确定回调
				return true;
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The URL is loaded here and true is returned, so navigation stays inside this
				// WebView instead of opening an outside browser, and the WebView does not load it again.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Because hideLoadBar also calls onRefreshComplete, a reload started by pulling
				// down stops its spinner when the reloaded page finishes.
				hideLoadBar();
				super.onPageFinished(view, url);
			}
		});

		webView.loadUrl(url);

		// Only pull-from-start is enabled, so the empty pull-up callback is never reached.
		psv_detail.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		psv_detail.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				webView.reload();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

			}
		});
		// Added last, after all setup; the pull-to-refresh view places it inside its refreshable
		// ScrollView.
		psv_detail.addView(webView);
	}

	@Override
	protected void update(boolean isShowLoading) {

	}

	@Override
	public void hideLoadBar() {
		super.hideLoadBar();
		// Guards calls made before init has assigned psv_detail.
		if (psv_detail != null) {
			psv_detail.onRefreshComplete();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The View parameter matches the signature used by an XML android:onClick handler.
	 */
	public void onBack(View view) {
		finish();
	}
}
