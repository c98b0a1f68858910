/*
 * Parses the same [img]/[p] markup as the list screen and turns the paragraphs into HTML for a
 * WebView. onCreate sets up the WebView first, then walks the regex matches: image URLs go only
 * into picsList, and non-blank paragraphs go into contents. toHtml renders contents to an HTML
 * string, which is logged. The WebView then loads a fixed snippet with one image and one
 * paragraph.
 */
package com.evnevia.xindong.test;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evnevia.xingdong.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.dalrovex.tools.util.DebugLog;
import me.dalrovex.tools.util.StringUtil;

public class UiWebDetail extends Activity {
    private Matcher matcher;
    String contentMarkup = "[p]　　据台湾媒体爆料，刘诗诗和张孝全在日本拍摄《深夜前的五分钟》期间，私下约会出游，张孝全还在大庭广众下揽着刘诗诗的肩膀，吴奇隆知道后非常生气。但此消息遭到张孝全经纪人的否认。[/p][p]　　11月8日中午，有吴奇隆的粉丝发微博为偶像抱不平：“老大，这种女友还是分手吧…恶心！你天天被虐子黑真心疼你，真不知道你喜欢她什么…找一个真心的多好…希望你能醒悟。”之后有许多网友发现吴奇隆竟然赞了这条微博，截图大量转发并引发热议。[/p][p]　　下午，吴奇隆在微博发文称自己是手滑点了赞：“八卦新闻太多，拜读之中手滑又成一八卦。给关心的朋友添乱真抱歉。给好事抹黑者多一乐事，就当我配合你们娱乐一次，但八卦恶炒者能消停会吗？我们很好，谢谢大家！”[/p][img]http://img.example/content/14-11-20/ABF8I5BT00032KMI/1416441901416.jpg[/img]";

    private Pattern IMAGEORTEXT = Pattern.compile("(?<=\\[img])(.*?)(?=\\[/img])|(?<=\\[p])(.*?)(?=\\[/p])");

    private List<String> picsList = new ArrayList<String>();
    private List<Content> contents = new ArrayList<Content>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_detail_web);
        WebView webView = (WebView) findViewById(R.id.wv_show);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser app.
        webView.setWebViewClient(new WebViewClient());

        matcher = IMAGEORTEXT.matcher(contentMarkup);

        while (matcher.find()) {
            Content content = new Content();
            String imageGroup = matcher.group(1);
            String textGroup = matcher.group(2);

            // Skips only when neither group participated; empty or blank captures fall through
            // both branches below and are dropped.
            if (imageGroup == null && textGroup == null)
                continue;

            if (!StringUtil.isBlank(matcher.group(1))) {
                content.type = ContentType.IMAGE;
                content.value = imageGroup;
                picsList.add(content.value);
            } else if (!StringUtil.isBlank(matcher.group(2))) {
                content.type = ContentType.TEXT;
                content.value = textGroup;
                // Only text pieces enter contents here, unlike the list screen, which keeps images
                // in it too.
                contents.add(content);
            }
        }

        String html = toHtml(contents);
        DebugLog.i(html);

        html = "<img src=\"http://img.example/content/14-11-20/ABF8I5BT00032KMI/1416441901416.jpg\"/><p>TEST</p>";

        // With a null base URL the page resolves against about:blank, so only absolute URLs such
        // as the one above can load.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    /**
     * Appends one <img> or <p> element per Content in list order; an entry with no type adds
     * nothing, and an empty list gives an empty string.
     */
    private String toHtml(List<Content> contents) {
        StringBuffer sb = new StringBuffer();
        for (Content c : contents) {
            if (c.type == ContentType.IMAGE)
                sb.append("<img src=\"" + c.value + "\"/>");
            else if (c.type == ContentType.TEXT)
                sb.append("<p>" + c.value + "</p>");
        }
        return sb.toString();
    }
}
