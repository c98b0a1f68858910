/*
 * Lets the user write a comment on an item given by the launching intent and posts it to the
 * server. init binds the views, reads the "append", "aid" and "type" extras, and wires the
 * title-bar action to comment(). comment() rejects blank text, shows the load bar and queues a
 * POST. A positive "status" in the response ends the screen with RESULT_OK and the posted text;
 * any other outcome keeps the screen open with a toast.
 */
package com.evnevia.xindong.ui;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;
import com.evnevia.xindong.base.BaseActivity;
import com.evnevia.xindong.base.MyApp;
import com.evnevia.xindong.sync.JsonRequest;
import com.evnevia.xingdong.R;

import me.dalrovex.tools.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UiToComment extends BaseActivity {
	private EditText edtcomment;
	/**
	 * Both come from the launching intent in init and are sent unchanged with every post; they are
	 * null when the extras are absent.
	 */
	private String aid, type;

	@Override
	protected int getLayoutRes() {
		return R.layout.ui_to_comment;
	}

	private CheckBox cbwechat, cbweibo, cbqq, cbrenren, cbdouban;

	@Override
	public void init() {
		setTitle("评论");
		// Must run before the extras are applied, because the prefilled text is written into
		// edtcomment.
		initialize();
		String append = getIntent().getStringExtra("append");
		aid = getIntent().getStringExtra("aid");
		type = getIntent().getStringExtra("type");
		if (!StringUtil.isBlank(append)) {
			edtcomment.setText(append);
			// Puts the cursor before the prefilled text, so typing starts in front of it.
			edtcomment.setSelection(0);
		}
		setTvOpt("发表");
		setOptListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				comment();
			}
		});
	}

	private void comment() {
		final String comment = edtcomment.getText().toString();
		// Blank text sends no request and only shows a toast.
		if (StringUtil.isBlank(comment)) {
			toast("评论不能为空");
		} else {

			showLoadBar();
			String index_tag = "Comment";
			String detail_url = "https://api.app.example/index.php?m=api&c=comment&a=addComment";
			JsonRequest indexRequest = new JsonRequest(Request.Method.POST,
					detail_url, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							hideLoadBar();
							// The server reports success through "status". A value above 0 closes
							// the screen with RESULT_OK. A status of 0 or below leaves the screen
							// open and shows the failure toast. A missing or non-numeric status makes
							// parseInt throw, and the catch shows it too.
							String ss = response.optString("status");
							try {
								int st = Integer.parseInt(ss);
								if (st > 0) {
									toast("评论成功~");
									Intent data = new Intent();
									// The caller that started this screen for a result gets the
									// posted text back under this key.
									data.putExtra("RRRRRSSSSSS", comment);
									setResult(RESULT_OK, data);
									finish();
								} else {
									toast("评论失败~");
								}
							} catch (Exception e) {
								try {
									toast("评论失败~");
									e.printStackTrace();
								} catch (Exception e2) {
									e2.printStackTrace();
									toast("返回格式有误!");
								}

							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							hideLoadBar();
							// A parse failure inside Volley is told apart from a transport failure
							// by its cause, and each gets its own message.
							if (error.getCause() instanceof JsonSyntaxException
									|| error.getCause() instanceof JSONException) {
								toast(getString(R.string.jsonerr));
							} else {
								toast(getString(R.string.networkerr));
							}
						}
					});
			// uid is sent only when a user id is saved; otherwise the request goes out without it.
			if (!StringUtil.isBlank(loadP("userid"))) {
				indexRequest.put("uid", loadP("userid"));
			}
			indexRequest.put("comment", comment);
			indexRequest.put("aid", aid);
			indexRequest.put("type", type);

			MyApp.getInstance().addToRequestQueue(indexRequest, index_tag);
		}
	}

	@Override
	public void update(boolean isShowLoading) {

	}

	private void initialize() {
		edtcomment = (EditText) findViewById(R.id.edt_comment);
		cbwechat = (CheckBox) findViewById(R.id.cb_wechat);
		cbweibo = (CheckBox) findViewById(R.id.cb_weibo);
		cbqq = (CheckBox) findViewById(R.id.cb_qq);
		cbrenren = (CheckBox) findViewById(R.id.cb_renren);
		cbdouban = (CheckBox) findViewById(R.id.cb_douban);
	}

}
