/*
 * Application subclass that configures the shared Universal Image Loader on start and offers typed
 * read and write helpers over one SharedPreferences file named by Config.NAME. Every saveP, loadP,
 * loadPSet, addPSet and clearP call goes through getMyPreferences, which opens that file once and
 * caches it. String sets are stored as one comma-joined string and split back on read.
 */
package me.dalrovex.tools.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import me.dalrovex.tools.config.BaseC.Config;
import me.dalrovex.tools.util.DeviceUtil;
import me.dalrovex.tools.util.IOUtil;
import me.dalrovex.tools.util.StringUtil;

public class BaseApp extends Application {
	/**
	 * Context for the package from DeviceUtil.getPackageName, set by the first successful
	 * getMyPreferences call.
	 */
	Context sharedContext = null;
	private SharedPreferences preferences = null;

	@Override
	public void onCreate() {
		super.onCreate();
		initImageLoader(this);
	}

	/**
	 * Opens the preferences on the first call and reuses them after that; on NameNotFoundException
	 * the trace is printed, null is returned, and the next call tries again.
	 */
	public SharedPreferences getMyPreferences() {
		if (preferences != null) {
			return preferences;
		}

		try {
			final String packname = DeviceUtil.getPackageName(this);
			sharedContext = this.createPackageContext(packname,
					Context.CONTEXT_IGNORE_SECURITY);
			preferences = sharedContext.getSharedPreferences(Config.NAME,
					Context.MODE_PRIVATE);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return preferences;
	}

	/**
	 * Must run before ImageLoader is used anywhere; onCreate calls it. Loads run first in, first
	 * out on three threads one step below normal priority, and disc cache files are named by the
	 * MD5 of the image URI.
	 */
	public void initImageLoader(Context context) {
		File cacheDir = IOUtil.getAppCacheDir(context);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.denyCacheImageMultipleSizesInMemory()
				.discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.imageDownloader(new BaseImageDownloader(this, 3000, 8000))
				// connectTimeout,readTimeout
				.threadPoolSize(3).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Each write commits synchronously, so the value is on disk when the method returns.
	 */
	public void saveP(String key, String val) {
		SharedPreferences p = getMyPreferences();
		SharedPreferences.Editor editor = p.edit();
		editor.putString(key, val);
		editor.commit();
	}

	public void saveP(String key, Long val) {
		SharedPreferences p = getMyPreferences();
		SharedPreferences.Editor editor = p.edit();
		editor.putLong(key, val);
		editor.commit();
	}

	public void saveP(String key, Boolean val) {
		SharedPreferences p = getMyPreferences();
		SharedPreferences.Editor editor = p.edit();
		editor.putBoolean(key, val);
		editor.commit();
	}

	/**
	 * Joins with a trailing comma, so {a, b} becomes "a,b," in HashSet order; values must not
	 * contain commas, or loadPSet splits them apart.
	 */
	public void saveP(String key, Set<String> set) {
		StringBuilder sb = new StringBuilder();
		Iterator<String> it = set.iterator();
		while (it.hasNext()) {
			String str = it.next();
			sb.append(str + ",");
		}
		saveP(key, sb.toString());
	}

	/**
	 * Rewrites the stored string only when val is new.
	 */
	public void addPSet(String key, String val) {
		Set<String> set = loadPSet(key);
		if (!set.contains(val)) {
			set.add(val);
			saveP(key, set);
		}
	}

	public boolean loadP(String key, Boolean defVal) {
		SharedPreferences p = getMyPreferences();
		return p.getBoolean(key, defVal);
	}

	public long loadP(String key, Long defVal) {
		SharedPreferences p = getMyPreferences();
		return p.getLong(key, defVal);
	}

	public String loadP(String key) {
		SharedPreferences p = getMyPreferences();
		return p.getString(key, null);
	}

	/**
	 * A blank or missing value gives an empty mutable set; split drops trailing empty strings, so
	 * "a,b," yields {a, b}.
	 */
	public Set<String> loadPSet(String key) {
		SharedPreferences p = getMyPreferences();
		String val = p.getString(key, null);
		if (StringUtil.isBlank(val)) {
			return new HashSet<String>();
		}

		String[] ssV = val.split(",");
		Set<String> set = new HashSet<String>();
		for (String s : ssV) {
			set.add(s);
		}
		return set;
	}

	public void clearP(String key) {
		SharedPreferences p = getMyPreferences();
		p.edit().remove(key).commit();
	}
}
