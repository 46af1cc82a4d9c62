/*
 * Stand-in for the recognition engine's recognized shape: its type, its key points (polygon
 * corners, line ends, or for a circle or ellipse the ends of its axes) and a relevance of 0 to 100.
 */
package com.samsung.recognitionengine;

import java.util.ArrayList;
import java.util.List;

public class ShapeInfo {
    private final ShapeType mType;
    private final PointFVector mPoints;
    private final int mRelevance;
    /** The gesture the recognizer made this shape from, or -1. */
    int mGesture = -1;

    public ShapeInfo(ShapeType type, PointFVector points, int relevance) {
        mType = type;
        mPoints = points;
        mRelevance = relevance;
    }

    public ShapeType getShapeType() {
        return mType;
    }

    public PointFVector getRecognizedPoints() {
        return mPoints;
    }

    public int getRelevance() {
        return mRelevance;
    }

    public String shapeTypeToString() {
        return mType.name().substring("ShapeType_".length());
    }

    public boolean isClosedShape() {
        switch (mType) {
            case ShapeType_Unknown:
            case ShapeType_Line:
            case ShapeType_Angle:
            case ShapeType_Arc:
                return false;
            default:
                return true;
        }
    }

    private boolean isRound() {
        return (mType == ShapeType.ShapeType_Circle || mType == ShapeType.ShapeType_Ellipse) && mPoints.size() == 4;
    }

    /**
     * Turns the shape about its centre onto the nearest axis when its main direction (a line, the
     * longest polygon edge, the major axis) lies within maxAngle of it; true when it was turned.
     */
    public boolean adjustToAxis(float maxAngle) {
        List<PointF> pts = mPoints.mItems;
        if (mType == ShapeType.ShapeType_Unknown || pts.size() < 2) {
            return false;
        }
        PointF from = pts.get(0), to = pts.get(1);
        if (isRound()) {
            from = Geometry.centroid(pts);
            to = pts.get(0);
        } else {
            for (int i = 0; i < pts.size(); i++) {
                PointF a = pts.get(i), b = pts.get((i + 1) % pts.size());
                if (Geometry.dist(a, b) > Geometry.dist(from, to)) {
                    from = a;
                    to = b;
                }
            }
        }
        double angle = Math.atan2(to.getY() - from.getY(), to.getX() - from.getX());
        double off = angle - Math.round(angle / (Math.PI / 2)) * (Math.PI / 2);
        if (off == 0 || Math.abs(off) > maxAngle) {
            return false;
        }
        PointF center = Geometry.centroid(pts);
        for (int i = 0; i < pts.size(); i++) {
            pts.set(i, Geometry.rotate(pts.get(i), center, -off));
        }
        return true;
    }

    /**
     * The polyline that draws the shape, with maxMoveEventCount points: the ellipse through the
     * axis ends, or the key points (closed when the shape is) evenly resampled.
     */
    public VectorPointFVectors generatePoints(int maxMoveEventCount) {
        int n = Math.max(maxMoveEventCount, 2);
        List<PointF> pts = mPoints.mItems;
        PointFVector outline = new PointFVector();
        if (isRound()) {
            PointF c = Geometry.centroid(pts), a = pts.get(0), b = pts.get(1);
            for (int i = 0; i < n; i++) {
                double t = 2 * Math.PI * i / (n - 1);
                outline.add(new PointF(
                        (float) (c.getX() + (a.getX() - c.getX()) * Math.cos(t) + (b.getX() - c.getX()) * Math.sin(t)),
                        (float) (c.getY() + (a.getY() - c.getY()) * Math.cos(t) + (b.getY() - c.getY()) * Math.sin(t))));
            }
        } else {
            List<PointF> polyline = new ArrayList<>(pts);
            if (isClosedShape() && !pts.isEmpty()) {
                polyline.add(pts.get(0));
            }
            outline.mItems.addAll(Geometry.resample(polyline, n));
        }
        VectorPointFVectors result = new VectorPointFVectors();
        result.add(outline);
        return result;
    }
}
