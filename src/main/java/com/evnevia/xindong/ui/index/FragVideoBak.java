/*
 * Static mock of the video screen: a banner gallery of three empty Banner items that advances
 * every three seconds, above a grid of News.getRandoms(12) whose cells are left unbound. init must
 * run initialize first, because the views it looks up are used by the listeners and by update.
 * update rebuilds the gallery and restarts the slide loop, and onDestroy stops that loop.
 */
package com.evnevia.xindong.ui.index;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evnevia.xindong.adapter.AdGallerAdapter;
import com.evnevia.xindong.base.BaseFrag;
import com.evnevia.xindong.entity.Banner;
import com.evnevia.xindong.entity.News;
import com.evnevia.xindong.ui.UiDetail;
import com.evnevia.xingdong.R;

import java.util.ArrayList;
import java.util.List;

import me.dalrovex.tools.base.CommonAdapter;
import me.dalrovex.tools.widget.WeGallery;
import me.dalrovex.tools.widget.WeGridView;

public class FragVideoBak extends BaseFrag
{
	private ArrayList<Banner> banners;
	private WeGallery weGallery;
	private TextView tvnewest;

	private LayoutInflater inflater;

	@Override
	protected int getLayoutRes()
	{
		return R.layout.frag_video;
	}

	@Override
	public void init()
	{
		
		initialize();
		banners = new ArrayList<Banner>();
		banners.add(new Banner());
		banners.add(new Banner());
		banners.add(new Banner());
		
		weGallery = (WeGallery) findViewById(R.id.gy_ad);
		weGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{
			}

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
			{
				// The caption only shows the selected gallery position.
				tvnewest.setText("helloworld!" + i);

			}
		});

		videos = News.getRandoms(12);
		videoAdapter = new CommonAdapter<News>(mActivity, videos, R.layout.item_index_video2)
		{
			@Override
			public void convert(View convertView, News item, int position)
			{
			}
		};
		gv_video.setAdapter(videoAdapter);
		gv_video.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
			{
				// Every cell opens UiDetail with no arguments.
				overlay(UiDetail.class);
			}
		});
		update(true);
	}

	final static private int Time = 3000;
	Handler handler = new Handler();
	/**
	 * Advances one slide and posts itself again, so it runs every Time ms until its callbacks are
	 * removed.
	 */
	final Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			sliedToNext();
			handler.postDelayed(this, Time);
		}
	};

	private void sliedToNext()
	{
		try
		{
			if (adapter1 != null)
			{
				// Wraps to the first item at the end: with 5 items, selection 4 moves to 0.
				// Exceptions are printed, so the runnable still posts itself again.
				int next = weGallery.getSelectedItemPosition() + 1;
				if (next == adapter1.getCount())
					next = 0;
				weGallery.setSelection(next, true);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void update(boolean isShowLoading)
	{
		refreshUi();
	}

	AdGallerAdapter adapter1;

	CommonAdapter<News> videoAdapter;

	private List<News> videos;

	private void refreshUi()
	{
		adapter1 = new AdGallerAdapter(banners, getActivity());
		weGallery.setAdapter(adapter1);
		// Starts far into the item range: 150 for the three banners.
		weGallery.setSelection(banners.size() * 50);

		// Removing before posting keeps a single slide chain when update runs again.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, Time);
	}

	private WeGridView gv_video;

	private void initialize()
	{
		tvnewest = (TextView) findViewById(R.id.tv_newest);
		// The view with id xlv_video is used as a WeGridView here.
		gv_video = (WeGridView) findViewById(R.id.xlv_video);

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		handler.removeCallbacks(runnable);
	}

}
