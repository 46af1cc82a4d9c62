/*
 * Groups document objects under the container type code, keeping them in append order.
 * getObjectList hands out a copy, so changing that list leaves the group as it was.
 */
package com.samsung.android.sdk.pen.document;

import java.util.ArrayList;

/**
 * A group of document objects.
 */
public class SpenObjectContainer extends SpenObjectBase {
    private final ArrayList<SpenObjectBase> mObjects = new ArrayList<SpenObjectBase>();

    public SpenObjectContainer() {
        super(TYPE_CONTAINER);
    }

    public void appendObject(SpenObjectBase object) {
        mObjects.add(object);
    }

    public ArrayList<SpenObjectBase> getObjectList() {
        return new ArrayList<SpenObjectBase>(mObjects);
    }
}
