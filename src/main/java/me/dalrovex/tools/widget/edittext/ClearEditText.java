/*
 * Shows a clear icon in the right compound-drawable slot only while the field has focus and holds
 * text, and empties the text when a finger lifts on that icon. init picks the icon once, either
 * the right drawable set in XML or a default resource, and sizes it. Focus and text changes then
 * call updateClearIcon, which rewrites only the right slot and keeps the other three drawables.
 * The touch handler reads the icon's width from the bounds set in init.
 */
package me.dalrovex.tools.widget.edittext;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import me.dalrovex.tools.R;

/**
 * An EditText with a clear icon at its right end, shown while it has focus and text; touching the
 * icon empties the text. A right drawable given in XML replaces the default icon.
 */
public class ClearEditText extends EditText {
	/**
	 * Kept even while hidden, so updateClearIcon can put it back into the right slot.
	 */
	private Drawable clearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Index 2 is the right drawable; the slots run left, top, right, bottom.
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(R.drawable.emotionstore_progresscancelbtn);
		}
		// setCompoundDrawables uses the drawable's own bounds, so without these the icon would
		// have no size and onTouchEvent would see a zero-wide hit area.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		updateClearIcon();
	}

	private void updateClearIcon() {
		if (clearDrawable == null) {
			return;
		}
		Drawable[] ds = getCompoundDrawables();
		// For example, a focused empty field hides the icon, and typing one letter shows it.
		boolean show = hasFocus() && length() > 0;
		setCompoundDrawables(ds[0], ds[1], show ? clearDrawable : null, ds[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		updateClearIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a lift while the icon is showing counts; with the right slot empty the touch goes
		// straight on.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			int right = getWidth() - getPaddingRight();
			// The hit area is the icon's width, measured leftward from the right padding edge; a
			// 300 px view with 10 px right padding and a 40 px icon clears for x from 250 to 290.
			if (event.getX() <= right && event.getX() >= right - clearDrawable.getBounds().width()) {
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}
}
