/*
 * Hosts the star list in fl_stars and swaps it when the title tab changes. It starts with a list
 * built with true, and each later check builds a fresh FragStarList, passing true only when rb_all
 * is checked.
 */
package com.evnevia.xindong.ui.stars;

import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import com.evnevia.xindong.base.BaseFrag;
import com.evnevia.xingdong.R;

/**
 * The stars screen as a fragment: the tabs of UiStars, all stars and followed stars, over
 * FragStarList.
 */
public class FragStars extends BaseFrag {

	@Override
	protected int getLayoutRes() {
		return R.layout.frag_stars;
	}

	@Override
	protected void init() {
		show(new FragStarList(true));
		((RadioGroup) findViewById(R.id.rg_title_tab)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				show(new FragStarList(checkedId == R.id.rb_all));
			}
		});
	}

	private void show(Fragment fragment) {
		// replace removes the previous list fragment, so no list state carries over a tab switch.
		getFragmentManager().beginTransaction().replace(R.id.fl_stars, fragment).commit();
	}

	@Override
	protected void update(boolean isShowLoading) {
	}
}
