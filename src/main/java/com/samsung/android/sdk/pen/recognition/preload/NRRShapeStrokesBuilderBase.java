/*
 * Shared base for objects that turn a recognized ShapeInfo into pen strokes. The constructor keeps
 * the shape and the pen settings, subclasses implement buildLayoutObject, and they use the helpers
 * here to create strokes. Each stroke these helpers style gets its pen name, size and color from
 * the stored settings.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import android.os.SystemClock;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.recognitionengine.PointF;
import com.samsung.recognitionengine.ShapeInfo;

/**
 * @hide
 */
abstract class NRRShapeStrokesBuilderBase {
    protected ShapeInfo mShapeInfo;
    private NRRPenSettings mPenSettings;

    NRRShapeStrokesBuilderBase(NRRPenSettings penSettings, ShapeInfo shapeInfo) {
        mPenSettings = penSettings;
        mShapeInfo = shapeInfo;
    }

    /**
     * Builds the strokes that draw the shape, or null when there is nothing to draw.
     */
    public abstract SpenObjectBase buildLayoutObject();

    protected void setStrokeStyle(SpenObjectStroke stroke) {
        stroke.setPenName(mPenSettings.getPenName());
        stroke.setPenSize(mPenSettings.getPenSize());
        stroke.setColor(mPenSettings.getColor());
    }

    protected void addPointToStroke(SpenObjectStroke stroke, PointF point) {
        // Every point is given a fixed pressure of 1.0 and the current uptime, truncated to int,
        // as its timestamp.
        stroke.addPoint(new android.graphics.PointF(point.getX(), point.getY()), 1.0f, (int) SystemClock.uptimeMillis());
    }

    /**
     * Builds a straight stroke from three points, start, midpoint and end, with curve smoothing
     * turned off so the stroke is drawn as straight segments.
     */
    protected SpenObjectStroke createLineStroke(PointF startPoint, PointF endPoint) {
        SpenObjectStroke stroke = new SpenObjectStroke();
        stroke.setToolType(0);

        addPointToStroke(stroke, startPoint);
        addPointToStroke(stroke, new PointF((startPoint.getX() + endPoint.getX()) / 2, (startPoint.getY() + endPoint.getY()) / 2));
        addPointToStroke(stroke, endPoint);

        // Styling is applied after the points are added, using the settings passed to the
        // constructor.
        setStrokeStyle(stroke);
        stroke.setCurveEnabled(false);

        return stroke;
    }
}
