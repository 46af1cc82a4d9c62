/*
 * Turns input strokes and the strokes that replace them into a morph animation. add picks a
 * builder from the mode and a numeric shape type, and each builder appends StrokeAnimator entries
 * to mAnimatorList. Each entry moves one point array onto another over a window of the 0 to 1
 * progress. getAnimationStroke eases the progress with an accelerate-decelerate curve and collects
 * one interpolated SpenObjectStroke per active animator. Most builders share one pipeline: sort by
 * point count, match stroke counts or merge the inputs, rotate arrays to a common clockwise start,
 * then stretch paired arrays to equal length. The nearest-point builders use
 * AnimationPointGenerator and CirclePointQueue to walk a result stroke and pair each input point
 * with a nearby result point.
 */
package com.samsung.android.sdk.pen.engine;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.util.Profiler;
import com.samsung.android.sdk.pen.util.StopWatch;

import java.util.ArrayList;

class SpenStrokeAnimation {
    private static final String TAG = "SpenStrokeAnimation";
    private static final boolean POINTMATCHLOG = false;
    private static final boolean TRACKING = false;

    /**
     * Mode values choose the builder that add dispatches to. MODE_MIX and any unlisted value fall
     * to addAutoAnimationStroke, where the shape type decides instead.
     */
    public static final int MODE_NEAREST_POINT_MATCHING = 1;
    public static final int MODE_LINEAR = 2;
    public static final int MODE_DOT = 3;
    public static final int MODE_MULTIDOT = 4;
    public static final int MODE_CIRCLE = 5;
    public static final int MODE_HORIZONTAL_LINE = 6;
    public static final int MODE_VERTICAL_LINE = 7;
    public static final int MODE_DIAGONAL_LINE = 8;
    public static final int MODE_HALF_MID = 9;
    public static final int MODE_SAND = 10;
    public static final int MODE_MIX = 11;
    public static final int MODE_PROFILE = 12;
    /**
     * Every distance in this class comes from getDistance, which returns a squared length. This
     * limit of one million therefore stands for a plain distance of 1000 units. It seeds the
     * minimum searches, so any nearer match beats it.
     */
    private static final float MAX_DISTANCE = 1000 * 1000;

    /**
     * Eases the progress value in getAnimationStroke before any animator sees it. Strokes move
     * slowly at the start and end of the transition and fastest near the middle.
     */
    private Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
    ArrayList<SpenObjectBase> mAnimatedStrokeList;
    /**
     * Both constructors overwrite this value; the no-argument constructor selects
     * MODE_NEAREST_POINT_MATCHING, not this default.
     */
    private int mMode = MODE_MIX;
    /**
     * Every builder appends here, and getAnimationStroke reads every entry on each frame. add only
     * appends, so several add calls layer their animators together.
     */
    private ArrayList<StrokeAnimator> mAnimatorList = new ArrayList<StrokeAnimator>();

    public SpenStrokeAnimation(int mode) {
        mMode = mode;
    }

    public SpenStrokeAnimation() {
        this(MODE_NEAREST_POINT_MATCHING);
    }

    /**
     * Builds animators for one transition. A non-empty result list is routed by mMode. A null or
     * empty result list instead makes every input stroke shrink toward the center of the input
     * bounds and vanish at half progress. The input list needs at least one stroke: its size is
     * logged, and its first stroke supplies the pen name, pressure, timestamp, size and color in
     * every builder.
     */
    public void add(ArrayList<SpenObjectStroke> inputStrokeList,
                    ArrayList<SpenObjectStroke> resultStrokeList,
                    int type) {
        if(resultStrokeList != null && resultStrokeList.size() > 0) {
            Log.d(TAG, "Add Type:" + type + " input:" + inputStrokeList.size() + " output:" + resultStrokeList.size());
            switch (mMode) {
                case MODE_NEAREST_POINT_MATCHING:
                    // A single result stroke takes every input directly. With several result
                    // strokes, each input is first assigned to the result it matches most closely.
                    if (resultStrokeList.size() == 1)
                        addConnectingAnimationStroke(inputStrokeList, resultStrokeList.get(0));
                    else
                        addNearestPointMatch(inputStrokeList,resultStrokeList);
                    break;
                case MODE_LINEAR:
                    addLinearAnimationStroke(inputStrokeList,resultStrokeList,type);
                    break;
                case MODE_DOT:
                    addDotAnimationStroke(inputStrokeList,resultStrokeList,type);
                    break;
                case MODE_MULTIDOT:
                    addMultiDotAnimationStroke(inputStrokeList,resultStrokeList,type);
                    break;
                case MODE_CIRCLE:
                    addCircleAnimationStroke(inputStrokeList,resultStrokeList,type);
                    break;
                case MODE_HORIZONTAL_LINE:
                    addHorizontalAnimationStroke(inputStrokeList,resultStrokeList,type);
                    break;
                case MODE_VERTICAL_LINE:
                    addVerticalAnimationStroke(inputStrokeList,resultStrokeList,type);
                    break;
                case MODE_DIAGONAL_LINE:
                    // Shape types 44 to 49 get the slanted middle-line projection of
                    // addVerticalHorizontal; every other type flattens onto a vertical line.
                    if((type >= 44) && (type <= 49)) {
                        addVerticalHorizontal(inputStrokeList,resultStrokeList,type);
                    }else{
                        addVerticalAnimationStroke(inputStrokeList,resultStrokeList,type);
                    }
                    break;
                case MODE_HALF_MID:
                    addHalfMidAnimationStroke(inputStrokeList,resultStrokeList,type);
                    break;
                case MODE_SAND:
                    addSandAnimationStroke(inputStrokeList,resultStrokeList,type);
                    // falls through
                case MODE_PROFILE:
                    // The loop body runs once and calls every builder in turn. Each builder
                    // records its own timing through StopWatch and Profiler, and all of their
                    // animators are added and play together.
                    for(int i = 1; i> 0; i--) {
                        addConnectingAnimationStroke(inputStrokeList, resultStrokeList.get(0));
                        addNearestPointMatch(inputStrokeList,resultStrokeList);
                        addLinearAnimationStroke(inputStrokeList,resultStrokeList,type);
                        addDotAnimationStroke(inputStrokeList,resultStrokeList,type);
                        addMultiDotAnimationStroke(inputStrokeList,resultStrokeList,type);
                        addCircleAnimationStroke(inputStrokeList,resultStrokeList,type);
                        addHorizontalAnimationStroke(inputStrokeList,resultStrokeList,type);
                        addVerticalAnimationStroke(inputStrokeList,resultStrokeList,type);
                        addVerticalHorizontal(inputStrokeList,resultStrokeList,type);
                        addHalfMidAnimationStroke(inputStrokeList,resultStrokeList,type);
                        addFadeOutAnimationStroke(inputStrokeList, type);
                    }
                    break;
                case MODE_MIX:
                default:
                    addAutoAnimationStroke(inputStrokeList,resultStrokeList,type);
                    break;
            }
        }else {
            Log.d(TAG, "Add Type:" + type + " input:" + inputStrokeList.size());
            addFadeOutAnimationStroke(inputStrokeList, type);
        }
        // In profile mode the profiler's collected events are cleared only when there was no
        // result to animate.
        if(mMode == MODE_PROFILE && (resultStrokeList == null || resultStrokeList.size()==0)) {
            Profiler.getInstance().clear();
        }

    }

    /**
     * Chooses a transition from the numeric shape type. Types 11, 13 and 17 pass through a circle.
     * Type 21 uses the two-part moon split for one or two input strokes and the center-point
     * collapse otherwise. Types 44 to 49 project onto a slanted middle line, and 78 and 80 try the
     * square-and-V split. Any other type matches points directly to the result strokes.
     */
    private void addAutoAnimationStroke(ArrayList<SpenObjectStroke> inputStrokeList,ArrayList<SpenObjectStroke> resultStrokeList,int type) {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        switch (type) {
            case 11:
            case 13:
            case 17:
                addCircleAnimationStroke(inputStrokeList,resultStrokeList,type);
                break;
            case 21:
                if(inputStrokeList.size() == 1) {
                    addMoonAnimationFor1Stroke(inputStrokeList, resultStrokeList);
                }else if(inputStrokeList.size() == 2){
                    addMoonAnimationFor2Stroke(inputStrokeList, resultStrokeList);
                }else{
                    addDotAnimationStroke(inputStrokeList,resultStrokeList,type);
                }
                break;
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
                addVerticalHorizontal(inputStrokeList, resultStrokeList,type);
                break;
            case 78:
            case 80:
                addCallOutAnimationStroke(inputStrokeList,resultStrokeList);
                break;
            default:
                if (resultStrokeList.size() == 1)
                    addConnectingAnimationStroke(inputStrokeList, resultStrokeList.get(0));
                else
                    addNearestPointMatch(inputStrokeList,resultStrokeList);
                break;
        }
        Profiler.getInstance().addCallEvent(stopWatch.stop());
    }

