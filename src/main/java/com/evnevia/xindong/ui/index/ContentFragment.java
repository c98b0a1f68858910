/*
 * A pager page that shows one image loaded from a URL. newInstance stores the URL in the
 * fragment's arguments, onCreate reads it back, and onCreateView shows a centered placeholder logo
 * that switches to center-crop once the real image has loaded. Taps on the image go to an optional
 * listener.
 */
package com.evnevia.xindong.ui.index;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evnevia.xingdong.R;

import me.dalrovex.tools.util.ImageLoadHelper;

/**
 * 图片滚动的  fragment
 */
public class ContentFragment extends Fragment {
	/**
	 * The key shared by newInstance when storing the URL and onCreate when reading it.
	 */
	private static final String DATA_EXTRA = "extra_data";

	private String url;
	private ImageView iv;
	private View rootView;

	/**
	 * Create a new instance of ContentFragment, providing the image url
	 * as an argument.
	 */
	public static ContentFragment newInstance(String url) {
		ContentFragment f = new ContentFragment();

		Bundle args = new Bundle();
		args.putString(DATA_EXTRA, url);
		// Passing the URL through arguments rather than a field lets it be restored when the
		// framework recreates the fragment.
		f.setArguments(args);

		return f;
	}

	/**
	 * When creating, retrieve this instance's image url from its arguments.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when the fragment was created without arguments.
		url = getArguments() != null ? getArguments().getString(DATA_EXTRA) : null;

	}

	/**
	 * The Fragment's UI is a single image view that shows a placeholder
	 * until the image from the url is loaded.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.pager_item, container, false);
		iv = (ImageView) rootView.findViewById(R.id.item_image);
		// CENTER keeps the placeholder logo at its own size; the load callback switches to
		// CENTER_CROP so the loaded photo fills the view.
		iv.setScaleType(ImageView.ScaleType.CENTER);
		iv.setImageResource(R.drawable.xd_homebglogo);

		//监听点击
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at tap time, so it can be set after the view exists; with
				// none set, taps do nothing.
				if (myCFOnClickListener != null) {
					myCFOnClickListener.onclick(v);
				}
			}
		});

		if (iv != null) {
			ImageLoadHelper.displayImage(url, iv,
					new ImageLoadHelper.OnCompleteListener() {
						@Override
						public void onLoadingComplete(View v, Bitmap loadedImage) {
							// The callback hands back a plain View, so the cast is guarded.
							if (v instanceof ImageView) {
								((ImageView) v).setScaleType(ImageView.ScaleType.CENTER_CROP);
							}
						}
					});
		}
		return rootView;
	}

	@Override

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	MyCFOnClickListener myCFOnClickListener = null;

	public MyCFOnClickListener getMyCFOnClickListener() {
		return myCFOnClickListener;
	}

	public void setMyCFOnClickListener(MyCFOnClickListener myCFOnClickListener) {
		this.myCFOnClickListener = myCFOnClickListener;
	}

	/**
	 * Package-private, so only classes in this package can implement it.
	 */
	interface MyCFOnClickListener {
		void onclick(View v);
	}
}
