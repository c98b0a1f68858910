/*
 * Shows one star's type-1 content as a pull-to-refresh list. Pulling down, and the first load from
 * init, calls update, which fetches page 1 from the star content endpoint and replaces suggests.
 * Pulling up calls loadmore, which fetches page + 1 and appends the reply. Both requests post uid,
 * starid, type and page, and both success paths go through refreshUi, which builds the adapter
 * once, hands it the current list and adds an empty-state label on first use. hideLoadBar also
 * ends the pull animation, so every reply, good or failed, releases the gesture, and tapping a row
 * opens UiDetail with the row's id and type "1".
 */
package com.evnevia.xindong.ui.stars;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;
import com.evnevia.xindong.base.BaseActivity;
import com.evnevia.xindong.base.MyApp;
import com.evnevia.xindong.entity.News;
import com.evnevia.xindong.entity.Star;
import com.evnevia.xindong.sync.JsonRequest;
import com.evnevia.xindong.ui.UiDetail;
import com.evnevia.xindong.util.JsonUtils;
import com.evnevia.xingdong.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.dalrovex.tools.base.CommonAdapter;
import me.dalrovex.tools.util.DateUtil;
import me.dalrovex.tools.util.ImageLoadHelper;
import me.dalrovex.tools.util.StringUtil;
import me.dalrovex.tools.util.ViewHolder;
import me.dalrovex.tools.widget.WeListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.json.JSONException;
import org.json.JSONObject;

public class UiSAList extends BaseActivity {

    /**
     * Read from the launching intent's "star" extra in init; its id goes into every request and
     * its name becomes the title.
     */
    private Star star;
    private CommonAdapter<News> suggestAdapter;
    /**
     * Rows shown by the list; update replaces the whole list object while loadmore appends to it,
     * so refreshUi hands it to the adapter again each time.
     */
    private List<News> suggests = new ArrayList<News>();
    private WeListView lvsuggest;
    private PullToRefreshScrollView prsv;
    /**
     * Last page merged into suggests, 0 before the first; a load-more asks for page + 1 and only
     * advances this after a non-empty reply.
     */
    int page = 0;

    @Override
    protected int getLayoutRes() {
        return R.layout.ui_star_list_att;
    }

