/*
 * Shows a paged news feed with a banner gallery on top, in one of two modes: Pic, a two-column
 * waterfall in xlv_content, and List, rows in xlv_content2. update fetches page 1 of the feed and
 * the banners together, while loadmore appends later pages and is fired from pull-up or from
 * scrolling near the end. mode, prsv and suggestAdapter always move together, so the visible list
 * and the adapter that feeds it match. A local broadcast calls switchMode, which re-reads the
 * stored mode pref, hides the other list, moves the banner and rebuilds the UI.
 */
package com.evnevia.xindong.ui.index;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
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
import com.evnevia.xindong.ui.UiMain;
import com.evnevia.xindong.util.JsonUtils;
import com.evnevia.xindong.util.ViewUtils;
import com.evnevia.xindong.widget.waterfall.PLA_AbsListView;
import com.evnevia.xindong.widget.waterfall.PLA_AdapterView;
import com.evnevia.xindong.widget.waterfall.XListView;
import com.evnevia.xingdong.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.dalrovex.tools.base.CommonAdapter;
import me.dalrovex.tools.util.DateUtil;
import me.dalrovex.tools.util.DebugLog;
import me.dalrovex.tools.util.DeviceUtil;
import me.dalrovex.tools.util.ImageLoadHelper;
import me.dalrovex.tools.util.MeasureHelper;
import me.dalrovex.tools.util.StringUtil;
import me.dalrovex.tools.util.ViewHolder;
import me.dalrovex.tools.widget.WeGallery;
import me.dalrovex.tools.widget.WeGalleryPointCount;
import me.dalrovex.tools.widget.WeGalleryPointCount.onGalleryChangeListenter;

import org.json.JSONException;
import org.json.JSONObject;

public class Frag38 extends BaseFrag {

	/**
	 * Set true by refreshUi on every feed render; isClear is read in onResume to trigger
	 * cleanMemory.
	 */
	public static boolean hasLoad = false;
	public static boolean isClear = false;
	/**
	 * Last page merged into suggests: update resets it to 1, and loadmore asks for page + 1 and
	 * increments it only when that page has items.
	 */
	int page = 1;

	private ArrayList<Banner> banners;
	private TextView tvnewest;

	private WeGallery weGallery;
	private WeGalleryPointCount weGalleryPointCount;
	private AdGallerAdapter adapter1;
	private List<News> suggests;
	/**
	 * Points at suggestAdapter1 in Pic mode or suggestAdapter2 in List mode; refreshUi reassigns
	 * it each time, and the scroll listeners use its count.
	 */
	private CommonAdapter<News> suggestAdapter;
	CommonAdapter<News> suggestAdapter1;
	CommonAdapter<News> suggestAdapter2;

	XListView xlv_content;
	XListView xlv_content2;

	/**
	 * The list for the current mode; item clicks, refreshBanner and hideLoadBar all act on it.
	 */
	private XListView prsv;

	private View banner;
	private View banner2;

	private LayoutInflater inflater;

	private boolean isWifi;

	private boolean isSure;
	private ShowMode mode = ShowMode.Pic;

	/**
	 * lastRec starts at -1, so the first load-more message always passes the throttle; Intenval is
	 * in milliseconds.
	 */
	long lastRec = -1, Intenval = 1000;

