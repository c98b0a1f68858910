/*
 * Shows the star detail layout and caches its fan and hot-count text views on init. Every section
 * tap handler routes to one placeholder that only shows a toast, and update does nothing.
 */
package com.evnevia.xindong.ui.stars;

import android.view.View;
import android.widget.TextView;

import com.evnevia.xindong.base.BaseActivity;
import com.evnevia.xingdong.R;

public class UiStarDeatil2 extends BaseActivity {

	@Override
	protected int getLayoutRes() {
		return R.layout.ui_star_detail;
	}

	@Override
	public void init() {
		initialize();
	}

	@Override
	public void update(boolean isShowLoading) {

	}

	private TextView tvfans, tvhot;

	public void toCommunity(View view) {
		goTo();
	}

	public void toJourney(View view) {
		goTo();
	}

	public void toInfo(View view) {
		goTo();
	}

	public void toVideo(View view) {
		goTo();
	}

	public void toMusic(View view) {
		goTo();
	}

	public void toFilm(View view) {
		goTo();
	}

	public void toPerform(View view) {
		goTo();
	}

	public void toMirror(View view) {
		goTo();
	}

	public void toFile(View view) {
		goTo();
	}

	/**
	 * Shared by all nine to* click handlers, so changing what happens here changes every section
	 * at once.
	 */
	private void goTo() {
		toast("hello");
	}

	private void initialize() {
		tvfans = (TextView) findViewById(R.id.tv_fans);
		tvhot = (TextView) findViewById(R.id.tv_hot);
	}
}
