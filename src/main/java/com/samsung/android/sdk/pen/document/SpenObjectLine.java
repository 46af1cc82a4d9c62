/*
 * Copies both end points at construction, so later changes to the caller's PointF objects do not
 * move the line. The bounding rect is fixed then too, and the path is rebuilt from the stored ends
 * on each getPath call.
 */
package com.samsung.android.sdk.pen.document;

import android.graphics.PointF;

import com.samsung.android.sdk.pen.document.shapeeffect.SpenLineColorEffect;
import com.samsung.android.sdk.pen.document.shapeeffect.SpenLineStyleEffect;

/**
 * A line object between two points. Line type 0 is straight; type 1 is a right-angled connector,
 * which runs horizontally from the start, then vertically to the end.
 */
public class SpenObjectLine extends SpenObjectBase {
    private final int mLineType;
    private final PointF mStart;
    private final PointF mEnd;
    private SpenLineColorEffect mLineColorEffect;
    private SpenLineStyleEffect mLineStyleEffect;

    public SpenObjectLine(int lineType, PointF start, PointF end) {
        super(TYPE_LINE);
        mLineType = lineType;
        mStart = new PointF(start.x, start.y);
        mEnd = new PointF(end.x, end.y);
        // Starting at the start point and adding the end gives the box around both. For example,
        // (40,10) to (0,30) gives left 0, top 10, right 40, bottom 30.
        mRect.set(start.x, start.y, start.x, start.y);
        mRect.union(end.x, end.y);
    }

    public int getLineType() {
        return mLineType;
    }

    public SpenPath getPath() {
        SpenPath path = new SpenPath();
        path.moveTo(mStart.x, mStart.y);
        // Type 1 adds a corner at (end.x, start.y), so (0,0) to (40,30) runs through (40,0). Every
        // other type draws one straight segment.
        if (mLineType == 1) {
            path.lineTo(mEnd.x, mStart.y);
        }
        path.lineTo(mEnd.x, mEnd.y);
        return path;
    }

    public void setLineColorEffect(SpenLineColorEffect effect) {
        mLineColorEffect = effect;
    }

    public SpenLineColorEffect getLineColorEffect() {
        return mLineColorEffect;
    }

    public void setLineStyleEffect(SpenLineStyleEffect effect) {
        mLineStyleEffect = effect;
    }
}
