/*
 * A started service that shares its state through a static and two fields. onCreate publishes the
 * instance for getInstance, and a caller sets the listener on it. Each start intent with the right
 * flag spawns a worker thread that runs download and then stops the service. flag goes to 1 before
 * the thread starts and back to 0 once download returns.
 */
package com.evnevia.xindong.util;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import me.dalrovex.tools.util.IOUtil;

/**
 * Downloads the url of a start intent (extras flag "start" and url) into the app's cache directory
 * on its own thread, reporting to the DownloadListener on that thread, then stops itself.
 */
public class DownloadService extends Service {
	private static DownloadService instance;
	private DownloadListener listener;
	/** Non-zero while a download runs. */
	private volatile int flag = 0;

	/**
	 * The running service, or null.
	 */
	public static DownloadService getInstance() {
		return instance;
	}

	public int getFlag() {
		return flag;
	}

	public void setDownloadListener(DownloadListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	@Override
	public void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "start".equals(intent.getStringExtra("flag"))) {
			final String url = intent.getStringExtra("url");
			flag = 1;
			new Thread(new Runnable() {
				@Override
				public void run() {
					download(url);
					flag = 0;
					stopSelf();
				}
			}).start();
		}
		return START_NOT_STICKY;
	}

	private void download(String url) {
		String name = Uri.parse(url).getLastPathSegment();
		// The file is named after the URL's last path segment, or "download" when there is none,
		// so two URLs ending in the same name write to the same file.
		File file = new File(IOUtil.getAppCacheDir(this), name == null ? "download" : name);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			int size = conn.getContentLength();
			if (listener != null) listener.onStart(size);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				long done = 0;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					done += n;
					// Percent done: with size 2,000,000 and done 500,000 this reports 25. size is
					// -1 when the length is unknown, and then no progress is reported.
					if (listener != null && size > 0) listener.onProgress((int) (done * 100 / size));
				}
			} finally {
				in.close();
				out.close();
				conn.disconnect();
			}
			if (listener != null) listener.onSuccess(file);
		} catch (Exception e) {
			e.printStackTrace();
			// Removes a partly written file, so a failed download leaves no file behind.
			file.delete();
			if (listener != null) listener.onFail();
		}
	}
}
