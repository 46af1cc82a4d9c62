/*
 * Stand-in for the recognition engine's signature sample: its strokes in drawing order.
 */
package com.samsung.recognitionengine;

import java.util.ArrayList;
import java.util.List;

public class Signature {
    final List<Stroke> mStrokes = new ArrayList<>();

    public void add(Stroke stroke) {
        mStrokes.add(stroke);
    }
}
