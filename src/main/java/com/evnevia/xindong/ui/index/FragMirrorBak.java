/*
 * Shows a banner gallery that advances every three seconds above a staggered grid filled from
 * News.getRandoms(12), using three empty placeholder banners. init builds the data and adapters
 * and then calls update, which goes straight to refreshUi to attach the gallery adapter and
 * restart the timer; onDestroy stops the timer.
 */
package com.evnevia.xindong.ui.index;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnevia.xindong.adapter.AdGallerAdapter;
import com.evnevia.xindong.base.BaseFrag;
import com.evnevia.xindong.entity.Banner;
import com.evnevia.xindong.entity.News;
import com.evnevia.xindong.ui.UiDetail;
import com.evnevia.xingdong.R;
import com.origamilabs.library.views.StaggeredGridView;

import java.util.ArrayList;
import java.util.List;

import me.dalrovex.tools.base.CommonAdapter;
import me.dalrovex.tools.widget.WeGallery;

public class FragMirrorBak extends BaseFrag {

	private TextView tvnewest;
	private WeGallery weGallery;
	private StaggeredGridView gv_mirror;
	AdGallerAdapter adapter1;

	private ArrayList<Banner> banners;
	private List<News> mirrors;
	private CommonAdapter<News> mirrorAdapter;
	Handler handler=new Handler();
	private final static int Time = 3000;
	/**
	 * Advances the gallery and re-posts itself, so it repeats every Time ms until it is removed.
	 */
	final Runnable runnable = new Runnable() {
		@Override
		public void run() {
			sliedToNext();
			handler.postDelayed(this, Time); // 指定一个时间后执行其中的方法
		}
	};

	@Override
	protected int getLayoutRes() {
		return R.layout.frag_mirror;
	}

	@Override
	public void init() {
		// Must run first, because it looks up tvnewest and gv_mirror, which the listener and grid
		// setup below use.
		initialize();
		banners = new ArrayList<Banner>();
		banners.add(new Banner());
		banners.add(new Banner());
		banners.add(new Banner());

		weGallery = (WeGallery)findViewById(R.id.gy_ad);

		weGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
									   int position, long id) {
				tvnewest.setText("helloworld!"+position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		mirrors = News.getRandoms(12);
		mirrorAdapter = new CommonAdapter<News>(mActivity, mirrors,
				R.layout.item_index_mirror2) {
			@Override
			public void convert(View convertView, News item, int position) {
			}
		};
		gv_mirror.setAdapter(mirrorAdapter);

		gv_mirror
				.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {
			@Override
			public void onItemClick(StaggeredGridView staggeredGridView,
									View view, int position, long id) {
				overlay(UiDetail.class);
			}
		});
		update(true);
	}

	/**
	 * Moves to the next position and wraps to 0 after the last; any exception is logged so the
	 * timer keeps running.
	 */
	private void sliedToNext() {
		try {
			if (adapter1 != null) {
				int index = weGallery.getSelectedItemPosition() + 1;
				if (index == adapter1.getCount())
					index = 0;
				weGallery.setSelection(index);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void update(boolean isShowLoading) {
		refreshUi();
	}
	

	private void refreshUi() {

		adapter1 = new AdGallerAdapter(banners, getActivity());
		weGallery.setAdapter(adapter1);
		// Starts far from position 0; 3 banners start at position 150.
		weGallery.setSelection(banners.size() * 50);
		// Removing first keeps repeated refreshes from stacking several timers.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, Time); // 指定一个时间后执行其中的方法

		// Height is fixed at 500 pixels once the grid has been laid out.
		gv_mirror.post(new Runnable() {
			@Override
			public void run() {
				gv_mirror.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 500));
			}
		});
	}

	private void initialize() {
		tvnewest = (TextView) findViewById (R.id.tv_newest);
		gv_mirror = (StaggeredGridView) findViewById (R.id.gv_mirror);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the repeating slide so it does not keep running after the fragment is destroyed.
		handler.removeCallbacks(runnable);
	}

}
