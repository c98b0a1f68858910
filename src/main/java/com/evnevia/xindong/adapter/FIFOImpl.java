package com.evnevia.xindong.adapter;

import java.util.LinkedList;
import java.util.List;

/**
 * A LinkedList that keeps at most maxSize items: adding to a full list drops the oldest.
 */
class FIFOImpl<T> extends LinkedList<T> implements FIFO<T> {
    private int maxSize;

    public FIFOImpl(int maxSize) {
        this.maxSize = maxSize;
    }

    public int getMaxSize() {
        return maxSize;
    }

    @Override
    public boolean add(T item) {
        // Always true: a full list drops its oldest item rather than refusing the new one.
        addLastSafe(item);
        return true;
    }

    /**
     * Adds at the end and returns the item dropped to make room, or null.
     */
    public T addLastSafe(T item) {
        // Makes room before adding, so a full list stays at maxSize. With maxSize 0 or less, one
        // item is still kept, because the empty list gives up nothing before the add.
        T dropped = size() >= maxSize ? pollSafe() : null;
        addLast(item);
        return dropped;
    }

    /**
     * Removes and returns the oldest item, or null when empty.
     */
    public T pollSafe() {
        return pollFirst();
    }

    /**
     * Drops the oldest items beyond the new size; returns this list.
     */
    public List<T> setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        while (size() > maxSize) {
            pollFirst();
        }
        return this;
    }
}
