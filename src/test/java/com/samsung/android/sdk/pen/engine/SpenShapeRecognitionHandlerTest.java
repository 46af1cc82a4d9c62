/*
 * Feeds hand-made strokes to the shape recognizer and checks which objects come back, with their
 * types, their bounds and the extra data that ties each one to its input. The stroke helper turns
 * a polyline into a dense blue stroke, and circle builds a closed 40-sided one, so each case
 * controls exactly what the recognizer sees. Results come in input order. Unrecognized strokes are
 * dropped or kept depending on the failure action, and an empty input gives null.
 */
package com.samsung.android.sdk.pen.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectLine;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SpenShapeRecognitionHandlerTest {
    /**
     * A zigzag between y 700 and 790 that is expected to stay unrecognized.
     */
    private static final float[] SCRIBBLE = {0, 700, 40, 780, 80, 710, 120, 790, 160, 700, 200, 770};

    /** A stroke through the given points, ten points to each edge. */
    private static SpenObjectStroke stroke(float... xy) {
        ArrayList<PointF> points = new ArrayList<>();
        // Each edge from point i to point i+1 yields ten points, from its start up to but not
        // including its end. The final point is added once after the loop, so two input points
        // make 11 stroke points.
        for (int i = 0; i + 3 < xy.length; i += 2) {
            for (int k = 0; k < 10; k++) {
                points.add(new PointF(xy[i] + k * (xy[i + 2] - xy[i]) / 10, xy[i + 1] + k * (xy[i + 3] - xy[i + 1]) / 10));
            }
        }
        points.add(new PointF(xy[xy.length - 2], xy[xy.length - 1]));
        // Pressures and the int array are all zero; only the positions and the blue color matter
        // here.
        SpenObjectStroke stroke = new SpenObjectStroke(null, points.toArray(new PointF[0]),
                new float[points.size()], new int[points.size()]);
        stroke.setColor(Color.BLUE);
        return stroke;
    }

    private static SpenObjectStroke circle(float cx, float cy, float r) {
        float[] xy = new float[2 * 41];
        // 41 points, the last at angle 2π and equal to the first, so the outline closes.
        for (int i = 0; i <= 40; i++) {
            xy[2 * i] = cx + r * (float) Math.cos(2 * Math.PI * i / 40);
            xy[2 * i + 1] = cy + r * (float) Math.sin(2 * Math.PI * i / 40);
        }
        return stroke(xy);
    }

    private static void assertRect(float left, float top, float right, float bottom, RectF rect) {
        assertEquals(left, rect.left, 3);
        assertEquals(top, rect.top, 3);
        assertEquals(right, rect.right, 3);
        assertEquals(bottom, rect.bottom, 3);
    }

    @Test
    public void shapesLinesAndAConnectorComeBackWithTheirStrokeIndexes() {
        SpenShapeRecognitionHandler handler = new SpenShapeRecognitionHandler(RuntimeEnvironment.getApplication(), 0);
        ArrayList<SpenObjectBase> result = handler.processRecognition(new ArrayList<>(Arrays.asList(
                stroke(0, 0, 200, 0, 200, 100, 0, 100, 0, 0),
                stroke(300, 0, 500, 60),
                stroke(0, 300, 150, 300, 150, 400),
                stroke(300, 300, 400, 470, 200, 470, 300, 300),
                circle(600, 600, 80),
                stroke(SCRIBBLE))));

        // Six strokes go in and five objects come out. The scribble at index 5 is dropped, so
        // result positions 0 to 4 match the input indexes.
        assertEquals(5, result.size());
        int[] objectTypes = {SpenObjectBase.TYPE_SHAPE, SpenObjectBase.TYPE_LINE, SpenObjectBase.TYPE_LINE,
                SpenObjectBase.TYPE_SHAPE, SpenObjectBase.TYPE_SHAPE};
        for (int i = 0; i < 5; i++) {
            assertEquals(objectTypes[i], result.get(i).getType());
            // rawStrokeIndex holds the input position as a single byte.
            assertArrayEquals(new byte[] {(byte) i}, result.get(i).getExtraDataByteArray("rawStrokeIndex"));
        }
        SpenObjectShape rectangle = (SpenObjectShape) result.get(0);
        assertEquals(4, rectangle.getShapeType());
        assertRect(0, 0, 200, 100, rectangle.getRect());
        // The recognized shape keeps the stroke's blue as its line color.
        assertEquals(Color.BLUE, rectangle.getLineColorEffect().getSolidColor());

        SpenObjectLine line = (SpenObjectLine) result.get(1);
        assertEquals(0, line.getLineType());
        assertRect(300, 0, 500, 60, line.getRect());

        SpenObjectLine connector = (SpenObjectLine) result.get(2);
        assertEquals(1, connector.getLineType());
        // The L-shaped stroke becomes a connector. Its segment 1 is the corner (150,300) and its
        // segment 2 ends at y 400.
        SpenPath.Segment[] elbow = connector.getPath().getSegment();
        assertEquals(150, elbow[1].x, 1);
        assertEquals(300, elbow[1].y, 1);
        assertEquals(400, elbow[2].y, 1);

        assertEquals(2, ((SpenObjectShape) result.get(3)).getShapeType());
        assertRect(200, 300, 400, 470, result.get(3).getRect());
        assertEquals(1, ((SpenObjectShape) result.get(4)).getShapeType());
        // A circle of radius 80 at (600,600) gives bounds 520..680 on both axes.
        assertRect(520, 520, 680, 680, result.get(4).getRect());
    }

    @Test
    public void theFailureActionDropsOrKeepsUnrecognisedStrokes() {
        SpenObjectStroke scribble = stroke(SCRIBBLE);
        ArrayList<SpenObjectStroke> strokes = new ArrayList<>(Arrays.asList(scribble, circle(600, 600, 80)));
        SpenShapeRecognitionHandler handler = new SpenShapeRecognitionHandler(RuntimeEnvironment.getApplication(), 0);

        ArrayList<SpenObjectBase> dropped = handler.processRecognition(strokes);
        assertEquals(1, dropped.size());
        // With the default action only the circle comes back, still tagged 1, its place in the
        // input list.
        assertArrayEquals(new byte[] {1}, dropped.get(0).getExtraDataByteArray("rawStrokeIndex"));

        handler.setFailureAction(1);
        // Failure action 1 keeps the scribble, as the very same stroke object, ahead of the
        // recognized circle.
        ArrayList<SpenObjectBase> kept = handler.processRecognition(strokes);
        assertEquals(2, kept.size());
        assertSame(scribble, kept.get(0));
        assertEquals(SpenObjectBase.TYPE_SHAPE, kept.get(1).getType());
    }

    @Test
    public void noStrokesGiveNull() {
        SpenShapeRecognitionHandler handler = new SpenShapeRecognitionHandler(RuntimeEnvironment.getApplication(), 1);
        // An empty input list gives null, not an empty result.
        assertNull(handler.processRecognition(new ArrayList<>()));
    }
}
