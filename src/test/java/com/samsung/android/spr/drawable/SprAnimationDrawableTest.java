/*
 * Tests hand each drawable to a shared SprAnimationHost through attach, move time forward with
 * advance, and draw with frame. They then measure the bitmap with centroid, painted and
 * difference, and read the host's mEvents and mInvalidations. The expected positions fit a pivot
 * at (50,50) for the marker centred at (20,20). Morph tests build documents from SVG snippets and
 * compare frames against the source and destination drawn on their own. The last tests drive
 * SprDocumentConverter and the animators without a drawable, stepping the clock with play.
 */
package com.samsung.android.spr.drawable;

import static com.samsung.android.spr.drawable.SprAnimationHost.advance;
import static com.samsung.android.spr.drawable.SprAnimationHost.centroid;
import static com.samsung.android.spr.drawable.SprAnimationHost.difference;
import static com.samsung.android.spr.drawable.SprAnimationHost.frame;
import static com.samsung.android.spr.drawable.SprAnimationHost.marker;
import static com.samsung.android.spr.drawable.SprAnimationHost.painted;
import static com.samsung.android.spr.drawable.SprAnimationHost.svg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;

import com.samsung.android.spr.animation.animator.SprMorphingAnimator;
import com.samsung.android.spr.animation.animator.SprRotationAnimator;
import com.samsung.android.spr.animation.animator.SprTranslateAnimator;
import com.samsung.android.spr.animation.converter.SprDocumentConverter;
import com.samsung.android.spr.drawable.document.SprDocument;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapeGroup;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapePath;

import com.samsung.android.spr.drawable.SprMatrixAnimationDrawable.SprAnimationMatrix;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeColor;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeFill;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Rotate, scale, translate and matrix animations move the 20x20 marker at (10,10); the shared
 * controls of SprAbsAnimationDrawable; the mistakes the morph converter checks for.
 */
@RunWith(RobolectricTestRunner.class)
public class SprAnimationDrawableTest {
    /**
     * One host per test; events and invalidations add up across every drawable attached in a test,
     * so loops clear mEvents first.
     */
    private final SprAnimationHost mHost = new SprAnimationHost();

    /**
     * Allows 1.5 px on each axis because anti-aliased edges shift the centroid. A blank frame has
     * no centroid and fails.
     */
    private static void assertAt(float x, float y, Bitmap frame) {
        PointF c = centroid(frame);
        assertTrue("centre " + c + " expected " + x + "," + y,
                c != null && Math.abs(c.x - x) < 1.5f && Math.abs(c.y - y) < 1.5f);
    }

    /**
     * 1200 ms covers one default-length run, which the matrix test shows ends after 600 ms and
     * before 1200 ms.
     */
    private void runToEnd(SprAbsAnimationDrawable drawable) {
        drawable.start();
        advance(1200);
        assertFalse(drawable.isRunning());
    }

    private SprRotateAnimationDrawable rotate() throws Exception {
        SprRotateAnimationDrawable d = mHost.attach(new SprRotateAnimationDrawable(marker()));
        // The degree is added to the start degree, 0 by default: the marker centre at (20,20) lies
        // at (-30,-30) from the pivot and turns to (30,-30), which is (80,20).
        d.setRotateDegree(90);
        return d;
    }

    private SprScaleAnimationDrawable scale() throws Exception {
        SprScaleAnimationDrawable d = mHost.attach(new SprScaleAnimationDrawable(marker()));
        d.setPivot(10, 10);
        d.setEndRatio(2, 2);
        return d;
    }

    private SprTranslateAnimationDrawable translate() throws Exception {
        SprTranslateAnimationDrawable d = mHost.attach(new SprTranslateAnimationDrawable(marker()));
        d.setEndTranslate(30, 0);
        return d;
    }

