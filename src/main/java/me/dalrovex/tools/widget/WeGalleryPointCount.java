package me.dalrovex.tools.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import me.dalrovex.tools.R;

/**
 * dot count of a WeGallery.
 */

public class WeGalleryPointCount extends LinearLayout {
    /**
     * Optional; when null, only the dots follow the gallery.
     */
    private onGalleryChangeListenter galleryChangeListenter;
    /**
     * Index 0 is the selected dot image and index 1 the unselected one.
     */
    private int[] reses = new int[] {R.drawable.circle_selected, R.drawable.circle_unselected};
    private Context context = null;
    /**
     * null while fewer than two dots are shown.
     */
    ImageView[] ivs = null;
    /**
     * The index of the selected dot; always below ivs.length while ivs is set.
     */
    int lastSel = 0;
    private WeGallery gallery = null;

    public WeGalleryPointCount(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public WeGalleryPointCount(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Rebuilds all dots; with fewer than two items the row stays empty. The dot of the gallery's
     * current item is selected.
     */
    public void updateCount(int length) {
        // Old dots are cleared first, so a shorter count leaves no stale ones behind.
        removeAllViews();
        ivs = null;
        if (length < 2) {
            return;
        }
        ivs = new ImageView[length];
        for (int i = 0; i < ivs.length; i++) {
            ivs[i] = new ImageView(context);
            // The 5 is raw pixels, not dp.
            ivs[i].setPadding(5, 0, 0, 0);
            ivs[i].setImageResource(reses[1]);
            addView(ivs[i]);
        }
        // Reset before selecting, because the old index may lie past the new, shorter array.
        lastSel = 0;
        // getSelectedItemPosition is -1 when nothing is selected; max clamps that to the first
        // dot. Call setGallery before this so the dot matches the gallery.
        setPointPosition(gallery == null ? 0 : Math.max(0, gallery.getSelectedItemPosition()));
    }

    /**
     * Positions wrap modulo the dot count, so position 7 with 3 dots selects dot 1.
     */
    private void setPointPosition(int position) {
        if (ivs == null) return;
        // The old dot is cleared before the new one is set, so exactly one dot shows as selected.
        ivs[lastSel].setImageResource(reses[1]);
        lastSel = position % ivs.length;
        ivs[lastSel].setImageResource(reses[0]);
    }

    /**
     * Replaces any item selected listener already set on the gallery.
     */
    public void setGallery(WeGallery gallery) {
        this.gallery = gallery;
        // The listener reads the dot fields at call time, so it works with dots rebuilt later by
        // updateCount.
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The callback gets the raw gallery position, not the wrapped dot index.
                if (galleryChangeListenter != null) galleryChangeListenter.onChange(position);
                // The dots update after the listener is called.
                setPointPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * pos is the raw gallery position; wrap it with % count to get an item index.
     */
    public interface onGalleryChangeListenter {
        public void onChange(int pos);
    }

    public void setOnGalleryChangeListenter(onGalleryChangeListenter galleryChangeListenter) {
        this.galleryChangeListenter = galleryChangeListenter;
    }

}
