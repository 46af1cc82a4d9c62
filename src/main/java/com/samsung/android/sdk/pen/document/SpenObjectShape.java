package com.samsung.android.sdk.pen.document;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.shapeeffect.SpenLineColorEffect;
import com.samsung.android.sdk.pen.document.shapeeffect.SpenLineStyleEffect;

/**
 * A shape object: a shape type code (1 is an ellipse) and the path that draws it inside its rect.
 * The path is kept in the frame it was made in and fitted to the current rect: an inverted rect
 * flips it, and the rotation (plus the correction angle) turns it about the rect's center.
 */
public class SpenObjectShape extends SpenObjectBase {
    /**
     * Control points at this fraction of the radius make a cubic curve close to a quarter ellipse.
     */
    private static final float KAPPA = 0.5522848f;

    private final int mShapeType;
    private SpenPath mPath;
    /**
     * The sorted rect the path lies in. getPath scales from it to mRect.
     */
    private RectF mPathFrame = new RectF();
    private final boolean mIsGenerated;
    private float mCorrectionAngle;
    private boolean mIsRotatedPath;
    private float mRotation;
    private SpenLineColorEffect mLineColorEffect;
    private SpenLineStyleEffect mLineStyleEffect;

    /**
     * A shape whose path is made from its type when its rect is set.
     */
    public SpenObjectShape(int shapeType) {
        super(TYPE_SHAPE);
        mShapeType = shapeType;
        mIsGenerated = true;
    }

    /**
     * A shape drawn by the given path, which lies in rect. With isRotatedPath the path already
     * shows the rotation, so only the correction angle turns it.
     */
    public SpenObjectShape(int shapeType, SpenPath path, RectF rect, float correctionAngle, boolean isRotatedPath) {
        super(TYPE_SHAPE);
        mShapeType = shapeType;
        mIsGenerated = false;
        mPath = path;
        mCorrectionAngle = correctionAngle;
        mIsRotatedPath = isRotatedPath;
        mRect = new RectF(rect);
        // mRect keeps an inverted rect as given, while the frame is sorted. The two then differ in
        // sign, and getPath flips the path.
        mPathFrame = new RectF(rect);
        mPathFrame.sort();
    }

    public int getShapeType() {
        return mShapeType;
    }

    @Override
    public void setRect(RectF rect, boolean regulate) {
        super.setRect(rect, regulate);
        // Only generated shapes rebuild their path. A given path keeps its frame and is refitted
        // in getPath.
        if (mIsGenerated) {
            mPathFrame = new RectF(mRect);
            mPathFrame.sort();
            // Types other than 1 get an empty path, and getPath still returns true for it.
            mPath = mShapeType == 1 ? makeEllipse(mPathFrame) : new SpenPath();
        }
    }

    public void setRotation(float degrees) {
        mRotation = degrees;
    }

    /**
     * Fills out with the path as drawn: fitted to the rect, flipped and rotated. Returns false
     * when the shape has no path yet.
     */
    public boolean getPath(SpenPath out) {
        // A generated shape has no path until its rect is first set.
        if (mPath == null) {
            return false;
        }
        // Signed widths flip an inverted rect. With frame 0..100 and rect left 100, right 0, sx is
        // -1 and x maps to 100 - x. A zero-size frame keeps a scale of 1 rather than dividing by
        // zero.
        float sx = mPathFrame.width() == 0 ? 1 : (mRect.right - mRect.left) / mPathFrame.width();
        float sy = mPathFrame.height() == 0 ? 1 : (mRect.bottom - mRect.top) / mPathFrame.height();
        Matrix matrix = new Matrix();
        matrix.setTranslate(-mPathFrame.left, -mPathFrame.top);
        matrix.postScale(sx, sy);
        matrix.postTranslate(mRect.left, mRect.top);
        // The path is rotated after it is fitted, about the rect's center. A generated shape has a
        // correction angle of 0, so only mRotation turns it.
        matrix.postRotate(mCorrectionAngle + (mIsRotatedPath ? 0 : mRotation), mRect.centerX(), mRect.centerY());
        // out is overwritten, not appended to.
        out.set(mPath, matrix);
        return true;
    }

    public void setLineColorEffect(SpenLineColorEffect effect) {
        mLineColorEffect = effect;
    }

    public SpenLineColorEffect getLineColorEffect() {
        return mLineColorEffect;
    }

    public void setLineStyleEffect(SpenLineStyleEffect effect) {
        mLineStyleEffect = effect;
    }

    /**
     * Four cubic curves, clockwise from the top center.
     */
    private static SpenPath makeEllipse(RectF r) {
        float cx = r.centerX(), cy = r.centerY();
        // The control distances are half the size times KAPPA, so a width of 100 gives kx of about
        // 27.6.
        float kx = r.width() / 2 * KAPPA, ky = r.height() / 2 * KAPPA;
        SpenPath path = new SpenPath();
        path.moveTo(cx, r.top);
        path.cubicTo(cx + kx, r.top, r.right, cy - ky, r.right, cy);
        path.cubicTo(r.right, cy + ky, cx + kx, r.bottom, cx, r.bottom);
        path.cubicTo(cx - kx, r.bottom, r.left, cy + ky, r.left, cy);
        path.cubicTo(r.left, cy - ky, cx - kx, r.top, cx, r.top);
        path.close();
        return path;
    }
}
