/*
 * Hosts a two-tab screen in which a RadioGroup and a ViewPager of two FragDongtime pages keep each
 * other in step. Checking a tab moves the pager to the page at that tab's index in checkids, and
 * selecting a page checks the radio child at the same index, so the round trip lands on the same
 * page. It also offers title-bar helpers that find their views lazily and make them visible, and
 * overlay, which opens another activity with a slide transition.
 */
package com.evnevia.xindong.ui.dongtime;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evnevia.xingdong.R;

import java.util.ArrayList;

public class UiDongTime extends FragmentActivity {

	private RadioGroup rg_tab;
	/**
	 * The order must match the page order, because a tab's index here is used as its page index.
	 */
	private int[] checkids = {R.id.rb_star, R.id.rb_friend};
	private ArrayList<Fragment> fragments;
	ViewPager view_pager;
	private TextView tv_title;
	private ImageView iv_opt;
	private TextView tv_opt;
	private View btn_opt;

	private ImageView iv_left_opt;
	private TextView tv_left_opt;
	private View btn_left_opt;
	Fragment starFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_dongtime);
		initView();
	}

	public void initView() {
		setTitle("动态");
		rg_tab = (RadioGroup) findViewById(R.id.rg_tab);
		rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < checkids.length; i++) {
					// For rb_friend, i = 1 and 1 % 2 = 1, so the second page is shown; an unknown
					// id matches nothing and leaves the page unchanged.
					if (checkids[i] == checkedId) {
						// Maps the checked tab to a page by its index in checkids, one page per tab.
						view_pager.setCurrentItem(i % fragments.size());
						break;
					}
				}
			}
		});
		// One page for each of the two tabs.
		fragments = new ArrayList<>();
		// The first page is always a fresh instance; the second comes from getFragDongtime, which
		// caches it in starFragment.
		fragments.add(new FragDongtime());
		fragments.add(getFragDongtime());
		view_pager = (ViewPager) findViewById(R.id.view_pager);
		view_pager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),
				fragments));
		view_pager.setOnPageChangeListener(new MyOnPageChangeListener());
		view_pager.setCurrentItem(0);
	}

	/**
	 * 获得FragDongtime页面的对象
	 */
	private Fragment getFragDongtime() {
		// Created on the first call only; later calls return the same instance.
		if (starFragment == null) {
			starFragment = new FragDongtime();
		}
		return starFragment;
	}

	/**
	 * Serves pages from the list given to the two-argument constructor, indexed by position.
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> fragmentsList;

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
			super(fm);
			this.fragmentsList = fragments;
		}

		@Override
		public int getCount() {
			return fragmentsList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentsList.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Uses the page position as the RadioGroup child index. Checking that button fires
			// onCheckedChanged, which asks for the same page again.
			View view = rg_tab.getChildAt(position);
			// A child that is not a RadioButton, or null from an out-of-range index, is ignored.
			if (view instanceof RadioButton) {
				((RadioButton) view).setChecked(true);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Prints one line to stdout for every touch event, then dispatches it unchanged.
		System.out.println("activity--dispatchTouchEvent");
		return super.dispatchTouchEvent(ev);

	}

	protected void setTitle(String title) {
		// Looked up again on each call; when the layout has no tv_title, nothing happens.
		tv_title = (TextView) findViewById(R.id.tv_title);
		if (tv_title != null) {
			tv_title.setText(title);
			tv_title.setVisibility(View.VISIBLE);
		}
	}

	protected void setTitleColor(int textColor, int background) {
		tv_title = (TextView) findViewById(R.id.tv_title);
		if (tv_title != null) {
			// A value of -1 means leave that color as is, so opaque white, which is -1 as an int,
			// cannot be set through this method.
			if (background != -1) {
				View v = findViewById(R.id.rl_title_1);
				v.setBackgroundColor(background);
			}
			if (textColor != -1) {
				tv_title.setTextColor(textColor);
			}

			tv_title.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Same as setTitleColor, but both arguments are color resource ids resolved through
	 * getResources.
	 */
	protected void setTitleColorRes(int textColor, int background) {
		tv_title = (TextView) findViewById(R.id.tv_title);
		if (tv_title != null) {
			if (background != -1) {
				View v = findViewById(R.id.rl_title_1);
				v.setBackgroundColor(getResources().getColor(background));
			}
			if (textColor != -1) {
				tv_title.setTextColor(getResources().getColor(textColor));
			}

			tv_title.setVisibility(View.VISIBLE);

		}
	}

	protected void setIvOpt(int resId) {
		// The view is looked up once and reused on later calls, and each call also makes it
		// visible.
		if (iv_opt == null) {
			iv_opt = (ImageView) findViewById(R.id.iv_opt);
		}
		if (iv_opt != null) {
			iv_opt.setImageResource(resId);
			iv_opt.setVisibility(View.VISIBLE);
		}
	}

	protected void setTvOpt(String opt) {
		if (tv_opt == null) {
			tv_opt = (TextView) findViewById(R.id.tv_opt);
		}
		if (tv_opt != null) {
			tv_opt.setText(opt);
			tv_opt.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Setting a listener also makes the button visible.
	 */
	protected void setOptListener(View.OnClickListener optListener) {
		if (btn_opt == null) {
			btn_opt = findViewById(R.id.btn_opt);
		}
		if (btn_opt != null) {
			btn_opt.setOnClickListener(optListener);
			btn_opt.setVisibility(View.VISIBLE);
		}
	}

	protected void setIvLeftOpt(int resId) {
		if (iv_left_opt == null) {
			iv_left_opt = (ImageView) findViewById(R.id.iv_left_opt);
		}
		if (iv_left_opt != null) {
			iv_left_opt.setImageResource(resId);
			iv_left_opt.setVisibility(View.VISIBLE);
		}
	}

	protected void setTvLeftOpt(String opt) {
		if (tv_left_opt == null) {
			tv_left_opt = (TextView) findViewById(R.id.tv_left_opt);
		}
		if (tv_left_opt != null) {
			tv_left_opt.setText(opt);
			tv_left_opt.setVisibility(View.VISIBLE);
		}
	}

	protected void setLeftOptListener(View.OnClickListener optListener) {
		if (btn_left_opt == null) {
			btn_left_opt = findViewById(R.id.btn_left_opt);
		}
		if (btn_left_opt != null) {
			btn_left_opt.setOnClickListener(optListener);
			btn_left_opt.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Opens clazz by explicit class with ACTION_VIEW, then replaces the default transition with
	 * the push-right-in and push-left-out animations.
	 */
	public void overlay(Class<?> clazz) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClass(this, clazz);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * The View parameter matches the signature used by an XML android:onClick handler.
	 */
	public void doBack(View view) {
		finish();
	}
}
