/*
 * Lays the adapter's fragment pages side by side and moves between them either by scrolling
 * mScroller, stepped by the mSettle runnable, or by following a horizontal drag. mScrollState is
 * shared by the touch code, mSettle and onLayout. Touch sets it to dragging, setCurrentItem to
 * settling, and mSettle and the release path set it back to idle. mItems holds what the adapter
 * instantiated, keyed by position, and populate keeps it in step with mCurItem. onLayout matches
 * child views to those entries to place them. Nothing is populated before the first measure, which
 * then populates around whatever mCurItem is by then.
 */
package com.evnevia.xindong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages of a MyPageAdapter2 side by side, one pager wide each; the current page and its neighbours
 * are kept. Page changes scroll with mScroller, a field so a caller may put its own Scroller there.
 */
public class ViewPager extends ViewGroup {

	/**
	 * Scroll offsets come from onScrollChanged, selections from setCurrentItem and state changes
	 * from setScrollState.
	 */
	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	/**
	 * onLayout snaps to the current page only while idle; intercept returns true only while
	 * dragging; settling means mSettle is stepping mScroller.
	 */
	private static final int SCROLL_STATE_IDLE = 0;
	private static final int SCROLL_STATE_DRAGGING = 1;
	private static final int SCROLL_STATE_SETTLING = 2;

