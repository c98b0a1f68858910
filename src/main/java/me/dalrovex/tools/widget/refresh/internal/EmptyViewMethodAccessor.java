/*
 * Declares two setters for an empty view, a public one and an internal one.
 */
package me.dalrovex.tools.widget.refresh.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyViewInternal(View emptyView);

	public void setEmptyView(View emptyView);

}
