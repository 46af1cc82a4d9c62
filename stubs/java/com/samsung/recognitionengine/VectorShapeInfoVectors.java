/*
 * Stand-in for the recognition engine's VectorShapeInfoVectors: the recognizer's groups of shapes.
 */
package com.samsung.recognitionengine;

public class VectorShapeInfoVectors extends Items<ShapeInfoVector> {
}
