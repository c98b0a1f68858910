/*
 * Lists twelve random Star entries in a pull-to-refresh list, where each row's ll_1 area opens the
 * star detail screen. init must look up the list view before attaching the adapter.
 */
package com.evnevia.xindong.ui.dongtime;

import android.view.View;

import com.evnevia.xindong.base.BaseFrag;
import com.evnevia.xindong.entity.Star;
import com.evnevia.xindong.ui.stars.UiStarDeatil;
import com.evnevia.xingdong.R;

import java.util.List;

import me.dalrovex.tools.base.CommonAdapter;
import me.dalrovex.tools.util.ViewHolder;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class FragDongtime extends BaseFrag {

	private PullToRefreshListView plvContent;

	private List<Star> star;

	CommonAdapter<Star> starCommonAdapter;

	@Override
	protected int getLayoutRes() {
		return R.layout.frag_dongtime;
	}

	@Override
	public void init() {
		initialize();
		// Picked once in init; update is empty, so the list keeps these twelve items.
		star = Star.getRandoms(12);
		starCommonAdapter = new CommonAdapter<Star>(mActivity, star, R.layout.item_dongtime) {

			@Override
			public void convert(View convertView, Star item, int position) {
				// Runs for each bound row, including recycled ones, and every row opens the same
				// screen whatever its item.
				ViewHolder.get(convertView, R.id.ll_1).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						overlay(UiStarDeatil.class);
					}
				});
			}
		};
		plvContent.setAdapter(starCommonAdapter);

	}

	@Override
	protected void update(boolean isShowLoading) {

	}

	/**
	 * Must run before setAdapter, or plvContent is still null.
	 */
	private void initialize() {
		plvContent = (PullToRefreshListView) findViewById(R.id.plv_content);
	}
}
