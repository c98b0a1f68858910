package com.evnevia.xindong.util;

import android.content.Context;
import android.graphics.Bitmap;

public class Blur {
	/**
	 * Returns a blurred copy of the bitmap (two box blurs of the given radius, about a tent blur);
	 * the bitmap given is left as it is.
	 */
	public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
		// The bitmap is copied first, so the source is never changed. A radius below 1 returns the
		// copy without blurring.
		Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		int[] tmp = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 2; pass++) {
			blurRows(pix, tmp, w, h, radius);
			// The first call blurs the rows into tmp transposed, and the second blurs the columns
			// and transposes back into pix. Two passes of this give the tent-shaped blur.
			blurRows(tmp, pix, h, w, radius);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Box-blurs each row of src (w pixels wide, h rows) and writes the result transposed into dst,
	 * so a second call with w and h swapped blurs the columns and turns the image back.
	 */
	private static void blurRows(int[] src, int[] dst, int w, int h, int r) {
		// For example, r = 2 gives div = 5, the width of the window.
		int div = 2 * r + 1;
		for (int y = 0; y < h; y++) {
			int row = y * w;
			int a = 0, red = 0, g = 0, b = 0;
			for (int i = -r; i <= r; i++) {
				// Indexes are clamped, so edge pixels repeat past the border instead of reading
				// the next row.
				int p = src[row + Math.min(Math.max(i, 0), w - 1)];
				// >>> keeps alpha from sign-extending when its top bit is set.
				a += p >>> 24;
				red += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int x = 0; x < w; x++) {
				dst[x * h + y] = (a / div) << 24 | (red / div) << 16 | (g / div) << 8 | b / div;
				// The window slides one pixel: it adds the pixel at x+r+1 and drops the one at
				// x-r, both clamped to the row.
				int in = src[row + Math.min(x + r + 1, w - 1)];
				int out = src[row + Math.max(x - r, 0)];
				a += (in >>> 24) - (out >>> 24);
				red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				b += (in & 0xff) - (out & 0xff);
			}
		}
	}
}
