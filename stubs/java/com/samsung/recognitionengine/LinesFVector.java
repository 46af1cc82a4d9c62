/*
 * Stand-in for the recognition engine's segment list. Like the native vector, set() assigns into
 * the stored segment, so a segment fetched earlier with get() sees the change.
 */
package com.samsung.recognitionengine;

public class LinesFVector extends Items<LineF> {
    @Override
    public void set(int i, LineF line) {
        LineF stored = get(i);
        stored.mStart = line.getStartPoint();
        stored.mEnd = line.getEndPoint();
    }
}
