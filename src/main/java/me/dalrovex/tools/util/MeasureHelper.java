package me.dalrovex.tools.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class MeasureHelper {
	private static MeasureHelper instance;
	private DisplayMetrics metrics;

	private MeasureHelper(Context context) {
		metrics = context.getResources().getDisplayMetrics();
	}

	public static MeasureHelper getInstance(Context context) {
		if (instance == null) {
			// The application context is kept, so the singleton holds no activity.
			instance = new MeasureHelper(context.getApplicationContext());
		}
		return instance;
	}

	public static float convertDpToPixel(float dp, Context context) {
		// 10 dp at density 1.5 gives 15 px.
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public int getScreenWidth() {
		return metrics.widthPixels;
	}

	public int getScreenHeight() {
		return metrics.heightPixels;
	}
}
