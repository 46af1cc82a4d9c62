/*
 * Animates a path as if it were flipped in 3D about its centre line, with a simple perspective.
 * The bounds give the centre and a depth factor. evaluate turns the fraction into an angle from 0
 * to pi. Before the half-way point it rotates the start path's points; after it, it rotates the
 * end path's points with their offset mirrored. Each anchor and both control points of every entry
 * go through flipEvaluateV or flipEvaluateH, and then the path is redrawn.
 */
package com.samsung.android.spr.animation.animator;

import android.graphics.PointF;

import com.samsung.android.spr.drawable.document.shape.SprObjectShapePath;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapePath.PathInfo;

import java.util.ArrayList;

public class SprAnimationPathFlipEvaluator extends SprAnimationAbsEvaluator {
    final static String TAG = "SPRAnimationPathFlipEvaluator";

    public static final int TYPE_VERTICAL_CW = 0x0000;
    public static final int TYPE_VERTICAL_CCW = 0x0001;
    public static final int TYPE_HORIZONTAL_CW = 0x0002;
    public static final int TYPE_HORIZONTAL_CCW = 0x0003;

    protected static final int TYPE_MASK_CW = 0x01;
    protected static final int TYPE_MASK_VERTICAL = 0x02;

    /**
     * Bit 0x01 negates the angle, and bit 0x02 selects flipEvaluateH over flipEvaluateV.
     */
    protected int mType;
    protected float mCX;
    protected float mCY;
    /**
     * Static and read only in the constructor, so setAngle affects evaluators constructed
     * afterwards, not the one it is called on.
     */
    protected static double mAngle = 1;
    protected float mDistance;

    public SprAnimationPathFlipEvaluator(SprObjectShapePath path, float l, float t, float r, float b, int type) {
        super(path, null);
        mType = type;
        mCX = (l + r) / 2;
        mCY = (t + b) / 2;

        // mDistance = mAngle divided by the height b - t for types without bit 0x02, or by the
        // width r - l otherwise; e.g. mAngle 1 and height 200 give 0.005.
        if((mType & TYPE_MASK_VERTICAL) == 0) {
            mDistance = (float)(mAngle / (b-t)) ;
        } else {
            mDistance = (float)(mAngle / (r-l));
        }

    }

