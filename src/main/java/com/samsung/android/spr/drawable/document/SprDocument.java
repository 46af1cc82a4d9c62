/*
 * Builds the object tree either from the binary form, through readObject and readAttribute, or
 * from SVG through SprSvgParser, and writes it back with toSPR, writeObject and writeAttribute in
 * the same field order. setDisplayLayout keeps a snapshot of the tree as first read in mSource.
 * Each layout replaces mObject and mReferences with a fresh clone of that snapshot and then moves
 * its coordinates with getStretch, map and stretch. Because of this, layouts never compound, and
 * toSPR can still write the unstretched tree. With loadForAnimation, expandUse runs once after
 * reading.
 */
package com.samsung.android.spr.drawable.document;

import com.samsung.android.spr.drawable.document.attribute.SprAttributeBase;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeClip;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeClipPath;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeColor;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeFill;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeMatrix;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeStroke;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeStrokeLinecap;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeStrokeLinejoin;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeStrokeMiterlimit;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeStrokeWidth;
import com.samsung.android.spr.drawable.document.attribute.impl.SprGradientBase;
import com.samsung.android.spr.drawable.document.attribute.impl.SprLinearGradient;
import com.samsung.android.spr.drawable.document.attribute.impl.SprRadialGradient;
import com.samsung.android.spr.drawable.document.shape.SprObjectBase;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapeCircle;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapeEllipse;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapeGroup;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapeLine;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapePath;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapeRectangle;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapeUse;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A vector document: bounds in document units, a density (document units per device scale), the
 * nine-patch guides and paddings (insets from the edges, in document units), a root group and the
 * objects that use and clip-path links name.
 *
 * Binary form, version 1 (big-endian, as DataOutputStream writes it): "SPR" (a reader also takes
 * "SVF"), the version byte, the floats left, top, right, bottom, density, the four nine-patch
 * guides and the four paddings, then an int count of references, each a UTF id and an object, then
 * the root object (a group). An object is its type byte, a short count of attributes, each
 * attribute, then its data (see readObject). The XML form is the SVG subset SprSvgParser reads.
 */
public class SprDocument implements Cloneable {
    /**
     * The reading constructor rejects any other version byte, and toSPR always writes this one.
     */
    public static final int VERSION = 1;

    public float mLeft;
    public float mTop;
    public float mRight;
    public float mBottom;
    /**
     * Stays 1 for documents built from bounds alone. The binary reader replaces it and rejects
     * zero, negative or NaN values.
     */
    public float mDensity = 1.0f;

    public float mNinePatchLeft;
    public float mNinePatchTop;
    public float mNinePatchRight;
    public float mNinePatchBottom;

    public float mPaddingLeft;
    public float mPaddingTop;
    public float mPaddingRight;
    public float mPaddingBottom;

    public String mName;

    /**
     * The root group. The binary reader replaces it with the group it reads, and layouts replace
     * it with a stretched clone.
     */
    SprObjectShapeGroup mObject = new SprObjectShapeGroup();
    /**
     * Keyed by link id. Insertion order is kept, so toSPR writes the entries back in the order
     * they were read.
     */
    LinkedHashMap<String, SprObjectBase> mReferences = new LinkedHashMap<String, SprObjectBase>();

    private long mLoadingTime;
    /**
     * Cleared by the first setDisplayLayout call, whatever its arguments, and never set again.
     */
    private boolean mIsIntrinsic = true;
    /** The document as read, kept once a layout has moved the coordinates. */
    private SprDocument mSource;

