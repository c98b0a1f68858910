/*
 * Chooses where MyRView places its circle: top right or top left.
 */
package com.evnevia.xindong.widget;

enum Style {
	/**
	 * 圆角在右上角
	 */
	TopRight,
	/**
	 * 圆角在左上角
	 */
	TopLeft,
}
