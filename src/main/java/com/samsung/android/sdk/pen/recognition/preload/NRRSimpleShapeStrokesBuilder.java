/*
 * Turns a recognized simple shape into a container of straight line strokes, one for each pair of
 * consecutive recognized points, using the line helper and style of its base class.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.recognitionengine.PointFVector;
import com.samsung.recognitionengine.ShapeInfo;

class NRRSimpleShapeStrokesBuilder extends NRRShapeStrokesBuilderBase {

    public NRRSimpleShapeStrokesBuilder(NRRPenSettings penProperties, ShapeInfo shape) {
        super(penProperties, shape);
    }

    /**
     * Build Simple Shape object (SpenObjectContainer) containing SpenObjectStrokes appended as lines
     *
     * @return Drawable object (SpenObjectContainer)
     */
    @Override
    public SpenObjectBase buildLayoutObject() {
        final PointFVector linePoints = mShapeInfo.getRecognizedPoints();
        final int count = (int) linePoints.size();
        // No points gives null rather than an empty container; a single point in an open shape
        // gives an empty container.
        if (count == 0) {
            return null;
        }
        final SpenObjectContainer strokeContainer = new SpenObjectContainer();

        for (int idx = 0; idx < count - 1; ++idx) {
            strokeContainer.appendObject(createLineStroke(linePoints.get(idx), linePoints.get(idx + 1)));
        }
        // A closed shape gets one extra line from the last point back to the first: 4 points give
        // 3 lines when open and 4 when closed.
        if (mShapeInfo.isClosedShape()) {
            strokeContainer.appendObject(createLineStroke(linePoints.get(count - 1), linePoints.get(0)));
        }

        return strokeContainer;
    }
}