    @Override
    public void init() {
        // Must run before the click listener is set below, since it assigns lvsuggest.
        initialize();
        prsv = (PullToRefreshScrollView) findViewById(R.id.prsv);
        prsv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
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
        // BOTH turns on the pull-down and pull-up gestures handled by the listener above.
        prsv.setMode(PullToRefreshBase.Mode.BOTH);
        lvsuggest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int i, long l) {
                // The tapped position is used directly as an index into suggests, so list
                // positions and rows must line up one to one.
                News news = suggests.get(i);
                Bundle bundle = new Bundle();
                bundle.putString("aid", news.getId());
                bundle.putString("type", "1");
                overlay(UiDetail.class, bundle);
            }
        });
        // Read before update(true), which sends star.getId(); the launching intent must carry a
        // Star under "star".
        star = (Star) getIntent().getSerializableExtra("star");
        setTitle(star.getName());
        update(true);
    }

    @Override
    protected void update(boolean b) {
        // b is true only for the first load from init, which shows the load bar; pull-down
        // refreshes rely on the pull indicator instead.
        if (b) showLoadBar();
        String index_tag = "StarContent";
        String index_url = "http://api.fanfeed.example/index.php?m=api&c=star&a=strarContentList";
        JsonRequest indexRequest = new JsonRequest(Request.Method.POST,
                index_url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideLoadBar();
                // The reply replaces all rows and page is reset to 1, so the next load-more asks
                // for page 2.
                suggests = JsonUtils.getNews(response);
                page = 1;
                refreshUi();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadBar();
                // A cause from Gson or org.json means a reply arrived but could not be parsed,
                // shown as jsonerr; any other failure is shown as a network error.
                if (error.getCause() instanceof JsonSyntaxException
                        || error.getCause() instanceof JSONException) {
                    toast(getString(R.string.jsonerr));
                } else {
                    toast(getString(R.string.networkerr));
                }
            }
        });
        indexRequest.put("uid", getImei());
        // A non-blank stored userid is put under uid after the device id, so with one value per
        // key the later put is the one sent.
        if (!StringUtil.isBlank(loadP("userid")))
            indexRequest.put("uid", loadP("userid"));
        indexRequest.put("starid", star.getId());
        indexRequest.put("type", "1");
        indexRequest.put("page", "1");
        MyApp.getInstance().addToRequestQueue(indexRequest, index_tag);
    }

    @Override
    protected void loadmore(boolean b) {
        super.loadmore(b);
        String index_tag = "index";
        String index_url = "http://api.fanfeed.example/index.php?m=api&c=star&a=strarContentList";
        JsonRequest indexRequest = new JsonRequest(Request.Method.POST,
                index_url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideLoadBar();
                List<News> temps = JsonUtils.getNews(response);
                // A null or empty reply leaves suggests and page unchanged and only shows
                // has_no_more, so pulling up again asks for the same page.
                if (temps != null && temps.size() != 0) {
                    // Each new page is reversed before appending, so its rows show in the opposite
                    // order to the reply while earlier rows keep their place.
                    Collections.reverse(temps);
                    suggests.addAll(temps);
                    page++;
                    refreshUi();
                } else {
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
        indexRequest.put("uid", getImei());
        if (!StringUtil.isBlank(loadP("userid")))
            indexRequest.put("uid", loadP("userid"));
        indexRequest.put("type", "1");
        indexRequest.put("starid", star.getId());
        // Asks for the page after the last merged one, e.g. page 3 once pages 1 and 2 are loaded.
        indexRequest.put("page", (page + 1) + "");
        MyApp.getInstance().addToRequestQueue(indexRequest, index_tag);
    }

    TextView emptyView;

    private void refreshUi() {
        // The adapter and its bind logic are created once; later calls only swap in the current
        // suggests list and notify.
        if (suggestAdapter == null) {
            suggestAdapter = new CommonAdapter<News>(this, suggests,
                    R.layout.item_index_suggest) {

                @Override
                public void convert(View convertView, News item, int position) {
                    TextView tv_sc = ViewHolder.get(convertView,
                            R.id.tv_suggest_content);
                    TextView tv_title = ViewHolder.get(convertView,
                            R.id.tv_a_title);
                    ImageView iv_cover = ViewHolder.get(convertView,
                            R.id.iv_cover);
                    TextView tv_time = ViewHolder
                            .get(convertView, R.id.tv_time);
                    TextView tv_view_num = ViewHolder.get(convertView,
                            R.id.tv_view_num);
                    TextView tv_zan_num = ViewHolder.get(convertView,
                            R.id.tv_zan_num);
                    tv_title.setText(item.getTitle_long());
                    tv_sc.setText(StringUtil.ToDBC(item.getDesc()));
                    // createtime is parsed as an integer and formatted by DateUtil.intToStr3; a
                    // non-numeric value prints the exception and leaves the time text as the
                    // recycled view had it.
                    try {
                        tv_time.setText(DateUtil.intToStr3(Integer
                                .parseInt(item.getCreatetime())));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ImageLoadHelper.displayImage(item.getCover(), iv_cover);
                    tv_view_num.setText(item.getReadCount());
                    tv_zan_num.setText(item.getZanCount());
                }
            };
            lvsuggest.setAdapter(suggestAdapter);
        }
        // Needed because update assigns a new list object that an adapter built earlier does not
        // hold.
        suggestAdapter.setItems(suggests);
        suggestAdapter.notifyDataSetChanged();
        prsv.onRefreshComplete();
        // The empty-state label is built once, starts GONE and is added to the list's parent, so
        // the list can show it in place of an empty adapter.
        if (emptyView == null) {
            emptyView = new TextView(this);
            emptyView
                    .setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            emptyView.setGravity(Gravity.CENTER);
            emptyView.setText("暂无内容");
            emptyView.setPadding(0, 20, 0, 20);
            emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
            emptyView.setVisibility(View.GONE);
            ((ViewGroup) lvsuggest.getParent()).addView(emptyView);
            lvsuggest.setEmptyView(emptyView);
        }
    }

    private void initialize() {
        lvsuggest = (WeListView) findViewById(R.id.lv_suggest);
    }

    @Override
    public void hideLoadBar() {
        super.hideLoadBar();
        // Every success and error path calls hideLoadBar, so this is where either pull gesture is
        // released.
        prsv.onRefreshComplete();
    }
}
