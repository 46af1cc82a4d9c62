/*
 * Stand-in for the recognition engine's VectorPointFVectors: a list of gestures or polylines.
 */
package com.samsung.recognitionengine;

public class VectorPointFVectors extends Items<PointFVector> {
}
