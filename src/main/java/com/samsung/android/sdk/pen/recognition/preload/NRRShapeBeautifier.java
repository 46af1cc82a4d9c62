/*
 * Straightens recognized moon shapes by moving their control points onto geometric positions
 * derived from the stroke's end points, and leaves every other shape type as it was. beautifyShape
 * routes moon shapes to beautifyMoon, which picks a four-point or six-point rule by how many
 * points the recognizer returned. Both rules overwrite entries of the vector from
 * getRecognizedPoints and wrap it in a new ShapeInfo with the same type and relevance. The
 * six-point rule also places a circle center, computed by getCircleCenter from three points on the
 * inner arc.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import com.samsung.recognitionengine.PointF;
import com.samsung.recognitionengine.PointFVector;
import com.samsung.recognitionengine.ShapeInfo;
import com.samsung.recognitionengine.ShapeType;

class NRRShapeBeautifier {
    NRRShapeBeautifier() {}

    /**
     * Non-moon shapes come back as the same instance they were passed in, not as a copy.
     */
    public static ShapeInfo beautifyShape(ShapeInfo beforeBeautify) {
        ShapeInfo afterBeautify;
        switch (beforeBeautify.getShapeType()){
            case ShapeType_Moon:
                afterBeautify = beautifyMoon(beforeBeautify);
                break;
            default:
                afterBeautify = beforeBeautify;
                break;
        }
        return afterBeautify;
    }

    private static ShapeInfo beautifyMoon(ShapeInfo beforeBeautify) {
        if (beforeBeautify.getShapeType() != ShapeType.ShapeType_Moon) {
            throw new IllegalArgumentException();
        } else {
            PointFVector pointFVector = beforeBeautify.getRecognizedPoints();
            ShapeInfo beautifiedShapeInfo;
            // Any point count other than 4 or 6 throws rather than falling through unchanged.
            if (pointFVector.size() == 4){
                beautifiedShapeInfo = beautifyMoonFourPoint(beforeBeautify);
            } else if (pointFVector.size() == 6) {
                beautifiedShapeInfo = beautifyMoonSixPoint(beforeBeautify);
            } else {
                throw new IllegalArgumentException();
            }

            return beautifiedShapeInfo;
        }
    }

    private static ShapeInfo beautifyMoonFourPoint(ShapeInfo beforeBeautifying) {
        PointFVector pointFVector = beforeBeautifying.getRecognizedPoints();
        int relevance = beforeBeautifying.getRelevance();
        PointF point0 = pointFVector.get(0);
        PointF point3 = pointFVector.get(3);
        PointF point2 = pointFVector.get(2);
        // The midpoint of the two end points (indices 0 and 2) serves as the second arc's center;
        // index 3 is used as the point on that arc.
        PointF centerOfSecondArc = new PointF((point0.getX() + point2.getX()) / 2, (point0.getY() + point2.getY()) / 2);
        // Index 1 becomes halfway between that center and point 3, e.g. ends (0,0) and (10,0) give
        // center (5,0), and point 3 at (5,8) moves index 1 to (5,4).
        PointF centerOfFirstArc = new PointF((centerOfSecondArc.getX() + point3.getX()) / 2, (centerOfSecondArc.getY() + point3.getY()) / 2);
        pointFVector.set(1, centerOfFirstArc);
        return new ShapeInfo(ShapeType.ShapeType_Moon, pointFVector, relevance);
    }

    private static ShapeInfo beautifyMoonSixPoint(ShapeInfo beforeBeautify) {
        PointFVector recognizedPoints = beforeBeautify.getRecognizedPoints();
        if (beforeBeautify.getShapeType() != ShapeType.ShapeType_Moon || recognizedPoints.size() != 6) {
            throw new IllegalArgumentException();
        } else {
            int relevance = beforeBeautify.getRelevance();
            PointF startPoint = recognizedPoints.get(0);
            PointF pointInsideFirstArc = recognizedPoints.get(1);
            PointF endPoint = recognizedPoints.get(2);
            PointF pointInsideSecondArc = recognizedPoints.get(3);
            PointF secondArcCenter = new PointF((startPoint.getX() + endPoint.getX()) / 2, (startPoint.getY() + endPoint.getY()) / 2);

            // Squared distances are enough here because only their order is compared, so no square
            // root is taken.
            float distance_center_pointInsideFirstArc = (pointInsideFirstArc.getX() - secondArcCenter.getX()) * (pointInsideFirstArc.getX() - secondArcCenter.getX())
                    + (pointInsideFirstArc.getY() - secondArcCenter.getY()) * (pointInsideFirstArc.getY() - secondArcCenter.getY());

            float distance_center_pointInsideSecondArc = (pointInsideSecondArc.getX() - secondArcCenter.getX()) * (pointInsideSecondArc.getX() - secondArcCenter.getX())
                    + (pointInsideSecondArc.getY() - secondArcCenter.getY()) * (pointInsideSecondArc.getY() - secondArcCenter.getY());

            PointF pointInsideFirstArcFinal;
            PointF pointInsideSecondArcFinal;
            int pointInsideFirstArcIndex, pointInsideFirstArcCenterIndex;
            // The point nearer the end-point midpoint is treated as lying on the first arc; on a
            // tie the else branch runs, so indices 3 and 5 are rewritten instead of 1 and 4.
            if (distance_center_pointInsideFirstArc < distance_center_pointInsideSecondArc) {
                pointInsideFirstArcFinal = pointInsideFirstArc;
                pointInsideSecondArcFinal = pointInsideSecondArc;
                pointInsideFirstArcIndex = 1;
                pointInsideFirstArcCenterIndex = 4;

            } else {
                pointInsideFirstArcFinal = pointInsideSecondArc;
                pointInsideSecondArcFinal = pointInsideFirstArc;
                pointInsideFirstArcIndex = 3;
                pointInsideFirstArcCenterIndex = 5;
            }

            // The replacement point sits halfway between the midpoint and the farther arc point,
            // the same rule the four-point case uses.
            PointF finalFirstArcCenter = new PointF((secondArcCenter.getX() + pointInsideSecondArcFinal.getX()) / 2, (secondArcCenter.getY() + pointInsideSecondArcFinal.getY()) / 2);
            recognizedPoints.set(pointInsideFirstArcIndex, finalFirstArcCenter);
            // The first arc's center is the circle through both end points and the nearer arc
            // point, stored in the center slot paired with the chosen index.
            recognizedPoints.set(pointInsideFirstArcCenterIndex, getCircleCenter(startPoint, endPoint, pointInsideFirstArcFinal));
            return new ShapeInfo(ShapeType.ShapeType_Moon, recognizedPoints, relevance);
        }
    }


    /**
     * Returns the center of the circle through three points from the determinant form of the
     * circumcenter; for (0,0), (2,0), (0,2) the terms are g_reduced 8, h_reduced -8, i_reduced -4,
     * giving center (1,1).
     */
    private static PointF getCircleCenter(PointF p1, PointF p2, PointF p3) {
        float x1 = p1.getX();
        float x2 = p2.getX();
        float x3 = p3.getX();
        float y1 = p1.getY();
        float y2 = p2.getY();
        float y3 = p3.getY();
        float a = x1 - x2;
        float b = x2 - x3;
        float c = x3 - x1;
        float d = y1 - y2;
        float e = y2 - y3;
        float f = y3 - y1;

        float x1_2 = x1 * x1;
        float x2_2 = x2 * x2;
        float x3_2 = x3 * x3;
        float y1_2 = y1 * y1;
        float y2_2 = y2 * y2;
        float y3_2 = y3 * y3;
        float g = x1_2 + y1_2;
        float h = x2_2 + y2_2;
        float i = x3_2 + y3_2;
        float g_reduced = d * i + e * g + f * h;
        float h_reduced = a * i + b * g + c * h;
        // i_reduced is zero when the three points are collinear, and the float divisions below
        // then yield infinite or NaN coordinates instead of throwing.
        float i_reduced = a * f - d * c;

        float a_reduced = - g_reduced / (2 * i_reduced);
        float b_reduced = h_reduced / (2 * i_reduced);
        return new PointF(a_reduced, b_reduced);
    }
}
