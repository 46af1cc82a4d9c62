/*
 * Exercises the preloaded shape recogniser end to end. Strokes are built from polylines and handed
 * to request, and the test waits on the main looper, where the listener records the result. Each
 * recognised input comes back as a container tagged with a ShapeType extra, holding newly built
 * strokes. The first test checks that these strokes keep the source stroke's colour, pen name and
 * size. Other tests cover scribbles, inputs that are not strokes, argument checks and a stroke
 * with nothing to draw.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NRRShapeRecognitionPluginTest {
    private static final String PEN = "com.samsung.android.sdk.pen.pen.preload.FountainPen";

    private NRRShapeRecognitionPlugin mPlugin;
    /**
     * Every delivered result is appended here, and recognize expects exactly one.
     */
    private final List<List<SpenObjectBase>> mOutputs = new ArrayList<>();
    /**
     * The looper of the thread the listener ran on, checked against the main looper.
     */
    private Looper mResultLooper;

    @Before
    public void load() throws Exception {
        mPlugin = new NRRShapeRecognitionPlugin();
        // onLoad must run before request. A plugin that skipped it throws IllegalStateException,
        // as requestsAreCheckedBeforeRecognition shows.
        mPlugin.onLoad(RuntimeEnvironment.getApplication());
        mPlugin.setResultListener((input, output) -> {
            mResultLooper = Looper.myLooper();
            mOutputs.add(output);
        });
    }

    /** A stroke through the given points, ten points to each edge. */
    static SpenObjectStroke stroke(int color, float... xy) {
        List<PointF> points = new ArrayList<>();
        // Each pair of consecutive vertices adds ten evenly spaced points, starting at the first
        // vertex (k = 0..9). With the last vertex appended below, n vertices give 10 * (n - 1) + 1
        // points; for example, four vertices give 31.
        for (int i = 0; i + 3 < xy.length; i += 2) {
            for (int k = 0; k < 10; k++) {
                points.add(new PointF(xy[i] + k * (xy[i + 2] - xy[i]) / 10, xy[i + 1] + k * (xy[i + 3] - xy[i + 1]) / 10));
            }
        }
        points.add(new PointF(xy[xy.length - 2], xy[xy.length - 1]));
        // The pressure and timestamp arrays are zero-filled, with one entry per point.
        SpenObjectStroke stroke = new SpenObjectStroke(PEN, points.toArray(new PointF[0]),
                new float[points.size()], new int[points.size()]);
        stroke.setColor(color);
        stroke.setPenSize(4);
        return stroke;
    }

    static SpenObjectStroke circle(int color, float cx, float cy, float r) {
        // There are 41 vertices, and i = 40 repeats i = 0, so the polyline closes on itself.
        // stroke turns it into 401 points.
        float[] xy = new float[2 * 41];
        for (int i = 0; i <= 40; i++) {
            xy[2 * i] = cx + r * (float) Math.cos(2 * Math.PI * i / 40);
            xy[2 * i + 1] = cy + r * (float) Math.sin(2 * Math.PI * i / 40);
        }
        return stroke(color, xy);
    }

    private List<SpenObjectBase> recognize(List<SpenObjectBase> input) throws Exception {
        mPlugin.request(input);
        // Polls for up to 500 rounds of 10 ms, idling the paused main looper each time, so a
        // result posted from another thread gets delivered.
        for (int i = 0; i < 500 && mOutputs.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("one result", 1, mOutputs.size());
        // The listener must run on the main looper, not on the thread that did the recognition.
        assertSame(Looper.getMainLooper(), mResultLooper);
        return mOutputs.get(0);
    }

    private static List<SpenObjectBase> strokes(SpenObjectBase container) {
        return ((SpenObjectContainer) container).getObjectList();
    }

    private static PointF[] points(SpenObjectBase stroke) {
        return ((SpenObjectStroke) stroke).getPoints();
    }

    private static void assertNear(float x, float y, PointF p) {
        assertEquals(x, p.x, 3);
        assertEquals(y, p.y, 3);
    }

    @Test
    public void drawnShapesComeBackAsContainersOfNewStrokesTaggedWithTheirType() throws Exception {
        List<SpenObjectBase> output = recognize(Arrays.asList(
                stroke(Color.RED, 10, 10, 210, 12),
                stroke(Color.BLUE, 300, 0, 400, 170, 200, 170, 300, 0),
                // a rectangle leaning by about 3 degrees is set upright
                stroke(Color.GREEN, 0, 300, 200, 310, 195, 410, -5, 400, 0, 300),
                circle(Color.BLACK, 500, 500, 80)));

        assertEquals(4, output.size());
        String[] types = {"Line", "Triangle", "Rect", "Circle"};
        // A triangle yields one stroke per edge and a rectangle yields four, while a line and a
        // circle each yield a single stroke. The output order follows the input order.
        int[] strokeCounts = {1, 3, 4, 1};
        int[] colors = {Color.RED, Color.BLUE, Color.GREEN, Color.BLACK};
        for (int i = 0; i < 4; i++) {
            assertEquals(types[i], output.get(i).getExtraDataString("ShapeType"));
            assertEquals(strokeCounts[i], strokes(output.get(i)).size());
            for (SpenObjectBase s : strokes(output.get(i))) {
                SpenObjectStroke stroke = (SpenObjectStroke) s;
                assertEquals(colors[i], stroke.getColor());
                assertEquals(PEN, stroke.getPenName());
                assertEquals(4, stroke.getPenSize(), 0);
            }
        }
        // the line: start, middle and end, snapped level, without curves
        PointF[] line = points(strokes(output.get(0)).get(0));
        assertEquals(3, line.length);
        // The drawn ends are at y 10 and y 12, and both ends of the result sit near 11, the level
        // between them.
        assertNear(10, 11, line[0]);
        assertNear(210, 11, line[2]);
        assertEquals(false, ((SpenObjectStroke) strokes(output.get(0)).get(0)).isCurveEnabled());
        // the triangle: one straight stroke per edge, closed
        List<SpenObjectBase> triangle = strokes(output.get(1));
        for (int i = 0; i < 3; i++) {
            PointF[] edge = points(triangle.get(i));
            // (i + 1) % 3 wraps the third edge back to the first, so the check also covers the
            // closing corner.
            PointF next = points(triangle.get((i + 1) % 3))[0];
            assertNear(next.x, next.y, edge[edge.length - 1]);
        }
        // the rectangle: its edges run along the axes
        for (SpenObjectBase edge : strokes(output.get(2))) {
            PointF[] p = points(edge);
            // Compares the first and third points of each edge. Being within 1 pixel in x or in y
            // means the edge is vertical or horizontal, even though the input leaned by atan(10 /
            // 200), about 2.9 degrees.
            assertTrue(Math.abs(p[0].x - p[2].x) < 1 || Math.abs(p[0].y - p[2].y) < 1);
        }
        // the circle: one curved stroke round the centre
        SpenObjectStroke round = (SpenObjectStroke) strokes(output.get(3)).get(0);
        assertTrue(round.isCurveEnabled());
        assertTrue(round.getPoints().length > 20);
        for (PointF p : round.getPoints()) {
            // Every point must lie within 4 of radius 80 around (500, 500).
            assertEquals(80, Math.hypot(p.x - 500, p.y - 500), 4);
        }
    }

    @Test
    public void aScribbleComesBackUnknownAsStraightPieces() throws Exception {
        // Six vertices give the five zigzag segments.
        List<SpenObjectBase> output = recognize(Collections.singletonList(
                stroke(Color.RED, 0, 0, 40, 80, 80, 10, 120, 90, 160, 0, 200, 70)));

        assertEquals(1, output.size());
        assertEquals("Unknown", output.get(0).getExtraDataString("ShapeType"));
        SpenObjectStroke pieces = (SpenObjectStroke) strokes(output.get(0)).get(0);
        // five straight pieces of sixteen points each
        assertEquals(5 * 16, pieces.getPoints().length);
        // The first point matches the first vertex, and index 79, the last of the 80 points,
        // matches the final vertex (200, 70).
        assertNear(0, 0, pieces.getPoints()[0]);
        assertNear(200, 70, pieces.getPoints()[79]);
    }

    @Test
    public void theSourceStrokeIsFoundAmongStrokesOnly() throws Exception {
        // The empty container comes first and is skipped. That leaves two results in input order,
        // and their colours show which stroke each came from.
        List<SpenObjectBase> output = recognize(Arrays.asList(
                new SpenObjectContainer(),
                stroke(Color.RED, 10, 10, 210, 12),
                stroke(Color.BLUE, 300, 0, 400, 170, 200, 170, 300, 0)));

        assertEquals(2, output.size());
        assertEquals(Color.RED, ((SpenObjectStroke) strokes(output.get(0)).get(0)).getColor());
        assertEquals(Color.BLUE, ((SpenObjectStroke) strokes(output.get(1)).get(0)).getColor());
    }

    @Test
    public void requestsAreCheckedBeforeRecognition() throws Exception {
        // These checks happen before any work starts: an empty list, a null list, and a plugin
        // never given onLoad each throw.
        assertThrows(IllegalArgumentException.class, () -> mPlugin.request(new ArrayList<>()));
        assertThrows(NullPointerException.class, () -> mPlugin.request(null));
        assertThrows(IllegalStateException.class,
                () -> new NRRShapeRecognitionPlugin().request(Collections.singletonList(stroke(0, 0, 0, 9, 9))));
    }

    @Test
    public void nothingBuiltGivesNull() throws Exception {
        // a stroke without points has nothing to draw
        assertNull(recognize(Collections.singletonList(new SpenObjectStroke(PEN))));
    }
}
