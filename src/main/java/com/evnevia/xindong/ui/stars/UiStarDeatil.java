/*
 * Shows a star's header page: fan count, heat, a background image and a follow toggle, with
 * buttons that open the star's sub-lists. A Star passed in the intent is drawn at once, and update
 * then fetches fresh details by starid and redraws. follow and unfollow post to the server. On
 * success they update the star's local status and push tag and then redraw. finish reports the
 * final follow status and the caller's list position back as the activity result.
 */
package com.evnevia.xindong.ui.stars;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evnevia.xindong.base.BaseActivity;
import com.evnevia.xindong.base.MyApp;
import com.evnevia.xindong.entity.Star;
import com.evnevia.xindong.sync.JsonRequest;
import com.evnevia.xindong.ui.UiLogin;
import com.evnevia.xingdong.R;
import com.tencent.android.tpush.XGPushManager;

import java.util.Random;

import me.dalrovex.tools.util.ImageLoadHelper;
import me.dalrovex.tools.util.MeasureHelper;
import me.dalrovex.tools.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 星星头页
 */
public class UiStarDeatil extends BaseActivity {
	/**
	 * The views below are looked up in init, and the star fields are refilled by each update
	 * response.
	 */
	private TextView tvfans;
	private TextView tvhot;
	private View fm_l;
	private View ll_main;
	private View ll_inner;
	private Star star;
	private String starid;
	private View rl_title_1;
	/**
	 * The caller's list position, echoed back unchanged in finish so the caller can update that
	 * row.
	 */
	private int pos;
	private View iv_opt;
	@Override
	protected int getLayoutRes() {
		return R.layout.ui_star_detail;
	}

