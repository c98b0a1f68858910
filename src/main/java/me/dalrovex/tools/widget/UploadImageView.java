/*
 * ImageView that draws an upload progress overlay: while percent is below 1, the top part of the
 * view is dimmed and the percentage is written at its center.
 */
package me.dalrovex.tools.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class UploadImageView extends ImageView {
	float percent = 1;
	boolean showText = true;
	int tipTextSize = 16;

	public UploadImageView(Context context) {
		super(context);
	}

	public UploadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public UploadImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public float getPercent() {
		return percent;
	}

	/**
	 * Only stores the value; the overlay changes on the next draw pass.
	 */
	public void setPercent(float percent) {
		this.percent = percent;
	}

	public boolean isShowText() {
		return showText;
	}

	public void setShowText(boolean showText) {
		this.showText = showText;
	}

	public int getTipTextSize() {
		return tipTextSize;
	}

	public void setTipTextSize(int tipTextSize) {
		this.tipTextSize = tipTextSize;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (!(percent >= 1)) {
			Rect rect = new Rect();
			getDrawingRect(rect);
			Rect newR = new Rect(rect);
			// The dimmed band covers the share not yet done: with height 200 and percent 0.25, it
			// spans the top 150 pixels.
			newR.bottom = (int) (newR.top + (newR.bottom - newR.top)
					* (1 - percent));
			Paint paint = new Paint();
			paint.setColor(Color.argb(112, 0, 0, 0));
			canvas.drawRect(newR, paint);

			if (percent >= 0 && showText) {
				Paint fontPaint = new Paint();
				fontPaint.setColor(Color.WHITE);
				fontPaint.setAntiAlias(true);
				fontPaint.setTextSize(tipTextSize);
				// The percentage is truncated, not rounded, so 0.999 shows 99%; with default paint
				// alignment the text starts at the center point.
				canvas.drawText(((int) (percent * 100)) + "%", rect.centerX(),
						rect.centerY(), fontPaint);
			}
		}
	}
}
