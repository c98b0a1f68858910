package com.evnevia.xindong.widget.waterfall;

import java.util.ArrayList;
import java.util.Arrays;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.evnevia.xingdong.R;

/**
 * A scrolling list whose adapter items are laid out in columns (attribute plaColumnNumber,
 * default 1), each item under the column that is shortest at that moment. Header and footer rows
 * span the full width. Rows are made only while on screen; item views leaving the screen are
 * reused through the adapter's convertView.
 * <p>
 * Rows are placed once, in position order, and their places are kept in content pixels; since an
 * item always goes under the shortest column, the tops never decrease with the position.
 */
public abstract class PLA_AbsListView extends PLA_AdapterView<ListAdapter> {

	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(PLA_AbsListView view, int scrollState);

		void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	private ListAdapter mAdapter;
	/** Adapter count the placed rows were made with. */
	private int mItemCount;
	private final ArrayList<View> mHeaders = new ArrayList<View>();
	private final ArrayList<View> mFooters = new ArrayList<View>();
	private final int mColumns;

	/** Place of rows 0..mLaid-1 in content pixels; column -1 is a full-width row. */
	private int[] mTop = new int[32];
	private int[] mBottom = new int[32];
	private int[] mColumn = new int[32];
	private int mLaid;
	private final int[] mColumnBottom;
	/**
	 * -1 so the first layout always counts as a new width.
	 */
	private int mLaidWidth = -1;
	/** Content pixels scrolled above the top of the view. */
	private int mOffset;
	/**
	 * -1 while no selection waits for the next layout.
	 */
	private int mPendingSelection = -1;

	/** Rows on screen by position, and the view type of the item rows among them. */
	private final SparseArray<View> mActive = new SparseArray<View>();
	private final SparseIntArray mActiveType = new SparseIntArray();
	/**
	 * Reusable item views, by view type.
	 */
	private final SparseArray<ArrayList<View>> mScrap = new SparseArray<ArrayList<View>>();

	private OnScrollListener mOnScrollListener;
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	private final Scroller mScroller;
	private VelocityTracker mVelocity;
	private final int mTouchSlop;
	private final int mMinFling;
	private final int mMaxFling;
	private float mDownY;
	private float mLastY;
	private boolean mDragging;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Rows above the screen keep their places; the rest are placed anew.
			int keep = Math.min(Math.max(mFirstPosition, 0),
					mHeaders.size() + Math.min(mItemCount, mAdapter.getCount()));
			// keep is read first because dropRows sets mFirstPosition to -1. Rows past the shorter
			// item count may have gone or moved. For example, 1 header, 20 items cut to 10 and
			// first row 15 give keep = 11.
			dropRows(true);
			mItemCount = mAdapter.getCount();
			truncate(keep);
			updateEmptyStatus();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	private final Runnable mFlingStep = new Runnable() {
		@Override
		public void run() {
			// A touch that took the scroll state ends this loop.
			if (mScrollState != OnScrollListener.SCROLL_STATE_FLING) {
				return;
			}
			boolean more = mScroller.computeScrollOffset();
			int d = mScroller.getCurrY() - mOffset;
			// Scrolling came up short at the top or the end, so the fling stops there.
			if (scrollContent(d) != d) {
				more = false;
			}
			if (more) {
				postOnAnimation(this);
			} else {
				mScroller.forceFinished(true);
				setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
			}
		}
	};

	public PLA_AbsListView(Context context) {
		this(context, null, 0);
	}

