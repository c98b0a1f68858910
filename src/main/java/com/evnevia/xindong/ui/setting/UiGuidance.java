/*
 * Shows a swipeable guide: init builds a list of FragGuidance pages, each given one resource id,
 * and hands it to a ViewPager through a FragmentPagerAdapter that serves pages straight from that
 * list, so page count and order follow the list.
 */
package com.evnevia.xindong.ui.setting;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.evnevia.xindong.base.BaseActivity;
import com.evnevia.xindong.ui.index.FragGuidance;
import com.evnevia.xingdong.R;

import java.util.ArrayList;
import java.util.List;

public class UiGuidance extends BaseActivity{
	private ViewPager vp_guidance;
	private List<Fragment> fragments;
	@Override
	protected int getLayoutRes() {
		return R.layout.ui_guidance;
	}

	@Override
	protected void init() {
		vp_guidance = (ViewPager) findViewById(R.id.vp_guidance);
		fragments = new ArrayList<Fragment>();
		fragments.add(new FragGuidance(R.drawable.xd_guide_first_addstars));
		fragments.add(new FragGuidance(R.drawable.xd_guide_first_community));
		fragments.add(new FragGuidance(R.drawable.xd_guide_first_starstyle));
		fragments.add(new FragGuidance(R.id.rl_star));
		// The adapter reads fragments for its count and pages, so it is attached only after the
		// list is filled; attaching it earlier would hit a null list.
		vp_guidance.setAdapter(guidanceAdapter);
	}
	
	@Override
	protected void update(boolean isShowLoading) {
	}
	
	private FragmentPagerAdapter guidanceAdapter = new FragmentPagerAdapter(
			getSupportFragmentManager()) {

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	};
}
