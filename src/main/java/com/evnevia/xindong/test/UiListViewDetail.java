/*
 * Splits an embedded string of [img]…[/img] and [p]…[/p] markup into an ordered list of Content
 * pieces and shows them as rows of a ListView. onCreate first measures the screen width and an 8dp
 * side padding, because the row binder sizes images from them. It then runs the regex over the
 * markup and finally builds the adapter over the filled list. Text rows show the paragraph. Image
 * rows first get a placeholder height from a fixed 128:80 ratio and are resized to the bitmap's
 * own ratio once the image loader delivers it.
 */
package com.evnevia.xindong.test;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnevia.xingdong.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.dalrovex.tools.base.CommonAdapter;
import me.dalrovex.tools.util.DebugLog;
import me.dalrovex.tools.util.ImageLoadHelper;
import me.dalrovex.tools.util.MeasureHelper;
import me.dalrovex.tools.util.StringUtil;
import me.dalrovex.tools.util.ViewHolder;

public class UiListViewDetail extends Activity {
    private ListView listView;

    private Matcher matcher;
    String contentMarkup = "[img]http://img.example/content/14-11-20/ABF8I5BT00032KMI/1416441901416.jpg[/img][p]nihaosadnasjndkjasd[/p][p]nihaosadnasjndkjasd[/p][p]nihaosadnasjndkjasd[/p][p]nihaosadnasjndkjasd[/p][p]nihaosadnasjndkjasd[/p][img]http://img.example/content/14-11-20/ABF8I5BT00032KMI/1416441901416.jpg[/img][img]http://img.example/content/14-11-20/ABF8I5BT00032KMI/1416441901416.jpg[/img][img]http://img.example//content//14-11-20//AAVHQERQ00031H2L//1416442219301.jpg[/img][img]http://img.example//content//14-11-20//AAFKV0O500032DGD//1416442748932.jpg[/img][img]http://img.example/content/14-11-20/AAVHQERQ00031H2L/1416442218505.jpg[/img][p]　　据台湾媒体爆料，刘诗诗和张孝全在日本拍摄《深夜前的五分钟》期间，私下约会出游，张孝全还在大庭广众下揽着刘诗诗的肩膀，吴奇隆知道后非常生气。但此消息遭到张孝全经纪人的否认。[/p][p]　　11月8日中午，有吴奇隆的粉丝发微博为偶像抱不平：“老大，这种女友还是分手吧…恶心！你天天被虐子黑真心疼你，真不知道你喜欢她什么…找一个真心的多好…希望你能醒悟。”之后有许多网友发现吴奇隆竟然赞了这条微博，截图大量转发并引发热议。[/p][p]　　下午，吴奇隆在微博发文称自己是手滑点了赞：“八卦新闻太多，拜读之中手滑又成一八卦。给关心的朋友添乱真抱歉。给好事抹黑者多一乐事，就当我配合你们娱乐一次，但八卦恶炒者能消停会吗？我们很好，谢谢大家！”[/p][img]http://img.example/content/14-11-20/ABF8I5BT00032KMI/1416441901416.jpg[/img]";

    /**
     * Alternative 1 captures the text between [img] and [/img] into group 1, and alternative 2
     * captures the text between [p] and [/p] into group 2. The lookarounds keep the tags out of
     * the match, and the lazy .*? stops at the first closing tag, so "[p]a[/p][p]b[/p]" yields "a"
     * then "b". Because . does not match line breaks, a tag pair that spans a newline is not
     * found.
     */
    private Pattern IMAGEORTEXT = Pattern.compile("(?<=\\[img])(.*?)(?=\\[/img])|(?<=\\[p])(.*?)(?=\\[/p])");

    /**
     * Image URLs in document order, filled alongside contents.
     */
    private List<String> picsList = new ArrayList<String>();
    /**
     * Backing list of the adapter; every element has a non-null type because onCreate adds only
     * pieces that set one.
     */
    private List<Content> contents = new ArrayList<Content>();

    CommonAdapter<Content> contentCommonAdapter = null;

