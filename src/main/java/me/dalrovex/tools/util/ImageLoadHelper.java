package me.dalrovex.tools.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import me.dalrovex.tools.R;

/**
 * The image loader BaseApp configures, with the display options the screens share.
 */
public class ImageLoadHelper {
	/**
	 * Both option sets are built on first use and then shared by every caller.
	 */
	private static DisplayImageOptions baseOptions;
	private static DisplayImageOptions roundOptions;

	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	public static DisplayImageOptions getBaseDisplayImageOptions() {
		if (baseOptions == null) {
			// The same placeholder shows while loading, for an empty URI and on failure. RGB_565
			// uses half the memory of ARGB_8888 but has no alpha.
			baseOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.national)
					.showImageForEmptyUri(R.drawable.national).showImageOnFail(R.drawable.national)
					.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		return baseOptions;
	}

	public static DisplayImageOptions getRoundImageOptions() {
		if (roundOptions == null) {
			// 1000 is the corner radius in pixels; on square images smaller than 2000 px it makes
			// a circle.
			roundOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.def_face)
					.showImageForEmptyUri(R.drawable.def_face).showImageOnFail(R.drawable.def_face)
					.cacheInMemory().cacheOnDisc().displayer(new RoundedBitmapDisplayer(1000)).build();
		}
		return roundOptions;
	}

	public static void displayImage(String url, ImageView iv) {
		getImageLoader().displayImage(url, iv, getBaseDisplayImageOptions());
	}

	public static void displayImage(String url, ImageView iv, final OnCompleteListener listener) {
		getImageLoader().displayImage(url, iv, getBaseDisplayImageOptions(), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// listener must not be null. It is called only on success, never on failure or
				// cancel.
				listener.onLoadingComplete(view, loadedImage);
			}
		});
	}

	public static void displayRoundAvatar(String url, ImageView iv) {
		getImageLoader().displayImage(url, iv, getRoundImageOptions());
	}

	public static String translateLoaclImageDirFormat(String path) {
		return "file://" + path;
	}

	public static String translateResouceFormat(int resId) {
		// The image loader's drawable scheme, keyed by resource id.
		return "drawable://" + resId;
	}

	public interface OnCompleteListener {
		void onLoadingComplete(View v, Bitmap loadedImage);
	}

	/**
	 * Fades an image in the first time its URI is shown.
	 */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * This set is static and shared across threads, hence synchronized. It is never cleared,
		 * so it grows with each distinct URI.
		 */
		static final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// add returns false for a URI already shown, so only the first display fades. The view
			// must be an ImageView.
			if (loadedImage != null && displayedImages.add(imageUri)) {
				FadeInBitmapDisplayer.animate((ImageView) view, 500);
			}
		}
	}
}
