/*
 * Feeds Banner images to a Gallery. Each row inflates one banner layout, finds its image view
 * through ViewHolder and passes the banner's image URL to ImageLoadHelper. Positions are reduced
 * modulo the list size, so an index past the end wraps back into the list. setItems swaps the list
 * and asks the widget to redraw.
 */
package com.evnevia.xindong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.evnevia.xindong.entity.Banner;
import com.evnevia.xingdong.R;

import java.util.ArrayList;
import java.util.List;

import me.dalrovex.tools.util.ImageLoadHelper;
import me.dalrovex.tools.util.ViewHolder;

public class AdGallerAdapter extends BaseAdapter {
	/**
	 * Starts as an empty list so a null constructor argument still leaves getCount at 0.
	 */
	private List<Banner> pics = new ArrayList<>();
	private LayoutInflater inflater = null;
	private Context context;

	public AdGallerAdapter(List<Banner> pics, Context context) {
		if (pics != null) {
			this.pics = pics;
		}
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return pics != null ? pics.size() : 0;
	}

	public Object getItem(int position) {
		// With three banners, position 7 maps to 7 % 3 = 1, the second banner.
		return pics == null ? null : pics.get(position % pics.size());
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_banner2, null);
		}
		ImageView iv = (ImageView) ViewHolder.get(convertView, R.id.iv_banner);
		String pic = pics.get(position % pics.size()).getImageUrl();
		
		ImageLoadHelper.displayImage(pic, iv);
		// Gallery.LayoutParams sized MATCH_PARENT both ways make each row fill the gallery.
		Gallery.LayoutParams params = new Gallery.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		convertView.setLayoutParams(params);
		return convertView;
	}

	/**
	 * Stores the caller's list reference rather than a copy, so later changes to that list show on
	 * the next redraw.
	 */
	public void setItems(ArrayList<Banner> banners) {
		this.pics=banners;
		notifyDataSetChanged();
	}
}