    /**
     * Splits both sides into two parts and animates each pair separately. The result stroke is cut
     * at its corners, which are consecutive repeated points, into a four-corner square part and a
     * three-corner V part. The inputs are split into the merged outline of all strokes but the
     * last, and the last stroke. Returns 1 when that split is made and 0 when it falls back to one
     * connecting animation. The fallback happens with one input stroke, with any corner count
     * other than seven, or when V would not start at corner 1 to 4.
     */
    private int addCallOutAnimationStroke(ArrayList<SpenObjectStroke> inputStrokeList,ArrayList<SpenObjectStroke> resultStrokeList) {
        int inputCount = inputStrokeList.size();
        if(inputCount == 1) {
            addConnectingAnimationStroke(inputStrokeList,resultStrokeList.get(0));
            return 1;
        }
        int i;
        ArrayList<PointF[]> outlineStrokeList = new ArrayList<PointF[]>();
        // All strokes except the last are joined end to end and arranged clockwise with shape type
        // 80. The result is a closed loop that starts at its top crossing and repeats that point
        // at its end.
        for(i=0; i< inputCount-1; i++) {
            outlineStrokeList.add(inputStrokeList.get(i).getPoints());
        }
        makeMergeStroke(outlineStrokeList);
        makeStrokeToClockWise(outlineStrokeList, 80);
        PointF[] inputS = outlineStrokeList.get(0);
        PointF[] inputV = inputStrokeList.get(inputCount-1).getPoints();
        PointF Vstart = inputV[0];
        PointF Vend = inputV[inputV.length-1];

        PointF []p = resultStrokeList.get(0).getPoints();
        // Working arrays are sized to the whole result stroke. The V and square parts are copied
        // into exact-length arrays once their counts are known.
        PointF []square = new PointF[resultStrokeList.get(0).getPoints().length];
        PointF []v = new PointF[resultStrokeList.get(0).getPoints().length];
        Point []vertex = new Point[resultStrokeList.get(0).getPoints().length];
        Point []vertexPoint = new Point[resultStrokeList.get(0).getPoints().length];
        int cnt=1;
        vertex[0] = new Point(0,0);
        vertexPoint[0] = new Point(0,0);

        // vertices are repeated points; compare them scaled by 1000 as integers
        p[0].x = p[0].x*1000;
        p[0].y = p[0].y*1000;

        // The first result point is always corner 0, with point index 0, whether or not it
        // repeats.
        vertex[0].x = (int)p[0].x;
        vertex[0].y = (int)p[0].y;
        // A point counts as a corner only when it equals the next point. vertexPoint[cnt].x stores
        // the point's index, not a coordinate. A corner whose scaled, truncated position matches
        // the previous corner is not counted again, so a run of three equal points yields one
        // corner. Each inspected point of p is scaled by 1000 in place and divided back
        // afterwards, so the result stroke's own points are written during the scan.
        for(i=1; i<p.length; i++){
            if((i+1>=p.length) || ( (p[i].x != p[i+1].x) || (p[i].y != p[i+1].y))) {
                continue;
            }
            vertex[cnt] = new Point(0,0);
            vertexPoint[cnt] = new Point(0,0);
            p[i].x = p[i].x*1000;
            p[i].y = p[i].y*1000;
            int tmpx = (int)p[i].x;
            int tmpy = (int)p[i].y;
            if((vertex[cnt-1].x == tmpx) && (vertex[cnt-1].y == tmpy)) {
                p[i].x = p[i].x/1000;
                p[i].y = p[i].y/1000;
            } else {
                vertex[cnt].x = (int)p[i].x;
                vertex[cnt].y = (int)p[i].y;
                vertexPoint[cnt].x = i;
                cnt++;
                p[i].x = p[i].x/1000;
                p[i].y = p[i].y/1000;
            }
        }
        p[0].x = p[0].x/1000;
        p[0].y = p[0].y/1000;

        // The window search below needs exactly seven corners; any other count falls back to a
        // single connecting animation.
        if(cnt != 7){
            addConnectingAnimationStroke(inputStrokeList,resultStrokeList.get(0));
            return 0;
        }

        float minvalue = 9999999f, value;
        int start=0, end=0;
        PointF midVertex1 = new PointF(0,0);
        PointF midVertex2 = new PointF(0,0);
        // pick the vertex window whose two diagonals have the closest midpoints
        for(i=0; i<4; i++) {
            // In a window of four consecutive corners, the midpoints of the two diagonals coincide
            // only when the corners form a parallelogram. The smallest gap therefore picks the
            // most parallelogram-like window. Corners are still in scaled-by-1000 units here,
            // which does not change which gap is smallest.
            midVertex1.x = (float)(vertex[i].x + vertex[i+2].x) / 2;
            midVertex1.y = (float)(vertex[i].y + vertex[i+2].y) / 2;
            midVertex2.x = (float)(vertex[i+1].x + vertex[i+3].x) / 2;
            midVertex2.y = (float)(vertex[i+1].y + vertex[i+3].y) / 2;
            value = getDistance(midVertex1, midVertex2);
            if(minvalue > value) {
                minvalue = value;
                start = i;
                end = i+3;
            }
        }

        // (vertex[4],vertex[6]) , (vertex[5],vertex[0])
        midVertex1.x = (vertex[4].x + vertex[6].x) / 2.0f;
        midVertex1.y = (vertex[4].y + vertex[6].y) / 2.0f;
        midVertex2.x = (vertex[5].x + vertex[0].x) / 2.0f;
        midVertex2.y = (vertex[5].y + vertex[0].y) / 2.0f;

        // The three windows that wrap past corner 6 are checked one by one. start and end keep the
        // first and last corner of the best window, with end taken modulo seven.
        value = getDistance(midVertex1, midVertex2);
        if(minvalue > value) {
            minvalue = value;
            start = 4;
            end = 0;
        }
        // (vertex[5],vertex[0]) , (vertex[6],vertex[1])
        midVertex1.x = (vertex[5].x + vertex[0].x) / 2.0f;
        midVertex1.y = (vertex[5].y + vertex[0].y) / 2.0f;
        midVertex2.x = (vertex[6].x + vertex[1].x) / 2.0f;
        midVertex2.y = (vertex[6].y + vertex[1].y) / 2.0f;

        value = getDistance(midVertex1, midVertex2);
        if(minvalue > value) {
            minvalue = value;
            start = 5;
            end = 1;
        }
        // (vertex[6],vertex[1]) , (vertex[0],vertex[2])
        midVertex1.x = (vertex[6].x + vertex[1].x) / 2.0f;
        midVertex1.y = (vertex[6].y + vertex[1].y) / 2.0f;
        midVertex2.x = (vertex[0].x + vertex[2].x) / 2.0f;
        midVertex2.y = (vertex[0].y + vertex[2].y) / 2.0f;
        value = getDistance(midVertex1, midVertex2);
        if(minvalue > value) {
            minvalue = value;
            start = 6;
            end = 2;
        }
        // The three corners outside the window form the V. start2 follows the window's last corner
        // and end2 precedes its first, with 7 wrapping to 0. Example: window 0 to 3 gives start2 4
        // and end2 6, so V runs from the point index of corner 4 to that of corner 6.
        int start2 = (end+1) % 7, end2;
        int start2point = vertexPoint[start2].x, end2point;
        if(start == 0) {
            end2 = 6;
        } else {
            end2 = start-1;
        }
        end2point = vertexPoint[end2].x;

        int mcnt=0;
        // V takes the contiguous result points from its first corner to its last, inclusive.
        for(i = start2point; i<=end2point; i++) {
            v[mcnt++] = p[i];
        }
        PointF []tmpv = new PointF[mcnt];
        for(i = 0; i < tmpv.length; i++) {
            tmpv[i] = v[i];
        }
        v =tmpv;

        mcnt = 0;
        // The square part takes the remaining points in order, wrapping from the end of the result
        // stroke back to its start. It runs from just after V around to just before it.
        for(i = end2point+1; i < p.length; i++) {
            square[mcnt++] = p[i];
        }
        for(i = 0; i < start2point; i++) {
            square[mcnt++] = p[i];
        }

        PointF []tmpsquare = new PointF[mcnt];
        for(i = 0 ; i < tmpsquare.length; i++) {
            tmpsquare[i] = square[i];
        }
        square = tmpsquare;
        // orient the input V to match the side it starts on
        PointF []backVpoints = inputV.clone();
        // Only a V starting at corner 1 to 4 is accepted. These are exactly the windows starting
        // at corner 4, 5, 6 or 0, where V does not wrap past the array end. The last input stroke
        // is reversed as needed so it runs by increasing x (1), increasing y (2), decreasing x (3)
        // or decreasing y (4).
        if(start2 == 1) {
            if(Vstart.x > Vend.x)
                backVpoints = reversePoints(inputV);
        }else if(start2 == 2) {
            if(Vstart.y > Vend.y)
                backVpoints = reversePoints(inputV);
        }else if(start2 == 3) {
            if(Vstart.x < Vend.x)
                backVpoints = reversePoints(inputV);
        }else if (start2 == 4) {
            if(Vstart.y < Vend.y)
                backVpoints = reversePoints(inputV);
        }else{
            addConnectingAnimationStroke(inputStrokeList,resultStrokeList.get(0));
            return 0;
        }

        // rotate the input square so it starts nearest to the middle of the result V
        PointF midvp = new PointF(0,0);
        midvp.x = (v[0].x + v[v.length-1].x)/2;
        midvp.y = (v[0].y + v[v.length-1].y)/2;
        int svIndex=0;
        value = 9999999f;
        float value2;
        for(i = 0; i<inputS.length; i++) {
            value2 = getDistance(midvp,inputS[i]);

            if(value2 < value){
                value = value2;
                svIndex = i;
            }
        }
        // The outline point nearest the midpoint of V's two ends becomes the new first point. The
        // two copies rotate the array so that point leads and the order is kept.
        int sq=0;
        PointF []backinputS= new PointF[inputS.length];
        for(i = svIndex; i<inputS.length; i++) {
            backinputS[sq++] = inputS[i];
        }
        for(i = 0; i < svIndex; i++) {
            backinputS[sq++] = inputS[i];
        }

        ArrayList<PointF[]> input = new ArrayList<PointF[]>();
        input.add(backinputS);
        input.add(backVpoints);
        ArrayList<PointF[]> out = new ArrayList<PointF[]>();
        out.add(square);
        out.add(v);
        // adjustPointCount stretches the shorter array of each pair. After it, each input array
        // has as many points as its output partner.
        adjustPointCount(input,out);

        int pointcnt;
        // One pressure array and one timestamp array are shared by both animators. Each is sized
        // to cover at least both parts together, and every entry copies the first input stroke's
        // first pressure and timestamp.
        if(p.length >= out.get(0).length + out.get(1).length) {
            pointcnt = p.length;
        } else  {
            pointcnt = (out.get(0).length) + (out.get(1).length);
        }

        String penName = inputStrokeList.get(0).getPenName();
        float initPressure = inputStrokeList.get(0).getPressures()[0];
        int initTimeStamp = inputStrokeList.get(0).getTimeStamps()[0];
        float penSize = inputStrokeList.get(0).getPenSize();
        int color = inputStrokeList.get(0).getColor();
        float []pressures = new float[pointcnt];
        int []timestamps = new int[pointcnt];
        for(i = 0 ; i< pointcnt; i++){
            pressures[i] = initPressure;
            timestamps[i] = initTimeStamp;
        }
        // Both parts run together over the whole progress range.
        StrokeAnimator animator = new StrokeAnimator(penName, input.get(0), out.get(0), pressures, timestamps, penSize, color, 0, 1);
        mAnimatorList.add(animator);
        animator = new StrokeAnimator(penName, input.get(1), out.get(1), pressures, timestamps, penSize, color, 0, 1);
        mAnimatorList.add(animator);
        return 1;

    }

    /**
     * Cuts the result stroke into two parts at its far point and pairs each part with one of the
     * two input strokes. sortOutInLine orders the inputs, and each input is turned so its first
     * point is nearer the first point of its part.
     */
    private void addMoonAnimationFor2Stroke(ArrayList<SpenObjectStroke> inputStrokeList,
                                    ArrayList<SpenObjectStroke> resultStrokeList) {
        PointF []inputVStrokePoint1 = inputStrokeList.get(0).getPoints();
        PointF []inputVStrokePoint2 = inputStrokeList.get(1).getPoints();
        PointF []p = resultStrokeList.get(0).getPoints();
        int rcnt = p.length;
        int i;
        float value;

        // split the result at the point farthest from its start
        int max_distancei = 0;
        float max_distance = 0;
        // The loop measures p[i+1] from p[0] but records i, so the cut falls one point before the
        // farthest point. Example: if p[5] is farthest, max_distancei is 4, res holds p[0] to p[4]
        // and res2 starts at p[5]. With two or fewer points the cut stays at 0.
        for(i = 1; i< rcnt-1; i++) {
            value = getDistance(p[0],p[i+1]);
            if(max_distance < value) {
                max_distance = value;
                max_distancei = i;
            }
        }

        PointF []res = new PointF[max_distancei+1];
        // New PointF objects are made, so res and res2 share no point objects with the result
        // stroke.
        for(i = 0; i <= max_distancei; i++){
            res[i] = new PointF(0,0);
            res[i].x = p[i].x;
            res[i].y = p[i].y;
        }

        int cnt = 0;
        PointF []res2 = new PointF[rcnt-max_distancei-1];
        for(i = max_distancei+1; i < rcnt; i++){
            res2[cnt] = new PointF(0,0);
            res2[cnt].x = p[i].x;
            res2[cnt].y = p[i].y;
            cnt++;
        }

        // sortOutInLine may reverse the first input array in place before ordering the pair.
        ArrayList<PointF[]> input = sortOutInLine(inputVStrokePoint1,inputVStrokePoint2);
        ArrayList<PointF[]> out = new ArrayList<PointF[]>();
        out.add(res);
        out.add(res2);


        setDirectionStroke(input.get(0),out.get(0));
        setDirectionStroke(input.get(1),out.get(1));
        adjustPointCount(input,out);

        int pointcnt = out.get(0).length + out.get(1).length;

        String penName = inputStrokeList.get(0).getPenName();
        float initPressure = inputStrokeList.get(0).getPressures()[0];
        int initTimeStamp = inputStrokeList.get(0).getTimeStamps()[0];
        float penSize = inputStrokeList.get(0).getPenSize();
        int color = inputStrokeList.get(0).getColor();
        float []pressures = new float[pointcnt];
        int []timestamps = new int[pointcnt];
        for(i = 0 ; i< pointcnt; i++){
            pressures[i] = initPressure;
            timestamps[i] = initTimeStamp;
        }
        StrokeAnimator animator = new StrokeAnimator(penName, input.get(0), out.get(0), pressures, timestamps, penSize, color, 0, 1);
        mAnimatorList.add(animator);
        animator = new StrokeAnimator(penName, input.get(1), out.get(1), pressures, timestamps, penSize, color, 0, 1);
        mAnimatorList.add(animator);
    }

    /**
     * Cuts the result stroke the same way as the two-stroke case, but first cuts the single input
     * stroke in two. The chord from p[0] to the cut point and its perpendicular bisector decide
     * where the input is cut. Only input points on the other side of the bisector from the input's
     * first point are considered. Among them, a point on the opposite side of the chord from the
     * result's middle point with the greatest squared distance to the chord is preferred. Failing
     * that, the same-side point nearest the chord is used.
     */
    private void addMoonAnimationFor1Stroke(ArrayList<SpenObjectStroke> inputStrokeList,
                                    ArrayList<SpenObjectStroke> resultStrokeList) {
        PointF []p = resultStrokeList.get(0).getPoints();
        PointF []inputVStrokePoint = inputStrokeList.get(0).getPoints();
        int rcnt = p.length;
        Line line,sline;
        int i;
        float value, minvalue=9999999f, maxvalue=-9999999f;

        // split the result at the point farthest from its start
        int max_distancei = 0;
        float max_distance = 0;
        for(i = 1; i< rcnt-1; i++) {
            value = getDistance(p[0],p[i+1]);
            if(max_distance < value) {
                max_distance = value;
                max_distancei = i;
            }
        }

        PointF []res = new PointF[max_distancei+1];
        for(i = 0; i <= max_distancei; i++){
            res[i] = new PointF(0,0);
            res[i].x = p[i].x;
            res[i].y = p[i].y;
        }

        int cnt = 0;
        PointF []res2 = new PointF[rcnt-max_distancei-1];
        for(i = max_distancei+1; i < rcnt; i++){
            res2[cnt] = new PointF(0,0);
            res2[cnt].x = p[i].x;
            res2[cnt].y = p[i].y;
            cnt++;
        }

        // line is y = mA*x + mB through the first result point and the cut point. dir records, by
        // the sign of mA*x + mB - y, on which side lies the result point at half the cut index.
        line = new Line(p[0], p[max_distancei]);
        int dir=0;
        if((line.mA*p[max_distancei/2].x + line.mB - p[max_distancei/2].y)>=0)
            dir = 0;
        else
            dir = 1;
        PointF midline = new PointF(0,0);
        midline.x = (p[0].x + p[max_distancei].x)/2;
        midline.y = (p[0].y + p[max_distancei].y)/2;

        // sline is the perpendicular through the chord's midpoint, with slope -1/mA. sdir records
        // on which side of it the input stroke starts.
        sline = new Line(-1*(1/line.mA),midline);
        PointF sp = inputVStrokePoint[0];
        int sdir=0;

        if((sline.mA*sp.x + sline.mB - sp.y)>=0)
            sdir = 0;
        else
            sdir = 1;

        int spoint=0, epoint=0;
        // Only points past the bisector from the input's start are considered. For dir 0, a
        // negative chord sign means the side opposite the result's middle point ('down'), which
        // feeds the largest-distance search into epoint. The other side ('up') feeds the
        // smallest-distance search into spoint. For dir 1 the sign test is flipped. Distances are
        // squared and come from getOrthogonalDistance.
        for(i = 1; i < inputVStrokePoint.length; i++) {
            PointF p2 = inputVStrokePoint[i];
            if(sdir==0) {
                if(sline.mA*p2.x + sline.mB - p2.y < 0) {
                    float value2 = (line.mA*p2.x + line.mB - p2.y);
                    if(dir==0) {
                        float value3 = line.getOrthogonalDistance(p2);
                        if(value2 < 0) {
                            //down
                            if(value3 > maxvalue) {
                                maxvalue = value3;
                                epoint = i;
                            }
                        } else {
                            //up
                            if(value3 < minvalue) {
                                minvalue = value3;
                                spoint = i;
                            }
                        }
                    }  else {
                        float value3 = line.getOrthogonalDistance(p2);
                        if(value2 > 0) {
                            //down
                            if(value3 > maxvalue) {
                                maxvalue = value3;
                                epoint = i;
                            }
                        } else {
                            //up
                            if(value3 < minvalue) {
                                minvalue = value3;
                                spoint = i;
                            }
                        }
                    }
                }
            }else {
                if(sline.mA*p2.x + sline.mB - p2.y > 0) {
                    float value2 = (line.mA*p2.x + line.mB - p2.y);
                    if(dir==0) {
                        float value3 = line.getOrthogonalDistance(p2);
                        if(value2 < 0) {
                            //down
                            if(value3 > maxvalue) {
                                maxvalue = value3;
                                epoint = i;
                            }
                        } else {
                            //up
                            if(value3 < minvalue) {
                                minvalue = value3;
                                spoint = i;
                            }
                        }
                    }  else {
                        float value3 = line.getOrthogonalDistance(p2);
                        if(value2 > 0) {
                            //down
                            if(value3 > maxvalue) {
                                maxvalue = value3;
                                epoint = i;
                            }
                        } else {
                            //up
                            if(value3 < minvalue) {
                                minvalue = value3;
                                spoint = i;
                            }
                        }
                    }
                }
            }
        }

        // If maxvalue still holds its seed, no 'down' point was found, and the 'up' candidate
        // becomes the cut. Both indices default to 0 when nothing qualifies, which leaves the
        // first part with only the first point.
        int sv_mid = maxvalue == -9999999f ? spoint : epoint;
        PointF []tmpinputVStrokePoint = new PointF[sv_mid+1];
        for(i = 0; i <= sv_mid; i++){
            tmpinputVStrokePoint[i] = new PointF(0,0);
            tmpinputVStrokePoint[i].x = inputVStrokePoint[i].x;
            tmpinputVStrokePoint[i].y = inputVStrokePoint[i].y;
        }

        cnt=0;
        // The second input part takes every point after the cut. New PointF objects keep both
        // parts separate from the input stroke.
        PointF []tmpinputVStrokePoint2 = new PointF[inputVStrokePoint.length-sv_mid-1];
        for(i = sv_mid+1; i < inputVStrokePoint.length; i++) {
            tmpinputVStrokePoint2[cnt] = new PointF(0,0);
            tmpinputVStrokePoint2[cnt].x = inputVStrokePoint[i].x;
            tmpinputVStrokePoint2[cnt].y = inputVStrokePoint[i].y;
            cnt++;
        }

        ArrayList<PointF[]> input = sortOutInLine(tmpinputVStrokePoint,tmpinputVStrokePoint2);
        ArrayList<PointF[]> out = new ArrayList<PointF[]>();
        out.add(res);
        out.add(res2);

        setDirectionStroke(input.get(0),out.get(0));
        setDirectionStroke(input.get(1),out.get(1));
        adjustPointCount(input,out);

        String penName = inputStrokeList.get(0).getPenName();
        float initPressure = inputStrokeList.get(0).getPressures()[0];
        int initTimeStamp = inputStrokeList.get(0).getTimeStamps()[0];
        float penSize = inputStrokeList.get(0).getPenSize();
        int color = inputStrokeList.get(0).getColor();
        // The pressure and timestamp arrays cover both stretched parts together and are shared by
        // the two animators.
        float []pressures = new float[out.get(0).length+out.get(1).length];
        int []timestamps = new int[out.get(0).length+out.get(1).length];
        for(i = 0 ; i< out.get(0).length+out.get(1).length; i++){
            pressures[i] = initPressure;
            timestamps[i] = initTimeStamp;
        }
        StrokeAnimator animator = new StrokeAnimator(penName, input.get(0), out.get(0), pressures, timestamps, penSize, color, 0, 1);
        mAnimatorList.add(animator);
        animator = new StrokeAnimator(penName, input.get(1), out.get(1), pressures, timestamps, penSize, color, 0, 1);
        mAnimatorList.add(animator);
    }

