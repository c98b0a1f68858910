/*
 * Kinds of parsed markup piece, either an image URL or a paragraph of text.
 */
package com.evnevia.xindong.test;

enum ContentType {
    IMAGE, TEXT
}
