/*
 * Builds a hexagram as two closed triangles of straight line strokes, each edge made by the
 * inherited createLineStroke. The first three recognized points form one triangle and the last
 * three form the other. If the shape type is not hexagram or the point count is not exactly six,
 * it throws IllegalArgumentException instead of returning null.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.recognitionengine.PointFVector;
import com.samsung.recognitionengine.ShapeInfo;
import com.samsung.recognitionengine.ShapeType;

/// strokes builder for drawing Hexagram shape.
class NRRHexagramShapeStrokesBuilder extends NRRShapeStrokesBuilderBase {
    public NRRHexagramShapeStrokesBuilder(NRRPenSettings penSettings, ShapeInfo shapeInfo) {
        super(penSettings, shapeInfo);
    }

    @Override
    public SpenObjectBase buildLayoutObject() {

        PointFVector points = mShapeInfo.getRecognizedPoints();
        if ((mShapeInfo.getShapeType() == ShapeType.ShapeType_Hexagram) && (points.size() == 6)) {
            SpenObjectContainer builtContainerObject = new SpenObjectContainer();
            // The edges run 0-1, 1-2, 2-0 and then 3-4, 4-5, 5-3, so each triangle's last edge
            // returns to its first point.
            builtContainerObject.appendObject(createLineStroke(points.get(0), points.get(1)));
            builtContainerObject.appendObject(createLineStroke(points.get(1), points.get(2)));
            builtContainerObject.appendObject(createLineStroke(points.get(2), points.get(0)));
            builtContainerObject.appendObject(createLineStroke(points.get(3), points.get(4)));
            builtContainerObject.appendObject(createLineStroke(points.get(4), points.get(5)));
            builtContainerObject.appendObject(createLineStroke(points.get(5), points.get(3)));
            return builtContainerObject;
        }

        // Callers get no partial container, and the exception carries no message.
        throw new IllegalArgumentException();
    }
}
