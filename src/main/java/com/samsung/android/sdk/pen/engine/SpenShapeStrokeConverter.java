/*
 * Converts a line or shape object's path into a list of pen strokes, one per subpath, by sampling
 * points along it. Convert fetches the path through getPath and, in the segment mode the
 * constructor selects, hands it to convertPath2StrokeBySegment. That method has renderPath split
 * the path at move and close segments and sample each line, quadratic and cubic piece into point
 * lists that become strokes. A distance-based alternative walks an Android Path with PathMeasure
 * at fixed 5-pixel spacing. Step sizes, pen name, pen size, pressure and timestamp are static, so
 * a step set through one instance applies to every instance.
 */
package com.samsung.android.sdk.pen.engine;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.util.Log;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectLine;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPath;

import java.util.ArrayList;

class SpenShapeStrokeConverter
{
    private final static String TAG = "SpenShapeStrokeConverter";
    private static final float DEFALUT_LINE_STEP = 10;
    private static final float DEFALUT_CURVE_STEP = 10;
    /**
     * Spacing limits used by renderPath: a segment of length L gets ceil(L / step) intervals, so
     * the actual spacing is at most the step. These are static and shared by all converters.
     */
    private static       float mLineStep = DEFALUT_LINE_STEP;
    private static       float mCurveStep = DEFALUT_CURVE_STEP;
    /**
     * Number of chords used to estimate a curve's length; the sum of 10 straight pieces never
     * exceeds the true arc length.
     */
    private static final int mIterForLength = 10;
    private static String  mDefaultPen = "com.samsung.android.sdk.pen.pen.preload.FountainPen";
    private static float   mDefaultPenSize = 10;
    /**
     * Every generated point gets pressure 1 and timestamp 0.
     */
    private static float   mPressure = 1;
    private static int     mTimeStamp = 0;

    private enum SamplingMode {
        SampleByDistance,
        SampleBySegmets
    };

    /**
     * Only the constructor assigns this, and it selects segment sampling.
     */
    private SamplingMode mMode;

    public SpenShapeStrokeConverter()
    {
        mMode = SamplingMode.SampleBySegmets;
    }

    /**
     * Returns null when the object is neither a line nor a shape; otherwise one stroke per subpath
     * that drew something, which can be an empty list if nothing was drawn.
     */
    public ArrayList<SpenObjectStroke> Convert(SpenObjectBase object)
    {
        ArrayList<SpenObjectStroke> strokeList = null;
        SpenPath shapePath = getPath(object);
        if (shapePath == null)
            return null;

        switch (mMode) {
            case SampleBySegmets:
            {
                strokeList = convertPath2StrokeBySegment(shapePath);
            }
            break;
            case SampleByDistance:
            {
                strokeList = convertPath2StrokeByDistance(shapePath.copyToAndroidPath());
            }
            break;
            default:
                break;
        }

        return strokeList;
    }

    public void setLineStrokeStep(float step)
    {
        // Steps below 1, including zero and negatives, fall back to 10, so the sample count
        // ceil(length / step) stays bounded and never divides by zero.
        mLineStep = step;
        if (mLineStep < 1)
            mLineStep = DEFALUT_LINE_STEP;
    }

    public void setCurveStrokeStep(float step)
    {
        mCurveStep = step;
        if (mCurveStep < 1)
            mCurveStep = DEFALUT_CURVE_STEP;
    }

    private SpenPath getPath(SpenObjectBase obj)
    {
        SpenPath path = null;

        // Line objects return a path from their getPath, while shapes write into a new SpenPath;
        // any other type yields null.
        if (obj.getType() == SpenObjectBase.TYPE_LINE) {
            SpenObjectLine line = (SpenObjectLine) obj;
            path = line.getPath();
        } else if (obj.getType() == SpenObjectBase.TYPE_SHAPE) {
            SpenObjectShape shape = (SpenObjectShape) obj;
            path = new SpenPath();
            shape.getPath(path);
        }

        return path;
    }


