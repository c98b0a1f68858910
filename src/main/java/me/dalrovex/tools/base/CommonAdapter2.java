package me.dalrovex.tools.base;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.List;

/**
 * CommonAdapter for an AutoCompleteTextView: its filter keeps the items as they are set, since
 * the suggestions come filtered from elsewhere.
 */
public abstract class CommonAdapter2<T> extends CommonAdapter<T> implements Filterable {

	public CommonAdapter2(Context context, List<T> items, int layoutId) {
		super(context, items, layoutId);
	}

	public Filter getFilter() {
		// A new Filter is built on every call. It filters nothing and only reports the current
		// count.
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// values stays unset; publishResults just redraws the items already held.
				results.count = getCount();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				notifyDataSetChanged();
			}
		};
	}
}
