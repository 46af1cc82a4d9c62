/*
 * Turns an SVG pull-parser stream into the drawable document model in two passes. readTree first
 * builds a small element tree, folding style declarations into attributes and indexing every id in
 * mIds. parse then sizes the document and walks that tree through appendChildren and convert,
 * which build shape objects and attach their attributes through appendAttributes. A url() paint is
 * resolved from mIds against the bounds of the shape being painted, so the id index must be
 * complete before any conversion starts. Path data, viewBox and transform lists share the Scanner
 * tokenizer, and malformed input ends as an XmlPullParserException.
 */
package com.samsung.android.spr.drawable.document;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;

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
import com.samsung.android.spr.animation.converter.SprShapeConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the SVG subset that the document model holds: svg (width, height, viewBox), g, path (d),
 * rect, circle, ellipse, line, use, defs, clipPath, linearGradient and radialGradient with stop,
 * and the properties fill, stroke, stroke-width, stroke-linecap, stroke-linejoin,
 * stroke-miterlimit, transform and clip-path (as attributes or in style). Other elements and
 * properties are skipped. The document is (0, 0, width, height) at density 1; the root group holds
 * one group carrying the SVG defaults (black fill) and the viewBox transform.
 */
class SprSvgParser {
    /**
     * One parsed element: its tag name, its attributes (including those lifted from style), and
     * its child elements in document order; text content is not kept.
     */
    private static class Node {
        String name;
        /**
         * Keyed by attribute name as the parser reports it; style declarations are stored after
         * the plain attributes, so a style value replaces an attribute of the same name.
         */
        Map<String, String> attributes = new HashMap<String, String>();
        ArrayList<Node> children = new ArrayList<Node>();

        /**
         * Null when the element has neither the attribute nor a style declaration of that name.
         */
        String get(String key) {
            return attributes.get(key);
        }
    }

    /**
     * Target model; parse writes its bounds, its single root content group and, through
     * conversion, its id references.
     */
    private final SprDocument mDocument;
    /**
     * Every element carrying an id anywhere in the tree, including inside defs and unknown
     * elements; a later duplicate id replaces the earlier one. Used for gradient lookups and href
     * chains.
     */
    private final Map<String, Node> mIds = new HashMap<String, Node>();
    /**
     * Horizontal size that percentage lengths resolve against: first the document width, then the
     * viewBox width once a viewBox transform is built.
     */
    private float mWidth;
    /**
     * Vertical counterpart of mWidth, switched to the viewBox height in the same step.
     */
    private float mHeight;

    SprSvgParser(SprDocument document) {
        mDocument = document;
    }

    /**
     * Expects a parser positioned at or before the root element; on success appends exactly one
     * group to the document. mIds and the size fields persist, so each instance serves one parse.
     */
    void parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        Node svg = readTree(parser);
        if (svg == null || !"svg".equals(svg.name)) {
            throw new XmlPullParserException("not an svg document");
        }
        // The viewBox is read with the Scanner, so commas and blanks both separate its numbers,
        // e.g. "0,0 24 24" gives four values.
        float[] viewBox = svg.get("viewBox") != null ? parseNumbers(svg.get("viewBox")) : null;
        // The !(v > 0) form also rejects NaN. "0 0 24" fails for having three numbers, and "0 0 0
        // 24" fails for zero width.
        if (viewBox != null && (viewBox.length != 4 || !(viewBox[2] > 0) || !(viewBox[3] > 0))) {
            throw new XmlPullParserException("bad viewBox");
        }
        // A missing width falls back to the viewBox width, e.g. no width with viewBox "0 0 24 24"
        // gives 24. A percentage resolves against 0 here, so it yields 0 and fails the check
        // below.
        mWidth = length(svg.get("width"), viewBox != null ? viewBox[2] : 0, 0);
        mHeight = length(svg.get("height"), viewBox != null ? viewBox[3] : 0, 0);
        // Written as !(x > 0) so NaN sizes are rejected too.
        if (!(mWidth > 0) || !(mHeight > 0)) {
            throw new XmlPullParserException("the svg has no size");
        }
        mDocument.mLeft = 0;
        mDocument.mTop = 0;
        mDocument.mRight = mWidth;
        mDocument.mBottom = mHeight;

