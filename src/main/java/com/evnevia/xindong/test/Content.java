/*
 * One parsed markup piece: its kind plus either an image URL or paragraph text.
 */
package com.evnevia.xindong.test;

class Content {
    public ContentType type;
    public String value;
}
