/*
 * Builds the small documents and streams that the SPR tests draw, and checks their pixels. halves
 * and rect assemble an SprDocument in code, toSpr serialises it to bytes, and rawResources serves
 * such bytes as a raw resource. svg parses SVG text through SprDrawable.createFromStream. render
 * draws any Drawable into a fresh bitmap, which assertPixel checks with a small tolerance and
 * assertSame checks exactly.
 */
package com.samsung.android.spr.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;

import com.samsung.android.spr.drawable.document.SprDocument;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeColor;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeFill;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapeRectangle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Documents, a raw-resource source and pixel checks shared by the SPR tests. */
final class SprTestDocs {
    static final int RED = Color.RED;
    static final int BLUE = Color.BLUE;

    /** 20 x 10 units: red left half, blue right half. */
    static SprDocument halves() {
        // The viewport runs from 0,0 to 20,10, and rect takes left, top, right and bottom, so the
        // two halves meet at x = 10.
        SprDocument doc = new SprDocument("halves", 0, 0, 20, 10);
        doc.appendObject(rect(0, 0, 10, 10, RED));
        doc.appendObject(rect(10, 0, 20, 10, BLUE));
        return doc;
    }

    static SprObjectShapeRectangle rect(float l, float t, float r, float b, int color) {
        SprObjectShapeRectangle rect = new SprObjectShapeRectangle(l, t, r, b);
        // The colour is stored as a plain ARGB fill attribute.
        rect.appendAttribute(new SprAttributeFill(SprAttributeColor.TYPE_ARGB, color));
        return rect;
    }

    static byte[] toSpr(SprDocument doc) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.toSPR(out);
        return out.toByteArray();
    }

    static InputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    static SprDrawable svg(String body) throws Exception {
        // The body is appended straight after the namespace declarations on the svg start tag and
        // is followed by the closing tag; test.svg is passed as the source name.
        return SprDrawable.createFromStream("test.svg", stream(
                "<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" " + body + "</svg>"));
    }

    static Bitmap render(Drawable d, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The bounds are reset to the bitmap size, replacing any the caller set, so the drawable
        // fills the whole bitmap.
        d.setBounds(0, 0, width, height);
        d.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Asserts the pixel is the colour, within a small tolerance per channel. */
    static void assertPixel(Bitmap bitmap, int x, int y, int expected) {
        int actual = bitmap.getPixel(x, y);
        String message = String.format("pixel %d,%d: expected %08x, was %08x", x, y, expected, actual);
        // Each channel may differ by up to 3: expected 0xffff0000 passes for 0xfffd0201 but fails
        // for 0xfffb0000.
        assertTrue(message, Math.abs(Color.alpha(actual) - Color.alpha(expected)) <= 3
                && Math.abs(Color.red(actual) - Color.red(expected)) <= 3
                && Math.abs(Color.green(actual) - Color.green(expected)) <= 3
                && Math.abs(Color.blue(actual) - Color.blue(expected)) <= 3);
    }

    static void assertSame(Bitmap a, Bitmap b) {
        assertEquals(a.getWidth(), b.getWidth());
        // Pixels must be exactly equal, with no tolerance; the message names the first coordinate
        // that differs.
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                assertEquals("pixel " + x + "," + y, a.getPixel(x, y), b.getPixel(x, y));
            }
        }
    }

    /**
     * Resources whose raw resource {@code id} is {@code data}, named "res/raw/" + name: the app
     * resource pipeline is not needed to hand SprDrawable a raw document.
     */
    static Resources rawResources(final int id, final String name, final byte[] data) {
        Resources base = RuntimeEnvironment.getApplication().getResources();
        // The subclass reuses the app's assets, display metrics and configuration, so only the two
        // overridden lookups behave differently from the app's resources.
        return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public InputStream openRawResource(int resId) {
                if (resId != id) {
                    // Any other id fails as a missing resource, with the id after "#" in the
                    // message.
                    throw new NotFoundException("#" + resId);
                }
                // Each call returns a fresh stream over the same array, so the document can be
                // opened more than once.
                return new ByteArrayInputStream(data);
            }

            @Override
            public String getString(int resId) {
                if (resId != id) {
                    throw new NotFoundException("#" + resId);
                }
                // The id maps to a resource path; for example, the name "doc" gives "res/raw/doc".
                return "res/raw/" + name;
            }
        };
    }

    /**
     * The constructor is private because the class only holds static helpers.
     */
    private SprTestDocs() {
    }
}
