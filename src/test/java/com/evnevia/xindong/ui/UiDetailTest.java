/*
 * Opens UiDetail for three item types, type 1 article (aid 1), type 2 atlas (aid 13) and type 3
 * video (aid 25), checking their content, a related link and the player intent, and tests
 * StringUtils.parse on video markup.
 */
package com.evnevia.xindong.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evnevia.xindong.AppTest;
import com.evnevia.xindong.util.StringUtils;
import com.evnevia.xingdong.R;

import java.util.List;

import org.junit.Test;

/** J8: an article, an atlas and a video from the stand-in, and a related item opening its own detail. */
public class UiDetailTest extends AppTest {

	@Test
	public void article() {
		UiDetail ui = start(UiDetail.class, extras("aid", "1", "type", "1"));
		List<String> texts = texts(ui.findViewById(R.id.lv_detail));
		assertTrue(texts.toString(), texts.contains("陈一鸣出席新片发布会，现场谈角色准备"));
		assertTrue(texts.contains("陈一鸣表示，感谢大家一直以来的支持。"));
		assertEquals("评论(2)", ((TextView) ui.findViewById(R.id.tv_comments)).getText().toString());
		ListView lv = (ListView) ui.findViewById(R.id.lv_detail);
		// getView builds row 1 outside the list and clicks it; for aid 1 that row is related item
		// 7 of the same type 1.
		lv.getAdapter().getView(1, null, lv).performClick();
		Intent related = next(ui);
		assertEquals(UiDetail.class.getName(), related.getComponent().getClassName());
		assertEquals("1", related.getStringExtra("type"));
		assertEquals("7", related.getStringExtra("aid"));
	}

	@Test
	public void atlasTapTogglesText() {
		UiDetail ui = start(UiDetail.class, extras("aid", "13", "type", "2"));
		ViewPager pager = (ViewPager) ui.findViewById(R.id.vp_detail);
		// The atlas has three pages, and each tap on the first image toggles tv_atlas_text between
		// GONE and shown.
		assertEquals(3, pager.getAdapter().getCount());
		View text = ui.findViewById(R.id.tv_atlas_text);
		assertTrue(text.isShown());
		pager.getChildAt(0).findViewById(R.id.iv_img).performClick();
		assertEquals(View.GONE, text.getVisibility());
		pager.getChildAt(0).findViewById(R.id.iv_img).performClick();
		assertTrue(text.isShown());
	}

	@Test
	public void videoOpensPlayer() {
		UiDetail ui = start(UiDetail.class, extras("aid", "25", "type", "3"));
		View ll_body = ui.findViewById(R.id.ll_body);
		((android.view.ViewGroup) ll_body).getChildAt(0).performClick();
		Intent play = next(ui);
		assertEquals(UiPlayVideo.class.getName(), play.getComponent().getClassName());
		assertEquals("http://media.example/static/v1.mp4", play.getStringExtra("src"));
		assertTrue(play.getIntExtra("height", 0) > 0);
	}

	/** The video's attributes, also when the markup ends with a pair or with a word before one. */
	@Test
	public void videoAttributes() {
		// parse maps each attribute name to its value; in the second case the bare word
		// allowfullscreen, which has no "=", does not hide the pairs around it.
		assertEquals("288", StringUtils.parse(" src=\"v.mp4\" width=\"510\" height=\"288\"").get("height"));
		assertEquals("510", StringUtils.parse(" src=\"v.mp4\" width=\"510\" allowfullscreen height=\"288\"").get("width"));
	}
}
