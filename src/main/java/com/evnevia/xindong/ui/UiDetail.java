/*
 * Loads one item by POST through the shared request queue, then fills a list header from the
 * reply: the title, the comment count and the body split into pieces by the PIECES pattern. An
 * atlas hides the piece rows and shows its image URLs in a pager, with the paragraphs as overlay
 * text. Other types keep the rows, where a video row opens the player. Related items fill the list
 * below the header, and returning from the comment screens reloads without the loading bar so the
 * count refreshes.
 */
package com.evnevia.xindong.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evnevia.xindong.base.BaseActivity;
import com.evnevia.xindong.base.MyApp;
import com.evnevia.xindong.entity.Detail;
import com.evnevia.xindong.entity.Relevance;
import com.evnevia.xindong.sync.JsonRequest;
import com.evnevia.xindong.ui.index.FragImage;
import com.evnevia.xindong.util.JsonUtils;
import com.evnevia.xindong.util.StringUtils;
import com.evnevia.xingdong.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.dalrovex.tools.base.CommonAdapter;
import me.dalrovex.tools.util.ImageLoadHelper;
import me.dalrovex.tools.util.StringUtil;
import me.dalrovex.tools.util.ViewHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item, by the "aid" and "type" extras ("1" article, "2" atlas, "3" video): its body pieces,
 * or its pictures in a pager for an atlas, then its related items.
 */
public class UiDetail extends BaseActivity {
	private static final int rqc_comment = 1;
	private static final int rqc_comments = 2;
	/**
	 * Group 1 is an image URL, group 2 a paragraph, group 3 the attributes of a video, as the
	 * test prototypes read the markup.
	 */
	private static final Pattern PIECES = Pattern
			.compile("(?<=\\[img])(.*?)(?=\\[/img])|(?<=\\[p])(.*?)(?=\\[/p])|(?<=\\[vido])(.*?)(?=\\[/vido])");

	private String aid, type;
	private Detail detail;
	private List<Relevance> relevances = new ArrayList<Relevance>();
	private CommonAdapter<Relevance> relevanceAdapter;
	private View header;
	private TextView tv_atlas_text, tv_comments;

	@Override
	protected int getLayoutRes() {
		return R.layout.ui_detail;
	}

