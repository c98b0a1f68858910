package me.dalrovex.tools.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Turns a camera picture upright by its EXIF orientation.
 */
public class PicturesChamfer {

	public static void rotatePic(File file) {
		try {
			int orientation = new ExifInterface(file.getAbsolutePath()).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotations turn the picture; mirrored orientations give 0 and
			// leave the file untouched.
			int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
					: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
					: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
			if (degrees == 0) {
				return;
			}
			Bitmap src = BitmapFactory.decodeFile(file.getAbsolutePath());
			Matrix m = new Matrix();
			m.postRotate(degrees);
			Bitmap rotated = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
			FileOutputStream out = new FileOutputStream(file);
			// The rewritten JPEG (quality 90) carries no EXIF orientation, so a second call leaves
			// the file as it is.
			rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
