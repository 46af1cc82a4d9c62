/*
 * Checks that a stroke animation morphs hand-drawn strokes into recognized result strokes, for
 * each matching mode and for several shape types. Each case registers input and result lists with
 * add, then samples getAnimationStroke at fractions from 0 to 1. The frame at 0 must use only
 * input points and the frame at 1 only result points. Middle frames are checked for pen attributes
 * or for geometry such as a circle or a straight line. Results come from the shape converter or
 * from helper polylines, and inputs come from wobbly, line and arc, all turned into strokes by the
 * same stroke helper.
 */
package com.samsung.android.sdk.pen.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpenStrokeAnimationTest {
    /**
     * Two points count as equal when both of their coordinates differ by less than this.
     */
    private static final float EPS = 0.01f;
    private static final String PEN = "com.samsung.android.sdk.pen.pen.preload.FountainPen";
    /**
     * Every stroke built here gets this color, this pen and size 4, so frame strokes can be
     * checked against them.
     */
    private static final int COLOR = 0xff3366cc;

    /** A rectangle drawn by hand in two strokes: top and right side, then bottom and left side. */
    private static ArrayList<SpenObjectStroke> handDrawnRectangle() {
        // The corners are a few pixels off (100,50)-(300,150), and each stroke covers two sides of
        // the rectangle.
        return list(
                stroke(wobbly(new float[] {102, 48, 297, 53, 301, 152})),
                stroke(wobbly(new float[] {296, 149, 98, 153, 103, 51})));
    }

    /** The recognized rectangle, as the converter makes it from a shape object. */
    private static ArrayList<SpenObjectStroke> rectangleResult() {
        return shapeResult(new float[] {100, 50, 300, 50, 300, 150, 100, 150}, 4);
    }

    @Test
    public void eachModeMorphsTheInputIntoTheResult() {
        // Runs every mode from MODE_NEAREST_POINT_MATCHING through MODE_PROFILE, relying on the
        // mode constants being consecutive ints.
        for (int mode = SpenStrokeAnimation.MODE_NEAREST_POINT_MATCHING;
                mode <= SpenStrokeAnimation.MODE_PROFILE; mode++) {
            // Builds new input and result lists for each mode, so no pass shares stroke objects
            // with another.
            ArrayList<SpenObjectStroke> input = handDrawnRectangle();
            ArrayList<SpenObjectStroke> result = rectangleResult();
            SpenStrokeAnimation animation = new SpenStrokeAnimation(mode);
            animation.add(input, result, 4);

            String m = "mode " + mode;
            assertOnlyPointsOf(m + " at 0", animation.getAnimationStroke(0f), input);
            assertOnlyPointsOf(m + " at 1", animation.getAnimationStroke(1f), result);
            ArrayList<SpenObjectBase> middle = animation.getAnimationStroke(0.3f);
            assertFalse(m, middle.isEmpty());
            SpenObjectStroke s = (SpenObjectStroke) middle.get(0);
            assertEquals(m, PEN, s.getPenName());
            assertEquals(m, 4f, s.getPenSize(), 0f);
            assertEquals(m, COLOR, s.getColor());
            assertEquals(m, s.getPoints().length, s.getPressures().length);
            // The middle stroke keeps the input's pen, size, color and pressure 0.5.
            assertEquals(m, 0.5f, s.getPressures()[0], 0f);
        }
    }

    @Test
    public void nearestPointMatchingSendsEachInputToItsNearestResult() {
        ArrayList<SpenObjectStroke> input = list(
                stroke(wobbly(new float[] {0, 0, 100, 3})),
                stroke(wobbly(new float[] {2, 200, 98, 204})));
        SpenObjectStroke lower = stroke(line(0, 200, 100, 200));
        SpenObjectStroke upper = stroke(line(0, 0, 100, 0));
        SpenStrokeAnimation animation = new SpenStrokeAnimation();
        // Inputs are listed upper then lower, and results lower then upper. A frame ordered by
        // input would therefore fail the checks below.
        animation.add(input, list(lower, upper), 0);

        // one animator per result, in result order: the lower input goes to the lower result
        ArrayList<SpenObjectBase> start = animation.getAnimationStroke(0f);
        ArrayList<SpenObjectBase> end = animation.getAnimationStroke(1f);
        assertEquals(2, end.size());
        assertOnlyPointsOf("lower start", list(start.get(0)), list(input.get(1)));
        assertOnlyPointsOf("lower end", list(end.get(0)), list(lower));
        assertOnlyPointsOf("upper start", list(start.get(1)), list(input.get(0)));
        assertOnlyPointsOf("upper end", list(end.get(1)), list(upper));
    }

    @Test
    public void anEmptyResultShrinksTheInputToItsCenterThenDropsIt() {
        ArrayList<SpenObjectStroke> input = handDrawnRectangle();
        SpenStrokeAnimation animation = new SpenStrokeAnimation();
        animation.add(input, new ArrayList<SpenObjectStroke>(), 0);

        assertOnlyPointsOf("start", animation.getAnimationStroke(0f), input);
        // the eased fraction 0.25 is 0.146 of the way, or 0.29 of the shrinking half
        RectF bounds = new RectF(input.get(0).getRect());
        bounds.union(input.get(1).getRect());
        float reach = 0;
        for (SpenObjectBase o : animation.getAnimationStroke(0.25f)) {
            for (PointF p : ((SpenObjectStroke) o).getPoints()) {
                // reach is the largest distance of any point from the center of the input bounds,
                // as a fraction of the half-width or half-height. It is 1 while the shape is
                // unshrunk.
                reach = Math.max(reach, Math.abs(p.x - bounds.centerX()) / (bounds.width() / 2));
                reach = Math.max(reach, Math.abs(p.y - bounds.centerY()) / (bounds.height() / 2));
            }
        }
        assertEquals(0.71f, reach, 0.02f);
        // By 0.6 the shrinking is over and the input is gone from the frame.
        assertTrue(animation.getAnimationStroke(0.6f).isEmpty());
    }

    @Test
    public void circleTypesPassThroughACircleHalfWay() {
        ArrayList<SpenObjectStroke> input = handDrawnRectangle();
        // A five-point outline built with shape type 11, the same number that is passed to add.
        ArrayList<SpenObjectStroke> result = shapeResult(new float[] {200, 40, 270, 90, 240, 160, 160, 160, 130, 90}, 11);
        SpenStrokeAnimation animation = new SpenStrokeAnimation(SpenStrokeAnimation.MODE_MIX);
        animation.add(input, result, 11);

        assertOnlyPointsOf("start", animation.getAnimationStroke(0f), input);
        assertOnlyPointsOf("end", animation.getAnimationStroke(1f), result);
        // union of all bounds: (98..303) x (40..160), so a circle of radius 0.7 * 60 at its center
        RectF union = new RectF();
        for (SpenObjectStroke s : input) union.union(s.getRect());
        for (SpenObjectStroke s : result) union.union(s.getRect());
        // The union height of 120 gives a radius of 0.7 · 60 = 42. Every point half way must lie
        // within 0.1 px of that circle about the union's center.
        float radius = 0.7f * union.height() / 2;
        ArrayList<SpenObjectBase> half = animation.getAnimationStroke(0.5f);
        assertFalse(half.isEmpty());
        for (SpenObjectBase o : half) {
            for (PointF p : ((SpenObjectStroke) o).getPoints()) {
                assertEquals(radius, Math.hypot(p.x - union.centerX(), p.y - union.centerY()), 0.1);
            }
        }
    }

    @Test
    public void profileMatchingReachesAClosedCircleWhereverTheWalkWraps() {
        // Drawn the other way round and a little past its start, so the reverse walk wraps to pivot -24.
        PointF[] drawn = new PointF[24];
        PointF[] circle = new PointF[24];
        for (int i = 0; i < 24; i++) {
            // drawn steps its angle backwards by 2π/22, so its 24 points run two steps past the
            // start, with the radius wobbling between 47 and 53. circle steps forward by 2π/23,
            // and its last point is then set equal to its first.
            double a = -2 * Math.PI * i / 22, r = 50 + 3 * Math.sin(i * 1.7);
            drawn[i] = new PointF((float) (200 + r * Math.cos(a)), (float) (100 + r * Math.sin(a)));
            a = 2 * Math.PI * i / 23;
            circle[i] = new PointF((float) (200 + 50 * Math.cos(a)), (float) (100 + 50 * Math.sin(a)));
        }
        circle[23] = new PointF(circle[0].x, circle[0].y);
        ArrayList<SpenObjectStroke> input = list(stroke(drawn));
        ArrayList<SpenObjectStroke> result = list(stroke(circle));
        SpenStrokeAnimation animation = new SpenStrokeAnimation(SpenStrokeAnimation.MODE_PROFILE);
        animation.add(input, result, 13);

        assertOnlyPointsOf("start", animation.getAnimationStroke(0f), input);
        assertOnlyPointsOf("end", animation.getAnimationStroke(1f), result);
    }

    @Test
    public void moonFromOneOrTwoStrokesMorphsIntoTheMoon() {
        SpenPath path = new SpenPath();
        path.moveTo(100, 0);
        // The moon is one closed contour of two quads, both from (100,0) to (100,200): the outer
        // one via (-20,100) and the inner one via (30,100).
        path.quadTo(-20, 100, 100, 200);
        path.quadTo(30, 100, 100, 0);
        path.close();
        ArrayList<SpenObjectStroke> result = new SpenShapeStrokeConverter()
                .Convert(new SpenObjectShape(21, path, new RectF(40, 0, 100, 200), 0, false));
        int resultPoints = result.get(0).getPoints().length;

        // dense hand-drawn arcs, each longer than the whole result
        PointF[] outer = arc(100, 2, 45, 100, 98, 202, 120);
        PointF[] inner = arc(97, 198, 62, 100, 102, 3, 120);
        assertTrue(outer.length > resultPoints);
        PointF[] both = Arrays.copyOf(outer, outer.length + inner.length);
        System.arraycopy(inner, 0, both, outer.length, inner.length);

        // The same arcs are tried as two strokes and as one stroke joined end to start.
        List<ArrayList<SpenObjectStroke>> inputs = Arrays.asList(
                list(stroke(outer), stroke(inner)), list(stroke(both)));
        for (ArrayList<SpenObjectStroke> input : inputs) {
            String m = input.size() + " strokes";
            SpenStrokeAnimation animation = new SpenStrokeAnimation(SpenStrokeAnimation.MODE_MIX);
            animation.add(input, result, 21);

            assertOnlyPointsOf(m, animation.getAnimationStroke(0f), input);
            ArrayList<SpenObjectBase> end = animation.getAnimationStroke(1f);
            // In both cases the final frame holds two strokes, all on the result's points.
            assertEquals(m, 2, end.size());
            assertOnlyPointsOf(m, end, result);
        }
    }

    @Test
    public void slantedArrowCollapsesOntoItsMiddleLine() {
        // a block arrow pointing right, turned by 30 degrees
        float[] arrow = {0, 20, 60, 20, 60, 0, 100, 40, 60, 80, 60, 60, 0, 60};
        Matrix turn = new Matrix();
        turn.setRotate(30, 50, 40);
        turn.postTranslate(100, 100);
        // Rotated by 30 degrees about (50,40), the arrow's center, then shifted by (100,100);
        // mapPoints changes the array in place.
        turn.mapPoints(arrow);
        ArrayList<SpenObjectStroke> result = shapeResult(arrow, 44);
        // copyOf(arrow, 8) holds vertices 0 to 3 and copyOfRange 6..14 holds vertices 3 to 6, so
        // the two input strokes share the tip at vertex 3.
        ArrayList<SpenObjectStroke> input = list(stroke(wobbly(Arrays.copyOf(arrow, 8))),
                stroke(wobbly(Arrays.copyOfRange(arrow, 6, 14))));
        SpenStrokeAnimation animation = new SpenStrokeAnimation(SpenStrokeAnimation.MODE_MIX);
        animation.add(input, result, 44);

        assertOnlyPointsOf("start", animation.getAnimationStroke(0f), input);
        assertOnlyPointsOf("end", animation.getAnimationStroke(1f), result);
        // half way all points lie on one line parallel to the first slanted side
        ArrayList<SpenObjectBase> half = animation.getAnimationStroke(0.5f);
        // Half way, the frame holds three strokes, and every point lies within 0.05 of the line of
        // slope tan 30° through the first point.
        assertEquals(3, half.size());
        double slope = Math.tan(Math.toRadians(30));
        PointF first = ((SpenObjectStroke) half.get(0)).getPoints()[0];
        for (SpenObjectBase o : half) {
            for (PointF p : ((SpenObjectStroke) o).getPoints()) {
                assertEquals(first.y + slope * (p.x - first.x), p.y, 0.05);
            }
        }
    }

    @Test
    public void calloutMorphsOutlineAndPointerWhicheverVertexItStartsAt() {
        // box corners A(0,0) B(200,0) C(200,100) D(0,100), pointer P2(80,100) T(50,150) P1(60,100)
        float[] fromA = {0, 0, 200, 0, 200, 100, 80, 100, 50, 150, 60, 100, 0, 100};
        // starting at P2 puts the box corners at vertices 3 to 6: the window that wraps to 0
        float[] fromP2 = {80, 100, 50, 150, 60, 100, 0, 100, 0, 0, 200, 0, 200, 100};
        // The same outline starting from A and from P2 must morph alike; only the starting vertex
        // differs.
        for (float[] outline : new float[][] {fromA, fromP2}) {
            ArrayList<SpenObjectStroke> result = shapeResult(outline, 78);
            ArrayList<SpenObjectStroke> input = list(
                    stroke(wobbly(new float[] {80, 102, 199, 98, 201, 2, 2, 1, 1, 99, 59, 101})),
                    stroke(wobbly(new float[] {61, 99, 49, 148, 79, 103})));
            SpenStrokeAnimation animation = new SpenStrokeAnimation(SpenStrokeAnimation.MODE_MIX);
            animation.add(input, result, 78);

            String m = "from " + outline[0] + "," + outline[1];
            assertOnlyPointsOf(m, animation.getAnimationStroke(0f), input);
            assertOnlyPointsOf(m, animation.getAnimationStroke(1f), result);
        }
    }

    /**
     * Builds a closed polygon path and its bounding box, then converts an unrotated shape of the
     * given type into strokes.
     */
    private static ArrayList<SpenObjectStroke> shapeResult(float[] polygon, int shapeType) {
        SpenPath path = new SpenPath();
        path.moveTo(polygon[0], polygon[1]);
        for (int i = 2; i < polygon.length; i += 2) {
            path.lineTo(polygon[i], polygon[i + 1]);
        }
        path.close();
        // Starting the box at the first vertex rather than at an empty RectF keeps (0,0) out of
        // the union unless it is a vertex.
        RectF bounds = new RectF(polygon[0], polygon[1], polygon[0], polygon[1]);
        for (int i = 2; i < polygon.length; i += 2) {
            bounds.union(polygon[i], polygon[i + 1]);
        }
        return new SpenShapeStrokeConverter().Convert(new SpenObjectShape(shapeType, path, bounds, 0, false));
    }

    /** Points about 5 px apart along a polyline, each pushed up to 1.5 px off it. */
    private static PointF[] wobbly(float[] corners) {
        ArrayList<PointF> points = new ArrayList<PointF>();
        int k = 0;
        for (int i = 0; i + 3 < corners.length; i += 2) {
            float dx = corners[i + 2] - corners[i], dy = corners[i + 3] - corners[i + 1];
            // n = max(1, floor(length / 5)). The edge from (102,48) to (297,53) is about 195 px
            // long, giving 39 points.
            int n = Math.max(1, (int) (Math.hypot(dx, dy) / 5));
            for (int j = 0; j < n; j++, k++) {
                // off comes from the sine of the running index k, so the wobble carries on across
                // corners. x moves by +off and y by -off.
                float t = j / (float) n, off = (float) Math.sin(k * 0.7) * 1.5f;
                points.add(new PointF(corners[i] + dx * t + off, corners[i + 1] + dy * t - off));
            }
        }
        // The last corner is added exactly, since each edge leaves out its own end point.
        points.add(new PointF(corners[corners.length - 2], corners[corners.length - 1]));
        return points.toArray(new PointF[0]);
    }

    private static PointF[] line(float x0, float y0, float x1, float y1) {
        PointF[] p = new PointF[11];
        for (int i = 0; i <= 10; i++) {
            // 11 evenly spaced points, both ends included.
            p[i] = new PointF(x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        return p;
    }

    /** count points on the quadratic curve from (x0,y0) with control (cx,cy) to (x1,y1). */
    private static PointF[] arc(float x0, float y0, float cx, float cy, float x1, float y1, int count) {
        PointF[] p = new PointF[count];
        for (int i = 0; i < count; i++) {
            // t runs from 0 to 1 inclusive, so count must be at least 2. The first and last points
            // are the curve's ends.
            float t = i / (float) (count - 1), u = 1 - t;
            p[i] = new PointF(u * u * x0 + 2 * u * t * cx + t * t * x1, u * u * y0 + 2 * u * t * cy + t * t * y1);
        }
        return p;
    }

    private static SpenObjectStroke stroke(PointF[] points) {
        float[] pressures = new float[points.length];
        // All pressures are 0.5, the value the middle frames are checked for.
        Arrays.fill(pressures, 0.5f);
        SpenObjectStroke stroke = new SpenObjectStroke(PEN, points, pressures, new int[points.length]);
        stroke.setPenSize(4);
        stroke.setColor(COLOR);
        return stroke;
    }

    @SafeVarargs
    private static <T> ArrayList<T> list(T... items) {
        // Wraps the items in a new ArrayList, since add takes ArrayList arguments.
        return new ArrayList<T>(Arrays.asList(items));
    }

    /** Every point of the frame is one of the points of the given strokes. */
    private static void assertOnlyPointsOf(String message, List<? extends SpenObjectBase> frame,
            List<SpenObjectStroke> strokes) {
        // An empty frame fails first, since it would otherwise pass the point check trivially.
        assertFalse(message + ": empty frame", frame.isEmpty());
        ArrayList<PointF> allowed = new ArrayList<PointF>();
        for (SpenObjectStroke s : strokes) {
            allowed.addAll(Arrays.asList(s.getPoints()));
        }
        // Each frame point must match some stroke point within EPS on both axes, but not every
        // stroke point has to appear. The search is linear for each point.
        for (SpenObjectBase o : frame) {
            for (PointF p : ((SpenObjectStroke) o).getPoints()) {
                boolean found = false;
                for (int i = 0; i < allowed.size() && !found; i++) {
                    found = Math.abs(p.x - allowed.get(i).x) < EPS && Math.abs(p.y - allowed.get(i).y) < EPS;
                }
                assertTrue(message + ": " + p + " is not a point of the strokes", found);
            }
        }
    }
}
