/*
 * Shows a pull-to-refresh, load-more grid of type "3" video items under a banner carousel header,
 * both filled by POST requests. init wires the views and listeners. update replaces the list from
 * page 1 and reloads the banners, and loadmore appends the next page; both go through refreshUi,
 * which builds the adapter once and afterwards only swaps its items. The isLoading flag, set in
 * loadmore and cleared in hideLoadBar, allows one load-more at a time. Scrolling near the end
 * triggers loadmore through a handler limited to one call per second, and the static isClear flag
 * makes onResume empty the list and refetch it.
 */
package com.evnevia.xindong.ui.index;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.evnevia.xindong.adapter.AdGallerAdapter;
import com.evnevia.xindong.base.BaseFrag;
import com.evnevia.xindong.base.MyApp;
import com.evnevia.xindong.entity.Banner;
import com.evnevia.xindong.entity.News;
import com.evnevia.xindong.sync.JsonRequest;
import com.evnevia.xindong.ui.UiDetail;
import com.evnevia.xindong.util.JsonUtils;
import com.evnevia.xindong.util.ViewUtils;
import com.evnevia.xindong.widget.waterfall.PLA_AbsListView;
import com.evnevia.xindong.widget.waterfall.PLA_AdapterView;
import com.evnevia.xindong.widget.waterfall.XListView;
import com.evnevia.xingdong.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.dalrovex.tools.base.CommonAdapter;
import me.dalrovex.tools.util.DebugLog;
import me.dalrovex.tools.util.DeviceUtil;
import me.dalrovex.tools.util.ImageLoadHelper;
import me.dalrovex.tools.util.MeasureHelper;
import me.dalrovex.tools.util.StringUtil;
import me.dalrovex.tools.util.ViewHolder;
import me.dalrovex.tools.widget.WeGallery;
import me.dalrovex.tools.widget.WeGalleryPointCount;

import org.json.JSONException;
import org.json.JSONObject;

public class FragVideo extends BaseFrag
{
	private WeGallery weGallery;
	private WeGalleryPointCount weGalleryPointCount;
	/**
	 * Banner list used by the gallery listeners, refreshBanner and the banner response; each
	 * banner response replaces it as a whole.
	 */
	private ArrayList<Banner> banners = new ArrayList<>();
	private LayoutInflater inflater;
	private View banner;
	private XListView xlv_video;
	private CommonAdapter<News> videoAdapter;
	/**
	 * Video rows shown by videoAdapter: replaced by update's response, appended to by loadmore,
	 * and null until the first index response.
	 */
	private List<News> videos;
	private TextView tvnewest;
	
	/**
	 * -1 means not yet measured; init fills both values, and refreshUi's cell sizing depends on
	 * them.
	 */
	private int spacingPx = -1;  
	private int screenWidth = -1; 

	@Override
	protected int getLayoutRes()
	{
		return R.layout.frag_video;
	}

