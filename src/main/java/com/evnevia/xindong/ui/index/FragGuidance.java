/*
 * Shows one guidance page. The page is either a single picture or a list of popular stars that the
 * user can mark to follow before logging in or skipping. init decides which from the rid argument.
 * For the list, update loads the first page and replaces the stars, and loadmore appends later
 * pages. Both hand the list to refreshUi, which binds the adapter. The set of picked star ids
 * lives in atts, and onClick saves it before leaving for the login or main screen.
 */
package com.evnevia.xindong.ui.index;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evnevia.xindong.base.BaseFrag;
import com.evnevia.xindong.base.MyApp;
import com.evnevia.xindong.entity.Star;
import com.evnevia.xindong.sync.JsonRequest;
import com.evnevia.xindong.ui.UiLogin;
import com.evnevia.xindong.ui.UiMain;
import com.evnevia.xingdong.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.dalrovex.tools.base.CommonAdapter;
import me.dalrovex.tools.util.DebugLog;
import me.dalrovex.tools.util.ImageLoadHelper;
import me.dalrovex.tools.util.MeasureHelper;
import me.dalrovex.tools.util.StringUtil;
import me.dalrovex.tools.util.ViewHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each list row reads the shared stars list and atts set, and the request callbacks replace or
 * extend the same list.
 */
public class  FragGuidance extends BaseFrag implements View.OnClickListener{
	
	private Button btn_login;
	private TextView tv_skip;

	    
	/**
	 * Set only when rid is R.id.rl_star, so the callbacks below that touch it assume the list
	 * branch of init ran.
	 */
	private PullToRefreshListView lv_focus_stars;
	private List<Star> stars=new ArrayList<Star>();
	private CommonAdapter<Star> starCommonAdapter;

	private TextView emptyView;

	/**
	 * Last page held: update resets it to 1, and each non-empty loadmore reply raises it by one.
	 */
	private int page=1;
	private int rid;
	/**
	 * Set before a loadmore request is queued and cleared in both its success and error callbacks;
	 * update does not touch it.
	 */
	private boolean isLoading;
	
	/**
	 * Ids of stars tapped to follow on this page, in no order, without duplicates; saved as-is
	 * under "FIRST_SET" when leaving.
	 */
	private Set<String> atts=new HashSet<String>();
	
	public FragGuidance(){
	}

	/** rid is kept in the arguments as well, so a page the system recreates shows the same. */
	public FragGuidance(int id){
		rid=id;
		Bundle args=new Bundle();
		args.putInt("rid", id);
		setArguments(args);
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.frag_guidance_item;
	}

