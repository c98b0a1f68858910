/*
 * Star search screen: each non-blank text change fetches suggestions into the input's drop-down,
 * while the option button, the keyboard search action or a tapped suggestion runs a full search
 * that fills the list. Each result row can follow or unfollow a star through the backend, which
 * updates that row's status in the shared stars list and the push tag for the star's name, then
 * re-renders. Tapping a row opens the detail screen with request code 1024, and its result writes
 * the returned state back into stars at the passed position. The "fromItem" tag on the input
 * suppresses one suggestion request after a suggestion is chosen.
 */
package com.evnevia.xindong.ui.stars;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.evnevia.xindong.base.BaseActivity;
import com.evnevia.xindong.base.MyApp;
import com.evnevia.xindong.entity.Star;
import com.evnevia.xindong.sync.JsonRequest;
import com.evnevia.xindong.ui.UiLogin;
import com.evnevia.xingdong.R;
import com.tencent.android.tpush.XGPushManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.dalrovex.tools.base.CommonAdapter;
import me.dalrovex.tools.base.CommonAdapter2;
import me.dalrovex.tools.util.DebugLog;
import me.dalrovex.tools.util.MeasureHelper;
import me.dalrovex.tools.util.StringUtil;
import me.dalrovex.tools.util.ViewHolder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONException;
import org.json.JSONObject;