    private SprMatrixAnimationDrawable matrix() throws Exception {
        SprMatrixAnimationDrawable d = mHost.attach(new SprMatrixAnimationDrawable(marker()));
        SprAnimationMatrix steps = new SprAnimationMatrix();
        steps.postRotate(90, 50, 50);
        steps.postScale(0.5f, 0.5f, 50, 50);
        steps.postTranslate(20, 0);
        d.setAnimationMatrix(steps);
        return d;
    }

    /** A plain morph; both documents get the host's size, so they can be drawn for comparison. */
    private SprMorphingAnimationDrawable morph(SprDrawable source, SprDrawable destination) {
        source.setBounds(0, 0, SprAnimationHost.SIZE, SprAnimationHost.SIZE);
        destination.setBounds(0, 0, SprAnimationHost.SIZE, SprAnimationHost.SIZE);
        return mHost.attach(new SprMorphingAnimationDrawable(source, destination, SprMorphingAnimationDrawable.TYPE_NONE));
    }

    @Test
    public void rotateTurnsAboutPivotFromStartDegree() throws Exception {
        SprRotateAnimationDrawable d = rotate();
        runToEnd(d);
        // Ends at the 90 degree position: (80,20).
        assertAt(80, 20, frame(d));
        d.setOption(SprRotateAnimationDrawable.OPTION_USE_END_STATE_TO_START, true);
        d.start();
        // With the end-state option the next run starts at 90 degrees and turns 90 more to 180, so
        // (20,20) goes to (80,80).
        assertAt(80, 20, frame(d));
        advance(1200);
        assertAt(80, 80, frame(d));

        SprRotateAnimationDrawable pivoted = rotate();
        pivoted.setPivot(30, 30);
        pivoted.setStartDegree(-90);
        // About (30,30) the centre is at (-10,-10); -90 degrees sends it to (-10,10), which is
        // (20,40). The run ends at -90 + 90 = 0, back at (20,20).
        assertAt(20, 40, frame(pivoted));
        runToEnd(pivoted);
        assertAt(20, 20, frame(pivoted));
    }

    @Test
    public void scaleGrowsFromStartRatioAboutPivot() throws Exception {
        SprScaleAnimationDrawable d = scale();
        d.setStartRatio(0.5f, 0.5f);
        // The marker spans 10..30; at half size about (10,10) it spans 10..20, so its centre is 15
        // and its area 10x10 = 100 px.
        assertAt(15, 15, frame(d));
        assertEquals(100, painted(frame(d)), 20);
        runToEnd(d);
        // At twice the size it spans 10..50: centre 30, area 40x40 = 1600 px.
        assertAt(30, 30, frame(d));
        assertEquals(1600, painted(frame(d)), 80);
    }

    @Test
    public void translateMovesFromStartAndContinuesFromEnd() throws Exception {
        SprTranslateAnimationDrawable d = translate();
        d.setStartTranslate(0, 40);
        // The start offset (0,40) moves the centre from (20,20) to (20,60); the end offset (30,0)
        // ends it at (50,20).
        assertAt(20, 60, frame(d));
        runToEnd(d);
        assertAt(50, 20, frame(d));
        d.setOption(SprTranslateAnimationDrawable.OPTION_USE_END_STATE_TO_START, true);
        d.start();
        // With the end-state option the next run starts at (50,20) and adds 30 more, to (80,20).
        assertAt(50, 20, frame(d));
        advance(1200);
        assertAt(80, 20, frame(d));
    }

    @Test
    public void matrixAnimationAppliesItsStepsOverTheDefaultDuration() throws Exception {
        SprMatrixAnimationDrawable d = matrix();
        d.start();
        // Before any time passes the matrix steps have no effect, so the marker is at (20,20).
        assertAt(20, 20, frame(d));
        advance(600);
        assertTrue(d.isRunning());
        PointF middle = centroid(frame(d));
        assertTrue(middle.x > 30 && middle.x < 80);
        advance(600);
        assertFalse(d.isRunning());
        // Turning 90 degrees about (50,50) takes (20,20) to (80,20), halving toward (50,50) gives
        // (65,35), and +20 in x gives (85,35). Area 400 x 0.25 = 100.
        assertAt(85, 35, frame(d));
        assertEquals(100, painted(frame(d)), 20);
    }

