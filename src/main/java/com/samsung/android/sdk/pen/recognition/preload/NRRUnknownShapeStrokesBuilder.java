/*
 * Turns a recognized shape of unknown type into a container holding one stroke. It first
 * approximates the points as straight segments and resamples each one into evenly spaced points.
 * If that path throws, it instead smooths the points into curve pieces and samples each piece.
 * Both paths give every point pressure 1 and the current uptime as its timestamp and apply the
 * base class stroke style, and they differ in whether curve drawing is enabled.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import android.graphics.PointF;
import android.os.SystemClock;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.recognitionengine.LineF;
import com.samsung.recognitionengine.LinesFVector;
import com.samsung.recognitionengine.PointFVector;
import com.samsung.recognitionengine.PolylineSmoother;
import com.samsung.recognitionengine.ShapeInfo;
import com.samsung.recognitionengine.ShapeInfoVector;
import com.samsung.recognitionengine.VectorPointFVectors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class NRRUnknownShapeStrokesBuilder extends NRRShapeStrokesBuilderBase {


    /**
     * Given in degrees and converted with Math.toRadians before the linearize call, so 30 becomes
     * about 0.524.
     */
    private static final int LINEARIZE_ANGLE_CONSTANT = 30;
    private static final float MIN_RECOGNITION_DISTANCE = 10;
    private static final float SMALL_LINE_COEF = 0.25f;
    /**
     * Interior points added between the two ends of each segment; together with the ends, each
     * segment contributes 16 points.
     */
    private static final int LINEARIZE_MIDDLE_POINT_COUNT = 14;
    private static final int CANVAS_DRAW_POINT_COUNT = 2;

    public NRRUnknownShapeStrokesBuilder(NRRPenSettings penProperties, ShapeInfo shape) {
        super(penProperties, shape);
    }


    /**
     * Build Unknown Shape object (SpenObjectContainer) containing SpenObjectStroke
     *
     * @return Drawable object (SpenObjectContainer)
     */
    @Override
    public SpenObjectBase buildLayoutObject() {
        SpenObjectBase layoutObject = null;
        // Any exception from the linear path, including one from the native linearize call,
        // switches to smoothing; an exception from the fallback is not caught and reaches the
        // caller.
        try {
            layoutObject = getLinearizedObject();
        } catch (Exception e) {
            layoutObject = getSmothedObject();
        }
        return layoutObject;
    }

    private SpenObjectBase getLinearizedObject() {
        final PointFVector inputPoints = mShapeInfo.getRecognizedPoints();
        final LinesFVector lineSegments = PolylineSmoother.linearize(inputPoints,
                (float) Math.toRadians(LINEARIZE_ANGLE_CONSTANT), MIN_RECOGNITION_DISTANCE, SMALL_LINE_COEF);
        final int count = (int) lineSegments.size();
        if (count == 0) {
            return null;
        }
        final SpenObjectContainer strokeContainer = new SpenObjectContainer();
        final SpenObjectStroke unknownShapeStroke = new SpenObjectStroke();
        // Exact size: each of the count segments writes 1 start, 14 interior and 1 end point, so 3
        // segments need 48 slots and pointIdx ends at 48.
        final PointF[] shapePoints = new PointF[count * CANVAS_DRAW_POINT_COUNT + count * LINEARIZE_MIDDLE_POINT_COUNT];
        final float[] shapePressures = new float[count * CANVAS_DRAW_POINT_COUNT + count * LINEARIZE_MIDDLE_POINT_COUNT];
        final int[] shapeTimestamps = new int[count * CANVAS_DRAW_POINT_COUNT + count * LINEARIZE_MIDDLE_POINT_COUNT];

        Arrays.fill(shapePressures, 1);
        int pointIdx = 0;
        for (int idx = 0; idx < count; ++idx) {
            final LineF lineSegment = lineSegments.get(idx);
            // reducing angle: join disconnected consecutive segments at the midpoint of the gap
            if(idx + 1 < count) {
                final LineF nextLineSegment = lineSegments.get(idx + 1);
                // Exact float comparison, so any gap triggers the join; for example, an end at
                // (10,0) and a next start at (12,4) both become (11,2).
                if(lineSegment.getEndPoint().getX() != nextLineSegment.getStartPoint().getX() ||
                        lineSegment.getEndPoint().getY() != nextLineSegment.getStartPoint().getY()) {
                    float new_x = (nextLineSegment.getStartPoint().getX() + lineSegment.getEndPoint().getX()) / 2.0f;
                    float new_y = (nextLineSegment.getStartPoint().getY() + lineSegment.getEndPoint().getY()) / 2.0f;
                    com.samsung.recognitionengine.PointF anglePoint = new com.samsung.recognitionengine.PointF(new_x, new_y);
                    // The vector entries are replaced, but the local lineSegment still holds the
                    // segment read earlier, so the points written below use this segment's
                    // original end; the next iteration reads the new entry and starts at the
                    // midpoint.
                    lineSegments.set(idx, new LineF(lineSegment.getStartPoint(), anglePoint));
                    lineSegments.set(idx + 1, new LineF(anglePoint, nextLineSegment.getEndPoint()));
                }
            }
            float new_x = lineSegment.getStartPoint().getX();
            float new_y = lineSegment.getStartPoint().getY();
            shapePoints[pointIdx] = new PointF(new_x, new_y);
            shapeTimestamps[pointIdx] = (int) SystemClock.uptimeMillis();
            pointIdx++;

            // A step of one fifteenth of the segment, so i from 1 to 14 places points strictly
            // between the ends; a segment from (0,0) to (15,30) gets (1,2), (2,4) and so on up to
            // (14,28).
            final float xInterval = (lineSegment.getEndPoint().getX() - lineSegment.getStartPoint().getX()) / (LINEARIZE_MIDDLE_POINT_COUNT + 1);
            final float yInterval = (lineSegment.getEndPoint().getY() - lineSegment.getStartPoint().getY()) / (LINEARIZE_MIDDLE_POINT_COUNT + 1);
            for (int i = 1; i <= LINEARIZE_MIDDLE_POINT_COUNT; i++) {
                float middle_x = lineSegment.getStartPoint().getX() + i * xInterval;
                float middle_y = lineSegment.getStartPoint().getY() + i * yInterval;
                shapePoints[pointIdx] = new PointF(middle_x, middle_y);
                shapeTimestamps[pointIdx] = (int) SystemClock.uptimeMillis();
                pointIdx++;
            }

            // The end is written even when it equals the next start, so joined segments share a
            // duplicated point.
            float new_end_x = lineSegment.getEndPoint().getX();
            float new_end_y = lineSegment.getEndPoint().getY();
            shapePoints[pointIdx] = new PointF(new_end_x, new_end_y);
            shapeTimestamps[pointIdx] = (int) SystemClock.uptimeMillis();
            pointIdx++;
        }

        unknownShapeStroke.setPoints(shapePoints, shapePressures, shapeTimestamps);
        setStrokeStyle(unknownShapeStroke);
        unknownShapeStroke.setToolType(0);
        // With curve drawing off, the resampled segments are drawn as straight lines.
        unknownShapeStroke.setCurveEnabled(false);
        strokeContainer.appendObject(unknownShapeStroke);

        return strokeContainer;
    }

    private SpenObjectBase getSmothedObject() {
        final PointFVector inputPoints = mShapeInfo.getRecognizedPoints();
        final PolylineSmoother polylineSmoother = new PolylineSmoother();
        final ShapeInfoVector smoothedPolyline = polylineSmoother.smoothPolyline(inputPoints);
        final int count = (int) smoothedPolyline.size();
        if (count == 0) {
            return null;
        }

        final SpenObjectContainer strokeContainer = new SpenObjectContainer();
        final SpenObjectStroke unknownShapeStroke = new SpenObjectStroke();
        final int pointsToGenerate = 25;
        int numberOfPoints = 0;
        final List<VectorPointFVectors> subsmotthedPoints = new ArrayList<>(count);

        // First pass: generate points for every piece and count them, so the arrays can be sized
        // exactly; the generated vectors are kept so the second pass copies the same points
        // without generating them again.
        for (int idx = 0; idx < count; ++idx) {
            final ShapeInfo shape = smoothedPolyline.get(idx);
            final VectorPointFVectors smoothedPoints = shape.generatePoints(pointsToGenerate);
            subsmotthedPoints.add(smoothedPoints);
            final int size = (int) smoothedPoints.size();

            for (int i = 0; i < size; i++) {
                numberOfPoints += smoothedPoints.get(i).size();
            }
        }

        final PointF[] shapePoints = new PointF[numberOfPoints];
        final float[] shapePressures = new float[numberOfPoints];
        final int[] shapeTimestamps = new int[numberOfPoints];

        Arrays.fill(shapePressures, 1);
        int pointIdx = 0;
        // The second pass copies in piece order, then sub-vector order, matching the count, so
        // pointIdx ends equal to numberOfPoints.
        for (VectorPointFVectors subPoints : subsmotthedPoints) {
            final int size = (int) subPoints.size();
            for (int i = 0; i < size; i++) {
                final PointFVector points = subPoints.get(i);
                final int currentSize = (int) points.size();
                for (int j = 0; j < currentSize; j++) {
                    final com.samsung.recognitionengine.PointF point = points.get(j);
                    shapePoints[pointIdx] = new PointF(point.getX(), point.getY());
                    shapeTimestamps[pointIdx] = (int) SystemClock.uptimeMillis();
                    pointIdx++;
                }
            }
        }

        unknownShapeStroke.setPoints(shapePoints, shapePressures, shapeTimestamps);
        setStrokeStyle(unknownShapeStroke);
        unknownShapeStroke.setToolType(0);
        // Curve drawing is on here, unlike the linear path, because the samples come from smoothed
        // pieces.
        unknownShapeStroke.setCurveEnabled(true);
        strokeContainer.appendObject(unknownShapeStroke);

        return strokeContainer;
    }
}
