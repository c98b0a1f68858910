/*
 * Runs the home news feed: it fetches a news list and a banner carousel from a JSON API and shows
 * them in one of two pull-to-refresh waterfall lists, a two-column picture grid or a plain text
 * list. A stored list-mode preference picks the mode. xlv_main points at the list in use and
 * contentAdapter at that mode's adapter, and switchMode swaps both, including when a local
 * broadcast arrives. update reloads page one of news and the banners, and loadmore appends later
 * pages through responseListener. isLoading gates paging and is cleared by hideLoadBar. One banner
 * view is built once, added as a header to both lists, and shown only when banner data arrives.
 */
package com.evnevia.xindong.ui.index;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.MotionEvent;
import android.view.View;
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
import com.evnevia.xindong.ui.UiMain;
import com.evnevia.xindong.ui.UiWebDetail;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class FragMain extends BaseFrag {
    /**
     * xlv_main is whichever list is currently in use; xlv_main1 is the picture-mode list and
     * xlv_main2 the list-mode list, both found in the layout by initContentList.
     */
    public XListView xlv_main;
    public XListView xlv_main1;
    public XListView xlv_main2;
    /**
     * News data shared by both adapters: replaced on refresh, appended to on paging, and indexed
     * by item clicks after subtracting header rows.
     */
    public List<News> contents;
    /**
     * contentAdapter always refers to one of the other two, which are created lazily on the first
     * refreshUi in their mode and reused after that.
     */
    private CommonAdapter<News> contentAdapter,///当前状态的adapter
            contentAdapter1,///图片状态的adapter
            contentAdapter2;///列表状态的adapter
    /**
     * Last page requested: reset to 1 by update, pre-incremented by loadmore, and stepped back
     * when a later page comes back empty.
     */
    int page = 1;
    private LayoutInflater inflater;
    private View banner1, banner2;
    private WeGallery weGallery;
    private AdGallerAdapter adapter1;
    private ArrayList<Banner> banners;
    private TextView tv_newest;
    private WeGalleryPointCount weGalleryPointCount;
    /**
     * Starting value only; init overwrites it from the stored preference before any list is
     * chosen.
     */
    private ShowMode mode = ShowMode.Pic;
    /**
     * True while the first visible row is row 0; set by the scroll listener and read by the touch
     * listener to decide on the floating bar.
     */
    boolean isShow;
    /**
     * Set when a page request starts and cleared in hideLoadBar, so only one load-more request is
     * outstanding at a time.
     */
    private boolean isLoading = false;

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_main;
    }

    /**
     * Finds the mode from preferences, picks the list, attaches the banner header to both lists
     * and starts the first load, in that order, because later steps use views that earlier steps
     * set up.
     */
    @Override
    protected void init() {
        this.initialize();
        inflater = LayoutInflater.from(mActivity);

        /**
         * 初始化显示模式
         */
        if (StringUtil.isBlank(loadP("FirstSetWifi"))) {
            // No first-run marker is stored yet: picture mode is chosen, list mode is saved as
            // false and the marker is saved, so this branch runs only once; off WiFi the user is
            // offered list mode.
            mode = ShowMode.Pic;
            saveP("listmodelistmodelistmode", false);
            saveP("FirstSetWifi", "OK");
            if (!DeviceUtil.isWiFiActive(mActivity)) {
                AlertDialog dialog =
                        new AlertDialog.Builder(mActivity)
                                .setMessage("为节省流量，建议切换成列表模式,可在侧拉菜单中切换")
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The preference is saved before switchMode because
                                        // switchMode reads the mode back from the preference, not
                                        // from this field.
                                        mode = ShowMode.List;
                                        saveP("listmodelistmodelistmode", true);
                                        switchMode();
                                    }
                                }).setNegativeButton("取消", null)
                                .create();
                dialog.show();
            }
        } else {
            // The default of true means a missing list-mode value, after the first run, selects
            // list mode.
            if (loadP("listmodelistmodelistmode", true)) {
                mode = ShowMode.List;
            } else {
                mode = ShowMode.Pic;
            }
        }

        // initContentList must run first: it finds both lists and sets xlv_main, which the header
        // calls and firstUpdate rely on.
        initContentList();
        banner1 = initBanner();
        // Both names hold the same view object, so it can be a header of only the visible list at
        // a time; switchMode detaches it from the list being hidden.
        banner2 = banner1;
        xlv_main1.addHeaderView(banner1);
        xlv_main2.addHeaderView(banner2);

        if (UiMain.menu != null) {
            UiMain.menu.addIgnoredView(banner1);
            UiMain.menu.addIgnoredView(banner2);
        }
        firstUpdate();
    }

    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    BroadcastReceiver listModeSwitchReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mActivity); // 获取实例
        IntentFilter intentFilter = new IntentFilter();
        // The broadcast carries no mode; switchMode reads the stored preference, so the sender
        // must have saved the new mode before sending.
        intentFilter.addAction("com.evnevia.xingdong.listmodeswitch");
        listModeSwitchReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switchMode();
            }
        };
        broadcastManager.registerReceiver(listModeSwitchReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver cannot call switchMode on a
        // destroyed fragment.
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(listModeSwitchReceiver);
    }

    private void initialize() {
    }

    /**
     * 初始化内容列表显示模块
     */
    private void initContentList() {
        xlv_main1 = (XListView) findViewById(R.id.xlv_main1);
        xlv_main2 = (XListView) findViewById(R.id.xlv_main2);

        initXListView(xlv_main1);
        initXListView(xlv_main2);

        // Only the unused list is hidden here; the chosen one becomes visible in refreshUi once
        // data arrives.
        if (mode == ShowMode.List) {
            xlv_main = xlv_main2;
            xlv_main1.setVisibility(View.GONE);
        } else {
            xlv_main = xlv_main1;
            xlv_main2.setVisibility(View.GONE);
        }
    }

    /***
     * 初始化内容体ListView
     */
    private void initXListView(XListView xlv) {
        // Pull-to-load is off; paging is started instead by the scroll listener when the user
        // nears the end of the list.
        xlv.setPullLoadEnable(false);
        xlv.setPullRefreshEnable(true);
        xlv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void OnXlistRefresh() {
                update(false);
            }

            @Override
            public void onXlistLoadMore() {
                loadmore(false);
            }
        });

        xlv.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
                // position counts header rows, so the header count of the current list is
                // subtracted; with two headers, tapped position 5 opens contents index 3.
                News news = contents.get(position - xlv_main.getHeaderViewsCount());
                Bundle bundle = new Bundle();
                bundle.putString("aid", news.getId());
                String type = news.getType();
                // Items with no type are opened as type "1".
                if (StringUtil.isBlank(type)) {
                    type = "1";
                }
                bundle.putString("type", type);
                overlay(UiDetail.class, bundle);
            }
        });

        /**
         * 悬浮搜索框与BANNER控制显示隐藏的手势滑动代码
         */
        xlv.setOnTouchListener(new View.OnTouchListener() {
            // b alternates on move events while the list is at the top; y holds the finger's Y
            // from ACTION_DOWN and serves as the reference for drag distance.
            boolean b;
            int x, y;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        y = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // At the top the first move event shows the bar and sets b, and the next
                        // falls into the distance check and clears b, so the two paths alternate.
                        if (isShow && !b) {
                            b = true;
                            ((UiMain) mActivity).sethiddenMode(false);
                        } else {
                            b = false;
                            // The threshold is one sixth of the screen height: on a 1920 px screen
                            // it is 320 px, so dragging down more than 320 px from the down point
                            // shows the bar and dragging up more than 320 px hides it.
                            int i = MyApp.screenHeight / 6;
                            int py = ((int) event.getY()) - y;
                            if (py > i) {
                                ((UiMain) mActivity).sethiddenMode(false);
                            } else if (y - ((int) event.getY()) > i) {
                                ((UiMain) mActivity).sethiddenMode(true);
                            }
                        }
                        break;
                }
                // Returning false leaves the event to the list, so scrolling and item clicks still
                // work.
                return false;
            }
        });

        xlv.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {
            // Set in onScroll and consumed when scrolling stops, so a fling toward the end
            // triggers at most one request when it settles.
            boolean canLoadMore = false;

            @Override
            public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
                DebugLog.i("scrollState:" + scrollState);
                // The request goes through handlerLoadmore, which throttles it, rather than
                // calling loadmore directly.
                if (canLoadMore && scrollState == SCROLL_STATE_IDLE) {
                    handlerLoadmore.sendEmptyMessage(1);
                    canLoadMore = false;
                }
            }

            @Override
            public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Skipped while a load is running or before any adapter exists, so isShow and
                // canLoadMore keep their previous values then.
                if (contentAdapter != null && !isLoading) {
                    isShow = firstVisibleItem == 0;
                    // Fires within 20 rows of the end: with 50 items, first visible 25 and 6
                    // visible, 31 > 30, so loading is armed.
                    if (firstVisibleItem + visibleItemCount > contentAdapter.getCount() - 20) {
                        canLoadMore = true;
                    } else {
                        canLoadMore = false;
                    }
                }
            }
        });
    }

    /**
     * Drops messages that arrive less than Intenval ms after the last accepted one; lastRec starts
     * at -1 so the first message always passes.
     */
    Handler handlerLoadmore = new Handler() {
        long lastRec = -1;
        long Intenval = 1000;

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            long now = new Date().getTime();
            // Messages at 5000 ms and 5600 ms: the second is dropped; loadmore's own isLoading
            // check guards as well.
            if (now - lastRec >= Intenval) {
                loadmore(false);
                lastRec = now;
            }
        }
    };

    /**
     * 初始化Banner
     */
    private View initBanner() {
        // Inflated without a parent so it can be added as a list header; it also fills tv_newest,
        // weGallery and the page indicator fields used by refreshBanner.
        banner1 = inflater.inflate(R.layout.item_banner, null);
        tv_newest = (TextView) banner1.findViewById(R.id.tv_newest);
        weGallery = (WeGallery) banner1.findViewById(R.id.gy_ad);
        weGalleryPointCount = (WeGalleryPointCount) banner1.findViewById(R.id.wp_count);
        weGalleryPointCount.setGallery(weGallery);
        weGalleryPointCount.setOnGalleryChangeListenter(new WeGalleryPointCount.onGalleryChangeListenter() {

            @Override
            public void onChange(int position) {
                if (banners != null && banners.size() != 0) {
                    // Gallery positions can exceed the banner count, so they are taken modulo the
                    // size; with 3 banners position 7 shows banner 1's title.
                    tv_newest.setText(banners.get(position % banners.size()).getTitle());
                }
            }

        });
        weGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (banners == null || banners.size() == 0) {
                    return;
                }
                // An article id takes precedence and opens the native detail screen; otherwise a
                // URL opens the web detail screen; with neither, the tap does nothing.
                int pos = position % banners.size();
                Banner banner = banners.get(pos);
                if (!StringUtil.isBlank(banners.get(pos).getAid())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("aid", banner.getAid());
                    bundle.putString("type", "1");
                    overlay(UiDetail.class, bundle);
                } else
                if (!StringUtil.isBlank(banner.getUrl())) {
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("url", banner.getUrl());
                    bundle2.putString("type", "1");
                    overlay(UiWebDetail.class, bundle2);
                }
            }
        });
        // Kept hidden until refreshBanner receives a non-empty banner list.
        banner1.setVisibility(View.GONE);
        return banner1;
    }

    @Override
    protected void update(boolean isShowLoading) {
        /*首页内容更新*/
        if (isShowLoading) {
            showLoadBar();
        }
        String index_tag = "main";
        String index_url = "http://api.newsportal.example/index.php?m=api&c=index&a=contentIndex";
        JsonRequest indexRequest = new JsonRequest(Request.Method.POST, index_url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // hideLoadBar also stops the pull animations and clears isLoading, so a refresh
                // releases a stuck paging lock too.
                hideLoadBar();
                contents = JsonUtils.getNews(response);
                // The list is replaced, not appended to, and page goes back to 1 so the next
                // loadmore asks for page 2.
                page = 1;
                refreshUi();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadBar();
                // A parse failure inside the request shows the JSON error text; every other cause
                // shows the network error text.
                if (error.getCause() instanceof JsonSyntaxException || error.getCause() instanceof JSONException) {
                    toast(getString(R.string.jsonerr));
                } else {
                    toast(getString(R.string.networkerr));
                }
            }
        });
        indexRequest.put("imei", getImei());
        indexRequest.put("type", "1");
        indexRequest.put("page", "1");
        indexRequest.put("uid", getImei());
        if (!StringUtil.isBlank(loadP("userid"))) {
            indexRequest.put("uid", loadP("userid"));
        }
        // Caching is turned off so each refresh fetches fresh data from the server.
        indexRequest.setShouldCache(false);
        MyApp.getInstance().addToRequestQueue(indexRequest, index_tag);

        /*BannerView更新*/
        String banner_tag = "banner";
        String url = "http://api.newsportal.example/index.php?m=api&c=banner&a=getBanner";
        JsonRequest jsonRequest = new JsonRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String bs = response.optString("banner");
                    Type type = new TypeToken<List<Banner>>() {
                    }.getType();
                    // If parsing throws, banners keeps its previous value, possibly null; the
                    // finally block still calls refreshBanner, which treats null or empty as no
                    // banners.
                    banners = new Gson().fromJson(bs, type);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    refreshBanner();
                }
            }
        }, errorListener);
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
     * 加载更多
     */
    @Override
    protected void loadmore(boolean isShowLoading) {
        // A call while a request is outstanding is ignored; hideLoadBar, called by the news
        // response and error handlers, releases the lock.
        if (!isLoading) {
            isLoading = true;
            if (isShowLoading) {
                this.showLoadBar();
            }
            DebugLog.i("json loadmoreing" + page);
            super.loadmore(isShowLoading);
            String index_url = "http://api.newsportal.example/index.php?m=api&c=index&a=contentIndex";
            final JsonRequest indexRequest = new JsonRequest(Request.Method.POST, index_url, responseListener, errorListener);
            indexRequest.put("uid", getImei());
            if (!StringUtil.isBlank(loadP("userid"))) {
                indexRequest.put("uid", loadP("userid"));
            }
            indexRequest.put("imei", getImei());
            // page is incremented before sending, so from page 1 the request asks for "2"; an
            // empty reply rolls it back in responseListener.
            indexRequest.put("page", ++page + "");
            new Thread(new Runnable() {

                @Override
                public void run() {
                    MyApp.getInstance().addToRequestQueue(indexRequest, "main");
                }

            }).start();
        }
    }

    /**
     * Shared by load-more and banner requests: it hides the loading bar, which also clears
     * isLoading so paging can be tried again.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            hideLoadBar();
            if (error.getCause() instanceof JsonSyntaxException || error.getCause() instanceof JSONException) {
                toast(getString(R.string.jsonerr));
            } else {
                toast(getString(R.string.networkerr));
            }
        }
    };


    /**
     * Handles load-more replies: page 1 replaces the list on the calling thread, while later pages
     * are parsed on a worker thread and appended on the UI thread.
     */
    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(final JSONObject response) {
            hideLoadBar();
            if (page == 1) {
                contents = JsonUtils.getNews(response);
                refreshUi();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final List<News> temps = JsonUtils.getNews(response);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty page steps page back, so the next load-more asks for
                                // the same number again: page 3 empty goes back to 2, and the next
                                // request is 3 again.
                                if (temps == null || temps.size() == 0) {
                                    page--;
                                } else {
                                    contents.addAll(temps);
                                    // Appends to the shared list and hands it back to the current
                                    // adapter so the new rows appear.
                                    contentAdapter.setItems(contents);
                                }
                            }
                        });
                    }
                }).start();
            }
        }
    };

    /**
     * Chooses the adapter for the current mode; on first use it is built and attached to xlv_main,
     * and later the existing one gets the new contents and is notified.
     */
    private void refreshUi() {
        contentAdapter = mode == ShowMode.List ? contentAdapter2 : contentAdapter1;
        if (contentAdapter == null) {
            contentAdapter = mode == ShowMode.List ? listState() : picState();
            xlv_main.setAdapter(contentAdapter);
            xlv_main.setVisibility(View.VISIBLE);
        } else {
            contentAdapter.setItems(contents);
            xlv_main.setVisibility(View.VISIBLE);
            contentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the text-row adapter for list mode and stores it in contentAdapter2 for reuse.
     */
    private CommonAdapter<News> listState() {
        contentAdapter2 = new CommonAdapter<News>(mActivity, contents, R.layout.item_index_suggest) {
            @Override
            public void convert(View convertView, News item, int position) {
                TextView tv_sc = ViewHolder.get(convertView, R.id.tv_suggest_content);
                TextView tv_title = ViewHolder.get(convertView, R.id.tv_a_title);
                ImageView iv_cover = ViewHolder.get(convertView, R.id.iv_cover);
                TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
                TextView tv_view_num = ViewHolder.get(convertView, R.id.tv_view_num);
                TextView tv_zan_num = ViewHolder.get(convertView, R.id.tv_zan_num);
                try {
                    // The item's colour string is the cover background; an unparsable or missing
                    // value falls back to a fixed grey.
                    iv_cover.setBackgroundColor(Color.parseColor(item.getClors()));
                } catch (Exception e) {
                    iv_cover.setBackgroundColor(0xffb5b5b5);
                    e.printStackTrace();
                }
                tv_title.setText(item.getTitle_long());
                tv_sc.setText(StringUtil.ToDBC(item.getDesc()));
                try {
                    // createtime must parse as an int; otherwise the exception is swallowed and
                    // the time text is left unchanged.
                    tv_time.setText(DateUtil.intToStr3(Integer.parseInt(item.getCreatetime())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A blank or literal "null" image falls back to the cover, written back to the
                // item so later binds skip this check.
                if (StringUtil.isBlank(item.getImg()) || "null".equals(item.getImg())) {
                    item.setImg(item.getCover());
                }
                ImageLoadHelper.getImageLoader().displayImage(item.getImg(), iv_cover, ImageLoadHelper.getBaseDisplayImageOptions(), imageLoadingListener);
                tv_view_num.setText(item.getReadCount());
                tv_zan_num.setText(item.getZanCount());
            }
        };
        return contentAdapter2;
    }

    /**
     * Builds the picture-grid adapter for picture mode, sizing each tile to half the screen width
     * and the image's aspect ratio.
     */
    private CommonAdapter<News> picState() {
        contentAdapter1 = new CommonAdapter<News>(mActivity, contents, R.layout.item_index_suggest2) {
            int item_width = -1, item_margin = -1;

            private void initWidth() {
                // Computed once on first bind: margin is 8 dp and width is (screenWidth - 3
                // margins) / 2; at 1080 px with a 24 px margin that gives (1080 - 72) / 2 = 504.
                if (item_width == -1) {
                    item_margin = (int) MeasureHelper.convertDpToPixel(8, mActivity);
                    item_width = (MyApp.screenWidth - 3 * item_margin) / 2;
                }
            }

            @Override
            public void convert(View convertView, News item, int position) {
                initWidth();
                ImageView iv_cover = ViewHolder.get(convertView, R.id.iv_cover);
                TextView tv_view_num = ViewHolder.get(convertView, R.id.tv_view_num);
                TextView tv_zan_num = ViewHolder.get(convertView, R.id.tv_zan_num);
                View fm = ViewHolder.get(convertView, R.id.fm_1);
                View fl_123 = ViewHolder.get(convertView, R.id.fl_123);
                // A placeholder is set first, and the image loader replaces it when the real
                // picture loads.
                iv_cover.setImageResource(R.drawable.national);
                try {
                    iv_cover.setBackgroundColor(Color.parseColor(item.getClors()));
                } catch (Exception e) {
                    iv_cover.setBackgroundColor(0xffb5b5b5);
                    e.printStackTrace();
                }
                tv_view_num.setText(item.getReadCount());
                tv_zan_num.setText(item.getZanCount());
                if (StringUtil.isBlank(item.getImg()) || "null".equals(item.getImg())) {
                    item.setImg(item.getCover());
                }
                ImageLoadHelper.getImageLoader().displayImage(item.getImg(), iv_cover, ImageLoadHelper.getBaseDisplayImageOptions(), imageLoadingListener);

                ViewHolder.setText(convertView, R.id.tv_a_title, item.getTitle_sort());
                // Defaults of 950 by 1186 apply when width or height is missing or unparsable; a
                // zero width also resets both to avoid dividing by zero.
                int w = 950, h = 1186;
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
                if (w == 0) {
                    w = 950;
                    h = 1186;
                }
                // Multiplying before dividing keeps integer precision: width 504 with 950 by 1186
                // gives 504 * 1186 / 950 = 629 px.
                int heigth = item_width * h / w;
                FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(item_width, heigth);
                iv_cover.setLayoutParams(layoutParams1);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(item_width, heigth);
                fl_123.setLayoutParams(layoutParams2);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(item_width, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (position % 2 == 0) {
                    layoutParams.setMargins(0, 0, 0, item_margin);
                } else {
                    layoutParams.setMargins(0, 0, 0, item_margin);
                }
                fm.setLayoutParams(layoutParams);

                ViewUtils.initUserInfo(convertView, item.getUserInfo());
            }
        };
        return contentAdapter1;
    }

    /**
     * Shared by both adapters: a start clears the view to an empty drawable so a recycled row does
     * not show the previous picture, and a finished load sets the bitmap; failure and cancel leave
     * the background colour showing.
     */
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String s, View view) {
            ImageView imageView = (ImageView) view;
            imageView.setImageDrawable(new BitmapDrawable());
        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            ImageView imageView = (ImageView) view;
            imageView.setImageBitmap(bitmap);
        }

        @Override
        public void onLoadingCancelled(String s, View view) {
        }
    };

    /**
     * 刷新Banner，有数据时显示，无数据时移除
     */
    private void refreshBanner() {
        // A header count of 1 is taken to mean the banner is not attached; with banners it is
        // added, and with none it is removed and banners becomes an empty list, so the code below
        // never sees null.
        if (banners != null && banners.size() != 0) {
            if (xlv_main.getHeaderViewsCount() == 1) {
                xlv_main.addHeaderView(banner1);
            }
        } else {
            banners = new ArrayList<Banner>();
            xlv_main.removeHeaderView(banner1);
        }
        // The gallery adapter is created once; later calls pass new data through setItems, but
        // only when the list is non-empty.
        if (adapter1 == null) {
            adapter1 = new AdGallerAdapter(banners, mActivity);
            weGallery.setAdapter(adapter1);
        }
        if (banners != null && banners.size() != 0) {
            banner1.setVisibility(View.VISIBLE);
            adapter1.setItems(banners);
        }
        if (weGalleryPointCount != null && banners != null) {
            weGalleryPointCount.updateCount(banners.size());
        }
    }

    /**
     * Rereads the mode from preferences, points xlv_main at that mode's list, then hides the other
     * list and detaches the shared banner from it.
     */
    public void switchMode() {
        if (loadP("listmodelistmodelistmode", true)) {
            mode = ShowMode.List;
        } else {
            mode = ShowMode.Pic;
        }

        if (mode == ShowMode.List) {
            xlv_main = xlv_main2;
        } else {
            xlv_main = xlv_main1;
        }

        if (mode == ShowMode.List) {
            xlv_main1.setVisibility(View.GONE);
            xlv_main1.removeHeaderView(banner1);
        } else {
            xlv_main2.setVisibility(View.GONE);
            xlv_main2.removeHeaderView(banner1);
        }
        // Both calls act on xlv_main, so it must be reassigned first; refreshBanner reattaches the
        // banner and refreshUi builds or reuses the adapter and shows the list.
        refreshBanner();

        refreshUi();
    }

    /**
     * Ends both pull animations on the current list and clears isLoading, so paging can start
     * again after a response or error.
     */
    @Override
    public void hideLoadBar() {
        super.hideLoadBar();
        xlv_main.stopLoadMore();
        xlv_main.stopRefresh();
        isLoading = false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * When set, the next onResume empties the feed and reloads it, provided an adapter already
     * exists; it is then reset.
     */
    public static boolean isClear = false;

    @Override
    public void onResume() {
        super.onResume();
        if (isClear && contentAdapter != null) {
            cleanMemory();
            isClear = false;
        }
    }

    /**
     * 清除内存
     */
    protected void cleanMemory() {
        // Empties the visible list at once, then reloads page one with the loading bar after 100
        // ms; update then replaces contents.
        contents = new ArrayList<News>();
        contentAdapter.setItems(contents);
        contentAdapter.notifyDataSetChanged();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                update(true);
            }
        }, 100L);
    }
}