    /**
     * Used when nothing replaces the inputs. Each input array, sorted by point count, moves to the
     * center of the inputs' bounding box during the first half of the progress. The animator's
     * window ends at 0.5, so it returns null after that and the strokes vanish at the halfway
     * point.
     */
    private void addFadeOutAnimationStroke(ArrayList<SpenObjectStroke> inputStrokeList,
                                           int shapeType) {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        ArrayList<PointF[]> inputStroke =  getSortedStroke(inputStrokeList);

        String penName = inputStrokeList.get(0).getPenName();
        float pressure = inputStrokeList.get(0).getPressures()[0];
        int timeStamp = inputStrokeList.get(0).getTimeStamps()[0];
        float penSize = inputStrokeList.get(0).getPenSize();
        int color = inputStrokeList.get(0).getColor();

        // With only the input list given, getMidPoint returns the middle of the inputs' x range,
        // then of their y range. Example: x from 10 to 90 gives 50.
        float setx = getMidPoint(inputStroke,null,0);
        float sety = getMidPoint(inputStroke,null,1);

        for (int strokeIndex=0; strokeIndex<inputStroke.size(); strokeIndex++) {
            PointF[] startPoints = inputStroke.get(strokeIndex);
            PointF[] midPoints = setMidPoints(startPoints,setx,sety,2);
            float[] pressures = new float[startPoints.length];
            int[] timestamps = new int[startPoints.length];
            for (int i = 0; i < startPoints.length; i++) {
                pressures[i] = pressure;
                timestamps[i] = timeStamp;
            }
            StrokeAnimator animator = new StrokeAnimator(penName, startPoints, midPoints, pressures, timestamps, penSize, color,
                    0f, 0.5f);
            mAnimatorList.add(animator);
        }
        Profiler.getInstance().addCallEvent(stopWatch.stop());

    }

    /**
     * Morphs each input straight into a result over the whole progress. With several result
     * strokes, the stroke counts are evened out with point-like strokes; with one, all inputs are
     * merged into one array. Both sides are then rotated to a shared clockwise start and stretched
     * to equal lengths, so point i of an input moves to point i of its partner.
     */
    private void addLinearAnimationStroke(ArrayList<SpenObjectStroke> inputStrokeList,
                                          ArrayList<SpenObjectStroke> resultStrokeList,
                                          int shapeType) {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        ArrayList<PointF[]> inputVStrokePoints = getSortedStroke(inputStrokeList);
        ArrayList<PointF[]> outputVStrokePoints = getSortedStroke(resultStrokeList);

        if(resultStrokeList.size() > 1){
            adjustStrokeCount(inputVStrokePoints,outputVStrokePoints);
        }else{
            makeMergeStroke(inputVStrokePoints);
        }
        // The clockwise arrangement must come before adjustPointCount. It rebuilds each array,
        // adding a closing point for non-zero shape types, and so changes the lengths that get
        // matched.
        makeStrokeToClockWise(inputVStrokePoints,shapeType);
        makeStrokeToClockWise(outputVStrokePoints,shapeType);
        adjustPointCount(inputVStrokePoints,outputVStrokePoints);

        String penName = inputStrokeList.get(0).getPenName();
        float pressure = inputStrokeList.get(0).getPressures()[0];
        int timeStamp = inputStrokeList.get(0).getTimeStamps()[0];
        float penSize = inputStrokeList.get(0).getPenSize();
        int color = inputStrokeList.get(0).getColor();

        for (int strokeIndex=0; strokeIndex<inputVStrokePoints.size(); strokeIndex++) {
            PointF[] startPoints = inputVStrokePoints.get(strokeIndex);
            PointF[] endPoints = outputVStrokePoints.get(strokeIndex);
            float[] pressures = new float[startPoints.length];
            int[] timestamps = new int[startPoints.length];
            for (int i = 0; i < startPoints.length; i++) {
                pressures[i] = pressure;
                timestamps[i] = timeStamp;
            }
            StrokeAnimator animator = new StrokeAnimator(penName, startPoints, endPoints, pressures, timestamps, penSize, color,0f,1f);
            mAnimatorList.add(animator);
        }
        Profiler.getInstance().addCallEvent(stopWatch.stop());
    }

    /**
     * Works like the linear morph, but each pair passes a halfway figure at 0.5 progress. That
     * figure is the point-by-point average of the two arrays, pulled 30% toward the center of all
     * those averages.
     */
    private void addHalfMidAnimationStroke(ArrayList<SpenObjectStroke> inputStrokeList,
                                           ArrayList<SpenObjectStroke> resultStrokeList,
                                           int shapeType) {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        ArrayList<PointF[]> inputVStrokePoints = getSortedStroke(inputStrokeList);
        ArrayList<PointF[]> outputVStrokePoints = getSortedStroke(resultStrokeList);
        ArrayList<PointF[]> midPointList = new ArrayList<PointF[]>();

        if(resultStrokeList.size() > 1){
            adjustStrokeCount(inputVStrokePoints,outputVStrokePoints);
        }else{
            makeMergeStroke(inputVStrokePoints);
        }
        makeStrokeToClockWise(inputVStrokePoints,shapeType);
        makeStrokeToClockWise(outputVStrokePoints,shapeType);
        adjustPointCount(inputVStrokePoints,outputVStrokePoints);

        String penName = inputStrokeList.get(0).getPenName();
        float pressure = inputStrokeList.get(0).getPressures()[0];
        int timeStamp = inputStrokeList.get(0).getTimeStamps()[0];
        float penSize = inputStrokeList.get(0).getPenSize();
        int color = inputStrokeList.get(0).getColor();

        for (int strokeIndex=0; strokeIndex<inputVStrokePoints.size(); strokeIndex++) {
            PointF[] startPoints = inputVStrokePoints.get(strokeIndex);
            PointF[] endPoints = outputVStrokePoints.get(strokeIndex);
            PointF[] midPoints = new PointF[startPoints.length];
            for (int i = 0; i < startPoints.length; i++) {
                midPoints[i] = new PointF(0,0);
                midPoints[i].x = (startPoints[i].x + endPoints[i].x)/2.0f;
                midPoints[i].y = (startPoints[i].y + endPoints[i].y)/2.0f;
            }
            midPointList.add(midPoints);
        }
        float setx = getMidPoint(midPointList,null,0);
        float sety = getMidPoint(midPointList,null,1);
        for (int strokeIndex=0; strokeIndex<midPointList.size(); strokeIndex++) {
            PointF[] startPoints = inputVStrokePoints.get(strokeIndex);
            PointF[] endPoints = outputVStrokePoints.get(strokeIndex);
            PointF[] midPoints = midPointList.get(strokeIndex);
            // pull the mid points 30% toward the center
            for (int i = 0; i < midPoints.length; i++) {
                // Example: a mid point (100, 100) with center (200, 0) becomes (130, 70).
                midPoints[i].x = (midPoints[i].x * 7.0f + 3.0f * setx) / 10.0f;
                midPoints[i].y = (midPoints[i].y * 7.0f + 3.0f * sety) / 10.0f;
            }
            float[] pressures = new float[startPoints.length];
            int[] timestamps = new int[startPoints.length];
            for (int i = 0; i < startPoints.length; i++) {
                pressures[i] = pressure;
                timestamps[i] = timeStamp;
            }
            // The same midPoints array ends the first animator and starts the second, so each
            // stroke continues from exactly where it stopped.
            StrokeAnimator animator = new StrokeAnimator(penName, startPoints, midPoints, pressures, timestamps, penSize, color,
                    0f, 0.5f);
            mAnimatorList.add(animator);
            animator = new StrokeAnimator(penName, midPoints, endPoints, pressures, timestamps, penSize, color,
                    0.5f, 1f);
            mAnimatorList.add(animator);
        }
        Profiler.getInstance().addCallEvent(stopWatch.stop());
    }

    /**
     * Two-phase morph through a single point. Every input collapses to the center of the inputs'
     * bounding box by 0.5, then every result grows out of that point. The collapsed arrays take
     * the input lengths, which equal the result lengths after adjustPointCount.
     */
    private void addDotAnimationStroke(ArrayList<SpenObjectStroke> inputStrokeList,
                                       ArrayList<SpenObjectStroke> resultStrokeList,
                                       int shapeType) {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        ArrayList<PointF[]> inputVStrokePoints = getSortedStroke(inputStrokeList);
        ArrayList<PointF[]> outputVStrokePoints = getSortedStroke(resultStrokeList);

        if(resultStrokeList.size() > 1){
            adjustStrokeCount(inputVStrokePoints,outputVStrokePoints);
        }else{
            makeMergeStroke(inputVStrokePoints);
        }
        makeStrokeToClockWise(inputVStrokePoints,shapeType);
        makeStrokeToClockWise(outputVStrokePoints,shapeType);
        adjustPointCount(inputVStrokePoints,outputVStrokePoints);

        String penName = inputStrokeList.get(0).getPenName();
        float pressure = inputStrokeList.get(0).getPressures()[0];
        int timeStamp = inputStrokeList.get(0).getTimeStamps()[0];
        float penSize = inputStrokeList.get(0).getPenSize();
        int color = inputStrokeList.get(0).getColor();

        float setx = getMidPoint(inputVStrokePoints,null,0);
        float sety = getMidPoint(inputVStrokePoints,null,1);

        for (int strokeIndex=0; strokeIndex<inputVStrokePoints.size(); strokeIndex++) {
            PointF[] startPoints = inputVStrokePoints.get(strokeIndex);
            PointF[] endPoints = outputVStrokePoints.get(strokeIndex);
            // setMidPoints with flag 2 fills every entry with the same center coordinates.
            PointF[] midPoints = setMidPoints(startPoints,setx,sety,2);
            float[] pressures = new float[startPoints.length];
            int[] timestamps = new int[startPoints.length];
            for (int i = 0; i < startPoints.length; i++) {
                pressures[i] = pressure;
                timestamps[i] = timeStamp;
            }
            StrokeAnimator animator = new StrokeAnimator(penName, startPoints, midPoints, pressures, timestamps, penSize, color,
                    0f, 0.5f);
            mAnimatorList.add(animator);
            animator = new StrokeAnimator(penName, midPoints, endPoints, pressures, timestamps, penSize, color,
                    0.5f, 1f);
            mAnimatorList.add(animator);
        }

        Profiler.getInstance().addCallEvent(stopWatch.stop());
    }

