/*
 * Stand-in for the recognition engine's shape recognizer: each gesture is recognized on its own
 * and forms its own group of one candidate; a type outside the allowed list is reported unknown.
 */
package com.samsung.recognitionengine;

public class ShapeRecognizer {
    private final ShapeTypeVector mAllowed;

    public ShapeRecognizer(ShapeTypeVector allowed) {
        mAllowed = allowed;
    }

    public VectorShapeInfoVectors recognize(VectorPointFVectors gestures) {
        VectorShapeInfoVectors result = new VectorShapeInfoVectors();
        for (int i = 0; i < gestures.size(); i++) {
            ShapeInfo info = Geometry.recognize(gestures.get(i).mItems);
            if (!mAllowed.mItems.contains(info.getShapeType())) {
                info = Geometry.unknown(gestures.get(i).mItems);
            }
            info.mGesture = i;
            ShapeInfoVector group = new ShapeInfoVector();
            group.add(info);
            result.add(group);
        }
        return result;
    }

    public SizeTVector getIndexesOfGesturesForShapeInfo(ShapeInfo info) {
        return info.mGesture < 0 ? new SizeTVector() : new SizeTVector(info.mGesture);
    }
}
