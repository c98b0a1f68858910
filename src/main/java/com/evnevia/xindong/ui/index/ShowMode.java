/*
 * Two display modes, List and Pic, visible only within this package.
 */
package com.evnevia.xindong.ui.index;

enum ShowMode{
	List,Pic
}
