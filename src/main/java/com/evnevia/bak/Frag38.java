/*
 * Shows a pull-to-refresh scroll view with a banner gallery at the top that advances on a timer,
 * and a list of news items below it. init builds the views and listeners and ends by calling
 * firstUpdate. update sends two independent POST requests, one for page 1 of the content list and
 * one for the banners; their responses replace suggests and banners and redraw through refreshUi
 * and refreshBanner. loadmore asks for page + 1 and appends the result; it runs on pull-up, or
 * from a scroll listener that goes through handlerLoadmore when the visible position nears the end
 * of the list. The static flags hasLoad and isClear are shared with other code, and isClear makes
 * onResume empty the list and reload it.
 */
package com.evnevia.bak;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.evnevia.xindong.ui.UiMain;
import com.evnevia.xingdong.R;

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
import me.dalrovex.tools.widget.WeListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.json.JSONException;
import org.json.JSONObject;

public class Frag38 extends BaseFrag{

    private LayoutInflater inflater;

    private WeGallery weGallery;
    AdGallerAdapter adapter1;

    private PullToRefreshScrollView prsv;

    private View banner;

    private TextView tvnewest;

    /**
     * Replaced by a new list object in update and cleanMemory, and appended to by loadmore, so the
     * adapter must be pointed at it again on each refresh.
     */
    private List<News> suggests = new ArrayList<News>();

    private CommonAdapter<News> suggestAdapter;

    private WeListView lvsuggest;

    /**
     * May be null after parsing, so every listener checks for null or empty before indexing it.
     */
    private ArrayList<Banner> banners;

    /**
     * Delay in milliseconds between automatic banner advances, and before the first advance after
     * each banner refresh.
     */
    private static final int Time = 3000;

    /**
     * Set to true by the first refreshUi; because it is static, it is visible without an instance.
     */
    public static boolean  hasLoad = false;


    /**
     * When other code sets this, the next onResume that finds an adapter empties the list and
     * reloads it.
     */
    public static boolean  isClear = false;

    static int scrolly = -1;


    @Override
    protected int getLayoutRes() {
        return R.layout.frag_38;
    }

    /**
     * Number of the last list page held: update resets it to 1, each non-empty loadmore result
     * increments it, and the next loadmore request asks for page + 1.
     */
    int page = 1;