    // sampling path by every same distance[distance] pixel
    private ArrayList<SpenObjectStroke> convertPath2StrokeByDistance(Path shapePath)
    {
        ArrayList<SpenObjectStroke> strokeList = new ArrayList<SpenObjectStroke>();

        PathMeasure pm = new PathMeasure(shapePath, false);
        boolean bCont = true;
        while (bCont) {
            // Each pass handles one contour; nextContour advances PathMeasure and ends the loop
            // after the last one. Zero-length contours produce no stroke.
            float curLen = pm.getLength();
            if(curLen > 0) {
                float distance = 0;
                float[] pos = new float[2];
                float[] tan = new float[2];

                // Points fall every 5 pixels, independent of the step fields, and the last slot is
                // reserved for the contour's exact end. For length 12, arraySize is 3: points at
                // distances 0 and 5, then the end at 12. For a length of 5 or less only the end
                // point is recorded.
                int arraySize = (int) Math.ceil(curLen / 5);

                float[] Xstrokes = new float[arraySize];
                float[] Ystrokes = new float[arraySize];

                int i = 0;
                for (i = 0; i < arraySize - 1; i++) {
                    pm.getPosTan(distance, pos, tan);
                    Xstrokes[i] = pos[0];
                    Ystrokes[i] = pos[1];

                    distance += 5;
                }
                // After the loop i equals arraySize - 1, so this fills the final slot.
                pm.getPosTan(curLen, pos, tan);
                Xstrokes[i] = pos[0];
                Ystrokes[i] = pos[1];
                strokeList.add(makeObjectStroke(Xstrokes, Ystrokes, arraySize));
            }
            bCont = pm.nextContour();
        }

        return strokeList;
    }

    /**
     * Builds one stroke from a point list using the shared default pen, size, pressure and
     * timestamp.
     */
    private static SpenObjectStroke makeObjectStroke(ArrayList<PointF> points) {
        SpenObjectStroke stroke = new SpenObjectStroke(mDefaultPen);
        stroke.setPenSize(mDefaultPenSize);

        for (PointF p : points) {
            stroke.addPoint(p, mPressure, mTimeStamp);
        }
        return stroke;
    }

    private SpenObjectStroke makeObjectStroke(float[] Xstrokes, float[] Ystrokes,
                                              int size) {
        SpenObjectStroke stroke = new SpenObjectStroke(mDefaultPen);
        stroke.setPenSize(mDefaultPenSize);

        for (int i = 0; i < size; i++) {
            stroke.addPoint(new PointF(Xstrokes[i], Ystrokes[i]), mPressure,
                    mTimeStamp);
        }
        return stroke;
    }


    // sampling path by Segments(LineTo, QuadTo, CubicTo)
    private ArrayList<SpenObjectStroke> convertPath2StrokeBySegment(SpenPath shapePath)
    {
        ArrayList<ArrayList<PointF>> pointsList = new ArrayList<ArrayList<PointF>>();
        if (!renderPath(shapePath, pointsList))
            return null;

        ArrayList<SpenObjectStroke> strokeList = new ArrayList<SpenObjectStroke>();
        for (ArrayList<PointF> points : pointsList) {
            strokeList.add(makeObjectStroke(points));
        }

        return strokeList;
    }