    /**
     * Guides and paddings stay 0, so isNinePatch is false until a caller sets them.
     */
    public SprDocument(String name, float left, float top, float right, float bottom) {
        mName = name;
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    /**
     * Reads the binary form. With loadForAnimation, each use is replaced by a group holding its
     * own attributes and a copy of the object it names, because the animation converter works
     * only on shapes and groups.
     */
    public SprDocument(String path, InputStream is, boolean loadForAnimation) throws IOException {
        // Wall-clock milliseconds, used only to compute mLoadingTime, which therefore includes
        // expandUse.
        final long start = System.currentTimeMillis();
        mName = path;
        DataInputStream in = new DataInputStream(is);
        byte[] magic = new byte[3];
        in.readFully(magic);
        // Both tags are decoded as ISO-8859-1, so each stream byte maps to exactly one char.
        if (!("SPR".equals(new String(magic, "ISO-8859-1")) || "SVF".equals(new String(magic, "ISO-8859-1")))) {
            throw new IOException("not an SPR document");
        }
        // Read unsigned, so the version lies in 0 to 255 before the check.
        int version = in.readUnsignedByte();
        if (version != VERSION) {
            throw new IOException("unsupported SPR version " + version);
        }
        mLeft = in.readFloat();
        mTop = in.readFloat();
        mRight = in.readFloat();
        mBottom = in.readFloat();
        mDensity = in.readFloat();
        mNinePatchLeft = in.readFloat();
        mNinePatchTop = in.readFloat();
        mNinePatchRight = in.readFloat();
        mNinePatchBottom = in.readFloat();
        mPaddingLeft = in.readFloat();
        mPaddingTop = in.readFloat();
        mPaddingRight = in.readFloat();
        mPaddingBottom = in.readFloat();
        // Written as negations so that NaN fails too, since every comparison with NaN is false. A
        // document with zero width, zero height or no density is refused before any object is
        // read.
        if (!(mDensity > 0) || !(mRight > mLeft) || !(mBottom > mTop)) {
            throw new IOException("bad document bounds or density");
        }
        // References come before the root in the stream, so every link target is in the map by the
        // time expandUse runs. A negative count reads no entries.
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String id = in.readUTF();
            mReferences.put(id, readObject(in));
        }
        // Anything other than a group at the root is refused, because mObject is a group and the
        // tree-walking methods start there.
        SprObjectBase root = readObject(in);
        if (root.mType != SprObjectBase.TYPE_GROUP) {
            throw new IOException("root object is not a group");
        }
        mObject = (SprObjectShapeGroup) root;
        // Runs only after all references are read, because getReference must find each link
        // target.
        if (loadForAnimation) {
            expandUse(mObject);
        }
        mLoadingTime = System.currentTimeMillis() - start;
    }

    /** Reads an SVG document (see SprSvgParser for the subset). */
    public SprDocument(String path, XmlPullParser parser) throws XmlPullParserException, IOException {
        final long start = System.currentTimeMillis();
        mName = path;
        // The parser fills this document's fields and objects directly. mLoadingTime covers the
        // whole parse.
        new SprSvgParser(this).parse(parser);
        mLoadingTime = System.currentTimeMillis() - start;
    }

    @Override
    public SprDocument clone() throws CloneNotSupportedException {
        // super.clone copies every field by value, including the header floats and mSource.
        // mObject and each reference are then replaced by what their own clone methods return, so
        // the copy's shapes can be moved without touching this document's objects.
        SprDocument document = (SprDocument) super.clone();
        document.mObject = mObject.clone();
        document.mReferences = new LinkedHashMap<String, SprObjectBase>();
        for (Map.Entry<String, SprObjectBase> entry : mReferences.entrySet()) {
            document.mReferences.put(entry.getKey(), entry.getValue().clone());
        }
        return document;
    }

    /** True until setDisplayLayout has laid the document out for a size. */
    public boolean isIntrinsic() {
        return mIsIntrinsic;
    }

    /**
     * Only the guides count. Paddings alone do not make a nine-patch.
     */
    public boolean isNinePatch() {
        return (mNinePatchLeft != 0) || (mNinePatchTop != 0) || (mNinePatchRight != 0) || (mNinePatchBottom != 0);
    }

