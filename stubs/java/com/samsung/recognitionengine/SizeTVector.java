/*
 * Stand-in for the recognition engine's index list (indexes of the gestures a shape came from).
 */
package com.samsung.recognitionengine;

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
