/*
 * RadioButton whose toggle, which a click calls, only changes state when isAutoChange is set. The
 * flag is false by default, so clicks leave the button unchanged while setChecked still works.
 */
package me.dalrovex.tools.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class WeRadioButton extends RadioButton {
	boolean isAutoChange = false;

	public WeRadioButton(Context context) {
		super(context);
	}

	public WeRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WeRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean isAutoChange() {
		return isAutoChange;
	}

	public void setAutoChange(boolean isAutoChange) {
		this.isAutoChange = isAutoChange;
	}

	@Override
	public void toggle() {
		if (isAutoChange) {
			super.toggle();
		}
	}
}
