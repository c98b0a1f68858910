/*
 * Checks how JsonUtils parses server replies: news and relevance lists, uploader info stored as
 * JSON text inside a string field, and comments whose replies are nested JSON text too. Each test
 * pairs a well-formed reply with empty, partial or malformed ones, pinning down the defaults
 * returned instead of exceptions.
 */
package com.evnevia.xindong.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evnevia.xindong.entity.Comment;
import com.evnevia.xindong.entity.News;
import com.evnevia.xindong.entity.Relevance;
import com.evnevia.xindong.entity.UserInfo;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** The reply parsing the feeds, detail and comments rest on, with replies shaped as the server sends them. */
public class JsonUtilsTest {

	@Test
	public void listItemsAllOrNone() throws Exception {
		// The second item has only an id; its missing fields must not make parsing fail.
		List<News> news = JsonUtils.getNews(new JSONObject("{\"list\":[{\"id\":\"7\",\"type\":\"2\",\"title_sort\":\"\","
				+ "\"img\":\"http://img.example/a.png\",\"width\":\"300\",\"height\":\"400\",\"createtime\":\"1700000000\"},{\"id\":\"8\"}]}"));
		assertEquals(2, news.size());
		News n = news.get(0);
		assertEquals("7", n.getId());
		assertEquals("2", n.getType());
		assertEquals("400", n.getHeight());
		// An empty title_sort is replaced by this default text, and a missing read count and
		// colour get "0" and "#b5b5b5".
		assertEquals("这里应该有一个标题", n.getTitle_sort());
		assertEquals("0", n.getReadCount());
		assertEquals("#b5b5b5", n.getClors());
		// A single non-object entry (3) makes the whole list come back empty rather than partly
		// parsed.
		assertTrue(JsonUtils.getNews(new JSONObject("{\"list\":[{\"id\":\"7\"},3]}")).isEmpty());
		// A reply with no list key yields an empty list.
		assertTrue(JsonUtils.getNews(new JSONObject("{\"banner\":[]}")).isEmpty());

		// getRelevance reads the relevance array and ignores list.
		List<Relevance> rel = JsonUtils.getRelevance(new JSONObject("{\"list\":[],\"relevance\":[{\"id\":\"9\",\"zanCount\":\"4\"}]}"));
		assertEquals("9", rel.get(0).getId());
		assertEquals("4", rel.get(0).getZanCount());
	}

	@Test
	public void uploaderInfoIsNestedJsonText() throws Exception {
		// info is a string holding a JSON array with one object, hence the double escaping.
		String userInfo = "{\"text\":\"好看\",\"info\":\"[{\\\"userid\\\":\\\"1001\\\",\\\"user_nickname\\\":\\\"小明\\\","
				+ "\\\"user_pic_url\\\":\\\"http://img.example/f.png\\\"}]\"}";
		UserInfo u = JsonUtils.getUserInfo(userInfo);
		assertEquals("好看", u.getText());
		UserInfo.Info info = JsonUtils.getInfo(u.getInfo());
		assertEquals("小明", info.getUser_nickname());
		assertEquals("http://img.example/f.png", info.getUser_pic_url());
		// An empty array gives an Info with null fields, and empty text gives a UserInfo with null
		// text, rather than exceptions.
		assertNull(JsonUtils.getInfo("[]").getUser_nickname());
		assertNull(JsonUtils.getUserInfo("").getText());
	}

	@Test
	public void commentsAndReplies() throws Exception {
		List<Comment> comments = JsonUtils.getComments(new JSONObject("{\"list\":[{\"id\":\"3\",\"comment\":\"赞\","
				+ "\"createdate\":\"1700000000\",\"user_nickname\":\"小明\",\"repalyName\":\"小红\",\"relevanceTotal\":\"1\","
				+ "\"relevance\":\"{\\\"relevance\\\":[{\\\"comment\\\":\\\"同意\\\"}]}\"}]}"));
		Comment c = comments.get(0);
		assertEquals("赞", c.getComment());
		assertEquals("小红", c.getRepalyName());
		assertEquals("1", c.getRelevanceTotal());
		assertEquals("同意", JsonUtils.getCommentRelevance(c.getRelevance()).get(0).getComment());
		// Empty relevance text yields no replies, and a reply without list yields no comments.
		assertTrue(JsonUtils.getCommentRelevance("").isEmpty());
		assertTrue(JsonUtils.getComments(new JSONObject("{\"status\":\"0\"}")).isEmpty());
	}
}
