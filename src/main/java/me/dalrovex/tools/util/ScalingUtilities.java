package me.dalrovex.tools.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Decodes and scales pictures to fit a target size, keeping their aspect ratio.
 */
public class ScalingUtilities {

	public enum ScalingLogic {
		FIT
	}

	public static boolean isVertical(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A square picture counts as vertical.
		return options.outHeight >= options.outWidth;
	}

	/**
	 * Decodes with the largest whole sample size that keeps the picture at least as large as
	 * the target.
	 */
	public static Bitmap decodeFile(String path, int dstWidth, int dstHeight, ScalingLogic logic) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		// dstWidth and dstHeight must be positive. For example, 4000x3000 into 800x600 gives
		// min(5, 5) = 5, which the decoder rounds down to the power of two 4, giving 1000x750.
		options.inSampleSize = Math.max(1, Math.min(options.outWidth / dstWidth, options.outHeight / dstHeight));
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap createScaledBitmap(Bitmap unscaled, int dstWidth, int dstHeight, ScalingLogic logic) {
		// The smaller ratio makes the result fit inside the target: 1000x500 into 400x400 gives
		// 0.4, so 400x200.
		float scale = Math.min((float) dstWidth / unscaled.getWidth(), (float) dstHeight / unscaled.getHeight());
		Rect dst = new Rect(0, 0, Math.round(unscaled.getWidth() * scale), Math.round(unscaled.getHeight() * scale));
		Bitmap scaled = Bitmap.createBitmap(dst.width(), dst.height(), Bitmap.Config.ARGB_8888);
		// A null source rectangle draws the whole bitmap. The filter flag smooths the scaled
		// pixels.
		new Canvas(scaled).drawBitmap(unscaled, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
		return scaled;
	}
}
