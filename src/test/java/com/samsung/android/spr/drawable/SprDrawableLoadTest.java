/*
 * Checks that SPR documents load the same way from an in-memory stream, a file and a raw resource.
 * It covers binary documents with either header and SVG text. A subset of SVG elements is drawn
 * and checked pixel by pixel at known places. Broken or missing input must give the 350x275 error
 * card. Also checked: a binary round trip yields identical bytes, and loading for animation
 * replaces use elements.
 */
package com.samsung.android.spr.drawable;

import static com.samsung.android.spr.drawable.SprTestDocs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.samsung.android.spr.drawable.document.SprDocument;
import com.samsung.android.spr.drawable.document.shape.SprObjectBase;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapeGroup;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Binary and SVG documents read from streams, files and raw resources. */
@RunWith(RobolectricTestRunner.class)
public class SprDrawableLoadTest {
    /**
     * JUnit gives each test a fresh directory and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The document is 20x10 and is drawn at 40x20, twice its size.
     */
    private static void assertHalves(SprDrawable d) {
        assertEquals(20, d.getIntrinsicWidth());
        assertEquals(10, d.getIntrinsicHeight());
        Bitmap b = render(d, 40, 20);
        assertPixel(b, 5, 5, RED);
        assertPixel(b, 35, 15, BLUE);
    }

    @Test
    public void binaryDocumentLoadsFromStreamFileAndRawResource() throws Exception {
        byte[] data = toSpr(halves());
        // ISO-8859-1 maps each byte to one character, so the first three bytes read as the text
        // SPR.
        assertEquals("SPR", new String(data, 0, 3, "ISO-8859-1"));
        assertHalves(SprDrawable.createFromStream("halves.spr", new ByteArrayInputStream(data)));

        File file = folder.newFile("halves.spr");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        assertHalves(SprDrawable.createFromPathName(file.getPath()));

        // The resource is registered and read back under the same id.
        assertHalves(SprDrawable.createFromResourceStream(rawResources(0x7f0a0001, "halves.spr", data), 0x7f0a0001));
    }

    @Test
    public void svfHeaderIsReadAsBinaryToo() throws Exception {
        byte[] data = toSpr(halves());
        // Overwriting bytes 1 and 2 turns the SPR header into SVF.
        data[1] = 'V';
        data[2] = 'F';
        assertHalves(SprDrawable.createFromStream("halves.svf", new ByteArrayInputStream(data)));
    }

    /** 100 x 100: each shape of the SVG subset in its own spot. */
    private static final String SHAPES = "width=\"100\" height=\"100\">"
            + "<defs><rect id=\"sq\" width=\"10\" height=\"10\"/>"
            + "<linearGradient id=\"lg\"><stop offset=\"0\" stop-color=\"#ff0000\"/><stop offset=\"1\" stop-color=\"#0000ff\"/></linearGradient>"
            + "<radialGradient id=\"rg\" cx=\"0.5\" cy=\"0.5\" r=\"0.5\"><stop offset=\"0%\" stop-color=\"white\"/>"
            + "<stop offset=\"100%\" stop-color=\"black\"/></radialGradient></defs>"
            + "<clipPath id=\"c\"><rect x=\"30\" y=\"70\" width=\"10\" height=\"30\"/></clipPath>"
            + "<rect width=\"20\" height=\"20\" fill=\"red\"/>"
            + "<circle cx=\"40\" cy=\"10\" r=\"8\" style=\"fill:#0f0\"/>"
            + "<ellipse cx=\"70\" cy=\"10\" rx=\"8\" ry=\"4\" fill=\"rgb(0,0,255)\"/>"
            + "<line x1=\"0\" y1=\"30\" x2=\"90\" y2=\"30\" stroke=\"#ff00ff\" stroke-width=\"4\""
            + " stroke-linecap=\"round\" stroke-linejoin=\"bevel\" stroke-miterlimit=\"2\"/>"
            + "<path d=\"M0 40h20v20H0z\" fill=\"#00ffff\"/>"
            + "<path d=\"M40 50a10 10 0 1 0 20 0a10 10 0 1 0-20 0\" fill=\"#ffff00\"/>"
            + "<g transform=\"translate(70,40) scale(2)\"><rect width=\"10\" height=\"10\" fill=\"#800000\"/></g>"
            + "<use xlink:href=\"#sq\" x=\"0\" y=\"70\" fill=\"#008000\"/>"
            + "<rect x=\"20\" y=\"70\" width=\"30\" height=\"30\" fill=\"#000080\" clip-path=\"url(#c)\"/>"
            + "<rect x=\"60\" y=\"70\" width=\"40\" height=\"10\" fill=\"url(#lg)\"/>"
            + "<rect x=\"60\" y=\"80\" width=\"20\" height=\"20\" fill=\"url(#rg)\"/>";