    /**
     * Works like the dot morph, but each stroke collapses to the center of its own bounding box
     * rather than a shared one. Separate parts therefore shrink and grow in place.
     */
    private void addMultiDotAnimationStroke(ArrayList<SpenObjectStroke> inputStrokeList,
                                            ArrayList<SpenObjectStroke> resultStrokeList,
                                            int shapeType) {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        ArrayList<PointF[]> inputVStrokePoints = getSortedStroke(inputStrokeList);
        ArrayList<PointF[]> outputVStrokePoints = getSortedStroke(resultStrokeList);

        if(resultStrokeList.size() > 1){
            adjustStrokeCount(inputVStrokePoints,outputVStrokePoints);
        }else{
            makeMergeStroke(inputVStrokePoints);
        }
        makeStrokeToClockWise(inputVStrokePoints,shapeType);
        makeStrokeToClockWise(outputVStrokePoints,shapeType);
        adjustPointCount(inputVStrokePoints,outputVStrokePoints);

        String penName = inputStrokeList.get(0).getPenName();
        float pressure = inputStrokeList.get(0).getPressures()[0];
        int timeStamp = inputStrokeList.get(0).getTimeStamps()[0];
        float penSize = inputStrokeList.get(0).getPenSize();
        int color = inputStrokeList.get(0).getColor();

        for (int strokeIndex=0; strokeIndex<inputVStrokePoints.size(); strokeIndex++) {
            PointF[] startPoints = inputVStrokePoints.get(strokeIndex);
            PointF[] endPoints = outputVStrokePoints.get(strokeIndex);
            PointF[] midPoints = new PointF[startPoints.length];

            // The box is seeded from the first point and widened by the rest, so a one-point
            // stroke gives that point as its center.
            float maxx=startPoints[0].x,minx=startPoints[0].x, maxy=startPoints[0].y,miny=startPoints[0].y;
            for(int i=0; i<startPoints.length-1; i++) {
                PointF point = startPoints[i+1];
                if(point.x < minx) minx = point.x;
                if(point.x > maxx) maxx = point.x;
                if(point.y < miny) miny = point.y;
                if(point.y > maxy) maxy = point.y;
            }

            float setx = (maxx+minx)/2;
            float sety = (maxy+miny)/2;

            for (int i = 0; i < startPoints.length; i++) {
                midPoints[i] = new PointF(0,0);
                midPoints[i].x = setx;
                midPoints[i].y = sety;

            }
            float[] pressures = new float[startPoints.length];
            int[] timestamps = new int[startPoints.length];
            for (int i = 0; i < startPoints.length; i++) {
                pressures[i] = pressure;
                timestamps[i] = timeStamp;
            }
            StrokeAnimator animator = new StrokeAnimator(penName, startPoints, midPoints, pressures, timestamps, penSize, color,
                    0f, 0.5f);
            mAnimatorList.add(animator);
            animator = new StrokeAnimator(penName, midPoints, endPoints, pressures, timestamps, penSize, color,
                    0.5f, 1f);
            mAnimatorList.add(animator);
        }

        Profiler.getInstance().addCallEvent(stopWatch.stop());
    }

    /**
     * Morph for shape types 44 to 49 through a slanted middle line. The first side of the result
     * that is neither vertical nor horizontal gives slope a and intercept b, and a later side
     * gives intercept b2. The line of slope a with intercept midway between b and b2 is the
     * halfway figure. Inputs are projected onto it in the first half, and the projected result
     * points spread back to the result in the second. Returns 0 on every path.
     */
    private int addVerticalHorizontal(ArrayList<SpenObjectStroke> inputStrokeList, ArrayList<SpenObjectStroke> resultStrokeList,int shapeType) {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        String tag = "tag";
        PointF []p = resultStrokeList.get(0).getPoints();
        for(int l=0;l<p.length; l++)
            Log.d(tag,"x : "+p[l].x + ", y : "+p[l].y);

        float a,b = 0;
        int i = 1;
        float tmp=0,tmp2=0;
        int sameX=0;
        int sameY=0;
        // find the slope of the first side that is neither vertical nor horizontal
        while(true) {
            // The scan starts at point 1. Each segment with near-zero x change (within 0.001,
            // which includes repeated points) counts in sameX, and each with near-zero y change
            // counts in sameY. Once either count reaches two, the next such segment ends the
            // search with slope 9999999 if sameX reached two, else 0. The first segment with both
            // changes non-zero gives the slope and intercept directly.
            tmp = (p[i].y - p[i+1].y);
            tmp2 = (p[i].x - p[i+1].x);
            if(tmp2 <= 0.001 && tmp2 > -0.001) {
                if(sameX >= 2){
                    a = 9999999f;
                } else if (sameY >= 2) {
                    a = 0;
                } else {
                    sameX++;
                    i++;
                    continue;
                }
            } else if(tmp <= 0.001 && tmp > -0.001) {
                if(sameX >= 2){
                    a = 9999999f;
                } else if (sameY >= 2) {
                    a = 0;
                } else {
                    sameY++;
                    i++;
                    continue;
                }
            } else {
                a = tmp / tmp2;
                b = p[i].y - p[i].x*a;
            }
            break;
        }

        // Axis-aligned results use the plain vertical or horizontal morph instead.
        if(a == 9999999f) {
            addVerticalAnimationStroke(inputStrokeList,resultStrokeList,shapeType);
            return 0;
        }
        if(a == 0) {
            addHorizontalAnimationStroke(inputStrokeList,resultStrokeList,shapeType);
            return 0;
        }

        // Starting just past the slope segment, repeated-point pairs are counted until two (types
        // 44 to 47) or five (types 48 and 49) have been seen. The segment starting at the second
        // point of the last counted pair gives a2 and b2. Any other type falls back to the
        // vertical morph.
        int c = 0;
        i++;
        if((shapeType >= 44) && (shapeType <= 47)) {
            int maxpointcnt = 2;
            while(c<maxpointcnt) {
                if((p[i].y == p[i+1].y) && (p[i].x == p[i+1].x)) {
                    c++;
                    if(c == maxpointcnt)
                        break;
                }
                i++;
            }
        }else if(shapeType == 48 || shapeType == 49) {
            int maxpointcnt = 5;
            while(c<maxpointcnt) {
                if((p[i].y == p[i+1].y) && (p[i].x == p[i+1].x)) {
                    c++;
                    if(c == maxpointcnt)
                        break;
                }
                i++;
            }
        }else{
            addVerticalAnimationStroke(inputStrokeList,resultStrokeList,shapeType);
            return 0;
        }
        i++;
        tmp = (p[i].y - p[i+1].y);
        tmp2 = (p[i].x - p[i+1].x);
        float a2 = (tmp) / (tmp2);
        float b2 = p[i].y - p[i].x*a2;

        float mid_b = (b + b2)/2;
        if(mid_b == 0) {
            mid_b = 1;
        }

        // Each result point is moved to its perpendicular foot on the middle line. These feet are
        // where the second-phase animator starts.
        PointF []midXY = new PointF[p.length];
        for(i=0; i<p.length; i++) {
            Line line = new Line(a,mid_b);
            midXY[i] = line.getOrthogonalPoints(p[i]);
            Log.d(tag,"mid_x : "+ midXY[i].x +", mid_y : "+midXY[i].y);
        }

        String penName = inputStrokeList.get(0).getPenName();

        float initPressure = inputStrokeList.get(0).getPressures()[0];
        int initTimeStamp = inputStrokeList.get(0).getTimeStamps()[0];
        float penSize = inputStrokeList.get(0).getPenSize();
        int color = inputStrokeList.get(0).getColor();

        // Input strokes are used unsorted and with their own point counts, one first-phase
        // animator each.
        for(i=0; i<inputStrokeList.size(); i++) {
            PointF[] end = inputStrokeList.get(i).getPoints();
            PointF[] start_mid = new PointF[end.length];
            // This inlines the perpendicular-foot formula of Line.getOrthogonalPoints. The
            // perpendicular through the input point has intercept y + x/a, and it meets y = a*x +
            // mid_b at x = (temp_b - mid_b)/(a + 1/a). Example: a 1, mid_b 0 and point (2, 0) give
            // (1, 1).
            for(int j=0; j< start_mid.length; j++) {
                start_mid[j] = new PointF(0,0);

                float temp_b = end[j].y + end[j].x / a;
                start_mid[j].x = (temp_b - mid_b)/(a+1/a);
                start_mid[j].y = a * start_mid[j].x + mid_b;

            }
            float []pressures = new float[end.length];
            int []timestamps = new int[end.length];
            for(int j = 0 ; j < end.length ; j++) {
                pressures[j] = initPressure;
                timestamps[j] = initTimeStamp;
            }
            StrokeAnimator animator = new StrokeAnimator(penName, end, start_mid, pressures, timestamps, penSize, color,
                    0f, 0.5f);
            mAnimatorList.add(animator);
        }
            // One animator spreads the whole result stroke out of its projection during the second
            // half.
            float []pressures = new float[p.length];
            int []timestamps = new int[p.length];
            for(int j = 0; j< p.length; j++){
                pressures[j] = initPressure;
                timestamps[j] = initTimeStamp;
            }
            StrokeAnimator animator = new StrokeAnimator(penName, midXY, p, pressures, timestamps, penSize, color,
                    0.5f, 1f);
            mAnimatorList.add(animator);

        Profiler.getInstance().addCallEvent(stopWatch.stop());
        return 0;
    }

    /**
     * Two-phase morph through a vertical line at the middle of the results' x range. Each input
     * keeps its y values while its x values move to that line by 0.5. Each result stroke then
     * starts on the same line with its own y values and spreads back out. Inputs and results are
     * not paired, so their counts and lengths need not match. The first loop only logs points that
     * equal their successor.
     */
    private void addVerticalAnimationStroke(ArrayList<SpenObjectStroke> inputStrokeList,
                                            ArrayList<SpenObjectStroke> resultStrokeList,
                                            int shapeType) {
        String tag = "tag";
        PointF []p = resultStrokeList.get(0).getPoints();
        for(int l=0;l<p.length; l++) {
            if ((l + 1 >= p.length) || ((p[l].x != p[l + 1].x) || (p[l].y != p[l + 1].y))) continue;
            Log.d(tag, "x : " + p[l].x + ", y : " + p[l].y);
            Log.d(tag, "x2 : " + p[l + 1].x + ", y2 : " + p[l + 1].y);
        }

        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        ArrayList<PointF[]> inputVStrokePoints = getSortedStroke(inputStrokeList);
        ArrayList<PointF[]> outputVStrokePoints = getSortedStroke(resultStrokeList);

        String penName = inputStrokeList.get(0).getPenName();
        float pressure = inputStrokeList.get(0).getPressures()[0];
        int timeStamp = inputStrokeList.get(0).getTimeStamps()[0];
        float penSize = inputStrokeList.get(0).getPenSize();
        int color = inputStrokeList.get(0).getColor();

        // With only the result list given, getMidPoint returns the middle of the results' x range.
        float setx = getMidPoint(null,outputVStrokePoints,0);

        ArrayList<PointF[]> midPointList = new ArrayList<PointF[]>();
        for (int strokeIndex=0; strokeIndex<inputVStrokePoints.size(); strokeIndex++) {
            midPointList.add(strokeIndex, setMidPoints(inputVStrokePoints.get(strokeIndex),setx,0,0));
        }
        for (int strokeIndex=0; strokeIndex<inputVStrokePoints.size(); strokeIndex++) {
            PointF[] startPoints = inputVStrokePoints.get(strokeIndex);
            PointF[] midPoints = midPointList.get(strokeIndex);
            float[] pressures = new float[startPoints.length];
            int[] timestamps = new int[startPoints.length];
            for (int i = 0; i < startPoints.length; i++) {
                pressures[i] = pressure;
                timestamps[i] = timeStamp;
            }

            StrokeAnimator animator = new StrokeAnimator(penName, startPoints, midPoints, pressures, timestamps, penSize, color,
                    0f, 0.5f);
            mAnimatorList.add(animator);
        }

        midPointList = new ArrayList<PointF[]>();
        for (int strokeIndex=0; strokeIndex<outputVStrokePoints.size(); strokeIndex++) {
            midPointList.add(strokeIndex, setMidPoints(outputVStrokePoints.get(strokeIndex),setx,0,0));
        }
        for (int strokeIndex=0; strokeIndex<midPointList.size(); strokeIndex++) {
            PointF[] midPoints = midPointList.get(strokeIndex);
            PointF[] endPoints = outputVStrokePoints.get(strokeIndex);

            float[] pressures = new float[midPoints.length];
            int[] timestamps = new int[midPoints.length];
            for (int i = 0; i < midPoints.length; i++) {
                pressures[i] = pressure;
                timestamps[i] = timeStamp;
            }

            StrokeAnimator animator = new StrokeAnimator(penName, midPoints, endPoints, pressures, timestamps, penSize, color,
                    0.5f, 1f);
            mAnimatorList.add(animator);
        }
        Profiler.getInstance().addCallEvent(stopWatch.stop());
    }

