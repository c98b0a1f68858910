package com.evnevia.xindong.edit;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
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
                // placeholder shown until the image has loaded; it is set before the load starts,
                // as a load from the memory cache completes at once. The base span keeps the first
                // drawable it gets, so the loaded image is shown as the next level of this one.
                final LevelListDrawable levels = new LevelListDrawable();
                levels.addLevel(0, 0, MyApp.getInstance().getResources().getDrawable(R.drawable.date_bg));
                levels.setBounds(0,0,400,200);
                mDrawable = levels;
                ImageLoadHelper.getImageLoader().loadImage(imageUrl,
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                // The loaded bitmap replaces the placeholder in the same bounds.
                                // Invalidating the view makes it redraw.
                                levels.addLevel(1, 1, new BitmapDrawable(bitmap));
                                levels.setLevel(1);
                                textView.invalidate();
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
            } catch (Exception e) {
                // On any failure the span keeps whatever drawable was already set, which may be
                // null.
                e.printStackTrace();
            }
        }
        return mDrawable;
    }
}