	@Override
	public void init()
	{
		// The -1 guards keep the pixel values from the first init, so a repeated init does not
		// measure again.
		if (spacingPx == -1)
			spacingPx = (int) MeasureHelper.convertDpToPixel(24, mActivity);
		if (screenWidth == -1)
			screenWidth = MeasureHelper.getInstance(mActivity).getScreenWidth();
		
		initialize();
		banners = new ArrayList<Banner>();
		inflater = LayoutInflater.from(mActivity);
		banner = inflater.inflate(R.layout.item_banner, null);

		tvnewest = (TextView) banner.findViewById(R.id.tv_newest);
		weGallery = (WeGallery) banner.findViewById(R.id.gy_ad);
		weGalleryPointCount = (WeGalleryPointCount) banner.findViewById(R.id.wp_count);
		// The point counter follows the gallery's selection and reports each change through
		// onChange below.
		weGalleryPointCount.setGallery(weGallery);
		weGalleryPointCount.setOnGalleryChangeListenter(new WeGalleryPointCount.onGalleryChangeListenter()
		{
			public void onChange(int position)
			{
				// Gallery positions are reduced modulo the banner count, so with 3 banners
				// position 7 shows banner 1's title.
				if (banners != null && banners.size() != 0)
					tvnewest.setText(banners.get(position % banners.size()).getTitle());
			}
		});
		weGallery.setOnItemClickListener(new GalleryOnItemClickListener());
		xlv_video = (XListView) findViewById(R.id.xlv_video);
		xlv_video.addHeaderView(banner);
		// Stays hidden until refreshBanner receives at least one banner.
		banner.setVisibility(View.GONE);
		
		xlv_video.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position,
					long id)
			{
				// Header rows come before the videos: the refresh header and the banner header,
				// which keeps its row while hidden. For example, position 3 maps to videos index 1.
				int offset = -xlv_video.getHeaderViewsCount();
				// A tap whose index falls at or past the end of videos opens nothing.
				if (position + offset < videos.size())
				{
					News news = videos.get(position + offset);

					Bundle bundle = new Bundle();
					bundle.putString("aid", news.getId());
					bundle.putString("type", "3");
					overlay(UiDetail.class, bundle);
				}
			}
		});
		
		xlv_video.setXListViewListener(new XListView.IXListViewListener()
		{
			@Override
			public void OnXlistRefresh()
			{
				update(false);
			}

			@Override
			public void onXlistLoadMore()
			{
				loadmore(false);
			}
		});
		
		xlv_video.setOnScrollListener(new PLA_AbsListView.OnScrollListener()
		{
			// Set by onScroll and consumed once the list comes to rest, so a load is requested on
			// idle rather than on every scroll frame.
			boolean canloadmore = false;
			@Override
			public void onScrollStateChanged(PLA_AbsListView view, int scrollState)
			{
				DebugLog.i("scrollState:"+scrollState);
				//滚动停止
				if (canloadmore && scrollState == SCROLL_STATE_IDLE)
				{
					handlerLoadmore.sendEmptyMessage(1);
					canloadmore = false;
				}
			}

			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
				DebugLog.i("firstVisibleItem:"+firstVisibleItem+",visibleItemCount:"+visibleItemCount);
				// Example: with 30 videos, first visible 8 and 4 visible, 12 > 10 arms a load. The
				// flag is not re-evaluated while a load is running.
				if(videoAdapter != null && !isLoading)
				{
					if(firstVisibleItem + visibleItemCount > videoAdapter.getCount() - 20)
						canloadmore = true;
					else
						canloadmore = false;
				}
			}
		});
	}
	/**
	 * These feed the handler below: a load fires only if at least Intenval (1000 ms) has passed
	 * since lastRec.
	 */
	int lastY = -1;
	long lastRec = -1;
	long Intenval = 1000;
			
	Handler handlerLoadmore = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// sendEmptyMessage leaves arg1 at 0 and lastY stays -1 in this code, so this check
			// passes (-1 <= 5) and the time check decides.
			int last = msg.arg1;
			if(lastY - last <= 5)
			{
				DebugLog.i("lastY:"+lastY+",last:"+last);
				long now = new Date().getTime();
				// lastRec starts at -1, so the first message loads; later messages within a second
				// of the last load are dropped.
				if(now - lastRec >= Intenval)
				{
					loadmore(false);
					lastRec = now;
				}
			}
		}
	};

	private int page = 1;

	@Override
	protected void update(boolean isShowLoading)
	{
		if (isShowLoading)
			showLoadBar();

		// First request: page 1 of the video list. Its response replaces videos rather than
		// appending to them.
		String index_tag = "index";
		String index_url = "http://api.service.example/index.php?m=api&c=content&a=contentIndex";
		JsonRequest indexRequest = new JsonRequest(Method.POST, index_url,
				new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject response)
					{
						{
							hideLoadBar();
							videos = JsonUtils.getNews(response);
							// A null parse result becomes an empty list, so refreshUi and a later
							// addAll in loadmore get a list.
							if (videos == null)
								videos = new ArrayList<News>();
							// 页面已经加载
							hasUpdate = true;
							// Resetting page makes the next loadmore ask for page 2.
							page = 1;
							refreshUi();
						}
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						hideLoadBar();
						// Parse failures and other failures get different toasts; the loading bar
						// is cleared in both cases.
						if (error.getCause() instanceof JsonSyntaxException || error.getCause() instanceof JSONException)
							toast(getString(R.string.jsonerr));
						else
							toast(getString(R.string.networkerr));
					}
				});
		
		// uid starts as the IMEI and is put again with the saved userid when one is stored; imei
		// is sent in both cases.
		indexRequest.put("uid", getImei());
		if (!StringUtil.isBlank(loadP("userid")))
			indexRequest.put("uid", loadP("userid"));
		
		indexRequest.put("type", "3");
		indexRequest.put("imei", getImei());
		indexRequest.put("page", "1");

		MyApp.getInstance().addToRequestQueue(indexRequest, index_tag);
		
		String banner_tag = "banner";
		String url = "http://api.service.example/index.php?m=api&c=banner&a=getBanner";
		JsonRequest jsonRequest = new JsonRequest(Method.POST, url,
				new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject response)
					{
						try
						{
							// optString gives an empty string when banner is missing; Gson then
							// yields null, which refreshBanner turns into an empty list.
							String bs = response.optString("banner");
							Type type = new TypeToken<List<Banner>>()
							{
							}.getType();
							banners = new Gson().fromJson(bs, type);
						}
						catch (Exception e)
						{
							// Any parse failure leaves an empty banner list, and the finally block
							// refreshes the header either way.
							e.printStackTrace();
							banners = new ArrayList<Banner>();
						}
						finally
						{
							refreshBanner();
						}
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						// This listener does not call hideLoadBar, so the list's refresh state is
						// left to the index request.
						if (error.getCause() instanceof JsonSyntaxException
								|| error.getCause() instanceof JSONException)
							toast(getString(R.string.jsonerr));
						else
							toast(getString(R.string.networkerr));
					}
				});
		jsonRequest.put("uid", getImei());
		if (!StringUtil.isBlank(loadP("userid")))
			jsonRequest.put("uid", loadP("userid"));
		jsonRequest.put("type", "3");
		jsonRequest.put("imei", getImei());
		jsonRequest.put("page", "1");

		MyApp.getInstance().addToRequestQueue(jsonRequest, banner_tag);
	}

	boolean isLoading = false;
	@Override
	protected void loadmore(final boolean isShowLoading)
	{
		// isLoading blocks a second load-more while one is running; hideLoadBar, called by both
		// listeners below, clears it.
		if(!isLoading)
		{
			isLoading = true;
			DebugLog.i("json loadmoreing" + page);
			super.loadmore(isShowLoading);
			
			String index_tag = "index";
			String index_url = "http://api.service.example/index.php?m=api&c=content&a=contentIndex";
			JsonRequest indexRequest = new JsonRequest(Method.POST, index_url,
					new Response.Listener<JSONObject>()
					{
						@Override
						public void onResponse(JSONObject response)
						{
							{
								hideLoadBar();
								List<News> temps = JsonUtils.getNews(response);
								// An empty or unparsable page leaves page unchanged, so the next
								// attempt asks for the same page again.
								if(temps == null || temps.size() == 0)
								{
									toast(getString(R.string.has_no_more));
								}
								else
								{
									videos.addAll(temps);
									page++;
									refreshUi();
								}
							}
						}
					}, new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError error)
						{
							hideLoadBar();
							if (error.getCause() instanceof JsonSyntaxException || error.getCause() instanceof JSONException)
								toast(getString(R.string.jsonerr));
							else
								toast(getString(R.string.networkerr));
						}
					});
			
			indexRequest.put("uid", getImei());
			if (!StringUtil.isBlank(loadP("userid")))
				indexRequest.put("uid", loadP("userid"));
			
			indexRequest.put("type", "3");
			indexRequest.put("imei", getImei());
			// Asks for the page after the last one loaded: after a refresh page is 1, so this
			// sends 2, and a non-empty reply raises page to 2.
			indexRequest.put("page", ""+(page + 1));

			MyApp.getInstance().addToRequestQueue(indexRequest, index_tag);
		}
	}
	
	@Override
	public void hideLoadBar()
	{
		super.hideLoadBar();
		// Both list indicators are stopped whichever action started them, and every index response
		// or error reopens load-more by clearing isLoading.
		xlv_video.stopLoadMore();
		xlv_video.stopRefresh();
		isLoading = false;
	}

	AdGallerAdapter adapter1;

	/**
	 * Opens the tapped banner's article, or else its link in the browser.
	 */
	private class GalleryOnItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if (banners != null && banners.size() != 0)
			{
				// An aid takes precedence over a url; a banner with neither does nothing when
				// tapped.
				int pos = position % banners.size();
				Banner banner = banners.get(pos);
				if (!StringUtil.isBlank(banners.get(pos).getAid()))
				{
					Bundle bundle = new Bundle();
					bundle.putString("aid", banner.getAid());
					bundle.putString("type", "3");
					overlay(UiDetail.class, bundle);
				}
				else if (!StringUtil.isBlank(banner.getUrl()))
					DeviceUtil.openBrowser(mActivity, banner.getUrl());
			}
		}
	}

	/**
	 * Creates the gallery adapter on the first call only, with the selection starting at
	 * banners.size(); later calls pass the new list to the existing adapter. The header is shown
	 * once a non-empty list arrives and is not hidden again here, and the point counter gets the
	 * current count, zero included.
	 */
	private void refreshBanner()
	{
		if(banners == null)
			banners = new ArrayList<Banner>();
		if (adapter1 == null)
		{
			adapter1 = new AdGallerAdapter(banners, getActivity());
			weGallery.setAdapter(adapter1);
			weGallery.setSelection(banners.size());
			weGallery.setOnItemClickListener(new GalleryOnItemClickListener());
		}
		if(banners != null && banners.size() != 0)
		{
			banner.setVisibility(View.VISIBLE);
			adapter1.setItems(banners);
		}
		if(weGalleryPointCount != null && banners != null)
			weGalleryPointCount.updateCount(banners.size());
	}
	
	/**
	 * Creates the grid adapter and the empty view on the first call; later calls only hand the
	 * current videos to the adapter.
	 */
	private void refreshUi()
	{
		if (videoAdapter == null)
		{
			videoAdapter = new CommonAdapter<News>(mActivity, videos, R.layout.item_index_video2)
			{
				@Override
				public void convert(View convertView, News item, int position)
				{
					View fm = ViewHolder.get(convertView, R.id.fm_1);
					TextView tv_title = ViewHolder.get(convertView, R.id.tv_a_title);
					ImageView iv_cover = ViewHolder.get(convertView, R.id.iv_cover);
					TextView tv_view_num = ViewHolder.get(convertView, R.id.tv_view_num);
					TextView tv_zan_num = ViewHolder.get(convertView, R.id.tv_zan_num);
							
					View fm_v = ViewHolder.get(convertView, R.id.fm_123);
					// Two columns share the width left after spacingPx, with a 165:95 cover. For
					// example, screenWidth 1080 and spacingPx 72 give w = 504 and h = 504*95/165 =
					// 290.
					int w = (screenWidth - spacingPx) / 2;
					int h = w * 95/165;
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) fm_v.getLayoutParams();
					lp.width = w;
					lp.height = h;
					fm_v.setLayoutParams(lp);
					
					LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) tv_title.getLayoutParams();
					lps.width = w;
					lps.height = LinearLayout.LayoutParams.WRAP_CONTENT;
					tv_title.setLayoutParams(lps);
					
					tv_title.setText(item.getTitle_sort());
					// The placeholder image and background are reset before loading, so a recycled
					// cell does not keep the previous item's cover meanwhile.
					iv_cover.setImageResource(R.drawable.national);
					try
					{
						// parseColor throws on a null or unrecognised string; such items fall back
						// to a grey background.
						iv_cover.setBackgroundColor(Color.parseColor(item.getClors()));
					}
					catch (Exception e)
					{
						iv_cover.setBackgroundColor(0xffb5b5b5);
						e.printStackTrace();
					}
					ImageLoadHelper.displayImage(item.getImg(), iv_cover);
					tv_view_num.setText(item.getReadCount());
					tv_zan_num.setText(item.getZanCount());

					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);
					// Both parities get the same bottom margin of spacingPx/3, for example 24 px
					// when spacingPx is 72.
					if (position % 2 == 0)
						layoutParams.setMargins(0, 0, 0, spacingPx/3);
					else
						layoutParams.setMargins(0, 0, 0, spacingPx/3);
					fm.setLayoutParams(layoutParams);
					
					ViewUtils.initUserInfo(convertView, item.getUserInfo());
				}
			};
			xlv_video.setAdapter(videoAdapter);
		}
		else
			videoAdapter.setItems(videos);
		// The empty view is added to the list's parent once and registered as the list's empty
		// view; it starts out GONE.
		if(emptyView == null)
		{
			emptyView = new TextView(mActivity);
			emptyView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			emptyView.setGravity(Gravity.CENTER);
			emptyView.setText("暂无内容");
			emptyView.setPadding(0, 20, 0, 20);
			emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			emptyView.setVisibility( View.GONE);
			((ViewGroup) xlv_video.getParent()).addView(emptyView);
			xlv_video.setEmptyView(emptyView);
		}
	}
	TextView emptyView;

	private void initialize()
	{
    	
    }
	
	@Override
	public void onStart()
	{
	    super.onStart();
	  
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		 // isClear is static, so setting it affects the next instance that resumes. A clean runs
		 // only once an adapter exists, and the flag is then reset.
		 if(isClear && videoAdapter != null) {
			 cleanMemory();
			 isClear= false;
		 }
	}
	
	/**
	 * 内存清理
	 */
	protected void cleanMemory() {
		// The list is emptied at once, and update(true) refetches it with the loading bar 100 ms
		// later.
		videos = new ArrayList<News>();
		videoAdapter.setItems(videos);
		videoAdapter.notifyDataSetChanged();
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				update(true);
			}
		}, 100);
		
	}
	
	/**
	 * Shared by all instances; onResume reads it and resets it.
	 */
	public static boolean isClear = false;
}
