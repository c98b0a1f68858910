package com.evnevia.xindong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The main tabs' pager: pages change only through setCurrentItem, not by swiping.
 */
public class IndexViewPager extends ViewPager {

	public IndexViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Never takes a gesture away from a child.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Refusing the down event keeps the rest of each gesture away, so this pager never drags.
		return false;
	}
}