    /**
     * -1 means not yet measured. Both values are set in onCreate before the adapter exists, and
     * they are read by convert and by the load callback to size images.
     */
    private int screenWidth = -1;
    private int horizontalPaddingPx = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_detail_listview);

        if (screenWidth == -1)
            screenWidth = MeasureHelper.getInstance(this).getScreenWidth();
        if (horizontalPaddingPx == -1)
            horizontalPaddingPx = (int) MeasureHelper.convertDpToPixel(8, this);//水平边距8dp

        // find() walks the markup left to right, so contents keeps the article's order of images
        // and paragraphs.
        matcher = IMAGEORTEXT.matcher(contentMarkup);

        while (matcher.find()) {
            Content content = new Content();
            String imageGroup = matcher.group(1);
            String textGroup = matcher.group(2);

            // Only one alternative matches at a time, so at most one group is non-null. Skip a
            // match if neither group captured anything but blanks.
            if (StringUtil.isBlank(imageGroup) && StringUtil.isBlank(textGroup))
                continue;

            // The blank check above guarantees that one of these two branches runs, so every
            // Content added below gets a type.
            if (!StringUtil.isBlank(matcher.group(1))) {
                content.type = ContentType.IMAGE;
                content.value = imageGroup;
                picsList.add(content.value);
            } else if (!StringUtil.isBlank(matcher.group(2))) {
                content.type = ContentType.TEXT;
                content.value = textGroup;
            }
            contents.add(content);
        }

        listView = (ListView) findViewById(R.id.xlv_relevance);

        if (contentCommonAdapter == null) {
            // The adapter wraps contents only after parsing has filled it; convert binds one
            // Content to a row view from item_detail_tv.
            contentCommonAdapter = new CommonAdapter<Content>(UiListViewDetail.this, contents, R.layout.item_detail_tv) {
                @Override
                public void convert(View convertView, Content item, int position) {
                    TextView tv = ViewHolder.get(convertView, R.id.tv_detail_content);
                    ImageView iv = ViewHolder.get(convertView, R.id.iv_detail_content);
                    View fl_image = ViewHolder.get(convertView, R.id.fl_image);

                    // Each branch sets the visibility of all three views, so a row shows only the
                    // parts for its current item, whatever it displayed before.
                    switch (item.type) {
                        case IMAGE:
                            fl_image.setVisibility(View.VISIBLE);
                            tv.setVisibility(View.GONE);
                            iv.setVisibility(View.VISIBLE);

                            //图片大小暂定128*80
                            int w = screenWidth - horizontalPaddingPx * 2;
                            // The placeholder height keeps a 128:80 ratio of the available width.
                            // For example, a 1080px screen with 24px padding gives w = 1032 and h
                            // = 1032*80/128 = 645.
                            int h = w * 80 / 128;
                            // The cast requires the ImageView's parent in item_detail_tv to be a
                            // FrameLayout; otherwise a ClassCastException is thrown.
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) iv.getLayoutParams();
                            lp.width = w;
                            lp.height = h;
                            iv.setLayoutParams(lp);

                            // Loading runs asynchronously, and the listener below replaces the
                            // placeholder size when the bitmap arrives.
                            ImageLoadHelper.getImageLoader().displayImage(item.value, iv, ImageLoadHelper.getBaseDisplayImageOptions(), new ImageLoadingListener() {
                                // Clears any bitmap the view already holds, so it doesn't show
                                // another item's picture while this one loads.
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    ((ImageView) view).setImageDrawable(new BitmapDrawable());
                                }

                                // On failure the view keeps the empty drawable and the placeholder
                                // size.
                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    int w = screenWidth - horizontalPaddingPx * 2;
                                    // The width is recomputed the same way, while the height
                                    // follows the bitmap's own aspect ratio. For example, a
                                    // 600x400 bitmap at w = 1032 gives h = 400*1032/600 = 688,
                                    // with integer division truncating any remainder.
                                    int h = loadedImage.getHeight() * w / loadedImage.getWidth();
                                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
                                    lp.width = w;
                                    lp.height = h;
                                    // Setting new layout params makes the row lay out again at the
                                    // bitmap-based height before the bitmap is shown.
                                    view.setLayoutParams(lp);
                                    ((ImageView) view).setImageBitmap(loadedImage);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });
                            break;
                        case TEXT:
                            tv.setVisibility(View.VISIBLE);
                            iv.setVisibility(View.GONE);
                            fl_image.setVisibility(View.GONE);

                            tv.setText(item.value);
                            break;
                    }
                }
            };

            listView.setAdapter(contentCommonAdapter);
            // Selection changes are only logged, with the selected row position.
            listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    DebugLog.i("onItemSelected:" + position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    DebugLog.i("onNothingSelected:");
                }
            });
        }

    }
}
