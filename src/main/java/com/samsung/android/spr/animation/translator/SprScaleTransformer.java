/*
 * Scales a translated document about a pivot by editing a matrix attribute on its root object. The
 * constructor takes the first matrix attribute in the root's list or appends an identity one, so
 * transformers built on the same document share that matrix. scale sets absolute factors by first
 * posting the reciprocals of the previous factors and then the new ones.
 */
package com.samsung.android.spr.animation.translator;

import android.graphics.Matrix;

import com.samsung.android.spr.drawable.document.SprDocument;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeBase;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeMatrix;

public class SprScaleTransformer {
    private float mScaleX;
    private float mScaleY;
    private float mPreScaleX = 1;
    private float mPreScaleY = 1;
    private float mPivotX;
    private float mPivotY;
    private final SprDocument mTranslatedDoc;
    private SprAttributeMatrix mAttributeMatrix;

    public SprScaleTransformer(SprDocument source, SprDocument translated) {
        mTranslatedDoc = translated;

        // Unlike the rotation and translation transformers, the default pivot comes from the
        // translated document's bounds: half its width and height, measured from the origin.
        mPivotX = (mTranslatedDoc.mRight - mTranslatedDoc.mLeft) / 2.0f;
        mPivotY = (mTranslatedDoc.mBottom - mTranslatedDoc.mTop) / 2.0f;

        /*
         * find SprAttributeMatrix (attribute type 64)
         */
        int i;
        for (i = 0; i < mTranslatedDoc.getObject().mAttributeList.size(); i++) {
            if (mTranslatedDoc.getObject().mAttributeList.get(i).mType == SprAttributeBase.TYPE_MATRIX) {
                mAttributeMatrix = (SprAttributeMatrix) mTranslatedDoc.getObject().mAttributeList
                        .get(i);
                break;
            }
        }
        if (i == mTranslatedDoc.getObject().mAttributeList.size()) {
            mAttributeMatrix = new SprAttributeMatrix(new Matrix());
            translated.getObject().mAttributeList.add(mAttributeMatrix);
        }
    }

    public SprScaleTransformer(SprDocument source, SprDocument translated, float pivotX,
            float pivotY) {
        this(source, translated);

        mPivotX = pivotX;
        mPivotY = pivotY;
    }

    public void setPivot(float pivotX, float pivotY) {
        mPivotX = pivotX;
        mPivotY = pivotY;
    }

    public void scale(float scaleX, float scaleY) {
        // Example: scale(2, 2) then scale(3, 1) posts 0.5, 0.5 and then 3, 1, for a net 3, 1
        // against the matrix before the first call. Factors need to be nonzero, because the next
        // call posts their reciprocals.
        mScaleX = scaleX;
        mScaleY = scaleY;

        //reset scale value
        mAttributeMatrix.matrix.postScale(1 / mPreScaleX, 1 / mPreScaleY, mPivotX, mPivotY);

        //set new scale value
        mAttributeMatrix.matrix.postScale(mScaleX, mScaleY, mPivotX, mPivotY);

        mPreScaleX = mScaleX;
        mPreScaleY = mScaleY;
    }
}
