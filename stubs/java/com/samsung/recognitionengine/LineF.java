/*
 * Stand-in for the recognition engine's line segment.
 */
package com.samsung.recognitionengine;

public class LineF {
    PointF mStart;
    PointF mEnd;

    public LineF(PointF start, PointF end) {
        mStart = start;
        mEnd = end;
    }

    public PointF getStartPoint() {
        return mStart;
    }

    public PointF getEndPoint() {
        return mEnd;
    }
}