    @Test
    public void svgShapesGradientsTransformUseAndClipLandWhereTheFilePutsThem() throws Exception {
        SprDrawable d = svg(SHAPES);
        assertEquals(100, d.getIntrinsicWidth());
        Bitmap b = render(d, 100, 100);
        assertPixel(b, 10, 10, Color.RED);
        assertPixel(b, 40, 10, Color.GREEN);
        // The circle is centred at (40,10) with r 8, and (33,3) lies 9.9 from its centre.
        assertPixel(b, 33, 3, 0);                  // outside the circle
        assertPixel(b, 70, 10, Color.BLUE);
        // The ellipse reaches only 4 above y=10, and y=4 is 6 above.
        assertPixel(b, 70, 4, 0);                  // outside the ellipse
        assertPixel(b, 50, 30, Color.MAGENTA);
        // The line ends at x=90, and a round cap of half the stroke width, 2, covers x=90.
        assertPixel(b, 90, 30, Color.MAGENTA);     // the round cap past x2
        assertPixel(b, 10, 50, Color.CYAN);
        // The two arcs of radius 10 between (40,50) and (60,50) form a circle centred at (50,50).
        assertPixel(b, 50, 50, Color.YELLOW);      // arc-drawn circle
        assertPixel(b, 50, 42, Color.YELLOW);
        // (41,41) lies about 12.7 from the centre, beyond the radius of 10.
        assertPixel(b, 41, 41, 0);                 // outside the arc-drawn circle
        // The 10x10 rect becomes 20x20 at 70..90 by 40..60.
        assertPixel(b, 88, 58, 0xFF800000);        // translate(70,40) scale(2)
        assertPixel(b, 68, 45, 0);
        // x=0, y=70 places the defs square at 0..10 by 70..80, so (5,95) lies below it.
        assertPixel(b, 5, 75, 0xFF008000);         // use of the defs square at y=70
        assertPixel(b, 5, 95, 0);
        // Only the clip's 30..40 strip of the 20..50 rect is drawn.
        assertPixel(b, 35, 80, 0xFF000080);        // inside the clip
        assertPixel(b, 25, 80, 0);
        // The linear gradient runs from red at x=60 to blue at x=100.
        assertTrue(Color.red(b.getPixel(61, 75)) > 220 && Color.blue(b.getPixel(98, 75)) > 220);
        int centre = b.getPixel(70, 90);
        int edge = b.getPixel(61, 90);
        // The radial gradient is white at its centre (70,90) and near black, yet opaque, next to
        // the edge at x=61.
        assertTrue(String.format("%08x %08x", centre, edge), Color.red(centre) > 220 && Color.red(edge) < 80 && Color.alpha(edge) == 255);
    }

    @Test
    public void viewBoxScalesTheContentToTheSvgSize() throws Exception {
        // A viewBox of 10 10 20 20 in 40x40 scales by 2 after shifting by -10, so the rect fills
        // 0..20. replace acts only on the second literal and strips its closing tag.
        Bitmap b = render(svg("width=\"40\" height=\"40\" viewBox=\"10 10 20 20\">"
                + "<rect x=\"10\" y=\"10\" width=\"10\" height=\"10\" fill=\"#f00\"/></svg>".replace("</svg>", "")), 40, 40);
        assertPixel(b, 19, 19, Color.RED);
        assertPixel(b, 21, 21, 0);
    }

