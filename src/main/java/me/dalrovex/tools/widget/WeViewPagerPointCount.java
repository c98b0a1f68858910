/*
 * Shows one dot per ViewPager page and keeps the dot for the current page highlighted. updateCount
 * rebuilds the dots, drawing the first with the selected image and the rest with the unselected
 * one. setViewPager hooks a page-change listener into the pager. On each page selection that
 * listener first passes the position to the optional change listener, then calls setPointPosition,
 * which swaps images between the previously selected dot, remembered in lastSel, and the new one.
 */
package me.dalrovex.tools.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import me.dalrovex.tools.R;

/**
 * dot count.
 */

public class WeViewPagerPointCount extends LinearLayout {
    private onGalleryChangeListenter galleryChangeListenter;
    /**
     * Index 0 is drawn for the selected dot and index 1 for every other dot, so a replacement
     * array needs at least two entries.
     */
    private int[] reses =new int[] {R.drawable.circle_selected, R.drawable.circle_unselected};
    private Context context = null;
    int length = 0;
    ImageView[] ivs = null;
    int lastSel=0;
    private ViewPager viewPager = null;

    public WeViewPagerPointCount(Context context) {
        super(context);
        this.context = context;
    }

    public WeViewPagerPointCount(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public WeViewPagerPointCount(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public int[] getReses() {
        return reses;
    }

    public void setReses(int[] reses) {
        this.reses = reses;
    }

    public void updateCount(int length) {
        removeAllViews();
        // A single page, or none, gets no dots.
        if (length < 2){
            return;
        }
        ivs = new ImageView[length];
        // the first point starts out selected
        lastSel = 0;
        for (int i = 0; i < ivs.length; i++) {
            ivs[i] = new ImageView(context);
            ivs[i].setPadding(5, 0, 0, 0);
            if(i==0) {
                ivs[i].setImageResource(reses[0]);
            }else {
                ivs[i].setImageResource(reses[1]);
            }
            addView(ivs[i]);
        }
    }
    public void setPointPosition(int position) {
        if(ivs==null) return ;
        // Clearing the old dot first means that reselecting the same page still ends with it
        // highlighted.
        ivs[lastSel].setImageResource(reses[1]);
        // The position wraps around the dot count, so position 7 with 3 dots highlights dot 1.
        ivs[position % ivs.length].setImageResource(reses[0]);
        lastSel = position % ivs.length;
    }

    public void setViewPager(ViewPager viewPager){
        this.viewPager = viewPager;
        // Replaces whatever page-change listener the pager held before.
        this.viewPager.setOnPageChangeListener(new MyOnItemSelectedListener());
    }

    class MyOnItemSelectedListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if(galleryChangeListenter!=null) galleryChangeListenter.onChange(position);
            setPointPosition(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    public interface onGalleryChangeListenter {
        public void onChange(int pos);
    }

    public void setOnGalleryChangeListenter(onGalleryChangeListenter galleryChangeListenter){
        this.galleryChangeListenter = galleryChangeListenter;
    }

}
