/*
 * Package-private List and Deque combination adding a maximum size plus addLastSafe and pollSafe.
 */
package com.evnevia.xindong.adapter;

import java.io.Serializable;
import java.util.Deque;
import java.util.List;

interface FIFO<T> extends List<T>, Deque<T>, Cloneable, Serializable {
    int getMaxSize();

    T addLastSafe(T item);

    T pollSafe();

    List<T> setMaxSize(int maxSize);

}