    /**
     * Mirrors the vertical morph. Strokes gather on a horizontal line at the middle of the
     * results' y range, keeping their x values, and the results spread out from it.
     */
    private void addHorizontalAnimationStroke(ArrayList<SpenObjectStroke> inputStrokeList,
                                              ArrayList<SpenObjectStroke> resultStrokeList,
                                              int shapeType) {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        ArrayList<PointF[]> inputVStrokePoints = getSortedStroke(inputStrokeList);
        ArrayList<PointF[]> outputVStrokePoints = getSortedStroke(resultStrokeList);

        String penName = inputStrokeList.get(0).getPenName();
        float pressure = inputStrokeList.get(0).getPressures()[0];
        int timeStamp = inputStrokeList.get(0).getTimeStamps()[0];
        float penSize = inputStrokeList.get(0).getPenSize();
        int color = inputStrokeList.get(0).getColor();
        float sety = getMidPoint(null,outputVStrokePoints,1);

        ArrayList<PointF[]> midPointList = new ArrayList<PointF[]>();
        for (int strokeIndex=0; strokeIndex<inputVStrokePoints.size(); strokeIndex++) {
            midPointList.add(strokeIndex, setMidPoints(inputVStrokePoints.get(strokeIndex),0,sety,1));
        }
        for (int strokeIndex=0; strokeIndex<inputVStrokePoints.size(); strokeIndex++) {
            PointF[] startPoints = inputVStrokePoints.get(strokeIndex);
            PointF[] midPoints = midPointList.get(strokeIndex);
            float[] pressures = new float[startPoints.length];
            int[] timestamps = new int[startPoints.length];
            for (int i = 0; i < startPoints.length; i++) {
                pressures[i] = pressure;
                timestamps[i] = timeStamp;
            }

            StrokeAnimator animator = new StrokeAnimator(penName, startPoints, midPoints, pressures, timestamps, penSize, color,
                    0f, 0.5f);
            mAnimatorList.add(animator);
        }

        midPointList = new ArrayList<PointF[]>();
        for (int strokeIndex=0; strokeIndex<outputVStrokePoints.size(); strokeIndex++) {
            midPointList.add(strokeIndex, setMidPoints(outputVStrokePoints.get(strokeIndex),0,sety,1));
        }
        for (int strokeIndex=0; strokeIndex<midPointList.size(); strokeIndex++) {
            PointF[] midPoints = midPointList.get(strokeIndex);
            PointF[] endPoints = outputVStrokePoints.get(strokeIndex);

            float[] pressures = new float[midPoints.length];
            int[] timestamps = new int[midPoints.length];
            for (int i = 0; i < midPoints.length; i++) {
                pressures[i] = pressure;
                timestamps[i] = timeStamp;
            }
            StrokeAnimator animator = new StrokeAnimator(penName, midPoints, endPoints, pressures, timestamps, penSize, color,
                    0.5f, 1f);
            mAnimatorList.add(animator);
        }
        Profiler.getInstance().addCallEvent(stopWatch.stop());
    }

    /**
     * Orders two strokes for pairing with the two result parts. The first stroke is turned in
     * place so it starts nearer the second's start. A line then joins the midpoint of the two
     * starts to the midpoint of the two ends, and a perpendicular is taken through its middle. In
     * each stroke the point nearest that perpendicular is found. The stroke whose point lies
     * farther from the joining line, by squared distance, goes first.
     */
    private ArrayList<PointF[]> sortOutInLine(PointF[] inputVStroke1, PointF[] inputVStroke2) {

        PointF leftmidPoint = new PointF(0,0);
        PointF rightmidPoint = new PointF(0,0);

        // orient the first stroke toward the start of the second
        PointF []s = inputVStroke1;
        PointF []e = inputVStroke2;
        setDirectionStroke(s,e);

        String tag = "tag";
        for(int l=0;l<s.length; l++) {
            Log.d(tag, "x : " + s[l].x + ", y : " + s[l].y);
        }
        for(int l=0;l<e.length; l++) {
            Log.d(tag,"x : "+e[l].x + ", y : "+e[l].y);
        }


        leftmidPoint.x = (s[0].x + e[0].x)/2;
        leftmidPoint.y = (s[0].y + e[0].y)/2;
        rightmidPoint.x = (s[s.length-1].x + e[e.length-1].x )/2;
        rightmidPoint.y = (s[s.length-1].y + e[e.length-1].y )/2;
        Line inputline = new Line(leftmidPoint,rightmidPoint);

        PointF mid = new PointF(0,0);
        mid.x = (leftmidPoint.x + rightmidPoint.x)/2;
        mid.y = (leftmidPoint.y + rightmidPoint.y)/2;
        Line orthline = inputline.getOrthogonalLine(mid);

        float minx1 = 9999999f, minx2 = 9999999f;
        PointF minsx = new PointF(0,0);
        PointF minvx = new PointF(0,0);
        for(int i = 0; i < s.length; i++) {
            float minvalue = orthline.getOrthogonalDistance(s[i]);
            if(minx1 > minvalue) {
                minx1 = minvalue;
                minsx = s[i];
            }
        }

        for(int i = 0; i < e.length; i++) {
            float minvalue = orthline.getOrthogonalDistance(e[i]);
            if(minx2 > minvalue) {
                minx2 = minvalue;
                minvx = e[i];
            }
        }
        float midS = inputline.getOrthogonalDistance(minsx);
        float midE = inputline.getOrthogonalDistance(minvx);
        ArrayList<PointF[]> input = new ArrayList<PointF[]>();
        if(midS > midE) {
            input.add(inputVStroke1);
            input.add(inputVStroke2);
        } else {
            input.add(inputVStroke2);
            input.add(inputVStroke1);
        }
        return input;
    }

    /**
     * Reverses input in place when its last point is nearer res[0] than its first point is, so
     * both arrays start at the same end; ties leave it unchanged. Swapping index i-1 with its
     * mirror, for i up to half the length, reverses the array: five points swap 0 with 4 and 1
     * with 3.
     */
    private void setDirectionStroke(PointF[] input, PointF[] res){

        PointF inputV = new PointF(0,0);
        PointF resultV = res[0];
        float tmp = getDistance(input[0],resultV);
        float tmp2 = getDistance(input[input.length-1],resultV);
        if(tmp > tmp2) {
            for(int i=1; i<=(input.length/2); i++) {
                inputV = input[i-1];
                input[i-1] = input[input.length-(i)];
                input[input.length-(i)] = inputV;
            }
        }
    }

    /**
     * Returns a center coordinate on one axis: x for flag 0, y otherwise. With only input it is
     * the middle of the inputs' range, and with only res the middle of the results'. With both it
     * is the average of the two middles. Example: inputs spanning x 0 to 100 and results spanning
     * 200 to 300 give (50 + 250)/2 = 150.
     */
    private float getMidPoint(ArrayList<PointF[]> input,ArrayList<PointF[]> res,int flag){
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        float min=9999999f;
        float max=0;
        float min_res = 9999999f;
        float max_res=0;
        if(flag==0) {// x axis
            if(input != null)
                for(int i=0;i<input.size();i++) {
                    for(int j=0;j<input.get(i).length;j++) {
                        if(min > input.get(i)[j].x)
                            min = input.get(i)[j].x;
                        if(max < input.get(i)[j].x)
                            max = input.get(i)[j].x;
                    }
                }
            if(res !=null)
                for(int i=0;i<res.size();i++) {
                    for(int j=0;j<res.get(i).length;j++) {
                        if(min_res > res.get(i)[j].x)
                            min_res = res.get(i)[j].x;
                        if(max_res < res.get(i)[j].x)
                            max_res = res.get(i)[j].x;
                    }
                }
        }else {// y axis
            if(input != null)
                for(int i=0;i<input.size();i++) {
                    for(int j=0;j<input.get(i).length;j++) {
                        if(min > input.get(i)[j].y)
                            min = input.get(i)[j].y;
                        if(max < input.get(i)[j].y)
                            max = input.get(i)[j].y;
                    }
                }
            if(res != null)
                for(int i=0;i<res.size();i++) {
                    for(int j=0;j<res.get(i).length;j++) {
                        if(min_res > res.get(i)[j].y)
                            min_res = res.get(i)[j].y;
                        if(max_res < res.get(i)[j].y)
                            max_res = res.get(i)[j].y;
                    }
                }
        }

        float a = (min+max)/2, a2 =  (min_res+max_res)/2, a3 = (a+a2)/2;
        Profiler.getInstance().addCallEvent(stopWatch.stop());
        return input != null ? (res != null ? a3 : a) : a2;
    }

    /**
     * Builds a new array the length of input. Flag 0 puts each point on the vertical line x and
     * keeps its y, and flag 1 puts it on the horizontal line y and keeps its x. Flag 2 places
     * every point at (x, y). Any other flag leaves every entry null.
     */
    private PointF[] setMidPoints(PointF[] input,float x,float y,int flag){
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        PointF []p = new PointF[input.length];
        if(flag==0) {//used x
            for(int j=0;j<input.length;j++) {
                p[j] = new PointF(0,0);
                p[j].x = x;
                p[j].y = input[j].y;
            }
        }else if(flag==1){//used y
            for(int j=0;j<input.length;j++) {
                p[j] = new PointF(0,0);
                p[j].x = input[j].x;
                p[j].y = y;
            }
        }else if(flag==2){ //used x,y
            for(int j=0;j<input.length;j++) {
                p[j] = new PointF(0,0);
                p[j].x = x;
                p[j].y = y;
            }
        }
        Profiler.getInstance().addCallEvent(stopWatch.stop());
        return p;
    }

    /**
     * Converts a circle object bounded by rect into strokes and fits them to the given arrays.
     * adjustStrokeCount pads whichever list has fewer strokes, which may append centroid strokes
     * to the caller's list. The circle is then arranged clockwise. If the conversion produced any
     * stroke, point counts are matched pairwise, which may replace arrays in either list.
     */
    private ArrayList<PointF[]> makeCirclePoint(ArrayList<PointF[]> inputVStrokePoints, RectF rect,int shapeType){
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        SpenShapeStrokeConverter shapeStrokeConverter = new SpenShapeStrokeConverter();
        SpenObjectBase shape = new SpenObjectShape(1); // 1 : circle
        shape.setRect(rect,false);
        ArrayList<SpenObjectStroke> circleStrokeList = shapeStrokeConverter.Convert(shape);
        ArrayList<PointF[]> circleList = new ArrayList<PointF[]>();
        for(SpenObjectStroke stroke : circleStrokeList) {
            circleList.add(stroke.getPoints());
        }
        adjustStrokeCount(inputVStrokePoints,circleList);
        makeStrokeToClockWise(circleList,shapeType);
        if(circleList.size() > 0)
            adjustPointCount(inputVStrokePoints,circleList);
        Profiler.getInstance().addCallEvent(stopWatch.stop());
        return circleList;

    }

    /**
     * Returns a square centered on the union of all input and result stroke rects. Its half-side
     * is ratio times half the shorter side of that union. Example: a 200x100 union with ratio 0.7
     * gives a 70x70 square.
     */
    private RectF getStrokeRectF(ArrayList<SpenObjectStroke> inputStrokeList,ArrayList<SpenObjectStroke> resultStrokeList,float ratio){
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        RectF rect = new RectF();
        // RectF.union ignores empty rectangles and takes the other rectangle when the target is
        // empty. The empty starting rect therefore becomes the first non-empty stroke's bounds.
        for(SpenObjectStroke stroke : inputStrokeList)
            rect.union(stroke.getRect());
        for(SpenObjectStroke stroke : resultStrokeList)
            rect.union(stroke.getRect());

        float set_x = rect.centerX();
        float set_y = rect.centerY();
        float set_radius = 0;
        if(rect.width() > rect.height())
            set_radius = (rect.height()/2)*ratio;
        else
            set_radius = (rect.width()/2)*ratio;

        Profiler.getInstance().addCallEvent(stopWatch.stop());
        return new RectF(set_x-set_radius,set_y-set_radius,set_x+set_radius, set_y+set_radius);
    }

    /**
     * Two-phase morph through a circle centered on the combined bounds of inputs and results, with
     * radius 0.7 of half the shorter side. Inputs and results are first prepared as in the linear
     * morph. The inputs then become circle strokes by 0.5, and a second circle, fitted separately
     * to the results, turns into the results.
     */
    private void addCircleAnimationStroke(ArrayList<SpenObjectStroke> inputStrokeList,
                                          ArrayList<SpenObjectStroke> resultStrokeList,
                                          int shapeType) {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        ArrayList<PointF[]> inputVStrokePoints = getSortedStroke(inputStrokeList);
        ArrayList<PointF[]> outputVStrokePoints = getSortedStroke(resultStrokeList);

        String penName = inputStrokeList.get(0).getPenName();
        float pressure = inputStrokeList.get(0).getPressures()[0];
        int timeStamp = inputStrokeList.get(0).getTimeStamps()[0];
        float penSize = inputStrokeList.get(0).getPenSize();
        int color = inputStrokeList.get(0).getColor();

        if(resultStrokeList.size() > 1){
            adjustStrokeCount(inputVStrokePoints,outputVStrokePoints);
        }else{
            makeMergeStroke(inputVStrokePoints);
        }
        makeStrokeToClockWise(inputVStrokePoints,shapeType);
        makeStrokeToClockWise(outputVStrokePoints,shapeType);
        adjustPointCount(inputVStrokePoints,outputVStrokePoints);

        RectF circleRect = getStrokeRectF(inputStrokeList,resultStrokeList,0.7f);
        // The circle is built once per side because makeCirclePoint stretches it to the point
        // counts of the arrays it is given.
        ArrayList<PointF[]> midPointList = makeCirclePoint(inputVStrokePoints,circleRect,shapeType);

        // If the conversion yields no circle stroke, this phase adds no animator.
        if(midPointList.size() > 0) {
            for (int strokeIndex = 0; strokeIndex < inputVStrokePoints.size(); strokeIndex++) {
                PointF[] startPoints = inputVStrokePoints.get(strokeIndex);
                PointF[] midPoints = midPointList.get(strokeIndex);
                float[] pressures = new float[startPoints.length];
                int[] timestamps = new int[startPoints.length];
                for (int i = 0; i < startPoints.length; i++) {
                    pressures[i] = pressure;
                    timestamps[i] = timeStamp;
                }
                StrokeAnimator animator = new StrokeAnimator(penName, startPoints, midPoints, pressures, timestamps, penSize, color,
                        0f, 0.5f);
                mAnimatorList.add(animator);
            }
        }

        midPointList = makeCirclePoint(outputVStrokePoints,circleRect,shapeType);
        if(midPointList.size() > 0) {
            for (int strokeIndex = 0; strokeIndex < midPointList.size(); strokeIndex++) {
                PointF[] midPoints = midPointList.get(strokeIndex);
                PointF[] endPoints = outputVStrokePoints.get(strokeIndex);
                float[] pressures = new float[midPoints.length];
                int[] timestamps = new int[midPoints.length];
                for (int i = 0; i < midPoints.length; i++) {
                    pressures[i] = pressure;
                    timestamps[i] = timeStamp;
                }
                StrokeAnimator animator = new StrokeAnimator(penName, midPoints, endPoints, pressures, timestamps, penSize, color,
                        0.5f, 1f);
                mAnimatorList.add(animator);
            }
        }
        Profiler.getInstance().addCallEvent(stopWatch.stop());
    }