    @Test
    public void durationAndInterpolatorShapeTheRun() throws Exception {
        SprTranslateAnimationDrawable d = translate();
        d.setDuration(2000);
        d.setInterpolator(t -> t * t);
        d.start();
        advance(1000);
        PointF c = centroid(frame(d));
        // a quarter of the way at half time, not half
        assertTrue("at " + c, c.x > 24 && c.x < 31);
        advance(800);
        // Still running at 1800 ms and done by 2200 ms, so the 2000 ms duration was applied.
        assertTrue(d.isRunning());
        advance(400);
        assertFalse(d.isRunning());
        assertAt(50, 20, frame(d));
    }

    @Test
    public void repeatReverseComesBackAndReportsTheRepeat() throws Exception {
        SprAbsAnimationDrawable[] drawables = {rotate(), scale(), translate(), matrix()};
        for (SprAbsAnimationDrawable d : drawables) {
            mHost.mEvents.clear();
            // Drawn before start, so it shows the start state that a reversed repeat should come
            // back to.
            Bitmap before = frame(d);
            d.setRepeatCount(1);
            d.setRepeatMode(SprAbsAnimationDrawable.REPEAT_MODE_REVERSE);
            d.start();
            advance(1000);
            assertTrue(d.isRunning());
            // Halfway through the reversed second run, the frame must differ from the start by
            // more than 1%.
            assertTrue(difference(before, frame(d)) > 0.01f);
            advance(1200);
            assertFalse(d.isRunning());
            assertEquals(d.getClass().getSimpleName(), Arrays.asList("start", "repeat", "end"), mHost.mEvents);
            // Each of the four kinds ends at the start position, with one repeat reported between
            // start and end.
            assertAt(20, 20, frame(d));
        }
    }

    @Test
    public void reverseRunsBackToTheStartAndKeepsDrawing() throws Exception {
        SprTranslateAnimationDrawable d = translate();
        runToEnd(d);
        // Baseline, so only invalidations made while reversing are counted.
        int invalidations = mHost.mInvalidations;
        d.reverse();
        advance(500);
        assertTrue(d.isRunning());
        // More than 10 invalidations in 500 ms shows that reverse keeps asking the host to redraw.
        assertTrue(mHost.mInvalidations > invalidations + 10);
        PointF c = centroid(frame(d));
        // Moving back from 50 to 20, the centre should be near 35 at halfway.
        assertTrue("at " + c, c.x > 25 && c.x < 45);
        advance(700);
        assertFalse(d.isRunning());
        assertAt(20, 20, frame(d));
        // The reverse reports a new start and end, with no repeat event.
        assertEquals(Arrays.asList("start", "end", "start", "end"), mHost.mEvents);

        mHost.mEvents.clear();
        SprDrawable square = svg("<rect x=\"10\" y=\"10\" width=\"80\" height=\"80\" fill=\"#ff0000\"/>");
        SprDrawable circle = svg("<circle cx=\"50\" cy=\"50\" r=\"30\" fill=\"#0000ff\"/>");
        SprMorphingAnimationDrawable m = morph(square, circle);
        m.start();
        frame(m); // drawn while running, as a View does on invalidate
        advance(1200);
        // At the end, the morph frame matches the circle drawn on its own to within 1%.
        assertTrue(difference(frame(circle), frame(m)) < 0.01f);
        invalidations = mHost.mInvalidations;
        m.reverse();
        advance(500);
        assertTrue(m.isRunning());
        assertTrue(mHost.mInvalidations > invalidations + 10);
        Bitmap middle = frame(m);
        // Halfway back, the frame differs by more than 10% from both end shapes.
        assertTrue(difference(frame(square), middle) > 0.1f && difference(frame(circle), middle) > 0.1f);
        advance(700);
        assertFalse(m.isRunning());
        assertTrue(difference(frame(square), frame(m)) < 0.01f);
        assertEquals(Arrays.asList("start", "end", "start", "end"), mHost.mEvents);
    }

