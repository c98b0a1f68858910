/*
 * Loads a paged product feed from a web API, one endpoint per title tab, into a two-column
 * waterfall list with pull-to-refresh, load-more on scroll, and a click counter posted before a
 * tapped item opens in a web detail screen. update asks for page 1 and loadmore for page + 1; both
 * share responseListener and errorListener. isFirst, isLoading, page and pageTotal tell the
 * listener whether to replace or append, and keep loadmore from requesting while a request is
 * pending. refreshUi creates the adapter on the first filled reply, so appended pages rely on it
 * existing.
 */
package com.evnevia.xindong.ui.index;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.evnevia.xindong.base.BaseFrag;
import com.evnevia.xindong.base.MyApp;
import com.evnevia.xindong.entity.Taobao;
import com.evnevia.xindong.sync.JsonRequest;
import com.evnevia.xindong.ui.UiWebDetail;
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
import me.dalrovex.tools.util.ImageLoadHelper;
import me.dalrovex.tools.util.MeasureHelper;
import me.dalrovex.tools.util.StringUtil;
import me.dalrovex.tools.util.ViewHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class FragStyle extends BaseFrag {
	/**
	 * Static flag set once refreshUi has run; not read in this class.
	 */
	public static boolean hasLoad = false;
	/**
	 * Static flag read in onResume; when it is true and the adapter exists, the list is emptied
	 * and reloaded and the flag cleared.
	 */
	public static boolean isClear = false;
	private RadioGroup rg_title_tab;

	private List<Taobao> styles = new ArrayList<Taobao>();
	private CommonAdapter<Taobao> styleAdapter;
	private XListView xlv_style;
	/**
	 * Last page merged into the list; reset to 1 by a filled replacing reply and raised only when
	 * an appended page brings items.
	 */
	private int page = 1;
	/**
	 * Read from each reply with optInt, so a reply without it sets 0, and loadmore then requests
	 * nothing more.
	 */
	private int pageTotal;
	private MyApp app;
	private TextView emptyView;
	/**
	 * True while the pending request is a refresh that replaces the list, false while it is a
	 * further page to append.
	 */
	private boolean isFirst;

	@Override
	protected int getLayoutRes() {
		return R.layout.frag_style;
	}

	@Override
	protected void init() {
		app = (MyApp) mActivity.getApplication();
		rg_title_tab = (RadioGroup) findViewById(R.id.rg_title_tab);
		rg_title_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// Switching tabs reloads page 1 from the endpoint getIndexUrl picks for the newly
				// checked tab.
				update(true);
			}
		});

		initXLV();
	}

	private void initXLV() {
		xlv_style = (XListView) findViewById(R.id.xlv_style);
		xlv_style.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are shifted by one because the list reserves position 0 for its
				// header. The adapter's items are the rows shown, also when an empty reply left
				// them in place.
				clickStatistics(styleAdapter.getItem(position - 1).getId());
				final Bundle b = new Bundle();
				b.putString("url", styleAdapter.getItem(position - 1).getUrl());
				b.putString("type", "2");
				overlay(UiWebDetail.class, b);
			}
		});

		xlv_style.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onXlistLoadMore() {
				// Both pull actions skip the loading bar; refresh replaces the list, load more
				// appends to it.
				loadmore(false);
			}

			@Override
			public void OnXlistRefresh() {
				update(false);
			}
		});
		xlv_style.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {
			// Set in onScroll and consumed in onScrollStateChanged, so a page is requested only
			// once scrolling stops near the end.
			boolean canloadmore = false;

			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				DebugLog.i("firstVisibleItem:" + firstVisibleItem
						+ ",visibleItemCount:" + visibleItemCount);
				// Within 20 rows of the end counts as near. Example: 40 items, first visible 15, 8
				// visible gives 23 > 20, so load more is armed; while isLoading the flag keeps its
				// last value.
				if (styleAdapter != null && !isLoading)
					if (firstVisibleItem + visibleItemCount > styleAdapter
							.getCount() - 20) {
						canloadmore = true;
					} else {
						canloadmore = false;
					}
			}

			@Override
			public void onScrollStateChanged(PLA_AbsListView view,
					int scrollState) {
				DebugLog.i("scrollState:" + scrollState);
				if (canloadmore && scrollState == SCROLL_STATE_IDLE) {
					// Routed through handlerLoadmore, which throttles the request.
					handlerLoadmore.sendEmptyMessage(1);
					canloadmore = false;
				}
			}
		});
	}

	Handler handlerLoadmore = new Handler() {
		long lastRec=-1;
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// At most one loadmore call per second goes through; messages arriving sooner are
			// dropped. lastRec starts at -1, so the first message always passes.
			long now=new Date().getTime();
			if (now-lastRec>=1000) {
				loadmore(false);
				lastRec=now;
			}
		};
	};

	/**
	 * 统计额点击
	 */
	private void clickStatistics(String id) {
		// Posts the tapped item's id; the reply is ignored, and failures reach errorListener,
		// which shows the JSON or network toast.
		JsonRequest clickRequest = new JsonRequest(
				Request.Method.POST,
				"http://api.shopfeed.example/index.php?m=api&c=taobao&a=taobaoCount",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
					}
				}, errorListener);
		clickRequest.put("goodsId", id + "");
		String uid = loadP("userid");
		// Unlike update, only a null userid falls back to the IMEI; any other value, blank
		// included, is sent.
		if (uid == null) {
			uid = getImei();
		}
		clickRequest.put("uid", uid);
		MyApp.getInstance().addToRequestQueue(clickRequest, "click");
	}

	@Override
	protected void update(boolean isShowLoading) {
		if (isShowLoading)
			showLoadBar();
		// isFirst tells the shared response listener that this reply replaces the list instead of
		// being appended to it; a page still on its way is dropped, and none is asked until this
		// reply is in.
		MyApp.getInstance().cancelPendingRequests("style");
		isFirst = true;
		isLoading = true;
		JsonRequest indexRequest = new JsonRequest(Request.Method.POST, getIndexUrl(), responseListener, errorListener);
		// The IMEI is put first and replaced by the user id when a non-blank one is stored.
		indexRequest.put("uid", getImei());
		if (!StringUtil.isBlank(loadP("userid"))) {
			indexRequest.put("uid", loadP("userid"));
		}
		indexRequest.put("page", "1");
		MyApp.getInstance().addToRequestQueue(indexRequest, "style");
	}

	@Override
	protected void loadmore(boolean isShowLoading) {
		// pageTotal is compared with the number of loaded items; once they reach it, no further
		// page is requested, nor while one is on its way.
		if (styles.size() >= pageTotal) {
			hideLoadBar();
		} else if (!isLoading) {
			isFirst = false;
			isLoading = true;
			DebugLog.i("json loadmoreing" + page);
			super.loadmore(isShowLoading);
			JsonRequest indexRequest = new JsonRequest(Request.Method.POST, getIndexUrl(), responseListener, errorListener);
			indexRequest.put("uid", getImei());
			if (!StringUtil.isBlank(loadP("userid"))) {
				indexRequest.put("uid", loadP("userid"));
			}
			// page rises only when a reply appends items, so after a failed or empty reply the
			// next call asks for the same page again.
			indexRequest.put("page", (page + 1) + "");
			MyApp.getInstance().addToRequestQueue(indexRequest, "style");
		}
	}

	boolean isLoading = false;
	private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			// hideLoadBar also clears isLoading, so a later loadmore can request again.
			hideLoadBar();
			pageTotal = response.optInt("pageTotal");
			// The list arrives as a JSON string; the literal "false" means no items.
			String bs = response.optString("taobao");
			Type type = new TypeToken<List<Taobao>>() {
			}.getType();
			if (isFirst) {
				// A refresh with no items empties the adapter without calling refreshUi, so page
				// keeps its old value.
				if ("false".equals(bs)) {
					styles = new ArrayList<Taobao>();
					if (styleAdapter != null)
						styleAdapter.setItems(styles);
				} else {
					styles = new Gson().fromJson(bs, type);
					hasUpdate = true;
					page = 1;// 刷新了
					// refreshUi builds the adapter on the first such reply and pushes the new list
					// to it.
					refreshUi();
				}
			} else {
				if (!"false".equals(bs)) {
					List<Taobao> temps = new Gson().fromJson(bs, type);
					// A page that parses to null or an empty list only shows a toast; page is not
					// advanced.
					if (temps == null || temps.size() == 0) {
						toast(getString(R.string.has_no_more));
					} else {
						styleAdapter.addItems(temps);
						page++;
					}
				}
			}
		}
	};
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			hideLoadBar();
			// Parse failures get the JSON message; every other cause gets the network message.
			if (error.getCause() instanceof JsonSyntaxException
					|| error.getCause() instanceof JSONException) {
				toast(getString(R.string.jsonerr));
			} else {
				toast(getString(R.string.networkerr));
			}
		}
	};

	private void refreshUi() {
		hasLoad = true;
		if (styleAdapter == null) {
			styleAdapter = new CommonAdapter<Taobao>(mActivity, styles,
					R.layout.item_index_taobao) {
				int item_width = -1;
				int item_margin = -1;

				@Override
				public void convert(View convertView, Taobao item, int position) {
					// Width and margin are computed once per adapter, on the first bound row.
					initWidth();
					View fm = ViewHolder.get(convertView,
							R.id.fm_1);
					ImageView iv_cover = ViewHolder.get(
							convertView, R.id.iv_cover);
					View fl_123 = ViewHolder.get(
							convertView, R.id.fl_123);
					try {
						iv_cover.setBackgroundColor(Color.parseColor(item
								.getClors()));
					} catch (Exception e) {
						iv_cover.setBackgroundColor(0xFFB5B5B5);
						e.printStackTrace();
					}
					ImageLoadHelper.displayImage(item.getPic_urls(), iv_cover);
					ViewHolder.setText(convertView, R.id.tv_a_title,
							item.getTitle());
					TextView tv_price = ViewHolder.get(convertView,
							R.id.tv_price);
					TextView tv_source = ViewHolder.get(convertView,
							R.id.tv_source);
					tv_price.setText("￥" + item.getCoupon_price());
					tv_source.setText(item.getShop_type());
					// Fallback size used when the item's width or height does not parse as an
					// integer.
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
					// Height keeps the image's aspect ratio at the column width. Example: on a
					// 1080 px screen where 8 dp is 24 px, item_width = (1080 - 72) / 2 = 504, and
					// the 950 x 1186 fallback gives 504 * 1186 / 950 = 629.
					int heigth = item_width * h / w;
					DebugLog.i("item_width = " + item_width + "//heigth = "
							+ heigth);
					android.widget.FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(
							item_width, heigth);
					LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
							item_width, heigth);
					LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
							item_width, LinearLayout.LayoutParams.WRAP_CONTENT);
					iv_cover.setLayoutParams(lp1);
					fl_123.setLayoutParams(lp2);
					int marginTop = 0;
					// Positions 0 and 1 form the first row of the two columns, so only they get a
					// top margin; every row gets the bottom margin.
					if (position == 0 || position == 1) {
						marginTop = item_margin;
					}
					if (position % 2 == 0) {
						lp3.setMargins(0, marginTop, 0, item_margin);
					} else {
						lp3.setMargins(0, marginTop, 0, item_margin);
					}
					fm.setLayoutParams(lp3);
				}

				private void initWidth() {
					if (item_width == -1) {
						item_margin = (int) MeasureHelper.convertDpToPixel(8,
								mActivity);
						// Three margins span the screen width: left of, between and right of the
						// two columns.
						item_width = (MyApp.screenWidth - 3 * item_margin) / 2;
					}
				}
			};
			xlv_style.setAdapter(styleAdapter);
		}
		// An empty list is not pushed here; the empty case in responseListener clears the adapter
		// itself.
		if (styles != null && styles.size() != 0) {
			styleAdapter.setItems(styles);
			// Jumps back to the top after a refresh.
			xlv_style.setSelection(0);
		}
		// Created once, added to the list's parent and registered as the list's empty view.
		if (emptyView == null) {
			emptyView = new TextView(mActivity);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.MATCH_PARENT);
			emptyView.setLayoutParams(layoutParams);
			emptyView.setGravity(Gravity.CENTER);
			emptyView.setText("暂无内容");
			emptyView.setPadding(0, 20, 0, 20);
			emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			emptyView.setVisibility(View.GONE);
			((ViewGroup) xlv_style.getParent()).addView(emptyView);
			xlv_style.setEmptyView(emptyView);
		}
	}

	private String getIndexUrl() {
		String url = "";
		String baseURL = "http://api.shopfeed.example/index.php?m=api&c=taobao";
		// Returns an empty string when none of the three tabs is checked.
		switch (rg_title_tab.getCheckedRadioButtonId()) {
		case R.id.rb_hot:
			url = baseURL + "&a=hotIndex";
			break;
		case R.id.rb_new:
			url = baseURL + "&a=newIndex";
			break;
		case R.id.rb_like:
			url = baseURL + "&a=likeIndex";
			break;
		default:
			break;
		}
		return url;
	}

	@Override
	public void hideLoadBar() {
		super.hideLoadBar();
		xlv_style.stopLoadMore();
		xlv_style.stopRefresh();
		// Both listeners call this, so any reply or error ends the pending state and stops both
		// pull animations.
		isLoading = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// While the adapter does not exist yet, the flag stays set and is checked again on a later
		// resume.
		if (isClear) {
			if (styleAdapter != null) {
				cleanMemory();
				isClear = false;
			}
		}
	}

	protected void cleanMemory() {
		styles = new ArrayList<Taobao>();
		styleAdapter.setItems(styles);
		styleAdapter.notifyDataSetChanged();

		// Reloads page 1 with the loading bar 100 ms after the list is emptied.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				update(true);
			}
		}, 100);
	}

}
