/*
 * Shows one image from a url, loaded through the shared image loader into iv_img, and keeps the
 * loaded bitmap in bmp for the host activity. Tapping the image calls switchingMode on the
 * attached activity, which must be a UiDetail or the cast fails. The url comes from the arguments
 * when the view is created, so a fragment the system recreates shows the same image.
 */
package com.evnevia.xindong.ui.index;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evnevia.xindong.ui.UiDetail;
import com.evnevia.xingdong.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import me.dalrovex.tools.util.DebugLog;
import me.dalrovex.tools.util.ImageLoadHelper;

/**
 * Constructed with an argument; the url is kept in the arguments too, so the system can recreate
 * the fragment through the empty constructor.
 */
@SuppressLint("ValidFragment")
public class FragImage extends Fragment {

    private String url;
    /**
     * Null until a load completes; only onLoadingComplete sets it.
     */
    public Bitmap bmp;
    private ImageView iv;
    private Activity act;

    @Override
    public void onAttach(Activity activity) {
        // Kept for the image click handler, which casts it to UiDetail.
        this.act = activity;
        super.onAttach(activity);
    }

    public FragImage() {
    }

    public FragImage(String url) {
        this.url = url;
        Bundle args = new Bundle();
        args.putString("url", url);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.item_mirror, null);
        this.iv = (ImageView) v.findViewById(R.id.iv_img);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DebugLog.i("点击图片");
                ((UiDetail) act).switchingMode();
            }
        });
        // Arguments win over the field: after recreation only the arguments still hold the url.
        url = getArguments() != null ? getArguments().getString("url") : url;
        setShowImage(url);
        return v;
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Uses iv, so it works only after onCreateView has set it; the listener below reports back to
     * this fragment.
     */
    public void setShowImage(String url) {
        ImageLoadHelper.getImageLoader().displayImage(url, iv, ImageLoadHelper.getBaseDisplayImageOptions(),  imageLoadingListener);
    }



    /**
     * On start the view is cleared with an empty drawable so an earlier image does not stay on
     * screen; failure and cancel leave it blank.
     */
    ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String s, View view) {
            ((ImageView) view).setImageDrawable(new BitmapDrawable());
        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
            FragImage.this.bmp = loadedImage;
            ((ImageView) view).setImageBitmap(loadedImage);
        }

        @Override
        public void onLoadingCancelled(String s, View view) {

        }
    };
}