public class UiStarSearch extends BaseActivity {
	/**
	 * Last query sent to the server; every search path sets it from the input text, and search()
	 * re-reads the input anyway.
	 */
	private String keywords = null;
	/**
	 * Current result list, replaced wholesale by each search response and indexed by position in
	 * follow, unfollow and onActivityResult, so its order must match the adapter's rows.
	 */
	List<Star> stars;
	CommonAdapter<Star> starCommonAdapter;
	PullToRefreshListView prlv;
	TextView emptyView;
	AutoCompleteTextView edt_search;
	/**
	 * Created with no looper argument, so it runs on the activity's main thread; each message
	 * carries one keyword and starts a suggestion request at once, with no delay.
	 */
	Handler searchHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			String keyword = null;
			keyword = (String) msg.obj;
			DebugLog.i("keyword:" + keyword);
			tips(keyword);

		}
	};
	View tipsView;
	/**
	 * Suggestion results, kept apart from stars so suggestions never disturb the result list.
	 */
	List<Star> tipsStars;
	CommonAdapter2<Star> tipsCommonAdapter;

	@Override
	protected int getLayoutRes() {
		return R.layout.ui_star_search;
	}

	@Override
	protected void init() {

		// The option button and the keyboard search action follow the same rule: blank text only
		// shows a prompt toast, otherwise a full search runs.
		setOptListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				keywords = edt_search.getText().toString();
				if (StringUtil.isBlank(keywords)) {
					toast("请输入明星名字");
				} else {
					search();
				}
			}
		});

		prlv = (PullToRefreshListView) this.findViewById(R.id.prlv);
		// DISABLED turns off both pull directions on the list.
		prlv.setMode(Mode.DISABLED);
		prlv.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadmore(false);
			}
		});

		edt_search = (AutoCompleteTextView) findViewById(R.id.edt_search);
		edt_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A suggestion tap sets this tag before writing the name into the box. The tag is
				// cleared here and that one change is skipped, so picking a suggestion does not
				// fetch suggestions for itself.
				if ("fromItem".equals(edt_search.getTag())) {
					edt_search.setTag(null);
				} else {
					String keyword = s.toString();
					// Blank text sends nothing, so clearing the box leaves the previous drop-down
					// data in place.
					if (StringUtil.isBlank(keyword)) {
					} else {
						Message msg = new Message();
						msg.obj = keyword;
						searchHandler.sendMessage(msg);
					}
				}
			}
		});
		edt_search.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean isDone = false;
				// Accepts either the IME search action or a hardware Enter key. Returning true
				// consumes the event; any other key is left to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					isDone = true;
					keywords = edt_search.getText().toString();
					if (StringUtil.isBlank(keywords)) {
						toast("请输入明星名字");
					} else {
						search();
					}
				}
				return isDone;
			}
		});
		edt_search.setDropDownHeight(LayoutParams.WRAP_CONTENT);
		// Threshold 1 lets the drop-down show after a single typed character.
		edt_search.setThreshold(1);
	}

	/**
	 * Runs a full search for the current input text, replaces stars with the server's list field
	 * and re-renders. For example, typing a name and pressing search posts starName with that text
	 * plus a uid.
	 */
	private void search() {
		if (edt_search != null) {
			edt_search.dismissDropDown();
		}
		keywords = edt_search.getText().toString();
		showLoadBar();
		String info_tag = "StarSearch";
		String info_url = "http://api.starapp.example/index.php?m=api&c=star&a=searchStar";
		JsonRequest infoRequest = new JsonRequest(Request.Method.POST, info_url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideLoadBar();
				try {
					// The list field is parsed by Gson as a JSON array of Star. Any parse failure
					// shows a format-error toast instead of refreshing.
					String ss = response.optString("list");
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
				// Volley errors caused by JSON parsing get the JSON error message; everything
				// else, timeouts included, gets the network error message.
				if (error.getCause() instanceof JsonSyntaxException || error.getCause() instanceof JSONException) {
					toast(getString(R.string.jsonerr));
				} else {
					toast(getString(R.string.networkerr));
				}
			}
		});
		// uid defaults to the device id and is overwritten by the stored user id whenever one is
		// saved.
		infoRequest.put("uid", getImei());
		if (!StringUtil.isBlank(loadP("userid")))
			infoRequest.put("uid", loadP("userid"));
		infoRequest.put("starName", keywords);
		MyApp.getInstance().addToRequestQueue(infoRequest, info_tag);
	}

	/**
	 * Builds the adapter on the first call and binds it to the list. Later calls only pass the
	 * current stars to setItems, substituting an empty list for null so the rows clear.
	 */
	private void refreshUi() {
		if (starCommonAdapter == null) {
			// 设置adapter
			starCommonAdapter = new CommonAdapter<Star>(this, stars, R.layout.item_stars) {
				@Override
				public void convert(View convertView, final Star item, final int position) {
					ViewHolder.get(convertView, R.id.ll_1).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							Bundle params = new Bundle();
							params.putSerializable("star", item);
							params.putInt("pos", position);
							// Request code 1024 ties the detail screen's result back to
							// onActivityResult, which uses pos to find the row.
							overlayForResult(UiStarDeatil.class, 1024, params);
						}
					});
					ViewHolder.setText(convertView, R.id.tv_star_name, item.getName());
					ViewHolder.setText(convertView, R.id.tv_hot, "热度:" + item.getHot());
					ViewHolder.setAvatar(convertView, R.id.iv_star_face, item.getImg());
					ImageView iv_follow = ViewHolder.get(convertView, R.id.iv_follow);
					// Status "1" means followed and picks the followed icon; any other value, null
					// included, shows the add icon.
					iv_follow.setImageResource(getResource("1".equals(item.getStatus())));
					iv_follow.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The action is chosen from the item's status at tap time, so tapping
							// a followed star unfollows it.
							if ("1".equals(item.getStatus())) {
								unfollow(item, position);
							} else {
								follow(item, position);
							}
						}

					});
					final View v = ViewHolder.get(convertView, R.id.vvvdiv);
					// The last row's divider spans the full width. Every other row's divider is
					// inset 18dp on both sides, converted to pixels for this screen.
					if (position == stars.size() - 1) {
						LayoutParams params = (LayoutParams) v.getLayoutParams();
						params.setMargins(0, params.topMargin, 0, params.bottomMargin);
					} else {
						LayoutParams params = (LayoutParams) v.getLayoutParams();
						int mm18 = (int) MeasureHelper.convertDpToPixel(18, UiStarSearch.this);
						params.setMargins(mm18, params.topMargin, mm18, params.bottomMargin);
					}
				}

				private int getResource(boolean isFollowed) {
					return isFollowed ? R.drawable.xd_stars_addstarsok : R.drawable.xd_stars_addstarsno;
				}
			};
			prlv.setAdapter(starCommonAdapter);
		} else {
			if (stars == null) {
				stars = new ArrayList<Star>();
			}
			starCommonAdapter.setItems(stars);
		}
		// The empty view is created once and added to the list's parent, and setEmptyView shows it
		// only when the adapter has no rows.
		if (emptyView == null) {
			emptyView = new TextView(this);
			emptyView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			emptyView.setGravity(Gravity.CENTER);
			emptyView.setText("暂无内容");
			emptyView.setPadding(0, 20, 0, 20);
			emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			emptyView.setVisibility(View.GONE);
			((ViewGroup) prlv.getParent()).addView(emptyView);
			prlv.setEmptyView(emptyView);
		}
	}

	/**
	 * Fetches suggestions for ks from the search endpoint under its own tag. Cancelling that tag
	 * first leaves only the newest request pending, so typing three letters quickly leaves only
	 * the third request able to deliver. Caching is off, so each prefix is fetched fresh.
	 */
	private void tips(String ks) {
		String info_tag = "StarSearch123";
		String info_url = "http://api.starapp.example/index.php?m=api&c=star&a=searchStar";
		JsonRequest infoRequest = new JsonRequest(Request.Method.POST, info_url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					String ss = response.optString("list");
					Type type = new TypeToken<List<Star>>() {
					}.getType();
					tipsStars = new Gson().fromJson(ss, type);
					// An empty or null result leaves the current drop-down as it was rather than
					// showing an empty one.
					if (tipsStars != null && tipsStars.size() > 0) {
						showTips();
					}
				} catch (Exception e) {
					e.printStackTrace();
					toast("返回格式有误!");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				if (error.getCause() instanceof JsonSyntaxException || error.getCause() instanceof JSONException) {
					toast(getString(R.string.jsonerr));
				} else {
					toast(getString(R.string.networkerr));
				}
			}
		});
		infoRequest.put("uid", getImei());
		if (!StringUtil.isBlank(loadP("userid")))
			infoRequest.put("uid", loadP("userid"));
		infoRequest.put("starName", ks);
		infoRequest.setShouldCache(false);
		MyApp.getInstance().cancelPendingRequests(info_tag);
		MyApp.getInstance().addToRequestQueue(infoRequest, info_tag);

	}

	/**
	 * Binds tipsStars to the input's drop-down adapter, creating the adapter once and swapping its
	 * items afterwards, then forces the drop-down open.
	 */
	private void showTips() {
		if (tipsCommonAdapter == null) {
			tipsCommonAdapter = new CommonAdapter2<Star>(this, tipsStars, R.layout.item_star_name) {
				@Override
				public void convert(View convertView, final Star item, final int position) {
					ViewHolder.get(convertView, R.id.ll_mm).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The tag must be set before setText, because setText fires
							// afterTextChanged, which checks the tag there.
							edt_search.setTag("fromItem");
							edt_search.setText(item.getName());
							// Puts the cursor after the chosen name.
							edt_search.setSelection(edt_search.getText().length());
							keywords = item.getName();
							search();
						}
					});
					ViewHolder.setText(convertView, android.R.id.text1, item.getName());
					final View v = ViewHolder.get(convertView, R.id.vvvdiv);
					if (position == tipsStars.size() - 1) {
						LayoutParams params = (LayoutParams) v.getLayoutParams();
						params.setMargins(0, params.topMargin, 0, params.bottomMargin);
					} else {
						LayoutParams params = (LayoutParams) v.getLayoutParams();
						int mm18 = (int) MeasureHelper.convertDpToPixel(18, UiStarSearch.this);
						// Unlike result rows, suggestion dividers are inset only on the left.
						params.setMargins(mm18, params.topMargin, 0, params.bottomMargin);
					}
				}
			};
			edt_search.setAdapter(tipsCommonAdapter);
		} else {
			tipsCommonAdapter.setItems(tipsStars);
		}
		edt_search.showDropDown();
	}

	/**
	 * With no stored user id, the login screen opens in mode 1 and no request is sent. Otherwise
	 * followStar is posted with uid and starid.
	 */
	protected void follow(final Star star, final int pos) {
		if (StringUtil.isBlank(loadP("userid"))) {
			Bundle params = new Bundle();
			params.putInt("mode", 1);
			overlay(UiLogin.class, params);
		} else {
			showLoadBar();
			String index_tag = "Follow";
			String detail_url = "http://api.starapp.example/index.php?m=api&c=star&a=followStar";
			JsonRequest indexRequest = new JsonRequest(Request.Method.POST, detail_url,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							hideLoadBar();
							String ss = response.optString("status");
							try {
								// RESULT_OK is set on any response, so the calling screen is told
								// something may have changed even when status is not 1.
								setResult(RESULT_OK);
								// Status 1 marks the row at pos as followed and registers a push
								// tag for the star's name. Any other status shows the raw response
								// as a toast, and refreshUi then redraws the icons.
								if ("1".equals(ss)) {
									stars.get(pos).setStatus("1");
									if (!StringUtil.isBlank(star.getName())) {
										xGsetTag(UiStarSearch.this, star.getName());
									}
								} else {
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
							if (error.getCause() instanceof JsonSyntaxException || error.getCause() instanceof JSONException) {
								toast(getString(R.string.jsonerr));
							} else {
								toast(getString(R.string.networkerr));
							}
						}
					});
			if (!StringUtil.isBlank(loadP("userid")))
				indexRequest.put("uid", loadP("userid"));
			indexRequest.put("starid", star.getId());
			MyApp.getInstance().addToRequestQueue(indexRequest, index_tag);
		}
	}

	/**
	 * Mirrors follow: it posts unfollowStar, and on status 1 sets the row's status to "0" and
	 * removes the star's push tag.
	 */
	protected void unfollow(final Star star, final int pos) {
		if (StringUtil.isBlank(loadP("userid"))) {
			Bundle params = new Bundle();
			params.putInt("mode", 1);
			overlay(UiLogin.class, params);
		} else {
			showLoadBar();
			String index_tag = "UnFollow";
			String detail_url = "http://api.starapp.example/index.php?m=api&c=star&a=unfollowStar";
			JsonRequest indexRequest = new JsonRequest(Request.Method.POST, detail_url,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							hideLoadBar();
							String ss = response.optString("status");
							try {
								setResult(RESULT_OK);
								if ("1".equals(ss)) {
									stars.get(pos).setStatus("0");
									if (!StringUtil.isBlank(star.getName())) {
										// Spaces are stripped from the name before the push tag is
										// deleted.
										XGPushManager.deleteTag(UiStarSearch.this, star.getName().replaceAll(" ", ""));
									}
								} else {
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
							if (error.getCause() instanceof JsonSyntaxException || error.getCause() instanceof JSONException) {
								toast(getString(R.string.jsonerr));
							} else {
								toast(getString(R.string.networkerr));
							}
						}
					});
			if (!StringUtil.isBlank(loadP("userid")))
				indexRequest.put("uid", loadP("userid"));
			indexRequest.put("starid", star.getId());
			MyApp.getInstance().addToRequestQueue(indexRequest, index_tag);
		}
	}

	@Override
	protected void loadmore(boolean isShowLoading) {
		super.loadmore(isShowLoading);
	}

	@Override
	protected void update(boolean isShowLoading) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1024:
				// The detail screen returns the row position and its new follow state, and a
				// missing pos defaults to 0. A bad index or a null list is caught and only logged,
				// so the screen keeps running.
				int pos = data.getIntExtra("pos", 0);
				String status = data.getStringExtra("state");
				try {
					stars.get(pos).setStatus(status);
					// setItems re-renders the rows so the follow icon reflects the returned state.
					starCommonAdapter.setItems(stars);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}
}
