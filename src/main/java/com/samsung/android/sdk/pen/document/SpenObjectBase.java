package com.samsung.android.sdk.pen.document;

import android.graphics.RectF;

import java.util.HashMap;

/**
 * Common base of the document objects: a type code (1 stroke, 2 text box, 3 container, 7 shape,
 * 8 line), a bounding rect and extra data stored by key.
 */
public class SpenObjectBase {
    public static final int TYPE_STROKE = 1;
    public static final int TYPE_TEXT_BOX = 2;
    public static final int TYPE_CONTAINER = 3;
    public static final int TYPE_SHAPE = 7;
    public static final int TYPE_LINE = 8;

    private final int mType;
    protected RectF mRect = new RectF();
    private final HashMap<String, Object> mExtraData = new HashMap<String, Object>();

    protected SpenObjectBase(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    /**
     * Sets the bounding rect. An inverted rect (left > right or top > bottom) is kept as given,
     * which flips the object; with regulate it is sorted first.
     */
    public void setRect(RectF rect, boolean regulate) {
        // The rect is copied, so later changes to the caller's RectF do not move the object.
        mRect = new RectF(rect);
        if (regulate) {
            // sort orders the edges, so (10,0,0,5) becomes (0,0,10,5).
            mRect.sort();
        }
    }

    public RectF getRect() {
        // Returns a copy. Changing it leaves the object's rect as it was.
        return new RectF(mRect);
    }

    public void setExtraDataString(String key, String value) {
        mExtraData.put(key, value);
    }

    public String getExtraDataString(String key) {
        Object value = mExtraData.get(key);
        // A missing key, or a key holding a byte array, reads as null.
        return value instanceof String ? (String) value : null;
    }

    public void setExtraDataByteArray(String key, byte[] value) {
        // Stored as a copy, and copied again on read. null stores an entry that reads back as
        // null.
        mExtraData.put(key, value == null ? null : value.clone());
    }

    public byte[] getExtraDataByteArray(String key) {
        Object value = mExtraData.get(key);
        return value instanceof byte[] ? ((byte[]) value).clone() : null;
    }
}
