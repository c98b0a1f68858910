package me.dalrovex.tools.util;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Caches a row's child views in the row's tag, so each id is looked up once per row view.
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		// The row's tag belongs to this cache; any other tag object makes this cast throw
		// ClassCastException.
		SparseArray<View> holder = (SparseArray<View>) view.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			view.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = view.findViewById(id);
			// An id that is not found caches null and is looked up again on the next call.
			holder.put(id, child);
		}
		return (T) child;
	}

	public static void setText(View view, int id, String text) {
		TextView tv = get(view, id);
		tv.setText(text);
	}

	public static void setAvatar(View view, int id, String url) {
		ImageLoadHelper.displayRoundAvatar(url, get(view, id));
	}
}
