package com.evnevia.xindong;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.evnevia.xindong.base.MyApp;
import com.evnevia.xindong.widget.waterfall.XListView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

/** The app as its host runs it: MyApp, real activities, and the backend stand-in behind the proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected MyApp app;

	@Before
	public void startBackend() throws Exception {
		// Starting the backend before each test points back any proxy port that offline() changed
		// in an earlier test.
		Backend.start();
		Backend.reset();
		app = MyApp.getInstance();
		// Robolectric gives each test a new application; the support library's broadcast singleton
		// would keep the last test's receivers, so it starts anew too.
		Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
		broadcasts.setAccessible(true);
		// The field is static, so it is set with a null target.
		broadcasts.set(null, null);
	}

	/** Points the app's proxy setting at a closed port, as with the stand-in out of reach; Backend.start() points it back. */
	protected static void offline() throws IOException {
		// Port 0 lets the system choose a free port. Closing the socket leaves nothing listening,
		// so connections to it are refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
	}

	/** Logs member 1001 of the stand-in's data in, as the login screens leave it. */
	protected void login() {
		app.saveP("userid", "1001");
		app.saveP("username", "星迷小王");
		app.saveP("userface", "http://img.example/static/avatar.png");
	}

	protected static <T extends Activity> T start(Class<T> cls, Bundle extras) {
		Intent intent = new Intent(MyApp.getInstance(), cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		// setup() runs create, start and resume before the requests settle.
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return activity;
	}

	protected static Bundle extras(String... keysAndValues) {
		Bundle b = new Bundle();
		// The arguments come in key/value pairs. An odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			b.putString(keysAndValues[i], keysAndValues[i + 1]);
		}
		return b;
	}

	/** Runs the main looper until every request the app queued has been answered and delivered. */
	protected static void settle() {
		final int[] pending = new int[1];
		RequestQueue queue = MyApp.getInstance().getRequestQueue();
		// After 10 s the loop gives up and returns without failing, even if requests are still
		// pending.
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			pending[0] = 0;
			// A filter that always answers false counts the queued requests without cancelling
			// any.
			queue.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					pending[0]++;
					return false;
				}
			});
			if (pending[0] > 0) {
				// The pause gives Volley's threads time to answer before the looper runs again.
				sleep();
			}
		} while (pending[0] > 0 && System.currentTimeMillis() < end);
		// A last idle delivers anything posted after the final count.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for work on other threads than Volley's. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// The condition is checked before the first pause. On timeout an AssertionError fails the
		// test.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			sleep();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The next screen the activity started; fails when it started none. */
	protected static Intent next(Activity activity) {
		// The intent is taken off Robolectric's list, so a second call gives the one after it.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		return intent;
	}

	/** Texts of the shown TextViews under root, in layout order. */
	protected static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View v, List<String> texts) {
		// isShown also checks the ancestors, so a hidden view hides its whole subtree.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}

	/** Hosts the fragment as a FragmentActivity hosts one, and lets its first requests come. */
	protected static ActivityController<FragmentActivity> host(Fragment fragment) {
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// commit() only schedules the transaction. Executing it now builds the fragment's views
		// before settle() waits for its requests.
		host.get().getSupportFragmentManager().executePendingTransactions();
		settle();
		return host;
	}

	/** Page pos of the pager whose id is pager, as FragmentPagerAdapter tags it. */
	@SuppressWarnings("unchecked")
	protected static <T extends Fragment> T page(FragmentActivity host, int pager, int pos) {
		// The tag has the form "android:switcher:<pager id>:<position>".
		return (T) host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + pos);
	}

	/** A finger down and up on the middle of a row of a list. */
	protected static void tapRow(View row) {
		// A row's bounds are relative to its parent, so the events go to the list, which hands
		// them to the row.
		View list = (View) row.getParent();
		float x = (row.getLeft() + row.getRight()) / 2f;
		float y = (row.getTop() + row.getBottom()) / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Up comes 50 ms after down, well inside a tap and short of a long press.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	/** A quick finger stroke of dy down the middle of a view; then the looper settles. */
	protected static void swipe(View view, float dy) {
		long t = SystemClock.uptimeMillis();
		// The stroke starts 20 px from the edge it moves away from. y + dy may end past the far
		// edge.
		float y = dy > 0 ? 20 : view.getHeight() - 20;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		// Ten moves of dy/10 each, 10 ms apart, make the stroke quick enough to fling.
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + dy * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100, y + dy, 0));
		// Three seconds of looper time let the fling and any refresh animation run out before the
		// requests settle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		settle();
	}

	/** Strokes the list towards its top (dy > 0) or its footer (dy < 0) until it shows it, ten times at most. */
	protected static void scrollTo(XListView list, float dy) {
		// The loop stops once the first row or the "查看更多" footer shows. It gives up after ten
		// strokes without failing.
		for (int i = 0; i < 10 && (dy > 0 ? list.getFirstVisiblePosition() > 0 : !texts(list).contains("查看更多")); i++) {
			swipe(list, dy);
		}
	}
}
