/*
 * Confirms a user's profile after sign-in. It prefills the nickname and the round avatar from
 * intent extras or stored preferences. The title-bar "确定" action posts the edited name, together
 * with the stored openid, token, type, sex and face URL, to the member login endpoint. Statuses
 * -1, -2 and -3 each show their own toast. Any other status parses the first memberInfo element
 * into Me, registers its user id with MyApp, saves the user fields to preferences and returns the
 * entered name as the activity result.
 */
package com.evnevia.xindong.ui.me;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evnevia.xindong.base.BaseActivity;
import com.evnevia.xindong.base.MyApp;
import com.evnevia.xindong.entity.Me;
import com.evnevia.xindong.sync.JsonRequest;
import com.evnevia.xindong.ui.UiMain;
import com.evnevia.xingdong.R;

import me.dalrovex.tools.util.DebugLog;
import me.dalrovex.tools.util.DeviceUtil;
import me.dalrovex.tools.util.ImageLoadHelper;
import me.dalrovex.tools.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UiModifyNickName extends BaseActivity {

	private TextView tv_tips;
	private ImageView iv_face;
	private EditText edt_nickname;
	private String uname,oldNickName;
	private String face,sex,token,openid,type;
	/**
	 * Comes from the "mode" extra (default 3) or the stored "mode" preference; after a successful
	 * request, 2 opens UiMain and any other value just finishes.
	 */
	private int mode;
	
	@Override
	protected int getLayoutRes() {
		return R.layout.ui_modify_nickname;
	}

	@Override
	public void init() {
		setTitle("确认资料");
		setTvOpt("确定");
		setOptListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				login();
			}
		});

		// UiModify hands these in its extras; the login screen leaves them in the preferences
		oldNickName=getIntent().hasExtra("oldNickName")?getIntent().getStringExtra("oldNickName"):loadP("nickname");
		face=getIntent().hasExtra("face")?getIntent().getStringExtra("face"):loadP("face");
		openid=loadP("openid");
		sex=loadP("sex");
		token=loadP("token");
		type=loadP("type");
		// Without the extra, the stored preference must parse as an integer, or Integer.parseInt
		// throws here.
		mode=getIntent().hasExtra("mode")?getIntent().getIntExtra("mode",3):Integer.parseInt(loadP("mode"));
		
		
		iv_face = (ImageView) findViewById(R.id.iv_face);
		edt_nickname = (EditText) findViewById(R.id.edt_nickname);
		tv_tips = (TextView) findViewById(R.id.tv_tips);

		edt_nickname.setText(oldNickName);
		ImageLoadHelper.displayRoundAvatar( face ,iv_face);
	}

	private void checkName() {
		String nickname = edt_nickname.getText().toString();
		if (StringUtil.isBlank(nickname)) {
			toast("用户名不能为空");
		}
	}

	private void login() {
		String login_tag = "Info";
		String login_url = "https://api.app.example/index.php?m=api&c=member&a=login";
		// Read at tap time and kept in a field so the success callback can put the same text into
		// the result intent.
		uname=edt_nickname.getText().toString();
		
	JsonRequest loginRequest = new JsonRequest(Method.POST, login_url,new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				hideLoadBar();
            DebugLog.i("Info:https://api.app.example/index.php?m=api&c=member&a=login");
					
					// optInt yields 0 when "status" is absent, so such a response takes the
					// success branch.
					int status = response.optInt("status");

					//用户名错误
					if (-1 == status) {
						toast("用户名应由中文、英文、数字组成");
					}
					//用户名不可用
					else if (-2 == status) {
						toast("用户名不可用");
					}
					//用户名已存在
					else if (-3 == status) {
						toast("用户名已存在");

					} else {
						// A missing array (null), an empty one or a Gson mismatch throws inside
						// the try and ends in the catch's toast.
						JSONArray jsonArray = response.optJSONArray("memberInfo");
						try {
							String m=jsonArray.get(0).toString();
							Me me = new Gson().fromJson(m, Me.class);
							MyApp.reg(me.getUserid());
							//保存用户信息
							saveP("userid", me.getUserid());
							saveP("username", me.getUser_nickname());
							saveP("userface", me.getUser_pic_url());
							saveP("password", me.getPassword());
							saveP("hasSetTag", "0");
							// The result carries the name the user typed, not the nickname
							// returned in memberInfo.
							setResult(RESULT_OK, new Intent().putExtra("nickname", uname));
							toast("注册成功");
							if(mode==2)
							{
								forward(UiMain.class);
							}else{
								finish();
							}
						} catch (Exception e) {
							hideLoadBar();
							e.printStackTrace();
							toast("返回格式有误,请退出重新登录");

						}

					}
				
					
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				hideLoadBar();
				// Parse failures arrive wrapped as the VolleyError's cause and get the JSON error
				// text; every other failure gets the network error text.
				if  ((arg0.getCause() instanceof JsonSyntaxException) || (arg0.getCause() instanceof JSONException)) {
					toast(getString(R.string.jsonerr));
				} else {
					toast(getString(R.string.networkerr));
				}
			}
		});

		// Accepts one or more CJK ideographs in U+4E00–U+9FA5 or word characters (letters, digits,
		// underscore): "小明_01" passes, while "a b" fails on the space and "" fails because of the
		// +.
		if(!uname.matches("[\u4e00-\u9fa5\\w]+"))
		{
			toast("用户名应由中文、英文、数字组成");
			
		}else{
		loginRequest.put("type", type);
		loginRequest.put("imei", DeviceUtil.getImei(this));
		// "nickname" sends the originally prefilled name, while "uname" sends the edited one.
		loginRequest.put("nickname", oldNickName);
		loginRequest.put("uname", uname);
		loginRequest.put("token", token);
		loginRequest.put("openid",openid);
		loginRequest.put("v","0.9.2");
		
		// Maps "男" to "1" and "女" to "2", and sends anything else unchanged; the field is
		// overwritten, so a second tap sends the already mapped value as is.
		if("男".equals(sex))
		{
			sex="1";
		}else if("女".equals(sex)){
			sex="2";
		}
		loginRequest.put("sex",sex);
		loginRequest.put("url",face);
		//请求登陆
		
            DebugLog.i("Info SEND:https://api.app.example/index.php?m=api&c=member&a=login");
		// The request goes out under tag "Info"; the loading bar shown next is hidden by both the
		// success and error callbacks.
		MyApp.getInstance().addToRequestQueue(loginRequest, login_tag);
		showLoadBar();
		toast("努力注册中");
		}
	}

	

	@Override
	public void update(boolean isShowLoading) {

	}
}
