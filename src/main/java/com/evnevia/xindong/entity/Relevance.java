package com.evnevia.xindong.entity;

/**
 * An item related to the one shown; it carries a subset of the list item's fields.
 */
public class Relevance extends News {
}
