/*
 * Stand-in helper: the list behind the shape recognizer's vector classes.
 */
package com.samsung.android.sdk.recognition.spenshape;

import java.util.ArrayList;

class Items<T> {
    final ArrayList<T> mItems = new ArrayList<>();

    public void add(T item) {
        mItems.add(item);
    }

    public T get(int i) {
        return mItems.get(i);
    }

    public long size() {
        return mItems.size();
    }
}
