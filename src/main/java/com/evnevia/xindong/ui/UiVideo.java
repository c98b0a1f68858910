/*
 * Shows videos (content type "3") in a two-column waterfall list with a banner carousel as its
 * header. init builds the header and listeners and calls update(true), which queues a page-1
 * content request and a banner request. Content replies go to refreshUi and banner replies to
 * refreshBanner. More pages come either from XListView's load-more callback or from the scroll
 * path: onScroll flags the list end, an idle scroll state posts to handlerLoadmore, and that
 * handler throttles the call to loadmore. isLoading blocks overlapping loadmore calls until
 * hideLoadBar clears it. When the static isClear flag is set, onResume empties the list and
 * reloads it.
 */
package com.evnevia.xindong.ui;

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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.evnevia.xindong.adapter.AdGallerAdapter;
import com.evnevia.xindong.base.BaseActivity;
import com.evnevia.xindong.base.MyApp;
import com.evnevia.xindong.entity.Banner;
import com.evnevia.xindong.entity.News;
import com.evnevia.xindong.sync.JsonRequest;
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

public class UiVideo extends BaseActivity {
	private TextView tvnewest;
	private WeGallery weGallery;
	private WeGalleryPointCount weGalleryPointCount;
	private LayoutInflater inflater;
	private CommonAdapter<News> videoAdapter;
	private List<News> videos;
	private ArrayList<Banner> banners = new ArrayList<Banner>();
	private XListView xlv_video;
	private View banner;
	/**
	 * fm_1的水平间距 ,单位px;
	 */
	private int horizontalPaddingPx = -1;
	/**
	 * 屏幕宽度,单位px
	 */
	private int screenWidthPx = -1;

