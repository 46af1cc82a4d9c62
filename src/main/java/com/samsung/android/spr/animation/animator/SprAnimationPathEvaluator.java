/*
 * Morphs a whole path. For each entry, the anchor point x, y and both control points are linearly
 * interpolated between the same-index entries of the start and end paths. The results are written
 * into the animated path, which is then redrawn and returned; e.g. fraction 0.5 with x from 0 to
 * 40 gives x 20.
 */
package com.samsung.android.spr.animation.animator;

import com.samsung.android.spr.drawable.document.shape.SprObjectShapePath;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapePath.PathInfo;

import java.util.ArrayList;

public class SprAnimationPathEvaluator extends SprAnimationAbsEvaluator {
    final static String TAG = "SPRAnimationPathEvaluator";

    public SprAnimationPathEvaluator(Object object) {
        super(object, null);
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {

        SprObjectShapePath o = (SprObjectShapePath) mObject;

        ArrayList<PathInfo> workPathInfoList = o.mPathInfoList;
        ArrayList<PathInfo> startPathInfoList = ((SprObjectShapePath) startValue).mPathInfoList;
        ArrayList<PathInfo> endPathInfoList = ((SprObjectShapePath) endValue).mPathInfoList;

        // Entries are matched by index and counted from the working path; start or end lists
        // shorter than it throw IndexOutOfBoundsException.
        int nCount = workPathInfoList.size();
        for(int i=0; i<nCount; i++) {
            PathInfo workPathInfo = workPathInfoList.get(i);
            PathInfo startPathInfo = startPathInfoList.get(i);
            PathInfo endPathInfo = endPathInfoList.get(i);

            workPathInfo.x = coordinateXEvaluate(fraction, startPathInfo.x, endPathInfo.x);
            workPathInfo.y = coordinateYEvaluate(fraction, startPathInfo.y, endPathInfo.y);
            workPathInfo.x1 = coordinateXEvaluate(fraction, startPathInfo.x1, endPathInfo.x1);
            workPathInfo.y1 = coordinateYEvaluate(fraction, startPathInfo.y1, endPathInfo.y1);
            workPathInfo.x2 = coordinateXEvaluate(fraction, startPathInfo.x2, endPathInfo.x2);
            workPathInfo.y2 = coordinateYEvaluate(fraction, startPathInfo.y2, endPathInfo.y2);
        }

        // Called once after every entry is updated, so drawPath sees the complete set of new
        // coordinates.
        o.drawPath();

        return o;

    }

}