	@Override
	protected void init() {
		aid = getIntent().getStringExtra("aid");
		type = getIntent().getStringExtra("type");
		if (StringUtil.isBlank(type)) {
			// A missing type falls back to article; the same type is passed on to related items
			// and comment screens through params.
			type = "1";
		}
		setTitle("2".equals(type) ? "图集" : "3".equals(type) ? "视频" : "资讯");
		tv_comments = (TextView) findViewById(R.id.tv_comments);
		ListView lv_detail = (ListView) findViewById(R.id.lv_detail);
		header = LayoutInflater.from(this).inflate(R.layout.header_detail, null);
		tv_atlas_text = (TextView) header.findViewById(R.id.tv_atlas_text);
		// The header holds the body, so related items scroll beneath it as ordinary list rows.
		lv_detail.addHeaderView(header);
		relevanceAdapter = new CommonAdapter<Relevance>(this, relevances, R.layout.item_index_suggest) {
			@Override
			public void convert(View convertView, final Relevance item, int position) {
				ViewHolder.setText(convertView, R.id.tv_a_title, item.getTitle_long());
				ViewHolder.setText(convertView, R.id.tv_view_num, item.getReadCount());
				ViewHolder.setText(convertView, R.id.tv_zan_num, item.getZanCount());
				ImageLoadHelper.displayImage(StringUtil.isBlank(item.getImg()) ? item.getCover() : item.getImg(),
						(ImageView) ViewHolder.get(convertView, R.id.iv_cover));
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens another UiDetail for the related item, carrying this screen's type
						// rather than one read from the related item.
						overlay(UiDetail.class, params(item.getId()));
					}
				});
			}
		};
		lv_detail.setAdapter(relevanceAdapter);
		update(true);
	}

	private Bundle params(String id) {
		Bundle params = new Bundle();
		params.putString("aid", id);
		params.putString("type", type);
		return params;
	}

	@Override
	protected void update(boolean isShowLoading) {
		if (isShowLoading) {
			showLoadBar();
		}
		String detail_url = "http://api.app.example/index.php?m=api&c=content&a=contentDetail";
		JsonRequest detailRequest = new JsonRequest(Method.POST, detail_url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideLoadBar();
				try {
					// Only the first element of the list array becomes the Detail; a missing array
					// or element ends in the format toast instead of a crash, because the failure
					// happens inside the try.
					detail = new Gson().fromJson(response.optJSONArray("list").optString(0), Detail.class);
					showDetail();
				} catch (Exception e) {
					e.printStackTrace();
					toast("返回格式有误!");
				}
				// Runs after the try, so related items are shown even when the detail itself could
				// not be read.
				relevanceAdapter.setItems(JsonUtils.getRelevance(response));
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoadBar();
				// A cause from JSON parsing gets the parse-error text; any other failure, such as
				// a timeout, gets the network-error text.
				if (error.getCause() instanceof JsonSyntaxException || error.getCause() instanceof JSONException) {
					toast(getString(R.string.jsonerr));
				} else {
					toast(getString(R.string.networkerr));
				}
			}
		});
		detailRequest.put("aid", aid);
		detailRequest.put("type", type);
		// The device id goes in first as uid, and a saved member id then replaces it, because a
		// later put under the same key overwrites the map entry.
		detailRequest.put("uid", getImei());
		if (!StringUtil.isBlank(loadP("userid"))) {
			detailRequest.put("uid", loadP("userid"));
		}
		MyApp.getInstance().addToRequestQueue(detailRequest, "detail");
	}

	/**
	 * An atlas shows its images in the pager with its text over them; other items show the pieces
	 * in order.
	 */
	private void showDetail() {
		((TextView) header.findViewById(R.id.tv_detail_title)).setText(detail.getTitle_long());
		tv_comments.setText("评论(" + detail.getComCount() + ")");
		final List<String> pics = new ArrayList<String>();
		StringBuilder text = new StringBuilder();
		LinearLayout ll_body = (LinearLayout) header.findViewById(R.id.ll_body);
		// Cleared first because update runs again after returning from the comments; without this,
		// rows would pile up.
		ll_body.removeAllViews();
		Matcher matcher = PIECES.matcher(detail.getContent());
		while (matcher.find()) {
			// The groups come in the order of ContentType: image, text, video.
			int group = matcher.group(1) != null ? 1 : matcher.group(2) != null ? 2 : 3;
			Content content = new Content();
			// Group 1 maps to values()[0], 2 to [1] and 3 to [2], so reordering ContentType would
			// mislabel every piece.
			content.type = ContentType.values()[group - 1];
			content.value = matcher.group(group);
			if (StringUtil.isBlank(content.value)) {
				// A blank piece, such as an empty [p][/p], adds no row and no pager page.
				continue;
			}
			if (content.type == ContentType.IMAGE) {
				pics.add(content.value);
			} else if (content.type == ContentType.TEXT) {
				// Paragraphs are also joined with line breaks for the atlas caption; the trailing
				// break is trimmed before display.
				text.append(content.value).append('\n');
			}
			ll_body.addView(pieceView(content));
		}
		if ("2".equals(type)) {
			// For an atlas the rows above were still built but are hidden, and the pager shows
			// only the collected image URLs.
			ll_body.setVisibility(View.GONE);
			header.findViewById(R.id.fl_atlas).setVisibility(View.VISIBLE);
			tv_atlas_text.setText(text.toString().trim());
			ViewPager vp_detail = (ViewPager) header.findViewById(R.id.vp_detail);
			vp_detail.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
				@Override
				public int getCount() {
					// getCount and getItem both read pics, which is final and fully filled before
					// the adapter is set, so the page count matches the images found.
					return pics.size();
				}

				@Override
				public Fragment getItem(int position) {
					return new FragImage(pics.get(position));
				}
			});
		}
	}

	/**
	 * A row of item_detail_tv: the text of a paragraph, an image, or the video's cover that opens
	 * the player.
	 */
	private View pieceView(Content content) {
		View row = LayoutInflater.from(this).inflate(R.layout.item_detail_tv, null);
		TextView tv = (TextView) row.findViewById(R.id.tv_detail_content);
		ImageView iv = (ImageView) row.findViewById(R.id.iv_detail_content);
		switch (content.type) {
		case TEXT:
			tv.setText(content.value);
			row.findViewById(R.id.fl_image).setVisibility(View.GONE);
			break;
		case IMAGE:
			tv.setVisibility(View.GONE);
			ImageLoadHelper.displayImage(content.value, iv);
			break;
		case VIDEO:
			tv.setText("播放视频");
			// The row shows the item's video cover, not an image from the markup; the markup
			// attributes are parsed once here and kept for the click.
			ImageLoadHelper.displayImage(detail.getCover_video(), iv);
			final Map<String, String> video = StringUtils.parse(content.value);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle params = new Bundle();
					params.putString("src", video.get("src"));
					// Keeps the video's aspect ratio at full screen width using integer division:
					// a 1080-pixel-wide screen and a 640x360 video give 1080*360/640 = 607.
					params.putInt("height", MyApp.screenWidth * Integer.parseInt(video.get("height"))
							/ Integer.parseInt(video.get("width")));
					overlay(UiPlayVideo.class, params);
				}
			});
			break;
		}
		return row;
	}

	/**
	 * A tap on an atlas picture shows or hides the text over the pictures.
	 */
	public void switchingMode() {
		tv_atlas_text.setVisibility(tv_atlas_text.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	public void toComments(View v) {
		overlayForResult(UiComments.class, rqc_comments, params(aid));
	}

	public void toComment(View v) {
		Bundle params = params(aid);
		// An empty append extra is added here, unlike toComments, which sends only aid and type.
		params.putString("append", "");
		overlayForResult(UiToComment.class, rqc_comment, params);
	}

	public void toShare(View v) {
		// detail stays null until a reply is parsed, so a tap before then does nothing.
		if (detail != null) {
			MyApp.getInstance().share(this, SHARE_MEDIA.SINA, detail);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// back from the comments, or with a comment written: the count has changed
		if (requestCode == rqc_comments || requestCode == rqc_comment && resultCode == RESULT_OK) {
			// Reached on any return from the comment list, but from the write screen only with
			// RESULT_OK, since && binds tighter than ||.
			update(false);
		}
	}
}
