/*
 * Shows a star's video posts in a two-column waterfall list that supports pull-to-refresh and
 * load-more. The star arrives as a serialized intent extra. update fetches page 1 and replaces the
 * list, and loadmore requests the next page and appends to it. Both responses pass through
 * hideLoadBar, which also stops the list's refresh and load-more indicators, and then through
 * refreshUi. refreshUi builds the adapter and the empty view the first time it runs, and on later
 * runs only hands the current list to the adapter.
 */
package com.evnevia.xindong.ui.stars;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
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
import com.evnevia.xindong.util.ViewUtils;
import com.evnevia.xindong.widget.waterfall.PLA_AdapterView;
import com.evnevia.xindong.widget.waterfall.XListView;
import com.evnevia.xingdong.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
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

/**
 * The list posts to the same endpoint as its siblings with type "3"; item clicks open UiDetail
 * with that same type.
 */
public class UiSVList extends BaseActivity {
	private Star star;
	/**
	 * update may replace this reference outright, which is why refreshUi passes it to the adapter
	 * again on every call.
	 */
	private List<News> videos = new ArrayList<News>();
	private CommonAdapter<News> videoAdapter;
	private XListView xlv_video;
	TextView emptyView;
	@Override
	protected int getLayoutRes() {
		return R.layout.ui_star_videos;
	}

