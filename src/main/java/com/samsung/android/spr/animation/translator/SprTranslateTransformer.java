/*
 * Moves a translated document by editing a matrix attribute on its root object. The constructor
 * takes the first matrix attribute in the root's list or appends an identity one, so transformers
 * built on the same document share that matrix. translate sets an absolute offset by first posting
 * the negated previous offset and then the new one. The pivot is stored and exposed through its
 * getters and setters, but translate does not use it.
 */
package com.samsung.android.spr.animation.translator;

import android.graphics.Matrix;

import com.samsung.android.spr.drawable.document.SprDocument;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeBase;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeMatrix;

public class SprTranslateTransformer {
    private float mTranslateX;
    private float mTranslateY;
    private float mPreTranslateX = 0;
    private float mPreTranslateY = 0;
    private float mPivotX;
    private float mPivotY;
    private final SprDocument mTranslatedDoc;
    private SprAttributeMatrix mAttributeMatrix;

    public SprTranslateTransformer(SprDocument source, SprDocument translated) {
        mTranslatedDoc = translated;

        // The default pivot is half the source's width and height, measured from the origin.
        mPivotX = (source.mRight - source.mLeft) / 2.0f;
        mPivotY = (source.mBottom - source.mTop) / 2.0f;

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

    public SprTranslateTransformer(SprDocument source, SprDocument translated, float pivotX,
            float pivotY) {
        this(source, translated);

        mPivotX = pivotX;
        mPivotY = pivotY;
    }

    public void setPivotX(float pivotX) {
        mPivotX = pivotX;
    }

    public float getPivotX() {
        return mPivotX;
    }

    public void setPivotY(float pivotY) {
        mPivotY = pivotY;
    }

    public float getPivotY() {
        return mPivotY;
    }

    public void translate(float TranslateX, float TranslateY) {
        // Example: translate(10, 0) then translate(25, 5) posts (-10, 0) and then (25, 5), for a
        // net (25, 5) against the matrix before the first call.
        mTranslateX = TranslateX;
        mTranslateY = TranslateY;

        //reset translate value
        mAttributeMatrix.matrix.postTranslate(-mPreTranslateX, -mPreTranslateY);

        //set new translate value
        mAttributeMatrix.matrix.postTranslate(mTranslateX, mTranslateY);

        mPreTranslateX = mTranslateX;
        mPreTranslateY = mTranslateY;
    }
}
