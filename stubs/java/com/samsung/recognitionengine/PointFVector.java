/*
 * Stand-in for the recognition engine's PointFVector: a list of points (one gesture or polyline).
 */
package com.samsung.recognitionengine;

public class PointFVector extends Items<PointF> {
}
