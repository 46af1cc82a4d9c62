/*
 * Stand-in for the recognition engine's signature stroke: its points in drawing order.
 */
package com.samsung.recognitionengine;

import java.util.ArrayList;
import java.util.List;

public class Stroke {
    final List<TouchPoint> mPoints = new ArrayList<>();

    public void add(TouchPoint point) {
        mPoints.add(point);
    }
}