    /**
     * Puts each stroke's point array into a list and bubble-sorts it by ascending point count.
     * Equal counts keep their order, because only a strictly longer array moves. A moved array is
     * cloned, which copies the array but shares its PointF objects.
     */
    private ArrayList<PointF[]> getSortedStroke(ArrayList<SpenObjectStroke> inputStrokeList) {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        ArrayList<PointF[]> ret = new ArrayList<PointF[]>();
        int listNum = 0;
        for (SpenObjectStroke startStroke:inputStrokeList) {
            ret.add(listNum, startStroke.getPoints());
            listNum++;
        }
        //bubble sort
        for(int i = listNum-1; i>0; i--) {
            for(int j = 0; j<i; j++){
                if(ret.get(j).length > ret.get(j+1).length) {
                    PointF[] swap = ret.get(j).clone();
                    ret.remove(j);
                    ret.add(j+1,swap);
                }
            }
        }
        Profiler.getInstance().addCallEvent(stopWatch.stop());
        return ret;
    }

    /**
     * Joins all arrays into one, in place. It starts with the first array and repeatedly appends
     * whichever remaining array has an end nearest the current last point, reversed when its end
     * is nearer than its start. Example: last point (0, 0) and a stroke from (10, 0) to (1, 0)
     * give squared distances 100 and 1, so that stroke is appended reversed. A null or empty array
     * stops the merge with the list unchanged. The first array must be non-empty.
     */
    private void makeMergeStroke(ArrayList<PointF[]> strokeList) {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        int totalSize = 0;
        for (PointF[] stroke:strokeList){
            totalSize += stroke.length;
        }
        PointF[] resultStroke = new PointF[totalSize];
        int i;
        for (i=0;i<strokeList.get(0).length;i++){
            resultStroke[i] = strokeList.get(0)[i];
        }
        float lastX = resultStroke[i-1].x;
        float lastY = resultStroke[i-1].y;

        int mergeIndex = i;
        int listSize = strokeList.size();
        int [] added = new int[listSize];
        added[0] = 1;
        for(i=1; i<listSize; i++)
            added[i] = 0;

        for (i=1;i<listSize;i++){
            int nextPointIndex = 0;
            boolean startPointIsNearer = true;
            float min = 1000f;
            // The first unused array seeds the minimum with its nearer end. A later array replaces
            // it only with a strictly nearer start, or failing that a strictly nearer end.
            for (int j=1; j<listSize; j++){
                if(added[j] == 1) continue;
                if (nextPointIndex == 0) {
                    nextPointIndex = j;
                    PointF[] nextPoint = strokeList.get(j);
                    if (nextPoint == null || nextPoint.length == 0) {
                        Log.d("MergeStroke", "nextPoint is null");
                        return;
                    }
                    float nextStrokeStartX = nextPoint[0].x;
                    float nextStrokeStartY = nextPoint[0].y;
                    float nextStrokeEndX = nextPoint[nextPoint.length-1].x;
                    float nextStrokeEndY = nextPoint[nextPoint.length-1].y;

                    if ((lastX-nextStrokeStartX)*(lastX-nextStrokeStartX)+(lastY-nextStrokeStartY)*(lastY-nextStrokeStartY)
                            > (lastX-nextStrokeEndX)*(lastX-nextStrokeEndX)+(lastY-nextStrokeEndY)*(lastY-nextStrokeEndY)) {
                        min = (lastX-nextStrokeEndX)*(lastX-nextStrokeEndX)+(lastY-nextStrokeEndY)*(lastY-nextStrokeEndY);
                        startPointIsNearer = false;
                    } else {
                        min = (lastX-nextStrokeStartX)*(lastX-nextStrokeStartX)+(lastY-nextStrokeStartY)*(lastY-nextStrokeStartY);
                        startPointIsNearer = true;
                    }
                } else {
                    PointF[] nextPoint = strokeList.get(j);
                    if (nextPoint == null || nextPoint.length == 0) {
                        Log.d("MergeStroke", "nextPoint is null");
                        return;
                    }
                    float nextStrokeStartX = nextPoint[0].x;
                    float nextStrokeStartY = nextPoint[0].y;
                    float nextStrokeEndX = nextPoint[nextPoint.length-1].x;
                    float nextStrokeEndY = nextPoint[nextPoint.length-1].y;
                    if (min > (lastX-nextStrokeStartX)*(lastX-nextStrokeStartX)+(lastY-nextStrokeStartY)*(lastY-nextStrokeStartY)){
                        min = (lastX-nextStrokeStartX)*(lastX-nextStrokeStartX)+(lastY-nextStrokeStartY)*(lastY-nextStrokeStartY);
                        nextPointIndex = j;
                        startPointIsNearer = true;
                    } else if (min > (lastX-nextStrokeEndX)*(lastX-nextStrokeEndX)+(lastY-nextStrokeEndY)*(lastY-nextStrokeEndY)) {
                        min = (lastX-nextStrokeEndX)*(lastX-nextStrokeEndX)+(lastY-nextStrokeEndY)*(lastY-nextStrokeEndY);
                        nextPointIndex = j;
                        startPointIsNearer = false;
                    }
                }
            }
            if (nextPointIndex == 0) {
                break;
            }
            added[nextPointIndex] = 1;
            PointF[] nextPoint = strokeList.get(nextPointIndex);
            if(startPointIsNearer) {
                for (int j=0; j<nextPoint.length; j++) {
                    lastX = nextPoint[j].x;
                    lastY = nextPoint[j].y;
                    resultStroke[mergeIndex++] = nextPoint[j];
                }
            } else {
                for (int j=nextPoint.length-1; j>=0; j--) {
                    lastX = nextPoint[j].x;
                    lastY = nextPoint[j].y;
                    resultStroke[mergeIndex++] = nextPoint[j];
                }
            }
        }
        // The list ends holding only the merged array, whose length is the total point count.
        strokeList.clear();
        strokeList.add(resultStroke);
        Profiler.getInstance().addCallEvent(stopWatch.stop());
    }

    /**
     * Evens out the stroke counts. For each stroke beyond the shorter list's size, the shorter
     * list gains an array of the same length whose every entry is one shared PointF at that
     * stroke's centroid. Example: with 2 inputs and 3 outputs, the inputs gain an array the length
     * of output 2, all at output 2's average point, so output 2 grows out of a dot.
     */
    private void adjustStrokeCount(ArrayList<PointF[]> inputVStrokePoints , ArrayList<PointF[]> outputVStrokePoints){
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        float strokeRatio = outputVStrokePoints.size() - inputVStrokePoints.size();
        if(strokeRatio > 0) {
            for(int i=inputVStrokePoints.size(); i<outputVStrokePoints.size(); i++) {
                PointF avr = new PointF(0,0);
                for(int j = 0; j<outputVStrokePoints.get(i).length; j++) {
                    avr.x += outputVStrokePoints.get(i)[j].x;
                    avr.y += outputVStrokePoints.get(i)[j].y;
                }
                avr.x = avr.x / outputVStrokePoints.get(i).length;
                avr.y = avr.y / outputVStrokePoints.get(i).length;
                PointF[] object = new PointF[outputVStrokePoints.get(i).length];
                for(int j =0; j<outputVStrokePoints.get(i).length; j++) {
                    object[j] = avr;
                }
                inputVStrokePoints.add(object);
            }
        } else if(strokeRatio < 0) {
            for(int i=outputVStrokePoints.size(); i<inputVStrokePoints.size(); i++) {
                PointF avr = new PointF(0,0);
                for(int j = 0; j<inputVStrokePoints.get(i).length; j++) {
                    avr.x += inputVStrokePoints.get(i)[j].x;
                    avr.y += inputVStrokePoints.get(i)[j].y;
                }
                avr.x = avr.x / inputVStrokePoints.get(i).length;
                avr.y = avr.y / inputVStrokePoints.get(i).length;
                PointF[] object = new PointF[inputVStrokePoints.get(i).length];
                for(int j =0; j<inputVStrokePoints.get(i).length; j++) {
                    object[j] = avr;
                }
                outputVStrokePoints.add(object);
            }
        }
        Profiler.getInstance().addCallEvent(stopWatch.stop());
    }

    /**
     * For each pair by index, stretches the shorter array to the longer one's length by repeating
     * its points; equal arrays are left alone. The output list must hold at least as many arrays
     * as the input list.
     */
    private void adjustPointCount(ArrayList<PointF[]> inputVStrokePoints , ArrayList<PointF[]> outputVStrokePoints){
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        for(int i=0; i < inputVStrokePoints.size(); i++){
            PointF[] inputVStrokePointArray = inputVStrokePoints.get(i);
            PointF[] outputVStrokePointArray = outputVStrokePoints.get(i);
            int inputSize = inputVStrokePointArray.length;
            int outputSize = outputVStrokePointArray.length;
            if (inputSize > outputSize){
                PointF[] extendedOutput = new PointF[inputSize] ;
                // Each slot copies source point k, and k then advances once j/k reaches the
                // offset; k is clamped to the last source point. Example: input 6 and output 3
                // give offset 2, and the extended output is out0, out1, out1, out2, out2, out2.
                float offset = ((float) inputSize) / ((float) outputSize);
                int k = 1;
                int l = 0;
                extendedOutput[l++] = outputVStrokePointArray[k-1];
                for (int j=1;j<inputVStrokePointArray.length;j++){
                    float percent = ((float)j)/k;
                    extendedOutput[l++] = outputVStrokePointArray[k];
                    if (percent >= offset) {
                        k++;
                        if (k >= outputSize) {
                            k = outputSize-1;
                        }
                    }
                }
                outputVStrokePoints.remove(i);
                outputVStrokePoints.add(i,extendedOutput);
            } else if (inputSize < outputSize) {
                PointF[] extendedInput = new PointF[outputSize] ;
                float offset = ((float) outputSize) / ((float) inputSize);
                int k = 1;
                int l = 0;
                extendedInput[l++] = inputVStrokePointArray[k-1];
                for (int j=1;j<outputVStrokePointArray.length;j++){
                    float percent = ((float)j)/k;
                    extendedInput[l++] = inputVStrokePointArray[k];
                    if (percent >= offset) {
                        k++;
                        if (k >= inputSize) {
                            k = inputSize-1;
                        }
                    }
                }
                inputVStrokePoints.remove(i);
                inputVStrokePoints.add(i,extendedInput);
            }
        }
        Profiler.getInstance().addCallEvent(stopWatch.stop());
    }

    /**
     * Rearranges every array to start at a common point and run clockwise. cx is the middle of the
     * array's x range and is used to find that start. Non-zero shape types gain one closing point.
     */
    private void makeStrokeToClockWise(ArrayList<PointF[]> inputVStrokePoints,int shapeType) {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        int strokeCount = inputVStrokePoints.size();

        for(int i=0; i < strokeCount; i++) {
            PointF[] strokePoints = inputVStrokePoints.get(i);
            int pointcount = strokePoints.length;
            float minX = strokePoints[0].x;
            float maxX = strokePoints[0].x;
            for(int j=0; j<pointcount-1; j++) {
                PointF point = strokePoints[j+1];
                if(point.x < minX) minX = point.x;
                if(point.x > maxX) maxX = point.x;
            }
            PointF[] converted = arrangePointsToClockwise(0, pointcount-1, strokePoints, (maxX+minX)/2.0f, shapeType);
            inputVStrokePoints.remove(i);
            inputVStrokePoints.add(i, converted);
        }
        Profiler.getInstance().addCallEvent(stopWatch.stop());
    }
    /**
     * Looks at the two neighbors of the chosen start, wrapping at both ends. The forward order
     * counts as clockwise unless the previous point lies to the right of the next one. For a start
     * at the top, in screen coordinates where y grows downward, moving left to right is clockwise.
     */
    private static boolean isPathToClockwize(int start, int end, int top, PointF[] strokePoints) {
        boolean bRet = true;
        int left = (start == top) ? end : top - 1;
        int right = (top == end) ? start : top + 1;
        if(strokePoints[left].x > strokePoints[right].x) bRet = false;
        return bRet;
    }

    /**
     * Shape type 0 is treated as an open line: it starts at its first point, and the whole array
     * is reversed if it runs the other way. Other types start at the topmost crossing of x = cx,
     * wrap around like a loop, and repeat the start point at the end. Example: five points with
     * start 2 give 2,3,4,0,1,2 clockwise and 2,1,0,4,3,2 otherwise.
     */
    private PointF[] arrangePointsToClockwise(int start, int end, PointF[] strokePoints, float cx, int shapeType){
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        PointF[] newStrokePoints;
        boolean clockwise, isLineShape = (shapeType == 0);
        int startIndex = isLineShape ? 0 : getStartIndex(start,end,strokePoints,cx);

        if(isPathToClockwize(start, end, startIndex, strokePoints)) {
            clockwise = true;
        } else {
            clockwise = false;
            // the start point of Anti-Clockwise is closest to the endpoint of Clockwise
            if(isLineShape) startIndex = end;
        }
        newStrokePoints = isLineShape ? new PointF[strokePoints.length] : new PointF[strokePoints.length + 1];
        if(clockwise) {
            int mcnt=0;
            for(int i=startIndex; i<=end; i++) {
                newStrokePoints[mcnt++] = strokePoints[i];
            }
            for(int i=start; i<startIndex; i++) {
                newStrokePoints[mcnt++] = strokePoints[i];
            }
            if (!isLineShape) newStrokePoints[strokePoints.length] = strokePoints[startIndex];
        } else {
            int mcnt=0;
            for(int i=startIndex; i>=start; i--) {
                newStrokePoints[mcnt++] = strokePoints[i];
            }
            for(int i=end; i>startIndex; i--) {
                newStrokePoints[mcnt++] = strokePoints[i];
            }
            if (!isLineShape) newStrokePoints[strokePoints.length] = strokePoints[startIndex];
        }
        Profiler.getInstance().addCallEvent(stopWatch.stop());
        return newStrokePoints;
    }

