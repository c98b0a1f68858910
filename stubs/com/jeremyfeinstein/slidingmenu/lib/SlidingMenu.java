// Stand-in for the SlidingMenu library's SlidingMenu (no registry serves it), written from the app's calls.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A left menu behind an activity's content: opening slides the content right by the behind width.
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;
	public static final int SLIDING_CONTENT = 1;

	public interface OnOpenedListener {
		void onOpened();
	}

	private final FrameLayout mBehind;
	private View mContent;
	private final Scroller mScroller;
	/** The content's left edge: 0 when closed, the behind width when open. */
	private int mOffset;
	private boolean mOpen;
	private int mBehindWidth;
	private int mTouchMode;
	private Drawable mShadow;
	private int mShadowWidth;
	private float mFadeDegree;
	private final Paint mFadePaint = new Paint();
	private OnOpenedListener mOnOpenedListener;
	private final List<View> mIgnoredViews = new ArrayList<View>();
	private final int mTouchSlop;
	private float mDownX, mDownY;
	private int mDownOffset;
	private boolean mCanDrag, mDragging;

	public SlidingMenu(Activity activity) {
		super(activity);
		mBehind = new FrameLayout(activity);
		mBehind.setVisibility(INVISIBLE);
		addView(mBehind, new LayoutParams(0, LayoutParams.MATCH_PARENT));
		mScroller = new Scroller(activity);
		mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
	}

	/** Only LEFT is used, and it is the only side this menu has. */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchMode = touchMode;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
	}

	public void setBehindWidth(int width) {
		mBehindWidth = width;
		mBehind.getLayoutParams().width = width;
		mBehind.requestLayout();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setMenu(int layoutRes) {
		mBehind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, mBehind, true);
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOnOpenedListener = listener;
	}

	/** Drags that start on the view do not move the menu. */
	public void addIgnoredView(View v) {
		mIgnoredViews.add(v);
	}

	/**
	 * Takes the activity's content view into this menu, above the menu view (SLIDING_CONTENT, the
	 * only style used).
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored here, and the content view is always moved into this view. The
		// library's SlidingMenu also takes SLIDING_WINDOW, which moves the window's decor child
		// instead.
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		mContent = parent.getChildAt(0);
		parent.removeView(mContent);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void toggle() {
		toggle(true);
	}

	public void toggle(boolean animate) {
		slide(!mOpen, animate);
	}

	private void slide(boolean open, boolean animate) {
		mOpen = open;
		int target = open ? mBehindWidth : 0;
		mScroller.abortAnimation();
		removeCallbacks(mAnimation);
		if (animate) {
			mScroller.startScroll(mOffset, 0, target - mOffset, 0);
			post(mAnimation);
		} else {
			setOffset(target);
			if (open && mOnOpenedListener != null) {
				mOnOpenedListener.onOpened();
			}
		}
	}

	/** Moves one step of the slide a frame (16 ms); onOpened follows the last step of an opening. */
	private final Runnable mAnimation = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				setOffset(mScroller.getCurrX());
				if (!mScroller.isFinished()) {
					postDelayed(this, 16);
				} else if (mOpen && mOnOpenedListener != null) {
					mOnOpenedListener.onOpened();
				}
			}
		}
	};

	private void setOffset(int offset) {
		mContent.offsetLeftAndRight(offset - mOffset);
		mOffset = offset;
		mBehind.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mContent != null) {
			mContent.offsetLeftAndRight(mOffset);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mOffset > 0) {
			// The menu shows darkened by the fade degree at first, and clear once fully open.
			int alpha = (int) (255 * mFadeDegree * (mBehindWidth - mOffset) / mBehindWidth);
			mFadePaint.setColor(Color.argb(alpha, 0, 0, 0));
			canvas.drawRect(0, 0, mOffset, getHeight(), mFadePaint);
			if (mShadow != null) {
				mShadow.setBounds(mOffset - mShadowWidth, 0, mOffset, getHeight());
				mShadow.draw(canvas);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownOffset = mOffset;
			mDragging = false;
			mCanDrag = mTouchMode == TOUCHMODE_FULLSCREEN && !isOnIgnoredView(ev);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mCanDrag && !mDragging) {
			float dx = ev.getX() - mDownX;
			// Closed, only a drag to the right is taken; open, only one to the left.
			mDragging = (mOpen ? -dx : dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY);
			if (mDragging) {
				mScroller.abortAnimation();
			}
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			onInterceptTouchEvent(ev);
		}
		if (mDragging) {
			if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
				int offset = mDownOffset + (int) (ev.getX() - mDownX);
				setOffset(Math.max(0, Math.min(mBehindWidth, offset)));
			} else if (ev.getActionMasked() == MotionEvent.ACTION_UP
					|| ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				mDragging = false;
				slide(mOffset > mBehindWidth / 2, true);
			}
		}
		return mCanDrag;
	}

	private boolean isOnIgnoredView(MotionEvent ev) {
		int[] location = new int[2];
		for (View v : mIgnoredViews) {
			v.getLocationOnScreen(location);
			if (v.isShown() && ev.getRawX() >= location[0] && ev.getRawX() < location[0] + v.getWidth()
					&& ev.getRawY() >= location[1] && ev.getRawY() < location[1] + v.getHeight()) {
				return true;
			}
		}
		return false;
	}
}
