package me.dalrovex.tools.widget.refresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Text and image settings for a pull-to-refresh header or footer.
 */
public interface ILoadingLayout {

	/**
	 * Set the label shown when the user can pull to refresh
	 * 
	 * @param releaseLabel label
	 */
	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * Set the label shown when the user has pulled and is currently pulling
	 * 
	 * @param pullLabel label
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * Set the label shown when refreshing is in progress
	 * 
	 * @param refreshingLabel label
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * Set the label shown when the header/footer was last updated, eg: 'Last
	 * Updated: 0:31'
	 * 
	 * @param label label
	 */
	public void setLastUpdatedLabel(CharSequence label);

	/**
	 * Sets the Drawable that is shown as the loading frame.
	 * 
	 * @param imageDrawable Drawable to show.
	 */
	public void setLoadingDrawable(Drawable imageDrawable);

	/**
	 * Sets the Typeface that is set to the Header Text.
	 * 
	 * @param font Typeface to set.
	 */
	public void setTextTypeface(Typeface font);
}
