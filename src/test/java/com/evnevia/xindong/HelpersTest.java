package com.evnevia.xindong;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.evnevia.xindong.adapter.CommonAdapter2;
import com.evnevia.xindong.edit.ImageSpan;
import com.evnevia.xingdong.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** Shared helpers no screen reaches today: the caching list adapter and the span that shows a loaded image. */
public class HelpersTest extends AppTest {

	@Test
	public void adapterRowsFollowChangedItems() {
		CommonAdapter2<String> adapter = new CommonAdapter2<String>(app, new ArrayList<String>(Arrays.asList("a")), R.layout.item_banner2) {
			@Override
			public void convert(View convertView, String item, int position) {
				convertView.setTag(item);
			}
		};
		// There is no recycled view and no parent, so the adapter builds the row itself.
		assertEquals("a", adapter.getView(0, null, null).getTag());
		adapter.setItems(new ArrayList<String>(Arrays.asList("b")));
		// A row built after setItems must show the new item, not one cached for the old list.
		assertEquals("b", adapter.getView(0, null, null).getTag());
	}

	/** The span draws a placeholder until the picture at its URL (300 px wide) has loaded, then that picture. */
	@Test
	public void imageSpanDrawsItsPicture() throws Exception {
		final ImageSpan span = new ImageSpan(new TextView(app), "http://img.example/static/pic.png");
		final int[] drawn = new int[1];
		// Both drawBitmap overloads record the width, whichever one the span uses.
		final Canvas canvas = new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
				drawn[0] = bitmap.getWidth();
			}

			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				drawn[0] = bitmap.getWidth();
			}
		};
		waitFor(() -> {
			// The span is drawn again on every poll. The placeholder's width is not 300, so the
			// wait lasts until the picture has loaded.
			span.draw(canvas, "x", 0, 1, 0, 0, 0, 200, new Paint());
			return drawn[0] == 300;
		});
	}
}
