/*
 * Shows the signed-in user's profile header and a pageable list of followed stars, and lets the
 * user follow or unfollow stars from that list. init binds the views and checks the stored user
 * id: without one it only offers a login dialog, otherwise it builds the list adapter, wires
 * pull-to-refresh and the edit button, seeds meInfo from stored preferences and calls update.
 * update sends two independent POST requests, one for member info and one for the first page of
 * followed stars, while loadmore appends the next page and follow and unfollow flip one star's
 * status. Every change ends in refreshUi or setItems on the shared stars list, and
 * onActivityResult reloads or patches state when the edit and star-detail screens return.
 */
package com.evnevia.xindong.ui.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evnevia.xindong.base.BaseActivity;
import com.evnevia.xindong.base.MyApp;
import com.evnevia.xindong.entity.Me;
import com.evnevia.xindong.entity.Region;
import com.evnevia.xindong.entity.Star;
import com.evnevia.xindong.sync.JsonRequest;
import com.evnevia.xindong.ui.UiLogin;
import com.evnevia.xindong.ui.stars.UiStarDeatil;
import com.evnevia.xindong.util.Blur;
import com.evnevia.xingdong.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.dalrovex.tools.base.CommonAdapter;
import me.dalrovex.tools.util.ImageLoadHelper;
import me.dalrovex.tools.util.MeasureHelper;
import me.dalrovex.tools.util.StringUtil;
import me.dalrovex.tools.util.ViewHolder;
import me.dalrovex.tools.widget.WeListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UiMe extends BaseActivity{

	private FrameLayout flme;
	private ScrollView myScrollView;

	/**
	 * Number of the last followed-stars page loaded: update sets it to 1 and each successful
	 * loadmore response adds one.
	 */
	int page;
	/**
	 * Copied from "pageTotal" on each list response; optDouble yields NaN when the key is absent.
	 */
	double pagetotal;
	private ImageView ivface;
	private TextView tvmyname;
	private TextView tvarea;
	private TextView tvgender;
	private FrameLayout btnback;
	private Button btn_edit;
	private PullToRefreshScrollView psvdetail;
	/**
	 * Starts as a placeholder holding only the stored nickname and face URL, then is replaced by
	 * the first element of the server's memberInfo array.
	 */
	Me meInfo;
	private CommonAdapter<Star> starCommonAdapter;
	private List<Star> stars;
	/**
	 * Set once a member info response has been parsed; the edit button refuses to open UiModify
	 * until then, so the editor receives server data rather than the placeholder.
	 */
	boolean hasRec = false;
	/**
	 * Guards the avatar and blurred-background load in refreshUi so it runs once; onActivityResult
	 * clears it after a successful edit so a changed face is fetched again.
	 */
	boolean hasFace = false;
	private WeListView lvstaredstars;
	/**
	 * Province entries parsed by getRegion from the stored "ADDR" JSON; refreshUi uses them to
	 * turn province and city ids into names.
	 */
	List<Region> regions;

	@Override
	protected int getLayoutRes() {
		return R.layout.ui_me;
	}

	@Override
	public void init() {
		// Must run before either branch, because the list, pull-to-refresh view, edit button and
		// onResume's scroll view all come from it.
		initialize();
		// A blank stored user id stops setup here: no adapter, listeners or requests are created,
		// only the login prompt.
		if(StringUtil.isBlank(loadP("userid"))){
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setMessage("尚未登录,请先登录?")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Bundle bundle = new Bundle();
							bundle.putInt("mode", 7);
							forward(UiLogin.class, bundle);
						}
					}).create();
			dialog.show();
		}else{
			stars = new ArrayList<Star>();
			// Parsed before any request is sent, so regions already exists by the time refreshUi
			// runs.
			getRegion();
			// The adapter starts on the empty list; later responses hand it new lists through
			// setItems.
			starCommonAdapter = new CommonAdapter<Star>(UiMe.this, stars,R.layout.item_stars) {

				@Override  
				public void convert(View convertView, final Star item, final int position) {
					// The row tap opens the detail screen under request code 1024 with the row
					// position, which comes back in onActivityResult to update that star's status.
					ViewHolder.get(convertView,R.id.ll_1).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							Bundle params=new Bundle();
							params.putSerializable("star", item);
							params.putInt("pos", position);
							overlayForResult(UiStarDeatil.class, 1024, params);
						}
					});
					ViewHolder.setText(convertView,R.id.tv_star_name, item.getName());
					ViewHolder.setAvatar(convertView,R.id.iv_star_face, item.getImg());
					ViewHolder.setText(convertView,R.id.tv_hot, "热度:"+item.getHot());
					ImageView iv_follow = ViewHolder.get(convertView, R.id.iv_follow);
					// A status of "1" marks a followed star; it picks both the icon and whether a
					// tap on it unfollows or follows.
					iv_follow.setImageResource(getResource("1".equals(item.getStatus())));
					iv_follow.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if("1".equals((item.getStatus()))){//取消关注
								unfollow(item,position);
							}else {//关注
								follow(item,position);
							}
						}
					});
					View v = ViewHolder.get(convertView, R.id.vvvdiv);
					// Rows are recycled, so both branches must set the margins. The last row's
					// divider spans the full width and the others are inset 18dp on each side;
					// with three stars, only position 2 gets zero margins.
					if (position==stars.size()-1) {
						LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) v.getLayoutParams();
						params.setMargins(0, params.topMargin, 0, params.bottomMargin);
					}else {
						LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) v.getLayoutParams();
						int margin = (int)MeasureHelper.convertDpToPixel(18,UiMe.this);
						params.setMargins(margin, params.topMargin,margin, params.bottomMargin);
					}
				}

				private int getResource(boolean isFollowed) {
					return isFollowed?R.drawable.xd_stars_addstarsok:R.drawable.xd_stars_addstarsno;
				}
			};

			lvstaredstars.setAdapter(starCommonAdapter);

			// Pulling down reloads page 1 without the blocking loading bar, and pulling up
			// requests the next page.
			psvdetail.setMode(PullToRefreshBase.Mode.BOTH);
			psvdetail.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
					update(false);
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
					loadmore(false);
				}
			});

			btn_edit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if(!hasRec){
						toast("请稍等,正在加载中...");
					}else{
						Bundle params=new Bundle();
						params.putSerializable("me",meInfo);
						overlayForResult(UiModify.class, 999, params);
					}
				}
			});
			// The placeholder lets refreshUi show a name and face before the member info response
			// replaces it.
			meInfo = new Me();
			meInfo.setUser_pic_url(loadP("userface"));
			meInfo.setUser_nickname(loadP("username"));
			update(true);
		}
	}

	/**
	 * Posts starid, plus uid only when one is stored. Status "1" marks the star at pos as followed
	 * and redraws, while any other status shows the raw response. Transport errors whose cause is
	 * a JSON parse failure show jsonerr, and all others show networkerr.
	 */
	protected void follow(final Star star,final int pos) {
		showLoadBar();
		String index_tag = "Follow";
		String detail_url = "http://api.fanclub.example/index.php?m=api&c=star&a=followStar";
		JsonRequest indexRequest = new JsonRequest(Request.Method.POST,detail_url,
				new Response.Listener<JSONObject>(){

			@Override
			public void onResponse(JSONObject response) {
				hideLoadBar();
				String status = response.optString("status");
				try{
					if("1".equals(status)){
						stars.get(pos).setStatus("1");
					}else{
						toast(response.toString());
					}
					refreshUi();
				}catch(Exception e){
					e.printStackTrace();
					toast("返回格式有误!");
				}
			}
		},new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoadBar();
				if (error.getCause() instanceof JsonSyntaxException||error.getCause() instanceof JSONException) {
					toast(getString(R.string.jsonerr));
				}else {
					toast(getString(R.string.networkerr));
				}
			}
		});
		if (!StringUtil.isBlank(loadP("userid"))) {
			indexRequest.put("uid", loadP("userid"));			
		}
		indexRequest.put("starid", star.getId());
		MyApp.getInstance().addToRequestQueue(indexRequest, index_tag);
	}
	/**
	 * Mirrors follow but calls the unfollow endpoint and sets the status to "0" on success.
	 */
	protected void unfollow(final Star star,final int pos) {
		showLoadBar();
		String index_tag = "UnFollow";
		String detail_url = "http://api.fanclub.example/index.php?m=api&c=star&a=unfollowStar";
		JsonRequest indexRequest = new JsonRequest(Request.Method.POST,detail_url,
				new Response.Listener<JSONObject>(){

			@Override
			public void onResponse(JSONObject response) {
				hideLoadBar();
				String status = response.optString("status");
				try{
					if("1".equals(status)){
						stars.get(pos).setStatus("0");
					}else{
						toast(response.toString());
					}
					refreshUi();
				}catch(Exception e){
					e.printStackTrace();
					toast("返回格式有误!");
				}
			}
		},new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoadBar();
				if (error.getCause() instanceof JsonSyntaxException||error.getCause() instanceof JSONException) {
					toast(getString(R.string.jsonerr));
				}else {
					toast(getString(R.string.networkerr));
				}
			}
		});
		if (!StringUtil.isBlank(loadP("userid"))) {
			indexRequest.put("uid", loadP("userid"));			
		}
		indexRequest.put("starid", star.getId());
		MyApp.getInstance().addToRequestQueue(indexRequest, index_tag);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The 150 ms delay lets pending layout passes run before the scroll view is moved back to
		// the top.
		myScrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				myScrollView.scrollTo(0, 0);
			}
		}, 150);
	}

	@Override
	public void update(boolean isShowLoading) {
		if(isShowLoading)
			showLoadBar();
		String info_tag = "Info";
		String info_url = "http://api.fanclub.example/index.php?m=api&c=member&a=memberInfo";
		JsonRequest infoRequest = new JsonRequest(Request.Method.POST,info_url,
				new Response.Listener<JSONObject>(){

			@Override
			public void onResponse(JSONObject response) {
				hideLoadBar();
				// memberInfo holds a JSON array as a string, which Gson turns into a list. A null
				// or empty result keeps the current meInfo, but hasRec still becomes true.
				String value = response.optString("memberInfo");
				try{
					Type type = new TypeToken<List<Me>>(){}.getType();
					List<Me> infos = new Gson().fromJson(value,type);
					if(infos!=null&&infos.size()>0){
						meInfo=infos.get(0);
					}
					hasRec=true;
					refreshUi();
				}catch(Exception e){
					e.printStackTrace();
					toast("返回格式有误!");
				}
			}
		},new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoadBar();
				if (error.getCause() instanceof JsonSyntaxException||error.getCause() instanceof JSONException) {
					toast(getString(R.string.jsonerr));
				}else {
					toast(getString(R.string.networkerr));
				}
			}
		});
		infoRequest.put("uid", loadP("userid"));
		MyApp.getInstance().addToRequestQueue(infoRequest, info_tag);

		// This request is queued right after the info request without waiting for it, so the two
		// responses can arrive in either order.
		String index_tag = "FollowedStars";
		String detail_url = "http://api.fanclub.example/index.php?m=api&c=star&a=followStarList";
		JsonRequest indexRequest = new JsonRequest(Request.Method.POST,detail_url,
				new Response.Listener<JSONObject>(){

			@Override
			public void onResponse(JSONObject response) {
				// A successful response replaces the stars object, so positions held by earlier
				// callbacks now index the new list, and page is reset to 1.
				String value = response.optString("star");
				try{
					pagetotal = response.optDouble("pageTotal");
					page=1;
					Type type = new TypeToken<List<Star>>(){}.getType();
					stars = new Gson().fromJson(value,type);
					starCommonAdapter.setItems(stars);
				}catch(Exception e){
					e.printStackTrace();
					toast("返回格式有误!");
				}
			}
		},new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoadBar();
				if (error.getCause() instanceof JsonSyntaxException||error.getCause() instanceof JSONException) {
					toast(getString(R.string.jsonerr));
				}else {
					toast(getString(R.string.networkerr));
				}
			}
		});
		indexRequest.put("uid", loadP("userid"));
		indexRequest.put("page", "1");
		MyApp.getInstance().addToRequestQueue(indexRequest, index_tag);
	}

	@Override
	protected void loadmore(boolean isShowLoading) {
		if(isShowLoading)
			showLoadBar();
		String index_tag = "FollowedStars";
		String detail_url = "http://api.fanclub.example/index.php?m=api&c=star&a=followStarList";
		JsonRequest indexRequest = new JsonRequest(Request.Method.POST,detail_url,
				new Response.Listener<JSONObject>(){

			@Override
			public void onResponse(JSONObject response) {
				hideLoadBar();
				String value = response.optString("star");
				try{
					pagetotal = response.optDouble("pageTotal");
					// page advances only on a parsed response. For example, after update page is
					// 1, loadmore asks for "2", and the response sets page to 2. An error leaves
					// page unchanged, so the next pull asks for the same page again.
					page++;
					Type type = new TypeToken<List<Star>>(){}.getType();
					List<Star> temps = new Gson().fromJson(value,type);
					// A null or empty page leaves the list unchanged and shows the no-more
					// message, although page has already advanced.
					if(temps!=null&&temps.size()!=0)
						stars.addAll(temps);
					else{
						toast(getString(R.string.has_no_more));
					}
					starCommonAdapter.setItems(stars);
				}catch(Exception e){
					e.printStackTrace();
					toast("返回格式有误!");
				}
			}
		},new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoadBar();
				if (error.getCause() instanceof JsonSyntaxException||error.getCause() instanceof JSONException) {
					toast(getString(R.string.jsonerr));
				}else {
					toast(getString(R.string.networkerr));
				}
			}
		});
		indexRequest.put("uid", loadP("userid"));
		// The expression evaluates left to right, adding as integers before concatenating, so page
		// 1 sends "2".
		indexRequest.put("page", page+1+"");
		MyApp.getInstance().addToRequestQueue(indexRequest, index_tag);
	}

	@Override
	public void hideLoadBar() {
		super.hideLoadBar();
		psvdetail.onRefreshComplete();
	}

	/**
	 * Redraws the list, name, area and gender on every call, and loads the avatar and its blurred
	 * background only while hasFace is false.
	 */
	private void refreshUi() {
		starCommonAdapter.setItems(stars);
		tvmyname.setText(meInfo.getUser_nickname());
		Region rg = null;
		try {
			// Finds the region whose id equals the profile's province, then the city inside it.
			// Any exception, such as a null province, no match leaving rg null, or an unknown
			// city, falls back to a fixed default area text.
			for (int i=0;i<regions.size();i++) {
				Region temp = regions.get(i);
				if(meInfo.getProvince().equals(temp.getId())){
					rg=temp;
					break;
				}
			}
			tvarea.setText(rg.getName()+" "+rg.getClild(meInfo.getCity()).getName());
		} catch (Exception e) {
			tvarea.setText("广东 广州");
			e.printStackTrace();
		}
		// Sex "1" selects the first label; any other value, including null, shows the second.
		tvgender.setText("1".equals(meInfo.getSex())?"男":"女");
		if(!hasFace){
			// A bundled image is shown as the round avatar first, so the view is not empty while
			// the real face downloads.
			String faceBg = ImageLoadHelper.translateResouceFormat(me.dalrovex.tools.R.drawable.xd_select_loginbg);
			ImageLoadHelper.displayRoundAvatar(faceBg, ivface);

			try {

				// A fixed default image address is used whenever the profile's face URL is blank.
				String faceurl="http://img.woyaogexing.com/2014/11/17/c439067eb22fc580!200x200.jpg";
				if(!StringUtil.isBlank(meInfo.getUser_pic_url())){
					faceurl = meInfo.getUser_pic_url();
				}
				ImageLoadHelper.getImageLoader().displayImage(faceurl, ivface,ImageLoadHelper.getRoundImageOptions(),new ImageLoadHelper.AnimateFirstDisplayListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view,
							final Bitmap loadedImage) {
						if(loadedImage==null)
							return;
						// crop and blur the avatar off the UI thread, then show it as the background
						new Thread(new Runnable() {
							public void run() {
							// Crops from (1,1) to 90% of each side minus one pixel, then blurs
							// with radius 14. A 200x200 face gives a 179x179 crop, since
							// (int)(200*0.9) is 180 and one is subtracted.
							Bitmap croppedBitmap = Bitmap.createBitmap(loadedImage , 1, //x,
							        1,//y,
							        (int)(loadedImage .getWidth()*0.9)-1, //width,
							        (int)(loadedImage .getHeight()*0.9)-1);//height
		            			final Bitmap blured = Blur.fastblur(UiMe.this,croppedBitmap , 14);
		            			// Only the blurred copy is displayed, so the intermediate crop is
		            			// released right after blurring.
		            			croppedBitmap.recycle();
								// Views may only be touched on the UI thread; the extra Handler
								// post also defers the update to a later main-loop message.
								UiMe.this.runOnUiThread(new Runnable() {
									public void run() {
										new Handler().post(new Runnable() {
											public void run() {
												ImageView iv = (ImageView) findViewById(R.id.ivvivivivivi);
												iv.setImageBitmap(blured);
												UiMe.this.setProgressBarIndeterminateVisibility(false);
											}
										});
									}
								});
								// Set from the worker thread after the post is queued, so later
								// refreshUi calls skip the download and blur.
								hasFace =true;
							}
						}).start();
					}});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parses the stored "ADDR" string as a JSON array of objects with id, name and citys, keeping
	 * citys as raw text. A parse error stops the loop and keeps whatever entries were added,
	 * possibly none.
	 */
	public List<Region> getRegion() {
		String addr = loadP("ADDR");
		regions = new ArrayList<Region>();
		try {
			JSONArray array = new JSONArray(addr);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Region region = new Region();
				region.setId(obj.optString("id"));
				region.setName(obj.optString("name"));
				region.setCitys(obj.optString("citys"));
				regions.add(region);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return regions;
	}

	private void initialize(){
		btnback = (FrameLayout)findViewById(com.evnevia.xingdong.R.id.btn_back);
		btn_edit = (Button)findViewById(com.evnevia.xingdong.R.id.btn_edit);
		ivface = (ImageView) findViewById(com.evnevia.xingdong.R.id.iv_face);
		tvmyname = (TextView) findViewById(com.evnevia.xingdong.R.id.tv_my_name);
		tvarea = (TextView) findViewById(com.evnevia.xingdong.R.id.tv_area);
		tvgender = (TextView) findViewById(com.evnevia.xingdong.R.id.tv_gender);
		flme = (FrameLayout) findViewById(com.evnevia.xingdong.R.id.fl_me);
		lvstaredstars = (WeListView) findViewById(com.evnevia.xingdong.R.id.lv_stared_stars);
		psvdetail = (PullToRefreshScrollView) findViewById(com.evnevia.xingdong.R.id.psv_detail);
		// This is the inner ScrollView of the pull-to-refresh wrapper, which onResume scrolls to
		// the top.
		myScrollView = psvdetail.getRefreshableView();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 999 is the edit screen: on RESULT_OK, hasFace is cleared and both requests are
		// reloaded with the loading bar. Code 1024 is the detail screen: its "pos" and "state"
		// extras overwrite that star's status without checking resultCode, and a bad position is
		// caught and only logged.
		switch (requestCode) {
		case 999:
			if(resultCode==RESULT_OK){
				hasFace=false;
				update(true);
			}
			break;
		case 1024:
			int pos = data.getIntExtra("pos", 0);
			String status = data.getStringExtra("state");
			try {
				stars.get(pos).setStatus(status);
				starCommonAdapter.setItems(stars);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

}
