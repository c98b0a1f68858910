/*
 * Shows one star's type-2 content in a two-column waterfall list whose item heights follow each
 * image's size. init wires the XListView so pull-down calls update, which fetches page 1 and
 * replaces mirrors, and pull-up calls loadmore, which fetches page + 1 and appends. Both post uid,
 * starid, type and page to the same star content endpoint, and after each reply the row count
 * compared with C.pageSize decides whether pull-up stays enabled. refreshUi builds the adapter
 * once and then hands it the current list, and hideLoadBar stops both the refresh header and the
 * load-more footer.
 */
package com.evnevia.xindong.ui.stars;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;
import com.evnevia.xindong.base.BaseActivity;
import com.evnevia.xindong.base.MyApp;
import com.evnevia.xindong.config.C;
import com.evnevia.xindong.entity.News;
import com.evnevia.xindong.entity.Star;
import com.evnevia.xindong.sync.JsonRequest;
import com.evnevia.xindong.ui.UiDetail;
import com.evnevia.xindong.util.JsonUtils;
import com.evnevia.xindong.util.ViewUtils;
import com.evnevia.xindong.widget.waterfall.PLA_AdapterView;
import com.evnevia.xindong.widget.waterfall.XListView;
import com.evnevia.xingdong.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import me.dalrovex.tools.base.CommonAdapter;
import me.dalrovex.tools.util.ImageLoadHelper;
import me.dalrovex.tools.util.MeasureHelper;
import me.dalrovex.tools.util.StringUtil;
import me.dalrovex.tools.util.ViewHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class UiSMList extends BaseActivity {

    /**
     * Read from the launching intent's "star" extra; its id goes into every request and its name
     * becomes the title.
     */
    private Star star;
    /**
     * Current rows; update replaces the list object and loadmore appends to it.
     */
    private List<News> mirrors = new ArrayList<News>();
    private CommonAdapter<News> mirrorAdapter;
    private XListView xlv_content;

    /**
     * Last page merged into mirrors: update sets it to 1 and loadmore advances it only after a
     * non-empty reply, so the next load-more requests page + 1.
     */
    private int page = 0;

    @Override
    protected int getLayoutRes() {
        return R.layout.ui_star_mirror;
    }

    @Override
    public void init() {
        initialize();

        // Read before update(true) below, which sends star.getId(); a launch without a Star under
        // "star" fails here.
        star = (Star) getIntent().getSerializableExtra("star");
        setTitle(star.getName());
        xlv_content = (XListView) findViewById(R.id.xlv_mirror);
        xlv_content
                .setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(PLA_AdapterView<?> parent,
                                            View view, int position, long id) {
                        // Positions here run one ahead of indexes in mirrors, so position 1 opens
                        // mirrors.get(0); the bound check ignores positions past the last row.
                        if (position - 1 < mirrors.size()) {
                            News news = mirrors.get(position - 1);
                            Bundle bundle = new Bundle();
                            bundle.putString("aid", news.getId());
                            bundle.putString("type", "2");
                            overlay(UiDetail.class, bundle);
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
        update(true);

    }

    @Override
    protected void update(boolean b) {
        // b is true only for the first load from init; pull-down refreshes rely on the list's own
        // header instead of the load bar.
        if (b) showLoadBar();
        String index_tag = "StarContent";
        String index_url = "http://api.fanfeed.example/index.php?m=api&c=star&a=strarContentList";
        JsonRequest indexRequest = new JsonRequest(Request.Method.POST,
                index_url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideLoadBar();
                mirrors = JsonUtils.getNews(response);
                // A reply shorter than one page means nothing further is expected, so pull-up
                // loading is turned off; a full page keeps it on.
                if (mirrors.size() < C.pageSize) {
                    xlv_content.setPullLoadEnable(false);
                } else {
                    xlv_content.setPullLoadEnable(true);// 可以加载更多
                }
                // Reset so the next load-more asks for page 2.
                page = 1;
                refreshUi();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadBar();
                // A Gson or org.json cause means the reply could not be parsed, shown as jsonerr;
                // anything else is reported as a network error.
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
        indexRequest.put("type", "2");
        indexRequest.put("page", "1");
        MyApp.getInstance().addToRequestQueue(indexRequest, index_tag);

    }

    @Override
    protected void loadmore(boolean b) {
        super.loadmore(b);
        String index_tag = "StarContent";
        String index_url = "http://api.fanfeed.example/index.php?m=api&c=star&a=strarContentList";
        JsonRequest indexRequest = new JsonRequest(Request.Method.POST,
                index_url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideLoadBar();
                List<News> temps = JsonUtils.getNews(response);
                // The footer is set before the empty check, so a null or short reply turns off
                // pull-up even when it still brings rows to append.
                if (temps == null || temps.size() < C.pageSize) {
                    xlv_content.setPullLoadEnable(false);
                } else {
                    xlv_content.setPullLoadEnable(true);// 可以加载更多
                }
                // Rows are appended in reply order, and page moves on only when rows arrived;
                // otherwise only has_no_more is shown and the same page is asked for next time.
                if (temps != null && temps.size() != 0) {
                    mirrors.addAll(temps);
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
        indexRequest.put("starid", star.getId());
        indexRequest.put("type", "2");
        // Requests the page after the last merged one, e.g. page 4 once three pages are loaded.
        indexRequest.put("page", (page + 1) + "");
        MyApp.getInstance().addToRequestQueue(indexRequest, index_tag);
    }

    @Override
    public void hideLoadBar() {
        super.hideLoadBar();
        // Both are stopped because the same hideLoadBar ends replies from either gesture.
        xlv_content.stopLoadMore();
        xlv_content.stopRefresh();
    }

    TextView emptyView;

    private void refreshUi() {
        if (mirrorAdapter == null) {
            mirrorAdapter = new CommonAdapter<News>(this, mirrors,
                    R.layout.item_index_suggest2) {
                // Column width and gap in pixels, -1 until initWidth computes them on the first
                // bind.
                int item_width = -1;
                int item_margin = -1;

                @Override
                public void convert(View convertView, News item, int position) {
                    initWidth();
                    final View fm = ViewHolder.get(convertView, R.id.fm_1);
                    final ImageView iv = ViewHolder.get(convertView,
                            R.id.iv_cover);
                    final View fl_123 = ViewHolder.get(convertView,
                            R.id.fl_123);
                    // Each bind first resets the recycled ImageView to the placeholder and a
                    // background colour, so a slow or failed load does not leave the previous
                    // item's picture.
                    iv.setImageResource(R.drawable.national);
                    try {
                        // The item's colour string goes through Color.parseColor; any exception
                        // falls back to a fixed grey background.
                        iv.setBackgroundColor(Color.parseColor(item.getClors()));
                    } catch (Exception e) {
                        iv.setBackgroundColor(0xffb5b5b5);
                    }
                    String img = null;
                    // The image URL falls back to the cover when img is null, empty or the literal
                    // text "null".
                    if (item.getImg() == null || item.getImg().equals("")
                            || item.getImg().equals("null")) {
                        img = item.getCover();
                    } else {
                        img = item.getImg();
                    }
                    ImageLoadHelper.getImageLoader().displayImage(img, iv,
                            ImageLoadHelper.getBaseDisplayImageOptions(),
                            new ImageLoadingListener() {
                                // When loading starts the placeholder is swapped for an empty
                                // drawable, leaving only the background colour until the bitmap
                                // arrives; failed or cancelled loads leave it that way.
                                @Override
                                public void onLoadingStarted(String s, View view) {
                                    ((ImageView) view)
                                            .setImageDrawable(new BitmapDrawable());
                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String s, View view,
                                                              Bitmap bitmap) {
                                    ((ImageView) view).setImageBitmap(bitmap);

                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {

                                }
                            });

                    ViewHolder.setText(convertView, R.id.tv_a_title,
                            item.getTitle_sort());
                    ViewHolder.setText(convertView, R.id.tv_view_num,
                            item.getReadCount());
                    ViewHolder.setText(convertView, R.id.tv_zan_num,
                            item.getZanCount());
                    // Defaults used when width or height fail to parse (or the width is 0), giving
                    // the same aspect ratio for every such item.
                    int w = 950;
                    int h = 1186;
                    try {
                        w = Integer.parseInt(item.getWidth());
                        // A width of 0 is replaced by the default so the height calculation below
                        // never divides by zero.
                        if (w == 0) w = 950;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        h = Integer.parseInt(item.getHeight());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Keeps the source aspect ratio at the column width, e.g. item_width 500 with
                    // 950x1186 gives 500 * 1186 / 950 = 624 px, rounded down by integer division.
                    int heigth = item_width * h / w;
                    // The image and its frame get the same computed size, so the column keeps the
                    // image's proportions before the bitmap arrives.
                    FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(
                            item_width, heigth);
                    iv.setLayoutParams(layoutParams1);
                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                            item_width, heigth);
                    fl_123.setLayoutParams(layoutParams2);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            item_width, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Every item gets item_margin above it, whichever position it has.
                    if (position % 2 == 0)
                        layoutParams.setMargins(0, item_margin, 0, 0);
                    else {
                        layoutParams.setMargins(0, item_margin, 0, 0);
                    }
                    fm.setLayoutParams(layoutParams);
                    // Fills the item's user section from item.getUserInfo() through ViewUtils.
                    ViewUtils.initUserInfo(convertView, item.getUserInfo());
                }

                // Runs its body on the first bind only: two columns share the screen with three
                // gaps, left, middle and right, e.g. a 1080 px screen with an 8 dp gap of 24 px
                // gives (1080 - 72) / 2 = 504 px per column.
                private void initWidth() {
                    if (item_width == -1) {
                        item_margin = (int) MeasureHelper.convertDpToPixel(8,
                                UiSMList.this);
                        item_width = (MyApp.screenWidth - item_margin * 3) / 2;
                    }
                }
            };
            // The adapter is attached once; later calls only replace its items.
            xlv_content.setAdapter(mirrorAdapter);
        }

        // An empty reply clears the previous rows, so the empty view shows.
        if (mirrors != null) {
            mirrorAdapter.setItems(mirrors);
        }
        // The empty-state label is built once, starts GONE, and is added to the list's parent and
        // registered so the list shows it when there are no rows.
        if (emptyView == null) {
            emptyView = new TextView(this);
            emptyView
                    .setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            emptyView.setGravity(Gravity.CENTER);
            emptyView.setText("暂无内容");
            emptyView.setPadding(0, 20, 0, 20);
            emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
            emptyView.setVisibility(View.GONE);
            ((ViewGroup) xlv_content.getParent()).addView(emptyView);
            xlv_content.setEmptyView(emptyView);
        }
    }

    private void initialize() {

    }
}
