package com.samsung.android.sdk.pen.document;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * An outline made of segments, as the shape and line objects draw it.
 */
public class SpenPath {
    /**
     * One segment. Type 1 moveTo (x,y), 2 lineTo (x,y), 3 quadTo: control (x,y), end (x2,y2),
     * 4 cubicTo: controls (x,y) and (x1,y1), end (x2,y2), 5 arcTo: oval (x,y)-(x1,y1), start
     * angle x2 and sweep y2 in degrees, 6 close, 7 addOval (x,y)-(x1,y1).
     */
    public static class Segment {
        public int type;
        /**
         * Fields a segment type does not use stay 0.
         */
        public float x, y, x1, y1, x2, y2;

        Segment(int type, float x, float y, float x1, float y1, float x2, float y2) {
            this.type = type;
            this.x = x;
            this.y = y;
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }
    }

    /**
     * Segments are kept in the order they were added, and copyToAndroidPath replays them in that
     * order.
     */
    private final ArrayList<Segment> mSegments = new ArrayList<Segment>();

    public SpenPath() {
    }

    public void moveTo(float x, float y) {
        mSegments.add(new Segment(1, x, y, 0, 0, 0, 0));
    }

    public void lineTo(float x, float y) {
        mSegments.add(new Segment(2, x, y, 0, 0, 0, 0));
    }

    public void quadTo(float cx, float cy, float x, float y) {
        // The end point goes in x2,y2, which leaves x1,y1 at 0 to match the Segment layout.
        mSegments.add(new Segment(3, cx, cy, 0, 0, x, y));
    }

    public void cubicTo(float c1x, float c1y, float c2x, float c2y, float x, float y) {
        mSegments.add(new Segment(4, c1x, c1y, c2x, c2y, x, y));
    }

    public void arcTo(float left, float top, float right, float bottom, float startAngle, float sweepAngle) {
        // The oval goes in x..y1 and the two angles in x2,y2, so set() must not map x2,y2.
        mSegments.add(new Segment(5, left, top, right, bottom, startAngle, sweepAngle));
    }

    public void close() {
        mSegments.add(new Segment(6, 0, 0, 0, 0, 0, 0));
    }

    /**
     * A deep copy, so editing the returned segments leaves the path as it was.
     */
    public Segment[] getSegment() {
        Segment[] copy = new Segment[mSegments.size()];
        for (int i = 0; i < copy.length; i++) {
            Segment s = mSegments.get(i);
            copy[i] = new Segment(s.type, s.x, s.y, s.x1, s.y1, s.x2, s.y2);
        }
        return copy;
    }

    public Path copyToAndroidPath() {
        Path path = new Path();
        for (Segment s : mSegments) {
            switch (s.type) {
                case 1: path.moveTo(s.x, s.y); break;
                case 2: path.lineTo(s.x, s.y); break;
                case 3: path.quadTo(s.x, s.y, s.x2, s.y2); break;
                case 4: path.cubicTo(s.x, s.y, s.x1, s.y1, s.x2, s.y2); break;
                // The three-argument Path.arcTo joins the current point to the arc's start with a
                // line.
                case 5: path.arcTo(new RectF(s.x, s.y, s.x1, s.y1), s.x2, s.y2); break;
                case 6: path.close(); break;
                case 7: path.addOval(new RectF(s.x, s.y, s.x1, s.y1), Path.Direction.CW); break;
                // Unknown types are skipped.
                default: break;
            }
        }
        return path;
    }

    /**
     * Copies the segments of source into this path, each point mapped by the matrix.
     */
    void set(SpenPath source, Matrix matrix) {
        // The path is cleared first, so set replaces the contents rather than appending to them.
        mSegments.clear();
        float[] pts = new float[6];
        for (Segment s : source.mSegments) {
            pts[0] = s.x; pts[1] = s.y; pts[2] = s.x1; pts[3] = s.y1; pts[4] = s.x2; pts[5] = s.y2;
            // arcTo/addOval: only the oval's corners are mapped, not the arc's angles: rotation/flip don't apply to arcs
            int count = s.type == 5 || s.type == 7 ? 2 : 3;
            // Unused fields are mapped too, so after a translate they no longer read 0.
            // copyToAndroidPath never reads them.
            matrix.mapPoints(pts, 0, pts, 0, count);
            mSegments.add(new Segment(s.type, pts[0], pts[1], pts[2], pts[3], pts[4], pts[5]));
        }
    }
}
