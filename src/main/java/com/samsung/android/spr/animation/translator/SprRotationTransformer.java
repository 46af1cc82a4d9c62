/*
 * Rotates a translated document about a pivot by editing a matrix attribute on its root object;
 * the path coordinates themselves stay unchanged. The constructor takes the first matrix attribute
 * in the root's list or, if there is none, appends an identity one, so transformers built on the
 * same document edit the same matrix. rotate sets an absolute angle: it cancels the previously
 * applied angle before applying the new one.
 */
package com.samsung.android.spr.animation.translator;

import android.graphics.Matrix;

import com.samsung.android.spr.drawable.document.SprDocument;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeBase;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeMatrix;

public class SprRotationTransformer {
    private double mDegree;
    private double mPreDegree = 0;
    private float mPivotX = 0;
    private float mPivotY = 0;
    private final SprDocument mRotationDoc;
    private SprAttributeMatrix mAttributeMatrix;

    public SprRotationTransformer(SprDocument source, SprDocument translated) {
        mRotationDoc = translated;

        // The default pivot is half the source's width and height measured from the origin, so it
        // is the center only when left and top are zero.
        mPivotX = (source.mRight - source.mLeft) / 2.0f;
        mPivotY = (source.mBottom - source.mTop) / 2.0f;

        /*
         * find SprAttributeMatrix (attribute type 64)
         */
        int i;
        for (i = 0; i < mRotationDoc.getObject().mAttributeList.size(); i++) {
            if (mRotationDoc.getObject().mAttributeList.get(i).mType == SprAttributeBase.TYPE_MATRIX) {
                mAttributeMatrix = (SprAttributeMatrix) mRotationDoc.getObject().mAttributeList
                        .get(i);
                break;
            }
        }
        // i reaches the list size only when the loop found no matrix attribute, which includes an
        // empty list.
        if (i == mRotationDoc.getObject().mAttributeList.size()) {
            mAttributeMatrix = new SprAttributeMatrix(new Matrix());
            translated.getObject().mAttributeList.add(mAttributeMatrix);
        }
    }

    public SprRotationTransformer(SprDocument source, SprDocument translated, float pivotX,
            float pivotY) {
        this(source, translated);

        mPivotX = pivotX;
        mPivotY = pivotY;
    }

    public void setPivot(float pivotX, float pivotY) {
        mPivotX = pivotX;
        mPivotY = pivotY;
    }

    public void rotate(double degree) {

        // Example: rotate(30) then rotate(45) posts -30 and then +45 about the pivot, for a net 45
        // degrees on top of the matrix's earlier content; the two cancel exactly only if the pivot
        // did not change in between.
        mDegree = degree;

        //reset rotate value
        mAttributeMatrix.matrix.postRotate((float) (-mPreDegree), mPivotX, mPivotY);

        //set new rotate value
        mAttributeMatrix.matrix.postRotate((float) mDegree, mPivotX, mPivotY);

        mPreDegree = mDegree;
    }
}
