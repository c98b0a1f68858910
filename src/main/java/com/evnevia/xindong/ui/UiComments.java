/*
 * Shows the comment list for one item, identified by the aid and optional type intent extras, and
 * lets a logged-in user post a new comment. init sets up the list header and footer and a
 * swipe-to-close gesture, then calls update. update posts a page-1 list request; responseListener
 * stores the parsed comments and refreshUi binds them. Posting goes through sendComment, whose
 * listener may offer a reward dialog and reloads the list on success. inputState and returnList
 * toggle the input panel and keep isInputShow in step with it; the back key closes the panel
 * before leaving the screen.
 */
package com.evnevia.xindong.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;
import com.evnevia.xindong.base.BaseActivity;
import com.evnevia.xindong.base.MyApp;
import com.evnevia.xindong.entity.Comment;
import com.evnevia.xindong.sync.JsonRequest;
import com.evnevia.xindong.util.JsonUtils;
import com.evnevia.xindong.util.StringUtils;
import com.evnevia.xingdong.R;

import java.util.List;

import me.dalrovex.tools.base.CommonAdapter;
import me.dalrovex.tools.util.ImageLoadHelper;
import me.dalrovex.tools.util.StringUtil;
import me.dalrovex.tools.util.ViewHolder;
import me.dalrovex.tools.widget.WeListView;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class UiComments extends BaseActivity {
	private ListView lv_comment;
	private CommonAdapter<Comment> contentCommonAdapter;
	private List<Comment> comments;
	private String aid;
	private Button btn_more;
	private TableRow tr_layout;
	private EditText et_input;
	private LinearLayout ll_layout;
	private View curtain;
	private boolean isInputShow;
	private InputMethodManager imm;
	private View mheader;
	/**
	 * Defaults to "1" and is replaced only when the launching intent carries a type extra; it is
	 * sent with both the list request and the post request.
	 */
	private String type = "1";
	private View mfooter;
	private GestureDetector mGestureDetector;// 手势识别

	@Override
	protected int getLayoutRes() {
		return R.layout.ui_comments;
	}

	@SuppressLint("InflateParams")
	@Override
	protected void init() {
		initialize();
		LayoutInflater inflater = LayoutInflater.from(this);
		// Header and footer are added here, before refreshUi sets the adapter; the footer's
		// btn_more text reports whether any comments came back.
		mheader = inflater.inflate(R.layout.header_comments, null);
		mfooter = inflater.inflate(R.layout.foot_comment, null);
		lv_comment.addHeaderView(mheader);
		lv_comment.addFooterView(mfooter);
		btn_more = (Button) mfooter.findViewById(R.id.btn_more);
		btn_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		aid = getIntent().getStringExtra("aid");
		if (getIntent().hasExtra("type"))
			type = getIntent().getStringExtra("type");

		mGestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// Closes the screen on a mostly rightward fling. Horizontal speed must
						// exceed 1.3 times the vertical speed, the finger must travel over 150 px
						// right, and the move must be more horizontal than vertical. For example,
						// velocityX 1300 and velocityY 800 give 1.625, which passes the first
						// test.
						if (velocityX / Math.abs(velocityY) > 1.3
								&& e2.getRawX() - e1.getX() > 150
								&& e2.getRawX() - e1.getRawX() > Math.abs(e2
										.getRawY() - e1.getRawY())) {
							finish();
							return true;
						}

						return super.onFling(e1, e2, velocityX, velocityY);
					}
				});
		update(true);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch reaches the detector before normal dispatch, so a fling is seen even over
		// the list; the detector's result is ignored, so child views still get the event.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	private void initialize() {
		lv_comment = (ListView) findViewById(R.id.lv_comment);
		lv_comment.setDivider(null);
		curtain = findViewById(R.id.curtain);
		ll_layout = (LinearLayout) findViewById(R.id.ll_layout);
		et_input = (EditText) findViewById(R.id.et_input);
		tr_layout = (TableRow) findViewById(R.id.tr_layout);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

	@Override
	protected void update(boolean isShowLoading) {
		if (isShowLoading)
			showLoadBar();
		// Always asks for page 1, so each update replaces the shown list rather than appending to
		// it.
		commentsRequest("1");
	}

	private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			hideLoadBar();
			// The fetched list replaces the field wholesale. The footer reads "no comments yet"
			// for an empty result and "no more" otherwise.
			comments = JsonUtils.getComments(response);
			if (comments.size()==0)
				btn_more.setText("暂时没有评论");
			else
				btn_more.setText("没有更多了");
			refreshUi();
		}
	};
	private Response.Listener<JSONObject> sendListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			hideLoadBar();
			// status is parsed only after the reward check, so the reward dialog can appear
			// whatever the status. A missing or non-numeric status falls into the catch and shows
			// the format-error toast.
			String ss = response.optString("status");
			try {
				String reward=response.optString("reward");
				// A reward of "8" opens a dialog whose confirm button opens UiReward with the
				// returned rewardUrl and type "1"; cancel only dismisses it.
				if("8".equals(reward)){
					final String rewardUrl=response.optString("rewardUrl");
					String title=response.optString("title");
					final AlertDialog dialog = new AlertDialog.Builder(UiComments.this)  
					.setMessage("\n"+title+"\n")  
					.setPositiveButton("确认",  new DialogInterface.OnClickListener() {  
						    @Override  
						    public void onClick(DialogInterface dialogInterface, int i) {  
							Bundle params=new Bundle();
							params.putString("url", rewardUrl);
							params.putString("type","1");
							    overlay(UiReward.class, params);
						    }  
						  }).setNegativeButton("取消", null).create();
					dialog.show();
				}
				int status = Integer.parseInt(ss);
			// A positive status reloads the list with the loading bar, so the new comment shows
			// up; zero or negative toasts a failure.
			if (status > 0) {
					update(true);
					toast("评论成功");
				} else {
					toast("评论失败~");
				}
			} catch (Exception e) {
				e.printStackTrace();
				toast("返回格式有误!");
			}
		}
	};
	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			hideLoadBar();
			// JSON parse failures get the jsonerr message; any other cause gets networkerr.
			if (error.getCause() instanceof JsonSyntaxException
					|| error.getCause() instanceof JSONException)
				toast(getString(R.string.jsonerr));
			else
				toast(getString(R.string.networkerr));
		}
	};

	/**
	 * 评论列表
	 * 
	 * @param page
	 */
	private void commentsRequest(String page) {
		// List and post requests share the "comments" tag in the app-wide request queue.
		String comment_tag = "comments";
		String comments_url = "http://api.comments-host.example/index.php?m=api&c=comment&a=commentList";
		JsonRequest commentsRequest = new JsonRequest(Request.Method.POST,
				comments_url, responseListener, errorListener);
		commentsRequest.put("type", type);
		commentsRequest.put("page", page);
		commentsRequest.put("aid", aid);
		MyApp.getInstance()
				.addToRequestQueue(commentsRequest, comment_tag);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open input panel and consumes the key; only when the panel is
		// hidden does the screen handle back normally.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isInputShow) {
				returnList();
			} else {
				return super.onKeyDown(keyCode, event);
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onClick(View v) {
		// Dispatches clicks by view id; ids not listed here do nothing.
		switch (v.getId()) {
		case R.id.curtain:
			returnList();
			break;

		case R.id.btn_input_ok:
			sendComment();
			break;

		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_input:
			inputState();
			break;
		default:
			break;
		}
	}

	private void sendComment() {
		// A null or empty saved userid sends the user to UiLogin with mode 4 instead of posting.
		String uid = loadP("userid");
		if (uid != null && !"".equals(uid)) {

			String comment = et_input.getText().toString();
			// returnList clears et_input, so the text must be read before this call.
			returnList();
			showLoadBar();
			String comment_tag = "comments";
			String comments_url = "https://api.comments-host.example/index.php?m=api&c=comment&a=addComment";
			JsonRequest commentRequest = new JsonRequest(Request.Method.POST,
					comments_url, sendListener, errorListener);
			commentRequest.put("aid", aid);
			commentRequest.put("comment", comment);
			// uid starts as the device id from getImei and is replaced by the saved userid
			// whenever StringUtil.isBlank says it is not blank.
			commentRequest.put("uid", getImei());
			if(!StringUtil.isBlank(loadP("userid")))
				commentRequest.put("uid", loadP("userid"));
			commentRequest.put("type", type);
			MyApp.getInstance().addToRequestQueue(
					commentRequest, comment_tag);
		} else {

			Intent intent = new Intent(this, UiLogin.class);
			Bundle bundle = new Bundle();
			bundle.putInt("mode", 4);
			intent.putExtras(bundle);
			startActivity(intent);

		}
	}

	private void inputState() {
		// Swaps the bottom bar for the input panel and the curtain behind it, then forces the
		// keyboard open. isInputShow records this, so back and returnList can undo it.
		tr_layout.setVisibility(View.GONE);
		ll_layout.setVisibility(View.VISIBLE);
		curtain.setVisibility(View.VISIBLE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_NOT_ALWAYS);
		et_input.setFocusable(true);
		et_input.setFocusableInTouchMode(true);
		et_input.requestFocus();
		isInputShow = true;
	}

	/**
	 * 把评论和输入框隐藏 把详情的“评论”和“投稿”按钮显示
	 */
	private void returnList() {
		// Clears the draft, so unsent text is lost whenever the panel closes.
		et_input.setText("");
		ll_layout.setVisibility(View.GONE);
		curtain.setVisibility(View.GONE);
		// 查看当前输入法（键盘）是不是处于激活状态
		if (isInputShow)
			imm.hideSoftInputFromWindow(et_input.getWindowToken(), 0);
		tr_layout.setVisibility(View.VISIBLE);
		isInputShow = false;
	}

	/**
	 * 改变UI
	 */
	private void refreshUi() {
		// The adapter is built once; later loads only swap its items, so the header and footer
		// stay attached.
		if (contentCommonAdapter == null) {
			contentCommonAdapter = new CommonAdapter<Comment>(this,
					comments,
					R.layout.item_comment) {

				@Override
				public void convert(View convertView, final Comment item,
						int position) {

					ImageView iv_face = ViewHolder.get(convertView,
							R.id.iv_face);
					TextView tv_name = ViewHolder.get(convertView,
							R.id.tv_name);
					TextView tv_date = ViewHolder.get(convertView,
							R.id.tv_date);
					TextView tv_content = ViewHolder.get(convertView,
							R.id.tv_content);
					Button btn_reply = ViewHolder.get(convertView,
							R.id.btn_reply);
					WeListView wlv = ViewHolder.get(convertView,
							R.id.lv_com);

					// The last row shows underline2 instead of underline, giving the final comment
					// a different bottom line.
					if (position == (getCount() - 1)) {
						ViewHolder.get(convertView, R.id.underline)
								.setVisibility(View.GONE);
						ViewHolder.get(convertView, R.id.underline2)
								.setVisibility(View.VISIBLE);
					} else {
						ViewHolder.get(convertView, R.id.underline)
								.setVisibility(View.VISIBLE);
						ViewHolder.get(convertView, R.id.underline2)
								.setVisibility(View.GONE);
					}
					if (item != null) {
						Log.i("UiComments", item.toString());
						tv_name.setText(item.getUser_nickname());
						tv_date.setText(StringUtils.getTime(item
								.getCreatedate()));
						tv_content.setText(item.getComment());
						ImageLoadHelper.displayRoundAvatar(item.getUser_pic_url(),iv_face);
						btn_reply.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								inputState();
								// Reply opens the input panel prefilled with "//回复 " ("reply")
								// plus the author's name and comment, quoting the comment being
								// answered.
								et_input.setText("//回复 "
										+ item.getUser_nickname()
										+ ":" + item.getComment());
							}
						});
					}
					// Nested replies are hidden when the total is "0", or when the relevance
					// string is empty or the literal text "null"; otherwise they are parsed and
					// shown.
					if ("0".equals(item.getRelevanceTotal())
							|| "".equals(item.getRelevance())
							|| "null".equals(item.getRelevance())) {
						wlv.setVisibility(View.GONE);
					} else {
						setRelevance(wlv, item.getRelevance());
					}
				}

				// Parses the relevance string into reply comments and gives the nested list a
				// fresh adapter each time the row is bound; an empty parse leaves the nested list
				// untouched.
				private void setRelevance(WeListView wlv, String relevance) {
					List<Comment> crs = JsonUtils
							.getCommentRelevance(relevance);
					if (crs.size() != 0) {
						wlv.setVisibility(View.VISIBLE);
						CommonAdapter<Comment> xlvCommonAdapter = new CommonAdapter<Comment>(
								UiComments.this, crs,
								R.layout.item_comment_relevance) {

							@Override
							public void convert(View convertView, Comment item,
									int position) {
								TextView tv_name = (TextView) convertView
										.findViewById(R.id.tv_name);
								TextView tv_time = (TextView) convertView
										.findViewById(R.id.tv_time);
								TextView tv_content = (TextView) convertView
										.findViewById(R.id.tv_content);
								tv_name.setText(item.getUser_nickname());
								// Replies show the result of getDate, while top-level rows use
								// getTime.
								tv_time.setText(StringUtils.getDate(item
										.getCreatedate()));
								tv_content.setText("回复"
										+ Html.fromHtml("<font color="
												+ "#ff406392" + ">"
												+ item.getRepalyName() + "</font>")
										+ ":" + item.getComment());
							}
						};
						wlv.setAdapter(xlvCommonAdapter);
					}
				}
			};
			lv_comment.setAdapter(contentCommonAdapter);
		} else {
			contentCommonAdapter.setItems(comments);
		}
	}

}