    private static boolean renderPath(SpenPath shapePath, ArrayList<ArrayList<PointF>> pointsList) {
        SpenPath.Segment[] segList = shapePath.getSegment();
        PointF c0 = new PointF();
        PointF c1 = new PointF();
        PointF p1 = new PointF();
        PointF p0;

        // curPoints always ends with the current pen position. It starts with an origin
        // placeholder, so segments before any move begin at (0, 0), and a size of 1 means nothing
        // has been drawn yet.
        ArrayList<PointF> curPoints = new ArrayList<PointF>();
        curPoints.add(new PointF(0f, 0f));

        for (SpenPath.Segment seg : segList) {
            // p0 is the list's last element itself, not a copy, so the move case relocates the
            // placeholder by mutating it.
            p0 = curPoints.get(curPoints.size() - 1);
            switch (seg.type) {
                case 7: {
                    Log.d(TAG, "TYPE_ADDOVAL should not be shown!!");
                }
                break;
                case 5: {
                    Log.d(TAG, "TYPE_ARCTO should not be shown!!");
                }
                break;

                // cubic bezier
                case 4: {
                    c0.set(seg.x, seg.y);
                    c1.set(seg.x1, seg.y1);
                    p1.set(seg.x2, seg.y2);
                    renderCubicBezierSegment(curPoints, p0, c0, c1, p1, mCurveStep);
                }
                break;

                // move to
                case 1: {
                    // Flushes only if something was drawn; consecutive moves just overwrite the
                    // placeholder.
                    if(curPoints != null && curPoints.size() > 1) {
                        pointsList.add(curPoints);
                        curPoints = new ArrayList<PointF>();
                        curPoints.add(new PointF(0, 0));
                        p0 = curPoints.get(curPoints.size() - 1);
                    }
                    p0.set(seg.x, seg.y);
                }
                break;

                // line to
                case 2: {
                    // c0, c1 and p1 are reused across segments; the render methods copy
                    // coordinates into new PointF objects, so later segments do not alter earlier
                    // points.
                    p1.set(seg.x, seg.y);
                    renderLineSegment(curPoints, p0, p1, mLineStep);
                }
                break;

                // quadratic bezier
                case 3: {
                    c0.set(seg.x, seg.y);
                    p1.set(seg.x2, seg.y2);
                    renderQuadBezierSegment(curPoints, p0, c0, p1, mCurveStep);
                }
                break;

                // close: connect the last point back to the first one
                case 6: {
                    // The first element is the move-to point or the origin placeholder, so the
                    // closing line returns to where the subpath began. The list restarts with a
                    // placeholder whether or not anything was flushed.
                    if(curPoints != null && curPoints.size() > 1) {
                        p0 = curPoints.get(curPoints.size() - 1);
                        PointF end = curPoints.get(0);
                        renderLineSegment(curPoints, p0, end, mLineStep);
                        pointsList.add(curPoints);
                    }
                    curPoints = new ArrayList<PointF>();
                    curPoints.add(new PointF(0, 0));
                }
                break;

                default:
                    break;
            }
        }

        // Keeps the last open subpath, which no close segment flushed.
        if(curPoints != null && curPoints.size() > 1)
            pointsList.add(curPoints);
        return true;
    }

    private static float quadBezierPoint(float p0, float c0, float p1, float t)
    {
        // Quadratic Bezier in Bernstein form; t = 0 gives p0 and t = 1 gives p1.
        return (1 - t) * (1 - t) * p0 + 2 * (1 - t) * t * c0 + t * t * p1;
    }

    private static float cubicBezierPoint(float p0, float c0, float c1, float p1, float t)
    {
        // Cubic Bernstein form: (1-t)^3 p0 + 3(1-t)^2 t c0 + 3(1-t) t^2 c1 + t^3 p1.
        return (1 - t) * (1 - t) * (1 - t) * p0 + (1 - t) * 3 * (1 - t) * t * c0
                + (1 - t) * 3 * t * t * c1 + t * t * t * p1;
    }