	@Override
	protected void init() {
		// Read back from the arguments, so the value set by the constructor survives recreation
		// through the empty constructor.
		rid=getArguments().getInt("rid");
		// rid serves two roles: any value other than R.id.rl_star is taken as a drawable resource
		// for the picture page.
		if(rid!=R.id.rl_star){
			
			((ImageView)findViewById(R.id.iv_guidance)).setImageResource(rid);
			
		}else{
			
			// Here rid is a view id, and the star panel inside the layout is made visible.
			findViewById(rid).setVisibility(View.VISIBLE);
			lv_focus_stars=((PullToRefreshListView)findViewById(R.id.lv_focus_stars));
			btn_login=(Button)findViewById(R.id.btn_login);
			tv_skip=(TextView)findViewById(R.id.tv_skip);
			btn_login.setOnClickListener(this);
			tv_skip.setOnClickListener(this);
			// BOTH turns on pull-down, which runs update, and pull-up, which runs loadmore.
			lv_focus_stars.setMode(PullToRefreshBase.Mode.BOTH);
			lv_focus_stars.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					DebugLog.i("onPullDownToRefresh update");
					update(false);
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					DebugLog.i("onPullUpToRefresh loadmore");
					loadmore(false);
				}
			});
			
			lv_focus_stars.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// State 0 is SCROLL_STATE_IDLE: each time scrolling stops with fewer than 40
					// stars loaded, another page is requested. A reply without "star" leaves stars
					// null, and no page is asked then.
					if(scrollState==SCROLL_STATE_IDLE && stars!=null && stars.size()<40){
						loadmore(false);
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					
				}
			});
			
			// The first load shows the loading bar; later pulls and scroll stops pass false.
			update(true);
		}
		
	}

	@Override
	protected void update(boolean isShowLoading) {
		String star_tag = "guidance";
		String star_url = "http://api.service.example/index.php?m=api&c=star&a=hotStarList";

		JsonRequest starRequest = new JsonRequest(Request.Method.POST, star_url ,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String ss = response.optString("star");
						try {
							Type type = new TypeToken<List<Star>>() {
							}.getType();
							hasUpdate=true;
							// Replaces the whole list, so paging restarts from the first page.
							stars = new Gson().fromJson(ss, type);
							page=1;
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
						lv_focus_stars.onRefreshComplete();
						if (error.getCause() instanceof JsonSyntaxException || error.getCause() instanceof JSONException)
							toast(getString(R.string.jsonerr));
						else
							toast(getString(R.string.networkerr));
					}
				});
		// Always asks page 1 with a fixed uid of "1", unlike loadmore, which sends the device or
		// user id.
		starRequest.put("page","1");
		starRequest.put("uid","1");
		MyApp.getInstance().addToRequestQueue(starRequest, star_tag);
	
	}

	@Override
	public void loadmore(boolean isShowLoading) {
		// One page at a time: a scroll stop or pull while a page is on its way asks nothing.
		if(isLoading)return;
		isLoading=true;
		if (isShowLoading) {
			showLoadBar();
		}
		// 向服务器请求数据
		String star_tag = "Stars";
		String star_url = "http://api.service.example/index.php?m=api&c=star&a=hotStarList";

		JsonRequest indexRequest = new JsonRequest(Request.Method.POST, star_url ,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						hideLoadBar();
						isLoading=false;
						lv_focus_stars.onRefreshComplete();
						String ss = response.optString("star");
						try {
							Type type = new TypeToken<List<Star>>() {
							}.getType();
							List<Star> temps = new Gson().fromJson(ss, type);
							if(temps==null ||temps.size() == 0){
								toast(getString(R.string.has_no_more));
							}else{
								stars.addAll(temps);
								page=page+1;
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
						isLoading=false;
						lv_focus_stars.onRefreshComplete();
						if (error.getCause() instanceof JsonSyntaxException || error.getCause() instanceof JSONException)
							toast(getString(R.string.jsonerr));
						else
							toast(getString(R.string.networkerr));
					}

				});
		// The device id is the default uid; a non-blank saved "userid" overrides it on the next
		// line.
		indexRequest.put("uid", getImei());
		if(!StringUtil.isBlank(loadP("userid"))){
			indexRequest.put("uid", loadP("userid"));
		}
		
		// Asks for the page after the last one held: with page 1 this sends "2", and only a
		// non-empty reply moves page to 2, so an empty reply asks "2" again next time.
		indexRequest.put("page", (page+1)+"");
		MyApp.getInstance().addToRequestQueue(indexRequest, star_tag);
	
	}

	private void refreshUi() {
		if (starCommonAdapter == null) {
			// Built once, on the first reply; the adapter is given the stars list as it stood
			// then, so later calls that replace the list reach it through setItems below.
			starCommonAdapter = new CommonAdapter<Star>(mActivity, stars, R.layout.item_stars) {
				@Override
				public void convert(View convertView,final Star item,final int position) {
					View v=ViewHolder.get(convertView, R.id.vvvdiv);
					// The last row's divider runs full width; every other row indents it 18dp from
					// the left.
					if(position==stars.size()-1){
						LinearLayout.LayoutParams pm=(LinearLayout.LayoutParams) v.getLayoutParams();
						pm.setMargins(0, pm.topMargin, 0, pm.bottomMargin);
					}else{
						LinearLayout.LayoutParams pm=(LinearLayout.LayoutParams) v.getLayoutParams();
						// 18dp converted to pixels for this screen's density, e.g. 36 pixels at a
						// density of 2.
						int mm18 = (int) MeasureHelper.convertDpToPixel(18, mActivity);
						pm.setMargins(mm18, pm.topMargin, 0, pm.bottomMargin);
					}
					ViewHolder.setText(convertView, R.id.tv_star_name, item.getName());
					ViewHolder.setText(convertView, R.id.tv_hot, "热度:"+item.getHot());
					ImageView iv_star_face=ViewHolder.get(convertView, R.id.iv_star_face);
					ImageLoadHelper.displayRoundAvatar(item.getImg(),iv_star_face);
					
					ImageView iv_follow=ViewHolder.get(convertView, R.id.iv_follow);
					// Status "1" means followed on the server; the icon starts from that, or from a
					// pick made on this page.
					iv_follow.setImageResource(getResource(("1".equals(item.getStatus()) || atts.contains(item.getId()))));  
					iv_follow.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A star followed on the server, or picked on this page, is taken
							// back; any other is picked, so a second tap undoes the first.
							if ("1".equals(item.getStatus()) || atts.contains(item.getId())){
								((ImageView)v).setImageResource(R.drawable.xd_stars_addstarsno);
								atts.remove(item.getId());
							}else{
								((ImageView)v).setImageResource(R.drawable.xd_stars_addstarsok);
								atts.add(item.getId());
							}
						}
					});
				}

				private int getResource(boolean in) {
					return in ? R.drawable.xd_stars_addstarsok : R.drawable.xd_stars_addstarsno;
				}
			};
			// onRefreshComplete runs on every refresh, because update's success path stops the
			// pull indicator only here.
			lv_focus_stars.setAdapter(starCommonAdapter);
		} else {
			starCommonAdapter.setItems(stars);
		}
		lv_focus_stars.onRefreshComplete();
		// Created on the first refresh and added to the list's parent, so the list shows "暂无内容" in
		// its place whenever the adapter has no rows.
		if(emptyView==null){
			emptyView = new TextView(mActivity);
			emptyView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			emptyView.setGravity(Gravity.CENTER);
			emptyView.setText("暂无内容");
			emptyView.setPadding(0, 20, 0, 20);
			emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			emptyView.setVisibility(View.GONE);
			((ViewGroup) lv_focus_stars.getParent()).addView(emptyView);
			lv_focus_stars.setEmptyView(emptyView);
		}
	}

	@Override
	public void onClick(View view) {
		// Both buttons save the picked ids first, so the next screen can read them whichever way
		// the user leaves.
		switch (view.getId()) {
			case R.id.btn_login:
				saveP("FIRST_SET", atts);
				Bundle bundle=new Bundle();
				// Mode 2 is passed to the login screen as is.
				bundle.putInt("mode", 2);
				forward(UiLogin.class,bundle);
				break;
				
			case R.id.tv_skip:
				saveP("FIRST_SET", atts);
				forward(UiMain.class);
				break;

			default:
				break;
		}
	}
	
}
