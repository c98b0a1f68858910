package me.dalrovex.tools.widget.sidebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import me.dalrovex.tools.R;
import me.dalrovex.tools.util.ViewHolder;

/**
 * Rows of names sorted by letter; the first row of each letter shows that letter above the name.
 */
public class SortAdapter extends BaseAdapter {
	/**
	 * The given list is kept, not copied. Changes made to it elsewhere show after
	 * notifyDataSetChanged.
	 */
	private List<SortModel> list;
	private LayoutInflater inflater;

	public SortAdapter(Context context, List<SortModel> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Shows the given list, which the adapter keeps.
	 */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows keep their old catalog visibility, so both branches below must set it.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sort_item, parent, false);
		}
		SortModel model = list.get(position);
		TextView catalog = ViewHolder.get(convertView, R.id.catalog);
		// A header shows on the first row of its letter. The lookup scans the list, so each row
		// costs O(n). An empty sort-letter string throws here.
		if (position == getPositionForSection(model.getSortLetters().charAt(0))) {
			catalog.setVisibility(View.VISIBLE);
			catalog.setText(model.getSortLetters());
		} else {
			catalog.setVisibility(View.GONE);
		}
		ViewHolder.setText(convertView, R.id.title, model.getName());
		return convertView;
	}

	/**
	 * The first position whose sort letter is the given one, or -1.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < list.size(); i++) {
			// section is a char code. For example, 'A' is 65.
			if (list.get(i).getSortLetters().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
}
