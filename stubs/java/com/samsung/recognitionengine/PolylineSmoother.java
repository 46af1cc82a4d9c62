/*
 * Stand-in for the recognition engine's polyline smoother: linearize() cuts a polyline into straight
 * segments where it turns by more than the given angle; smoothPolyline() gives one open piece made
 * of the polyline under a moving average.
 */
package com.samsung.recognitionengine;

import java.util.ArrayList;
import java.util.List;

public class PolylineSmoother {
    /**
     * Points nearer than minDistance to the last kept one are skipped; a segment shorter than
     * smallLineCoef times the mean segment is left out, leaving a gap. Throws for fewer than two
     * distinct points.
     */
    public static LinesFVector linearize(PointFVector points, float angle, float minDistance, float smallLineCoef) {
        List<PointF> pts = new ArrayList<>();
        for (PointF p : points.mItems) {
            if (pts.isEmpty() || Geometry.dist(pts.get(pts.size() - 1), p) >= minDistance) {
                pts.add(p);
            }
        }
        if (pts.size() < 2) {
            throw new IllegalArgumentException("The polyline is too short to linearize");
        }
        List<PointF> corners = new ArrayList<>();
        corners.add(pts.get(0));
        for (int i = 1; i < pts.size() - 1; i++) {
            if (Geometry.turn(corners.get(corners.size() - 1), pts.get(i), pts.get(i + 1)) > angle) {
                corners.add(pts.get(i));
            }
        }
        corners.add(pts.get(pts.size() - 1));
        float mean = Geometry.length(corners) / (corners.size() - 1);
        LinesFVector lines = new LinesFVector();
        for (int i = 1; i < corners.size(); i++) {
            if (corners.size() == 2 || Geometry.dist(corners.get(i - 1), corners.get(i)) >= smallLineCoef * mean) {
                lines.add(new LineF(corners.get(i - 1), corners.get(i)));
            }
        }
        return lines;
    }

    public ShapeInfoVector smoothPolyline(PointFVector points) {
        List<PointF> pts = points.mItems;
        ShapeInfoVector result = new ShapeInfoVector();
        if (pts.isEmpty()) {
            return result;
        }
        List<PointF> smoothed = new ArrayList<>();
        for (int i = 0; i < pts.size(); i++) {
            int from = Math.max(0, i - 2), to = Math.min(pts.size() - 1, i + 2);
            smoothed.add(Geometry.centroid(pts.subList(from, to + 1)));
        }
        result.add(Geometry.unknown(smoothed));
        return result;
    }
}