	private Scroller mScroller;
	private MyPageAdapter2 mAdapter;
	/**
	 * Keys are page positions and values are the objects returned by the adapter's
	 * instantiateItem; after populate only positions within one of mCurItem remain.
	 */
	private final SparseArray<Object> mItems = new SparseArray<Object>();
	private int mCurItem;
	private OnPageChangeListener mListener;
	/** As in the platform's pager, no page is made before the first measure: a fragment that sets up its pager while it is created would re-enter the fragment manager. */
	private boolean mFirstLayout = true;
	private int mScrollState;
	private final int mTouchSlop;
	/**
	 * mDownX and mDownY hold the ACTION_DOWN point for the slop test; mLastX holds the x of the
	 * previous move, so each move scrolls by its own increment.
	 */
	private float mDownX, mDownY, mLastX;
	/** Moves one step of mScroller's scroll a frame (16 ms) until it ends. */
	private final Runnable mSettle = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				postDelayed(this, 16);
			} else if (mScrollState == SCROLL_STATE_SETTLING) {
				setScrollState(SCROLL_STATE_IDLE);
			}
		}
	};

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(MyPageAdapter2 adapter) {
		mAdapter = adapter;
		// Before the first measure, onMeasure will call populate itself.
		if (mFirstLayout) {
			requestLayout();
		} else {
			populate();
		}
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mListener = listener;
	}

	/**
	 * Scrolls smoothly to the item; onPageSelected fires only when the item changes.
	 */
	public void setCurrentItem(int item) {
		// Before the first measure the new mCurItem is just stored, and onMeasure populates around
		// it.
		if (item != mCurItem) {
			mCurItem = item;
			if (!mFirstLayout) {
				populate();
			}
			if (mListener != null) {
				mListener.onPageSelected(item);
			}
		}
		// Example: width 1080, scrollX 0, item 2 gives dx 2160 and a duration of min(600, 100 +
		// 600) = 600 ms; item 1 gives 400 ms.
		int dx = item * getWidth() - getScrollX();
		if (dx != 0) {
			mScroller.startScroll(getScrollX(), 0, dx, 0,
					Math.min(600, 100 + 300 * Math.abs(dx) / getWidth()));
			setScrollState(SCROLL_STATE_SETTLING);
			// Keeps a single mSettle loop stepping the scroller.
			removeCallbacks(mSettle);
			post(mSettle);
		}
	}

	/**
	 * Instantiates the items from mCurItem - 1 to mCurItem + 1 and destroys the others.
	 */
	private void populate() {
		mAdapter.startUpdate(this);
		// Walks backwards because removeAt shifts the later indexes.
		for (int i = mItems.size() - 1; i >= 0; i--) {
			if (Math.abs(mItems.keyAt(i) - mCurItem) > 1) {
				mAdapter.destroyItem(this, mItems.keyAt(i), mItems.valueAt(i));
				mItems.removeAt(i);
			}
		}
		// The last page is clamped to the adapter's count, so page count - 1 gets no right
		// neighbour.
		int last = Math.min(mCurItem + 1, mAdapter.getCount() - 1);
		for (int position = Math.max(mCurItem - 1, 0); position <= last; position++) {
			if (mItems.get(position) == null) {
				// The cast picks the View overload, which MyPageAdapter2 forwards to the ViewGroup
				// one.
				mItems.put(position, mAdapter.instantiateItem((View) this, position));
			}
		}
		mAdapter.setPrimaryItem(this, mCurItem, mItems.get(mCurItem));
		mAdapter.finishUpdate(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		// The first populate happens here, once there is an adapter.
		if (mFirstLayout && mAdapter != null) {
			mFirstLayout = false;
			populate();
		}
		// Every page gets exactly the pager's own size.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			for (int j = 0; j < mItems.size(); j++) {
				if (mAdapter.isViewFromObject(child, mItems.valueAt(j))) {
					// A page's left edge is its position times the width, e.g. position 2 at width
					// 1080 starts at 2160.
					int left = mItems.keyAt(j) * width;
					child.layout(left, 0, left + width, b - t);
				}
			}
		}
		// A drag or a settle is left where it is; otherwise the view snaps to the current page.
		if (mScrollState == SCROLL_STATE_IDLE) {
			scrollTo(mCurItem * width, 0);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mListener != null && getWidth() > 0) {
			// Example: l 1620 at width 1080 reports position 1, offset 0.5 and 540 pixels.
			mListener.onPageScrolled(l / getWidth(), l % getWidth() / (float) getWidth(), l % getWidth());
		}
	}

	private void setScrollState(int state) {
		if (state != mScrollState) {
			mScrollState = state;
			if (mListener != null) {
				mListener.onPageScrollStateChanged(state);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			// A touch while settling stops the scroll and takes the drag at once.
			if (mScrollState == SCROLL_STATE_SETTLING) {
				startDrag();
			} else {
				setScrollState(SCROLL_STATE_IDLE);
			}
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mScrollState != SCROLL_STATE_DRAGGING
				&& Math.abs(ev.getX() - mDownX) > mTouchSlop
				&& Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY)) {
			// A move takes the drag once it is past the slop and more horizontal than vertical.
			startDrag();
		}
		// Returning true takes the rest of the gesture from the children.
		return mScrollState == SCROLL_STATE_DRAGGING;
	}

	private void startDrag() {
		// Aborting finishes the scroller, so mSettle's next run stops; the parent is asked not to
		// take the moves.
		mScroller.abortAnimation();
		setScrollState(SCROLL_STATE_DRAGGING);
		getParent().requestDisallowInterceptTouchEvent(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When no child took the down, events arrive here directly, so the same slop test runs
		// first.
		if (mScrollState != SCROLL_STATE_DRAGGING) {
			onInterceptTouchEvent(ev);
		}
		if (mScrollState == SCROLL_STATE_DRAGGING) {
			if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
				// Example: 3 pages at width 1000 keep scrollX between 0 and 2000.
				int max = (mAdapter.getCount() - 1) * getWidth();
				// A finger moving left lowers x, so scrollX grows and the next page comes in.
				scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) (mLastX - ev.getX()))), 0);
				mLastX = ev.getX();
			} else if (ev.getActionMasked() == MotionEvent.ACTION_UP
					|| ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				// A drag past 30% of the width turns the page.
				float position = getScrollX() / (float) getWidth();
				// Idle first, so setCurrentItem can switch to settling and report the change.
				setScrollState(SCROLL_STATE_IDLE);
				// Example: width 1000, mCurItem 0, scrollX 350 gives 0.35 + 0.2 = 0.55, rounded to
				// page 1; scrollX 250 rounds back to 0.
				setCurrentItem(Math.round(position + (position > mCurItem ? 0.2f : -0.2f)));
			}
		}
		return true;
	}
}
