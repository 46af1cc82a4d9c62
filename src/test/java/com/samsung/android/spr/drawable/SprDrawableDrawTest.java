/*
 * Checks how a loaded SprDrawable draws under alpha, offscreen caching, tint, colour filter, RTL
 * mirroring and nine-patch guides. It also covers intrinsic size and padding taken from document
 * fields, and inflation from a proxied AttributeSet. Most tests build a document, turn it into
 * binary form with toSpr, and read it back through load(). They then render at a chosen size and
 * assert individual pixels. The helpers render, assertPixel, halves, rect and rawResources come
 * from the statically imported SprTestDocs.
 */
package com.samsung.android.spr.drawable;

import static com.samsung.android.spr.drawable.SprTestDocs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.samsung.android.spr.drawable.document.SprDocument;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeColor;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeFill;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapeGroup;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapeRectangle;
import com.samsung.android.spr.drawable.engine.SprRendererFactory;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Drawing options, nine-patch layout, size and padding, XML inflation. */
@RunWith(RobolectricTestRunner.class)
public class SprDrawableDrawTest {
    private static SprDrawable load(SprDocument doc) throws Exception {
        // Going through the binary bytes exercises the same parser a file on disk would use.
        return SprDrawable.createFromStream("doc.spr", new ByteArrayInputStream(toSpr(doc)));
    }

    @Test
    public void alphaAndCachingDrawOffscreenAtTheCurrentSize() throws Exception {
        SprDrawable d = load(halves());
        // Half alpha keeps each half's RGB but gives it alpha 0x80. The expected pixels are
        // 0x80FF0000 on the left and 0x800000FF on the right.
        d.setAlpha(128);
        Bitmap b = render(d, 40, 20);
        assertPixel(b, 5, 5, 0x80FF0000);
        assertPixel(b, 35, 5, 0x800000FF);

        d.setAlpha(255);
        // A null rectangle caches the whole drawable.
        d.setCacheEnabled(true, null);
        assertPixel(render(d, 40, 20), 35, 15, BLUE);
        // The cached bitmap follows a new size.
        b = render(d, 80, 40);
        assertPixel(b, 75, 35, BLUE);
        assertPixel(b, 5, 5, RED);

        // With cache rectangle x 10..40, a pixel at x=5 stays transparent while x=15 and x=35 draw
        // as before.
        d.setCacheEnabled(true, new Rect(10, 0, 40, 20));
        b = render(d, 40, 20);
        assertPixel(b, 5, 5, 0);
        assertPixel(b, 15, 5, RED);
        assertPixel(b, 35, 5, BLUE);

        // Caching allowed after a direct draw at full alpha.
        SprDrawable direct = load(halves());
        render(direct, 40, 20);
        direct.setAllowCaching(true);
        assertPixel(render(direct, 40, 20), 5, 5, RED);
    }

