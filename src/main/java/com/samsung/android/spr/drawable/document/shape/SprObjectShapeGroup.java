/*
 * Group object of type 16 that owns an ordered child list. The totals recurse through the tree,
 * and clone copies the whole subtree.
 */
package com.samsung.android.spr.drawable.document.shape;

import java.util.ArrayList;

/** Holds child objects; its attributes reach every child. */
public class SprObjectShapeGroup extends SprObjectBase {
    private ArrayList<SprObjectBase> mObjectList = new ArrayList<SprObjectBase>();

    public SprObjectShapeGroup() {
        super(TYPE_GROUP);
    }

    public void appendObject(SprObjectBase object) {
        mObjectList.add(object);
    }

    /**
     * Inserts before the child at index; index must run from 0 to the count, or ArrayList throws.
     */
    public void appendObject(int index, SprObjectBase object) {
        mObjectList.add(index, object);
    }

    /** Removes by identity. */
    public boolean removeObject(SprObjectBase object) {
        return mObjectList.remove(object);
    }

    public int getObjectCount() {
        return mObjectList.size();
    }

    public SprObjectBase getObject(int index) {
        return mObjectList.get(index);
    }

    @Override
    public int getTotalElementCount() {
        // Counts one for the group plus each child's total: a group holding a circle and an empty
        // group gives 1 + 1 + 1 = 3.
        int count = 1;
        for (SprObjectBase object : mObjectList) {
            count += object.getTotalElementCount();
        }
        return count;
    }

    @Override
    public int getTotalSegmentCount() {
        // A group adds no segments itself; among these objects only paths contribute.
        int count = 0;
        for (SprObjectBase object : mObjectList) {
            count += object.getTotalSegmentCount();
        }
        return count;
    }

    @Override
    public int getTotalAttributeCount() {
        int count = mAttributeList.size();
        for (SprObjectBase object : mObjectList) {
            count += object.getTotalAttributeCount();
        }
        return count;
    }

    @Override
    public SprObjectShapeGroup clone() throws CloneNotSupportedException {
        // super.clone shares mObjectList, so it is replaced by a list of cloned children.
        SprObjectShapeGroup group = (SprObjectShapeGroup) super.clone();
        group.mObjectList = new ArrayList<SprObjectBase>(mObjectList.size());
        for (SprObjectBase object : mObjectList) {
            group.mObjectList.add(object.clone());
        }
        return group;
    }
}