    private static void renderLineSegment(ArrayList<PointF> points, PointF p0, PointF p1, float step)
    {
        // Emits samples + 1 evenly spaced points including both endpoints, so each segment repeats
        // its start, which the previous segment already appended as its end. Example: length 25
        // with step 10 gives samples 3 and points at u = 0, 1/3, 2/3, 1, about 8.33 pixels apart.
        float length = getLineLength(p0, p1);
        if (length == 0.0f)
            return;

        // distance between points / step
        int samples = (int) Math.ceil(length / step);
        for (int ii = 0; ii <= samples; ++ii) {
            float u = (float) ii / (float) samples;
            float x = p0.x + (p1.x - p0.x) * u;
            float y = p0.y + (p1.y - p0.y) * u;
            points.add(new PointF(x, y));
        }
    }


    // distance between points / step
    private static void renderQuadBezierSegment(ArrayList<PointF> points, PointF p0, PointF c0, PointF p1, float step)
    {
        // Points are spaced evenly in the curve parameter, not in arc length, so spacing varies
        // along the curve. A curve whose estimated length is 0 adds nothing.
        double length = getQuadBezierLength(p0, c0, p1);
        int samples = (int) Math.ceil(length / step);
        if (samples == 0)
            return;
        for (int ii = 0; ii <= samples; ++ii) {
            float u = (float) ii / (float) samples;
            float x = quadBezierPoint(p0.x, c0.x, p1.x, u);
            float y = quadBezierPoint(p0.y, c0.y, p1.y, u);
            points.add(new PointF(x, y));
        }
    }

    // distance between points / step
    private static void renderCubicBezierSegment(ArrayList<PointF> points, PointF p0, PointF c0, PointF c1, PointF p1,
                                                 float step)
    {
        // Same scheme as the quadratic case, using the 10-chord length estimate to pick the sample
        // count.
        double length = getCubicBezierLength(p0, c0, c1, p1);
        int samples = (int) Math.ceil(length / step);
        if (samples == 0)
            return;
        for (int ii = 0; ii <= samples; ++ii) {
            float u = (float) ii / (float) samples;
            float x = cubicBezierPoint(p0.x, c0.x, c1.x, p1.x, u);
            float y = cubicBezierPoint(p0.y, c0.y, c1.y, p1.y, u);
            points.add(new PointF(x, y));
        }
    }


    private static float getLineLength(PointF p0, PointF p1)
    {
        return (float) Math.sqrt((p1.x - p0.x) * (p1.x - p0.x) + (p1.y - p0.y) * (p1.y - p0.y));
    }

    private static float getQuadBezierLength(PointF p0, PointF c0, PointF p1)
    {
        PointF curPt = new PointF();
        PointF prevPt = new PointF();
        float length = 0;
        // Sums the chords between 11 parameter values u = 0, 0.1, ..., 1; prevPt is only read from
        // the second pass on.
        for (int ii = 0; ii <= mIterForLength; ++ii) {
            float u = ii / (float) mIterForLength;
            curPt.x = quadBezierPoint(p0.x, c0.x, p1.x, u);
            curPt.y = quadBezierPoint(p0.y, c0.y, p1.y, u);

            if (ii > 0) {
                float diffX = curPt.x - prevPt.x;
                float diffY = curPt.y - prevPt.y;
                length += Math.sqrt(diffX * diffX + diffY * diffY);
            }

            prevPt.set(curPt);
        }

        return length;
    }

    private static double getCubicBezierLength(PointF p0, PointF c0, PointF c1, PointF p1)
    {
        PointF curPt = new PointF();
        PointF prevPt = new PointF();
        // Accumulated in float and widened to double only on return.
        float length = 0;
        for (int ii = 0; ii <= mIterForLength; ++ii) {
            float u = ii / (float) mIterForLength;
            curPt.x = cubicBezierPoint(p0.x, c0.x, c1.x, p1.x, u);
            curPt.y = cubicBezierPoint(p0.y, c0.y, c1.y, p1.y, u);

            if (ii > 0) {
                float diffX = curPt.x - prevPt.x;
                float diffY = curPt.y - prevPt.y;
                length += Math.sqrt(diffX * diffX + diffY * diffY);
            }

            prevPt.set(curPt);
        }

        return length;
    }
}
