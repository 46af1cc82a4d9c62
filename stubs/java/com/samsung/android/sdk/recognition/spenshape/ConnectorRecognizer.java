/*
 * Stand-in for the shape recognizer's connector recognizer: the points are cut into straight
 * segments (by the recognition engine stand-in's linearize); one segment is a straight connector,
 * two or more that each lie along an axis, turning between horizontal and vertical, a right-angled
 * one; anything else is unknown.
 */
package com.samsung.android.sdk.recognition.spenshape;

import com.samsung.recognitionengine.LineF;
import com.samsung.recognitionengine.LinesFVector;
import com.samsung.recognitionengine.PolylineSmoother;

public class ConnectorRecognizer {
    private static final float SEGMENT_TURN = (float) Math.toRadians(30);
    private static final float MIN_DISTANCE = 10;
    private static final float SMALL_SEGMENT = 0.25f;
    private static final double AXIS_TOLERANCE = Math.toRadians(15);

    public ConnectorInfo recognize(PointFVector points) {
        ConnectorInfo.ConnectorType type = ConnectorInfo.ConnectorType.ConnectorType_Unknown;
        if (points.size() == 0) {
            return new ConnectorInfo(type, null, null);
        }
        com.samsung.recognitionengine.PointFVector input = new com.samsung.recognitionengine.PointFVector();
        for (PointF p : points.mItems) {
            input.add(new com.samsung.recognitionengine.PointF(p.getX(), p.getY()));
        }
        try {
            LinesFVector lines = PolylineSmoother.linearize(input, SEGMENT_TURN, MIN_DISTANCE, SMALL_SEGMENT);
            boolean rightAngled = lines.size() >= 2;
            int lastAxis = -1;
            for (int i = 0; i < lines.size(); i++) {
                LineF line = lines.get(i);
                double angle = Math.atan2(line.getEndPoint().getY() - line.getStartPoint().getY(),
                        line.getEndPoint().getX() - line.getStartPoint().getX());
                long quarter = Math.round(angle / (Math.PI / 2));
                int axis = (int) Math.abs(quarter % 2);
                rightAngled &= Math.abs(angle - quarter * Math.PI / 2) <= AXIS_TOLERANCE && axis != lastAxis;
                lastAxis = axis;
            }
            if (lines.size() == 1) {
                type = ConnectorInfo.ConnectorType.ConnectorType_Straight;
            } else if (rightAngled) {
                type = ConnectorInfo.ConnectorType.ConnectorType_RightAngled;
            }
        } catch (IllegalArgumentException e) {
            // too short to be a connector
        }
        return new ConnectorInfo(type, points.get(0), points.get((int) points.size() - 1));
    }
}
