/*
 * Stand-in for the shape recognizer's index list (indexes of the strokes a path came from).
 */
package com.samsung.android.sdk.recognition.spenshape;

public class SizeTVector {
    private final long[] mIndexes;

    SizeTVector(long... indexes) {
        mIndexes = indexes;
    }

    public long size() {
        return mIndexes.length;
    }

    public long get(int i) {
        return mIndexes[i];
    }
}
