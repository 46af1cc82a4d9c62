package com.samsung.android.spr.drawable.document.shape;

import android.graphics.Paint;

import com.samsung.android.spr.drawable.document.attribute.SprAttributeBase;

import java.util.ArrayList;

/**
 * Base of every object of a document. mType: 1 circle, 2 ellipse, 3 line, 4 path, 5 rectangle,
 * 16 group, 17 use. The Paints and visibility flags are filled by the renderer's preDraw.
 * equals and hashCode stay identity based (the animation converter relies on it).
 */
public abstract class SprObjectBase implements Cloneable {
    public static final byte TYPE_CIRCLE = 1;
    public static final byte TYPE_ELLIPSE = 2;
    public static final byte TYPE_LINE = 3;
    public static final byte TYPE_PATH = 4;
    public static final byte TYPE_RECTANGLE = 5;
    public static final byte TYPE_GROUP = 16;
    public static final byte TYPE_USE = 17;

    public byte mType;
    /**
     * Kept in append order. Several attributes of the same type are not rejected.
     */
    public ArrayList<SprAttributeBase> mAttributeList = new ArrayList<SprAttributeBase>();

    public boolean isVisibleFill = false;
    public boolean isVisibleStroke = false;
    public Paint fillPaint = null;
    public Paint strokePaint = null;

    protected SprObjectBase(byte type) {
        mType = type;
    }

    public void appendAttribute(SprAttributeBase attribute) {
        mAttributeList.add(attribute);
    }

    /**
     * A leaf counts itself once. Groups add their descendants.
     */
    public int getTotalElementCount() {
        return 1;
    }

    /**
     * Only paths have segments.
     */
    public int getTotalSegmentCount() {
        return 0;
    }

    /**
     * Only this object's own attributes. Groups add their children's.
     */
    public int getTotalAttributeCount() {
        return mAttributeList.size();
    }

    /** Deep: attributes are cloned and the Paints copied, so styling a copy leaves this one alone. */
    @Override
    public SprObjectBase clone() throws CloneNotSupportedException {
        // super.clone() copies the flags by value but would share the attribute list and the
        // Paints.
        SprObjectBase object = (SprObjectBase) super.clone();
        object.mAttributeList = new ArrayList<SprAttributeBase>(mAttributeList.size());
        for (SprAttributeBase attribute : mAttributeList) {
            object.mAttributeList.add(attribute.clone());
        }
        object.fillPaint = fillPaint == null ? null : new Paint(fillPaint);
        object.strokePaint = strokePaint == null ? null : new Paint(strokePaint);
        return object;
    }
}