    /**
     * Walks each segment and keeps the crossing of the vertical line x = cx that has the smallest
     * y. For that segment it picks the point lying on the line, or else the point before a
     * left-to-right crossing, or the point after a right-to-left crossing. With no crossing it
     * returns start.
     */
    private int getStartIndex(int start, int end, PointF[] strokePoints, float cx) {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        int startIndex = start;
        PointF currentP, prevP , temp;
        float minY = 987654321;
        prevP = strokePoints[start];
        for(int j=start+1; j<=end; j++) {
            currentP = strokePoints[j];
            //cross point with the vertical line x = cx
            temp=getCrossPointToXaxis(prevP, currentP, cx);
            if(temp != null && minY > temp.y) {
                minY = temp.y;
                if(prevP.x == cx) startIndex = j - 1;
                else if(currentP.x == cx) startIndex = j;
                else if(prevP.x < cx && currentP.x > cx) startIndex = j - 1;
                else if(prevP.x > cx && currentP.x < cx) startIndex = j;
            }
            prevP = currentP;
        }
        Profiler.getInstance().addCallEvent(stopWatch.stop());
        return startIndex;
    }

    /**
     * Returns where segment start-end meets the vertical line x = cx, or null when both ends lie
     * strictly on one side. A vertical segment that gets past that check lies on the line, and its
     * endpoint with the larger y is returned as is. Otherwise y is interpolated: (0, 0) to (10,
     * 20) with cx 5 has slope 2 and gives (5, 10).
     */
    private PointF getCrossPointToXaxis(PointF start, PointF end, float cx) {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        if((start.x > cx) && (end.x > cx) || (start.x < cx) && (end.x < cx)) start = null;
        else if(end.x == start.x) start = (start.y >= end.y) ? start : end;
        else {
            float slope = (end.y - start.y)/(end.x - start.x);
            PointF crossPoint = new PointF();
            crossPoint.x = cx;
            crossPoint.y = start.y + (cx - start.x) * slope;
            Profiler.getInstance().addCallEvent(stopWatch.stop());
            start = crossPoint;
        }
        return start;
    }

    /**
     * Builds one frame. The fraction, from 0 to 1, is eased once, then every animator produces its
     * stroke. Animators outside their window return null and are left out.
     */
    public ArrayList<SpenObjectBase> getAnimationStroke(float fraction) {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        ArrayList<SpenObjectBase> animatedStrokeList = new ArrayList<SpenObjectBase>();
        for (StrokeAnimator strokeAnimator : mAnimatorList) {
            SpenObjectStroke animatedStroke = strokeAnimator.getAnimatedStoke(mInterpolator.getInterpolation(fraction));
            if (animatedStroke != null) {
                animatedStrokeList.add(animatedStroke);
            }
        }
        Profiler.getInstance().addCallEvent(stopWatch.stop());
        return animatedStrokeList;
    }

    /**
     * Assigns each input stroke to the result stroke it fits best, then animates each group
     * separately. Fit is the average squared distance reported by a fresh generator over that
     * result, and an equal fit keeps the earlier result. A result stroke with no inputs gets no
     * animator.
     */
    private void addNearestPointMatch(ArrayList<SpenObjectStroke> inputStrokeList, ArrayList<SpenObjectStroke> resultStrokeList) {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        ArrayList<PointF[]> dstList = new ArrayList<PointF[]>();
        ArrayList<ArrayList<SpenObjectStroke>> startLists = new ArrayList<ArrayList<SpenObjectStroke>>();
        for(SpenObjectStroke dstStroke : resultStrokeList) {
            dstList.add(dstStroke.getPoints());
            startLists.add(new ArrayList<SpenObjectStroke>());
        }
        for (SpenObjectStroke startStroke:inputStrokeList) {
            PointF[] startPoints = startStroke.getPoints();
            float avarageDistance = MAX_DISTANCE;
            int dstIndex = 0;
            for(int i=0; i<dstList.size(); i++) {
                AnimationPointGenerator generator = new AnimationPointGenerator(dstList.get(i));
                generator.addStartPoints(startPoints);
                if(avarageDistance > generator.getAverageDistance()) {
                    avarageDistance = generator.getAverageDistance();
                    dstIndex = i;
                }
            }
            startLists.get(dstIndex).add(startStroke);
        }
        for(int i=0; i<resultStrokeList.size(); i++) {
            if(startLists.get(i).size() > 0) {
                addConnectingAnimationStroke(startLists.get(i), resultStrokeList.get(i));
            }
        }
        Profiler.getInstance().addCallEvent(stopWatch.stop());
    }

    /**
     * Animates inputs into one result stroke. The inputs are chained end to end, and one shared
     * generator matches each piece along the result in turn. Each matched pair becomes one
     * animator over the whole progress, using pen values from the first input stroke.
     */
    private void addConnectingAnimationStroke(ArrayList<SpenObjectStroke> inputStrokeList, SpenObjectStroke resultStroke) {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        ArrayList<PointF[]> pointList = new ArrayList<PointF[]>();
        SpenObjectStroke startStroke = inputStrokeList.get(0);
        String penName = startStroke.getPenName();
        float pressure = startStroke.getPressures()[0];
        int timeStamp = startStroke.getTimeStamps()[0];
        float penSize = inputStrokeList.get(0).getPenSize();

        int color = inputStrokeList.get(0).getColor();

        for(SpenObjectStroke stroke : inputStrokeList) {
            pointList.add(stroke.getPoints());
        }

        // chain the input strokes end to end before matching
        pointList = sortPointList(pointList);
        AnimationPointGenerator generator = new AnimationPointGenerator(resultStroke.getPoints());
        for(PointF[] points : pointList) {
            generator.addStartPoints(points);
        }
        // Reading the start list runs optimize first, which inserts extra pairs so every result
        // point between matches is reached. The end list read next is already optimized.
        ArrayList<PointF[]> startPointList = generator.getStartPointList();
        ArrayList<PointF[]> endPointList = generator.getEndPointList();

        for (int listIndex=0; listIndex<startPointList.size(); listIndex++) {
            PointF[] startPoints = startPointList.get(listIndex);
            PointF[] endPoints = endPointList.get(listIndex);
            float[] pressures = new float[startPoints.length];
            int[] timestamps = new int[startPoints.length];
            for (int i = 0; i < startPoints.length; i++) {
                pressures[i] = pressure;
                timestamps[i] = timeStamp;
            }
            StrokeAnimator animator = new StrokeAnimator(penName, startPoints, endPoints, pressures, timestamps, penSize, color,
                    0f, 1.0f);
            mAnimatorList.add(animator);
        }
        Profiler.getInstance().addCallEvent(stopWatch.stop());
    }

    /**
     * Greedy chaining: keeps the first array, then repeatedly takes the remaining array whose
     * start or end is nearest the current tail, reversed when its end is nearer, until none
     * remain. On ties the start wins. If every distance is at least MAX_DISTANCE, the first
     * remaining array is taken unreversed. Entries are removed from the given list.
     */
    private ArrayList<PointF[]> sortPointList(ArrayList<PointF[]> pointList) {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        ArrayList<PointF[]> ret = new ArrayList<PointF[]>();
        PointF[] startPoints = pointList.get(0);
        pointList.remove(0);
        ret.add(startPoints);
        PointF endPoint = startPoints[startPoints.length-1];
        while(pointList.size() > 0) {
            PointF[] minPoints = pointList.get(0);
            float minDistance = MAX_DISTANCE;
            boolean isReverse = false;
            float tempDistance;
            for(PointF[] points: pointList) {
                tempDistance = getDistance(endPoint, points[0]);
                if(tempDistance < minDistance) {
                    minPoints = points;
                    minDistance = tempDistance;
                    isReverse = false;
                }

                tempDistance = getDistance(endPoint, points[points.length-1]);
                if(tempDistance < minDistance) {
                    minPoints = points;
                    minDistance = tempDistance;
                    isReverse = true;
                }
            }
            if(minPoints != null) {
                pointList.remove(minPoints);
                if(isReverse) {
                    minPoints = reversePoints(minPoints);
                }
                ret.add(minPoints);
                endPoint = minPoints[minPoints.length-1];
            }
        }
        Profiler.getInstance().addCallEvent(stopWatch.stop());
        return ret;
    }

    /**
     * Returns a new reversed array that holds the same PointF objects.
     */
    private PointF[] reversePoints(PointF[] points) {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        PointF[] ret = new PointF[points.length];
        for(int i=0; i<ret.length; i++) {
            ret[ret.length-1-i] = points[i];
        }
        Profiler.getInstance().addCallEvent(stopWatch.stop());
        return ret;
    }

    /**
     * Squared Euclidean distance with no square root: (0, 0) to (3, 4) gives 25. Every threshold
     * compared with it is squared as well.
     */
    private float getDistance(PointF from, PointF to) {
        return (to.x-from.x)*(to.x-from.x)+(to.y-from.y)*(to.y-from.y);
    }

    /**
     * Thins a stroke by keeping the first point, then each point farther than the threshold from
     * the last kept point. The threshold is compared with squared distance. addStartPoints passes
     * twice the squared destination spacing, so a spacing of 3 keeps points more than about 4.24
     * apart.
     */
    private PointF[] reducePoints(PointF[] points, float distance) {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        ArrayList<PointF> ret = new ArrayList<PointF>();
        int preIndex = 0;
        ret.add(points[preIndex]);
        for(int i=1; i<points.length; i++) {
            if(getDistance(points[i],  points[preIndex]) > distance) {
                ret.add(points[i]);
                preIndex = i;
            }
        }
        Log.d(TAG, "reducePoints " + points.length + "->" + ret.size());
        Profiler.getInstance().addCallEvent(stopWatch.stop());
        return ret.toArray(new PointF[ret.size()]);
    }

    /**
     * Builds one smoothed path per stroke. The path runs a line to the midpoint of the first two
     * points, quadratic curves through each inner point to the next midpoint, then a line to the
     * last point. A single point becomes a zero-length line. Each path's length is measured with
     * PathMeasure.
     */
    private PointF[] makeLines(ArrayList<SpenObjectStroke> strokes, int pointCount) {
        PointF[] lines = new PointF[pointCount*2];
        Path[] path = new Path[strokes.size()];
        PathMeasure[] pathMeasure = new PathMeasure[strokes.size()];
        float [] lengths = new float[strokes.size()];

        int c=0;
        for(SpenObjectStroke startStroke : strokes) {
            path[c] = new Path();
            PointF[] points = startStroke.getPoints();
            path[c].moveTo(points[0].x,points[0].y);
            if(points.length > 1) {
                path[c].lineTo((points[0].x + points[1].x)/2.0f,(points[0].y + points[1].y)/2.0f);
                for(int i=1; i<points.length-1; i++) {
                    path[c].quadTo(points[i].x,points[i].y,(points[i].x + points[i+1].x)/2.0f,(points[i].y + points[i+1].y)/2.0f);
                }
                path[c].lineTo(points[points.length-1].x,points[points.length-1].y);
            }else {
                path[c].lineTo(points[0].x,points[0].y);
            }
            pathMeasure[c] = new PathMeasure(path[c] , false);
            lengths[c] = pathMeasure[c].getLength();
            c++;
        }

        return lines;
    }

    /**
     * Returns at once when there is no result stroke, before any path is built.
     */
    private void addSandAnimationStroke(ArrayList<SpenObjectStroke> inputStrokeList, ArrayList<SpenObjectStroke> resultStrokeList, int type) {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        if(resultStrokeList.size() == 0 ) {
            return;
        }
        PointF[] inputLines = makeLines(inputStrokeList,100);
        PointF[] resultLines = makeLines(resultStrokeList,100);
        if(inputLines.length != resultLines.length) {
            Profiler.getInstance().addCallEvent(stopWatch.stop());
        }
    }

    /**
     * Cursor over a point array with two positions. mPivot counts steps without limit and decides
     * when a walk has ended, while mIndex is the real array index. An array whose first and last
     * points are equal (PointF.equals compares coordinates) is a loop and its index wraps;
     * otherwise the index stops at either end.
     */
    private class CirclePointQueue {
        PointF[] mPoints;
        public int mPivot;
        public int mStart;
        public boolean mReverse;
        int mIndex;
        boolean mIsCycle;

        public CirclePointQueue(PointF[] points) {
            mPoints = points;
            mPivot = 0;
            mStart = 0;
            mReverse = false;
            mIndex = 0;
            mIsCycle = points[0].equals(points[points.length-1]);
        }

        public PointF getPoint() {
            return mPoints[mIndex];
        }

        /**
         * Moves back to mStart; changing mStart has no effect until this is called.
         */
        public void reset() {
            mPivot = mStart;
            mIndex = mPivot;
        }

        public void next() {
            if(mReverse) {
                down();
            }else {
                up();
            }
        }

        /**
         * On a loop the walk ends after a full lap from mStart in the current direction, or after
         * stepping the other way past mStart. Example: 10 points, mStart 3, walking forward: ended
         * at pivot 13 or below 3. On an open array it ends once the pivot leaves 0 to length-1,
         * while getPoint still returns the clamped end point.
         */
        public boolean isEnded() {
            if(mIsCycle) {
                if(mReverse) {
                    return (mPivot <= mStart - mPoints.length) || (mPivot > mStart);
                } else {
                    return (mPivot >= mStart + mPoints.length) || (mPivot < mStart);
                }
            } else{
                return mPivot < 0 || mPivot >= mPoints.length;
            }
        }

        public int getPivot() {
            return mPivot;
        }

