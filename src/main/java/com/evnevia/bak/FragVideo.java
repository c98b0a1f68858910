/*
 * Shows a pull-to-refresh screen with an auto-rotating banner gallery above a two-column grid of
 * news items. init binds the views and listeners, so it must run before any response arrives.
 * update sends two independent Volley POST requests: one replaces the item list and resets paging,
 * the other replaces the banners. loadmore asks for the next page and appends it. Responses go to
 * refreshUi and refreshBanner, which build their adapters on the first call and only swap items
 * afterwards. A shared Handler rotates the banner every 3000 ms until onDestroy removes its
 * callback.
 */
package com.evnevia.bak;

import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.evnevia.xingdong.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.dalrovex.tools.base.CommonAdapter;
import me.dalrovex.tools.util.DeviceUtil;
import me.dalrovex.tools.util.ImageLoadHelper;
import me.dalrovex.tools.util.MeasureHelper;
import me.dalrovex.tools.util.StringUtil;
import me.dalrovex.tools.util.ViewHolder;
import me.dalrovex.tools.widget.WeGallery;
import me.dalrovex.tools.widget.WeGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.json.JSONException;
import org.json.JSONObject;

public class FragVideo extends BaseFrag {
	/** Banner auto-scroll interval in milliseconds */
	private static final int Time = 3000;
	private TextView tvnewest;
	private WeGallery weGallery;
	private WeGridView gv_video;
	private CommonAdapter<News> videoAdapter;
	private LayoutInflater inflater;
	private List<News> videos = new ArrayList<News>();
	private PullToRefreshScrollView prsv;
	private ArrayList<Banner> banners = new ArrayList<Banner>();
	/**
	 * -1 marks "not yet measured"; init fills in 24dp in pixels, the total horizontal margin taken
	 * off the screen width before it is split into two grid cells.
	 */
	private int gridMarginPx = -1;
	private int screenWidth = -1;
	Handler handler = new Handler();
	/**
	 * The runnable reposts itself after each slide, so a single post starts an endless loop;
	 * refreshBanner removes it before posting so that repeated refreshes never stack several
	 * loops.
	 */
	final Runnable runnable = new Runnable() {
		public void run() {
			sliedToNext();
			handler.postDelayed(this, Time);
		}
	};
	/**
	 * Holds the last page that was loaded: update resets it to 1, and loadmore requests page + 1
	 * but increments it only when rows arrive, so an empty or failed page never advances it.
	 */
	private int page = 1;

	@Override
	protected int getLayoutRes() {
		return R.layout.frag_video;
	}

