package me.dalrovex.tools.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter that inflates one layout per row view and hands each row and its item to convert.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	private List<T> items;
	private LayoutInflater inflater;
	private int layoutId;

	public CommonAdapter(Context context, List<T> items, int layoutId) {
		// A null list becomes an empty one, so getCount never dereferences null.
		this.items = items != null ? items : new ArrayList<T>();
		this.layoutId = layoutId;
		inflater = LayoutInflater.from(context);
	}

	public CommonAdapter(List<T> items, Context context, int layoutId) {
		this(context, items, layoutId);
	}

	public int getCount() {
		return items.size();
	}

	public T getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with items when the list changes.
		return position;
	}

	public void setItems(List<T> items) {
		// Unlike the constructor, this keeps a null list as it is, so pass a non-null list.
		this.items = items;
		notifyDataSetChanged();
	}

	public void addItems(List<T> data) {
		// Appends to the very list that was passed in, so the caller's list grows too.
		items.addAll(data);
		notifyDataSetChanged();
	}

	public abstract void convert(View convertView, T item, int position);

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Row views are recycled, so convert must set every child of the row, not only the
			// changed ones.
			convertView = inflater.inflate(layoutId, parent, false);
		}
		convert(convertView, getItem(position), position);
		return convertView;
	}
}
