package me.dalrovex.tools.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;

import me.dalrovex.tools.R;

/**
 * A list row that is checked through its child CheckBox with id checkable_checkbox, so a ListView
 * in choice mode checks that box.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {
	private CheckBox checkBox;

	public CheckableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The three-argument LinearLayout constructor exists from API 11.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CheckableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Finds the CheckBox; call it once the children are in place. Until then the row is never
	 * checked.
	 */
	public void init() {
		// Call this after the children are inflated or added; called earlier it finds nothing and
		// the row stays unchecked.
		checkBox = (CheckBox) findViewById(R.id.checkable_checkbox);
	}

	@Override
	public void setChecked(boolean checked) {
		// Before init this does nothing, so a ListView in choice mode sees the row as never
		// checked.
		if (checkBox != null) {
			checkBox.setChecked(checked);
		}
	}

	@Override
	public boolean isChecked() {
		return checkBox != null && checkBox.isChecked();
	}

	@Override
	public void toggle() {
		if (checkBox != null) {
			checkBox.toggle();
		}
	}
}
