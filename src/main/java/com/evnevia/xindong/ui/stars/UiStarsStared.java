/*
 * Shows the user's followed stars in a pull-to-refresh list paged from the server, with a follow
 * toggle on each row. init binds the adapter and refresh listeners and calls update(true). update
 * fetches page 1 and replaces stars, and loadmore fetches page+1 and appends to it. follow and
 * unfollow post one star's id and flip that row's status on success. The success paths rebind
 * through refreshUi, which also picks the pull mode from pagetotal and page, and every response
 * goes through hideLoadBar, which also ends the list's refresh animation. Tapping a row opens
 * UiStarDeatil with request code 1024, whose result writes the returned status back into the list.
 */
package com.evnevia.xindong.ui.stars;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.evnevia.xindong.base.BaseActivity;
import com.evnevia.xindong.base.MyApp;
import com.evnevia.xindong.config.C;
import com.evnevia.xindong.entity.Star;
import com.evnevia.xindong.sync.JsonRequest;
import com.evnevia.xingdong.R;
import com.tencent.android.tpush.XGPushManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.dalrovex.tools.base.CommonAdapter;
import me.dalrovex.tools.util.StringUtil;
import me.dalrovex.tools.util.ViewHolder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已关注
 */
public class UiStarsStared extends BaseActivity   {
	private PullToRefreshListView plvContent ;
	/**
	 * Initial, empty backing list used only to build the adapter; refreshUi later hands the
	 * adapter stars instead.
	 */
	private List<Star> star = new ArrayList<Star>();
	CommonAdapter<Star> starCommonAdapter;
	/**
	 * Rows parsed from the server: null until the first update response, replaced by update,
	 * extended by loadmore, and indexed by position in follow, unfollow and onActivityResult.
	 */
	List<Star> stars;
	TextView emptyView;
	/**
	 * Read from pageTotal in each list response; refreshUi divides it by C.pageSize, so it is
	 * treated as an item count rather than a page count.
	 */
	private double pagetotal = 100;
	/**
	 * Last page loaded: reset to 1 by update and advanced by loadmore only when rows arrive.
	 */
	private int page = 1;
	@Override
	protected int getLayoutRes() { 
		return R.layout.ui_common_list_with_title;
	}
 
	@Override
	public void init() { 
		initialize(); 
		setTitle("已关注"); 
		starCommonAdapter=new CommonAdapter<Star>(this, star, R.layout.item_stars) { 
			@Override
			public void convert(View convertView, final Star item, final int position) {
				// The row tap passes the star and its position so the detail screen can hand the
				// position back in onActivityResult.
				ViewHolder.get(convertView, R.id.ll_1).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Bundle params = new Bundle();
						params.putSerializable("star", item);
						params.putInt("pos", position);
						overlayForResult(UiStarDeatil.class,1024, params);
						
					
					}
				});
				 
