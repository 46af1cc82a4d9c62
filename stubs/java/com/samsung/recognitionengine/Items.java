/*
 * Stand-in helper: the list behind the recognition engine's vector classes.
 */
package com.samsung.recognitionengine;

import java.util.ArrayList;

/**
 * Wraps an ArrayList; reserve() truncates counts to int.
 */
class Items<T> {
    final ArrayList<T> mItems = new ArrayList<>();

    public void reserve(long n) {
        mItems.ensureCapacity((int) n);
    }

    public void add(T item) {
        mItems.add(item);
    }

    public T get(int i) {
        return mItems.get(i);
    }

    public void set(int i, T item) {
        mItems.set(i, item);
    }

    public long size() {
        return mItems.size();
    }
}
