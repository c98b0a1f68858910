/*
 * Lists the three kinds a Content entry can take.
 */
package com.evnevia.xindong.ui;

enum ContentType {
	IMAGE, TEXT,VIDEO
};
