/*
 * Applies this matrix directly to the stored coordinates of a document's path shapes, rewriting
 * them in place rather than attaching a transform. mapDocument passes the root object to
 * mapObject, which recurses into each group's children and calls mapShapePath for each path.
 * Objects of any other type are left untouched. mapShapePath runs each path entry's three points
 * through one mapPoints call and writes the results back.
 */
package com.samsung.android.spr.animation.translator;

import android.graphics.Matrix;

import com.samsung.android.spr.drawable.document.SprDocument;
import com.samsung.android.spr.drawable.document.shape.SprObjectBase;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapeGroup;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapePath;

public class SprMatrixTransformer extends Matrix {
    public void mapShapePath(SprObjectShapePath shape) {

        // Holds the x,y pairs of one entry's three points, in the same order they are read back;
        // one array is reused for every entry.
        float[] matrix = new float[6];
        for (SprObjectShapePath.PathInfo pathInfo : shape.mPathInfoList) {

            matrix[0] = pathInfo.x;
            matrix[1] = pathInfo.y;
            matrix[2] = pathInfo.x1;
            matrix[3] = pathInfo.y1;
            matrix[4] = pathInfo.x2;
            matrix[5] = pathInfo.y2;

            this.mapPoints(matrix);

            pathInfo.x = matrix[0];
            pathInfo.y = matrix[1];
            pathInfo.x1 = matrix[2];
            pathInfo.y1 = matrix[3];
            pathInfo.x2 = matrix[4];
            pathInfo.y2 = matrix[5];
        }
    }

    public void mapObject(SprObjectBase obj) {
        switch (obj.mType) {
            case SprObjectBase.TYPE_GROUP:
                SprObjectShapeGroup group = (SprObjectShapeGroup) obj;
                for (int i = 0; i < group.getObjectCount(); ++i) {
                    SprObjectBase child = group.getObject(i);
                    mapObject(child);
                }
                break;

            case SprObjectBase.TYPE_PATH:
                SprObjectShapePath shape = (SprObjectShapePath) obj;
                mapShapePath(shape);
                break;
        }
    }

    public void mapDocument(SprDocument doc) {
        mapObject(doc.getObject());
    }
}
