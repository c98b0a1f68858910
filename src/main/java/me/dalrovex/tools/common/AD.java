/*
 * Lets an item expose the URL of its image.
 */
package me.dalrovex.tools.common;

public interface AD {
	String getImageUrl();
}
