/*
 * A frame layout that works as a side menu: the first child is the menu, pinned at the left with
 * width menuWidth, and the second is the content, shifted right by dx. Dragging changes dx
 * directly. On release the fling speed, or else whether dx passed half the menu width, decides
 * between open and close, and a Scroller animates dx to menuWidth or 0. computeScroll feeds each
 * animated value back into dx, requests a layout, and calls onOpen or onClose when the animation
 * reaches either end.
 */
package com.evnevia.xindong.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class ViewContainer extends FrameLayout  {
	Scroller mScroller;
	int duration = 200;
	/**
	 * Content offset in pixels, kept between 0 and menuWidth; only onLayout applies it, so every
	 * change needs requestLayout.
	 */
	int dx = 0;
	float touchX = 0;
	float touchY = 0;
	int menuWidth = 300;
	private VelocityTracker mVelocityTracker;
	private int minVelocityX = 400;// 手指滑动的速度,默认400(像素/秒)
	private int allowX = 20;// 横向移动超过该像素值才拦截
	private int allowY = 20;// 纵向移动小于该像素值才拦截
	private boolean isOpen = false;
	/**
	 * Set when a tap on the content closes an open menu; while it is set, onTouchEvent swallows
	 * events without dragging, until the animation reaches 0.
	 */
	private boolean closing = false;

	public ViewContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewContainer(Context context) {
		super(context);
		init(context);
	}


	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int count=getChildCount();
		if(count==0){
			super.onLayout(changed, left, top, right, bottom);
		}else{
			View menu = getChildAt(0);// 第一个子view为菜单布局
			// The menu always gets menuWidth as its width and keeps its measured height; the
			// content is placed only when there are exactly two children, and at dx 0 the menu is
			// hidden.
			menu.layout(0, 0, menuWidth, menu.getMeasuredHeight());
			if(count==2){
				View content = getChildAt(1);
				content.layout(dx, 0, dx + content.getMeasuredWidth(), content.getMeasuredHeight());
				if(dx==0){
					menu.setVisibility(View.INVISIBLE);
				}else{
					menu.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	public void init(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
	}

	
	public void setMenuWidth(int width){
		this.menuWidth=width;
		// With no children only the field changes; otherwise the menu's layout params are
		// replaced, with MATCH_PARENT height.
		if(getChildCount()!=0){
			LayoutParams param=new LayoutParams(menuWidth, LayoutParams.MATCH_PARENT);
			getChildAt(0).setLayoutParams(param);
		}
		
	}
	
	public void createVelocityMotion(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	/**
	 * Units of 1000 give pixels per second, which matches minVelocityX. The tracker is recycled
	 * and cleared so each gesture starts a new one; when no move was recorded this returns 0.
	 */
	public int getVelocityX() {
		final VelocityTracker velocityTracker = mVelocityTracker;
		if (velocityTracker == null) {
			return 0;
		}
		velocityTracker.computeCurrentVelocity(1000);
		int velocityX = (int) velocityTracker.getXVelocity();
		velocityTracker.recycle();
		mVelocityTracker = null;
		return velocityX;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			dx = mScroller.getCurrX();
			postInvalidate();
			// Each frame needs a layout pass because the content is moved in onLayout rather than
			// by scrolling. The isOpen checks make onOpen and onClose fire only when the state
			// changes.
			requestLayout();
			if (dx == 0) {
				closing = false;
				if (isOpen) {
					onClose();
				}
				isOpen = false;
			} else if (dx == menuWidth) {
				if (!isOpen) {
					onOpen();
				}
				isOpen = true;
			}
		}
		super.computeScroll();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		System.out.println("view---dispatchTouchEvent");
		return super.dispatchTouchEvent(ev);
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		System.out.println("view--onInterceptTouchEvent-");
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			touchX = ev.getX();
			touchY = ev.getY();
			// A down to the right of the content's left edge while the menu is open starts a close
			// and takes the gesture away from the children.
			if (isOpen && ev.getX() > dx) {
				closing = true;
				close();
				return true;
			}
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Intercepts only a mostly horizontal move: more than 20 px sideways and under 20 px
			// vertically from the down point.
			if ((Math.abs(ev.getX() - touchX) > allowX && Math.abs(ev.getY() - touchY) < allowY)) {
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		System.out.println("view--onTouchEvent-");
		if (!closing) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touchX = event.getX();
				// Returning true keeps the later events coming, and stopping the Scroller lets a
				// drag continue from the current dx.
				mScroller.abortAnimation();
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (Math.abs(event.getX() - touchX) > 2) {
					// touchX is reset after each step, so dx grows by the change since the last
					// move. With menuWidth 300 and dx 280, a 40 px move gives 320, which is
					// clamped to 300.
					dx += (int) (event.getX() - touchX);
					if (dx <= menuWidth && dx >= 0) {
						requestLayout();
					} else if (dx > menuWidth) {
						dx = menuWidth;
						requestLayout();
					} else if (dx < 0) {
						dx = 0;
						requestLayout();
					}
					createVelocityMotion(event);
					touchX = event.getX();
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				int velocityX = getVelocityX();
				// Above 400 px/s in either direction, the direction decides; otherwise the
				// position does, so with menuWidth 300 a dx of 160 opens and a dx of 150 closes.
				if (velocityX > minVelocityX) {
					open();
				} else if (velocityX < -minVelocityX) {
					close();
				} else {
					if (dx > menuWidth / 2) {
						open();
					} else {
						close();
					}
				}
				postInvalidate();
			}
			return false;
		}
		return true;
	}

	public void close() {
		mScroller.abortAnimation();
		// Animates from the current dx back to 0 with the Scroller's default duration; aborting
		// first drops any animation still running.
		mScroller.startScroll(dx, 0, -dx, 0);
		postInvalidate();
	}

	public void open() {
		mScroller.abortAnimation();
		mScroller.startScroll(dx, 0, menuWidth - dx, 0);
		invalidate();
		postInvalidate();
	}

	/**
	 * 侧拉开启事件
	 */
	public void onOpen() {
		System.out.println("onPen'");
	}

	/**
	 * 侧拉关闭事件
	 */
	public void onClose() {
		System.out.println("onClose'");
	}
}