	@Override
	public void init() {
		initialize();
		// The star extra is required: setTitle and both requests dereference it.
		star = (Star)getIntent().getSerializableExtra("star");
		setTitle(star.getName());		
		
		xlv_video=(XListView)findViewById(R.id.xlv_mirror);
        xlv_video.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
            	// List positions are offset by one, so position 1 maps to videos[0]; the bound
            	// check ignores positions past the data, such as the load-more footer.
            	if(position-1<videos.size()){
            		News item=videos.get(position - 1);
            		Bundle params = new Bundle();
                	params.putString("aid", item.getId());
                	params.putString("type", "3");
                	overlay(UiDetail.class, params);
            	}
            	
            }

        });
        xlv_video.setXListViewListener(new XListView.IXListViewListener() {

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
	protected void update(boolean isShowLoading) {
		// Only the first load shows the blocking bar; pull-to-refresh relies on the list's own
		// header indicator.
		if(isShowLoading) showLoadBar();
		String index_tag = "StarContent";
		String index_url = "http://api.fanhub.example/index.php?m=api&c=star&a=strarContentList";
		JsonRequest indexRequest = new JsonRequest(Method.POST, index_url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						hideLoadBar();
						// The new page replaces the whole list, so a refresh drops anything
						// appended by loadmore.
						videos=JsonUtils.getNews(response);
						if(videos!=null)DebugLog.i(videos.toString());
						else videos=new ArrayList<News>();
						// Resetting to 1 makes the next loadmore ask for page 2.
						page=1;
						refreshUi();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoadBar();
						if (error.getCause() instanceof JsonSyntaxException
								|| error.getCause() instanceof JSONException) {
							toast(getString(R.string.jsonerr));
						} else if (error.getCause() instanceof JsonSyntaxException
								|| error.getCause() instanceof JSONException) {
							toast(getString(R.string.jsonerr));
						} else {
							toast(getString(R.string.networkerr));
						}
					}
				});
		// The device id is sent as uid unless a logged-in user id is stored, in which case that id
		// replaces it.
		indexRequest.put("uid", getImei());
		if (!StringUtil.isBlank(loadP("userid"))) {
			indexRequest.put("uid", loadP("userid"));
		} 
		indexRequest.put("starid", star.getId());
		indexRequest.put("type", "3");
		indexRequest.put("page", "1");
		MyApp.getInstance().addToRequestQueue(indexRequest, index_tag);

	}
	/**
	 * page counts the pages already shown. It starts at 0, so a loadmore that runs before update's
	 * response requests page 1.
	 */
	private int page=0;
	@Override
	protected void loadmore(boolean isShowLoading) {
		super.loadmore(isShowLoading);
		String index_tag = "StarContent";
		String index_url = "http://api.fanhub.example/index.php?m=api&c=star&a=strarContentList";
		JsonRequest indexRequest = new JsonRequest(Method.POST, index_url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						hideLoadBar();
						List<News> temps = JsonUtils.getNews(response);
						if (temps == null || temps.size() == 0) {
							toast(getString(R.string.has_no_more));
						} else {
							// Each appended batch is reversed before being added, so within a page
							// the server's last item comes first.
							Collections.reverse(temps);
							videos.addAll(temps);		
							// page only advances on a non-empty batch, so after "no more" the same
							// page number is requested again next time.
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
		indexRequest.put("starid", star.getId());
		indexRequest.put("type", "3");
		indexRequest.put("uid", loadP("userid"));
		indexRequest.put("page", ((page+1)+""));
		MyApp.getInstance().addToRequestQueue(indexRequest, index_tag);

	}

	
	@Override
	public void hideLoadBar() {
		super.hideLoadBar();
    	xlv_video.stopLoadMore();
        xlv_video.stopRefresh();
	}

	private void initialize() {

	}
	
	private void refreshUi(){
		// The adapter is created only once. Its layout measurements are cached in its own fields
		// and computed the first time convert runs.
		if(videoAdapter==null){
			videoAdapter=new CommonAdapter<News>(UiSVList.this, videos, R.layout.item_index_video2) {
				private int item_width=-1;
				private int item_margin=-1;
				@Override
				public void convert(final View convertView, News item, final int position) {

					initWidth();
					View fm=ViewHolder.get(convertView, R.id.fm_1);
					ImageView iv_cover = ViewHolder.get(convertView, R.id.iv_cover);
					View fl_123=ViewHolder.get(convertView, R.id.fm_123);
					// The placeholder and background colour are set before loading, so a recycled
					// row never shows the previous item's picture while the new one loads.
					iv_cover.setImageResource(R.drawable.national);
					try{
						iv_cover.setBackgroundColor(Color.parseColor(item.getClors()));
					}catch(Exception e){
						// A missing or unparsable colour string falls back to opaque grey.
						iv_cover.setBackgroundColor(0xffB5B5B5);
						e.printStackTrace();
					}
					
					String img="";
					// An empty value or the literal text "null" in img is treated like null, and
					// the cover URL is used instead.
					if(item.getImg()==null||item.getImg().equals("")||item.getImg().equals("null"))img=item.getCover();
					else img=item.getImg();
					ImageLoadHelper.getImageLoader().displayImage(
							img,
							iv_cover,
							ImageLoadHelper.getBaseDisplayImageOptions(),
							new ImageLoadingListener() {
			
								@Override
								public void onLoadingStarted(String imageUri, View view) {
									((ImageView) view)
									.setImageDrawable(new BitmapDrawable());
			
								}
			
								@Override
								public void onLoadingFailed(String imageUri, View view,
										FailReason failReason) {
								}
			
								@Override
								public void onLoadingComplete(String imageUri, View view,
										Bitmap loadedImage) {
									((ImageView) view).setImageBitmap(loadedImage);

									
								}
			
								@Override
								public void onLoadingCancelled(String imageUri, View view) {
			
								}
							});
					ViewHolder.setText(convertView, R.id.tv_a_title, item.getTitle_sort());
					TextView tv_view_num=ViewHolder.get(convertView, R.id.tv_view_num);
					TextView tv_zan_num=ViewHolder.get(convertView, R.id.tv_zan_num);
					tv_view_num.setText(item.getReadCount());
					tv_zan_num.setText(item.getZanCount());
					
					
					// Defaults of 950x1186 are used when the server sizes are missing or
					// unparsable. A zero width is also forced back to 950 so the height division
					// below cannot divide by zero.
					int w=950;
					int h=1186;
					try{
						w=Integer.parseInt(item.getWidth());
						if(w==0)w=950;
					}catch(Exception e){
						e.printStackTrace();
					}
					try{
						h=Integer.parseInt(item.getHeight());
					}catch(Exception e){
						e.printStackTrace();
					}
					
					// Height keeps the image's aspect ratio at the column width, e.g. item_width
					// 504 with 950x1186 gives 504*1186/950 = 629 px.
					int heigth=item_width*h/w;
					
					android.widget.FrameLayout.LayoutParams layoutParams1=new android.widget.FrameLayout.LayoutParams(item_width, heigth);
					iv_cover.setLayoutParams(layoutParams1);
					android.widget.LinearLayout.LayoutParams layoutParams2=new android.widget.LinearLayout.LayoutParams(item_width, heigth);
					fl_123.setLayoutParams(layoutParams2);
					android.widget.LinearLayout.LayoutParams layoutParams=new android.widget.LinearLayout.LayoutParams(item_width, ViewGroup.LayoutParams.WRAP_CONTENT);
					// Both columns get the same top margin; only the width differs from
					// WRAP_CONTENT height.
					if(position%2==0){
						layoutParams.setMargins(0, item_margin, 0, 0);
					}else{
						layoutParams.setMargins(0, item_margin, 0, 0);
					}
					fm.setLayoutParams(layoutParams);
					ViewUtils.initUserInfo(convertView, item.getUserInfo());
				}
				
				private void initWidth(){

					// -1 marks "not measured". Two columns with three 8dp gutters give, on a
					// 1080px screen at density 3 (24px), (1080-72)/2 = 504 px per column.
					if(item_width==-1){
						item_margin=(int)MeasureHelper.convertDpToPixel(8, UiSVList.this);
						item_width=(MyApp.screenWidth-item_margin*3)/2;
					}
				}
				
			};
			xlv_video.setAdapter(videoAdapter);
		}
		
		// The adapter is re-pointed on every call because update may have replaced the videos
		// reference.
		if(videos!=null)videoAdapter.setItems(videos);
		// The empty view is added to the list's parent once and starts GONE; XListView toggles it
		// according to the adapter's count.
		if(emptyView==null){
			emptyView = new TextView(this);
			emptyView.setLayoutParams(new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			emptyView.setGravity(Gravity.CENTER);
			emptyView.setText("暂无内容");
			emptyView.setPadding(0, 20, 0, 20);
			emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			emptyView.setVisibility(View.GONE);
			((ViewGroup) xlv_video.getParent()).addView(emptyView);
			xlv_video.setEmptyView(emptyView);
		}
	}

	
	int lastY=-1;
	long lastRec=-1;
	long Intenval=1000;
	/**
	 * Triggers loadmore when the reported offset in arg1 is within 5 of lastY, at most once per
	 * Intenval ms. Since lastRec starts at -1, the first qualifying message always fires.
	 */
	Handler handlerLoadmore=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int last=msg.arg1;
			if(lastY-last<=5){
				DebugLog.i("lastY:"+lastY+",last:"+last);
				long now=(new Date()).getTime();
				if((now-lastRec)>=Intenval){
					loadmore(false);
					lastRec=now;
				}
			}
		}
	};
	
}