    @Test
    public void brokenOrTruncatedFilesGiveTheErrorCard() throws Exception {
        byte[] good = toSpr(halves());
        // Covers binary cut short at the end or after 20 bytes, a header with junk, two bytes,
        // unclosed SVG, a path command without coordinates, and non-SVG XML.
        byte[][] broken = {
            Arrays.copyOf(good, good.length - 3),          // truncated binary
            Arrays.copyOf(good, 20),
            "SPRjunk".getBytes("ISO-8859-1"),
            "ab".getBytes("ISO-8859-1"),                   // too short for a header
            "<svg width=\"10\" height=\"10\"><rect".getBytes("UTF-8"),
            "<svg width=\"10\" height=\"10\"><path d=\"M0 0 L\"/></svg>".getBytes("UTF-8"),
            "<html/>".getBytes("UTF-8"),
        };
        for (byte[] data : broken) {
            SprDrawable d = SprDrawable.createFromStream("broken", new ByteArrayInputStream(data));
            // Every broken input gives the same 350x275 error card, checked by its size and two
            // sample pixels.
            assertEquals(350, d.getIntrinsicWidth());
            assertEquals(275, d.getIntrinsicHeight());
            Bitmap b = render(d, 350, 275);
            assertPixel(b, 75, 100, Color.YELLOW);
            assertPixel(b, 325, 210, 0xFFC8C8C8);
        }
        // A file that does not exist gives the error card as well.
        SprDrawable missing = SprDrawable.createFromPathName(new File(folder.getRoot(), "none.spr").getPath());
        assertEquals(350, missing.getIntrinsicWidth());
        // An id that names no resource.
        assertEquals(350, SprDrawable.createFromResourceStream(rawResources(0x7f0a0001, "halves.spr", good), 0x7f0a0009).getIntrinsicWidth());
        assertEquals(350, SprDrawable.createFromResourceStreamForAnimation(rawResources(0x7f0a0001, "halves.spr", good), 0x7f0a0009).getIntrinsicWidth());
    }

    @Test
    public void toSprRoundTripKeepsDocumentAndPixels() throws Exception {
        SprDrawable original = svg(SHAPES);
        // Serialises the SVG-loaded document, then reads it back as binary.
        byte[] first = toSpr(original.getDocument());
        SprDrawable copy = SprDrawable.createFromStream("copy.spr", new ByteArrayInputStream(first));
        SprDocument doc = copy.getDocument();
        assertEquals(original.getDocument().getTotalElementCount(), doc.getTotalElementCount());
        assertEquals(original.getDocument().getTotalSegmentCount(), doc.getTotalSegmentCount());
        assertEquals(original.getDocument().getTotalAttributeCount(), doc.getTotalAttributeCount());
        java.io.ByteArrayOutputStream second = new java.io.ByteArrayOutputStream();
        copy.toSPR(second);
        // Writing the reloaded document again must give the very same bytes.
        assertTrue(Arrays.equals(first, second.toByteArray()));
        assertSame(render(original, 100, 100), render(copy, 100, 100));
    }

    /**
     * Searches groups depth first, returning true on the first use object it finds at any depth.
     */
    private static boolean hasUse(SprObjectBase object) {
        if (object.mType == SprObjectBase.TYPE_USE) {
            return true;
        }
        if (object.mType == SprObjectBase.TYPE_GROUP) {
            SprObjectShapeGroup group = (SprObjectShapeGroup) object;
            for (int i = 0; i < group.getObjectCount(); i++) {
                if (hasUse(group.getObject(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void loadForAnimationTurnsUseIntoShapesThatDrawTheSame() throws Exception {
        SprDrawable plain = svg(SHAPES);
        byte[] data = toSpr(plain.getDocument());
        SprDrawable animated = SprDrawable.createFromResourceStreamForAnimation(rawResources(0x7f0a0003, "shapes.spr", data), 0x7f0a0003);
        // The use element in SHAPES survives plain loading, but the animation loader leaves none
        // in the tree.
        assertTrue(hasUse(plain.getDocument().getObject()));
        assertTrue(!hasUse(animated.getDocument().getObject()));
        assertSame(render(plain, 100, 100), render(animated, 100, 100));
    }
}
