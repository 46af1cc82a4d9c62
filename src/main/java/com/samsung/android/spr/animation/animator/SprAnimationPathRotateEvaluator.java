/*
 * Animates a path by moving each point from its start position toward its end position and
 * rotating the result about a fixed centre, by up to a quarter or half turn in either direction.
 * evaluate builds one angle per frame and applies it to all three coordinate pairs of every entry
 * in the evaluator's own path. It then redraws that path and returns it.
 */
package com.samsung.android.spr.animation.animator;

import com.samsung.android.spr.drawable.document.shape.SprObjectShapePath;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapePath.PathInfo;

import java.util.ArrayList;

public class SprAnimationPathRotateEvaluator extends SprAnimationAbsEvaluator {
    static final String TAG = "SPRAnimationPathRotateEvaluator";
    float mCx, mCy;
    byte mOption;

    /**
     * Only bit 0x01 (half turn instead of quarter) and bit 0x04 (negated angle) of the option are
     * read, so these four values cover every distinct outcome.
     */
    public static final byte CW_90 = (byte)(0x00);
    public static final byte CW_180 = (byte)(0x01);
    public static final byte CCW_90 = (byte)(0x04);
    public static final byte CCW_180 = (byte)(0x05);

    static final byte DEGREE_MASK = (byte)(0x01);
    static final byte DIRECTION_MASK = (byte)(0x04);

    public SprAnimationPathRotateEvaluator(SprObjectShapePath object, float cx, float cy, byte option) {
        super(object, null);
        mCx = cx;
        mCy = cy;
        mOption = option;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        SprObjectShapePath obj = (SprObjectShapePath) mObject;
        ArrayList<PathInfo> workPathInfoList = obj.mPathInfoList;
        ArrayList<PathInfo> startPathInfoList = ((SprObjectShapePath) startValue).mPathInfoList;
        ArrayList<PathInfo> endPathInfoList = ((SprObjectShapePath) endValue).mPathInfoList;
        // The angle grows with fraction: with CCW_90 at fraction 0.5, fraction times pi is about
        // 1.571, the direction bit negates it and the unset half-turn bit halves it, giving about
        // -0.785, an eighth of a turn.
        double radian = fraction * Math.PI;
        if((mOption & DIRECTION_MASK) == DIRECTION_MASK)
            radian *= -1;
        if((mOption & DEGREE_MASK) != DEGREE_MASK)
            radian *= 0.5f;
        float r_cos = (float) Math.cos(radian);
        float r_sin = (float) Math.sin(radian);
        float tx, ty;
        int size = workPathInfoList.size();
        for (int i = 0; i < size; i++) {
            PathInfo pathInfo = workPathInfoList.get(i);
            PathInfo sPathInfo = startPathInfoList.get(i);
            PathInfo ePathInfo = endPathInfoList.get(i);

            // Each pair is first computed from the start and end entries at the same index and
            // only then rotated, so the rotation acts on the blended position.
            tx = coordinateXEvaluate(fraction, sPathInfo.x, ePathInfo.x);
            ty = coordinateYEvaluate(fraction, sPathInfo.y, ePathInfo.y);
            pathInfo.x = coordinateXRotateEvaluate(tx, ty, r_cos, r_sin);
            pathInfo.y = coordinateYRotateEvaluate(tx, ty, r_cos, r_sin);

            tx = coordinateXEvaluate(fraction, sPathInfo.x1, ePathInfo.x1);
            ty = coordinateYEvaluate(fraction, sPathInfo.y1, ePathInfo.y1);
            pathInfo.x1 = coordinateXRotateEvaluate(tx, ty, r_cos, r_sin);
            pathInfo.y1 = coordinateYRotateEvaluate(tx, ty, r_cos, r_sin);

            tx = coordinateXEvaluate(fraction, sPathInfo.x2, ePathInfo.x2);
            ty = coordinateYEvaluate(fraction, sPathInfo.y2, ePathInfo.y2);
            pathInfo.x2 = coordinateXRotateEvaluate(tx, ty, r_cos, r_sin);
            pathInfo.y2 = coordinateYRotateEvaluate(tx, ty, r_cos, r_sin);
        }
        obj.drawPath();
        return obj;
    }

    /**
     * Standard 2D rotation about (mCx, mCy): a point one unit to the right of the centre, with cos
     * 0 and sin 1, lands at (mCx, mCy + 1).
     */
    private float coordinateXRotateEvaluate(float sx, float sy, float cos, float sin) {
        return ((sx - mCx) * cos) - ((sy - mCy) * sin) + mCx;
    }

    private float coordinateYRotateEvaluate(float sx, float sy, float cos, float sin) {
        return ((sx - mCx) * sin) + ((sy - mCy) * cos) + mCy;
    }
}
