// Stand-in for the StaggeredGridView library's StaggeredGridView (no registry serves it), written from the app's calls.
package com.origamilabs.library.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A ListAdapter's items in two columns, each item under the shorter column; scrolls vertically by
 * drag and reports taps on items.
 */
public class StaggeredGridView extends ViewGroup {
	private static final int COLUMNS = 2;

	public interface OnItemClickListener {
		void onItemClick(StaggeredGridView parent, View view, int position, long id);
	}

	private ListAdapter mAdapter;
	private OnItemClickListener mOnItemClickListener;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};
	private int mContentHeight;
	private final int mTouchSlop;
	private float mDownX, mDownY, mLastY;
	private boolean mDragging;

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
		fillViews();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * One child per item, made again whenever the data changes.
	 */
	private void fillViews() {
		removeAllViews();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View child = mAdapter.getView(i, null, this);
			LayoutParams lp = child.getLayoutParams();
			addView(child, lp != null ? lp : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width / COLUMNS, MeasureSpec.EXACTLY);
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, getChildMeasureSpec(unspecified, 0, child.getLayoutParams().height));
		}
		mContentHeight = placeChildren(false);
		setMeasuredDimension(width, resolveSize(mContentHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		placeChildren(true);
		scrollTo(0, Math.max(0, Math.min(getScrollY(), mContentHeight - getHeight())));
	}

	/**
	 * Puts each child under the shorter column (when layout is true) and returns the taller
	 * column's height.
	 */
	private int placeChildren(boolean layout) {
		int[] heights = new int[COLUMNS];
		int columnWidth = getMeasuredWidth() / COLUMNS;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int column = heights[1] < heights[0] ? 1 : 0;
			if (layout) {
				child.layout(column * columnWidth, heights[column], (column + 1) * columnWidth,
						heights[column] + child.getMeasuredHeight());
			}
			heights[column] += child.getMeasuredHeight();
		}
		return Math.max(heights[0], heights[1]);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = mLastY = ev.getY();
			mDragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging) {
			float dy = Math.abs(ev.getY() - mDownY);
			mDragging = dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX);
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			onInterceptTouchEvent(ev);
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mDragging) {
			int max = Math.max(0, mContentHeight - getHeight());
			scrollTo(0, Math.max(0, Math.min(max, getScrollY() + (int) (mLastY - ev.getY()))));
			mLastY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && !mDragging && mOnItemClickListener != null) {
			int x = (int) ev.getX();
			int y = (int) ev.getY() + getScrollY();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
					mOnItemClickListener.onItemClick(this, child, i, mAdapter.getItemId(i));
				}
			}
		}
		return true;
	}
}
