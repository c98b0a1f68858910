package com.evnevia.xindong.widget.waterfall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A ViewGroup whose rows come from an Adapter. Positions count the header rows first. When the
 * adapter is empty an empty view, if set, shows in place of this view.
 */
public abstract class PLA_AdapterView<T extends Adapter> extends ViewGroup {

	public interface OnItemClickListener {
		void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
	}

	private OnItemClickListener mOnItemClickListener;
	private View mEmptyView;
	/** First and last row on screen, -1 when none. */
	int mFirstPosition = -1;
	int mLastPosition = -1;

	public PLA_AdapterView(Context context) {
		super(context);
	}

	public PLA_AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PLA_AdapterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	/** Scrolls so that the row at position is at the top. */
	public abstract void setSelection(int position);

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public boolean performItemClick(View view, int position, long id) {
		// Without a listener, no click sound plays and false is returned.
		if (mOnItemClickListener == null) {
			return false;
		}
		playSoundEffect(android.view.SoundEffectConstants.CLICK);
		mOnItemClickListener.onItemClick(this, view, position, id);
		return true;
	}

	public int getFirstVisiblePosition() {
		return mFirstPosition;
	}

	public int getLastVisiblePosition() {
		return mLastPosition;
	}

	public void setEmptyView(View emptyView) {
		mEmptyView = emptyView;
		updateEmptyStatus();
	}

	void updateEmptyStatus() {
		if (mEmptyView == null) {
			return;
		}
		T adapter = getAdapter();
		// No adapter counts as empty.
		boolean empty = adapter == null || adapter.isEmpty();
		mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		// This list is hidden while the empty view shows. Without an empty view, neither changes.
		setVisibility(empty ? View.GONE : View.VISIBLE);
	}
}
