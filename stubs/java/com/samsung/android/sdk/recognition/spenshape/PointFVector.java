/*
 * Stand-in for the shape recognizer's PointFVector: the points of one stroke.
 */
package com.samsung.android.sdk.recognition.spenshape;

public class PointFVector extends Items<PointF> {
}
