/*
 * Path object of type 4 that records each drawing call twice: as a PathInfo appended to
 * mPathInfoList and as the matching call on path. The builder methods keep both in step. Code that
 * edits the list directly must then call drawPath so that path matches it again. clone copies both
 * the segment list and the Path, so a copy can be reshaped on its own.
 */
package com.samsung.android.spr.drawable.document.shape;

import android.graphics.Path;

import java.util.ArrayList;

/**
 * A path kept both as its segment list (mPathInfoList, which the animation code edits) and as the
 * android Path the renderer draws. drawPath() rebuilds path from the list.
 */
public class SprObjectShapePath extends SprObjectBase {
    public static final byte TYPE_MOVETO = 1;
    public static final byte TYPE_LINETO = 2;
    public static final byte TYPE_QUADRATIC_CURVETO = 3;
    public static final byte TYPE_BEZIER_CURVETO = 4;
    public static final byte TYPE_CLOSE = 6;

    /** One segment: the end point is (x, y); (x1, y1) and (x2, y2) are the control points. */
    public static class PathInfo implements Cloneable {
        public byte type;
        public float x;
        public float y;
        public float x1;
        public float y1;
        public float x2;
        public float y2;

        public PathInfo() {
        }

        @Override
        public PathInfo clone() {
            try {
                return (PathInfo) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public ArrayList<PathInfo> mPathInfoList = new ArrayList<PathInfo>();
    public Path path = new Path();

    public SprObjectShapePath() {
        super(TYPE_PATH);
    }

    public void moveTo(float x, float y) {
        // Only (x, y) matters for a move, so the unused control points are stored as zero.
        append(TYPE_MOVETO, 0, 0, 0, 0, x, y);
        path.moveTo(x, y);
    }

    public void lineTo(float x, float y) {
        append(TYPE_LINETO, 0, 0, 0, 0, x, y);
        path.lineTo(x, y);
    }

    public void quadTo(float x1, float y1, float x, float y) {
        // The single control point goes in (x1, y1), while (x2, y2) stay zero.
        append(TYPE_QUADRATIC_CURVETO, x1, y1, 0, 0, x, y);
        path.quadTo(x1, y1, x, y);
    }

    public void cubicTo(float x1, float y1, float x2, float y2, float x, float y) {
        append(TYPE_BEZIER_CURVETO, x1, y1, x2, y2, x, y);
        path.cubicTo(x1, y1, x2, y2, x, y);
    }

    public void close() {
        // Close stores all coordinates as zero, since drawPath reads none of them for this type.
        append(TYPE_CLOSE, 0, 0, 0, 0, 0, 0);
        path.close();
    }

    private void append(byte type, float x1, float y1, float x2, float y2, float x, float y) {
        PathInfo info = new PathInfo();
        info.type = type;
        info.x1 = x1;
        info.y1 = y1;
        info.x2 = x2;
        info.y2 = y2;
        info.x = x;
        info.y = y;
        mPathInfoList.add(info);
    }

    /** Rebuilds path from mPathInfoList. */
    public void drawPath() {
        // Reset comes first, or the rebuilt segments would be added after the old contours.
        path.reset();
        for (PathInfo info : mPathInfoList) {
            // An entry whose type matches no case adds nothing to path.
            switch (info.type) {
            case TYPE_MOVETO:
                path.moveTo(info.x, info.y);
                break;
            case TYPE_LINETO:
                path.lineTo(info.x, info.y);
                break;
            case TYPE_QUADRATIC_CURVETO:
                path.quadTo(info.x1, info.y1, info.x, info.y);
                break;
            case TYPE_BEZIER_CURVETO:
                path.cubicTo(info.x1, info.y1, info.x2, info.y2, info.x, info.y);
                break;
            case TYPE_CLOSE:
                path.close();
                break;
            }
        }
    }

    @Override
    public int getTotalSegmentCount() {
        return mPathInfoList.size();
    }

    @Override
    public SprObjectShapePath clone() throws CloneNotSupportedException {
        SprObjectShapePath object = (SprObjectShapePath) super.clone();
        object.mPathInfoList = new ArrayList<PathInfo>(mPathInfoList.size());
        for (PathInfo info : mPathInfoList) {
            object.mPathInfoList.add(info.clone());
        }
        // The copy gets its own Path built from this one, so a later drawPath on either object
        // leaves the other untouched.
        object.path = new Path(path);
        return object;
    }
}
