package com.evnevia.xindong.util;

import android.content.Context;
import android.widget.Scroller;

/**
 * A Scroller whose every scroll takes the same time, however far it goes.
 */
public class FixedSpeedScroller extends Scroller {
	private static final int DURATION = 300;

	public FixedSpeedScroller(Context context) {
		super(context);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The duration argument is ignored, so a short scroll and a long one both last DURATION
		// ms.
		super.startScroll(startX, startY, dx, dy, DURATION);
	}
}
