/*
 * Converts the point lists generated by the recognized shape into pen strokes grouped in one
 * container. The no-argument and one-argument overloads call the three-argument method, defaulting
 * to 100 move events and curves on. Each non-empty point list becomes one stroke, styled by the
 * base class's setStrokeStyle, with full pressure and a timestamp for each point. Empty lists are
 * skipped, and a container that ends up with no strokes is returned as null.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import android.graphics.PointF;
import android.os.SystemClock;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.recognitionengine.PointFVector;
import com.samsung.recognitionengine.ShapeInfo;
import com.samsung.recognitionengine.VectorPointFVectors;

import java.util.Arrays;

/// common strokes builder that creates Stroke from points given by NRR lib.
class NRRDefaultShapeStrokesBuilder extends NRRShapeStrokesBuilderBase {
    public NRRDefaultShapeStrokesBuilder(NRRPenSettings penSettings, ShapeInfo shapeInfo) {
        super(penSettings, shapeInfo);
    }

    @Override
    public SpenObjectBase buildLayoutObject() {
        // The default of 100 is passed to generatePoints as maxMoveEventCount, which caps the
        // points the engine generates.
        final int DEFAULT_POINT_AMOUNT = 100;
        return buildLayoutObject(DEFAULT_POINT_AMOUNT, true);
    }

    public SpenObjectBase buildLayoutObject(int maxMoveEventCount) {
        return buildLayoutObject(maxMoveEventCount, true);
    }

    /*
     * builds a Container with one or more strokes, or returns null when no points were generated.
     */
    public SpenObjectBase buildLayoutObject(int maxMoveEventCount, boolean curveEnabled) {

        SpenObjectContainer container = null;
        VectorPointFVectors pointsList = mShapeInfo.generatePoints(maxMoveEventCount);

        // The vector sizes are long, so the counts are cast to int when arrays are sized and
        // elements are read.
        long strokeCount = pointsList.size();
        if (strokeCount == 0) {
            return null;
        }

        container = new SpenObjectContainer();

        for (int i = 0; i < strokeCount; i++) {
            PointFVector points = pointsList.get(i);

            long pointCount = points.size();
            if (pointCount == 0) {
                continue;
            }

            int pointIndex = 0;
            PointF[] pointFArray = new PointF[(int) pointCount];
            float[] pressureArray = new float[(int) pointCount];
            int[] timestampArray = new int[(int) pointCount];

            // Every point gets pressure 1.0 because the generated points carry no pressure values.
            Arrays.fill(pressureArray, 1.0f);

            for (int j = 0; j < pointCount; j++) {
                com.samsung.recognitionengine.PointF point = points.get(j);

                pointFArray[pointIndex] = new PointF(point.getX(), point.getY());
                // Uptime in milliseconds is cast to int, so only its low 32 bits are kept. It is
                // read once per point in a tight loop, so neighbouring points usually get equal or
                // nearly equal times.
                timestampArray[pointIndex] = (int) SystemClock.uptimeMillis();
                pointIndex++;

            }

            SpenObjectStroke stroke = new SpenObjectStroke(null, pointFArray, pressureArray,
                    timestampArray);
            setStrokeStyle(stroke);
            stroke.setToolType(0);
            stroke.setCurveEnabled(curveEnabled);
            container.appendObject(stroke);
        }

        // When every point list was empty, no stroke was appended. Null is then returned, the same
        // as when no lists were generated.
        if (container.getObjectList().isEmpty()) {
            container = null;
        }

        return container;
    }
}