    @Override
    public void init() {
        scrolly = -1;
        DebugLog.i("Reinit");
        // Must run before lvsuggest gets its click listener below, because that is where lvsuggest
        // is looked up.
        initialize();

        prsv = (PullToRefreshScrollView) findViewById(R.id.prsv);


        // Pull-down reloads from page 1 and pull-up appends the next page; both pass false, so no
        // loading bar is shown.
        prsv.setOnRefreshListener( new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                update(false);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                loadmore(false);
            }
        });
        prsv.setMode(PullToRefreshBase.Mode.BOTH);

        inflater = LayoutInflater.from(mActivity);


        // Inflated without a parent and attached to fl_banner further down.
        banner = inflater.inflate(R.layout.item_banner, null);


        // Replaces the tv_newest reference taken in initialize with the one inside the inflated
        // banner, which is the one that is shown.
        tvnewest = (TextView)  banner.findViewById(R.id.tv_newest);

        weGallery = (WeGallery) banner.findViewById(R.id.gy_ad);

        weGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Selection events can arrive before any banner response has filled the list.
                if(banners == null || banners.size() == 0)
                    return;

                // Gallery positions run past the list size because selection starts at a large
                // offset; for example, with 4 banners, position 9 maps to index 9 % 4 = 1.
                tvnewest.setText(banners.get(i%banners.size()).getTitle());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        weGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if(banners == null || banners.size() == 0)
                    return;
                int pos = position%banners.size();
                Banner banner = banners.get(pos);
                // A non-blank aid opens the detail screen with type "1"; otherwise a non-blank url
                // opens the browser; if both are blank, the click does nothing.
                if(!StringUtil.isBlank(banners.get(pos).getAid()))
                {
                    Bundle args = new Bundle();
                    args.putString("aid", banner.getAid());
                    args.putString("type", "1");
                    overlay(UiDetail.class, args);
                }
                else if(!StringUtil.isBlank(banner.getUrl()))
                {
                    DeviceUtil.openBrowser(mActivity, banner.getUrl());
                }
            }
        });


        FrameLayout fl_banner = (FrameLayout) findViewById(R.id.fl_banner);
        // Clearing first keeps a second run of init from stacking two banner views.
        fl_banner.removeAllViews();
        fl_banner.addView(banner);

        if(UiMain.menu != null)
            UiMain.menu.addIgnoredView(banner);



        lvsuggest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position is used as a direct index into suggests, so the list and the
                // adapter data must stay the same list.
                News news = suggests.get(i);
                Bundle args = new Bundle();
                args.putString("aid", news.getId());
                args.putString("type", "1");
                overlay(UiDetail.class, args);
            }
        });

        // The inner ScrollView, whose offset the scroll listener reads.
        mScrollView = prsv.getRefreshableView();

        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                ViewTreeObserver vto = mScrollView.getViewTreeObserver();
                vto.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    long lastt = -1;

                    @Override
                    public void onScrollChanged() {
                        int scrollY = mScrollView.getScrollY();

                        // Holds the newest offset for handlerLoadmore, which compares it with the
                        // offset saved in each delayed message.
                        lastY = scrollY;
                        // approximate index of the list item at the top, below the 170dp banner, items ~100dp high
                        int pos = (int)
                                ((scrollY - MeasureHelper.convertDpToPixel(170, mActivity)) / MeasureHelper.convertDpToPixel(100, mActivity));
                        if (suggests != null) {
                            DebugLog.i("scrollY:" + scrollY + ",pos:" + pos + ",suggests.size:" + suggests.size());
                            // With a 170 dp banner and 100 dp items, an offset equal to 2170 dp
                            // gives pos (2170 - 170) / 100 = 20; with 35 items, 20 > 15, so a
                            // check is queued.
                            if (suggests != null && pos > suggests.size() - 20) {
                                Message message = new Message();
                                message.arg1 = lastY;
                                // Every qualifying scroll event queues its own message carrying
                                // the offset at that moment; the handler drops most of them.
                                handlerLoadmore.sendMessageDelayed(message, 500);

                            }
                        }
                    }

                });
            }
        });

        firstUpdate();
    }

    int lastY = -1;

    /**
     * Time of the last load that handlerLoadmore started; -1 lets the first one through.
     */
    long lastRec = -1;

    /**
     * Minimum gap in milliseconds between loads that handlerLoadmore starts.
     */
    long Intenval = 1000;

    ScrollView mScrollView;

    // loads more only once scrolling has nearly stopped, at most once per Intenval ms
    Handler handlerLoadmore = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int last = msg.arg1;
            // Passes when the offset has grown by 30 px or less in the 500 ms since sending: a
            // message sent at 1000 loads if lastY is now 1020, but not if it is 1100.
            if(lastY - last <= 30) {
                DebugLog.i("lastY:" + lastY + ",last:" + last);
                long now = new Date().getTime();
                // Even after the offset check passes, at most one load starts per Intenval window.
                if( now - lastRec >= Intenval) {
                    loadmore(false);
                    lastRec = now;
                }
            }
        };
    };


    Handler handler = new Handler();

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Posts itself again after each step, so once refreshBanner starts it, it repeats every Time
     * ms until its callbacks are removed.
     */
    final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            sliedToNext();
            handler.postDelayed(this,Time);
        }
    };

    private void sliedToNext(){
        try {
            if(adapter1!=null){
                // Moves one step forward and wraps to 0 when the next step would equal the adapter
                // count.
                int currentPosition = weGallery.getSelectedItemPosition() + 1;
                if (currentPosition == adapter1.getCount()){
                    currentPosition = 0;
                }
                weGallery.setSelection(currentPosition);
            }
        } catch (Exception e) {
            // Errors are printed and swallowed, so run still reaches its postDelayed call and
            // rotation continues.
            e.printStackTrace();
        }
    }


    /**
     * Set by loadmore to stop overlapping pages, and cleared only in hideLoadBar; update does not
     * check it.
     */
    boolean  isLoading = false;



    @Override
    protected void update( final boolean isShowLoading){


        // Only cleanMemory asks for the bar; pull-down relies on the pull-to-refresh animation
        // instead.
        if(isShowLoading) {
            showLoadBar();
        }


        String index_tag = "index";

        String index_url = "http://api.app.example/index.php?m=api&c=content&a=contentIndex";
        JsonRequest indexRequest = new JsonRequest(Request.Method.POST, index_url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Also ends the refresh animation and clears isLoading.
                hideLoadBar();
                String bs = response.optString("list");
                Type type = new TypeToken<List<News>>() {}.getType();
                // optString gives an empty string when "list" is missing, and Gson parses that to
                // null, hence the fallback below.
                suggests = new Gson().fromJson(bs, type);
                if(suggests == null) {
                    suggests = new ArrayList<News>();
                }
                // This request always asks for page 1, so paging restarts from there.
                page = 1;
                hasUpdate = true;
                refreshUi();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadBar();
                // Parse failures show the JSON error message; every other cause is reported as a
                // network error.
                if(error.getCause() instanceof JsonSyntaxException || error.getCause() instanceof JSONException) {
                    toast(getString(R.string.jsonerr));
                } else {
                    toast(getString(R.string.networkerr));
                }
            }
        });
        indexRequest.put("uid", "1");
        indexRequest.put("type", "1");
        indexRequest.put("imei", "1");
        indexRequest.put("page", "1");

        // Shares the "index" tag with loadmore requests.
        MyApp.getInstance().addToRequestQueue(indexRequest, index_tag);



        String banner_tag = "banner";
        String url = "http://api.app.example/index.php?m=api&c=banner&a=getBanner";
        JsonRequest jsonRequest = new JsonRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String bs = response.optString("banner");
                Type type = new TypeToken<List<Banner>>() {}.getType();
                // A null or empty result leaves the gallery showing its earlier items; see
                // refreshBanner.
                banners = new Gson().fromJson(bs, type);
                refreshBanner();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(error.getCause() instanceof JsonSyntaxException || error.getCause() instanceof JSONException) {
                    toast(getString(R.string.jsonerr));
                } else {
                    toast(getString(R.string.networkerr));
                }
            }
        });


        jsonRequest.put("uid", "1");
        jsonRequest.put("type", "1");
        jsonRequest.put("imei", "1");
        jsonRequest.put("page", "1");

        MyApp.getInstance().addToRequestQueue(jsonRequest, banner_tag);
    }

    @Override
    protected void loadmore( boolean isShowLoading){

        // Only one next-page request can be in flight at a time, whether it came from pull-up or
        // from scrolling.
        if(isLoading) {
            return;
        }
        isLoading = true;
        DebugLog.i("json loadmoreing" + page);

        super.loadmore(isShowLoading);

        String index_url = "http://api.app.example/index.php?m=api&c=content&a=contentIndex";
        final JsonRequest indexRequest = new JsonRequest(Request.Method.POST, index_url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                hideLoadBar();
                // Parsing runs on a worker thread, and the list change and page++ go back through
                // runOnUiThread, because suggests and the adapter are used on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String bs = response.optString("list");
                        Type type = new TypeToken<List<News>>() {}.getType();
                        final List<News> temps = new Gson().fromJson(bs, type);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty or missing page shows a toast and leaves page
                                // unchanged, so the same page is asked for next time.
                                if(temps == null || temps.size() == 0 )  {
                                    toast(getString(R.string.has_no_more));
                                    return;
                                }
                                suggests.addAll(temps);
                                page++;
                                refreshUi();
                            }
                        });
                    }
                }).start();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadBar();
                if(error.getCause() instanceof JsonSyntaxException || error.getCause() instanceof JSONException) {
                    toast(getString(R.string.jsonerr));
                } else {
                    toast(getString(R.string.networkerr));
                }
            }
        });
        indexRequest.put("uid", "1");
        indexRequest.put("type", "1");
        indexRequest.put("imei", "1");
        // Right after update, page is 1, so this asks for "2".
        indexRequest.put("page", (page + 1) +"");
        new Thread(new Runnable() {
            @Override
            public void run() {
                MyApp.getInstance().addToRequestQueue(indexRequest, "index");
            }
        }).start();
    }


    private void refreshUi() {
        hasLoad = true;
        // The adapter is created once, on the first refresh; later calls only swap in the current
        // list object.
        if(suggestAdapter == null) {
            suggestAdapter = new CommonAdapter<News>(mActivity, suggests, R.layout.item_index_suggest) {
                @Override
                public void convert(View convertView, News item, int position) {
                    TextView tv_sc = ViewHolder.get(convertView, R.id.tv_suggest_content);
                    TextView tv_title = ViewHolder.get(convertView, R.id.tv_a_title);
                    ImageView iv_cover = ViewHolder.get(convertView, R.id.iv_cover);
                    TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
                    TextView tv_view_num = ViewHolder.get(convertView, R.id.tv_view_num);
                    TextView tv_zan_num = ViewHolder.get(convertView, R.id.tv_zan_num);

                    tv_title.setText(item.getTitle_long());
                    tv_sc.setText(StringUtil.ToDBC(item.getDesc()));
                    try {
                        // A createtime that is not numeric throws here and is caught, which leaves
                        // the time text unchanged.
                        tv_time.setText(DateUtil.intToStr3(Integer.parseInt(item.getCreatetime())));
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    ImageLoadHelper.displayImage(item.getCover(), iv_cover);
                    tv_view_num.setText(item.getReadCount());
                    tv_zan_num.setText(item.getZanCount());
                }
            };
            lvsuggest.setAdapter(suggestAdapter);
        }
        suggestAdapter.setItems(suggests);
        suggestAdapter.notifyDataSetChanged();
        prsv.onRefreshComplete();
    }


    private void refreshBanner(){



        // Created on the first banner response, even when banners is null; the starting selection
        // is a multiple of the count, far from position 0.
        if(adapter1 == null) {
            adapter1 = new AdGallerAdapter(banners, mActivity);
            weGallery.setAdapter(adapter1);
            weGallery.setSelection(adapter1.getCount()*50);
        }
        // Items are replaced only by a non-empty list.
        if(banners != null && banners.size() != 0) {
            adapter1.setItems(banners);
        }

        // Removing before posting keeps repeated banner refreshes from running several rotation
        // loops at once.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable,Time);

    }



    /**
     * Looks up the views that are already in the fragment layout; tvnewest is replaced in init by
     * the banner's own view.
     */
    private void initialize() {
        tvnewest = (TextView) findViewById(R.id.tv_newest);
        lvsuggest = (WeListView) findViewById(R.id.lv_suggest);
    }

    @Override
    public void hideLoadBar() {
        super.hideLoadBar();
        // Because loadmore and the content-list responses go through here, this is what lets the
        // next load start; banner responses do not call it.
        prsv.onRefreshComplete();
        isLoading = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // cleanMemory needs the adapter, so a clear request made before the first load stays
        // pending until a later resume.
        if(isClear && suggestAdapter != null) {
            cleanMemory();
            isClear = false;
        }
    }

    protected void cleanMemory()
    {
        // Empties the screen at once, then reloads page 1 with the loading bar after 100 ms.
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
    public void onPause()
    {
        super.onPause();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the banner rotation loop so that it no longer advances the gallery after the
        // fragment is destroyed.
        handler.removeCallbacks(runnable);
    }
}
