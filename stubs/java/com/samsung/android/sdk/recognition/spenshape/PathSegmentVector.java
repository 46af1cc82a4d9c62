/*
 * Stand-in for the shape recognizer's PathSegmentVector: the segments of a path.
 */
package com.samsung.android.sdk.recognition.spenshape;

public class PathSegmentVector extends Items<PathSegment> {
}
