/*
 * Stand-in for the recognition engine's ShapeTypeVector: a list of shape types.
 */
package com.samsung.recognitionengine;

public class ShapeTypeVector extends Items<ShapeType> {
}
