/*
 * Stand-in for the shape recognizer's ShapePathVector: the recognized paths.
 */
package com.samsung.android.sdk.recognition.spenshape;

public class ShapePathVector extends Items<ShapePath> {
}
