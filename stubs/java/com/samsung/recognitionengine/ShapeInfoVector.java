/*
 * Stand-in for the recognition engine's ShapeInfoVector: a list of recognized shapes (candidates of one group).
 */
package com.samsung.recognitionengine;

public class ShapeInfoVector extends Items<ShapeInfo> {
}