	/**
	 * Drops load-more triggers that arrive within Intenval of the last accepted one, e.g. a
	 * message 400 ms after the previous load is ignored.
	 */
	Handler handlerLoadmore = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			long now = new Date().getTime();
			if (now - lastRec >= Intenval) {

				loadmore(false);

				lastRec = now;
			}

		};
	};

	@Override
	protected int getLayoutRes() {
		return R.layout.frag_38;
	}

	@Override
	public void init() {
		inflater = LayoutInflater.from(mActivity);

		initialize();

		// First run only: starts in Pic mode and, off WiFi, offers to switch to List mode; the
		// FirstSetWifi marker keeps this from running again.
		if (StringUtil.isBlank(loadP("FirstSetWifi"))) {
			isWifi = DeviceUtil.isWiFiActive(mActivity);
			mode = ShowMode.Pic;
			// Stored as false first, so Pic stays the saved mode unless the user confirms the
			// dialog.
			saveP("listmodelistmodelistmode", false);
			saveP("FirstSetWifi", "OK");
			if (!isWifi) {
				isSure = false;
				AlertDialog mdialog = new AlertDialog.Builder(mActivity).setMessage(
						"为节省流量，建议切换成列表模式,可在‘更多>浏览模式’中切换").setPositiveButton("确认", new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mode = ShowMode.List;
						saveP("listmodelistmodelistmode", true);
						switchMode();

					}
				}).setNegativeButton("取消", null).create();

				mdialog.show();
			}
		} else {
			// Later runs take the mode saved under the pref key, defaulting to List when it is
			// missing.
			if (loadP("listmodelistmodelistmode", true)) {
				mode = ShowMode.List;

			} else {
				mode = ShowMode.Pic;

			}
		}

		// The lists must exist before the banner is added to them as a header.
		prsv = initContentList();
		banner = initBanner();
		banner2 = banner;
		// Both lists share the one banner view; switchMode moves it to the list shown, since a view
		// can have only one parent.
		xlv_content.addHeaderView(banner);
		xlv_content2.addHeaderView(banner2);
		// The banner is registered with the side menu so swiping the gallery is not taken as a
		// menu gesture.
		if (UiMain.menu != null) {
			UiMain.menu.addIgnoredView(banner);
			UiMain.menu.addIgnoredView(banner2);
		}
		firstUpdate();
	}

	public void switchMode() {
		// The mode is taken from the pref, not from a parameter, so callers must save the pref
		// before calling this.
		if (loadP("listmodelistmodelistmode", true)) {
			mode = ShowMode.List;

		} else {
			mode = ShowMode.Pic;

		}
		if (mode == ShowMode.List) {
			prsv = xlv_content2;
		} else {
			prsv = xlv_content;
		}

		if (mode == ShowMode.List) {
			xlv_content.setVisibility(View.GONE);
			// The banner leaves the hidden list here; refreshBanner then adds it to prsv if there
			// are banners.
			xlv_content.removeHeaderView(banner);
		} else {
			xlv_content2.setVisibility(View.GONE);
			xlv_content2.removeHeaderView(banner);
		}
		// Re-adds the banner to the new list first, then refreshUi builds or fills the adapter for
		// that mode and makes prsv visible.
		refreshBanner();

		refreshUi();
	}

	private View initBanner() {
		// Each call reassigns banner, tvnewest, weGallery and weGalleryPointCount; init calls it
		// once, for the banner both lists share.
		banner = inflater.inflate(R.layout.item_banner, null);

		tvnewest = (TextView) banner.findViewById(R.id.tv_newest);

		weGallery = (WeGallery) banner.findViewById(R.id.gy_ad);

		weGalleryPointCount = (WeGalleryPointCount) banner.findViewById(R.id.wp_count);

		weGalleryPointCount.setGallery(weGallery);

		// Shows the title of the banner now shown; positions wrap with the modulo as in the click
		// handler below.
		weGalleryPointCount.setOnGalleryChangeListenter(new onGalleryChangeListenter() {

			@Override
			public void onChange(int position) {
				if (banners == null || banners.size() == 0)
					return;
				tvnewest.setText(banners.get(position % banners.size()).getTitle());
			}
		});

		weGallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (banners == null || banners.size() == 0)
					return;
				// Gallery positions can exceed the banner count, so they wrap: with 3 banners,
				// position 7 gives index 1.
				int pos = position % banners.size();

				Banner banner = banners.get(pos);

				// A banner with an article id opens the detail screen; otherwise a non-blank URL
				// opens in the browser, and with neither the click does nothing.
				if (!StringUtil.isBlank(banners.get(pos).getAid())) {
					Bundle b = new Bundle();
					b.putString("aid", banner.getAid());
					b.putString("type", "1");
					overlay(UiDetail.class, b);
				} else if (!StringUtil.isBlank(banner.getUrl())) {
					DeviceUtil.openBrowser(mActivity, banner.getUrl());
				}

			}
		});

		// Stays hidden until refreshBanner receives at least one banner.
		banner.setVisibility(View.GONE);
		return banner;
	}

	/**
	 * Both lists are set up, and the one for the current mode is returned while the other is
	 * hidden.
	 */
	private XListView initContentList() {

		xlv_content = (XListView) findViewById(R.id.xlv_mirror);

		xlv_content2 = (XListView) findViewById(R.id.xlv_content2);
		initXListView();
		initXListView2();
		if (mode == ShowMode.List) {
			prsv = xlv_content2;
		} else {
			prsv = xlv_content;
		}

		if (mode == ShowMode.List) {
			xlv_content.setVisibility(View.GONE);
		} else {
			xlv_content2.setVisibility(View.GONE);
		}
		return prsv;

	}

	private void initXListView() {

		// Pull-up loading stays off until update's first successful response turns it on for prsv.
		xlv_content.setPullLoadEnable(false);
		xlv_content.setPullRefreshEnable(true);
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

		xlv_content.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {

				// Click positions count the header views, so they are subtracted to index
				// suggests; with the banner as one header, position 3 gives item 2.
				News news = suggests.get(position - prsv.getHeaderViewsCount());
				Bundle b = new Bundle();
				b.putString("aid", news.getId());
				b.putString("type", "1");
				overlay(UiDetail.class, b);

			}
		});

		// onScroll only marks that the end is near; the load fires once scrolling comes to rest,
		// through the throttled handler.
		xlv_content.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {

			boolean canLoadMore = false;

			@Override
			public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
				DebugLog.i("scrollState:" + scrollState);
				if (canLoadMore && scrollState == PLA_AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					handlerLoadmore.sendEmptyMessage(1);
					canLoadMore = false;
				}

			}

			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				DebugLog.i("firstVisibleItem:" + firstVisibleItem + ",visibleItemCount:" + visibleItemCount);
				if (suggestAdapter != null && !isLoading) {

					// Near the end means within 20 items of the adapter count: with 30 items,
					// first 8 and 4 visible gives 12 > 10, so loading is armed.
					if (firstVisibleItem + visibleItemCount > suggestAdapter.getCount() - 20) {
						canLoadMore = true;
					} else {
						canLoadMore = false;
					}

				}

			}
		});
	}

	/**
	 * Same wiring as initXListView, for the List mode list; each scroll listener keeps its own
	 * canLoadMore flag.
	 */
	private void initXListView2() {

		xlv_content2.setPullLoadEnable(false);
		xlv_content2.setPullRefreshEnable(true);
		xlv_content2.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void OnXlistRefresh() {
				update(false);
			}

			@Override
			public void onXlistLoadMore() {

				loadmore(false);
			}
		});

		xlv_content2.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {

				// Uses prsv's header count, which is this list's count when List mode is showing.
				News news = suggests.get(position - prsv.getHeaderViewsCount());
				Bundle b = new Bundle();
				b.putString("aid", news.getId());
				b.putString("type", "1");
				overlay(UiDetail.class, b);

			}
		});

		xlv_content2.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {

			boolean canLoadMore = false;

			@Override
			public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
				DebugLog.i("scrollState:" + scrollState);
				if (canLoadMore && scrollState == PLA_AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					handlerLoadmore.sendEmptyMessage(1);
					canLoadMore = false;
				}

			}

			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				DebugLog.i("firstVisibleItem:" + firstVisibleItem + ",visibleItemCount:" + visibleItemCount);
				if (suggestAdapter != null && !isLoading) {

					if (firstVisibleItem + visibleItemCount > suggestAdapter.getCount() - 20) {
						canLoadMore = true;
					} else {
						canLoadMore = false;
					}

				}

			}
		});
	}

	/**
	 * Sends two independent requests, the feed's first page and the banners; either can finish
	 * first, and each updates only its own part.
	 */
	@Override
	protected void update(boolean isShowLoading) {

		if (isShowLoading) {
			showLoadBar();
		}

		String index_tag = "index";
		String index_url = "http://api.app.example/index.php?m=api&c=content&a=contentIndex";

		JsonRequest request = new JsonRequest(Method.POST, index_url, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				hideLoadBar();
				// Replaces the feed with page 1 and resets paging, so a refresh drops any pages
				// loaded before.
				suggests = JsonUtils.getNews(response);
				page = 1;
				hasUpdate = true;
				// Pull-up loading is enabled only on the list showing when the response arrives.
				prsv.setPullLoadEnable(true);
				refreshUi();

			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoadBar();
				// Parse failures get the JSON error message; every other failure gets the network
				// error.
				if (error.getCause() instanceof JsonSyntaxException || error.getCause() instanceof JSONException)
					toast(getString(R.string.jsonerr));
				else
					toast(getString(R.string.networkerr));

			}
		});

		// Params.
		request.put("uid", getImei());
		// uid defaults to the IMEI and is replaced by the saved user id when one is stored.
		if (!StringUtil.isBlank(loadP("userid"))) {
			request.put("uid", loadP("userid"));
		}
		request.put("type", "1");
		request.put("imei", getImei());
		request.put("page", "1");
		request.setShouldCache(false);
		MyApp.getInstance().addToRequestQueue(request, index_tag);

		String banner_tag = "banner";
		String url = "http://api.app.example/index.php?m=api&c=banner&a=getBanner";
		JsonRequest jsonRequest = new JsonRequest(Method.POST, url, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				try {

					// If parsing throws, banners keeps its previous value; the finally block still
					// calls refreshBanner either way.
					String bs = response.optString("banner");

					Type type = new TypeToken<List<Banner>>() {
					}.getType();
					banners = new Gson().fromJson(bs, type);

				} catch (Exception e) {
					e.printStackTrace();
				} finally {

					refreshBanner();

				}

			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error.getCause() instanceof JsonSyntaxException || error.getCause() instanceof JSONException)
					toast(getString(R.string.jsonerr));
				else
					toast(getString(R.string.networkerr));
			}
		});

		jsonRequest.put("uid", getImei());
		if (!StringUtil.isBlank(loadP("userid"))) {
			jsonRequest.put("uid", loadP("userid"));
		}
		jsonRequest.put("type", "1");
		jsonRequest.put("imei", getImei());
		jsonRequest.put("page", "1");
		jsonRequest.setShouldCache(false);
		MyApp.getInstance().addToRequestQueue(jsonRequest, banner_tag);

	}

	/**
	 * Set by loadmore and cleared only in hideLoadBar, which runs on both success and error, so at
	 * most one load-more request is in flight.
	 */
	boolean isLoading = false;

	@Override
	protected void loadmore(boolean isShowLoading) {
		if (isLoading)
			return;
		isLoading = true;
		DebugLog.i("json loadmoreing" + page);
		// The superclass call runs while isLoading is already true.
		super.loadmore(isShowLoading);
		String index_url = "http://api.app.example/index.php?m=api&c=content&a=contentIndex";

		final JsonRequest request = new JsonRequest(Method.POST, index_url, new Listener<JSONObject>() {

			@Override
			public void onResponse(final JSONObject response) {

				hideLoadBar();

				// Parsing runs off the UI thread. page, the list and adapter are changed only back
				// on the UI thread via runOnUiThread.
				new Thread(new Runnable() {

					@Override
					public void run() {

						// An empty or null page returns without touching page, so the next
						// load-more asks for the same page again.
						final List<News> temps = JsonUtils.getNews(response);

						if (temps == null || temps.size() == 0) {
							return;
						}
						mActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// page advances only together with appending the items, keeping it
								// equal to the last page merged.
								page++;
								suggests.addAll(temps);
								suggestAdapter.setItems(suggests);

							}
						});

					}
				}).start();

			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoadBar();
				if (error.getCause() instanceof JsonSyntaxException || error.getCause() instanceof JSONException)
					toast(getString(R.string.jsonerr));
				else
					toast(getString(R.string.networkerr));

			}
		});

		// Params.
		request.put("uid", getImei());
		if (!StringUtil.isBlank(loadP("userid"))) {
			request.put("uid", loadP("userid"));
		}
		request.put("type", "1");
		request.put("imei", getImei());
		// Asks for the page after the last one merged: after a refresh, page is 1, so this sends
		// 2.
		request.put("page", (page + 1) + "");

		// The request is queued from a new thread; the response listeners above are what update
		// the UI.
		new Thread(new Runnable() {

			@Override
			public void run() {
				MyApp.getInstance().addToRequestQueue(request, "index");
			}
		}).start();

	}

	/**
	 * Builds the mode's adapter on first use, then later calls only swap in the current suggests
	 * and notify.
	 */
	private void refreshUi() {

		hasLoad = true;
		if (mode == ShowMode.List) {
			suggestAdapter = suggestAdapter2;
		} else {
			suggestAdapter = suggestAdapter1;
		}
		// Only the adapter for the current mode is built, so a mode seen for the first time gets
		// its adapter on the switch.
		if (suggestAdapter == null) {
			if (mode == ShowMode.List)
				listState();
			else if (mode == ShowMode.Pic)
				picState();
			if (mode == ShowMode.List) {

				suggestAdapter = suggestAdapter2;

			} else {
				suggestAdapter = suggestAdapter1;
			}
			prsv.setAdapter(suggestAdapter);
			prsv.setVisibility(View.VISIBLE);
		} else {
			// Passes the current suggests, since update and cleanMemory replace that list object.
			suggestAdapter.setItems(suggests);
			prsv.setVisibility(View.VISIBLE);
			suggestAdapter.notifyDataSetChanged();
		}

	}

	private void picState() {
		// Pic mode cells, sized from the item's reported image size so column heights follow each
		// image's aspect ratio.
		suggestAdapter1 = new CommonAdapter<News>(mActivity, suggests, R.layout.item_index_suggest2) {

			int item_width = -1;
			int item_margin = -1;

			private void initWidth() {
				if (item_width == -1) {
					// Computed once per adapter: two columns and three 8 dp gaps, e.g. a 1080 px
					// screen at 3x density gives margin 24 and width (1080 - 72) / 2 = 504.
					item_margin = (int) MeasureHelper.convertDpToPixel(8, mActivity);
					item_width = (MyApp.screenWidth - item_margin * 3) / 2;
				}

			}

			@Override
			public void convert(View convertView, News item, int position) {
				initWidth();
				View fm = ViewHolder.get(convertView, R.id.fm_1);
				ImageView iv_cover = ViewHolder.get(convertView, R.id.iv_cover);
				View fl_123 = ViewHolder.get(convertView, R.id.fl_123);
				iv_cover.setImageResource(R.drawable.national);

				// The item's color string fills the cover until the image arrives, and an empty or
				// unparseable color falls back to opaque gray.
				if (item.getClors() != null && !"".equals(item.getClors())) {
					try {
						iv_cover.setBackgroundColor(Color.parseColor(item.getClors()));
					} catch (Exception e) {
						iv_cover.setBackgroundColor(0xffb5b5b5);
						e.printStackTrace();
					}

				} else
					iv_cover.setBackgroundColor(0xffb5b5b5);

				TextView tv_view_num = ViewHolder.get(convertView, R.id.tv_view_num);
				TextView tv_zan_num = ViewHolder.get(convertView, R.id.tv_zan_num);
				tv_view_num.setText(item.getReadCount());
				tv_zan_num.setText(item.getZanCount());

				ImageLoadHelper.getImageLoader().displayImage(item.getImg(), iv_cover,
						ImageLoadHelper.getBaseDisplayImageOptions(), new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {

								((ImageView) view).setImageDrawable(new BitmapDrawable());
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

								((ImageView) view).setImageBitmap(bitmap);

							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {

							}
						});
				ViewHolder.setText(convertView, R.id.tv_a_title, item.getTitle_sort());

				// Default size used when the item's width or height is missing or not a number;
				// each falls back on its own.
				int w = 950;
				int h = 1186;
				try {
					w = Integer.parseInt(item.getWidth());
				} catch (Exception e) {
					e.printStackTrace();

				}
				try {
					h = Integer.parseInt(item.getHeight());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A width of 0 tells no size either, so both take the defaults.
				if (w == 0) {
					w = 950;
					h = 1186;
				}
				// Integer math, multiply before divide: width 504 with the default size gives 504
				// * 1186 / 950 = 629 px.
				int heigth = item_width * h / w;
				LayoutParams layoutParams1 = new LayoutParams(item_width, heigth);
				iv_cover.setLayoutParams(layoutParams1);
				android.widget.LinearLayout.LayoutParams layoutParams2 = new android.widget.LinearLayout.LayoutParams(
						item_width, heigth);
				fl_123.setLayoutParams(layoutParams2);

				android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
						item_width, LayoutParams.WRAP_CONTENT);
				if (position % 2 == 0) {
					layoutParams.setMargins(0, 0, 0, item_margin);
				} else {
					layoutParams.setMargins(0, 0, 0, item_margin);
				}
				fm.setLayoutParams(layoutParams);

				// The user info block is filled from the item.
				ViewUtils.initUserInfo(convertView, item.getUserInfo());

			}
		};
	}

	private void listState() {
		// List mode rows, with a fixed layout, so no size math is needed.
		suggestAdapter2 = new CommonAdapter<News>(mActivity, suggests, R.layout.item_index_suggest) {

			@Override
			public void convert(View convertView, News item, int position) {

				TextView tv_sc = ViewHolder.get(convertView, R.id.tv_suggest_content);
				TextView tv_title = ViewHolder.get(convertView, R.id.tv_a_title);
				ImageView iv_cover = ViewHolder.get(convertView, R.id.iv_cover);
				TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
				TextView tv_view_num = ViewHolder.get(convertView, R.id.tv_view_num);
				TextView tv_zan_num = ViewHolder.get(convertView, R.id.tv_zan_num);

				if (item.getClors() != null && !"".equals(item.getClors())) {
					try {
						iv_cover.setBackgroundColor(Color.parseColor(item.getClors()));
					} catch (Exception e) {
						iv_cover.setBackgroundColor(0xffb5b5b5);
						e.printStackTrace();
					}

				} else
					iv_cover.setBackgroundColor(0xffb5b5b5);
				tv_title.setText(item.getTitle_long());
				tv_sc.setText(StringUtil.ToDBC(item.getDesc()));

				try {
					// createtime must be an integer; when it is not, tv_time keeps whatever text
					// the view already had.
					tv_time.setText(DateUtil.intToStr3(Integer.parseInt(item.getCreatetime())));
				} catch (Exception e) {

					e.printStackTrace();
				}
				ImageLoadHelper.getImageLoader().displayImage(item.getImg(), iv_cover,
						ImageLoadHelper.getBaseDisplayImageOptions(), new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {

								((ImageView) view).setImageDrawable(new BitmapDrawable());
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

								((ImageView) view).setImageBitmap(bitmap);

							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {

							}
						});
				tv_view_num.setText(item.getReadCount());
				tv_zan_num.setText(item.getZanCount());

			}

		};
	}

	/**
	 * Runs after every banner response and mode switch, and keeps banners non-null from here on
	 * for the gallery adapter and the click handlers.
	 */
	private void refreshBanner() {
		if (banners == null || banners.size() == 0) {
			banners = new ArrayList<Banner>();
			prsv.removeHeaderView(banner);
		} else {
			// The banner is added only when prsv reports exactly one header view.
			if (prsv.getHeaderViewsCount() == 1) {
				prsv.addHeaderView(banner);
			}
		}

		// The gallery adapter is created once; later banner lists reach it through setItems.
		if (adapter1 == null) {
			adapter1 = new AdGallerAdapter(banners, mActivity);
			weGallery.setAdapter(adapter1);
		}
		// An empty result leaves the banner at its current visibility and the adapter's items as
		// they were.
		if (!(banners == null || banners.size() == 0)) {
			banner.setVisibility(View.VISIBLE);
			adapter1.setItems(banners);
		}

		if (weGalleryPointCount != null && banners != null) {
			weGalleryPointCount.updateCount(banners.size());
		}
	}

	private void initialize() {
		// initBanner later reassigns tvnewest to the banner's own title view.
		tvnewest = ((TextView) findViewById(R.id.tv_newest));

	}

	@Override
	public void hideLoadBar() {
		super.hideLoadBar();
		prsv.stopLoadMore();
		prsv.stopRefresh();
		isLoading = false;

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	/**
	 * Empties the feed at once, then reloads page 1 with the loading bar after a 100 ms delay.
	 */
	protected void cleanMemory() {
		suggests = new ArrayList<News>();
		suggestAdapter.setItems(suggests);
		suggestAdapter.notifyDataSetChanged();
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				update(true);
			}
		}, 100);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs only once an adapter exists, since cleanMemory uses suggestAdapter directly;
		// isClear is reset so it happens once per request.
		if (isClear && suggestAdapter != null) {
			cleanMemory();
			isClear = false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate and unregistered in onDestroy, so mode switches reach this
		// fragment for its whole life.
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mActivity);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.evnevia.xingdong.listmodeswitch");
		listModeSwitchReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				switchMode();
			}
		};
		broadcastManager.registerReceiver(listModeSwitchReceiver, intentFilter);

	}

	BroadcastReceiver listModeSwitchReceiver;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null when onCreate did not get to register the receiver, so there is nothing to
		// unregister.
		if (listModeSwitchReceiver != null) {
			LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mActivity);
			broadcastManager.unregisterReceiver(listModeSwitchReceiver);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

}
