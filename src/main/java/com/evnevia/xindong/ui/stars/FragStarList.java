/*
 * Lists stars in one of two modes fixed at construction: a browsing mode with region tabs, where
 * the 排行 tab loads a hot list, and a followed mode that needs a logged-in user. update fetches
 * page 1 and replaces the shared stars list, loadmore fetches page + 1 and appends to it, and
 * refreshUi binds stars to whichever of two row adapters matches nation. Both adapters come from
 * the same row code and differ only in layout, while nation, read when each row is bound, decides
 * rank numbering versus divider styling. Follow and unfollow change a row's status locally once
 * the server answers with status 1, and results from the login and detail screens come back
 * through onActivityResult.
 */
package com.evnevia.xindong.ui.stars;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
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
import com.evnevia.xingdong.R;
import com.tencent.android.tpush.XGPushManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.dalrovex.tools.base.CommonAdapter;
import me.dalrovex.tools.util.DebugLog;
import me.dalrovex.tools.util.ImageLoadHelper;
import me.dalrovex.tools.util.MeasureHelper;
import me.dalrovex.tools.util.StringUtil;
import me.dalrovex.tools.util.ViewHolder;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class FragStarList extends BaseFrag {
	private PullToRefreshListView lv_me;
	private RadioGroup rg_tab;
	private TextView emptyView;
	/**
	 * Rows currently shown; null until the first successful update, replaced wholesale by update
	 * and appended to by loadmore; follow, unfollow and detail results index into it by row
	 * position.
	 */
	private List<Star> stars;
	private CommonAdapter<Star> starCommonAdapter;
	private CommonAdapter<Star> recommendCommonAdapter;
	/**
	 * Region sent to the server and the switch for the whole screen: the value 排行 picks the
	 * hot-list URL, the recommend adapter and rank numbering, and any other value picks the plain
	 * adapter and the plain list URL.
	 */
	private String nation = "排行";// 地区
	/**
	 * Empty list handed to both adapters when they are built; rows only appear after refreshUi
	 * gives them stars.
	 */
	private List<Star> star = new ArrayList<Star>();
	/**
	 * Upper bound for scroll-triggered paging; starts at 100 and is only overwritten from a
	 * response's pageTotal, which browsing-mode update never reads.
	 */
	private double pagetotal = 100;
	/**
	 * Last page merged into stars; update resets it to 1 and each non-empty loadmore adds one.
	 */
	private int page = 1;
	private boolean isList;

	/** For the system, which makes the fragment anew from its arguments. */
	public FragStarList() {
		super();
	}

	/**
	 * Keeps the flag in the arguments as well as the field, because init reads it back from
	 * getArguments, so a fragment rebuilt through the no-argument constructor still gets its mode.
	 */
	public FragStarList(boolean isList) {
		super();
		this.isList = isList;
		Bundle args = new Bundle();
		args.putBoolean("isList", isList);
		setArguments(args);
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.stars_list_item;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void init() {
		isList = getArguments().getBoolean("isList");
		lv_me = (PullToRefreshListView) findViewById(R.id.lv_me);
		// Tabs exist only in browsing mode; rg_tab stays null otherwise.
		if (isList) {
			rg_tab = (RadioGroup) findViewById(R.id.rg_tab);
			rg_tab.setVisibility(View.VISIBLE);
			rg_tab
			.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				public void onCheckedChanged(RadioGroup group,
						int checkedId) {
					switch (checkedId) {
					case R.id.rb_recommend:
						nation = "排行";
						break;
					case R.id.rb_inland:
						nation = "内地";
						break;
					case R.id.rb_japan:
						nation = "日本";
						break;
					case R.id.rb_korea:
						nation = "韩国";
						break;
					case R.id.rb_38:
						nation = "港台";
						break;
					case R.id.rb_e_and_a:
						nation = "欧美";
						break;
					case R.id.rb_other:
						nation = "其他";
						break;
					}
					// Every tab change reloads page 1 with the loading bar shown; an unmatched id
					// leaves nation unchanged and still reloads.
					update(true);
				}
			});
		}
		starCommonAdapter = getCommonAdapter(R.layout.item_stars);
		recommendCommonAdapter = getCommonAdapter(R.layout.item_stars_hot);
		// nation is still its initial 排行 here unless setNation ran earlier, so the recommend
		// adapter is usually the one attached first.
		if (nation.equals("排行")) {
			lv_me.setAdapter(recommendCommonAdapter);
		} else {
			lv_me.setAdapter(starCommonAdapter);
		}
		
		// BOTH enables pull-down refresh, which reloads page 1, and pull-up paging.
		lv_me.setMode(PullToRefreshBase.Mode.BOTH);
		lv_me
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						update(false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						DebugLog.i("onPullUpToRefresh loadmore");
						loadmore(false);
					}
				});
		lv_me.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Reaching idle also pages, but only after a first load and while fewer rows than
				// pagetotal are held; with the default 100, for instance, 90 rows still ask for
				// more. If a response lacked pageTotal, optDouble gives NaN, the comparison is
				// false, and scrolling stops paging.
				if (scrollState == SCROLL_STATE_IDLE && stars != null
						&& stars.size() < pagetotal) {
					loadmore(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

		});
		// Only browsing mode loads itself on start; followed mode waits for an outside update
		// call, which may first route to login.
		if (nation.equals("排行") && isList) {
			firstUpdate();
		}
	}

	/**
	 * Empty input means take the region from the checked tab, which needs rg_tab and so browsing
	 * mode. Only the 已关注 value reloads at once; any other value just changes what the next request
	 * sends.
	 */
	public void setNation(String nation) {
		if ("".equals(nation)) {
			switch (rg_tab.getCheckedRadioButtonId()) {
			case R.id.rb_recommend:
				nation = "排行";
				break;
			case R.id.rb_inland:
				nation = "内地";
				break;
			case R.id.rb_japan:
				nation = "日本";
				break;
			case R.id.rb_korea:
				nation = "韩国";
				break;
			case R.id.rb_38:
				nation = "港台";
				break;
			case R.id.rb_e_and_a:
				nation = "欧美";
				break;
			case R.id.rb_other:
				nation = "其他";
				break;
			}
		}
		this.nation = nation;
		if ("已关注".equals(nation)) {
			this.nation = nation;
			update(true);
		}
	}

	/**
	 * In followed mode, false means login has not yet been confirmed for this fragment; update
	 * checks it before fetching.
	 */
	private boolean isFirst;

	public void setIsFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	@Override
	public void update(boolean isShowLoading) {
		if (isList) {
			if (isShowLoading)
				showLoadBar();
			String index_tag = "Stars";
			String detail_url = "http://api.fanapp.example/index.php?m=api&c=star&a=starList";
			if (nation.equals("排行")) {
				detail_url = "http://api.fanapp.example/index.php?m=api&c=star&a=hotStarList";
			}
			// The listener resets page to 1 and replaces stars with the parsed star array;
			// pagetotal is left as it is in this mode. A parse failure shows a toast and keeps the
			// old rows.
			JsonRequest indexRequest = new JsonRequest(Request.Method.POST,
					detail_url, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							hideLoadBar();
							String ss = response.optString("star");
							try {
								Type type = new TypeToken<List<Star>>() {
								}.getType();
								hasUpdate = true;
								page = 1;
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
							// Parse failures found in the error cause get the JSON message; any
							// other failure gets the network message.
							if (error.getCause() instanceof JsonSyntaxException
									|| error.getCause() instanceof JSONException) {
								toast(getString(R.string.jsonerr));
							} else {
								toast(getString(R.string.networkerr));
							}
						}
					});
			// uid falls back to the device IMEI and is overwritten by the saved user id when one
			// exists, so browsing works without an account.
			indexRequest.put("uid", getImei());
			if (!StringUtil.isBlank(loadP("userid"))) {
				indexRequest.put("uid", loadP("userid"));
			}
			indexRequest.put("page", "1");
			indexRequest.put("nation", nation);
			MyApp.getInstance().addToRequestQueue(indexRequest, index_tag);
		} else {
			// Without a saved user id the login screen opens with request code 2048 and nothing is
			// fetched, leaving onActivityResult to retry. With one, isFirst is set and the call
			// repeats once, now taking the fetch branch.
			if (!isFirst) {
				if (StringUtil.isBlank(loadP("userid"))) {
					Bundle params = new Bundle();
					params.putInt("mode", 1);
				    overlayForResult(UiLogin.class, 2048, params);
				} else {
					isFirst = true;
					update(isShowLoading);
				}
			} else {
				if (isShowLoading)
					showLoadBar();
				String index_tag = "FollowedStars";
				String detail_url = "http://api.fanapp.example/index.php?m=api&c=star&a=followStarList";
				JsonRequest indexRequest = new JsonRequest(Request.Method.POST,
						detail_url, new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								hideLoadBar();
								String ss = response.optString("star");
								try {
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
				// Followed mode always sends the saved user id; there is no IMEI fallback here.
				indexRequest.put("uid", loadP("userid"));
				indexRequest.put("page", "1");
				MyApp.getInstance().addToRequestQueue(indexRequest, index_tag);
			}
		}
	}

	/**
	 * Asks the server to follow star and, on status 1, marks the row at pos as followed and
	 * registers a push tag named after the star. The row icon was already switched by the click
	 * handler, so on any other status the adapter is redrawn to put the icon back to the stored
	 * status.
	 */
	protected void follow(final Star star, final int pos) {
		if (StringUtil.isBlank(loadP("userid"))) {
			Bundle params = new Bundle();
			params.putInt("mode", 1);
			overlay(UiLogin.class, params);
		} else {
			String index_tag = "Follow";
			String detail_url = "http://api.fanapp.example/index.php?m=api&c=star&a=followStar";
			JsonRequest indexRequest = new JsonRequest(Request.Method.POST,
					detail_url, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							hideLoadBar();
							String ss = response.optString("status");
							try {
								if ("1".equals(ss)) {
									stars.get(pos).setStatus("1");
									if (!StringUtil.isBlank(star.getName())) {
										xGsetTag(mActivity, star.getName());
									}
								} else {
									toast(response.toString());
									(nation.equals("排行") ? recommendCommonAdapter : starCommonAdapter).notifyDataSetChanged();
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
				indexRequest.put("uid", loadP("userid"));
			}
			indexRequest.put("starid", star.getId());
			MyApp.getInstance().addToRequestQueue(indexRequest, index_tag);
		}
	}

	/**
	 * Mirror of follow: on status 1 the row is marked 0 and the push tag is removed, with spaces
	 * stripped from the star name.
	 */
	protected void unfollow(final Star star, final int pos) {
		if (StringUtil.isBlank(loadP("userid"))) {
			Bundle params = new Bundle();
			params.putInt("mode", 1);
			overlay(UiLogin.class, params);
		} else {
			String index_tag = "UnFollow";
			String detail_url = "http://api.fanapp.example/index.php?m=api&c=star&a=unfollowStar";
			JsonRequest indexRequest = new JsonRequest(Request.Method.POST,
					detail_url, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							hideLoadBar();
							String ss = response.optString("status");
							try {
								if ("1".equals(ss)) {
									stars.get(pos).setStatus("0");
									if (!StringUtil.isBlank(star.getName())) {
										XGPushManager.deleteTag(mActivity,
												star.getName().replaceAll(" ", ""));
									}
								} else {
									toast(response.toString());
									(nation.equals("排行") ? recommendCommonAdapter : starCommonAdapter).notifyDataSetChanged();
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
				indexRequest.put("uid", loadP("userid"));
			}

			indexRequest.put("starid", star.getId());
			MyApp.getInstance().addToRequestQueue(indexRequest, index_tag);
		}
	}

	/**
	 * Requests page + 1 with the same URL and parameters as update; for example after update page
	 * is 1, so page 2 is asked for, and success makes page 2. An empty or missing array shows the
	 * no-more toast and leaves page unchanged, so the same page is asked for next time.
	 */
	@Override
	public void loadmore(boolean isShowLoading) {
		if (isList) {
			if (isShowLoading)
				showLoadBar();
			String index_tag = "Stars";
			String detail_url = "http://api.fanapp.example/index.php?m=api&c=star&a=starList";
			if (nation.equals("排行")) {
				detail_url = "http://api.fanapp.example/index.php?m=api&c=star&a=hotStarList";
			}
			JsonRequest indexRequest = new JsonRequest(Request.Method.POST,
					detail_url, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							hideLoadBar();
							String ss = response.optString("star");
							try {
								// Browsing mode notifies the current adapter in place instead of
								// calling refreshUi, so the list keeps its attached adapter.
								pagetotal = response.optDouble("pageTotal");
								Type type = new TypeToken<List<Star>>() {
								}.getType();
								List<Star> temps = new Gson().fromJson(ss,
										type);
								if (temps == null || temps.size() == 0) {
									toast(getString(R.string.has_no_more));
								} else {
									// Appends to the list from update, so this needs a prior
									// successful update.
									stars.addAll(temps);
									page++;
									(nation.equals("排行") ? recommendCommonAdapter : starCommonAdapter).notifyDataSetChanged();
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
			indexRequest.put("uid", getImei());
			if (!StringUtil.isBlank(loadP("userid"))) {
				indexRequest.put("uid", loadP("userid"));
			}
			indexRequest.put("page", String.valueOf(page + 1));
			indexRequest.put("nation", nation);
			MyApp.getInstance().addToRequestQueue(indexRequest, index_tag);
		} else {
			if (isShowLoading)
				showLoadBar();
			String index_tag = "FollowedStars";
			String detail_url = "http://api.fanapp.example/index.php?m=api&c=star&a=followStarList";
			JsonRequest indexRequest = new JsonRequest(Request.Method.POST,
					detail_url, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							hideLoadBar();
							String ss = response.optString("star");
							try {
								pagetotal = response.optDouble("pageTotal");
								Type type = new TypeToken<List<Star>>() {
								}.getType();
								List<Star> temps = new Gson().fromJson(ss,
										type);
								if (temps == null || temps.size() == 0) {
									toast(getString(R.string.has_no_more));
								} else {
									stars.addAll(temps);
									page++;
								}
								pagetotal = response.optDouble("pageTotal");
								// Followed mode rebinds through refreshUi even when nothing new
								// arrived, which also ends the pull-up animation.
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
			indexRequest.put("uid", loadP("userid"));
			indexRequest.put("page", "" + (page + 1));
			MyApp.getInstance().addToRequestQueue(indexRequest, index_tag);
		}
	}

	/**
	 * Re-attaches the adapter matching nation because a tab switch can change which one applies,
	 * then hands it stars and ends any pull refresh.
	 */
	private void refreshUi() {

		if (nation.equals("排行")) {
			lv_me.setAdapter(recommendCommonAdapter);
			recommendCommonAdapter.setItems(stars);
		} else {
			lv_me.setAdapter(starCommonAdapter);
			starCommonAdapter.setItems(stars);
		}
		lv_me.onRefreshComplete();
		// The empty view is built once and added to the list's parent, so later calls only rebind
		// rows; it starts GONE and the list shows it when there are no rows.
		if (emptyView == null) {
			emptyView = new TextView(mActivity);
			emptyView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			emptyView.setGravity(Gravity.CENTER);
			emptyView.setText("暂无内容");
			emptyView.setPadding(0, 20, 0, 20);
			emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			emptyView.setVisibility(View.GONE);
			((ViewGroup) lv_me.getParent()).addView(emptyView);
			lv_me.setEmptyView(emptyView);
		}
	}

	@Override
	public void hideLoadBar() {
		// Also ends the pull-to-refresh state, so every request callback that hides the loading
		// bar stops the refresh spinner too.
		super.hideLoadBar();
		lv_me.onRefreshComplete();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Login result for followed mode: if still logged out, the host pager, assumed to
			// belong to UiStars, goes back to its first page; otherwise the followed list loads.
			case 2048: {
				if(StringUtil.isBlank(loadP("userid"))) {
					((UiStars)mActivity).view_pager.setCurrentItem(0);
				} else {
					update(true);
				}
				break;
			}
			// Detail result: copies the follow state chosen on the detail screen into the row at
			// pos and rebinds; a bad position is caught and ignored.
			case 1024: {
				int pos = data.getIntExtra("pos", 0);
				String status = data.getStringExtra("state");
				try {
					stars.get(pos).setStatus(status);
					(nation.equals("排行") ? recommendCommonAdapter : starCommonAdapter).setItems(stars);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
	
	/**
	 * Builds a row adapter for layout rid; rows read nation at bind time, so styling follows the
	 * current tab rather than the adapter.
	 */
	public CommonAdapter<Star> getCommonAdapter(int rid) {
		return new CommonAdapter<Star>(mActivity, star, rid) {

			@Override
			public void convert(View convertView, final Star item, final int position) {

				// Row tap opens the detail screen with request code 1024, passing the position so
				// the result can update the same row.
				ViewHolder.get(convertView, R.id.ll_1).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle params = new Bundle();
						params.putSerializable("star", item);
						params.putInt("pos", position);
						overlayForResult(UiStarDeatil.class, 1024, params);
					}
				});

				if (nation.equals("排行")) {
					TextView tv_top = ViewHolder.get(convertView, R.id.tv_top);

					// Rank shown is 1-based and zero-padded to two digits: position 0 shows 01,
					// position 11 shows 12; the first three ranks get the red color.
					int p = position + 1;
					if (p < 10) {
						tv_top.setText("0" + p);
					} else {
						tv_top.setText("" + p);
					}
					if (position < 3) {
						tv_top.setTextColor(0xfff43e36);
					} else {
						tv_top.setTextColor(0xff999999);
					}
				} else {
					// Dividers are indented 18dp except on the last row, which runs full width.
					View v = ViewHolder.get(convertView, R.id.vvvdiv);
					if (position == stars.size() - 1) {
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
						params.setMargins(0, params.topMargin, 0, params.bottomMargin);
					} else {
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
						int marginLeft = (int) MeasureHelper.convertDpToPixel(18, mActivity);
						params.setMargins(marginLeft, params.topMargin, 0, params.bottomMargin);
					}

				}
				ViewHolder.setText(convertView, R.id.tv_star_name, item.getName());
				ViewHolder.setText(convertView, R.id.tv_hot, "热度:" + item.getHot());
				ImageView iv_star_face = ViewHolder.get(convertView, R.id.iv_star_face);
				ImageLoadHelper.displayRoundAvatar(item.getImg(), iv_star_face);
				ImageView iv_follow = ViewHolder.get(convertView, R.id.iv_follow); 
				iv_follow.setImageResource(getResource("1".equals(item.getStatus())));
				iv_follow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The icon flips before the server answers; stored status changes only on
						// success, and a failure redraw restores the icon.
						if ("1".equals(item.getStatus())) {
							unfollow(item, position);
							((ImageView) v).setImageResource(R.drawable.xd_stars_addstarsno);
						} else {
							follow(item, position);
							((ImageView) v).setImageResource(R.drawable.xd_stars_addstarsok);
						}

					}
				});
			}
		};
	}

	private int getResource(boolean followed){
		return followed?R.drawable.xd_stars_addstarsok:R.drawable.xd_stars_addstarsno;
	}

}