	public PLA_AbsListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PLA_AbsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XListView, defStyle, 0);
		// At least one column, so dividing by mColumns never sees zero.
		mColumns = Math.max(1, a.getInt(R.styleable.XListView_plaColumnNumber, 1));
		a.recycle();
		mColumnBottom = new int[mColumns];
		mScroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFling = vc.getScaledMinimumFlingVelocity();
		mMaxFling = vc.getScaledMaximumFlingVelocity();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		// The old adapter's views are removed without going to the scrap, whose types belong to
		// that adapter. The scrap is emptied too.
		dropRows(false);
		mScrap.clear();
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		mItemCount = adapter == null ? 0 : adapter.getCount();
		mOffset = 0;
		truncate(0);
		updateEmptyStatus();
		requestLayout();
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	public void addHeaderView(View v) {
		mHeaders.add(v);
		rowsMoved();
	}

	public boolean removeHeaderView(View v) {
		if (!mHeaders.remove(v)) {
			return false;
		}
		rowsMoved();
		return true;
	}

	public int getHeaderViewsCount() {
		return mHeaders.size();
	}

	void addFooterView(View v) {
		mFooters.add(v);
		rowsMoved();
	}

	@Override
	public void setSelection(int position) {
		// Applied at the next layout, where it is clamped to the last row.
		mPendingSelection = Math.max(position, 0);
		mScroller.forceFinished(true);
		requestLayout();
	}

	/** Scrolls the content by d pixels (positive shows what is below); returns how far it went. */
	protected int scrollContent(int d) {
		int old = mOffset;
		// Only the top is clamped here. fill clamps the end once every row is placed. For example,
		// offset 30 and d = -50 give 0 and return -30.
		mOffset = Math.max(0, mOffset + d);
		fill();
		return mOffset - old;
	}

	protected boolean isAtTop() {
		return mOffset == 0;
	}

	protected boolean isAtEnd() {
		// The end is known only once every row is placed.
		return mLaid == rowCount() && mOffset >= contentHeight() - viewHeight();
	}

	/** Places a header or footer row again after its height changed. */
	protected void refreshRow(View row) {
		int p = mHeaders.indexOf(row);
		if (p < 0) {
			p = mFooters.indexOf(row);
			if (p < 0) {
				return;
			}
			// Footers come after the headers and all items.
			p += mHeaders.size() + mItemCount;
		}
		// A row not yet placed is measured when it is placed. Before the first layout nothing is
		// placed.
		if (p >= mLaid || getWidth() == 0) {
			return;
		}
		measureRow(p, row);
		if (rowHeight(row) != mBottom[p] - mTop[p]) {
			resized(p, row);
		}
		fill();
	}

	/** A drag of dy pixels (positive: finger going down). */
	protected void onDrag(int dy) {
		scrollContent(-dy);
	}

	/** The finger left after a drag; true when it is dealt with, false to let the list fling. */
	protected boolean onRelease() {
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// A new width changes every item's width and so its height, so all places are made again.
		if (width != mLaidWidth) {
			mLaidWidth = width;
			truncate(0);
		}
		// Rows on screen may have changed their height since they were placed.
		for (int i = 0; i < mActive.size(); i++) {
			int p = mActive.keyAt(i);
			// Rows past mLaid lost their place and are placed anew by fill.
			if (p < mLaid) {
				View v = mActive.valueAt(i);
				measureRow(p, v);
				if (rowHeight(v) != mBottom[p] - mTop[p]) {
					resized(p, v);
				}
			}
		}
		if (mPendingSelection >= 0) {
			// -1 when there are no rows at all, which leaves the offset at 0.
			int p = Math.min(mPendingSelection, rowCount() - 1);
			mPendingSelection = -1;
			// Rows are placed only in order, so every row up to p is placed first.
			while (mLaid <= p) {
				layRow(mLaid);
			}
			// fill pulls the offset back if the content below p is shorter than the view.
			mOffset = p < 0 ? 0 : mTop[p];
		}
		fill();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		track(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = ev.getY();
			// A touch during a fling stops it and takes the drag.
			mDragging = !mScroller.isFinished();
			mScroller.forceFinished(true);
			if (mDragging) {
				setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			startDrag(ev.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			endTouch();
			break;
		}
		// True once the finger passes the slop, or at once on a down that stopped a fling.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// onInterceptTouchEvent has seen it already
			return true;
		case MotionEvent.ACTION_MOVE:
			track(ev);
			startDrag(y);
			if (mDragging) {
				int dy = (int) (y - mLastY);
				if (dy != 0) {
					// Adding the whole pixels moved, rather than setting y, keeps the fraction for
					// the next move.
					mLastY += dy;
					onDrag(dy);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			track(ev);
			if (mDragging) {
				// Pixels per second, at most mMaxFling.
				mVelocity.computeCurrentVelocity(1000, mMaxFling);
				int v = (int) mVelocity.getYVelocity(); 
				// A subclass that deals with the release gets no fling.
				if (!onRelease() && Math.abs(v) > mMinFling) {
					// A finger moving down, with positive velocity, shows what is above, so the
					// offset runs the other way. The end is found when scrollContent comes up
					// short.
					mScroller.fling(0, mOffset, 0, -v, 0, 0, 0, Integer.MAX_VALUE);
					setScrollState(OnScrollListener.SCROLL_STATE_FLING);
					postOnAnimation(mFlingStep);
				} else {
					setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
				}
			} else {
				// A down and an up within the slop is a tap.
				tap(ev.getX(), y);
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				onRelease();
				setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
			}
			endTouch();
			break;
		}
		return true;
	}

	private void track(MotionEvent ev) {
		if (mVelocity == null) {
			mVelocity = VelocityTracker.obtain();
		}
		// Each gesture measures its velocity afresh.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mVelocity.clear();
		}
		mVelocity.addMovement(ev);
	}

	private void startDrag(float y) {
		if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
			mDragging = true;
			mLastY = y;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		}
	}

	private void endTouch() {
		mDragging = false;
		if (mVelocity != null) {
			mVelocity.recycle();
			mVelocity = null;
		}
	}

	private void tap(float x, float y) {
		for (int i = 0; i < mActive.size(); i++) {
			int p = mActive.keyAt(i);
			View v = mActive.valueAt(i);
			// Only item rows take clicks, tested against their laid-out bounds. The id is asked
			// with the adapter position, which excludes headers.
			if (isItem(p) && x >= v.getLeft() && x < v.getRight() && y >= v.getTop() && y < v.getBottom()) {
				performItemClick(v, p, mAdapter.getItemId(p - mHeaders.size()));
				return;
			}
		}
	}

	private void setScrollState(int state) {
		if (state != mScrollState) {
			mScrollState = state;
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(this, state);
			}
		}
	}

	private int rowCount() {
		return mHeaders.size() + mItemCount + mFooters.size();
	}

	private boolean isItem(int p) {
		return p >= mHeaders.size() && p < mHeaders.size() + mItemCount;
	}

	private int viewHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	private int contentHeight() {
		int h = 0;
		for (int c : mColumnBottom) {
			h = Math.max(h, c);
		}
		return h;
	}

	private boolean onScreen(int p) {
		// Rows touching the top or bottom edge count as on screen.
		return mBottom[p] >= mOffset && mTop[p] <= mOffset + viewHeight();
	}

	/** Header and footer rows move with their positions: all rows are placed anew. */
	private void rowsMoved() {
		dropRows(true);
		truncate(0);
		requestLayout();
	}

	/** Forgets the places of rows from position p on. */
	private void truncate(int p) {
		mLaid = Math.min(mLaid, p);
		Arrays.fill(mColumnBottom, 0);
		// Kept rows are in position order, so a later row overwrites an earlier one. With two
		// columns, a header ending at 100 and then one item from 100 to 250 in column 0 give
		// bottoms 250 and 100.
		for (int i = 0; i < mLaid; i++) {
			if (mColumn[i] < 0) {
				Arrays.fill(mColumnBottom, mBottom[i]);
			} else {
				mColumnBottom[mColumn[i]] = mBottom[i];
			}
		}
	}

	/** Row p, placed, now has the height of v. */
	private void resized(int p, View v) {
		if (mColumn[p] >= 0) {
			// A column row changes which column later rows go under, so they are all placed again.
			truncate(p);
			return;
		}
		// A full-width row pushes every later row; what is on screen stays where it is.
		int delta = rowHeight(v) - (mBottom[p] - mTop[p]);
		if (mTop[p] < mOffset) {
			mOffset += delta;
		}
		mBottom[p] += delta;
		// Every column meets at a full-width row, so each later row moves by the same delta. For
		// example, a header 40 px taller moves all later tops down 40.
		for (int i = p + 1; i < mLaid; i++) {
			mTop[i] += delta;
			mBottom[i] += delta;
		}
		for (int c = 0; c < mColumns; c++) {
			mColumnBottom[c] += delta;
		}
	}

	private View obtainView(int p) {
		int h = mHeaders.size();
		if (p < h) {
			return mHeaders.get(p);
		}
		if (p >= h + mItemCount) {
			return mFooters.get(p - h - mItemCount);
		}
		// The bins are by view type, and the view put in last is reused first.
		ArrayList<View> scrap = mScrap.get(mAdapter.getItemViewType(p - h));
		View convert = scrap == null || scrap.isEmpty() ? null : scrap.remove(scrap.size() - 1);
		return mAdapter.getView(p - h, convert, this);
	}

	private void measureRow(int p, View v) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (isItem(p)) {
			// For example, 720 px over 3 columns gives items 240 px, while full-width rows get all
			// 720.
			width /= mColumns;
		}
		LayoutParams lp = v.getLayoutParams();
		// A fixed layout height is kept. Wrap and match both measure to the content.
		int height = lp != null && lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), height);
	}

	private static int rowHeight(View v) {
		// A GONE row takes no space.
		return v.getVisibility() == View.GONE ? 0 : v.getMeasuredHeight();
	}

	private void attach(int p, View v) {
		// A view still active from before is already attached. addViewInLayout adds without asking
		// for another layout.
		if (v.getParent() == null) {
			LayoutParams lp = v.getLayoutParams();
			addViewInLayout(v, -1, lp == null ? generateDefaultLayoutParams() : lp, true);
		}
		mActive.put(p, v);
		if (isItem(p)) {
			// The type is kept so release files the view under the type it was made for.
			mActiveType.put(p, mAdapter.getItemViewType(p - mHeaders.size()));
		}
	}

	/** Takes row p off the screen; item views go to the scrap for reuse. */
	private void release(int p, View v) {
		// -1 for headers and footers, which never go to the scrap.
		int type = mActiveType.get(p, -1);
		mActive.remove(p);
		mActiveType.delete(p);
		if (v.getParent() == this) {
			removeViewInLayout(v);
		}
		if (type >= 0) {
			ArrayList<View> scrap = mScrap.get(type);
			if (scrap == null) {
				scrap = new ArrayList<View>();
				mScrap.put(type, scrap);
			}
			scrap.add(v);
		}
	}

	private void dropRows(boolean recycle) {
		for (int i = mActive.size() - 1; i >= 0; i--) {
			if (recycle) {
				release(mActive.keyAt(i), mActive.valueAt(i));
			} else {
				removeViewInLayout(mActive.valueAt(i));
			}
		}
		mActive.clear();
		mActiveType.clear();
		mFirstPosition = mLastPosition = -1;
		invalidate();
	}

	/** Places row p (= mLaid) under the shortest column, or under all columns for a full-width row. */
	private void layRow(int p) {
		View v = mActive.get(p);
		// After a truncate, a row still on screen keeps its view.
		if (v == null) {
			v = obtainView(p);
		}
		measureRow(p, v);
		int h = rowHeight(v);
		int column = -1;
		int top = 0;
		if (isItem(p)) {
			column = 0;
			// Ties go to the leftmost column.
			for (int c = 1; c < mColumns; c++) {
				if (mColumnBottom[c] < mColumnBottom[column]) {
					column = c;
				}
			}
			top = mColumnBottom[column];
			mColumnBottom[column] = top + h;
		} else {
			top = contentHeight();
			Arrays.fill(mColumnBottom, top + h);
		}
		if (p >= mTop.length) {
			// Capacity doubles: 32, 64, 128 places.
			int n = mTop.length * 2;
			mTop = Arrays.copyOf(mTop, n);
			mBottom = Arrays.copyOf(mBottom, n);
			mColumn = Arrays.copyOf(mColumn, n);
		}
		mTop[p] = top;
		mBottom[p] = top + h;
		mColumn[p] = column;
		mLaid = p + 1;
		if (onScreen(p)) {
			attach(p, v);
		} else {
			// A row placed off screen was made only to learn its height. An item's view goes
			// straight to the scrap.
			if (isItem(p)) {
				mActiveType.put(p, mAdapter.getItemViewType(p - mHeaders.size()));
			}
			release(p, v);
		}
	}

	/** Places rows down to the bottom of the screen, takes off those that left it and shows the rest. */
	private void fill() {
		// Nothing is placed before the view has a width.
		if (getWidth() == 0) {
			return;
		}
		int total = rowCount();
		boolean again = true;
		// A newly shown row with another height moves later places, so the pass repeats.
		while (again) {
			again = false;
			// Rows are placed until the next one would start below the screen.
			while (mLaid < total && nextTop() < mOffset + viewHeight()) {
				layRow(mLaid);
			}
			if (mLaid == total) {
				// With every row placed, the end is known. The offset stops where the content's
				// bottom meets the view's, or at 0 when it all fits.
				mOffset = Math.min(mOffset, Math.max(0, contentHeight() - viewHeight()));
			}
			for (int i = mActive.size() - 1; i >= 0; i--) {
				int p = mActive.keyAt(i);
				// Rows past mLaid lost their place and are taken off too.
				if (p >= mLaid || !onScreen(p)) {
					release(p, mActive.valueAt(i));
				}
			}
			for (int p = 0; p < mLaid && !again; p++) {
				if (onScreen(p) && mActive.get(p) == null) {
					View v = obtainView(p);
					measureRow(p, v);
					attach(p, v);
					if (rowHeight(v) != mBottom[p] - mTop[p]) {
						resized(p, v);
						again = true;
					}
				}
			}
		}
		int left = getPaddingLeft();
		int columnWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / mColumns;
		// Converts content pixels to this view's: the top padding minus the scroll.
		int top = getPaddingTop() - mOffset;
		for (int i = 0; i < mActive.size(); i++) {
			int p = mActive.keyAt(i);
			View v = mActive.valueAt(i);
			int l = mColumn[p] < 0 ? left : left + mColumn[p] * columnWidth;
			v.layout(l, top + mTop[p], l + v.getMeasuredWidth(), top + mBottom[p]);
		}
		// SparseArray keys are sorted, so these are the first and last rows on screen.
		mFirstPosition = mActive.size() == 0 ? -1 : mActive.keyAt(0);
		mLastPosition = mActive.size() == 0 ? -1 : mActive.keyAt(mActive.size() - 1);
		invalidate();
		if (mOnScrollListener != null) {
			// Positions include header rows, and the total counts headers and footers too.
			mOnScrollListener.onScroll(this, Math.max(mFirstPosition, 0),
					mFirstPosition < 0 ? 0 : mLastPosition - mFirstPosition + 1, total);
		}
	}

	private int nextTop() {
		// A full-width row goes under the tallest column.
		if (!isItem(mLaid)) {
			return contentHeight();
		}
		int top = mColumnBottom[0];
		for (int c = 1; c < mColumns; c++) {
			top = Math.min(top, mColumnBottom[c]);
		}
		return top;
	}
}
