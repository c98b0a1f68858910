package me.dalrovex.tools.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtil {

	/**
	 * The external cache directory while external storage is mounted, else the internal one.
	 */
	public static File getAppCacheDir(Context context) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// getExternalCacheDir can return null even while mounted, so the null check below also
			// covers that case.
			dir = context.getExternalCacheDir();
		}
		if (dir == null) {
			dir = context.getCacheDir();
		}
		// Creates the directory if it is missing; the return value is not checked.
		dir.mkdirs();
		return dir;
	}

	/**
	 * Copies from to to; an existing target is kept unless overwrite is set.
	 */
	public static void copyfile(File from, File to, boolean overwrite) throws IOException {
		// With overwrite off, any existing target is kept, even an empty or stale one.
		if (to.exists() && !overwrite) {
			return;
		}
		InputStream in = new FileInputStream(from);
		// FileOutputStream truncates an existing target before the copy.
		OutputStream out = new FileOutputStream(to);
		try {
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at the end of the file, which ends the loop.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
