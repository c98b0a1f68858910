/*
 * Shows a banner gallery above a two-column waterfall list of news items, both filled from POST
 * requests to a content endpoint and a banner endpoint. update fetches page 1 of content and the
 * banner list together, and loadmore appends the next page. Load-more starts either from the
 * list's own callback or from a scroll listener that posts to a throttling handler once scrolling
 * stops near the end. Content responses end in refreshUi, which builds the list adapter once and
 * afterwards only swaps its items; the banner response ends in refreshBanner, which shows or
 * removes the header. The isLoading flag is set by loadmore and cleared in hideLoadBar, so only
 * one load-more request is in flight at a time.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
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

public class FragMirror extends BaseFrag {

	private TextView tvnewest;
	private WeGallery weGallery;
	private XListView xlv_content;
	AdGallerAdapter adapter1;
	/**
	 * Null or empty means no banner header; positions reported by the gallery are taken modulo
	 * this list's size.
	 */
	private ArrayList<Banner> banners;
	/**
	 * Current content list shared with the adapter; update replaces it and loadmore appends to it.
	 */
	private List<News> mirrors = new ArrayList<News>();
	private CommonAdapter<News> mirrorAdapter;
	private LayoutInflater inflater;
	private View banner;
	private WeGalleryPointCount weGalleryPointCount;
	TextView emptyView;
	
	/**
	 * Set true once refreshUi has run; being static, it is shared by every instance.
	 */
	public static boolean hasLoad=false;
	/**
	 *  清除该界面的内存，返回时检查该变量来真实清理
	 */
	public static boolean isClear=false;
	
	/**
	 * Time of the last accepted load-more message; starting at -1 lets the first message through.
	 */
	long lastRec=-1;
	/**
	 * Minimum gap in milliseconds between load-more calls made from the handler.
	 */
	long Intenval=1000;
	// Throttles load-more requests to at most one per Intenval milliseconds
	Handler handlerLoadmore = new Handler() {
		// A message 500 ms after an accepted one is dropped because 500 < 1000; dropped messages
		// are not retried.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			long now=new Date().getTime();
			if((now-lastRec)>=Intenval){
				loadmore(false);
				lastRec=now;
			}
		};
	};
	/**
	 * Last content page merged into mirrors; update resets it to 1 and loadmore asks for page+1.
	 */
	private int page = 1;
	@Override
	protected int getLayoutRes() {
		return R.layout.frag_mirror;
	}

	@Override
	public void init() {
		initialize();
		banners = new ArrayList<Banner>();
		inflater = LayoutInflater.from(mActivity);
		// The header is inflated without a parent so refreshBanner can later add it to the list or
		// remove it.
		banner = inflater.inflate(R.layout.item_banner, null);
		tvnewest = (TextView) banner.findViewById(R.id.tv_newest);
		weGallery = (WeGallery)banner.findViewById(R.id.gy_ad);
		weGalleryPointCount = (WeGalleryPointCount)banner.findViewById(R.id.wp_count);
		weGalleryPointCount.setGallery(weGallery);
		weGalleryPointCount.setOnGalleryChangeListenter(new WeGalleryPointCount.onGalleryChangeListenter() {
			@Override
			public void onChange(int position) {
				if(banners==null||banners.size()==0)
					return;
				// Same wrap as the click handler: the reported position can exceed the list size.
				tvnewest.setText(banners.get(position%banners.size()).getTitle());
			}
		});
		weGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(banners==null||banners.size()==0)
					return;
				// The gallery reports positions beyond the list size, so wrap them; position 7
				// with 3 banners selects index 1.
				position=position%banners.size();
				Banner banner=banners.get(position);
				// An article id takes precedence and opens the detail screen; otherwise the
				// banner's url, if present, opens in a browser.
				if(!StringUtil.isBlank(banners.get(position).getAid())){
					Bundle params=new Bundle();
					params.putString("aid", banner.getAid());
					params.putString("type", "2");
					overlay(UiDetail.class, params);
				}else {
					if(!StringUtil.isBlank(banner.getUrl())){
						DeviceUtil.openBrowser(mActivity, banner.getUrl());
					}

				}
				
			}
		});
		xlv_content = (XListView) findViewById(R.id.xlv_mirror);
		xlv_content.addHeaderView(banner);
		// Stays hidden until refreshBanner receives at least one banner.
		banner.setVisibility(View.GONE);
		xlv_content.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				// Maps a list position to a mirrors index by subtracting 2 when banners exist and
				// 1 when there are none; with banners, position 2 opens mirrors[0]. Positions past
				// the end are ignored.
				int offset = 0;
				if((banners==null||banners.size()==0))
					offset=1;
				
				offset=offset-2;
				if((position+offset)<mirrors.size()){
					News news = mirrors.get(position+offset);
					Bundle params=new Bundle();
					params.putString("aid", news.getId());
					params.putString("type", "2");
					overlay(UiDetail.class, params);
				}
				
			}
		});

		xlv_content.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void OnXlistRefresh() {
				update(false);
			}

			@Override
			public void onXlistLoadMore() {
				loadmore(false);
			}
		});
		
		xlv_content.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {
			// Set by onScroll when the visible range is near the end, and consumed when scrolling
			// stops.
			boolean canloadmore=false;
			@Override
			public void onScrollStateChanged(PLA_AbsListView view,
					int scrollState) {
				DebugLog.i("scrollState:"+scrollState);
				// Loads only after the scroll comes to rest, and goes through the throttling
				// handler rather than calling loadmore directly.
				if(canloadmore && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					handlerLoadmore.sendEmptyMessage(1);
					canloadmore=false;
				}
			}
			@Override
			public void onScroll(PLA_AbsListView view,
					int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				DebugLog.i("firstVisibleItem:"+firstVisibleItem+",visibleItemCount:"+visibleItemCount);
				// While a load is running the flag keeps its previous value.
				if(mirrorAdapter!=null && !isLoading){
					// Near the end means within 20 items: with 30 items, a first visible index of
					// 5 and 6 visible items give 11 > 10, so load-more is armed.
					if(firstVisibleItem+visibleItemCount>mirrorAdapter.getCount()-20){
						canloadmore=true;
					}else{
						canloadmore=false;
					}
				}
			}
		});
	}

	@Override
	protected void update(boolean isShowLoading) {
		
		if(isShowLoading)
			showLoadBar();
		String index_tag = "index";
		String index_url = "http://api.app.example/index.php?m=api&c=content&a=contentIndex";
		JsonRequest indexRequest = new JsonRequest (
			Request.Method.POST,
			index_url,
			new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					hideLoadBar();
					// Replaces the whole list and resets paging, so a refresh discards any pages
					// appended earlier.
					mirrors = JsonUtils.getNews(response);
					hasUpdate=true;
					page=1;
					refreshUi();
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					hideLoadBar();
					// Parse failures show the JSON error message; any other failure shows the
					// network one.
					if (error.getCause () instanceof JsonSyntaxException ||
					    error.getCause () instanceof JSONException)
						toast (getString (R.string.jsonerr));
					else
						toast (getString (R.string.networkerr));
				}
			}
		);
		// uid defaults to the device IMEI and is overwritten with the stored user id when one
		// exists; the banner request sends the same parameters.
		indexRequest.put ("uid", getImei ());
		if (!StringUtil.isBlank (loadP ("userid")))
			indexRequest.put ("uid", loadP ("userid"));
		indexRequest.put ("type", "2");
		indexRequest.put ("imei", getImei ());
		indexRequest.put ("page", "1");
		MyApp.getInstance ().addToRequestQueue (indexRequest, index_tag);

		String banner_tag = "banner";
		String url = "http://api.app.example/index.php?m=api&c=banner&a=getBanner";
		JsonRequest jsonRequest = new JsonRequest (
			Request.Method.POST,
			url,
			new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try{
						// optString yields an empty string when the key is missing; any Gson or
						// parse failure falls back to an empty list.
						String bs = response.optString("banner");
						Type type = new TypeToken<List<Banner>>(){}.getType();
						Gson gson = new Gson();
						banners = gson.fromJson(bs, type);
					}catch(Exception e){
						e.printStackTrace();
						banners=new ArrayList<Banner>();
						
					}finally{
						// Runs on both success and failure, so the header is updated even when
						// parsing fails.
						refreshBanner();
					}
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (error.getCause () instanceof JsonSyntaxException ||
					    error.getCause () instanceof JSONException)
						toast (getString (R.string.jsonerr));
					else
						toast (getString (R.string.networkerr));
				}
			}
		);
		jsonRequest.put ("uid", getImei ());
		if (!StringUtil.isBlank (loadP ("userid")))
			jsonRequest.put ("uid", loadP ("userid"));
		jsonRequest.put ("type", "2");
		jsonRequest.put ("imei", getImei ());
		jsonRequest.put ("page", "1");
		MyApp.getInstance ().addToRequestQueue (jsonRequest, banner_tag);
	}

	/**
	 * Guards loadmore against overlapping requests; it is cleared only in hideLoadBar.
	 */
	boolean isLoading=false;
	
	@Override
	protected void loadmore(boolean isShowLoading) {
		// Re-entry is rejected until the current request's response or error handler calls
		// hideLoadBar.
		if(isLoading)return;
		isLoading=true;
		DebugLog.i("json loadmoreing"+page);
		super.loadmore(isShowLoading);
		
		String index_tag = "index";
		String index_url = "http://api.app.example/index.php?m=api&c=content&a=contentIndex";
		JsonRequest indexRequest = new JsonRequest (
			Request.Method.POST,
			index_url,
			new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					hideLoadBar();
					List<News> temps = JsonUtils.getNews(response);
					// An empty page leaves page unchanged, so the next attempt asks for the same
					// page again.
					if(temps==null||temps.size()==0){
						toast(getString(R.string.has_no_more));
					}else{
						mirrors.addAll(temps);
						// page advances only after a non-empty response, even though the request
						// already asked for page+1.
						page=page+1;
						refreshUi();
					}
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					hideLoadBar();
					if (error.getCause () instanceof JsonSyntaxException ||
					    error.getCause () instanceof JSONException)
						toast (getString (R.string.jsonerr));
					else
						toast (getString (R.string.networkerr));
				}
			}
		);
		indexRequest.put ("uid", getImei ());
		if (!StringUtil.isBlank (loadP ("userid")))
			indexRequest.put ("uid", loadP ("userid"));
		indexRequest.put ("type", "2");
		indexRequest.put ("imei", getImei ());
		// After update has set page to 1, this asks for page 2; a successful response then moves
		// page to 2.
		indexRequest.put ("page", ""+(page+1));
		MyApp.getInstance ().addToRequestQueue (indexRequest, index_tag);
		
	}
	
	@Override
	public void hideLoadBar() {
		super.hideLoadBar();
		xlv_content.stopLoadMore();
		xlv_content.stopRefresh();
		isLoading=false;
	}
	

	private void refreshBanner() {
		// A missing or empty result is normalized to an empty list, and the header is taken off
		// the list.
		if(banners==null||banners.size()==0){
			banners=new ArrayList<Banner>();
			xlv_content.removeHeaderView(banner);
		}else if(xlv_content.getHeaderViewsCount()==1){
			xlv_content.addHeaderView(banner);
		}
		
		// The gallery adapter is created only once; later calls pass new banners in through
		// setItems.
		if(adapter1==null){
			adapter1 = new AdGallerAdapter(banners, getActivity());
			weGallery.setAdapter(adapter1);
			// Starts the selection at banners.size(), which wraps to index 0 under the modulo the
			// listeners use; with 3 banners it starts at position 3.
			weGallery.setSelection(banners.size());
		}
		if(banners==null||banners.size()==0){
		}else {
			banner.setVisibility(View.VISIBLE);
			adapter1.setItems(banners);
		}
		// Keeps the page indicator's dot count in step with the banner list.
		if(weGalleryPointCount!=null && banners!=null)
			weGalleryPointCount.updateCount(banners.size());
	}

	private void refreshUi() {
		hasLoad=true;
		// The adapter is built on the first data and reused afterwards; its cached item size is
		// computed on the first bind.
		if (mirrorAdapter == null) {
			mirrorAdapter = new CommonAdapter<News>(mActivity, mirrors,
					R.layout.item_index_suggest2) {
				int item_width = -1;
				int item_margin = -1;
				@Override
				public void convert(View convertView, News item, 
						int position) {
					initWidth();
					View fm = ViewHolder.get(convertView, R.id.fm_1);
					ImageView iv = ViewHolder.get(convertView, R.id.iv_cover);
					View fl_123 = ViewHolder.get(convertView, R.id.fl_123);
					// A placeholder image and a background color from the item are set before the
					// real image loads; an unparsable color falls back to grey.
					iv.setImageResource(R.drawable.national);
					try{
						iv.setBackgroundColor(Color.parseColor(item.getClors()));
					}catch(Exception e){
						iv.setBackgroundColor(0xffb5b5b5);
						e.printStackTrace();
					}
					// Items with no image, including the literal string null, use the cover
					// instead, and this is written back into the item.
					if(StringUtil.isBlank(item.getImg())||"null".equals(item.getImg())){
						item.setImg(item.getCover());
					}
					ImageLoadHelper.displayImage(item.getImg(), iv);

					ViewHolder.setText(convertView, R.id.tv_a_title,
							item.getTitle_sort());
					TextView tv_view_num = ViewHolder.get(convertView, R.id.tv_view_num);
					TextView tv_zan_num = ViewHolder.get(convertView, R.id.tv_zan_num);
					tv_view_num.setText(item.getReadCount());
					tv_zan_num.setText(item.getZanCount());

					// Default aspect used when the width or height fails to parse.
					int w = 950;
					int h = 1186;
					try{
						w = Integer.parseInt(item.getWidth());
					}catch(Exception e){
						e.printStackTrace();
					}
					try{
						h = Integer.parseInt(item.getHeight());
					}catch(Exception e){
						e.printStackTrace();
					}
					// Scales the image height to the column width: a 950 x 1186 source at width
					// 504 gives 1186*504/950 = 629 pixels; a parsed width of 0 throws
					// ArithmeticException.
					int heigth = (h * item_width) / w;
					DebugLog.d(" mirror "+heigth);
					FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(item_width, heigth);
					iv.setLayoutParams(layoutParams1);

					LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(item_width, heigth);
					fl_123.setLayoutParams(layoutParams2);

					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(item_width,ViewGroup.LayoutParams.WRAP_CONTENT);
					if (position%2==0) {
						layoutParams.setMargins(0, 0, 0, item_margin);
					}else{
						layoutParams.setMargins(0, 0, 0, item_margin);
					}
					fm.setLayoutParams(layoutParams);
					ViewUtils.initUserInfo(convertView, item.getUserInfo());

				}
				// Two columns with three 8 dp gaps: a screen width of 1080 and a 24 px margin give
				// (1080 - 72) / 2 = 504.
				private void initWidth() {
					if(item_width==-1){
						item_margin = (int) MeasureHelper.convertDpToPixel(8, mActivity);
						item_width = (MyApp.screenWidth-item_margin * 3) / 2;
					}
					
				}
			};
			xlv_content.setAdapter(mirrorAdapter);
		}
		// Only a non-empty list is passed in, so an empty result leaves the adapter's previous
		// items on screen.
		if(mirrors==null||mirrors.size()==0){}else{
			mirrorAdapter.setItems(mirrors);
		}
		// The empty view is created and attached to the list's parent only once, and the list
		// shows it when it has no items.
		if(emptyView==null){
			emptyView=new TextView(mActivity);
			emptyView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			emptyView.setGravity(Gravity.CENTER);
			emptyView.setText("暂无内容");
			emptyView.setPadding(0, 20, 0, 20);
			emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
			emptyView.setVisibility(View.GONE);
			((ViewGroup) xlv_content.getParent()).addView(emptyView);
			xlv_content.setEmptyView(emptyView);
		}
	}

	private void initialize() {
	}

	@Override
	public void onStart ()
	{
		super.onStart ();
	}

	@Override
	public void onResume ()
	{
		super.onResume ();

		// isClear is a static request to drop this screen's data; it is acted on only once the
		// adapter exists, and is then reset.
		if (isClear && mirrorAdapter != null) {
			cleanMemory();
			isClear = false;
		}
	}

	protected void cleanMemory()
	{
		mirrors = new ArrayList<News> ();
		mirrorAdapter.setItems(mirrors);
		mirrorAdapter.notifyDataSetChanged();
		// The reload with the loading bar is posted 100 ms later rather than run inside onResume.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				update(true);
			}
		}, 100);
	}

}
