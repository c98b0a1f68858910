/*
 * Generic list adapter base: subclasses supply convert to fill a row view from an item, while the
 * class inflates rows from one layout id and keeps them in a cache keyed by position. The item
 * list can be replaced or grown through setItems, addItems, addItem and removeItem, each of which
 * triggers a redraw when it acts. getView rebinds cached rows instead of using the framework's
 * recycled views. releaseImageViewResouce is a static helper that recycles the bitmap shown by an
 * ImageView.
 */
package com.evnevia.xindong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class CommonAdapter2<T> extends BaseAdapter {
    private List<T> items = new ArrayList<>();
    private Context context = null;
    private LayoutInflater inflater = null;
    private int layoutId;

    /**
     * The two constructors differ only in argument order; a null list keeps the empty ArrayList
     * default.
     */
    public CommonAdapter2(Context context, List<T> items, int layoutId) {
        if (items != null) {
            this.items = items;
        }
        this.context = context;
        this.layoutId = layoutId;
        inflater = LayoutInflater.from(context);
    }

    public CommonAdapter2(List<T> items, Context context, int layoutId) {
        if (items != null) {
            this.items = items;
        }
        this.context = context;
        this.layoutId = layoutId;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public T getItem(int position) {
        // Position is used as given, so it must lie in 0 to size-1 or List.get throws.
        return items != null ? items.get(position) : null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Stores the reference; passing null makes getCount report 0 and the add and remove methods do
     * nothing.
     */
    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Null data or a null list is ignored and no redraw is requested.
     */
    public void addItems(List<T> data) {
        if (items != null && data != null) {
            items.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void addItem(T data) {
        if (items != null && data != null) {
            items.add(data);
            notifyDataSetChanged();
        }
    }

    /**
     * List.remove(Object) drops the first equal element; if none matches the list is unchanged but
     * a redraw still runs.
     */
    public void removeItem(T data) {
        if (items != null && data != null) {
            items.remove(data);
            notifyDataSetChanged();
        }
    }

    public abstract void convert(View convertView, T item, int position);

    /**
     * Entry limit for viewcache; exceeding it triggers the rebuild in getView.
     */
    int cacheSize = 50;
    HashMap<Integer, View> viewcache = new HashMap<>();
    /**
     * Pairs of position and view in the order they were built; its contents are what survive a
     * cache rebuild.
     */
    FIFOImpl<Pair<Integer, View>> queue = new FIFOImpl<>(10);

    // Views are cached per position; once the cache overflows, only the most recently built ones are kept.
    public View getView(int position, View convertView, ViewGroup parent) {
        View _convertView = null;
        // The framework's convertView is ignored; a cached row is bound again to the item now at
        // its position, so changed items show.
        if (viewcache.containsKey(position)) {
            _convertView = viewcache.get(position);
            convert(_convertView, getItem(position), position);
        } else {
            _convertView = inflater.inflate(layoutId, null);
            convert(_convertView, getItem(position), position);
            viewcache.put(position, _convertView);
            Pair<Integer, View> p = new Pair<>(position, _convertView);
            queue.add(p);
            // With cacheSize 50, caching the 51st position makes size 51 > 50: the map is emptied,
            // refilled from queue's pairs, and queue is then cleared so the next round starts
            // empty.
            if (viewcache.size() > cacheSize) {
                viewcache.clear();
                for (Pair<Integer, View> p2 : queue) {
                    viewcache.put(p2.first, p2.second);
                }
                queue.clear();
                System.gc();
            }
        }
        return _convertView;
    }

    /**
     * Null views, non-bitmap drawables and already recycled bitmaps are left alone; after this the
     * ImageView must not draw the old drawable, since a recycled Bitmap cannot be drawn.
     */
    public static void releaseImageViewResouce(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

}