    public SprAnimationPathFlipEvaluator setAngle(double angle) {
        mAngle = angle;
        return this;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {

        SprObjectShapePath path = (SprObjectShapePath)mObject;
        ArrayList<PathInfo> workPathInfoList = path.mPathInfoList;
        ArrayList<PathInfo> startPathInfoList = ((SprObjectShapePath) startValue).mPathInfoList;
        ArrayList<PathInfo> endPathInfoList = ((SprObjectShapePath) endValue).mPathInfoList;
        // Fraction 0.5 gives pi/2, where the path is edge-on; cos runs from 1 to -1 over the
        // animation.
        double radian = fraction * Math.PI;
        if((mType & TYPE_MASK_CW) == TYPE_MASK_CW) {
            radian *= -1;
        }
        double cos = Math.cos(radian);
        double sin = Math.sin(radian);
        // One PointF serves as the output of every call, so each result is copied out before the
        // next call.
        PointF p = new PointF();
        int nCount = workPathInfoList.size();

        for(int i=0; i<nCount; i++) {
            PathInfo workPathInfo = workPathInfoList.get(i);
            PathInfo startPathInfo = startPathInfoList.get(i);
            PathInfo endPathInfo = endPathInfoList.get(i);
            if((mType & TYPE_MASK_VERTICAL) == 0) {
                // After pi/2 the end points use a mirrored offset (-1), which cancels the negative
                // cosine so the end shape is not drawn reversed; at fraction 1 (cos -1, sin 0)
                // each end point lands back on its own position.
                if(fraction < 0.5f) {
                    flipEvaluateV(p, startPathInfo.x, startPathInfo.y, cos, sin, 1.0f);
                    workPathInfo.x = p.x;
                    workPathInfo.y = p.y;
                    flipEvaluateV(p, startPathInfo.x1, startPathInfo.y1, cos, sin, 1.0f);
                    workPathInfo.x1 = p.x;
                    workPathInfo.y1 = p.y;
                    flipEvaluateV(p, startPathInfo.x2, startPathInfo.y2, cos, sin, 1.0f);
                    workPathInfo.x2 = p.x;
                    workPathInfo.y2 = p.y;
                } else {
                    flipEvaluateV(p, endPathInfo.x, endPathInfo.y, cos, sin, -1.0f);
                    workPathInfo.x = p.x;
                    workPathInfo.y = p.y;
                    flipEvaluateV(p, endPathInfo.x1, endPathInfo.y1, cos, sin, -1.0f);
                    workPathInfo.x1 = p.x;
                    workPathInfo.y1 = p.y;
                    flipEvaluateV(p, endPathInfo.x2, endPathInfo.y2, cos, sin, -1.0f);
                    workPathInfo.x2 = p.x;
                    workPathInfo.y2 = p.y;
                }
            } else {
                if(fraction < 0.5f) {
                    flipEvaluateH(p, startPathInfo.x, startPathInfo.y, cos, sin, 1.0f);
                    workPathInfo.x = p.x;
                    workPathInfo.y = p.y;
                    flipEvaluateH(p, startPathInfo.x1, startPathInfo.y1, cos, sin, 1.0f);
                    workPathInfo.x1 = p.x;
                    workPathInfo.y1 = p.y;
                    flipEvaluateH(p, startPathInfo.x2, startPathInfo.y2, cos, sin, 1.0f);
                    workPathInfo.x2 = p.x;
                    workPathInfo.y2 = p.y;
                } else {
                    flipEvaluateH(p, endPathInfo.x, endPathInfo.y, cos, sin, -1.0f);
                    workPathInfo.x = p.x;
                    workPathInfo.y = p.y;
                    flipEvaluateH(p, endPathInfo.x1, endPathInfo.y1, cos, sin, -1.0f);
                    workPathInfo.x1 = p.x;
                    workPathInfo.y1 = p.y;
                    flipEvaluateH(p, endPathInfo.x2, endPathInfo.y2, cos, sin, -1.0f);
                    workPathInfo.x2 = p.x;
                    workPathInfo.y2 = p.y;
                }
            }
        }

        path.drawPath();

        return mObject;
    }

    /**
     * Turns the point's x offset from mCX about the vertical centre line by cos, scaled by depth =
     * 1 + offset * sin * mDistance as a perspective factor. y is shifted by its own offset from
     * mCY times the same terms. Example: mCX 0, x 100, mDistance 0.005 at fraction 0.5 (cos 0, sin
     * 1): depth 1.5, x becomes 0, and a y offset of 20 moves y by 100 * 20 * 0.005 * 1.5 = 15.
     */
    protected void flipEvaluateV(PointF out, float x, float y, double cos, double sin, float fraction) {
        double depth;
        float fractionX = fraction * (x - mCX);
        float fractionY = y - mCY;
        depth = 1 + fractionX * sin * mDistance;
        out.x = (float) (mCX + fractionX * cos * depth);
        out.y = (float) (y + fractionX * sin * fractionY * mDistance * depth);
    }

    /**
     * Same as flipEvaluateV with the axes swapped: the y offset from mCY is turned and sets depth,
     * and x is shifted by its offset from mCX.
     */
    protected void flipEvaluateH(PointF out, float x, float y, double cos, double sin, float fraction) {
        double depth;
        float fractionX = x - mCX;
        float fractionY = fraction * (y - mCY);
        depth = 1 + fractionY * sin * mDistance;
         out.x = (float) (x + fractionY * sin * fractionX * mDistance * depth);
         out.y = (float) (mCY + fractionY * cos * depth);
    }
}
