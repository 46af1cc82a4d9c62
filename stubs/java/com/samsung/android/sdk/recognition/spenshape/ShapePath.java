/*
 * Stand-in for the shape recognizer's recognized path: its type, its outline in page coordinates,
 * its angle in degrees (0 to 360, within 45 of an axis) and its bounds before that rotation.
 */
package com.samsung.android.sdk.recognition.spenshape;

public class ShapePath {
    public enum Type {
        Type_Unknown, Type_Line, Type_Arrow, Type_DoubleArrow, Type_Ellipse, Type_RegularPentagon,
        Type_RegularHexagon, Type_Star5, Type_Rectangle, Type_RightTriangle, Type_IsoscelesTriangle,
        Type_RightTrapezoid, Type_Heart, Type_Diamond, Type_Parallelogram, Type_IsoscelesTrapezoid,
        Type_LShape, Type_Cross, Type_Moon, Type_Donut, Type_RightPentagon, Type_Chevron, Type_Star4,
        Type_BlockArrow, Type_NotchedArrow, Type_BlockDoubleArrow, Type_OvalCallout, Type_RectCallout
    }

    private final Type mType;
    private final double mAngle;
    private final PathSegmentVector mSegments;
    private final RectF mBounds;
    final SizeTVector mStrokeIndexes;

    ShapePath(Type type, double angle, PathSegmentVector segments, RectF bounds, SizeTVector strokeIndexes) {
        mType = type;
        mAngle = angle;
        mSegments = segments;
        mBounds = bounds;
        mStrokeIndexes = strokeIndexes;
    }

    public Type getType() {
        return mType;
    }

    public double getAngleOfShape() {
        return mAngle;
    }

    public PathSegmentVector getPathSegments() {
        return mSegments;
    }

    public RectF getBounds() {
        return mBounds;
    }
}
