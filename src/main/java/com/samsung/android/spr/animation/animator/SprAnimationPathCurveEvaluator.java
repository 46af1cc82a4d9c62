/*
 * Morphs a path's control points. For each entry of the animated path, it linearly interpolates
 * x1, y1, x2 and y2 between the matching entries of the start and end paths, then redraws the path
 * with drawPath. The anchor points x and y are left as they are.
 */
package com.samsung.android.spr.animation.animator;

import com.samsung.android.spr.drawable.document.shape.SprObjectShapePath;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapePath.PathInfo;

import java.util.ArrayList;

public class SprAnimationPathCurveEvaluator extends SprAnimationAbsEvaluator {
    final static String TAG = "SPRAnimationPathCurveEvaluator";

    public SprAnimationPathCurveEvaluator(SprObjectShapePath path) {
        super(path, null);
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {

        ArrayList<PathInfo> workPathInfoList = ((SprObjectShapePath) mObject).mPathInfoList;
        ArrayList<PathInfo> startPathInfoList = ((SprObjectShapePath) startValue).mPathInfoList;
        ArrayList<PathInfo> endPathInfoList = ((SprObjectShapePath) endValue).mPathInfoList;

        // The working path's size drives the loop, so the start and end paths need at least as
        // many entries.
        int nCount = workPathInfoList.size();
        for(int i=0; i<nCount; i++) {
            PathInfo workPathInfo = workPathInfoList.get(i);
            PathInfo startPathInfo = startPathInfoList.get(i);
            PathInfo endPathInfo = endPathInfoList.get(i);

            workPathInfo.x1 = coordinateXEvaluate(fraction, startPathInfo.x1, endPathInfo.x1);
            // The y values use the X helper, which computes the same interpolation as the Y
            // helper.
            workPathInfo.y1 = coordinateXEvaluate(fraction, startPathInfo.y1, endPathInfo.y1);
            workPathInfo.x2 = coordinateXEvaluate(fraction, startPathInfo.x2, endPathInfo.x2);
            workPathInfo.y2 = coordinateXEvaluate(fraction, startPathInfo.y2, endPathInfo.y2);
        }

        ((SprObjectShapePath) mObject).drawPath();

        return mObject;
    }
}