	@Override
	public void init() {
		initialize();
		if(getIntent().hasExtra("star")){
			star=(Star)getIntent().getSerializableExtra("star");
			// The passed star's img is cleared, so refreshBG uses only its back image until update
			// supplies full details.
			star.setImg(null);
		}
		if(getIntent().hasExtra("starid")){
			starid=getIntent().getStringExtra("starid");
		}
		// A full star object takes precedence over a bare starid extra.
		if(star!=null)starid=star.getId();
		pos=getIntent().getIntExtra("pos", 0);
		ll_main=findViewById(R.id.ll_main);
		fm_l=findViewById(R.id.fl_b);
		ll_inner=findViewById(R.id.ll_inner);
		rl_title_1=findViewById(R.id.rl_title_1);
		setOptListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The toggle works from the current local state. refreshStaredState right after
				// repaints that same state, because the request is asynchronous and only its
				// response changes the status.
				if(star==null)toast("正在加载中。。。");
				else{
					if(star.isFollowed())unfollow(star);
					else follow(star);
					refreshStaredState();
				}
			}
		});
		
		// Cached data is drawn immediately when available; otherwise the views stay in their
		// layout's default state until update succeeds.
		if(star!=null)refreshUi();
		update(true);
	}

	@Override
	public void update(boolean isShowLoading) {
		if(isShowLoading)showLoadBar();
		String info_tag = "StarFile";
		String info_url = "http://api.fanhub.example/index.php?m=api&c=star&a=starDetaill";
		JsonRequest infoRequest = new JsonRequest(Method.POST, info_url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						hideLoadBar();
						try{
							// The star is read from the first element of the "list" array. A
							// missing array or bad element throws, and the catch reports a format
							// error.
							String sss=response.optJSONArray("list").optString(0);
							Gson gson=new Gson();
							star=gson.fromJson(sss,Star.class);
							refreshUi();
						}catch (Exception e) {
                            e.printStackTrace();
                            toast("返回格式有误!");
                        }
					}
				}, new Response.ErrorListener() {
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
		// uid defaults to the device id and is replaced by the stored user id when one exists.
		infoRequest.put("uid", getImei());
		if(!StringUtil.isBlank(loadP("userid")))
			infoRequest.put("uid", loadP("userid"));
		infoRequest.put("starid", starid);
		MyApp.getInstance().addToRequestQueue(infoRequest, info_tag);
		
	}
	
	public void toCommunity(View v){
		goTo();
	}
	
	public void toJourney(View v){
		goTo();
	}
	
	/**
	 * toInfo, toVideo, toMirror and toFile each pass the loaded star to its sub-list and refuse
	 * while details are still null.
	 */
	public void toInfo(View v){
		if(star==null)toast("加载中..");
		else{
			Bundle b=new Bundle();
			b.putSerializable("star", star);
			overlay(UiSAList.class,b);
		}
	}
	public void toVideo(View v){
		if(star==null)toast("加载中..");
		else{
			Bundle b=new Bundle();
			b.putSerializable("star", star);
			overlay(UiSVList.class,b);
		}
	}
	
	public void toMusic(View v){
		goTo();
	}
	public void toFilm(View v){
		goTo();
	}
	public void toPerform(View v){
		goTo();
	}
	public void toMirror(View v){
		if(star==null)toast("加载中..");
		else{
			Bundle b=new Bundle();
			b.putSerializable("star", star);
			overlay(UiSMList.class,b);
		}
	}

	public void toFile(View v){
		if(star==null)toast("加载中..");
		else{
			Bundle b=new Bundle();
			b.putSerializable("star", star);
			overlay(UiFile.class,b);
		}
	}
	
	/**
	 * The community, journey, music, film and perform buttons only show a toast here.
	 */
	private void goTo(){
		toast("hello");
	}


	private void initialize() {
        tvfans=(TextView)findViewById(R.id.tv_fans);
        tvhot=(TextView)findViewById(R.id.tv_hot);
        iv_opt=findViewById(R.id.iv_opt);
        iv_bg=(ImageView)findViewById(R.id.iv_bg);
     

	}
	
	/**
	 * Requires star to be non-null; every caller checks that first or has just assigned it.
	 */
	private void refreshUi(){

        rl_title_1.setVisibility(View.VISIBLE);
        ll_inner.setVisibility(View.VISIBLE);
        tvfans.setVisibility(View.VISIBLE);
        tvhot.setVisibility(View.VISIBLE);
		
        tvfans.setText("粉丝:"+star.getFansCount());
        tvhot.setText("热度:"+star.getHot());
        setTitle(star.getName());
        refreshStaredState();
        refreshBG();

	}
	
	protected void follow(Star star) {
		// Without a stored user id, following opens the login screen in mode 1 instead of sending
		// a request.
		if(StringUtil.isBlank(loadP("userid"))){
			Bundle b=new Bundle();
			b.putInt("mode", 1);
			overlay(UiLogin.class, b);
		}else{
			showLoadBar();
			String index_tag = "Follow";
			String detail_url = "http://api.fanhub.example/index.php?m=api&c=star&a=followStar";
			JsonRequest indexRequest = new JsonRequest(Method.POST, detail_url,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							hideLoadBar();
							String ss=response.optString("status");
							try{
								if("1".equals(ss)){
									// On status "1" the star is marked followed and its name is
									// registered as a push tag.
									star.setStatus("1");
									if(!StringUtil.isBlank(star.getName())){
										xGsetTag(UiStarDeatil.this,star.getName());
									}
								}else{
									// Any other status shows the raw response and leaves the
									// follow state unchanged.
									toast(response.toString());
								}
								
								refreshUi();
							}catch (Exception e) {
	                            e.printStackTrace();
	                            toast("返回格式有误!");
	                        }

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							hideLoadBar();
	                        if (error.getCause() instanceof JsonSyntaxException||error.getCause() instanceof JSONException) {
	                            toast(getString(R.string.jsonerr));
	                        } else {
	                            toast(getString(R.string.networkerr));
	                        }
						}
					});
			if(!StringUtil.isBlank(loadP("userid")))
				indexRequest.put("uid", loadP("userid"));
			indexRequest.put("starid", star.getId());
			MyApp.getInstance().addToRequestQueue(indexRequest, index_tag);
		}


	}
	
	protected void unfollow(Star star) {
		showLoadBar();
		String index_tag = "UnFollow";
		String detail_url = "http://api.fanhub.example/index.php?m=api&c=star&a=unfollowStar";
		JsonRequest indexRequest = new JsonRequest(Method.POST, detail_url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						hideLoadBar();
						String ss=response.optString("status");
						try{
							if("1".equals(ss)){
								// Unfollowing removes the same push tag, with spaces stripped from
								// the name.
								star.setStatus("0");
								if(!StringUtil.isBlank(star.getName())){
									XGPushManager.deleteTag(UiStarDeatil.this, star.getName().replaceAll(" ", ""));
								}
							}else{
								toast(response.toString());
							}
							
							refreshUi();
						}catch (Exception e) {
                            e.printStackTrace();
                            toast("返回格式有误!");
                        }

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoadBar();
                        if (error.getCause() instanceof JsonSyntaxException||error.getCause() instanceof JSONException) {
                            toast(getString(R.string.jsonerr));
                        } else {
                            toast(getString(R.string.networkerr));
                        }
					}
				});
		if(!StringUtil.isBlank(loadP("userid")))
			indexRequest.put("uid", loadP("userid"));
		indexRequest.put("starid", star.getId());
		MyApp.getInstance().addToRequestQueue(indexRequest, index_tag);
	
	}

	private void refreshStaredState(){
		if(star.isFollowed())iv_opt.setBackgroundResource(R.drawable.xd_navstar2);
		else iv_opt.setBackgroundResource(R.drawable.xd_navstar1);
	}
	
	int titleHeight=-1;
	int bottomHeight=-1;
	int screenWidth=-1;
	int screenHeight=-1;
	
	int res=new Random().nextInt(3);
	private ImageView iv_bg;
	
	/**
	 * Screen and bar sizes are measured once and cached in the -1 sentinel fields. The scale s is
	 * the smaller bitmap-to-screen ratio; e.g. a 540x960 bitmap on 1080x1920 gives s=0.5, so a
	 * 147px title band maps to 73 bitmap rows.
	 */
	public void blur(Bitmap bitmap){
		if(screenWidth==-1)screenWidth=MeasureHelper.getInstance(this).getScreenWidth();
		if(screenHeight==-1)screenHeight=MeasureHelper.getInstance(this).getScreenHeight();
		if(titleHeight==-1)titleHeight=(int)MeasureHelper.convertDpToPixel(49, this);
		if(bottomHeight==-1)bottomHeight=(int)MeasureHelper.convertDpToPixel(150, this);
	    

	    int w=bitmap.getWidth();
	    int h=bitmap.getHeight();
	    
	    double s1=w*1.0/screenWidth;
	    double s2=h*1.0/screenHeight;
	    double s=Math.min(s1, s2);
	    
	    int h1=(int)(titleHeight*s);
	    int h2=(int)((screenHeight-bottomHeight)*s);
	    int h3=(int)(bottomHeight*s);
	}
	

	

	public void refreshBG(){
		String face_url="";
		// The back image overrides img when both are present; if neither is set, an empty URL is
		// passed.
		if(!StringUtil.isBlank(star.getImg()))face_url=star.getImg();
		if(!StringUtil.isBlank(star.getBackImage()))face_url=star.getBackImage();

		ImageLoadHelper.displayImage(face_url, iv_bg);

	}
	
	@Override
	public void finish() {
		Intent data=new Intent();
		// A result is set only once star details exist; otherwise the caller receives the default
		// cancelled result.
		if(star!=null){
			data.putExtra("state", star.getStatus());
			data.putExtra("pos", pos);
			setResult(Activity.RESULT_OK, data);
		}
		super.finish();
	}
}