				ViewHolder.setText(convertView, R.id.tv_star_name,item.getName());
				ViewHolder.setText(convertView, R.id.tv_hot,"热度:"+item.getHot());
				ViewHolder.setAvatar(convertView, R.id.iv_star_face,item.getImg());
				ImageView iv_follow=	ViewHolder.get(convertView, R.id.iv_follow);
				// Status "1" means followed: the tap then sends unfollow. Any other status, null
				// included, shows the other icon and sends follow.
				iv_follow.setImageResource(getResource("1".equals(item.getStatus())));
				iv_follow.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if("1".equals(item.getStatus())){
							unfollow(item,position);
						}else{
							follow(item, position);
						}
						
					
					}
				});
			}
			/**
			 * 根据状态获取不同资源
			 * @param show
			 * @return
			 */
			private int getResource(boolean show) {
				return show?R.drawable.xd_stars_addstarsok:R.drawable.xd_stars_addstarsno;
			} 
		};
		plvContent.setAdapter(starCommonAdapter);
		plvContent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

		    @Override
		    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		        
		    	  // Pull-down reloads page 1 without the loading bar; pull-up fetches the next
		    	  // page.
		    	  update(false);
		    }

		    @Override
		    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		        
		    	  loadmore(false);
		    }

		});
		 update(true); 
	}
	 /**
     * 关注
     * @param item
     * @param pos
     */
    protected void follow(final Star item, final int pos) {
    	// The loading bar is hidden in both the success and error listeners.
    	showLoadBar();
		String index_tag = "Follow";
		String detail_url = "http://api.fanhub.example/index.php?m=api&c=star&a=followStar";
		JsonRequest indexRequest = new JsonRequest(Request.Method.POST,
				detail_url, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						hideLoadBar();
						String ss=response.optString("status");
						try {
							// On status "1" the row at pos is marked followed and, if it has a
							// name, the name goes to xGsetTag. Any other status shows the raw
							// response as a toast. Either way the list is rebound.
							if("1".equals(ss)){
							stars.get(pos).setStatus("1");
							if (!StringUtil.isBlank(item.getName())) {
								xGsetTag(UiStarsStared.this,item.getName());
							}
							}else{
								toast(response.toString());
							}
							refreshUi();
						} catch (Exception e) {
							e.printStackTrace();
							toast("返回格式有误!");
						}
						

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoadBar();
						// A parse error in the cause gives the JSON error message; anything else
						// is reported as a network error.
						if (error.getCause() instanceof JsonSyntaxException
								|| error.getCause() instanceof JSONException) {
							toast(getString(R.string.jsonerr));
						} else {
							toast(getString(R.string.networkerr));
						}
					}
				});
		// uid is sent only when a user id is stored; starid is always sent.
		if (!StringUtil.isBlank(loadP("userid"))) {
			indexRequest.put("uid",loadP("userid"));
		}
		indexRequest.put("starid",item.getId());
		
		MyApp.getInstance().addToRequestQueue(indexRequest,
				index_tag);
	}
    /**
     * 取消关注
     * @param item
     * @param pos
     */
    protected void unfollow(final Star item,final int pos) {
    	showLoadBar();
		String index_tag = "UnFollow";
		String detail_url = "http://api.fanhub.example/index.php?m=api&c=star&a=unfollowStar";
		JsonRequest indexRequest = new JsonRequest(Request.Method.POST,
				detail_url, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						hideLoadBar();
						String ss=response.optString("status");
						try {
							if("1".equals(ss)){
							// The row stays in the list after unfollowing; only its status, and so
							// its icon, changes.
							stars.get(pos).setStatus("0");
							if (!StringUtil.isBlank(item.getName())) {
								// The push tag removed is the star's name with all spaces
								// stripped.
								XGPushManager.deleteTag(UiStarsStared.this,item.getName().replaceAll(" ", ""));
							}
							}else{
								 toast(response.toString());
							}
							refreshUi();
						} catch (Exception e) {
							e.printStackTrace();
							toast("返回格式有误!");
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
		if (!StringUtil.isBlank(loadP("userid"))) {
			indexRequest.put("uid", loadP("userid"));
		}
		indexRequest.put("starid",item.getId());
		MyApp.getInstance().addToRequestQueue(indexRequest,
				index_tag);
	}
	public void update(boolean isShowLoading) {
		if (isShowLoading) {
			showLoadBar();
		}
		String index_tag = "FollowedStars";
		String detail_url = "http://api.fanhub.example/index.php?m=api&c=star&a=followStarList";
		JsonRequest indexRequest = new JsonRequest(Request.Method.POST,
				detail_url, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						hideLoadBar();
						// A missing "star" field yields an empty string, which Gson parses to
						// null, leaving stars null.
						String ss=response.optString("star");
						try { 
							// optDouble gives NaN when pageTotal is missing; every comparison with
							// NaN is false, so refreshUi then allows pull-down only.
							pagetotal = response.optDouble("pageTotal");
							page = 1;
							Type type = new TypeToken<List<Star>>() {
							}.getType();
							stars = new Gson().fromJson(ss, type);
							refreshUi();

						} catch (Exception e) {
							e.printStackTrace();
							toast("返回格式有误!");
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
		if (!StringUtil.isBlank(loadP("userid"))) {
			indexRequest.put("uid",loadP("userid"));
		}  
		// Always asks for page 1, matching the reset of page in the response.
		indexRequest.put("page","1");
		MyApp.getInstance().addToRequestQueue(indexRequest,
				index_tag);

	}

	 

	public void loadmore(boolean isShowLoading) {
		if (isShowLoading) {
			showLoadBar();
		}
		String index_tag = "FollowedStars";
		String detail_url = "http://api.fanhub.example/index.php?m=api&c=star&a=followStarList";
		JsonRequest indexRequest = new JsonRequest(Request.Method.POST,
				detail_url, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						hideLoadBar();
						String ss=response.optString("star");
						try { 
							pagetotal = response.optDouble("pageTotal");
							Type type = new TypeToken<List<Star>>() {
							}.getType();
                             List<Star> temps= new Gson().fromJson(ss, type);
                             // An empty or null page only shows the no-more toast; page and the
                             // list stay as they were.
                             if(temps==null||temps.size()==0){
                            	 toast(getString(R.string.has_no_more));
                             }else{
                            	 stars.addAll(temps);
    							page++;
    							
    							refreshUi();
                             }
							

						} catch (Exception e) {
							e.printStackTrace();
							toast("返回格式有误!");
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
		if (!StringUtil.isBlank(loadP("userid"))) {
			indexRequest.put("uid",loadP("userid"));
		}  
		// Evaluated left to right as integer addition, then string concatenation: right after
		// update, page is 1, so "2" is sent.
		indexRequest.put("page", page+1+"");
		MyApp.getInstance().addToRequestQueue(indexRequest,
				index_tag);

	}
	 
	
	
	private void refreshUi() {
			// Rebinds the adapter to the current stars list on each call.
			starCommonAdapter.setItems(stars);
		 
			// The empty view is built once, on the first refresh, and added to the list's parent;
			// later calls only recompute the mode.
			if(emptyView==null){
				emptyView=new TextView(this);
				emptyView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
				emptyView.setGravity(Gravity.CENTER);
				emptyView.setText("暂无内容");
				emptyView.setPadding(0,20,0,20);
				emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				emptyView.setVisibility(View.GONE);
				((ViewGroup)plvContent.getParent()).addView(emptyView);
				plvContent.setEmptyView(emptyView);		
			}
				// Pull-up is enabled only when at least C.pageSize rows are loaded and more
				// remain. If C.pageSize were 10 and pagetotal 45, then 45/10 = 4.5 > 1 gives BOTH;
				// once page reaches 5, 4.5 > 5 fails and only pull-down stays.
				if(stars!=null&&stars.size()>=C.pageSize&&pagetotal/C.pageSize>page){
					plvContent.setMode(PullToRefreshBase.Mode.BOTH);
				}else{
						plvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}

		}

	
 
	private void initialize() {	 
			plvContent = (PullToRefreshListView) findViewById(R.id.plv_content);
    
	}
	@Override
	public void hideLoadBar() {
		super.hideLoadBar();
		// Every response path calls this, so the pull-to-refresh spinner stops together with the
		// loading bar.
		plvContent.onRefreshComplete();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		 
		case 1024:
			// The detail screen returns "pos" (default 0) and "state"; that status is written into
			// the row and the list is rebound, and a failure such as an out-of-range index is
			// printed and ignored.
			int pos = data.getIntExtra("pos", 0);
			String status = data.getStringExtra("state");
			
			try {
				stars.get(pos).setStatus(status);
				starCommonAdapter.setItems(stars);
			} catch (Exception e) {
				e.printStackTrace();
			}
		default:
			 
			
		}
		
	}
}
