/*
 * Holds one piece of content tagged with its kind, printed as type:value.
 */
package com.evnevia.xindong.ui;

class Content {
	public ContentType type;
	public String value;

	@Override
	public String toString() {
		return this.type + ":" + this.value;
	}

}
