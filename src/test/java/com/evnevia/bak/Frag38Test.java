package com.evnevia.bak;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.evnevia.xindong.AppTest;
import com.evnevia.xingdong.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The backup home list, hosted as a FragmentActivity hosts a fragment. */
public class Frag38Test extends AppTest {
	private ActivityController<FragmentActivity> host;

	private Frag38 show(boolean skipFirstLoad) {
		Frag38 frag = new Frag38();
		// marked as loaded, the fragment skips its first load, as while that is still on its way
		frag.setUpDate(skipFirstLoad);
		host = host(frag);
		return frag;
	}

	/** A pull-up before the first list has come shows the page it loads; one past the last says there is no more. */
	@Test
	public void loadMoreBeforeTheFirstListAndPastTheLast() throws Exception {
		Frag38 frag = show(true);
		final ListView list = (ListView) frag.findViewById(R.id.lv_suggest);
		// The pull-up comes while the first load is still marked as pending.
		frag.loadmore(false);
		// The page that the pull-up loads fills the adapter with two rows.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		frag.loadmore(false);
		// The second pull-up asks past the last page, which answers with a toast.
		waitFor(() -> "没有更多了".equals(toast()));
	}

	/** The banner carousel reposts itself every 3 s; it stops once the screen is destroyed. */
	@Test
	public void carouselStopsWithTheScreen() {
		Frag38 frag = show(false);
		// With the first load allowed, the carousel has posted its runnable.
		assertTrue(frag.handler.hasCallbacks(frag.runnable));
		// This runs the lifecycle down to destroy, as closing the screen would.
		host.pause().stop().destroy();
		assertFalse(frag.handler.hasCallbacks(frag.runnable));
	}
}
