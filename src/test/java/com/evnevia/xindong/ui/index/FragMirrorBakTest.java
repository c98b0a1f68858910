/*
 * Hosts FragMirrorBak in a FragmentActivity through host and checks its StaggeredGridView and its
 * banner carousel. The grid test reads layout positions and sends a raw down and up touch pair to
 * open UiDetail. The carousel test reads the fragment's handler and runnable fields directly, so
 * it needs them reachable from this package.
 */
package com.evnevia.xindong.ui.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.evnevia.xindong.AppTest;
import com.evnevia.xindong.ui.UiDetail;
import com.evnevia.xingdong.R;
import com.origamilabs.library.views.StaggeredGridView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** FragMirrorBak's grid, hosted as a FragmentActivity hosts a fragment, lays its cells out in two columns and opens UiDetail on a tap. */
public class FragMirrorBakTest extends AppTest {

	@Test
	public void gridLaysOutAndReportsClicks() {
		FragmentActivity host = host(new FragMirrorBak()).get();
		StaggeredGridView grid = (StaggeredGridView) host.findViewById(R.id.gv_mirror);
		assertTrue(grid.isShown());
		// At 500 px tall, the grid lays out 12 cells.
		assertEquals(500, grid.getHeight());
		assertEquals(12, grid.getChildCount());
		View second = grid.getChildAt(1);
		View third = grid.getChildAt(2);
		// The second cell starts at half the width, in the right column, and the third sits right
		// under the first, so cells fill the columns in turn.
		assertEquals(grid.getWidth() / 2, second.getLeft());
		assertEquals(grid.getChildAt(0).getBottom(), third.getTop());
		long now = SystemClock.uptimeMillis();
		// The touch lands 10 px inside the second cell's top-left corner, and the up comes 50 ms
		// after the down, so it is a tap.
		int x = second.getLeft() + 10, y = second.getTop() + 10;
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals(UiDetail.class.getName(), next(host).getComponent().getClassName());
	}

	/** The banner carousel reposts itself every 3 s; it stops once the screen is destroyed. */
	@Test
	public void carouselStopsWithTheScreen() {
		FragMirrorBak frag = new FragMirrorBak();
		ActivityController<FragmentActivity> host = host(frag);
		// The runnable is queued while the screen runs, and destroy removes it.
		assertTrue(frag.handler.hasCallbacks(frag.runnable));
		host.pause().stop().destroy();
		assertFalse(frag.handler.hasCallbacks(frag.runnable));
	}
}
