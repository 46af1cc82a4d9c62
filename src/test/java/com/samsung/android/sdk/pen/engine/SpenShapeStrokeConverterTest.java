/*
 * Checks how lines and shape objects turn into pen strokes: a straight line, an ellipse, a path
 * with two contours and a rotation, and a stroke object that yields null. Each case builds one
 * object, converts it with a fresh converter and checks that the output points lie on the original
 * geometry, sampled about every 10 px.
 */
package com.samsung.android.sdk.pen.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.SpenObjectLine;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SpenShapeStrokeConverterTest {
    private static final float EPS = 0.01f;

    @Test
    public void lineBecomesOneFountainPenStrokeAlongIt() {
        SpenObjectLine line = new SpenObjectLine(0, new PointF(10, 20), new PointF(110, 20));

        ArrayList<SpenObjectStroke> strokes = new SpenShapeStrokeConverter().Convert(line);

        assertEquals(1, strokes.size());
        SpenObjectStroke stroke = strokes.get(0);
        assertEquals("com.samsung.android.sdk.pen.pen.preload.FountainPen", stroke.getPenName());
        // Output strokes use the FountainPen at size 10, with one pressure per point and pressure
        // 1 at the sampled point.
        assertEquals(10f, stroke.getPenSize(), 0f);
        PointF[] p = stroke.getPoints();
        // the start point comes twice: once from the move, once as the first sample of the line
        assertEquals(12, p.length);
        assertEquals(p.length, stroke.getPressures().length);
        assertEquals(1f, stroke.getPressures()[5], 0f);
        assertPoint(10, 20, p[0]);
        assertPoint(10, 20, p[1]);
        assertPoint(110, 20, p[p.length - 1]);
        // From index 2 on, each point is 10 px right of the previous one: 11 samples from x 10 to
        // 110 along the 100 px line.
        for (int i = 2; i < p.length; i++) {
            assertEquals(20, p[i].y, EPS);
            assertEquals(10, p[i].x - p[i - 1].x, EPS);
        }
    }

    @Test
    public void ellipseShapeBecomesOneClosedStrokeOnTheEllipse() {
        SpenObjectShape shape = new SpenObjectShape(1);
        shape.setRect(new RectF(100, 50, 300, 150), false);

        ArrayList<SpenObjectStroke> strokes = new SpenShapeStrokeConverter().Convert(shape);

        assertEquals(1, strokes.size());
        PointF[] p = strokes.get(0).getPoints();
        // the perimeter is about 484, sampled about every 10 px
        assertTrue(p.length > 45 && p.length < 60);
        // The last point repeats the first, closing the stroke.
        assertPoint(p[0].x, p[0].y, p[p.length - 1]);
        for (PointF q : p) {
            // The rect (100,50)-(300,150) gives center (200,100) and half-axes 100 and 50. Every
            // point must satisfy the ellipse equation to within 0.002.
            float dx = (q.x - 200) / 100, dy = (q.y - 100) / 50;
            assertEquals(1, Math.sqrt(dx * dx + dy * dy), 0.002);
        }
    }

    @Test
    public void polygonShapeFollowsItsPathPerContourAndRotation() {
        SpenPath path = new SpenPath();
        path.moveTo(0, 0);
        path.lineTo(40, 0);
        path.lineTo(40, 30);
        path.close();
        path.moveTo(100, 0);
        path.quadTo(120, 40, 140, 0);
        // The path has two contours, a closed triangle and an open quad, and each gives one
        // stroke.
        SpenObjectShape shape = new SpenObjectShape(3, path, new RectF(0, 0, 140, 40), 0, false);

        ArrayList<SpenObjectStroke> strokes = new SpenShapeStrokeConverter().Convert(shape);

        assertEquals(2, strokes.size());
        PointF[] triangle = strokes.get(0).getPoints();
        assertPoint(0, 0, triangle[0]);
        assertPoint(0, 0, triangle[triangle.length - 1]);
        assertTrue(contains(triangle, 40, 0) && contains(triangle, 40, 30));
        for (PointF q : triangle) {
            boolean onEdge = Math.abs(q.y) < EPS || Math.abs(q.x - 40) < EPS
                    || Math.abs(q.y - q.x * 0.75f) < EPS;
            assertTrue("off the triangle: " + q, onEdge);
        }
        // the quad's end point is where the curve ends
        PointF[] curve = strokes.get(1).getPoints();
        assertPoint(100, 0, curve[0]);
        assertPoint(140, 0, curve[curve.length - 1]);
        // At t = 0.5 the quad's y is 2 · 0.5 · 0.5 · 40 = 20, so the middle sample sits near it.
        assertEquals(20, curve[curve.length / 2].y, 1f);

        // a shape turned by 90 degrees gives strokes turned about its center (70, 20)
        shape.setRotation(90);
        PointF[] turned = new SpenShapeStrokeConverter().Convert(shape).get(0).getPoints();
        assertEquals(triangle.length, turned.length);
        // Turning by 90 degrees about (70,20) maps (x,y) to (70 - (y - 20), 20 + (x - 70)); sample
        // 3 checks this mapping.
        assertPoint(70 - (triangle[3].y - 20), 20 + (triangle[3].x - 70), turned[3]);
    }

    @Test
    public void objectsOtherThanLinesAndShapesGiveNull() {
        SpenObjectStroke stroke = new SpenObjectStroke("pen");
        stroke.addPoint(new PointF(1, 1), 1, 0);
        stroke.addPoint(new PointF(50, 1), 1, 0);

        // A stroke is neither a line nor a shape, so Convert returns null.
        assertNull(new SpenShapeStrokeConverter().Convert(stroke));
    }

    private static boolean contains(PointF[] points, float x, float y) {
        for (PointF p : points) {
            if (Math.abs(p.x - x) < EPS && Math.abs(p.y - y) < EPS) {
                return true;
            }
        }
        return false;
    }

    private static void assertPoint(float x, float y, PointF p) {
        assertEquals(x, p.x, EPS);
        assertEquals(y, p.y, EPS);
    }
}