    /**
     * Lays the document out for width x height pixels. A nine-patch is drawn at the uniform scale
     * densityScale, so the parts between the guides are stretched (or shrunk) until the document
     * spans width x height; the parts outside the guides keep their size. Every layout starts from
     * the coordinates as read. The bounds stay as read.
     */
    public void setDisplayLayout(boolean ninePatch, float densityScale, int width, int height) {
        // Any call, even one that returns early, marks the document as laid out.
        mIsIntrinsic = false;
        // With no snapshot and no nine-patch there is nothing to undo, so the objects stay as
        // read.
        if (mSource == null) {
            if (!ninePatch) {
                return;
            }
            try {
                // The snapshot is taken once, at the first nine-patch layout, before any
                // coordinate moves. It stays the base for every later layout.
                mSource = clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }
        SprDocument layout;
        try {
            // Each layout works on a new clone of the snapshot, so a second call with a different
            // size starts again from the read coordinates instead of the last stretch. When
            // ninePatch is false, this alone restores the unstretched tree.
            layout = mSource.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        // The document takes over the clone's objects. The bounds, guides and paddings of this
        // document are left unchanged.
        mObject = layout.mObject;
        mReferences = layout.mReferences;
        if (ninePatch) {
            // Pixels are divided by densityScale to get document units: a width of 300 at
            // densityScale 1.5 becomes a target width of 200 units. The same xs and ys move the
            // root tree and every reference.
            float[] xs = getStretch(mLeft, mRight, mNinePatchLeft, mNinePatchRight, width / densityScale);
            float[] ys = getStretch(mTop, mBottom, mNinePatchTop, mNinePatchBottom, height / densityScale);
            stretch(mObject, xs, ys);
            for (SprObjectBase object : mReferences.values()) {
                stretch(object, xs, ys);
            }
        }
    }

    /** {first stretched coordinate, last stretched coordinate, scale between them, shift after}. */
    private static float[] getStretch(float start, float end, float startGuide, float endGuide, float newSize) {
        // Example: start 0, end 100, guides 10 and 10, newSize 200 gives a = 10, b = 90, shift =
        // 100 and scale = (80 + 100) / 80 = 2.25.
        float a = start + startGuide;
        float b = end - endGuide;
        float shift = newSize - (end - start);
        // A target smaller than the fixed parts would give a negative scale, so it is clamped to 0
        // and the middle collapses onto a. If the guides meet or cross (b <= a), the scale stays
        // 1.
        float scale = b > a ? Math.max(0.0f, (b - a + shift) / (b - a)) : 1.0f;
        return new float[] {a, b, scale, shift};
    }

    private static float map(float v, float[] s) {
        // Using the example's s = {10, 90, 2.25, 100}: 5 stays 5, 95 becomes 195, and 50 becomes
        // 10 + 40 * 2.25 = 100. Points on a guide, 10 and 90, map to 10 and 190, so the three
        // parts join up.
        if (v <= s[0]) {
            return v;
        }
        if (v >= s[1]) {
            return v + s[3];
        }
        return s[0] + (v - s[0]) * s[2];
    }

    private static void stretch(SprObjectBase object, float[] xs, float[] ys) {
        // Attributes are moved before the shape. Only positions move: clip edges and gradient end
        // points or centres. Radii, stroke widths and matrices keep their values.
        for (SprAttributeBase attribute : object.mAttributeList) {
            if (attribute.mType == SprAttributeBase.TYPE_CLIP) {
                SprAttributeClip clip = (SprAttributeClip) attribute;
                clip.left = map(clip.left, xs);
                clip.top = map(clip.top, ys);
                clip.right = map(clip.right, xs);
                clip.bottom = map(clip.bottom, ys);
            } else if (attribute instanceof SprAttributeColor && ((SprAttributeColor) attribute).gradient != null) {
                SprGradientBase gradient = ((SprAttributeColor) attribute).gradient;
                if (gradient instanceof SprLinearGradient) {
                    SprLinearGradient linear = (SprLinearGradient) gradient;
                    linear.x1 = map(linear.x1, xs);
                    linear.y1 = map(linear.y1, ys);
                    linear.x2 = map(linear.x2, xs);
                    linear.y2 = map(linear.y2, ys);
                } else {
                    SprRadialGradient radial = (SprRadialGradient) gradient;
                    radial.cx = map(radial.cx, xs);
                    radial.cy = map(radial.cy, ys);
                }
                // Called after the points have moved, so the gradient is built from the new
                // coordinates.
                gradient.updateGradient();
            }
        }
        // Types without a case here, such as use, keep their own data. The objects a use names are
        // moved separately through mReferences.
        switch (object.mType) {
        case SprObjectBase.TYPE_CIRCLE: {
            SprObjectShapeCircle circle = (SprObjectShapeCircle) object;
            circle.cx = map(circle.cx, xs);
            circle.cy = map(circle.cy, ys);
            break;
        }
        case SprObjectBase.TYPE_ELLIPSE: {
            SprObjectShapeEllipse ellipse = (SprObjectShapeEllipse) object;
            ellipse.left = map(ellipse.left, xs);
            ellipse.top = map(ellipse.top, ys);
            ellipse.right = map(ellipse.right, xs);
            ellipse.bottom = map(ellipse.bottom, ys);
            break;
        }
        case SprObjectBase.TYPE_LINE: {
            SprObjectShapeLine line = (SprObjectShapeLine) object;
            line.x1 = map(line.x1, xs);
            line.y1 = map(line.y1, ys);
            line.x2 = map(line.x2, xs);
            line.y2 = map(line.y2, ys);
            break;
        }
        case SprObjectBase.TYPE_PATH: {
            SprObjectShapePath path = (SprObjectShapePath) object;
            // All three point pairs are mapped for every segment, whatever its type. Pairs a
            // segment does not use are mapped too but are not written by writeObject.
            for (SprObjectShapePath.PathInfo info : path.mPathInfoList) {
                info.x = map(info.x, xs);
                info.y = map(info.y, ys);
                info.x1 = map(info.x1, xs);
                info.y1 = map(info.y1, ys);
                info.x2 = map(info.x2, xs);
                info.y2 = map(info.y2, ys);
            }
            // Called once, after every point has moved, so the path is drawn from the new points.
            path.drawPath();
            break;
        }
        case SprObjectBase.TYPE_RECTANGLE: {
            SprObjectShapeRectangle rect = (SprObjectShapeRectangle) object;
            rect.left = map(rect.left, xs);
            rect.top = map(rect.top, ys);
            rect.right = map(rect.right, xs);
            rect.bottom = map(rect.bottom, ys);
            break;
        }
        // Walks the whole subtree with the same xs and ys, so nested shapes move exactly like
        // top-level ones.
        case SprObjectBase.TYPE_GROUP: {
            SprObjectShapeGroup group = (SprObjectShapeGroup) object;
            for (int i = 0; i < group.getObjectCount(); i++) {
                stretch(group.getObject(i), xs, ys);
            }
            break;
        }
        }
    }

    /** Appends to the root group. */
    public void appendObject(SprObjectBase object) {
        mObject.appendObject(object);
    }

    /** The root group. */
    public SprObjectBase getObject() {
        return mObject;
    }

    /** The object a use or clip-path link names, or null. */
    public SprObjectBase getReference(String link) {
        return mReferences.get(link);
    }

    public long getLoadingTime() {
        return mLoadingTime;
    }

    public int getTotalElementCount() {
        return mObject.getTotalElementCount();
    }

    public int getTotalSegmentCount() {
        return mObject.getTotalSegmentCount();
    }

    public int getTotalAttributeCount() {
        return mObject.getTotalAttributeCount();
    }

    /** Writes the binary form of the document as read (before any nine-patch layout). */
    public void toSPR(OutputStream output) throws IOException {
        // Once a layout exists, the snapshot is written, so saving a stretched document still
        // yields the coordinates as read.
        SprDocument document = mSource != null ? mSource : this;
        DataOutputStream out = new DataOutputStream(output);
        out.writeBytes("SPR");
        out.writeByte(VERSION);
        // The header comes from this document. Layouts never change these fields, so they match
        // the snapshot.
        float[] header = {mLeft, mTop, mRight, mBottom, mDensity, mNinePatchLeft, mNinePatchTop, mNinePatchRight,
                mNinePatchBottom, mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom};
        for (float value : header) {
            out.writeFloat(value);
        }
        // References are written before the root, the order the reading constructor expects.
        out.writeInt(document.mReferences.size());
        for (Map.Entry<String, SprObjectBase> entry : document.mReferences.entrySet()) {
            out.writeUTF(entry.getKey());
            writeObject(out, entry.getValue());
        }
        writeObject(out, document.mObject);
        out.flush();
    }

    private void expandUse(SprObjectShapeGroup group) throws IOException {
        // getObjectCount is read on each pass, and the replacement keeps the count the same, so
        // the loop visits every child once.
        for (int i = 0; i < group.getObjectCount(); i++) {
            SprObjectBase object = group.getObject(i);
            if (object.mType == SprObjectBase.TYPE_GROUP) {
                expandUse((SprObjectShapeGroup) object);
            } else if (object.mType == SprObjectBase.TYPE_USE) {
                SprObjectBase target = getReference(((SprObjectShapeUse) object).link);
                SprObjectShapeGroup expanded = new SprObjectShapeGroup();
                // The group takes the use's attribute list itself, not a copy, so the use's fill,
                // matrix and clip now apply to the copied target.
                expanded.mAttributeList = object.mAttributeList;
                try {
                    // A use whose link names no reference becomes an empty group that still
                    // carries the use's attributes.
                    if (target != null) {
                        expanded.appendObject(target.clone());
                    }
                } catch (CloneNotSupportedException e) {
                    throw new IOException(e);
                }
                // Removing the use and inserting at the same index i keeps the drawing order of
                // the siblings.
                group.removeObject(object);
                group.appendObject(i, expanded);
                // Expands any uses inside the copied target as well. The loop then goes on with
                // the next sibling at i + 1.
                expandUse(expanded);
            }
        }
    }

    private static SprObjectBase readObject(DataInputStream in) throws IOException {
        // Stream order for an object: type byte, unsigned short attribute count (0 to 65535), the
        // attributes, then the type's data.
        byte type = in.readByte();
        SprObjectBase object;
        // Attributes come before the shape data, as writeObject puts them. They can only be
        // attached once the object is built, so they are held in this array until then.
        int attributeCount = in.readUnsignedShort();
        SprAttributeBase[] attributes = new SprAttributeBase[attributeCount];
        for (int i = 0; i < attributeCount; i++) {
            attributes[i] = readAttribute(in);
        }
        switch (type) {
        case SprObjectBase.TYPE_CIRCLE:
            // Java evaluates arguments left to right, so the three floats are read in stream
            // order: cx, cy, cr, as writeObject writes them.
            object = new SprObjectShapeCircle(in.readFloat(), in.readFloat(), in.readFloat());
            break;
        case SprObjectBase.TYPE_ELLIPSE:
            object = new SprObjectShapeEllipse(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
            break;
        case SprObjectBase.TYPE_LINE:
            object = new SprObjectShapeLine(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
            break;
        case SprObjectBase.TYPE_PATH: {
            SprObjectShapePath path = new SprObjectShapePath();
            // The segment count is a signed int. A negative count adds no segments.
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                byte segment = in.readByte();
                switch (segment) {
                case SprObjectShapePath.TYPE_MOVETO:
                    path.moveTo(in.readFloat(), in.readFloat());
                    break;
                case SprObjectShapePath.TYPE_LINETO:
                    path.lineTo(in.readFloat(), in.readFloat());
                    break;
                // Control point first, then end point: x1, y1, x, y, matching writeObject.
                case SprObjectShapePath.TYPE_QUADRATIC_CURVETO:
                    path.quadTo(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
                    break;
                case SprObjectShapePath.TYPE_BEZIER_CURVETO:
                    path.cubicTo(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
                    break;
                // A close segment carries no floats.
                case SprObjectShapePath.TYPE_CLOSE:
                    path.close();
                    break;
                default:
                    throw new IOException("unknown path segment " + segment);
                }
            }
            object = path;
            break;
        }
        // The corner radii follow the four edges, matching the six floats writeObject writes.
        case SprObjectBase.TYPE_RECTANGLE: {
            SprObjectShapeRectangle rect = new SprObjectShapeRectangle(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
            rect.rx = in.readFloat();
            rect.ry = in.readFloat();
            object = rect;
            break;
        }
        // Children are read recursively in order. A nested group's whole subtree is read before
        // its next sibling.
        case SprObjectBase.TYPE_GROUP: {
            SprObjectShapeGroup group = new SprObjectShapeGroup();
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                group.appendObject(readObject(in));
            }
            object = group;
            break;
        }
        // Only the link id is stored here. It is resolved against mReferences later, by
        // getReference or expandUse.
        case SprObjectBase.TYPE_USE:
            object = new SprObjectShapeUse(in.readUTF());
            break;
        default:
            throw new IOException("unknown object type " + type);
        }
        // Appended in stream order, so writeObject writes the attributes back in the same
        // sequence.
        for (SprAttributeBase attribute : attributes) {
            object.appendAttribute(attribute);
        }
        return object;
    }

    private static void writeObject(DataOutputStream out, SprObjectBase object) throws IOException {
        // The type byte and a short attribute count are written first, mirroring readObject.
        out.writeByte(object.mType);
        out.writeShort(object.mAttributeList.size());
        for (SprAttributeBase attribute : object.mAttributeList) {
            writeAttribute(out, attribute);
        }
        switch (object.mType) {
        case SprObjectBase.TYPE_CIRCLE: {
            SprObjectShapeCircle circle = (SprObjectShapeCircle) object;
            writeFloats(out, circle.cx, circle.cy, circle.cr);
            break;
        }
        case SprObjectBase.TYPE_ELLIPSE: {
            SprObjectShapeEllipse ellipse = (SprObjectShapeEllipse) object;
            writeFloats(out, ellipse.left, ellipse.top, ellipse.right, ellipse.bottom);
            break;
        }
        case SprObjectBase.TYPE_LINE: {
            SprObjectShapeLine line = (SprObjectShapeLine) object;
            writeFloats(out, line.x1, line.y1, line.x2, line.y2);
            break;
        }
        case SprObjectBase.TYPE_PATH: {
            SprObjectShapePath path = (SprObjectShapePath) object;
            out.writeInt(path.mPathInfoList.size());
            for (SprObjectShapePath.PathInfo info : path.mPathInfoList) {
                out.writeByte(info.type);
                // Close segments match no case, so only their type byte is written, which is
                // exactly what readObject expects for them.
                switch (info.type) {
                case SprObjectShapePath.TYPE_MOVETO:
                case SprObjectShapePath.TYPE_LINETO:
                    writeFloats(out, info.x, info.y);
                    break;
                case SprObjectShapePath.TYPE_QUADRATIC_CURVETO:
                    writeFloats(out, info.x1, info.y1, info.x, info.y);
                    break;
                case SprObjectShapePath.TYPE_BEZIER_CURVETO:
                    writeFloats(out, info.x1, info.y1, info.x2, info.y2, info.x, info.y);
                    break;
                }
            }
            break;
        }
        case SprObjectBase.TYPE_RECTANGLE: {
            SprObjectShapeRectangle rect = (SprObjectShapeRectangle) object;
            writeFloats(out, rect.left, rect.top, rect.right, rect.bottom, rect.rx, rect.ry);
            break;
        }
        case SprObjectBase.TYPE_GROUP: {
            SprObjectShapeGroup group = (SprObjectShapeGroup) object;
            out.writeInt(group.getObjectCount());
            for (int i = 0; i < group.getObjectCount(); i++) {
                writeObject(out, group.getObject(i));
            }
            break;
        }
        case SprObjectBase.TYPE_USE:
            out.writeUTF(((SprObjectShapeUse) object).link);
            break;
        default:
            throw new IOException("unknown object type " + object.mType);
        }
    }

    private static SprAttributeBase readAttribute(DataInputStream in) throws IOException {
        // Each attribute starts with its type byte. An unknown type ends the read with an
        // IOException.
        byte type = in.readByte();
        switch (type) {
        case SprAttributeBase.TYPE_CLIP: {
            SprAttributeClip clip = new SprAttributeClip();
            clip.left = in.readFloat();
            clip.top = in.readFloat();
            clip.right = in.readFloat();
            clip.bottom = in.readFloat();
            return clip;
        }
        case SprAttributeBase.TYPE_CLIP_PATH:
            return new SprAttributeClipPath(in.readUTF());
        case SprAttributeBase.TYPE_FILL:
        case SprAttributeBase.TYPE_STROKE: {
            // Fill and stroke share one layout: colour-type byte, int colour, then gradient data
            // for the two gradient types only.
            SprAttributeColor color = type == SprAttributeBase.TYPE_FILL ? new SprAttributeFill() : new SprAttributeStroke();
            color.colorType = in.readByte();
            color.color = in.readInt();
            if (color.colorType == SprAttributeColor.TYPE_LINEAR_GRADIENT) {
                SprLinearGradient linear = new SprLinearGradient();
                linear.x1 = in.readFloat();
                linear.y1 = in.readFloat();
                linear.x2 = in.readFloat();
                linear.y2 = in.readFloat();
                color.gradient = readGradient(in, linear);
            } else if (color.colorType == SprAttributeColor.TYPE_RADIAL_GRADIENT) {
                SprRadialGradient radial = new SprRadialGradient();
                radial.cx = in.readFloat();
                radial.cy = in.readFloat();
                radial.r = in.readFloat();
                color.gradient = readGradient(in, radial);
            } else if (color.colorType < SprAttributeColor.TYPE_NONE || color.colorType > SprAttributeColor.TYPE_THEME) {
                throw new IOException("unknown colour type " + color.colorType);
            }
            return color;
        }
        case SprAttributeBase.TYPE_STROKE_LINECAP: {
            SprAttributeStrokeLinecap linecap = new SprAttributeStrokeLinecap();
            linecap.linecap = readStyle(in);
            return linecap;
        }
        case SprAttributeBase.TYPE_STROKE_LINEJOIN: {
            SprAttributeStrokeLinejoin linejoin = new SprAttributeStrokeLinejoin();
            linejoin.linejoin = readStyle(in);
            return linejoin;
        }
        case SprAttributeBase.TYPE_STROKE_WIDTH: {
            SprAttributeStrokeWidth width = new SprAttributeStrokeWidth();
            // Both the current and the original stroke width start from the stored value.
            // writeAttribute writes the current one.
            width.strokeWidth = width.origStrokeWidth = in.readFloat();
            return width;
        }
        case SprAttributeBase.TYPE_STROKE_MITERLIMIT: {
            SprAttributeStrokeMiterlimit miterlimit = new SprAttributeStrokeMiterlimit();
            miterlimit.miterLimit = in.readFloat();
            return miterlimit;
        }
        case SprAttributeBase.TYPE_MATRIX: {
            // Nine floats in the row-major order android.graphics.Matrix uses for setValues and
            // getValues.
            float[] values = new float[9];
            for (int i = 0; i < 9; i++) {
                values[i] = in.readFloat();
            }
            SprAttributeMatrix matrix = new SprAttributeMatrix();
            matrix.matrix.setValues(values);
            return matrix;
        }
        default:
            throw new IOException("unknown attribute type " + type);
        }
    }

    /** Linecap and linejoin are 1, 2 or 3; the renderer indexes an array with them. */
    private static byte readStyle(DataInputStream in) throws IOException {
        byte value = in.readByte();
        if (value < 1 || value > 3) {
            throw new IOException("bad linecap or linejoin " + value);
        }
        return value;
    }

    private static SprGradientBase readGradient(DataInputStream in, SprGradientBase gradient) throws IOException {
        // Stream order after the geometry: spread byte, unsigned short stop count, then one int
        // colour and one float position per stop.
        gradient.spreadMode = in.readByte();
        int count = in.readUnsignedShort();
        // Fewer than two stops is refused. The unsigned short keeps the arrays at 65535 entries or
        // fewer.
        if (count < 2) {
            throw new IOException("a gradient needs two colours");
        }
        gradient.colors = new int[count];
        gradient.positions = new float[count];
        for (int i = 0; i < count; i++) {
            gradient.colors[i] = in.readInt();
            gradient.positions[i] = in.readFloat();
        }
        // Called after the stops are set, so the gradient is built from complete data.
        gradient.updateGradient();
        return gradient;
    }

    private static void writeAttribute(DataOutputStream out, SprAttributeBase attribute) throws IOException {
        out.writeByte(attribute.mType);
        switch (attribute.mType) {
        case SprAttributeBase.TYPE_CLIP: {
            SprAttributeClip clip = (SprAttributeClip) attribute;
            writeFloats(out, clip.left, clip.top, clip.right, clip.bottom);
            break;
        }
        case SprAttributeBase.TYPE_CLIP_PATH:
            out.writeUTF(((SprAttributeClipPath) attribute).link);
            break;
        case SprAttributeBase.TYPE_FILL:
        case SprAttributeBase.TYPE_STROKE: {
            SprAttributeColor color = (SprAttributeColor) attribute;
            out.writeByte(color.colorType);
            out.writeInt(color.color);
            if (color.colorType == SprAttributeColor.TYPE_LINEAR_GRADIENT) {
                SprLinearGradient linear = (SprLinearGradient) color.gradient;
                writeFloats(out, linear.x1, linear.y1, linear.x2, linear.y2);
            } else if (color.colorType == SprAttributeColor.TYPE_RADIAL_GRADIENT) {
                SprRadialGradient radial = (SprRadialGradient) color.gradient;
                writeFloats(out, radial.cx, radial.cy, radial.r);
            } else {
                // Colour types other than the two gradients end here, after only the type byte and
                // the int colour.
                break;
            }
            // Written in the order readGradient reads it back. A 3-colour gradient without
            // positions is written with positions 0, 0.5 and 1.
            SprGradientBase gradient = color.gradient;
            out.writeByte(gradient.spreadMode);
            out.writeShort(gradient.colors.length);
            for (int i = 0; i < gradient.colors.length; i++) {
                out.writeInt(gradient.colors[i]);
                // Without positions the colours are spread evenly, as the shader does.
                out.writeFloat(gradient.positions != null ? gradient.positions[i] : (float) i / (gradient.colors.length - 1));
            }
            break;
        }
        case SprAttributeBase.TYPE_STROKE_LINECAP:
            out.writeByte(((SprAttributeStrokeLinecap) attribute).linecap);
            break;
        case SprAttributeBase.TYPE_STROKE_LINEJOIN:
            out.writeByte(((SprAttributeStrokeLinejoin) attribute).linejoin);
            break;
        case SprAttributeBase.TYPE_STROKE_WIDTH:
            out.writeFloat(((SprAttributeStrokeWidth) attribute).strokeWidth);
            break;
        case SprAttributeBase.TYPE_STROKE_MITERLIMIT:
            out.writeFloat(((SprAttributeStrokeMiterlimit) attribute).miterLimit);
            break;
        case SprAttributeBase.TYPE_MATRIX: {
            // The nine values go out in the row-major order that readAttribute passes back to
            // setValues.
            float[] values = new float[9];
            ((SprAttributeMatrix) attribute).matrix.getValues(values);
            writeFloats(out, values);
            break;
        }
        default:
            throw new IOException("unknown attribute type " + attribute.mType);
        }
    }

    /**
     * Each value is written as four big-endian bytes in argument order. An array, such as the
     * matrix values, is passed directly as the varargs.
     */
    private static void writeFloats(DataOutputStream out, float... values) throws IOException {
        for (float value : values) {
            out.writeFloat(value);
        }
    }
}
