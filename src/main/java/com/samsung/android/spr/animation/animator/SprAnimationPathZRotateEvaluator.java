/*
 * Animates a turn of a path about an axis by recomputing every point from an unchanging source
 * path on each frame and writing the results into the working path before redrawing it. The amount
 * of turn comes from the numeric start and end values. The direction and the choice of helper come
 * from the type flags handled by the flip base class.
 */
package com.samsung.android.spr.animation.animator;

import android.graphics.PointF;

import com.samsung.android.spr.drawable.document.shape.SprObjectShapePath;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapePath.PathInfo;

import java.util.ArrayList;

public class SprAnimationPathZRotateEvaluator extends SprAnimationPathFlipEvaluator {
    static final String TAG = "SPRAnimationPathZRotateEvaluator";

    private final SprObjectShapePath mSrcPath;

    public SprAnimationPathZRotateEvaluator(SprObjectShapePath path, SprObjectShapePath srcPath,
            float l, float t, float r, float b, int type) {
        super(path, l, t, r, b, type);
        mSrcPath = srcPath;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        PathInfo sPathInfo;
        PathInfo pathInfo;
        SprObjectShapePath obj = (SprObjectShapePath) mObject;
        ArrayList<PathInfo> workPathInfoList = obj.mPathInfoList;
        // Points are always read from mSrcPath rather than from the working path, so each frame
        // starts from the original geometry and earlier frames never compound; both paths need
        // entries at matching indices.
        ArrayList<PathInfo> startPathInfoList = mSrcPath.mPathInfoList;

        // The start and end values must be Float; their difference scales a half turn, so start 0,
        // end 2 and fraction 0.5 give pi.
        double radian = fraction * Math.PI * ((Float)endValue - (Float)startValue);

        if((mType & TYPE_MASK_CW) == TYPE_MASK_CW)
            radian *= -1;

        double r_cos = Math.cos(radian);
        double r_sin = Math.sin(radian);

        // One PointF is reused for every point, so each result is copied out before the next
        // helper call overwrites it.
        PointF pt = new PointF();
        int size = workPathInfoList.size();
        for (int i = 0; i < size; i++) {
            pathInfo = workPathInfoList.get(i);
            sPathInfo = startPathInfoList.get(i);

            // With the vertical flag set the H helper is used, and otherwise the V helper, for all
            // three coordinate pairs of the entry.
            if ((mType & TYPE_MASK_VERTICAL) == TYPE_MASK_VERTICAL) {
                flipEvaluateH(pt, sPathInfo.x, sPathInfo.y, r_cos, r_sin, 1.0f);
                pathInfo.x = pt.x;
                pathInfo.y = pt.y;

                flipEvaluateH(pt, sPathInfo.x1, sPathInfo.y1, r_cos, r_sin, 1.0f);
                pathInfo.x1 = pt.x;
                pathInfo.y1 = pt.y;

                flipEvaluateH(pt, sPathInfo.x2, sPathInfo.y2, r_cos, r_sin, 1.0f);
                pathInfo.x2 = pt.x;
                pathInfo.y2 = pt.y;
            } else {
                flipEvaluateV(pt, sPathInfo.x, sPathInfo.y, r_cos, r_sin, 1.0f);
                pathInfo.x = pt.x;
                pathInfo.y = pt.y;

                flipEvaluateV(pt, sPathInfo.x1, sPathInfo.y1, r_cos, r_sin, 1.0f);
                pathInfo.x1 = pt.x;
                pathInfo.y1 = pt.y;

                flipEvaluateV(pt, sPathInfo.x2, sPathInfo.y2, r_cos, r_sin, 1.0f);
                pathInfo.x2 = pt.x;
                pathInfo.y2 = pt.y;
            }
        }

        obj.drawPath();

        return mObject;
    }
}
