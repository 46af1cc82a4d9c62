/*
 * Stand-in for the shape recognizer: each stroke is recognized on its own by the recognition
 * engine stand-in (com.samsung.recognitionengine) and turned into a path: lines, triangles,
 * rectangles, regular pentagons and hexagons, and ellipses; any other stroke is unknown.
 */
package com.samsung.android.sdk.recognition.spenshape;

import com.samsung.recognitionengine.ShapeInfo;
import com.samsung.recognitionengine.ShapeRecognizer;
import com.samsung.recognitionengine.ShapeType;
import com.samsung.recognitionengine.ShapeTypeVector;
import com.samsung.recognitionengine.VectorShapeInfoVectors;

public class ShapeRecognizerExternal {
    /** The share of the distance to the next axis end that a cubic control point lies at. */
    private static final float KAPPA = 0.5523f;

    private final ShapeRecognizer mRecognizer;

    public ShapeRecognizerExternal() {
        ShapeTypeVector all = new ShapeTypeVector();
        for (ShapeType type : ShapeType.values()) {
            all.add(type);
        }
        mRecognizer = new ShapeRecognizer(all);
    }

    /** The recognition is independent of scale, so the screen density is not needed. */
    public void setPPI(float ppi) {
    }

    public ShapePathVector recognize(VectorPointFVectors strokes) {
        com.samsung.recognitionengine.VectorPointFVectors gestures = new com.samsung.recognitionengine.VectorPointFVectors();
        for (PointFVector stroke : strokes.mItems) {
            com.samsung.recognitionengine.PointFVector gesture = new com.samsung.recognitionengine.PointFVector();
            for (PointF p : stroke.mItems) {
                gesture.add(new com.samsung.recognitionengine.PointF(p.getX(), p.getY()));
            }
            gestures.add(gesture);
        }
        VectorShapeInfoVectors groups = mRecognizer.recognize(gestures);
        ShapePathVector paths = new ShapePathVector();
        for (int i = 0; i < groups.size(); i++) {
            ShapeInfo info = groups.get(i).get(0);
            com.samsung.recognitionengine.SizeTVector indexes = mRecognizer.getIndexesOfGesturesForShapeInfo(info);
            long[] strokeIndexes = new long[(int) indexes.size()];
            for (int k = 0; k < strokeIndexes.length; k++) {
                strokeIndexes[k] = indexes.get(k);
            }
            paths.add(toPath(info, new SizeTVector(strokeIndexes)));
        }
        return paths;
    }

    public SizeTVector getIndexesOfStrokesForShapePath(ShapePath path) {
        return path.mStrokeIndexes;
    }

    private static ShapePath.Type toType(ShapeType type) {
        switch (type) {
            case ShapeType_Line: return ShapePath.Type.Type_Line;
            case ShapeType_Triangle: return ShapePath.Type.Type_IsoscelesTriangle;
            case ShapeType_Triangle_RightAngled: return ShapePath.Type.Type_RightTriangle;
            case ShapeType_Rect:
            case ShapeType_Square: return ShapePath.Type.Type_Rectangle;
            case ShapeType_Pentagon: return ShapePath.Type.Type_RegularPentagon;
            case ShapeType_Hexagon: return ShapePath.Type.Type_RegularHexagon;
            case ShapeType_Circle:
            case ShapeType_Ellipse: return ShapePath.Type.Type_Ellipse;
            default: return ShapePath.Type.Type_Unknown;
        }
    }

    /**
     * The outline goes through the key points: straight edges, or for an ellipse four cubic
     * quarters through the ends of its axes. The angle is the main direction (the longest edge, or
     * the major axis) folded to within 45 degrees of an axis, 0 for a line; the outline and bounds
     * are given turned back by it, so that turning them by the angle about the bounds' centre
     * gives the stroke's shape.
     */
    private static ShapePath toPath(ShapeInfo info, SizeTVector strokeIndexes) {
        ShapePath.Type type = toType(info.getShapeType());
        com.samsung.recognitionengine.PointFVector keys = info.getRecognizedPoints();
        int n = (int) keys.size();
        PathSegmentVector segments = new PathSegmentVector();
        if (type == ShapePath.Type.Type_Unknown) {
            return new ShapePath(type, 0, segments, new RectF(new PointF(0, 0), new PointF(0, 0)), strokeIndexes);
        }
        float[] x = new float[n], y = new float[n];
        float cx = 0, cy = 0;
        int along = 0;
        for (int i = 0; i < n; i++) {
            x[i] = keys.get(i).getX();
            y[i] = keys.get(i).getY();
            cx += x[i] / n;
            cy += y[i] / n;
        }
        for (int i = 0; i < n; i++) {
            if (Math.hypot(x[(i + 1) % n] - x[i], y[(i + 1) % n] - y[i])
                    > Math.hypot(x[(along + 1) % n] - x[along], y[(along + 1) % n] - y[along])) {
                along = i;
            }
        }
        double angle = type == ShapePath.Type.Type_Ellipse ? Math.atan2(y[0] - cy, x[0] - cx)
                : Math.atan2(y[(along + 1) % n] - y[along], x[(along + 1) % n] - x[along]);
        // a line is given by its ends as they are
        angle = type == ShapePath.Type.Type_Line ? 0 : angle - Math.round(angle / (Math.PI / 2)) * (Math.PI / 2);
        double cos = Math.cos(angle), sin = Math.sin(angle);
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < n; i++) {
            float dx = x[i] - cx, dy = y[i] - cy;
            x[i] = (float) (cx + dx * cos + dy * sin);
            y[i] = (float) (cy - dx * sin + dy * cos);
            minX = Math.min(minX, x[i]);
            maxX = Math.max(maxX, x[i]);
            minY = Math.min(minY, y[i]);
            maxY = Math.max(maxY, y[i]);
        }
        // move the turned-back outline so that its bounds' centre is where the stroke's is
        double mx = (minX + maxX) / 2 - cx, my = (minY + maxY) / 2 - cy;
        float shiftX = (float) (mx * cos - my * sin - mx), shiftY = (float) (mx * sin + my * cos - my);
        cx += shiftX;
        cy += shiftY;
        for (int i = 0; i < n; i++) {
            x[i] += shiftX;
            y[i] += shiftY;
        }
        segments.add(new PathSegment(1, x[0], y[0]));
        for (int i = 1; i <= n; i++) {
            int from = i - 1, to = i % n;
            if (type == ShapePath.Type.Type_Ellipse) {
                segments.add(new PathSegment(4, x[from] + KAPPA * (x[to] - cx), y[from] + KAPPA * (y[to] - cy),
                        x[to] + KAPPA * (x[from] - cx), y[to] + KAPPA * (y[from] - cy), x[to], y[to]));
            } else if (i < n) {
                segments.add(new PathSegment(2, x[to], y[to]));
            }
        }
        if (type != ShapePath.Type.Type_Line) {
            segments.add(new PathSegment(6));
        }
        RectF bounds = new RectF(new PointF(minX + shiftX, minY + shiftY), new PointF(maxX + shiftX, maxY + shiftY));
        return new ShapePath(type, Math.toDegrees(angle < 0 ? angle + 2 * Math.PI : angle), segments, bounds, strokeIndexes);
    }
}
