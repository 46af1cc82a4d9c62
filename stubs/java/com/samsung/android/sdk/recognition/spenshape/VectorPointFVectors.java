/*
 * Stand-in for the shape recognizer's VectorPointFVectors: the strokes to recognize.
 */
package com.samsung.android.sdk.recognition.spenshape;

public class VectorPointFVectors extends Items<PointFVector> {
}