        public void setPivot(int pivot) {
            mPivot = pivot;
            if( pivot >= mPoints.length) {
                mIndex = pivot % mPoints.length;
            } else if(pivot < 0) {
                // For negative pivots Java's remainder is negative or zero, so the length is added
                // back and the sum wrapped again. Pivot -1 with 10 points gives 9, -10 gives 0.
                mIndex = (pivot % mPoints.length + mPoints.length) % mPoints.length;
            } else {
                mIndex = pivot;
            }
        }
        /**
         * Advances pivot and index together. The index wraps to 0 on a loop and stays on the last
         * point of an open array.
         */
        private void up() {
            mPivot+=1;
            mIndex +=1;
            if(mIndex >= mPoints.length) {
                if(mIsCycle) {
                    mIndex = 0;
                }else {
                    mIndex = mPoints.length -1;
                }
            }
        }

        /**
         * Steps back. The index wraps to the last point on a loop and stays at 0 on an open array.
         */
        private void down() {
            mPivot -=1;
            mIndex -=1;
            if(mIndex < 0) {
                if(mIsCycle) {
                    mIndex = mPoints.length -1;
                }else {
                    mIndex = 0;
                }
            }
        }
    }

    /**
     * Pairs the points of one or more start arrays with points of a destination array. The first
     * array picks a starting point and direction on the destination. Later arrays continue, in the
     * same direction, from where the previous match stopped. Results are read after all arrays are
     * added, and reading runs optimize once.
     */
    private class AnimationPointGenerator {
        float mDstPointDistance;
        CirclePointQueue mDstPointQueue;
        boolean mOptimized;
        ArrayList<PointF[]> mStartPointList;
        ArrayList<PointF[]> mEndPointList;
        float mAverageDistance;
        int mMatchedPivot;

        /**
         * mDstPointDistance is the squared distance from the first destination point to the first
         * point that differs from it, or to the last point if none differ. It sets the thinning
         * threshold for start arrays. At least two destination points are needed.
         */
        public AnimationPointGenerator(PointF[] dstPoints) {
            mDstPointQueue = new CirclePointQueue(dstPoints);
            mOptimized = false;
            mStartPointList  = new ArrayList<PointF[]>();
            mEndPointList = new ArrayList<PointF[]>();
            int i = 1;
            while(dstPoints[0].equals(dstPoints[i]) && i < dstPoints.length - 1) {
                i++;
            }
            mDstPointDistance = getDistance(dstPoints[0], dstPoints[i]);
        }

        /**
         * Returns true if the start points were added, false if no matching destination point was found.
         */
        public boolean addStartPoints(PointF[] startPoints) {
            StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
            if(mOptimized) {
                Log.e(TAG, "AnimationPointGenerator Fail to addStartPoints. Add points before get Points");
            }
            // step 1. thin out the start points relative to the destination point spacing.
            startPoints = reducePoints(startPoints, mDstPointDistance*2.0f);
            // Only the first array searches the destination for its starting point and direction;
            // later arrays resume at mMatchedPivot.
            if(mStartPointList.size() == 0) {
                // step 2. find min distance point from dst stroke.
                float minDistance = MAX_DISTANCE;
                int minPivot = -1;
                // The scan goes once around the destination from mStart. minPivot stays -1 only
                // when no destination point is nearer than MAX_DISTANCE, a plain 1000 units, and
                // then nothing is recorded.
                while(!mDstPointQueue.isEnded()) {
                    float temp = getDistance(startPoints[0], mDstPointQueue.getPoint());
                    if(temp < minDistance) {
                        minPivot = mDstPointQueue.getPivot();
                        minDistance = temp;
                    }
                    mDstPointQueue.next();
                }
                if(minPivot == -1) {
                    Log.e(TAG, "AnimationPointGenerator cannot find min Distance point");
                    return false;
                }
                // step 3. match point then get average distance.
                mDstPointQueue.mStart = minPivot;
                mDstPointQueue.reset();
                PointF[] normalMatchedPoints = getMatchPoints(startPoints);
                float normalAverageDistance = getAverageDistance(startPoints, normalMatchedPoints);
                int normalMatchedPivot = mDstPointQueue.getPivot();

                // Matches again from the same start while walking backwards; on a tie the backward
                // match wins. mReverse is reset to false only when the forward match wins. The
                // chosen direction therefore stays set for later arrays and for optimize.
                mDstPointQueue.mReverse = true;
                mDstPointQueue.reset();
                PointF[] reverseMatchedPoints = getMatchPoints(startPoints);
                float reverseAverageDistance = getAverageDistance(startPoints, reverseMatchedPoints);

                if(normalAverageDistance < reverseAverageDistance) {
                    mEndPointList.add(normalMatchedPoints);
                    mDstPointQueue.mReverse = false;
                    mMatchedPivot = normalMatchedPivot;
                    mAverageDistance = normalAverageDistance;
                } else {
                    mEndPointList.add(reverseMatchedPoints);
                    mMatchedPivot = mDstPointQueue.getPivot();
                    mAverageDistance = reverseAverageDistance;
                }

                // The cursor returns to the starting point so optimize can walk from there; later
                // arrays set their pivot explicitly.
                mDstPointQueue.reset();
            }else {
                // The cursor continues from where the previous match stopped, with no new
                // nearest-point search, and mAverageDistance keeps the first array's value.
                mDstPointQueue.setPivot(mMatchedPivot);
                mEndPointList.add(getMatchPoints(startPoints));
                mMatchedPivot = mDstPointQueue.getPivot();
            }
            mStartPointList.add(startPoints);
            Profiler.getInstance().addCallEvent(stopWatch.stop());
            return true;
        }

        public float getAverageDistance() {
            return mAverageDistance;
        }


        public ArrayList<PointF[]> getEndPointList() {
            if(!mOptimized) {
                optimize();
            }
            return mEndPointList;
        }

        public ArrayList<PointF[]> getStartPointList() {
            if(!mOptimized) {
                optimize();
            }
            return mStartPointList;
        }

        /**
         * Mean squared distance between points at the same index; to must be at least as long as
         * from.
         */
        private float getAverageDistance(PointF[] from, PointF[] to) {
            float sum = 0;
            for(int i=0; i<from.length; i++) {
                sum += getDistance(from[i], to[i]);
            }
            return sum/from.length;
        }

        /**
         * Greedy forward matching. The first start point takes the cursor's point. Each later
         * point compares the cursor's point and up to 7 further steps, takes the nearest (the
         * earliest on ties) and moves the cursor there. The cursor never moves back, so matches
         * stay in order along the destination. Once the walk has ended, the remaining points take
         * the current point. Example: if the nearest of the 8 candidates is 3 steps ahead, the
         * cursor advances 3.
         */
        protected PointF[] getMatchPoints(PointF[] startPoints) {
            PointF[] outPoints = new PointF[startPoints.length];
            int checkCount = 7;
            outPoints[0] = mDstPointQueue.getPoint();
            for(int i =1; i<startPoints.length; i++) {
                if(mDstPointQueue.isEnded()) {
                    outPoints[i] = mDstPointQueue.getPoint();
                }else {
                    float minDistance = getDistance(startPoints[i], mDstPointQueue.getPoint());
                    int minPivot = mDstPointQueue.getPivot();
                    int count = 0;
                    while(count < checkCount && !mDstPointQueue.isEnded()) {
                        mDstPointQueue.next();
                        float distance = getDistance(startPoints[i], mDstPointQueue.getPoint());
                        if(distance < minDistance) {
                            minDistance = distance;
                            minPivot = mDstPointQueue.getPivot();
                        }
                        count ++;
                    }
                    mDstPointQueue.setPivot(minPivot);
                    outPoints[i] = mDstPointQueue.getPoint();

                }
            }
            return outPoints;
        }

        /**
         * Fills gaps so every destination point passed over gets its own pair. It walks the
         * destination from the start, and each start point whose match lies further on is repeated
         * against every skipped destination point. After the last array, the remaining destination
         * points up to the end of the walk are paired with its last start point. Matches are found
         * by object identity, which works because every end point came from the destination array
         * through getPoint.
         */
        private void optimize() {
            StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
            mDstPointQueue.reset();

            for(int listIndex=0; listIndex < mStartPointList.size(); listIndex++) {
                PointF[] startPoints = mStartPointList.get(listIndex);
                PointF[] endPoints = mEndPointList.get(listIndex);

                ArrayList<PointF> newStartPoints = new ArrayList<PointF>();
                ArrayList<PointF> newEndPoints = new ArrayList<PointF>();

                for(int i=0; i<startPoints.length; i++) {
                    // A start point matched to the same destination point as its predecessor does
                    // not advance the cursor.
                    if(endPoints[i] != mDstPointQueue.getPoint()) {
                        mDstPointQueue.next();
                    }
                    while(endPoints[i] != mDstPointQueue.getPoint()) {
                        newStartPoints.add(startPoints[i]);
                        newEndPoints.add(mDstPointQueue.getPoint());
                        mDstPointQueue.next();
                    }
                    newStartPoints.add(startPoints[i]);
                    newEndPoints.add(endPoints[i]);
                }

                if(listIndex == mStartPointList.size()-1) {
                    while(!mDstPointQueue.isEnded()) {
                        mDstPointQueue.next();
                        newStartPoints.add(startPoints[startPoints.length-1]);
                        newEndPoints.add(mDstPointQueue.getPoint());
                    }
                }
                mStartPointList.remove(listIndex);
                mStartPointList.add(listIndex, newStartPoints.toArray(new PointF[newStartPoints.size()]));
                mEndPointList.remove(listIndex);
                mEndPointList.add(listIndex, newEndPoints.toArray(new PointF[newEndPoints.size()]));
                // mOptimized becomes true only once at least one list has been processed.
                mOptimized = true;
            }
            Profiler.getInstance().addCallEvent(stopWatch.stop());
        }
    }

    /**
     * Straight line y = mA*x + mB in slope-intercept form. The perpendicular helpers divide by mA,
     * so they need a finite, non-zero slope.
     */
    private class Line {
        float mA;
        float mB;

        public Line(PointF p1, PointF p2) {
            float tempY = (p1.y - p2.y);
            float tempX = (p1.x - p2.x);
            mA = tempY / tempX;
            mB = p1.y - mA*p1.x;
        }

        public Line(float a, PointF p) {
            mA = a;
            mB = p.y - p.x*a;
        }

        public Line(float a, float b) {
            mA = a;
            mB = b;
        }


        /**
         * Perpendicular through p, with slope -1/mA and intercept p.y + p.x/mA.
         */
        public Line getOrthogonalLine(PointF p) {
            Line l = new Line(0,0);
            l.mB = p.y + p.x / mA;
            l.mA = -(1/mA);
            return l;
        }

        /**
         * Foot of the perpendicular from p. Intersecting y = mA*x + mB with y = -x/mA + (p.y +
         * p.x/mA) gives x = (temp_b - mB)/(mA + 1/mA). Example: y = x and p (2, 0) give (1, 1).
         */
        public PointF getOrthogonalPoints(PointF p) {

            PointF mid = new PointF(0,0);

            float temp_b = p.y + p.x / mA;
            mid.x = (temp_b - mB)/(mA+1/mA);
            mid.y = (mA * mid.x + mB);
            return mid;
        }


        /**
         * Squared distance from p to its foot, because getDistance takes no root: y = x and p (2,
         * 0) give 2.
         */
        public float getOrthogonalDistance(PointF p) {
            PointF mid = new PointF(0,0);

            float temp_b = p.y + p.x / mA;
            mid.x = (temp_b - mB)/(mA+1/mA);
            mid.y = (mA * mid.x + mB);

            return getDistance(mid,p);
        }
    }

    /**
     * One animated stroke. Each start point moves linearly toward the end point at the same index
     * within the progress window. Pen name, size, color, pressures and timestamps stay fixed.
     * endPoints must be at least as long as startPoints.
     */
    private class StrokeAnimator {
        String mPenName;
        PointF[] mStartPoints;
        PointF[] mEndPoints;
        float[] mPressures;
        int[] mTimestamps;
        float mPenSize;
        int mColor;
        float mStartFraction;
        float mEndFraction;

        public StrokeAnimator(String penName,
                              PointF[] startPoints,
                              PointF[] endPoints,
                              float[] pressures,
                              int[] timestamps,
                              float penSize,
                              int color,
                              float startFraction,
                              float endFraction) {
            mPenName = penName;
            mStartPoints = startPoints;
            mEndPoints = endPoints;
            mPressures = pressures;
            mTimestamps = timestamps;
            mPenSize = penSize;
            mColor = color;
            mStartFraction = startFraction;
            mEndFraction = endFraction;
        }

        /**
         * A window starting at 0 is never cut off below, and one ending at 1 is never cut off
         * above; otherwise progress outside the window returns null. Inside, progress is rescaled
         * to the window. Example: window 0.5 to 1 at 0.75 gives 0.5, so a point moving from (0, 0)
         * to (10, 20) is drawn at (5, 10).
         */
        public SpenObjectStroke getAnimatedStoke(float fraction) {
            if (mStartFraction != 0 && fraction < mStartFraction) {
                return null;
            }
            if (mEndFraction != 1.0f && fraction > mEndFraction) {
                return null;
            }

            fraction = (fraction-mStartFraction) / (mEndFraction - mStartFraction);

            PointF[] animatedPoints = new PointF[mStartPoints.length];
            for(int i=0; i<mStartPoints.length; i++) {
                animatedPoints[i] = new PointF();
                animatedPoints[i].x = getFractionValue(mStartPoints[i].x, mEndPoints[i].x, fraction);
                animatedPoints[i].y = getFractionValue(mStartPoints[i].y, mEndPoints[i].y, fraction);
            }

            // A new stroke is built for every frame, and the same pressure and timestamp arrays
            // are handed to each one.
            SpenObjectStroke animationStroke = new SpenObjectStroke(mPenName, animatedPoints, mPressures, mTimestamps);
            animationStroke.setPenSize(mPenSize);
            animationStroke.setColor(mColor);
            return animationStroke;
        }

        private float getFractionValue(float from, float to, float fraction) {
            return (to - from) * fraction + from;
        }
    }
}