    @Test
    public void colourFilterWinsOverTint() throws Exception {
        SprDrawable d = load(halves());
        // A single-colour tint list turns both halves the same green.
        d.setTintList(ColorStateList.valueOf(Color.GREEN));
        Bitmap b = render(d, 40, 20);
        assertPixel(b, 5, 5, Color.GREEN);
        assertPixel(b, 35, 5, Color.GREEN);

        // SRC_IN with yellow repaints the painted pixels yellow even though a tint is set.
        d.setColorFilter(new PorterDuffColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_IN));
        assertPixel(render(d, 40, 20), 5, 5, Color.YELLOW);
        // Removing the filter brings the tint back, so the right half reads green again.
        d.setColorFilter(null);
        assertPixel(render(d, 40, 20), 35, 5, Color.GREEN);
    }

    @Test
    public void autoMirroredDrawableFlipsInRtl() throws Exception {
        SprDrawable d = load(halves());
        d.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // RTL alone does not flip: red stays on the left until auto-mirroring is turned on.
        assertPixel(render(d, 40, 20), 5, 5, RED);
        d.setAutoMirrored(true);
        Bitmap b = render(d, 40, 20);
        assertPixel(b, 5, 5, BLUE);
        assertPixel(b, 35, 5, RED);
        // mutate keeps the look
        d.mutate();
        assertPixel(render(d, 40, 20), 5, 5, BLUE);
    }

    @Test
    public void shapeWithoutAttributesKeepsItsPaintsOnARepeatedPreDraw() throws Exception {
        // A 20x10 document in which the fill sits on the group and the child rectangle has no
        // attributes of its own.
        SprDocument doc = new SprDocument("group", 0, 0, 20, 10);
        SprObjectShapeGroup group = new SprObjectShapeGroup();
        group.appendAttribute(new SprAttributeFill(SprAttributeColor.TYPE_ARGB, RED));
        group.appendObject(new SprObjectShapeRectangle(0, 0, 10, 10));
        doc.appendObject(group);
        SprDrawable d = load(doc);
        assertPixel(render(d, 40, 20), 5, 5, RED);
        // The document's root object is a group, and its child 0 is the group appended above. That
        // group's child 0 is the rectangle.
        SprObjectShapeGroup loaded = (SprObjectShapeGroup) ((SprObjectShapeGroup) d.getDocument().getObject()).getObject(0);
        // Runs preDraw a second time on the attribute-less rectangle. The following render must
        // still paint it red.
        SprRendererFactory.getInstance().preDraw(loaded.getObject(0));
        assertPixel(render(d, 40, 20), 5, 5, RED);
    }

    @Test
    public void ninePatchStretchesBetweenTheGuidesOnly() throws Exception {
        SprDocument doc = new SprDocument("np", 0, 0, 30, 30);
        // Guides of 10 on all sides of a 30x30 document keep the 10-unit corners at their size and
        // stretch the middle.
        doc.mNinePatchLeft = doc.mNinePatchTop = doc.mNinePatchRight = doc.mNinePatchBottom = 10;
        doc.appendObject(rect(0, 0, 10, 10, RED));
        doc.appendObject(rect(10, 10, 20, 20, Color.GREEN));
        doc.appendObject(rect(20, 20, 30, 30, BLUE));
        SprDrawable d = load(doc);
        assertTrue(d.isNinePatchEnabled());

        // At 90x60 the red corner stays at 0..10 and the blue corner moves to 80..90 by 50..60.
        // Green stretches over 10..80 by 10..50.
        Bitmap b = render(d, 90, 60);
        assertPixel(b, 9, 9, RED);
        assertPixel(b, 15, 5, 0);                 // a scaled corner would cover it
        assertPixel(b, 11, 11, Color.GREEN);
        assertPixel(b, 78, 48, Color.GREEN);
        assertPixel(b, 81, 51, BLUE);
        assertPixel(b, 89, 59, BLUE);
        // Bottom band between the corners, where no shape lies.
        assertPixel(b, 75, 55, 0);

        // A second layout starts again from the document as read.
        b = render(d, 40, 40);
        // At 40x40 blue starts at 30 and green ends at 30, the same layout as the unstretched
        // document.
        assertPixel(b, 31, 31, BLUE);
        assertPixel(b, 29, 29, Color.GREEN);
        assertPixel(b, 9, 9, RED);
        assertEquals(30, d.getIntrinsicWidth());
    }

    @Test
    public void intrinsicSizeAndPaddingFollowTheDocument() throws Exception {
        SprDocument doc = halves();
        // Density 2 halves the 20x10 size to 10x5, and halves paddings 2 and 4 to 1 and 2.
        doc.mDensity = 2;
        doc.mPaddingLeft = 2;
        doc.mPaddingRight = 4;
        SprDrawable d = load(doc);
        assertEquals(10, d.getIntrinsicWidth());
        assertEquals(5, d.getIntrinsicHeight());
        Rect padding = new Rect();
        assertTrue(d.getPadding(padding));
        assertEquals(new Rect(1, 0, 2, 0), padding);
        // A document with no padding makes getPadding return false.
        assertTrue(!load(halves()).getPadding(padding));
    }

    /** A compiled attribute set as a view's XML gives it: src is a resource, tint a literal. */
    private static AttributeSet attributes(final Map<String, Object> values) {
        // Only the methods listed in the switch look at the map; any other method gets the string
        // "attributes".
        return (AttributeSet) Proxy.newProxyInstance(AttributeSet.class.getClassLoader(), new Class<?>[] {AttributeSet.class},
                (proxy, method, args) -> {
                    // For the named getters, args[0] is the namespace, args[1] the attribute name
                    // and args[2] the default value.
                    Object value = args != null && args.length > 1 ? values.get(args[1]) : null;
                    switch (method.getName()) {
                    case "getAttributeResourceValue":
                        // Only Integer entries count as resource ids. Any other entry, or a
                        // missing one, returns the caller's default.
                        return value instanceof Integer ? value : args[2];
                    case "getAttributeValue":
                        return value == null ? null : value.toString();
                    case "getAttributeFloatValue":
                        return value instanceof Float ? value : args[2];
                    case "getAttributeIntValue":
                    case "getAttributeBooleanValue":
                        return value != null ? value : args[2];
                    default:
                        return "attributes";
                    }
                });
    }

    @Test
    public void inflateReadsTheRawDocumentWithTintAndAlpha() throws Exception {
        Map<String, Object> values = new HashMap<>();
        // src names the raw resource that rawResources registers below, and tint is a colour
        // literal.
        values.put("src", 0x7f0a0002);
        values.put("tint", "#00ff00");
        values.put("alpha", 0.5f);
        SprDrawable d = new SprDrawable();
        d.inflate(rawResources(0x7f0a0002, "halves.spr", toSpr(halves())), null, attributes(values));
        assertEquals(20, d.getIntrinsicWidth());
        // 0.5 of 255 is 127.5, and the drawable reports 127.
        assertEquals(127, d.getAlpha());
        Bitmap b = render(d, 40, 20);
        // The green tint with alpha 0x7F gives 0x7F00FF00 on both halves.
        assertPixel(b, 5, 5, 0x7F00FF00);
        assertPixel(b, 35, 5, 0x7F00FF00);
        // Resources hands out later loads of the same drawable through its constant state.
        assertPixel(render(d.getConstantState().newDrawable(), 40, 20), 5, 5, 0x7F00FF00);
    }
}
