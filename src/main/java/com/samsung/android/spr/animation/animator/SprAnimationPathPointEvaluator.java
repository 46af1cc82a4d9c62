/*
 * Drives one frame of a path-shape animation by writing new point positions into the evaluator's
 * own path object, taken from a start path and an end path, and then redrawing it. Each call
 * changes that same object and returns it rather than making a new one.
 */
package com.samsung.android.spr.animation.animator;

import com.samsung.android.spr.drawable.document.shape.SprObjectShapePath;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapePath.PathInfo;

import java.util.ArrayList;

public class SprAnimationPathPointEvaluator extends SprAnimationAbsEvaluator {
    static final String TAG = "SPRAnimationPathPointEvaluator";

    public SprAnimationPathPointEvaluator(SprObjectShapePath object) {
        super(object, null);
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        ArrayList<PathInfo> workPathInfoList = ((SprObjectShapePath) mObject).mPathInfoList;
        ArrayList<PathInfo> startPathInfoList = ((SprObjectShapePath) startValue).mPathInfoList;
        ArrayList<PathInfo> endPathInfoList = ((SprObjectShapePath) endValue).mPathInfoList;
        int size = workPathInfoList.size();
        // The working path's entry count bounds the loop, so the start and end paths must hold at
        // least that many entries, matched by index.
        for (int i = 0; i < size; i++) {
            PathInfo pathInfo = workPathInfoList.get(i);
            PathInfo sPathInfo = startPathInfoList.get(i);
            PathInfo ePathInfo = endPathInfoList.get(i);

            pathInfo.x = coordinateXEvaluate(fraction, sPathInfo.x, ePathInfo.x);
            pathInfo.y = coordinateXEvaluate(fraction, sPathInfo.y, ePathInfo.y);
        }
        ((SprObjectShapePath) mObject).drawPath();
        return mObject;
    }
}
