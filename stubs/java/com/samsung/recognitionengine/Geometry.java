/*
 * Stand-in helper: the plain geometry behind this stand-in engine (the vendor's recognizer is native
 * and not available). One stroke is recognized on its own: an open, nearly straight stroke is a
 * line; a closed one is reduced to its corners (3 to 6 give a polygon) or, with no corners, fitted
 * with an ellipse; anything else is unknown. Signatures are compared as resampled, normalised point
 * sequences.
 */
package com.samsung.recognitionengine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class Geometry {
    /** A stroke whose ends are closer than this share of its bounds' diagonal is closed. */
    private static final float CLOSED_GAP = 0.2f;
    /** An open stroke whose points stay this share of its chord from it is a line. */
    private static final float STRAIGHT = 0.1f;
    /** Points a closed stroke is resampled to, and the window the turning is measured over. */
    private static final int RING = 96;
    private static final int WINDOW = 3;
    private static final double CORNER_TURN = Math.toRadians(35);
    /** Largest mean distance of the stroke from its polygon (share of the diagonal) or ellipse. */
    private static final float POLYGON_ERROR = 0.04f;
    private static final float ELLIPSE_ERROR = 0.08f;
    /** Points a signature is resampled to before comparing. */
    static final int SIGNATURE_POINTS = 64;

    static float dist(PointF a, PointF b) {
        return (float) Math.hypot(b.getX() - a.getX(), b.getY() - a.getY());
    }

    static float length(List<PointF> pts) {
        float length = 0;
        for (int i = 1; i < pts.size(); i++) {
            length += dist(pts.get(i - 1), pts.get(i));
        }
        return length;
    }

    static PointF centroid(List<PointF> pts) {
        float x = 0, y = 0;
        for (PointF p : pts) {
            x += p.getX();
            y += p.getY();
        }
        return new PointF(x / pts.size(), y / pts.size());
    }

    /** The diagonal of the points' bounds. */
    static float diagonal(List<PointF> pts) {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (PointF p : pts) {
            minX = Math.min(minX, p.getX());
            minY = Math.min(minY, p.getY());
            maxX = Math.max(maxX, p.getX());
            maxY = Math.max(maxY, p.getY());
        }
        return (float) Math.hypot(maxX - minX, maxY - minY);
    }

    static PointF rotate(PointF p, PointF center, double angle) {
        double dx = p.getX() - center.getX(), dy = p.getY() - center.getY();
        return new PointF((float) (center.getX() + dx * Math.cos(angle) - dy * Math.sin(angle)),
                (float) (center.getY() + dx * Math.sin(angle) + dy * Math.cos(angle)));
    }

    /** The angle between the directions a-to-b and b-to-c, 0 when going straight on. */
    static double turn(PointF a, PointF b, PointF c) {
        double d1 = Math.atan2(b.getY() - a.getY(), b.getX() - a.getX());
        double d2 = Math.atan2(c.getY() - b.getY(), c.getX() - b.getX());
        double d = Math.abs(d2 - d1);
        return d > Math.PI ? 2 * Math.PI - d : d;
    }

    /** n points evenly spaced along the polyline, its ends included. */
    static List<PointF> resample(List<PointF> pts, int n) {
        float length = length(pts);
        if (pts.size() < 2 || length == 0) {
            return new ArrayList<>(pts);
        }
        List<PointF> result = new ArrayList<>(n);
        float step = length / (n - 1);
        int seg = 1;
        float before = 0;
        for (int i = 0; i < n - 1; i++) {
            float at = i * step;
            while (seg < pts.size() - 1 && before + dist(pts.get(seg - 1), pts.get(seg)) < at) {
                before += dist(pts.get(seg - 1), pts.get(seg));
                seg++;
            }
            PointF a = pts.get(seg - 1), b = pts.get(seg);
            float d = dist(a, b);
            float t = d == 0 ? 0 : Math.min(1, (at - before) / d);
            result.add(new PointF(a.getX() + t * (b.getX() - a.getX()), a.getY() + t * (b.getY() - a.getY())));
        }
        result.add(pts.get(pts.size() - 1));
        return result;
    }

    static float segmentDistance(PointF p, PointF a, PointF b) {
        float dx = b.getX() - a.getX(), dy = b.getY() - a.getY();
        float len2 = dx * dx + dy * dy;
        float t = len2 == 0 ? 0 : ((p.getX() - a.getX()) * dx + (p.getY() - a.getY()) * dy) / len2;
        t = Math.max(0, Math.min(1, t));
        return dist(p, new PointF(a.getX() + t * dx, a.getY() + t * dy));
    }

    static ShapeInfo unknown(List<PointF> pts) {
        return shape(ShapeType.ShapeType_Unknown, pts, 0);
    }

    private static ShapeInfo shape(ShapeType type, List<PointF> pts, float error) {
        PointFVector points = new PointFVector();
        points.mItems.addAll(pts);
        return new ShapeInfo(type, points, Math.round(100 * Math.max(0, 1 - error)));
    }

    static ShapeInfo recognize(List<PointF> pts) {
        float length = length(pts);
        if (pts.size() < 2 || length == 0) {
            return unknown(pts);
        }
        PointF first = pts.get(0), last = pts.get(pts.size() - 1);
        float chord = dist(first, last);
        if (chord > CLOSED_GAP * diagonal(pts)) {
            float deviation = 0;
            for (PointF p : pts) {
                deviation = Math.max(deviation, segmentDistance(p, first, last));
            }
            return deviation <= STRAIGHT * chord
                    ? shape(ShapeType.ShapeType_Line, Arrays.asList(first, last), deviation / (STRAIGHT * chord))
                    : unknown(pts);
        }
        List<PointF> closed = new ArrayList<>(pts);
        closed.add(first);
        List<PointF> ring = resample(closed, RING + 1);
        ring.remove(RING);
        List<PointF> corners = corners(ring);
        if (corners.size() >= 3 && corners.size() <= 6) {
            float error = polygonError(ring, corners);
            if (error <= POLYGON_ERROR) {
                return shape(polygonType(corners), corners, error / POLYGON_ERROR);
            }
        }
        ShapeInfo ellipse = ellipse(ring);
        return ellipse != null ? ellipse : unknown(pts);
    }

    /** The ring points where the stroke turns sharply, strongest first, then in drawing order. */
    private static List<PointF> corners(List<PointF> ring) {
        int n = ring.size();
        double[] turn = new double[n];
        Integer[] order = new Integer[n];
        for (int i = 0; i < n; i++) {
            turn[i] = turn(ring.get((i - WINDOW + n) % n), ring.get(i), ring.get((i + WINDOW) % n));
            order[i] = i;
        }
        Arrays.sort(order, (a, b) -> Double.compare(turn[b], turn[a]));
        boolean[] taken = new boolean[n];
        for (int i : order) {
            if (turn[i] < CORNER_TURN) {
                break;
            }
            boolean near = false;
            for (int d = -WINDOW; d <= WINDOW; d++) {
                near |= taken[(i + d + n) % n];
            }
            taken[i] = !near;
        }
        List<PointF> corners = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            if (taken[i]) {
                corners.add(ring.get(i));
            }
        }
        return corners;
    }

    /** Mean distance of the ring from the closed polygon, as a share of the polygon's diagonal. */
    private static float polygonError(List<PointF> ring, List<PointF> corners) {
        float sum = 0;
        for (PointF p : ring) {
            float best = Float.MAX_VALUE;
            for (int i = 0; i < corners.size(); i++) {
                best = Math.min(best, segmentDistance(p, corners.get(i), corners.get((i + 1) % corners.size())));
            }
            sum += best;
        }
        return sum / ring.size() / diagonal(corners);
    }

    private static ShapeType polygonType(List<PointF> c) {
        int n = c.size();
        boolean allRight = true, anyRight = false;
        for (int i = 0; i < n; i++) {
            double inner = Math.PI - turn(c.get((i + n - 1) % n), c.get(i), c.get((i + 1) % n));
            boolean right = Math.abs(inner - Math.PI / 2) < Math.toRadians(12);
            allRight &= right;
            anyRight |= right;
        }
        switch (n) {
            case 3:
                return anyRight ? ShapeType.ShapeType_Triangle_RightAngled : ShapeType.ShapeType_Triangle;
            case 4:
                if (!allRight) {
                    return ShapeType.ShapeType_Quadrilateral;
                }
                float ratio = (dist(c.get(0), c.get(1)) + dist(c.get(2), c.get(3)))
                        / (dist(c.get(1), c.get(2)) + dist(c.get(3), c.get(0)));
                return ratio > 0.85f && ratio < 1 / 0.85f ? ShapeType.ShapeType_Square : ShapeType.ShapeType_Rect;
            case 5:
                return ShapeType.ShapeType_Pentagon;
            default:
                return ShapeType.ShapeType_Hexagon;
        }
    }

    /**
     * Fits an ellipse on the ring's principal axes (least squares on 1/a^2 and 1/b^2); its key
     * points are the ends of the axes: major, minor, opposite major, opposite minor. Null when
     * the ring is no ellipse.
     */
    private static ShapeInfo ellipse(List<PointF> ring) {
        PointF c = centroid(ring);
        double sxx = 0, syy = 0, sxy = 0;
        for (PointF p : ring) {
            double dx = p.getX() - c.getX(), dy = p.getY() - c.getY();
            sxx += dx * dx;
            syy += dy * dy;
            sxy += dx * dy;
        }
        double theta = 0.5 * Math.atan2(2 * sxy, sxx - syy);
        double cos = Math.cos(theta), sin = Math.sin(theta);
        double[] uu = new double[ring.size()], vv = new double[ring.size()];
        double suuuu = 0, suuvv = 0, svvvv = 0, suu = 0, svv = 0;
        for (int i = 0; i < ring.size(); i++) {
            double dx = ring.get(i).getX() - c.getX(), dy = ring.get(i).getY() - c.getY();
            uu[i] = (dx * cos + dy * sin) * (dx * cos + dy * sin);
            vv[i] = (dy * cos - dx * sin) * (dy * cos - dx * sin);
            suuuu += uu[i] * uu[i];
            suuvv += uu[i] * vv[i];
            svvvv += vv[i] * vv[i];
            suu += uu[i];
            svv += vv[i];
        }
        double det = suuuu * svvvv - suuvv * suuvv;
        double inverseA2 = (suu * svvvv - svv * suuvv) / det, inverseB2 = (svv * suuuu - suu * suuvv) / det;
        if (!(inverseA2 > 0 && inverseB2 > 0)) {
            return null;
        }
        float error = 0;
        for (int i = 0; i < ring.size(); i++) {
            error += Math.abs(Math.sqrt(uu[i] * inverseA2 + vv[i] * inverseB2) - 1);
        }
        error /= ring.size();
        if (error > ELLIPSE_ERROR) {
            return null;
        }
        double a = 1 / Math.sqrt(inverseA2), b = 1 / Math.sqrt(inverseB2);
        ShapeType type = ShapeType.ShapeType_Ellipse;
        if (b / a > 0.85) {
            type = ShapeType.ShapeType_Circle;
            a = b = (a + b) / 2;
            cos = 1;
            sin = 0;
        }
        List<PointF> axes = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            double r = i % 2 == 0 ? a : b;
            double ax = i % 2 == 0 ? cos : -sin, ay = i % 2 == 0 ? sin : cos;
            double sign = i < 2 ? 1 : -1;
            axes.add(new PointF((float) (c.getX() + sign * r * ax), (float) (c.getY() + sign * r * ay)));
        }
        return shape(type, axes, error / ELLIPSE_ERROR);
    }

    /**
     * All points of a signature in drawing order, resampled, moved to their centroid and scaled to
     * a mean radius of 1; null when it has no extent.
     */
    static float[] signatureFeatures(Signature signature) {
        List<PointF> pts = new ArrayList<>();
        for (Stroke stroke : signature.mStrokes) {
            for (TouchPoint p : stroke.mPoints) {
                pts.add(p.mPoint);
            }
        }
        if (length(pts) == 0) {
            return null;
        }
        List<PointF> sampled = resample(pts, SIGNATURE_POINTS);
        PointF c = centroid(sampled);
        double radius = 0;
        for (PointF p : sampled) {
            radius += dist(c, p) * dist(c, p);
        }
        radius = Math.sqrt(radius / SIGNATURE_POINTS);
        float[] features = new float[2 * SIGNATURE_POINTS];
        for (int i = 0; i < SIGNATURE_POINTS; i++) {
            features[2 * i] = (float) ((sampled.get(i).getX() - c.getX()) / radius);
            features[2 * i + 1] = (float) ((sampled.get(i).getY() - c.getY()) / radius);
        }
        return features;
    }

    /** Pen travel within the strokes over the diagonal of their bounds: 1 for one straight line. */
    static float signatureComplexity(Signature signature) {
        float travel = 0;
        List<PointF> all = new ArrayList<>();
        for (Stroke stroke : signature.mStrokes) {
            List<PointF> pts = new ArrayList<>();
            for (TouchPoint p : stroke.mPoints) {
                pts.add(p.mPoint);
            }
            travel += length(pts);
            all.addAll(pts);
        }
        return all.isEmpty() ? 0 : travel / diagonal(all);
    }

    /** Mean distance between corresponding points of a sample and each of the model's samples. */
    static float signatureDistance(List<float[]> samples, float[] features) {
        float sum = 0;
        for (float[] sample : samples) {
            for (int i = 0; i < SIGNATURE_POINTS; i++) {
                sum += (float) Math.hypot(sample[2 * i] - features[2 * i], sample[2 * i + 1] - features[2 * i + 1]);
            }
        }
        return sum / SIGNATURE_POINTS / samples.size();
    }
}
