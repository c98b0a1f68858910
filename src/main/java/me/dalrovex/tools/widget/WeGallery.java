package me.dalrovex.tools.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

/**
 * A circular Gallery: a non-empty adapter is repeated without end, so positions run past its count
 * and callers wrap them with % count; a fling moves one item.
 */
public class WeGallery extends Gallery {

	public WeGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WeGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		// Every adapter is wrapped, so getAdapter returns the wrapper and a cast to the original
		// adapter type fails.
		super.setAdapter(adapter == null ? null : new EndlessAdapter(adapter));
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Positive velocityX means the finger moved right, which goes to the previous item. One
		// key press moves exactly one item, whatever the fling speed.
		int key = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
		return true;
	}

	/**
	 * Position p shows item p % count of the wrapped adapter.
	 */
	static class EndlessAdapter extends BaseAdapter {
		private SpinnerAdapter adapter;

		EndlessAdapter(SpinnerAdapter adapter) {
			this.adapter = adapter;
		}

		public int getCount() {
			// An empty adapter stays at 0, so nothing is shown; otherwise the count is as large as
			// an int allows.
			return adapter.getCount() == 0 ? 0 : Integer.MAX_VALUE;
		}

		/**
		 * AdapterView also asks an empty adapter for the id at its selection.
		 */
		private int wrap(int position) {
			int count = adapter.getCount();
			// With count 3, position 7 shows item 1.
			return count == 0 ? position : position % count;
		}

		public Object getItem(int position) {
			return adapter.getItem(wrap(position));
		}

		public long getItemId(int position) {
			return adapter.getItemId(wrap(position));
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			return adapter.getView(wrap(position), convertView, parent);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers go to the wrapped adapter, so its notifyDataSetChanged refreshes the
			// gallery; this wrapper never notifies on its own.
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}
	}
}