        SprObjectShapeGroup content = new SprObjectShapeGroup();
        // Black fill is the first attribute of the outermost group, ahead of anything the svg
        // element itself declares.
        content.appendAttribute(new SprAttributeFill(SprAttributeColor.TYPE_ARGB, Color.BLACK));
        if (viewBox != null) {
            Matrix matrix = new Matrix();
            // CENTER keeps the aspect ratio and centres the result. Example: viewBox 0 0 24 12
            // into 48 by 48 scales by min(2, 4) = 2, giving 48 by 24, shifted down by (48 - 24) /
            // 2 = 12.
            matrix.setRectToRect(new RectF(viewBox[0], viewBox[1], viewBox[0] + viewBox[2], viewBox[1] + viewBox[3]),
                    new RectF(0, 0, mWidth, mHeight), Matrix.ScaleToFit.CENTER);
            // Percentages inside refer to the viewBox.
            mWidth = viewBox[2];
            mHeight = viewBox[3];
            // A viewBox equal to 0 0 width height yields the identity, and no matrix attribute is
            // added.
            if (!matrix.isIdentity()) {
                content.appendAttribute(new SprAttributeMatrix(matrix));
            }
        }
        // Runs after the black fill and viewBox matrix, so a fill or transform on the svg element
        // lands after them in the attribute list.
        appendAttributes(content, svg);
        appendChildren(content, svg);
        mDocument.appendObject(content);
    }

    /**
     * Consumes events up to END_DOCUMENT and returns the first element, or null if there is none.
     * The stack holds the currently open elements; text, comments and other events are ignored.
     */
    private Node readTree(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<Node> stack = new ArrayList<Node>();
        Node root = null;
        // Starting from getEventType works whether or not the caller already advanced the parser.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                Node node = new Node();
                node.name = parser.getName();
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    node.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                }
                String style = node.get("style");
                if (style != null) {
                    // Each declaration splits at its first colon. Example "fill: red; stroke:none"
                    // gives fill=red and stroke=none, while an entry with no name before the colon
                    // is dropped.
                    for (String declaration : style.split(";")) {
                        int colon = declaration.indexOf(':');
                        if (colon > 0) {
                            node.attributes.put(declaration.substring(0, colon).trim(), declaration.substring(colon + 1).trim());
                        }
                    }
                }
                // Registered during the read, before any conversion, so a url() or href can name
                // an element that appears later in the file.
                if (node.get("id") != null) {
                    mIds.put(node.get("id"), node);
                }
                if (stack.isEmpty()) {
                    root = node;
                } else {
                    // A new element becomes a child of the innermost open element, which keeps
                    // document order.
                    stack.get(stack.size() - 1).children.add(node);
                }
                stack.add(node);
            } else if (event == XmlPullParser.END_TAG) {
                // Each END_TAG closes the innermost open element; a well-formed stream keeps
                // pushes and pops balanced.
                stack.remove(stack.size() - 1);
            }
        }
        return root;
    }

    /**
     * Converts node's children into group in document order. A defs element contributes only
     * references, never drawn objects. Any other converted child with an id is drawn and also
     * registered under that id.
     */
    private void appendChildren(SprObjectShapeGroup group, Node node) throws XmlPullParserException {
        for (Node child : node.children) {
            if ("defs".equals(child.name)) {
                for (Node def : child.children) {
                    // Children of defs without an id are converted and then discarded. A clipPath
                    // here returns null but has already registered its shape inside convert.
                    SprObjectBase object = convert(def);
                    if (object != null && def.get("id") != null) {
                        mDocument.mReferences.put(def.get("id"), object);
                    }
                }
            } else {
                SprObjectBase object = convert(child);
                if (object != null) {
                    group.appendObject(object);
                    if (child.get("id") != null) {
                        try {
                            // The reference map receives a clone rather than the instance appended
                            // to the group.
                            mDocument.mReferences.put(child.get("id"), object.clone());
                        } catch (CloneNotSupportedException e) {
                            // Wrapped unchecked so the method keeps only XmlPullParserException in
                            // its signature.
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        }
    }

    /** The object for an element, or null for one that draws nothing itself. */
    private SprObjectBase convert(Node node) throws XmlPullParserException {
        SprObjectBase object;
        String name = node.name;
        // The group's children are built before its attributes are appended at the end of convert,
        // so an objectBoundingBox gradient on a group sees the children's union bounds.
        if ("g".equals(name)) {
            SprObjectShapeGroup group = new SprObjectShapeGroup();
            appendChildren(group, node);
            object = group;
        } else if ("path".equals(name)) {
            // A path without d becomes an empty path, not an error.
            object = parsePath(node.get("d") != null ? node.get("d") : "");
        } else if ("rect".equals(name)) {
            // Horizontal values resolve percentages against mWidth and vertical ones against
            // mHeight; missing values are 0.
            float x = number(node, "x", mWidth);
            float y = number(node, "y", mHeight);
            SprObjectShapeRectangle rect = new SprObjectShapeRectangle(x, y, x + number(node, "width", mWidth), y + number(node, "height", mHeight));
            rect.rx = number(node, "rx", mWidth);
            rect.ry = number(node, "ry", mHeight);
            // A missing corner radius copies the other one, e.g. rx="4" alone gives ry 4; with
            // neither set, both stay 0.
            if (node.get("rx") == null) {
                rect.rx = rect.ry;
            } else if (node.get("ry") == null) {
                rect.ry = rect.rx;
            }
            object = rect;
        } else if ("circle".equals(name)) {
            // The radius's percentage is taken of mWidth only.
            object = new SprObjectShapeCircle(number(node, "cx", mWidth), number(node, "cy", mHeight), number(node, "r", mWidth));
        } else if ("ellipse".equals(name)) {
            float cx = number(node, "cx", mWidth);
            float cy = number(node, "cy", mHeight);
            float rx = number(node, "rx", mWidth);
            float ry = number(node, "ry", mHeight);
            // Stored as a bounding box, e.g. cx 10 and rx 3 give left 7 and right 13.
            object = new SprObjectShapeEllipse(cx - rx, cy - ry, cx + rx, cy + ry);
        } else if ("line".equals(name)) {
            object = new SprObjectShapeLine(number(node, "x1", mWidth), number(node, "y1", mHeight), number(node, "x2", mWidth), number(node, "y2", mHeight));
        } else if ("use".equals(name)) {
            String href = node.get("href");
            // A leading '#' is stripped from href; other values pass as they are, and null when
            // there is no href.
            SprObjectShapeUse use = new SprObjectShapeUse(href != null && href.startsWith("#") ? href.substring(1) : href);
            float x = number(node, "x", mWidth);
            float y = number(node, "y", mHeight);
            object = use;
            appendAttributes(object, node);
            // Example transform="scale(2)" with x="5": the transform is the first attribute, so
            // translate(5, 0) is inserted at index 1, right after it.
            if (x != 0 || y != 0) {
                // SVG applies x and y after the use's own transform.
                Matrix matrix = new Matrix();
                matrix.setTranslate(x, y);
                object.mAttributeList.add(object.mAttributeList.size() > 0 && object.mAttributeList.get(0).mType == SprAttributeMatrix.TYPE_MATRIX ? 1 : 0,
                        new SprAttributeMatrix(matrix));
            }
            // Returns here because the use's attributes were appended above, before the translate
            // was inserted.
            return object;
        } else if ("clipPath".equals(name)) {
            // The renderer clips by a path or a rectangle; circles and ellipses become paths.
            for (Node child : node.children) {
                // Children of a clipPath are converted with their own attributes; circles and
                // ellipses are then replaced by their path forms.
                SprObjectBase clip = convert(child);
                if (clip != null && clip.mType == SprObjectBase.TYPE_CIRCLE) {
                    clip = SprShapeConverter.convertCircleToPath((SprObjectShapeCircle) clip);
                } else if (clip != null && clip.mType == SprObjectBase.TYPE_ELLIPSE) {
                    clip = SprShapeConverter.convertEllipseToPath((SprObjectShapeEllipse) clip);
                }
                // Only the first child that converts to a shape is stored, under the clipPath's
                // id. A clipPath without an id stores nothing, and the clipPath itself is never
                // drawn.
                if (clip != null && node.get("id") != null) {
                    mDocument.mReferences.put(node.get("id"), clip);
                    break;
                }
            }
            return null;
        } else {
            // Unknown elements, gradients, stops and their whole subtrees produce nothing here;
            // gradients are reached only through url() paints.
            return null;
        }
        // Attributes come after the geometry is built, so a gradient fill can measure this
        // object's bounds.
        appendAttributes(object, node);
        return object;
    }

    /**
     * Appends, in this order, only the properties the element sets: transform, clip-path, fill,
     * stroke, stroke-width, linecap, linejoin and miterlimit. An absent property adds nothing.
     */
    private void appendAttributes(SprObjectBase object, Node node) throws XmlPullParserException {
        String value = node.get("transform");
        if (value != null) {
            object.appendAttribute(new SprAttributeMatrix(parseTransform(value)));
        }
        value = node.get("clip-path");
        // Only url(...) references are read; values such as "none" add no clip attribute.
        if (value != null && value.startsWith("url(")) {
            object.appendAttribute(new SprAttributeClipPath(urlId(value)));
        }
        value = node.get("fill");
        if (value != null) {
            SprAttributeColor fill = new SprAttributeFill();
            // parsePaint returns false for inherit and currentColor, and then no fill attribute is
            // added.
            if (parsePaint(fill, value, object)) {
                object.appendAttribute(fill);
            }
        }
        value = node.get("stroke");
        if (value != null) {
            SprAttributeColor stroke = new SprAttributeStroke();
            if (parsePaint(stroke, value, object)) {
                object.appendAttribute(stroke);
            }
        }
        if (node.get("stroke-width") != null) {
            SprAttributeStrokeWidth width = new SprAttributeStrokeWidth();
            // A percentage stroke width is taken of the normalised diagonal hypot(w, h) / sqrt(2).
            // Example: 100 by 50 gives about 79.06, so "10%" is about 7.9.
            width.strokeWidth = width.origStrokeWidth = number(node, "stroke-width", (float) Math.hypot(mWidth, mHeight) / (float) Math.sqrt(2));
            object.appendAttribute(width);
        }
        // Gives butt 1, round 2 and square 3; an absent or unknown keyword gives 0 and adds
        // nothing.
        int index = indexOf(node.get("stroke-linecap"), "butt", "round", "square");
        if (index > 0) {
            SprAttributeStrokeLinecap linecap = new SprAttributeStrokeLinecap();
            linecap.linecap = (byte) index;
            object.appendAttribute(linecap);
        }
        // Same scheme for joins: miter 1, round 2, bevel 3.
        index = indexOf(node.get("stroke-linejoin"), "miter", "round", "bevel");
        if (index > 0) {
            SprAttributeStrokeLinejoin linejoin = new SprAttributeStrokeLinejoin();
            linejoin.linejoin = (byte) index;
            object.appendAttribute(linejoin);
        }
        if (node.get("stroke-miterlimit") != null) {
            SprAttributeStrokeMiterlimit miterlimit = new SprAttributeStrokeMiterlimit();
            // Resolved against size 0, so a percentage miter limit becomes 0.
            miterlimit.miterLimit = number(node, "stroke-miterlimit", 0);
            object.appendAttribute(miterlimit);
        }
    }

    /** 1-based position of value among names, 0 if absent. */
    private static int indexOf(String value, String... names) {
        // The value is trimmed before the comparison, which stays case-sensitive; a null value
        // returns 0.
        for (int i = 0; value != null && i < names.length; i++) {
            if (names[i].equals(value.trim())) {
                return i + 1;
            }
        }
        return 0;
    }

    private static String urlId(String value) {
        // Takes the text between "url(" and the first ')' or the end, e.g. "url( #grad )" gives
        // "grad".
        String id = value.substring(4, value.indexOf(')') > 0 ? value.indexOf(')') : value.length()).trim();
        return id.startsWith("#") ? id.substring(1) : id;
    }

    /** Fills color from an SVG paint; false for values the model does not hold (inherit etc.). */
    private boolean parsePaint(SprAttributeColor color, String value, SprObjectBase object) throws XmlPullParserException {
        // The paint is trimmed first, so " none " still counts as none.
        value = value.trim();
        if ("none".equals(value)) {
            color.colorType = SprAttributeColor.TYPE_NONE;
            return true;
        }
        if (value.startsWith("url(")) {
            Node gradient = mIds.get(urlId(value));
            // A url naming an unknown id or a non-gradient element becomes no paint rather than an
            // error.
            if (gradient == null || !(gradient.name.endsWith("Gradient"))) {
                color.colorType = SprAttributeColor.TYPE_NONE;
                return true;
            }
            // The gradient is built for each painted object from its own bounds, so two shapes
            // sharing one gradient id get separate instances.
            color.gradient = parseGradient(gradient, object);
            color.colorType = color.gradient instanceof SprLinearGradient
                    ? SprAttributeColor.TYPE_LINEAR_GRADIENT : SprAttributeColor.TYPE_RADIAL_GRADIENT;
            return true;
        }
        if ("inherit".equals(value) || "currentColor".equals(value)) {
            return false;
        }
        // Any other value must parse as a colour, or an exception ends the parse.
        color.colorType = SprAttributeColor.TYPE_ARGB;
        color.color = parseColor(value);
        return true;
    }

    private static int parseColor(String value) throws XmlPullParserException {
        try {
            // Short hex: each digit is multiplied by 17, e.g. "#f80" gives 255, 136, 0.
            if (value.startsWith("#") && value.length() == 4) {
                return Color.rgb(Integer.parseInt(value.substring(1, 2), 16) * 17, Integer.parseInt(value.substring(2, 3), 16) * 17,
                        Integer.parseInt(value.substring(3, 4), 16) * 17);
            }
            // rgb() parts may be integers or percentages; a percentage is multiplied by 2.55 and
            // rounded, e.g. 50% gives round(127.5) = 128. Fewer than three parts fails with an
            // index error.
            if (value.startsWith("rgb(")) {
                String[] parts = value.substring(4, value.indexOf(')')).split(",");
                int[] rgb = new int[3];
                for (int i = 0; i < 3; i++) {
                    String part = parts[i].trim();
                    rgb[i] = part.endsWith("%") ? Math.round(Float.parseFloat(part.substring(0, part.length() - 1)) * 2.55f) : Integer.parseInt(part);
                }
                return Color.rgb(rgb[0], rgb[1], rgb[2]);
            }
            // Color.parseColor reads #rrggbb, #aarrggbb and the colour names it knows; the OR
            // forces the result to be fully opaque.
            return Color.parseColor(value) | 0xFF000000;
        } catch (RuntimeException e) {
            throw new XmlPullParserException("bad colour " + value);
        }
    }

    /** A gradient element; objectBoundingBox units (the default) are resolved against object. */
    private SprGradientBase parseGradient(Node node, SprObjectBase object) throws XmlPullParserException {
        // gradientUnits is read from this element only, not from a gradient reached through href.
        boolean userSpace = "userSpaceOnUse".equals(node.get("gradientUnits"));
        // User space is the whole document, sized by the viewBox when there is one.
        RectF box = userSpace ? new RectF(0, 0, mWidth, mHeight) : getBounds(object);
        SprGradientBase gradient;
        if ("radialGradient".equals(node.name)) {
            SprRadialGradient radial = new SprRadialGradient();
            // Radial values default to 50%; the radius percentage uses the mean of width and
            // height, so a 100 by 50 box gives r = 0.5 * 75 = 37.5.
            radial.cx = coordinate(node, "cx", "50%", box.left, box.width(), userSpace);
            radial.cy = coordinate(node, "cy", "50%", box.top, box.height(), userSpace);
            radial.r = coordinate(node, "r", "50%", 0, (box.width() + box.height()) / 2, userSpace);
            gradient = radial;
        } else {
            SprLinearGradient linear = new SprLinearGradient();
            // Linear defaults run from 0% to 100% horizontally at the top edge of the box.
            linear.x1 = coordinate(node, "x1", "0%", box.left, box.width(), userSpace);
            linear.y1 = coordinate(node, "y1", "0%", box.top, box.height(), userSpace);
            linear.x2 = coordinate(node, "x2", "100%", box.left, box.width(), userSpace);
            linear.y2 = coordinate(node, "y2", "0%", box.top, box.height(), userSpace);
            gradient = linear;
        }
        // spreadMethod gives pad 1, reflect 2, repeat 3; absent or unknown falls back to
        // SPREAD_PAD.
        gradient.spreadMode = indexOf(node.get("spreadMethod"), "pad", "reflect", "repeat");
        if (gradient.spreadMode == 0) {
            gradient.spreadMode = SprGradientBase.SPREAD_PAD;
        }
        // Stops may come from the gradient that href names.
        Node stops = node;
        // While the current gradient has no children, stops come from its href target, followed
        // for at most 8 hops and stopping at an unknown id.
        for (int depth = 0; depth < 8 && stops.children.isEmpty() && stops.get("href") != null; depth++) {
            Node next = mIds.get(stops.get("href").substring(1));
            if (next == null) {
                break;
            }
            stops = next;
        }
        ArrayList<Node> list = new ArrayList<Node>();
        for (Node stop : stops.children) {
            if ("stop".equals(stop.name)) {
                list.add(stop);
            }
        }
        // A gradient without any stop element ends the parse with an exception.
        if (list.isEmpty()) {
            throw new XmlPullParserException("gradient without stops");
        }
        // A single stop is padded to two entries: the second repeats that stop's colour at
        // position 1. Example: one red stop at 0.3 gives positions [0.3, 1] and colours [red,
        // red].
        int count = Math.max(2, list.size());
        gradient.colors = new int[count];
        gradient.positions = new float[count];
        float last = 0;
        for (int i = 0; i < count; i++) {
            Node stop = list.get(Math.min(i, list.size() - 1));
            String offset = stop.get("offset") != null ? stop.get("offset").trim() : "0";
            float position = offset.endsWith("%") ? parseFloat(offset.substring(0, offset.length() - 1)) / 100 : parseFloat(offset);
            // Offsets are clamped to 0..1 and never go back.
            last = Math.max(last, Math.min(1, Math.max(0, position)));
            // The padding entry always sits at 1, whatever the copied stop's offset.
            gradient.positions[i] = i >= list.size() ? 1 : last;
            // stop-color defaults to black; its own alpha is replaced by the clamped stop-opacity,
            // e.g. 0.5 gives round(127.5) = 128, which is alpha 0x80.
            int color = stop.get("stop-color") != null ? parseColor(stop.get("stop-color").trim()) : Color.BLACK;
            float opacity = stop.get("stop-opacity") != null ? parseFloat(stop.get("stop-opacity")) : 1;
            gradient.colors[i] = (color & 0xFFFFFF) | (Math.round(Math.min(1, Math.max(0, opacity)) * 255) << 24);
        }
        // Called only after the geometry, spread mode, colours and positions are all set.
        gradient.updateGradient();
        return gradient;
    }

    /**
     * A percentage is always a fraction of the box. A plain number is absolute in user space but a
     * fraction of the box otherwise. Example: box left 10, width 200, so "25%" and "0.25" both
     * give 60, yet in user space "0.25" stays 0.25.
     */
    private static float coordinate(Node node, String key, String fallback, float origin, float size, boolean userSpace) throws XmlPullParserException {
        String value = node.get(key) != null ? node.get(key).trim() : fallback;
        if (value.endsWith("%")) {
            return origin + parseFloat(value.substring(0, value.length() - 1)) / 100 * size;
        }
        return userSpace ? parseFloat(value) : origin + parseFloat(value) * size;
    }

    /**
     * Bounds in the object's own coordinates; transforms and stroke width are not applied, and
     * types not listed give an empty rectangle.
     */
    private RectF getBounds(SprObjectBase object) {
        RectF bounds = new RectF();
        switch (object.mType) {
        case SprObjectBase.TYPE_CIRCLE: {
            SprObjectShapeCircle circle = (SprObjectShapeCircle) object;
            bounds.set(circle.cx - circle.cr, circle.cy - circle.cr, circle.cx + circle.cr, circle.cy + circle.cr);
            break;
        }
        case SprObjectBase.TYPE_ELLIPSE: {
            SprObjectShapeEllipse ellipse = (SprObjectShapeEllipse) object;
            bounds.set(ellipse.left, ellipse.top, ellipse.right, ellipse.bottom);
            break;
        }
        case SprObjectBase.TYPE_LINE: {
            SprObjectShapeLine line = (SprObjectShapeLine) object;
            bounds.set(Math.min(line.x1, line.x2), Math.min(line.y1, line.y2), Math.max(line.x1, line.x2), Math.max(line.y1, line.y2));
            break;
        }
        case SprObjectBase.TYPE_PATH:
            ((SprObjectShapePath) object).path.computeBounds(bounds, true);
            break;
        case SprObjectBase.TYPE_RECTANGLE: {
            SprObjectShapeRectangle rect = (SprObjectShapeRectangle) object;
            bounds.set(rect.left, rect.top, rect.right, rect.bottom);
            break;
        }
        case SprObjectBase.TYPE_GROUP: {
            SprObjectShapeGroup group = (SprObjectShapeGroup) object;
            for (int i = 0; i < group.getObjectCount(); i++) {
                // RectF.union skips empty rectangles and takes the first non-empty one whole, so
                // children without bounds do not drag the result toward the origin.
                bounds.union(getBounds(group.getObject(i)));
            }
            break;
        }
        case SprObjectBase.TYPE_USE: {
            // The referenced object comes from the document's getReference; when it returns null,
            // the bounds stay empty.
            SprObjectBase target = mDocument.getReference(((SprObjectShapeUse) object).link);
            if (target != null) {
                bounds.set(getBounds(target));
            }
            break;
        }
        }
        return bounds;
    }

    /** A length or coordinate; a percentage is of size. Units other than px are not read. */
    private static float number(Node node, String key, float size) throws XmlPullParserException {
        // A missing attribute counts as 0.
        return length(node.get(key), 0, size);
    }

    /**
     * Null gives the fallback, a trailing % gives that share of size, and a trailing px is
     * dropped. Any other unit, e.g. "10mm", fails in parseFloat and ends the parse.
     */
    private static float length(String value, float fallback, float size) throws XmlPullParserException {
        if (value == null) {
            return fallback;
        }
        value = value.trim();
        if (value.endsWith("%")) {
            return parseFloat(value.substring(0, value.length() - 1)) / 100 * size;
        }
        if (value.endsWith("px")) {
            value = value.substring(0, value.length() - 2);
        }
        return parseFloat(value);
    }

    private static float parseFloat(String value) throws XmlPullParserException {
        try {
            // The value is trimmed, and a NumberFormatException becomes an XmlPullParserException
            // that names the text.
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            throw new XmlPullParserException("bad number " + value);
        }
    }

    private static float[] parseNumbers(String value) throws XmlPullParserException {
        Scanner scanner = new Scanner(value);
        ArrayList<Float> list = new ArrayList<Float>();
        // Collection stops at the first token that cannot start a number, e.g. "0,0 24 24" gives
        // [0, 0, 24, 24].
        while (scanner.hasNumber()) {
            list.add(scanner.number());
        }
        float[] numbers = new float[list.size()];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = list.get(i);
        }
        return numbers;
    }

    /**
     * Each name(args) item is pre-concatenated, so items apply to points from last to first.
     * Example: "translate(10) scale(2)" maps (1, 0) to (2, 0) and then to (12, 0).
     */
    private static Matrix parseTransform(String value) throws XmlPullParserException {
        Matrix matrix = new Matrix();
        int index = 0;
        while (true) {
            int open = value.indexOf('(', index);
            if (open < 0) {
                break;
            }
            int close = value.indexOf(')', open);
            if (close < 0) {
                throw new XmlPullParserException("bad transform " + value);
            }
            // The name is the text between the previous ')' and this '(', with list commas turned
            // into blanks.
            String name = value.substring(index, open).replace(',', ' ').trim();
            float[] a = parseNumbers(value.substring(open + 1, close));
            Matrix step = new Matrix();
            if ("matrix".equals(name) && a.length == 6) {
                // SVG matrix(a b c d e f) becomes the row-major Android matrix [a c e; b d f; 0 0
                // 1].
                step.setValues(new float[] {a[0], a[2], a[4], a[1], a[3], a[5], 0, 0, 1});
            } else if ("translate".equals(name) && a.length >= 1) {
                step.setTranslate(a[0], a.length > 1 ? a[1] : 0);
            } else if ("scale".equals(name) && a.length >= 1) {
                step.setScale(a[0], a.length > 1 ? a[1] : a[0]);
            } else if ("rotate".equals(name) && a.length >= 1) {
                // The centre is used only when all three numbers are present, e.g. rotate(90 5 5);
                // with two numbers the rotation is about the origin.
                step.setRotate(a[0], a.length > 2 ? a[1] : 0, a.length > 2 ? a[2] : 0);
            } else if ("skewX".equals(name) && a.length == 1) {
                // Skew angles are in degrees, and the matrix holds their tangent.
                step.setSkew((float) Math.tan(Math.toRadians(a[0])), 0);
            } else if ("skewY".equals(name) && a.length == 1) {
                step.setSkew(0, (float) Math.tan(Math.toRadians(a[0])));
            } else {
                // An unknown name or a wrong argument count ends the parse.
                throw new XmlPullParserException("bad transform " + value);
            }
            matrix.preConcat(step);
            index = close + 1;
        }
        return matrix;
    }

    /** Path data: M L H V C S Q T A Z, absolute and relative. Arcs become cubics. */
    private static SprObjectShapePath parsePath(String d) throws XmlPullParserException {
        SprObjectShapePath path = new SprObjectShapePath();
        Scanner s = new Scanner(d);
        char command = 0;
        // x and y are the current point, startX and startY the subpath start that Z returns to,
        // and controlX and controlY the last control point that S and T reflect.
        float x = 0, y = 0, startX = 0, startY = 0, controlX = 0, controlY = 0;
        char previous = 0;
        // A run of numbers with no new letter repeats the current command. Numbers before any
        // command, or numbers after Z, end the parse.
        while (s.skipSpace()) {
            if (s.hasCommand()) {
                command = s.command();
            } else if (command == 0 || command == 'z' || command == 'Z') {
                throw new XmlPullParserException("bad path data " + d);
            }
            boolean relative = Character.isLowerCase(command);
            // Relative coordinates are offset from the current point as it stood when the segment
            // began.
            float ox = relative ? x : 0;
            float oy = relative ? y : 0;
            switch (Character.toUpperCase(command)) {
            case 'M':
                x = startX = ox + s.number();
                y = startY = oy + s.number();
                path.moveTo(x, y);
                // Further pairs after a moveto are linetos.
                command = relative ? 'l' : 'L';
                break;
            case 'L':
                x = ox + s.number();
                y = oy + s.number();
                path.lineTo(x, y);
                break;
            case 'H':
                x = ox + s.number();
                path.lineTo(x, y);
                break;
            case 'V':
                y = oy + s.number();
                path.lineTo(x, y);
                break;
            case 'C': {
                float x1 = ox + s.number(), y1 = oy + s.number();
                controlX = ox + s.number();
                controlY = oy + s.number();
                x = ox + s.number();
                y = oy + s.number();
                path.cubicTo(x1, y1, controlX, controlY, x, y);
                break;
            }
            case 'S': {
                // After a C or S, the first control point reflects the last one about the current
                // point; otherwise it equals the current point. Example: current (10, 10) and last
                // control (8, 6) give (12, 14).
                boolean smooth = "CcSs".indexOf(previous) >= 0;
                float x1 = smooth ? 2 * x - controlX : x, y1 = smooth ? 2 * y - controlY : y;
                controlX = ox + s.number();
                controlY = oy + s.number();
                x = ox + s.number();
                y = oy + s.number();
                path.cubicTo(x1, y1, controlX, controlY, x, y);
                break;
            }
            case 'Q':
                controlX = ox + s.number();
                controlY = oy + s.number();
                x = ox + s.number();
                y = oy + s.number();
                path.quadTo(controlX, controlY, x, y);
                break;
            case 'T': {
                boolean smooth = "QqTt".indexOf(previous) >= 0;
                // The reflected point is stored back into controlX and controlY, so a chain of T
                // segments keeps reflecting from the last one.
                controlX = smooth ? 2 * x - controlX : x;
                controlY = smooth ? 2 * y - controlY : y;
                x = ox + s.number();
                y = oy + s.number();
                path.quadTo(controlX, controlY, x, y);
                break;
            }
            case 'A': {
                // Radii are taken as absolute values. flag() reads one character, so packed flags
                // such as "00" are split correctly.
                float rx = Math.abs(s.number()), ry = Math.abs(s.number()), angle = s.number();
                boolean large = s.flag(), sweep = s.flag();
                float x2 = ox + s.number(), y2 = oy + s.number();
                arcTo(path, x, y, rx, ry, angle, large, sweep, x2, y2);
                // The current point becomes the exact endpoint, not the last computed curve point.
                x = x2;
                y = y2;
                break;
            }
            case 'Z':
                path.close();
                // Z moves the current point back to the subpath start, so relative commands after
                // it measure from there.
                x = startX;
                y = startY;
                break;
            default:
                throw new XmlPullParserException("bad path command " + command);
            }
            // previous holds the letter after any M-to-L switch, so only a real C, S, Q or T
            // enables reflection.
            previous = command;
        }
        return path;
    }

    /** The SVG endpoint arc as cubics, one per quarter turn at most. */
    private static void arcTo(SprObjectShapePath path, float x1, float y1, float rx, float ry, float angle,
            boolean large, boolean sweep, float x2, float y2) {
        // A zero radius gives a straight line, and equal endpoints give a line to the same point.
        if (rx == 0 || ry == 0 || (x1 == x2 && y1 == y2)) {
            path.lineTo(x2, y2);
            return;
        }
        double phi = Math.toRadians(angle), cos = Math.cos(phi), sin = Math.sin(phi);
        double dx = (x1 - x2) / 2.0, dy = (y1 - y2) / 2.0;
        // Half the chord between the endpoints is rotated by -angle into the ellipse's own axes.
        double px = cos * dx + sin * dy, py = -sin * dx + cos * dy;
        double lambda = (px * px) / (rx * rx) + (py * py) / (ry * ry);
        double a = rx, b = ry;
        // Lambda above 1 means the radii cannot reach both endpoints, so both grow by
        // sqrt(lambda). Example: rx = ry = 1 from (0, 0) to (4, 0) gives lambda 4 and a radius-2
        // circle centred at (2, 0).
        if (lambda > 1) {
            a *= Math.sqrt(lambda);
            b *= Math.sqrt(lambda);
        }
        double num = a * a * b * b - a * a * py * py - b * b * px * px;
        // num is clamped at 0 against rounding after scaling. The sign picks which of the two
        // possible centres is used: negative when the large and sweep flags agree.
        double coef = Math.sqrt(Math.max(0, num / (a * a * py * py + b * b * px * px))) * (large == sweep ? -1 : 1);
        double cxp = coef * a * py / b, cyp = -coef * b * px / a;
        // The centre is found in the ellipse's axes, then rotated back and moved to the chord
        // midpoint.
        double cx = cos * cxp - sin * cyp + (x1 + x2) / 2.0, cy = sin * cxp + cos * cyp + (y1 + y2) / 2.0;
        // Angles are measured on the ellipse scaled to a unit circle, so a and b divide the
        // offsets.
        double start = Math.atan2((py - cyp) / b, (px - cxp) / a);
        double delta = Math.atan2((-py - cyp) / b, (-px - cxp) / a) - start;
        // A set sweep flag forces a positive (increasing-angle) turn, and a clear one forces a
        // negative turn, by adding or subtracting a full circle.
        if (sweep && delta < 0) {
            delta += 2 * Math.PI;
        } else if (!sweep && delta > 0) {
            delta -= 2 * Math.PI;
        }
        // Each segment spans at most a quarter turn; the 1e-6 keeps an exact quarter turn from
        // splitting into two. Example: a half turn gives 2 segments.
        int segments = (int) Math.ceil(Math.abs(delta) / (Math.PI / 2) - 1e-6);
        // k scales the tangent length so each cubic matches its arc piece; for a quarter turn, k =
        // 4/3 * tan(pi/8), about 0.5523.
        double step = delta / segments, k = 4.0 / 3.0 * Math.tan(step / 4);
        for (int i = 0; i < segments; i++) {
            double t1 = start + i * step, t2 = t1 + step;
            // e holds the tangents and p the points at each segment end, both in the ellipse's
            // axes before rotation.
            double e1x = -a * Math.sin(t1), e1y = b * Math.cos(t1), e2x = -a * Math.sin(t2), e2y = b * Math.cos(t2);
            double p1x = a * Math.cos(t1), p1y = b * Math.sin(t1), p2x = a * Math.cos(t2), p2y = b * Math.sin(t2);
            double c1x = p1x + k * e1x, c1y = p1y + k * e1y, c2x = p2x - k * e2x, c2y = p2y - k * e2y;
            // The last segment ends exactly at (x2, y2), so rounding leaves no gap before the next
            // command.
            path.cubicTo((float) (cx + cos * c1x - sin * c1y), (float) (cy + sin * c1x + cos * c1y),
                    (float) (cx + cos * c2x - sin * c2y), (float) (cy + sin * c2x + cos * c2y),
                    i == segments - 1 ? x2 : (float) (cx + cos * p2x - sin * p2y), i == segments - 1 ? y2 : (float) (cy + sin * p2x + cos * p2y));
        }
    }

    /** Numbers, commands and arc flags of path data, viewBox and transform lists. */
    private static class Scanner {
        /**
         * Text being tokenized; mPos only moves forward through it.
         */
        private final String mText;
        private int mPos;

        Scanner(String text) {
            mText = text;
        }

        /** Skips blanks and commas; false at the end. */
        boolean skipSpace() {
            while (mPos < mText.length() && (Character.isWhitespace(mText.charAt(mPos)) || mText.charAt(mPos) == ',')) {
                mPos++;
            }
            return mPos < mText.length();
        }

        boolean hasNumber() {
            // Only checks that a number can start here; nothing is consumed beyond separators.
            return skipSpace() && "+-.0123456789".indexOf(mText.charAt(mPos)) >= 0;
        }

        boolean hasCommand() {
            // Checks for a command letter without consuming it; command() then takes that one
            // character and must follow a true result.
            return skipSpace() && "MmLlHhVvCcSsQqTtAaZz".indexOf(mText.charAt(mPos)) >= 0;
        }

        char command() {
            return mText.charAt(mPos++);
        }

        boolean flag() throws XmlPullParserException {
            // Accepts exactly one '0' or '1' character, after any separators.
            if (!skipSpace() || (mText.charAt(mPos) != '0' && mText.charAt(mPos) != '1')) {
                throw new XmlPullParserException("bad arc flag in " + mText);
            }
            return mText.charAt(mPos++) == '1';
        }

        /**
         * Reads an optional sign, digits, at most one dot and an exponent. A second dot or a sign
         * ends the number, so "1.5.5" reads 1.5 then .5, and "1-2" reads 1 then -2.
         */
        float number() throws XmlPullParserException {
            if (!hasNumber()) {
                throw new XmlPullParserException("number expected in " + mText);
            }
            int start = mPos;
            if (mText.charAt(mPos) == '+' || mText.charAt(mPos) == '-') {
                mPos++;
            }
            boolean dot = false;
            while (mPos < mText.length()) {
                char c = mText.charAt(mPos);
                if (c == '.' && !dot) {
                    dot = true;
                } else if (c == 'e' || c == 'E') {
                    // A sign directly after e or E belongs to the exponent; marking dot afterwards
                    // makes a later dot end the number.
                    if (mPos + 1 < mText.length() && (mText.charAt(mPos + 1) == '-' || mText.charAt(mPos + 1) == '+')) {
                        mPos++;
                    }
                    dot = true;
                } else if (!Character.isDigit(c)) {
                    break;
                }
                mPos++;
            }
            // A lone sign or dot reaches parseFloat unchanged and fails there with a bad number
            // error.
            return SprSvgParser.parseFloat(mText.substring(start, mPos));
        }
    }
}