    @Test
    public void pauseHoldsTheFrameUntilResume() throws Exception {
        SprDrawable square = svg("<rect x=\"10\" y=\"10\" width=\"80\" height=\"80\" fill=\"#ff0000\"/>");
        SprDrawable circle = svg("<circle cx=\"50\" cy=\"50\" r=\"30\" fill=\"#0000ff\"/>");
        SprAbsAnimationDrawable[] drawables = {
                morph(square, circle),
                rotate()};
        for (SprAbsAnimationDrawable d : drawables) {
            mHost.mEvents.clear();
            d.start();
            advance(300);
            d.pause();
            assertTrue(d.isPaused());
            Bitmap paused = frame(d);
            advance(1000);
            // While paused for 1000 ms, the frame does not change by more than 0.1%.
            assertTrue(difference(paused, frame(d)) < 0.001f);
            d.resume();
            assertFalse(d.isPaused());
            advance(400);
            assertTrue(d.isRunning());
            advance(600);
            // The run ends after 300 ms + 1000 ms of active time at most; paused time does not
            // count.
            assertFalse(d.isRunning());
            // Pause and resume are reported as events of their own, between start and end.
            assertEquals(d.getClass().getSimpleName(), Arrays.asList("start", "pause", "resume", "end"), mHost.mEvents);
        }
    }

    @Test
    public void stopJumpsToTheEndAndStopsTheFrames() throws Exception {
        SprTranslateAnimationDrawable d = translate();
        d.start();
        advance(300);
        d.stop();
        assertFalse(d.isRunning());
        // Stopping mid-run reports end at once and jumps to the end position (50,20).
        assertEquals(Arrays.asList("start", "end"), mHost.mEvents);
        assertAt(50, 20, frame(d));
        advance(100);
        int invalidations = mHost.mInvalidations;
        advance(500);
        // After a short settle, 500 ms pass with no invalidation.
        assertEquals(invalidations, mHost.mInvalidations);
    }

    @Test
    public void sequentialMorphStartsTheSecondShapeLater() throws Exception {
        SprDrawable squares = svg("<rect x=\"5\" y=\"30\" width=\"40\" height=\"40\" fill=\"#ff0000\"/>"
                + "<rect x=\"55\" y=\"30\" width=\"40\" height=\"40\" fill=\"#ff0000\"/>");
        SprDrawable circles = svg("<circle cx=\"25\" cy=\"50\" r=\"15\" fill=\"#ff0000\"/>"
                + "<circle cx=\"75\" cy=\"50\" r=\"15\" fill=\"#ff0000\"/>");
        SprMorphingAnimationDrawable d = morph(squares, circles);
        d.setOption(SprMorphingAnimationDrawable.OPTION_SEQUENTIAL_MODE, true);
        Bitmap start = frame(d);
        d.start();
        advance(150);
        Bitmap early = frame(d);
        // the left square has begun to round off; the right one starts a quarter of the run later
        assertTrue(difference(Bitmap.createBitmap(start, 0, 0, 50, 100), Bitmap.createBitmap(early, 0, 0, 50, 100)) > 0.02f);
        // The right half must match the start frame exactly, with zero tolerance.
        assertEquals(0f, difference(Bitmap.createBitmap(start, 50, 0, 50, 100), Bitmap.createBitmap(early, 50, 0, 50, 100)), 0f);
        advance(1200);
        assertFalse(d.isRunning());
    }

