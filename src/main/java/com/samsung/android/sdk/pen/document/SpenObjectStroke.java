/*
 * Keeps five per-point arrays that always share one length, and rebuilds the bounding rect from
 * the points after each change to them. Points are copied in and out, so no PointF is shared with
 * callers. setPoints replaces all arrays at once, while addPoint grows each by one entry. Both
 * give new entries an orientation and tilt of zero, since neither takes those values.
 */
package com.samsung.android.sdk.pen.document;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.Arrays;

/**
 * A pen stroke: its points with a pressure, timestamp, orientation and tilt each (all arrays as
 * long as the points), the pen's class name, size and color, the tool type and the curve flag.
 * Getters hand out copies, so callers may change what they get.
 */
public class SpenObjectStroke extends SpenObjectBase {
    private PointF[] mPoints = new PointF[0];
    private float[] mPressures = new float[0];
    private int[] mTimeStamps = new int[0];
    private float[] mOrientations = new float[0];
    private float[] mTilts = new float[0];
    private String mPenName;
    private float mPenSize;
    private int mColor;
    private int mToolType;
    private boolean mIsCurveEnabled;

    public SpenObjectStroke() {
        super(TYPE_STROKE);
    }

    public SpenObjectStroke(String penName) {
        this();
        mPenName = penName;
    }

    /**
     * Pressures and timestamps must have at least as many entries as points; entries past the
     * points are ignored.
     */
    public SpenObjectStroke(String penName, PointF[] points, float[] pressures, int[] timestamps) {
        this(penName);
        setPoints(points, pressures, timestamps);
    }

    public void setPoints(PointF[] points, float[] pressures, int[] timestamps) {
        int count = points.length;
        // This check runs before any field changes, so a failing call leaves the stroke as it was.
        // An empty points array passes and leaves the stroke with no points and an empty rect.
        if (pressures.length < count || timestamps.length < count) {
            throw new IllegalArgumentException("pressures or timestamps shorter than the points");
        }
        mPoints = copyPoints(points, count);
        mPressures = Arrays.copyOf(pressures, count);
        mTimeStamps = Arrays.copyOf(timestamps, count);
        mOrientations = new float[count];
        mTilts = new float[count];
        updateRect();
    }

    public void addPoint(PointF point, float pressure, int timestamp) {
        // Each call copies all five arrays one entry longer; Arrays.copyOf pads the new
        // orientation and tilt with zero.
        int count = mPoints.length + 1;
        mPoints = Arrays.copyOf(mPoints, count);
        mPoints[count - 1] = new PointF(point.x, point.y);
        mPressures = Arrays.copyOf(mPressures, count);
        mPressures[count - 1] = pressure;
        mTimeStamps = Arrays.copyOf(mTimeStamps, count);
        mTimeStamps[count - 1] = timestamp;
        mOrientations = Arrays.copyOf(mOrientations, count);
        mTilts = Arrays.copyOf(mTilts, count);
        updateRect();
    }

    public PointF[] getPoints() {
        return copyPoints(mPoints, mPoints.length);
    }

    public float[] getPressures() {
        return mPressures.clone();
    }

    public int[] getTimeStamps() {
        return mTimeStamps.clone();
    }

    public float[] getOrientations() {
        return mOrientations.clone();
    }

    public float[] getTilts() {
        return mTilts.clone();
    }

    public void setPenName(String penName) {
        mPenName = penName;
    }

    public String getPenName() {
        return mPenName;
    }

    public void setPenSize(float size) {
        mPenSize = size;
    }

    public float getPenSize() {
        return mPenSize;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    public void setToolType(int toolType) {
        mToolType = toolType;
    }

    public void setCurveEnabled(boolean enabled) {
        mIsCurveEnabled = enabled;
    }

    public boolean isCurveEnabled() {
        return mIsCurveEnabled;
    }

    /**
     * The rect starts at the first point, not at the empty rect, because union would otherwise
     * pull in the origin. For points (5,8), (2,9), (7,1) it grows from (5,8,5,8) to left 2, top 1,
     * right 7, bottom 9. With no points it stays empty.
     */
    private void updateRect() {
        mRect.setEmpty();
        if (mPoints.length > 0) {
            mRect.set(mPoints[0].x, mPoints[0].y, mPoints[0].x, mPoints[0].y);
            for (PointF p : mPoints) {
                mRect.union(p.x, p.y);
            }
        }
    }

    private static PointF[] copyPoints(PointF[] points, int count) {
        PointF[] copy = new PointF[count];
        for (int i = 0; i < count; i++) {
            copy[i] = new PointF(points[i].x, points[i].y);
        }
        return copy;
    }
}
