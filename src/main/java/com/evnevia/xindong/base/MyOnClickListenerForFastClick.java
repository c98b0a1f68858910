package com.evnevia.xindong.base;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a click coming within MIN_INTERVAL ms of the last one it passed on.
 */
public abstract class MyOnClickListenerForFastClick implements View.OnClickListener {
	private static final long MIN_INTERVAL = 1000;
	/**
	 * Starts one interval back, so the very first click always passes: elapsedRealtime is at least
	 * 0, and 0 - (-1000) = 1000.
	 */
	private long lastClick = -MIN_INTERVAL;

	@Override
	public void onClick(View v) {
		long now = SystemClock.elapsedRealtime();
		if (now - lastClick >= MIN_INTERVAL) {
			lastClick = now;
			mOnclick(v);
		}
	}

	public abstract void mOnclick(View v);
}
