package com.samsung.android.spr.drawable.document.attribute;

import android.graphics.Matrix;

/** A transform concatenated to the canvas before the object and its children are drawn. */
public class SprAttributeMatrix extends SprAttributeBase {
    public Matrix matrix;

    /**
     * Starts as the identity matrix.
     */
    public SprAttributeMatrix() {
        this(new Matrix());
    }

    public SprAttributeMatrix(Matrix matrix) {
        super(TYPE_MATRIX);
        this.matrix = matrix;
    }

    @Override
    public SprAttributeMatrix clone() throws CloneNotSupportedException {
        // super.clone() would share the Matrix. A new one lets the copy be transformed
        // independently.
        SprAttributeMatrix attribute = (SprAttributeMatrix) super.clone();
        attribute.matrix = new Matrix(matrix);
        return attribute;
    }
}