	int lastY = -1;
	// 上次触发加载更多的时间
	long lastRec = -1;
	/**
	 * Minimum gap in milliseconds between two load-more calls made through handlerLoadmore.
	 */
	long Intenval = 1000;
	/**
	 * When true at onResume and the adapter exists, the list is emptied and reloaded, and the flag
	 * is reset to false.
	 */
	static public boolean isClear = false;
	Handler handlerLoadmore = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 记录滚动Top位值
			int last = msg.arg1;
			// sendEmptyMessage leaves arg1 at 0, and lastY stays -1, so -1 - 0 = -1 passes this
			// check and the time gate decides.
			if ((lastY - last) <= 5) {
				DebugLog.i("lastY:" + lastY + ",last:" + last);
				// 两次加载更多之间至少间隔Intenval毫秒
				long now = new Date().getTime();
				// lastRec starts at -1, so the first message always passes. Example: after a call
				// at 5000 ms, a message at 5600 is dropped and one at 6000 goes through.
				if (now - lastRec >= Intenval) {
					loadmore(false);
					lastRec = now;
				}

			}

		}
	};
	/**
	 * Number of the last page merged into videos. update resets it to 1; loadmore asks for page +
	 * 1 and raises it only when that page returns items.
	 */
	private int page = 1;
	boolean scrollIsComputed;
	int mItemOffsetY[];
	int mLeftHeight;
	int mRightHeight;
	int mItemCount;
	/**
	 * Set when loadmore starts a request and cleared in hideLoadBar, so only one load-more request
	 * is in flight at a time.
	 */
	boolean isLoading = false;
	AdGallerAdapter adapter1;

	@Override
	protected int getLayoutRes() {
		return R.layout.ui_video;
	}

	@Override
	public void init() {
		inflater = LayoutInflater.from(this);
		showLoadBar();
		setTitle("视频");
		// 计算本地化的部分变量值
		if (horizontalPaddingPx == -1) {
			horizontalPaddingPx = (int) MeasureHelper.convertDpToPixel(24, this);
		}
		if (screenWidthPx == -1) {
			screenWidthPx = MeasureHelper.getInstance(this)
					.getScreenWidth();
		}
		banners = new ArrayList<Banner>();

		banner = inflater.inflate(R.layout.item_banner, null);
		tvnewest = (TextView) banner.findViewById(R.id.tv_newest);
		weGallery = (WeGallery) banner.findViewById(R.id.gy_ad);
		weGalleryPointCount = (WeGalleryPointCount) banner
				.findViewById(R.id.wp_count);
		weGalleryPointCount.setGallery(weGallery);
		weGalleryPointCount
				.setOnGalleryChangeListenter(new WeGalleryPointCount.onGalleryChangeListenter() {
					@Override
					public void onChange(int position) {
						if (banners == null || banners.size() == 0) {
							return;
						} else {
							// Gallery positions can run past the number of banners, so they are
							// wrapped with the modulo.
							tvnewest.setText(banners.get(position
									% banners.size()).getTitle());

						}
					}
				});
		weGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (banners == null || banners.size() == 0) {
					return;
				} else {
					// Banners with an aid open the detail screen as type 3; otherwise a URL opens
					// the browser; a banner with neither does nothing.
					int pos = position % banners.size();
					Banner banner = banners.get(pos);
					if (!StringUtil
							.isBlank(banners.get(position % banners.size())
									.getAid())) {

						// 内容item 跳转到详情
						Bundle bundle = new Bundle();
						bundle.putString("aid", "" + banner.getAid());
						bundle.putString("type", "" + 3);
						overlay(UiDetail.class, bundle);

					} else if (!StringUtil.isBlank(banner.getUrl())) {
						// 广告item 跳转到网址
						DeviceUtil.openBrowser(UiVideo.this, banner.getUrl());
					}
				}
			}

		});
		xlv_video = (XListView) findViewById(R.id.xlv_video);
		xlv_video.addHeaderView(banner);
		// The header stays hidden until refreshBanner receives a non-empty banner list.
		banner.setVisibility(View.GONE);
		xlv_video
				.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(PLA_AdapterView<?> parent,
							View view, int newPosition, long id) {
						// Converts a list position to an index in videos. The offset counts the
						// header rows, the banner too while it is hidden. A negative result would
						// make videos.get throw.
						int offset = -xlv_video.getHeaderViewsCount();
						int pos = newPosition + offset;// banner补位

						// Positions at or past videos.size(), such as rows after the data, return
						// without doing anything.
						if (pos >= videos.size()) {
							return;
						}
						News news = videos.get(newPosition + offset);
						// 内容item 跳转到详情
						Bundle bundle = new Bundle();
						bundle.putString("aid", "" + news.getId());
						bundle.putString("type", "" + 3);
						overlay(UiDetail.class, bundle);
					}

				});
		xlv_video.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void OnXlistRefresh() {
				// Pull-to-refresh reloads page 1 without the load bar; XListView's own indicators
				// are stopped in hideLoadBar.
				update(false);
			}

			@Override
			public void onXlistLoadMore() {
				loadmore(false);
			}
		});

		xlv_video
				.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {
					boolean canloadmore = false;

					@Override
					public void onScrollStateChanged(
							PLA_AbsListView absListView, int scrollState) {

						DebugLog.i("scrollState:" + scrollState);
						if (canloadmore) {
							switch (scrollState) {
							case SCROLL_STATE_IDLE:

								handlerLoadmore.sendEmptyMessage(1);
								// Reset so that a later idle state posts nothing more until
								// onScroll flags the end again.
								canloadmore = false;
								break;
							}
						}
					}

					@Override
					public void onScroll(PLA_AbsListView absListView,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						DebugLog.i("firstVisibleItem:" + firstVisibleItem + ","
								+ "visibleItemCount:" + visibleItemCount);
						// 接近列表末尾时允许加载更多
						if (videoAdapter != null && !isLoading) {
							// Flags load-more when fewer than 20 items remain below the visible
							// rows. Example: 30 items, first 8 and 4 visible gives 12 > 10, so it
							// is flagged. While loading, or before the adapter exists, the
							// previous value is kept.
							if (firstVisibleItem + visibleItemCount > videoAdapter
									.getCount() - 20) {
								canloadmore = true;
							}else{
								canloadmore = false;
							}
						}

					}
				});
		update(true);
	}

	@Override
	protected void update(boolean isShowLoading) {
		if (isShowLoading) {
			showLoadBar();
		}
		String index_tag = "index";
		String index_url = "http://api.app.example/index.php?m=api&c=content&a=contentIndex";
		JsonRequest indexRequest = new JsonRequest(Request.Method.POST,
				index_url, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						hideLoadBar();
						// A null result becomes an empty list, so refreshUi and the adapter never
						// receive null.
						videos = JsonUtils.getNews(response);
						if (videos == null) {
							videos = new ArrayList<News>();
						}
						page = 1;
						refreshUi();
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
		// uid is first set to the IMEI and then set again to the saved user id when one exists.
		indexRequest.put("uid", getImei());
		if (!StringUtil.isBlank(loadP("userid"))) {
			indexRequest.put("uid", loadP("userid"));
		}
		indexRequest.put("type", "3");
		indexRequest.put("imei", getImei());
		indexRequest.put("page", "1");
		MyApp.getInstance().addToRequestQueue(indexRequest, index_tag);
		// 广告轮播
		String banner_tag = "banner";
		String url = "http://api.app.example/index.php?m=api&c=banner&a=getBanner";
		JsonRequest jsonRequest = new JsonRequest(Request.Method.POST, url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							String bs = response.optString("banner");
							// The "banner" field holds a JSON array as a string and is parsed into
							// a list of Banner with Gson. Any failure leaves an empty list, and
							// finally still runs refreshBanner.
							Type type = new TypeToken<List<Banner>>() {
							}.getType();
							banners = (ArrayList<Banner>) new Gson().fromJson(
									bs, type);
						} catch (Exception e) {
							e.printStackTrace();
							banners = new ArrayList<Banner>();
						} finally {
							refreshBanner();
						}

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
		jsonRequest.put("uid", getImei());
		if (!StringUtil.isBlank(loadP("userid"))) {
			jsonRequest.put("uid", loadP("userid"));
		}
		jsonRequest.put("type", "3");
		jsonRequest.put("imei", getImei());
		jsonRequest.put("page", "1");
		MyApp.getInstance().addToRequestQueue(jsonRequest, banner_tag);
	}

	@Override
	protected void loadmore(boolean isShowLoading) {
		// Calls made while a request is in flight are ignored rather than queued.
		if (!isLoading) {
			isLoading = true;
			DebugLog.i("json loadmoreing" + page);
			super.loadmore(isShowLoading);
			String index_tag = "index";
			String index_url = "http://api.app.example/index.php?m=api&c=content&a=contentIndex";
			JsonRequest indexRequest = new JsonRequest(Request.Method.POST,
					index_url, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							hideLoadBar();

							List<News> temps = JsonUtils.getNews(response);
							// An empty or missing page shows a toast and leaves page and videos
							// unchanged, so the next attempt asks for the same page again.
							if (temps == null || temps.size() == 0) {
								toast(getString(R.string.has_no_more));
								return;
							} else {
								videos.addAll(temps);
								page++;
								refreshUi();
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
			indexRequest.put("uid", getImei());
			if (!StringUtil.isBlank(loadP("userid"))) {
				indexRequest.put("uid", loadP("userid"));
			}
			indexRequest.put("type", "3");
			indexRequest.put("imei", getImei());
			// Asks for the page after the last merged one. Example: after update page is 1, so "2"
			// is sent, and a non-empty reply raises page to 2.
			indexRequest.put("page", (page + 1) + "");
			MyApp.getInstance().addToRequestQueue(indexRequest, index_tag);
		}
	}

	@Override
	public void hideLoadBar() {
		super.hideLoadBar();
		// Every content reply in update and loadmore comes through here, so the pull and load-more
		// indicators stop and isLoading is released for the next call.
		xlv_video.stopLoadMore();
		xlv_video.stopRefresh();
		isLoading = false;
	}

	private void refreshBanner() {
		if (banners == null) {
			banners = new ArrayList<Banner>();
		}
		// The adapter and its click listener are created only on the first call; later calls hand
		// the new list to setItems.
		if (adapter1 == null) {
			adapter1 = new AdGallerAdapter(banners, this);
			weGallery.setAdapter(adapter1);
			// Starting at position banners.size() maps to index 0 through the modulo, e.g. 5 % 5 =
			// 0.
			weGallery.setSelection(banners.size());
			weGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					if (banners == null || banners.size() == 0) {
						return;
					} else {
						int pos = position % banners.size();
						Banner banner = banners.get(pos);
						if (!StringUtil.isBlank(banners.get(
								position % banners.size()).getAid())) {

							// 内容item 跳转到详情
							Bundle bundle = new Bundle();
							bundle.putString("aid", "" + banner.getAid());
							bundle.putString("type", "" + 3);
							overlay(UiDetail.class, bundle);

						} else if (!StringUtil.isBlank(banner.getUrl())) {
							// 广告item 跳转到网址
							DeviceUtil
									.openBrowser(UiVideo.this, banner.getUrl());
						}
					}
				}

			});
		}
		// The header is shown only when there is at least one banner.
		if (!(banners == null || banners.size() == 0)) {
			banner.setVisibility(View.VISIBLE);
			adapter1.setItems(banners);
		}
		if (weGalleryPointCount != null && banners != null) {
			weGalleryPointCount.updateCount(banners.size());
		}
	}

	/**
	 * Created once in refreshUi, added to the list's parent and registered as the list's empty
	 * view.
	 */
	TextView emptyView;

	private void refreshUi() {
		// The first call creates the adapter and measures item offsets; later calls only swap in
		// the current videos list.
		if (videoAdapter == null) {

			videoAdapter = new CommonAdapter<News>(this, videos,
					R.layout.item_index_video2) {

				@Override
				public void convert(View contentView, News item, final int pos) {
					final View fm = ViewHolder.get(contentView, R.id.fm_1);
					TextView tv_title = ViewHolder.get(contentView,
							R.id.tv_a_title);
					ImageView iv_cover = ViewHolder.get(contentView,
							R.id.iv_cover);
					TextView tv_view_num = ViewHolder.get(contentView,
							R.id.tv_view_num);
					TextView tv_zan_num = ViewHolder.get(contentView,
							R.id.tv_zan_num);
					// 获得内容层的引用，便于计算高
					final View fm_v = ViewHolder.get(contentView, R.id.fm_123);
					// 根据screenWidthPx 与horizontalPaddingPx 计算出fm_v的宽高
					int w = (screenWidthPx - horizontalPaddingPx) / 2;
					int h = w * 95 / 165;// 宽高比为165:95
					LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) fm_v
							.getLayoutParams();
					lp.width = w;
					lp.height = h;
					fm_v.setLayoutParams(lp);
					// 内层宽度
					LinearLayout.LayoutParams lps = (android.widget.LinearLayout.LayoutParams) tv_title
							.getLayoutParams();
					lps.width = w;
					lps.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					tv_title.setLayoutParams(lps);// 触发重新布局
					tv_title.setText(item.getTitle_sort());

					// 加载图片
					iv_cover.setImageResource(R.drawable.national);
					// If getClors() does not parse as a colour, the cover falls back to grey
					// 0xffb5b5b5. The placeholder and colour are set before displayImage loads
					// item.getImg() into the same view.
					try {
						iv_cover.setBackgroundColor(Color.parseColor(item
								.getClors()));
					} catch (Exception e) {
						iv_cover.setBackgroundColor(0xffb5b5b5);// 默认
						e.printStackTrace();
					}
					ImageLoadHelper.displayImage(item.getImg(), iv_cover);
					// 设置阅读量与点赞量
					tv_view_num.setText(item.getReadCount());
					tv_zan_num.setText(item.getZanCount());

					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							w, ViewGroup.LayoutParams.WRAP_CONTENT);
					// Both columns get a bottom margin of a third of the padding, e.g. 72 / 3 = 24
					// px.
					if (pos % 2 == 0) {
						// 偶(左边) 只需要为下面的item留空格
						layoutParams.setMargins(0, 0, 0,
								horizontalPaddingPx / 3);
					} else {
						// 奇(右边) 只需要为下面的item留空格
						layoutParams.setMargins(0, 0, 0,
								horizontalPaddingPx / 3);
					}
					fm.setLayoutParams(layoutParams);

					// 初始化头像等资源
					ViewUtils.initUserInfo(contentView, item.getUserInfo());

				}
			};
			xlv_video.setAdapter(videoAdapter);
			computeScrollY();
		} else {
			videoAdapter.setItems(videos);
		}
		if (emptyView == null) {
			emptyView = new TextView(this);
			emptyView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			emptyView.setGravity(Gravity.CENTER);
			emptyView.setText("暂无内容");
			emptyView.setPadding(0, 20, 0, 20);
			emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			emptyView.setVisibility(View.GONE);
			((ViewGroup) xlv_video.getParent()).addView(emptyView);
			xlv_video.setEmptyView(emptyView);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isClear && videoAdapter != null) {
			cleanMemory();
			isClear = false;
		}
	}

	/**
	 * 清空列表数据并重新加载
	 */
	protected void cleanMemory() {
		videos = new ArrayList<News>();
		videoAdapter.setItems(videos);
		videoAdapter.notifyDataSetChanged();
		// The reload is posted to run 100 ms after the emptied list has been pushed to the
		// adapter.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				update(true); // 刷新数据
			}
		}, 100);
	}

	/**
	 * 根据adapter里面的getview方法算出填充后的所有条目item的高度，然后按左右两列依次保存这些item的纵向偏移于mItemOffsetY.
	 */
	public void computeScrollY() {
		// Each item is measured with unspecified size. Even indices go to the left column and odd
		// ones to the right, and each offset is that column's height before the item. Example:
		// heights 100, 80 and 120 give offsets 0, 0 and 100, a left height of 220 and a right
		// height of 80.
		mLeftHeight = 0;
		mRightHeight = 0;
		mItemCount = xlv_video.getAdapter().getCount();
		if (mItemOffsetY == null) {
			mItemOffsetY = new int[mItemCount];
		}
		for (int i = 0; i < mItemCount; i++) {
			View view = xlv_video.getAdapter().getView(i, null, xlv_video);
			int width = View.MeasureSpec
					.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int height = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			view.measure(width, height);

			if (i % 2 == 0 || i == 0) {
				mItemOffsetY[i] = mLeftHeight;
				mLeftHeight += view.getMeasuredHeight();
			} else {
				mItemOffsetY[i] = mRightHeight;
				mRightHeight += view.getMeasuredHeight();
			}
			System.out.println(i + "--------------mLeftHeight"
					+ " = " + mLeftHeight + "--------------mRightHeight" + " = "
					+ mRightHeight);
		}
		scrollIsComputed = true;
	}

}
