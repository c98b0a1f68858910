/*
 * Builds the recommend screen: an auto-advancing banner pager over a fixed list of placeholder
 * ads, and a list of random suggested news entries that opens a detail screen when tapped. init
 * looks up the views, fills the data, wires the pager and the list, then calls update. update
 * starts a runnable on the handler that reposts itself; refreshUi restarts that chain and
 * onDestroy stops it. The pager reports LOOPCOUNT pages and starts at MIDCOUNT, and PagerAdapter
 * maps every page back to a banner, so swiping either way keeps cycling through the same few ads.
 */
package com.evnevia.xindong.ui.index;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnevia.xindong.Ad;
import com.evnevia.xindong.base.BaseFrag;
import com.evnevia.xindong.entity.News;
import com.evnevia.xindong.ui.UiDetail;
import com.evnevia.xindong.ui.UiMain;
import com.evnevia.xingdong.R;

import java.util.ArrayList;
import java.util.List;

import me.dalrovex.tools.base.CommonAdapter;
import me.dalrovex.tools.util.DebugLog;
import me.dalrovex.tools.util.StringUtil;
import me.dalrovex.tools.util.ViewHolder;
import me.dalrovex.tools.widget.WeListView;

public class FragRecommend extends BaseFrag {

	private static final int Time = 3000;
	/**
	 * Page count the pager reports; sliedToNext wraps back to page 0 when it reaches this value.
	 */
	public int LOOPCOUNT = 500;
	/**
	 * Start page, half of LOOPCOUNT, so the user can swipe about as far backwards as forwards;
	 * PagerAdapter shows banner 0 on this page.
	 */
	public int MIDCOUNT = 250;

	private ArrayList<Ad> banners;
	public static ViewPager vpad;
	private PagerAdapter bannerCommonAdapter;

	private TextView tvnewest;
	private List<News> suggests;
	private CommonAdapter<News> suggestAdapter;
	private WeListView lvsuggest;

	private List<News> videos;

	private List<News> musics;
	private CommonAdapter<News> videoAdapter;
	private CommonAdapter<News> musicAdapter;

	private List<News> mirrors;
	private CommonAdapter<News> mirrorAdapter;

	private LayoutInflater inflater;
	private LinearLayout llvideo;
	private LinearLayout llmusic;
	private LinearLayout llmirror;

	@Override
	protected int getLayoutRes() {
		return R.layout.frag_recommend;
	}

	@Override
	public void init() {
		DebugLog.i("Reinit");
		// 控件初始化
		initialize();

		banners = new ArrayList<Ad>();
		banners.add(new Ad());
		banners.add(new Ad());
		banners.add(new Ad());

		bannerCommonAdapter = new PagerAdapter(
				((FragmentActivity) mActivity).getSupportFragmentManager());
		vpad.setAdapter(bannerCommonAdapter);
		vpad.setOnTouchListener(new View.OnTouchListener() {// 禁止手滑，无数据viewpage返回，有数据可滑动
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning true consumes the touch, so with one banner or none the pager
						// cannot be swiped; with more, the event reaches the pager.
						return banners.size() <= 1;
					}
				});

		vpad.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				tvnewest.setText("helloworld!" + position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Starting mid-range lets the first swipe go either way; this needs the adapter set above
		// to already report its pages.
		vpad.setCurrentItem(MIDCOUNT);
		// UiMain.menu is static and may be null here, in which case the pager is not added to its
		// ignored views.
		if (UiMain.menu != null) {
			UiMain.menu.addIgnoredView(vpad);
		}

		suggests = News.getRandoms(10);
		suggestAdapter = new CommonAdapter<News>(mActivity, suggests,
				R.layout.item_index_suggest) {
			@Override
			public void convert(View convertView, News item, int position) {
				TextView tv_sc = ViewHolder.get(convertView, R.id.tv_suggest_content);
				// Rewrites the text already in the row view through StringUtil.ToDBC; the News
				// item itself is not read.
				tv_sc.setText(StringUtil.ToDBC(tv_sc.getText().toString()));
			}
		};

		videos = News.getRandoms(2);

		musics = News.getRandoms(3);
		musicAdapter = new CommonAdapter<News>(mActivity, musics,
				R.layout.item_index_music) {
			@Override
			public void convert(View convertView, News item, int position) {
			}
		};

		mirrors = News.getRandoms(2);
		mirrorAdapter = new CommonAdapter<News>(mActivity, mirrors,
				R.layout.item_index_music) {
			@Override
			public void convert(View convertView, News item, int position) {
			}
		};

		lvsuggest.setAdapter(suggestAdapter);
		lvsuggest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				overlay(UiDetail.class);
			}
		});
		update(true);
	}

	Handler handler = new Handler();
	final Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Reposting itself after each slide keeps the carousel advancing every Time ms until
			// refreshUi or onDestroy removes the callback.
			sliedToNext();
			handler.postDelayed(this, Time);
		}

	};

	/**
	 * 图片自动轮播
	 */
	private void sliedToNext() {
		try {
			if (bannerCommonAdapter != null) {
				// Example: from page 499 the next is 500, which equals getCount, so the pager
				// jumps back to page 0.
				int item = vpad.getCurrentItem() + 1;
				if (item == bannerCommonAdapter.getCount()) {
					item = 0;
				}
				vpad.setCurrentItem(item);
			}
		} catch (Exception e) {
		}
	}

	// viewpager 适配器
	private class PagerAdapter extends FragmentStatePagerAdapter {

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return LOOPCOUNT;
		}

		@Override
		public Fragment getItem(int position) {
			// count is the modulo divisor: the banner count, or 1 when there are none so the
			// modulo never divides by zero.
			int count = 0;
			if (banners.size() == 0) {
				count = 1;
			} else {
				count = banners.size();
			}
			int item = 0;
			// Below MIDCOUNT the distance is counted back from the end of the list. With 3
			// banners, page 249 gives 3 - 1 = 2, page 248 gives 1, page 247 gives 3, which the
			// modulo turns into 0, and page 251 gives 1, so pages 247 to 251 show banners 0, 1, 2,
			// 0, 1.
			if (position < MIDCOUNT) {
				item = banners.size()
						- (Math.abs(position - MIDCOUNT) % count);
			} else {
				item = position - MIDCOUNT;
			}
			final ContentFragment fragment = ContentFragment
					.newInstance(banners.get(item % count).getImageUrl());
			// Each page fragment gets its own listener; a tap on any banner opens the detail
			// screen.
			fragment.setMyCFOnClickListener(new ContentFragment.MyCFOnClickListener() {
				@Override
				public void onclick(View v) {
					overlay(UiDetail.class);
				}
			});
			return fragment;
		}
	}

	@Override
	protected void update(boolean isShowLoading) {
		refreshUi();
	}

	private void refreshUi() {
		// Removing first keeps a single pending chain; otherwise a second update would start
		// another chain and the banner would advance twice per period.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, Time);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the reposting chain so it no longer slides the pager once the fragment is
		// destroyed.
		handler.removeCallbacks(runnable);
	}

	private void initialize() {
		vpad = (ViewPager) findViewById(R.id.vp_ad);
		tvnewest = (TextView) findViewById(R.id.tv_newest);
		lvsuggest = (WeListView) findViewById(R.id.lv_suggest);
		llvideo = (LinearLayout) findViewById(R.id.ll_video);
		llmusic = (LinearLayout) findViewById(R.id.ll_music);
		llmirror = (LinearLayout) findViewById(R.id.ll_mirror);
	}
}
