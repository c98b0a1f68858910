package com.evnevia.xindong.edit;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.view.View;
import android.widget.TextView;

import com.evnevia.xindong.base.MyApp;
import com.evnevia.xingdong.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import me.dalrovex.tools.util.ImageLoadHelper;

/**
 * Span that returns a placeholder drawable at first and swaps in the loaded bitmap once loading
 * completes.
 */
public class ImageSpan extends DynamicDrawableSpan {

    private String imageUrl;
    private Drawable mDrawable;
    private static int width=-1;
    private TextView textView;


    public ImageSpan(TextView tv, String url) {
        super();
        this.imageUrl = url;
        this.textView=tv;
    }

    @Override
    public Drawable getDrawable() {
        // The load starts only once per span. Later calls return whatever drawable is current.
        if (mDrawable == null) {
            try {
                ImageLoadHelper.getImageLoader().loadImage("http://www.baidu.com/img/baidu_jgylogo3.gif?v=15253083.gif",
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                // This runs after the placeholder has been assigned, so the loaded
                                // bitmap replaces it. Invalidating the view makes it redraw and
                                // call this getter again.
                                mDrawable = new BitmapDrawable(bitmap);
                                textView.invalidate();
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
                // placeholder shown until the image has loaded
                mDrawable= MyApp.getInstance().getResources().getDrawable(R.drawable.date_bg);
                mDrawable.setBounds(0,0,400,200);
            } catch (Exception e) {
                // On any failure the span keeps whatever drawable was already set, which may be
                // null.
                e.printStackTrace();
            }
        }
        return mDrawable;
    }
}
