package com.evnevia.xindong.widget;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment pages for widget.ViewPager, which asks for items through instantiateItem(View, int).
 */
public abstract class MyPageAdapter2 extends FragmentPagerAdapter {

	public MyPageAdapter2(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// ViewPager.populate calls this View overload. The container there is always a ViewGroup,
		// and FragmentPagerAdapter implements that overload.
		return instantiateItem((ViewGroup) container, position);
	}
}
