/*
 * Turns server JSON into the app's entity objects: news and related-item lists, comment lists,
 * comment replies and a user header. Each list reader walks one named array and copies every field
 * with optString, so a missing key becomes an empty string, while nested values such as userInfo
 * or relevance are kept as JSON text. That text is parsed later in two steps: getUserInfo reads
 * text and info, then getInfo reads the first element of the array held in info. A JSONException
 * is caught in every method, printed, and a blank result is returned.
 */
package com.evnevia.xindong.util;

import com.evnevia.xindong.entity.Comment;
import com.evnevia.xindong.entity.News;
import com.evnevia.xindong.entity.Relevance;
import com.evnevia.xindong.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	/**
	 * If list is absent or any element is not an object, the catch replaces the list, so the
	 * result is empty rather than partly filled.
	 */
	public static List<News> getNews(JSONObject response) {
		List<News> suggests = new ArrayList<News>();
		try {
			JSONArray listJ = response.getJSONArray("list");
			for (int i = 0; i < listJ.length(); i++) {
				JSONObject ob = listJ.getJSONObject(i);
				News n = new News();
				n.setId(ob.optString("id"));
				n.setTitle_long(ob.optString("title_long"));
				n.setTitle_sort(ob.optString("title_sort"));
				n.setCover(ob.optString("cover"));
				n.setDesc(ob.optString("desc"));
				n.setHeight(ob.optString("height"));
				n.setWidth(ob.optString("width"));
				n.setClors(ob.optString("clors"));
				n.setImg(ob.optString("img"));
				n.setType(ob.optString("type"));
				n.setCreatetime(ob.optString("createtime"));
				n.setReadCount(ob.optString("readCount"));
				n.setZanCount(ob.optString("zanCount"));
				n.setComCount(ob.optString("comCount"));
				n.setNum(ob.optString("num"));
				// The author is stored as raw JSON text; ViewUtils.initUserInfo parses it when the
				// row is shown.
				n.setUserInfo(ob.optString("userInfo"));
				suggests.add(n);
			}
		} catch (JSONException e) {
			suggests = new ArrayList<News>();
			e.printStackTrace();
		}
		return suggests;
	}

	/**
	 * Same pattern as getNews, reading the relevance array into Relevance items.
	 */
	public static List<Relevance> getRelevance(JSONObject response) {
		List<Relevance> suggests = new ArrayList<Relevance>();
		try {
			JSONArray listJ = response.getJSONArray("relevance");
			for (int i = 0; i < listJ.length(); i++) {
				JSONObject ob = listJ.getJSONObject(i);
				Relevance n = new Relevance();
				n.setId(ob.optString("id"));
				n.setTitle_long(ob.optString("title_long"));
				n.setTitle_sort(ob.optString("title_sort"));
				n.setCover(ob.optString("cover"));
				n.setImg(ob.optString("img"));
				n.setClors(ob.optString("clors"));
				n.setHeight(ob.optString("height"));
				n.setWidth(ob.optString("width"));
				n.setUserInfo(ob.optString("userInfo"));
				n.setCreatetime(ob.optString("createtime"));
				n.setReadCount(ob.optString("readCount"));
				n.setZanCount(ob.optString("zanCount"));
				suggests.add(n);
			}
		} catch (JSONException e) {
			suggests = new ArrayList<Relevance>();
			e.printStackTrace();
		}
		return suggests;
	}

	/**
	 * optString never throws, so only the constructor can fail, and then the UserInfo comes back
	 * with no fields set.
	 */
	public static UserInfo getUserInfo(String response) {
		UserInfo userInfo = new UserInfo();
		try {
			JSONObject ob = new JSONObject(response);
			userInfo.setText(ob.optString("text"));
			userInfo.setInfo(ob.optString("info"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	/**
	 * Expects an array and reads only its first element; non-array text or an empty array throws,
	 * which leaves every field unset.
	 */
	public static UserInfo.Info getInfo(String response) {
		UserInfo.Info info = new UserInfo.Info();
		try {
			JSONArray listJ = new JSONArray(response);
			JSONObject ob = listJ.getJSONObject(0);
			info.setUserid(ob.optString("userid"));
			info.setUser_nickname(ob.optString("user_nickname"));
			info.setUser_pic_url(ob.optString("user_pic_url"));
			info.setCreatedate(ob.optString("createdate"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	public static List<Comment> getComments(JSONObject response) {
		List<Comment> suggests = new ArrayList<Comment>();
		try {
			JSONArray listJ = response.getJSONArray("list");
			for (int i = 0; i < listJ.length(); i++) {
				JSONObject ob = listJ.getJSONObject(i);
				Comment n = new Comment();
				n.setId(ob.optString("id"));
				n.setComment(ob.optString("comment"));
				n.setReplay(ob.optString("replay"));
				n.setCreatedate(ob.optString("createdate"));
				n.setRepalyID(ob.optString("repalyID"));
				n.setRepalyName(ob.optString("repalyName"));
				n.setUserid(ob.optString("userid"));
				n.setUser_nickname(ob.optString("user_nickname"));
				n.setUser_pic_url(ob.optString("user_pic_url"));
				n.setRelevanceTotal(ob.optString("relevanceTotal"));
				n.setRelevance(ob.optString("relevance"));
				suggests.add(n);
			}
		} catch (JSONException e) {
			suggests = new ArrayList<Comment>();
			e.printStackTrace();
		}
		return suggests;
	}

	/**
	 * 评论回复
	 * 
	 * @param response
	 * @return
	 */
	public static List<Comment> getCommentRelevance(String response) {
		// Takes raw text instead of a parsed object, so a malformed string is caught here too and
		// yields an empty list.
		List<Comment> suggests = new ArrayList<Comment>();
		try {
			JSONObject json = new JSONObject(response);
			JSONArray listJ = json.getJSONArray("relevance");
			for (int i = 0; i < listJ.length(); i++) {
				JSONObject ob = listJ.getJSONObject(i);
				Comment n = new Comment();
				n.setId(ob.optString("id"));
				n.setComment(ob.optString("comment"));
				n.setReplay(ob.optString("replay"));
				n.setCreatedate(ob.optString("createdate"));
				n.setRepalyID(ob.optString("repalyID"));
				n.setRepalyName(ob.optString("repalyName"));
				n.setUserid(ob.optString("userid"));
				n.setUser_nickname(ob.optString("user_nickname"));
				n.setUser_pic_url(ob.optString("user_pic_url"));
				suggests.add(n);
			}
		} catch (JSONException e) {
			suggests = new ArrayList<Comment>();
			e.printStackTrace();
		}
		return suggests;
	}
}