	@Override
	public void init() {
		if (gridMarginPx == -1) {
			gridMarginPx = (int) MeasureHelper.convertDpToPixel(24, mActivity);
		}
		if (screenWidth == -1) {
			screenWidth = MeasureHelper.getInstance(mActivity).getScreenWidth();
		}

		initialize();
		prsv = (PullToRefreshScrollView) findViewById(R.id.prsv);
		// Pulling down reloads from page 1 and pulling up appends the next page, neither with the
		// loading bar; hideLoadBar ends the pull animation on both success and error.
		prsv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				update(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadmore(false);
			}
		});

		prsv.setMode(PullToRefreshBase.Mode.BOTH);
		weGallery = (WeGallery) findViewById(R.id.gy_ad);
		weGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Gallery positions run far past the banner count because refreshBanner starts at
				// 50 times the adapter count; the modulo maps them back, e.g. 3 banners and
				// position 151 give index 1.
				if (banners != null && banners.size() != 0) {
					tvnewest.setText(banners.get(position % banners.size()).getTitle());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		gv_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid can still show the previous items after an empty reload, so the item
				// comes from its adapter.
				News news = videoAdapter.getItem(position);
				Bundle params = new Bundle();
				params.putString("aid", news.getId());
				params.putString("type", "3");
				overlay(UiDetail.class, params);
			}
		});
	}

	/**
	 * Steps one position forward and wraps to 0 at the adapter's count. Exceptions are printed and
	 * swallowed, because an escaping exception would skip the runnable's repost and stop the
	 * rotation.
	 */
	private void sliedToNext() {

		try {
			if (adapter1 != null) {
				int currentPosition = weGallery.getSelectedItemPosition();
				int next = currentPosition + 1;
				if (next == adapter1.getCount()) {
					next = 0;
				}
				weGallery.setSelection(next, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The list and banner requests complete independently and in either order; only the list
	 * callbacks hide the loading bar.
	 */
	@Override
	protected void update(boolean isShowLoading) {
		if (isShowLoading)
			showLoadBar();
		// get news
		String index_tag = "index";
		String index_url = "http://api.sample.example/index.php?m=api&c=content&a=contentIndex";
		JsonRequest indexRequest = new JsonRequest(Request.Method.POST, index_url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						hideLoadBar();
						String bs = response.optString("list");
						Type type = new TypeToken<List<News>>() {
						}.getType();
						videos = new Gson().fromJson(bs, type);
						// Gson may return null here; the empty list keeps the size checks in
						// refreshUi and the addAll in loadmore working.
						if (videos == null) {
							videos = new ArrayList<News>();
						}
						hasUpdate = true;
						// Resetting to 1 makes the next pull-up request page 2.
						page = 1;
						refreshUi();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoadBar();
						// Parse failures carried as the cause show the JSON error message; every
						// other failure is reported as a network error.
						if (error.getCause() instanceof JsonSyntaxException
								|| error.getCause() instanceof JSONException) {
							toast(getString(R.string.jsonerr));
						} else {
							toast(getString(R.string.networkerr));
						}
					}
				});
		// All parameters are fixed values; the only request value that changes anywhere is the
		// page sent by loadmore.
		indexRequest.put("uid", "1");
		indexRequest.put("type", "3");
		indexRequest.put("imei", "1");
		indexRequest.put("page", "1");

		MyApp.getInstance().addToRequestQueue(indexRequest, index_tag);
		// get banner
		String banner_tag = "banner";
		String url = "http://api.sample.example/index.php?m=api&c=banner&a=getBanner";
		JsonRequest jsonRequest = new JsonRequest(Request.Method.POST, url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String bs = response.optString("banner");
						Type type = new TypeToken<List<Banner>>() {
						}.getType();
						// Whatever the reply contains, refreshBanner is called and restarts the
						// rotation timer.
						banners = new Gson().fromJson(bs, type);
						refreshBanner();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error.getCause() instanceof JsonSyntaxException
								|| error.getCause() instanceof JSONException) {
							toast(getString(R.string.jsonerr));
						} else {
							toast(getString(R.string.networkerr));
						}
					}
				});
		jsonRequest.put("uid", "1");
		jsonRequest.put("type", "3");
		jsonRequest.put("imei", "1");
		jsonRequest.put("page", "1");
		MyApp.getInstance().addToRequestQueue(jsonRequest, banner_tag);
	}

	@Override
	protected void loadmore(boolean isShowLoading) {
		super.loadmore(isShowLoading);
		// get news
		String index_tag = "index";
		String index_url = "http://api.sample.example/index.php?m=api&c=content&a=contentIndex";
		JsonRequest indexRequest = new JsonRequest(Request.Method.POST, index_url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						hideLoadBar();
						String bs = response.optString("list");
						Type type = new TypeToken<List<News>>() {
						}.getType();
						// Parsed into a separate list so that an empty page cannot wipe what is
						// already shown.
						List<News> temps = new Gson().fromJson(bs, type);
						if (temps != null && temps.size() != 0) {
							videos.addAll(temps);
							page++;
							refreshUi();
						} else {
							// 加载更多，但是没有数据
							toast(getString(R.string.has_no_more));
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoadBar();
						if (error.getCause() instanceof JsonSyntaxException
								|| error.getCause() instanceof JSONException) {
							toast(getString(R.string.jsonerr));
						} else {
							toast(getString(R.string.networkerr));
						}
					}
				});
		indexRequest.put("uid", "1");
		indexRequest.put("type", "3");
		indexRequest.put("imei", "1");
		// After a refresh page is 1, so this sends "2"; on success page becomes 2 and the next
		// pull sends "3".
		indexRequest.put("page", page + 1 + "");

		MyApp.getInstance().addToRequestQueue(indexRequest, index_tag);
	}

	@Override
	public void hideLoadBar() {
		super.hideLoadBar();
		prsv.onRefreshComplete();
	}

	AdGallerAdapter adapter1;
	TextView emptyView;

	/**
	 * On the first call this creates the adapter, starts the gallery at 50 times its count and
	 * wires the click handling. Later calls only replace the items, and every call restarts the
	 * rotation timer.
	 */
	private void refreshBanner() {
		if (adapter1 == null) {
			adapter1 = new AdGallerAdapter(banners, getActivity());
			weGallery.setAdapter(adapter1);
			// 图片轮播属性
			weGallery.setSelection(adapter1.getCount() * 50);
			weGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A banner with an aid opens the detail screen, one with only a url opens the
					// browser, and one with neither does nothing.
					if (banners != null && banners.size() != 0) {
						position = position % banners.size();
						Banner banner = banners.get(position);
						if (!StringUtil.isBlank(banners.get(position).getAid())) {
							Bundle params = new Bundle();
							params.putString("aid", banner.getAid());
							params.putString("type", "3");
							overlay(UiDetail.class, params);
						} else {
							if (!StringUtil.isBlank(banner.getUrl())) {
								DeviceUtil.openBrowser(mActivity, banner.getUrl());
							}
						}
					}
				}
			});
		}
		// An empty or null banner list leaves the adapter's previous items in place.
		if (banners != null && banners.size() != 0) {
			adapter1.setItems(banners);
		}
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, Time);
	}

	/**
	 * Static, so the flag is shared across instances; it is set on the first list refresh and
	 * never cleared here.
	 */
	public static boolean hasLoad = false;

	/**
	 * Builds the grid adapter once over the current list, pushes later non-empty lists into it,
	 * and attaches an empty-state label to the grid on the first call.
	 */
	private void refreshUi() {
		hasLoad = true;
		if (videoAdapter == null) {
			videoAdapter = new CommonAdapter<News>(mActivity, videos, R.layout.item_index_video2) {

				@Override
				public void convert(View convertView, News item, int position) {
					TextView tv_title = ViewHolder.get(convertView, R.id.tv_a_title);
					ImageView iv_cover = ViewHolder.get(convertView, R.id.iv_cover);
					TextView tv_view_num = ViewHolder.get(convertView, R.id.tv_view_num);
					TextView tv_zan_num = ViewHolder.get(convertView, R.id.tv_zan_num);
					View fm_v = ViewHolder.get(convertView, R.id.fm_123);

					// Each cell takes half the remaining width with a 165:95 image area, e.g. a
					// 1080 px screen with a 72 px margin gives w = 504 and h = 504 * 95 / 165 =
					// 290 after integer division.
					int w = (screenWidth - gridMarginPx) / 2;
					int h = w * 95 / 165;
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) fm_v.getLayoutParams();
					lp.width = w;
					lp.height = h;
					fm_v.setLayoutParams(lp);

					tv_title.setLayoutParams(new LinearLayout.LayoutParams(w,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					tv_title.setText(item.getTitle_sort());

					ImageLoadHelper.displayImage(item.getCover(), iv_cover);
					tv_view_num.setText(item.getReadCount());
					tv_zan_num.setText(item.getZanCount());
				}

			};
			gv_video.setAdapter(videoAdapter);
		}
		// An empty reload leaves the previous rows showing, which is why the grid's click handler
		// reads items from the adapter.
		if (videos != null && videos.size() != 0) {
			videoAdapter.setItems(videos);
		}

		// Created only once and added beside the grid in its parent; setEmptyView lets the grid
		// show it while the adapter is empty and hide it otherwise.
		if (emptyView == null) {
			emptyView = new TextView(mActivity);
			emptyView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.MATCH_PARENT));
			emptyView.setGravity(Gravity.CENTER);
			emptyView.setText("暂无内容");
			emptyView.setPadding(0, 20, 0, 20);
			emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			emptyView.setVisibility(View.GONE);

			((ViewGroup) gv_video.getParent()).addView(emptyView);
			gv_video.setEmptyView(emptyView);
		}
	}

	private void initialize() {
		// banner
		tvnewest = (TextView) findViewById(R.id.tv_newest);
		gv_video = (WeGridView) findViewById(R.id.xlv_video);
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	/**
	 * Static request flag: the next onResume with an existing adapter clears the grid, reloads and
	 * resets the flag.
	 */
	public static boolean isClear = false;

	@Override
	public void onResume() {
		super.onResume();
		if (isClear && videoAdapter != null) {
			cleanMemory();
			isClear = false;
		}
	}

	/**
	 * Empties the list and the grid at once, then schedules a full reload with the loading bar 100
	 * ms later on a new Handler.
	 */
	protected void cleanMemory() {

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

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing the callback stops the self-reposting rotation, so no slide runs after the
		// fragment is destroyed.
		handler.removeCallbacks(runnable);
	}
}