    @Test
    public void strokeOnOneSideOnlyAddsNoOutlineToTheOther() throws Exception {
        SprDrawable square = svg("<rect x=\"20\" y=\"20\" width=\"60\" height=\"60\" fill=\"#ff0000\""
                + " stroke=\"#0000ff\" stroke-width=\"4\"/>");
        SprDrawable star = svg("<path d=\"M50 5 L61 39 L97 39 L68 61 L79 95 L50 74 L21 95 L32 61 L3 39 L39 39 Z\""
                + " fill=\"#ffff00\"/>");
        // Both directions are tried, and only the square has a stroke.
        SprDrawable[][] pairs = {{square, star}, {star, square}};
        for (SprDrawable[] pair : pairs) {
            SprMorphingAnimationDrawable d = morph(pair[0], pair[1]);
            d.start();
            // The first frame equals the source exactly and the last equals the destination, so
            // the one-sided stroke draws nothing extra.
            assertEquals(0f, difference(frame(pair[0]), frame(d)), 0.001f);
            advance(1200);
            assertEquals(0f, difference(frame(pair[1]), frame(d)), 0.001f);
        }
    }

    @Test
    public void negativeRepeatCountMorphsOnRepeat() throws Exception {
        SprDrawable square = svg("<rect x=\"10\" y=\"10\" width=\"80\" height=\"80\" fill=\"#ff0000\"/>");
        SprDrawable circle = svg("<circle cx=\"50\" cy=\"50\" r=\"30\" fill=\"#0000ff\"/>");
        SprMorphingAnimationDrawable d = morph(square, circle);
        d.setRepeatCount(-3);
        d.start();
        // Robolectric plays an infinite ValueAnimator as one repeat: still running past one run.
        advance(1500);
        assertTrue(d.isRunning());
        // Ends the unending run so it is not left on the looper.
        d.stop();
    }

    @Test
    public void filterAndTintSetAfterTheFirstDrawRecolourTheShapes() throws Exception {
        SprTranslateAnimationDrawable d = translate();
        // (20,20) is inside the red marker.
        assertEquals(Color.RED, frame(d).getPixel(20, 20));
        d.setColorFilter(new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN));
        // SRC_IN with green turns every painted pixel green; null brings back the shapes' own red,
        // and a tint list recolours them blue.
        assertEquals(Color.GREEN, frame(d).getPixel(20, 20));
        d.setColorFilter(null);
        assertEquals(Color.RED, frame(d).getPixel(20, 20));
        d.setTintList(ColorStateList.valueOf(Color.BLUE));
        assertEquals(Color.BLUE, frame(d).getPixel(20, 20));
    }

    @Test
    public void strayMoveToIsDroppedBeforeMorphing() throws Exception {
        // "M50 50" is a move with nothing drawn after it, between the two triangles; once it is
        // dropped, each side has two subpaths to pair.
        SprDrawable source = svg("<path d=\"M10 10 L90 10 L90 40 Z M50 50 M10 60 L90 60 L50 90 Z\" fill=\"#ff0000\"/>");
        SprDrawable destination = svg("<path d=\"M10 10 L40 10 L40 40 L10 40 Z M60 60 L90 60 L90 90 L60 90 Z\""
                + " fill=\"#0000ff\"/>");
        SprMorphingAnimationDrawable d = morph(source, destination);
        d.start();
        assertTrue(difference(frame(source), frame(d)) < 0.01f);
        advance(1200);
        assertTrue(difference(frame(destination), frame(d)) < 0.01f);
    }

    @Test
    public void documentsThatStillDifferAfterMatchingAreRefused() throws Exception {
        SprDrawable source = svg("<rect x=\"10\" y=\"10\" width=\"80\" height=\"80\"/>");
        SprDrawable destination = svg("<circle cx=\"50\" cy=\"50\" r=\"30\"/>");
        // A fill on the root group stays on the root; the destination has none there.
        source.getDocument().getObject().appendAttribute(new SprAttributeFill(SprAttributeColor.TYPE_ARGB, Color.RED));
        source.setBounds(0, 0, SprAnimationHost.SIZE, SprAnimationHost.SIZE);
        Bitmap before = frame(source);
        try {
            new SprMorphingAnimationDrawable(source, destination, SprMorphingAnimationDrawable.TYPE_NONE);
            fail();
        } catch (IndexOutOfBoundsException e) {
            // The refusal is an IndexOutOfBoundsException whose message begins with "mismatch".
            assertTrue(e.getMessage().startsWith("mismatch"));
        }
        // The failed constructor leaves the source drawing exactly as it was.
        assertEquals(0f, difference(before, frame(source)), 0f);
    }

    @Test
    public void destroyedDrawingCacheIsMadeAgainOnTheNextDraw() throws Exception {
        SprTranslateAnimationDrawable d = translate();
        // The cache covers the whole host area; after it is destroyed, the next draw builds it
        // again at the same position.
        d.setCacheEnabled(true, new Rect(0, 0, SprAnimationHost.SIZE, SprAnimationHost.SIZE));
        assertAt(20, 20, frame(d));
        d.destroyDrawingCache();
        assertAt(20, 20, frame(d));
    }

    @Test
    public void quadraticCurveMorphStartsOnTheDrawnCurve() throws Exception {
        // The control point at y = -30 lies above the drawing; the first morph frame must follow
        // the curve, not the line to the control point.
        SprDrawable arch = svg("<path d=\"M10 90 Q50 -30 90 90 Z\" fill=\"#ff0000\"/>");
        SprDrawable circle = svg("<circle cx=\"50\" cy=\"50\" r=\"30\" fill=\"#0000ff\"/>");
        SprMorphingAnimationDrawable d = morph(arch, circle);
        d.start();
        assertTrue(difference(frame(arch), frame(d)) < 0.01f);
    }

    @Test
    public void unchangedShapeStillPassesThroughTheDot() throws Exception {
        SprDrawable red = svg("<rect x=\"10\" y=\"10\" width=\"80\" height=\"80\" fill=\"#ff0000\"/>");
        SprDrawable blue = svg("<rect x=\"10\" y=\"10\" width=\"80\" height=\"80\" fill=\"#0000ff\"/>");
        SprMorphingAnimationDrawable d = mHost.attach(
                new SprMorphingAnimationDrawable(red, blue, SprMorphingAnimationDrawable.TYPE_INTERMEDIATE_DOT));
        d.start();
        advance(500);
        // At 500 ms fewer than 1000 px are painted, against 6400 for the 80x80 square.
        assertTrue(painted(frame(d)) < 1000);
    }

    /** Steps the clock as a drawing host would, so an animator with no drawable gets its frames. */
    private static void play(long ms) {
        // 20 ms steps, so play(1200) advances 60 frames.
        for (long t = 0; t < ms; t += 20) {
            advance(20);
        }
    }

    private static SprObjectShapePath firstPath(SprDocument doc) {
        // Expects the document root to be a group whose first child is a path.
        return (SprObjectShapePath) ((SprObjectShapeGroup) doc.getObject()).getObject(0);
    }

    private static void assertSamePath(SprDocument expected, SprDocument actual) {
        ArrayList<SprObjectShapePath.PathInfo> e = firstPath(expected).mPathInfoList;
        ArrayList<SprObjectShapePath.PathInfo> a = firstPath(actual).mPathInfoList;
        // Compares the points one by one, as many as the expected path has, within 0.01 px.
        for (int i = 0; i < e.size(); i++) {
            assertEquals(e.get(i).x, a.get(i).x, 0.01f);
            assertEquals(e.get(i).y, a.get(i).y, 0.01f);
        }
    }

    @Test
    public void morphAnimatorRunsWithoutListenerOrFractions() throws Exception {
        SprDocument square = svg("<rect x=\"10\" y=\"10\" width=\"80\" height=\"80\" fill=\"#ff0000\"/>").getDocument();
        SprDocument circle = svg("<circle cx=\"40\" cy=\"40\" r=\"30\" fill=\"#0000ff\"/>").getDocument();
        // The converter matches the two documents into a document list, and getAnimationDocument
        // gives the working document that animators write into.
        SprDocumentConverter pair = new SprDocumentConverter(square, circle, SprDocumentConverter.INTERMEDIATE_TYPE_NONE, false);
        ArrayList<SprDocument> docs = pair.getDocumentList();
        SprDocument work = pair.getAnimationDocument();
        SprMorphingAnimator rotate = new SprMorphingAnimator(work, docs.get(0), docs.get(docs.size() - 1), 1000);
        // Even with the clockwise 180 degree evaluator, the working path must end on the
        // destination's points.
        rotate.setEvaluator(SprMorphingAnimator.EVALUATOR_ROTATE_CW_180);
        rotate.start();
        play(1200);
        assertSamePath(docs.get(docs.size() - 1), work);

        // three key documents whose colour differs only in the middle one
        SprDocumentConverter same = new SprDocumentConverter(square, square, SprDocumentConverter.INTERMEDIATE_TYPE_NONE, false);
        // The middle document's first path attribute is its colour; only that one is changed to
        // blue.
        SprAttributeColor middle = (SprAttributeColor) firstPath(same.getDocumentList().get(1)).mAttributeList.get(0);
        middle.color = Color.BLUE;
        work = same.getAnimationDocument();
        SprMorphingAnimator colour = new SprMorphingAnimator(work, same.getDocumentList(), 1000);
        // The document rates set when each key document is reached during the run.
        colour.setFrameFraction(same.getDocumentRate());
        colour.start();
        int blue = 0;
        for (int t = 0; t < 1200; t += 20) {
            advance(20);
            // Tracks the highest blue value of the working colour; above 240 shows the run went
            // through the middle document.
            blue = Math.max(blue, Color.blue(((SprAttributeColor) firstPath(work).mAttributeList.get(0)).color));
        }
        assertTrue(blue > 240);
    }

    @Test
    public void documentChainMorphsThroughEveryDocument() throws Exception {
        ArrayList<SprDocument> chain = new ArrayList<>();
        chain.add(svg("<rect x=\"10\" y=\"10\" width=\"80\" height=\"80\" fill=\"#ff0000\"/>").getDocument());
        chain.add(svg("<circle cx=\"50\" cy=\"50\" r=\"30\" fill=\"#0000ff\"/>").getDocument());
        chain.add(svg("<rect x=\"30\" y=\"30\" width=\"40\" height=\"40\" fill=\"#ff0000\"/>").getDocument());
        SprDocumentConverter converter = new SprDocumentConverter(chain, SprDocumentConverter.INTERMEDIATE_TYPE_NONE, false);
        ArrayList<SprDocument> docs = converter.getDocumentList();
        // One rate for each document in the matched list.
        assertEquals(docs.size(), converter.getDocumentRate().length);
        SprDocument work = converter.getAnimationDocument();
        SprMorphingAnimator animator = new SprMorphingAnimator(work, docs, 1000);
        animator.setFrameFraction(converter.getDocumentRate());
        animator.start();
        play(1200);
        assertSamePath(docs.get(docs.size() - 1), work);
    }

    @Test
    public void rotationAndTranslateAnimatorsOnTheirOwn() throws Exception {
        // a relative rotation with one repeat and no listener turns on by a step each run: 90 to 270
        SprDrawable rotated = marker();
        // Arguments: working clone, target document, start 0, step 90, 100 ms, relative.
        SprRotationAnimator rotation = new SprRotationAnimator(rotated.getDocument().clone(), rotated.getDocument(), 0, 90, 100, true);
        rotation.setRepeatCount(1);
        rotation.start();
        play(400);
        // After two runs the turn is 270 degrees: (-30,-30) from the pivot becomes (-30,30), which
        // is (20,80).
        assertAt(20, 80, frame(rotated));

        // a listener given twice hears each event once
        SprDrawable moved = marker();
        SprTranslateAnimator translate = new SprTranslateAnimator(moved.getDocument().clone(), moved.getDocument(), 10, 0, 100);
        Animator.AnimatorListener listener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mHost.onAnimationStart(animation);
            }
        };
        translate.addListener(listener);
        translate.addListener(listener);
        translate.start();
        play(200);
        // Adding the same listener twice still gives one start event.
        assertEquals(1, mHost.count("start"));
    }
}
