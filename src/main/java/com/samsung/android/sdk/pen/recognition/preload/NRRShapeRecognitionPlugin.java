/*
 * Recognizes shapes in pen strokes and returns new pen objects that stand in for them. request
 * checks that onLoad has run and that the input is usable, then queues a RecognitionTask on a
 * single-thread executor. The task copies stroke points into engine gestures while it is being
 * built, on the caller's thread. On the worker thread it runs the recognizer and turns each shape
 * into an object, using a builder picked by shape type. It then posts the result to the main
 * looper, where the listener gets the original input and the output; onUnload clears the listener
 * and shuts the executor down.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenRecognitionInterface;
import com.samsung.recognitionengine.PointFVector;
import com.samsung.recognitionengine.ShapeInfo;
import com.samsung.recognitionengine.ShapeInfoVector;
import com.samsung.recognitionengine.ShapeRecognizer;
import com.samsung.recognitionengine.ShapeType;
import com.samsung.recognitionengine.ShapeTypeVector;
import com.samsung.recognitionengine.SizeTVector;
import com.samsung.recognitionengine.VectorPointFVectors;
import com.samsung.recognitionengine.VectorShapeInfoVectors;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NRRShapeRecognitionPlugin implements SpenRecognitionInterface {
    private static final String LOG_TAG = NRRShapeRecognitionPlugin.class.getSimpleName();

    /**
     * Bound to the main looper, so listener callbacks always run on the UI thread, whichever
     * thread did the recognition.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * Volatile because setResultListener and onUnload may write it on one thread while the posted
     * callback reads it on the main thread.
     */
    private volatile SpenRecognitionInterface.ResultListener mListener;
    /**
     * Null until onLoad runs; the worker thread uses it both to recognize and to map shapes back
     * to gesture indexes.
     */
    private ShapeRecognizer mRecognizer;
    /**
     * One worker thread, so queued requests run one at a time in the order they were submitted.
     */
    private ExecutorService mExecutor;

    @Override
    public void request(List<SpenObjectBase> input) throws Exception {
        // The state check comes first, so a null or empty list passed before onLoad still gets
        // IllegalStateException.
        if (mRecognizer == null || mExecutor == null) {
            throw new IllegalStateException("Plugin should be loaded first");
        }
        if (input == null) {
            throw new NullPointerException();
        }
        if (input.isEmpty()) {
            throw new IllegalArgumentException();
        }

        // The task constructor runs here on the calling thread, so point data is copied before
        // request returns; the input list itself is kept by reference and handed back to the
        // listener. After onUnload the executor is shut down, and the default policy makes execute
        // throw RejectedExecutionException.
        mExecutor.execute(new RecognitionTask(input));
    }

    @Override
    public void setResultListener(SpenRecognitionInterface.ResultListener listener) throws Exception {
        // Null is accepted; results produced while no listener is set are dropped by the null
        // check in the posted callback.
        mListener = listener;
    }

    @Override
    public void onLoad(Context context) throws Exception {
        Log.e(LOG_TAG, "onLoad");

        // Native initialization runs before the ShapeRecognizer is built, and the recognizer is
        // built with a fixed list of allowed shape types.
        NRRNativeInit.initialize();

        mRecognizer = new ShapeRecognizer(getAllowedShapes());
        mExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void onUnload() {
        Log.e(LOG_TAG, "onUnload");

        // Clearing the listener first means callbacks already posted to the main thread deliver
        // nothing; shutdownNow drops queued tasks and interrupts a running one.
        mListener = null;
        mExecutor.shutdownNow();
    }

    @Override
    public String getPrivateKeyHint() {
        return null;
    }

    @Override
    public boolean unlock(String key) {
        return true;
    }

    @Override
    public void setProperty(Bundle propertyMap) {

    }

    @Override
    public void getProperty(Bundle propertyMap) {

    }

    @Override
    public long getNativeHandle() {
        return 0;
    }

    /**
     * Builds the list of shape types handed to the recognizer; it holds 39 entries, and
     * reserve(50) only preallocates room for them.
     */
    private static ShapeTypeVector getAllowedShapes() {
        ShapeTypeVector allowedShapes = new ShapeTypeVector();
        allowedShapes.reserve(50);
        allowedShapes.add(ShapeType.ShapeType_Square);
        allowedShapes.add(ShapeType.ShapeType_Rect);
        allowedShapes.add(ShapeType.ShapeType_Circle);
        allowedShapes.add(ShapeType.ShapeType_Ellipse);
        allowedShapes.add(ShapeType.ShapeType_Triangle);
        allowedShapes.add(ShapeType.ShapeType_Triangle_Equilateral);
        allowedShapes.add(ShapeType.ShapeType_Triangle_Isosceles);
        allowedShapes.add(ShapeType.ShapeType_Triangle_RightAngled);
        allowedShapes.add(ShapeType.ShapeType_Triangle_RightAngled_Isosceles);
        allowedShapes.add(ShapeType.ShapeType_Parallelogram);
        allowedShapes.add(ShapeType.ShapeType_Trapezium);
        allowedShapes.add(ShapeType.ShapeType_Isosceles_Trapezium);
        allowedShapes.add(ShapeType.ShapeType_RightAngled_Trapezium);
        allowedShapes.add(ShapeType.ShapeType_Pentagon);
        allowedShapes.add(ShapeType.ShapeType_Hexagon);
        allowedShapes.add(ShapeType.ShapeType_Elongated_Hexagon);
        allowedShapes.add(ShapeType.ShapeType_Cross);
        allowedShapes.add(ShapeType.ShapeType_Heart);
        allowedShapes.add(ShapeType.ShapeType_Diamond);
        allowedShapes.add(ShapeType.ShapeType_LeftArrow);
        allowedShapes.add(ShapeType.ShapeType_LeftRightArrow);
        allowedShapes.add(ShapeType.ShapeType_Moon);
        allowedShapes.add(ShapeType.ShapeType_Chevron);
        allowedShapes.add(ShapeType.ShapeType_Pentagon_Equilateral);
        allowedShapes.add(ShapeType.ShapeType_LShape);
        allowedShapes.add(ShapeType.ShapeType_ConcaveArrow);
        allowedShapes.add(ShapeType.ShapeType_Pie);
        allowedShapes.add(ShapeType.ShapeType_SandGlass);
        allowedShapes.add(ShapeType.ShapeType_ConcaveFlag);
        allowedShapes.add(ShapeType.ShapeType_Star4);
        allowedShapes.add(ShapeType.ShapeType_Star5);
        allowedShapes.add(ShapeType.ShapeType_Star6);
        allowedShapes.add(ShapeType.ShapeType_Hexagram);
        allowedShapes.add(ShapeType.ShapeType_Pentagram);
        allowedShapes.add(ShapeType.ShapeType_FlowchartTerminator);
        allowedShapes.add(ShapeType.ShapeType_Quadrilateral);
        allowedShapes.add(ShapeType.ShapeType_Angle);
        allowedShapes.add(ShapeType.ShapeType_Arc);
        allowedShapes.add(ShapeType.ShapeType_Line);
        return allowedShapes;
    }

    private class RecognitionTask implements Runnable {
        private final List<SpenObjectBase> mInput;
        /**
         * Filled in the same order as mGestures, so gesture index i is mStrokes.get(i). For input
         * [stroke A, text T, stroke B], gesture 1 is B, while mInput.get(1) is T.
         */
        private final List<SpenObjectStroke> mStrokes = new ArrayList<>();
        private final VectorPointFVectors mGestures;

        private RecognitionTask(List<SpenObjectBase> input) {
            mInput = input;
            mGestures = new VectorPointFVectors();
            // input.size() is an upper bound, because objects that are not strokes add no gesture.
            mGestures.reserve(input.size());
            for (SpenObjectBase spenObjectBase : input) {
                // only stroke objects are turned into gestures
                if (spenObjectBase.getType() == SpenObjectBase.TYPE_STROKE) {
                    SpenObjectStroke stroke = (SpenObjectStroke) spenObjectBase;
                    mStrokes.add(stroke);
                    PointFVector gesture = new PointFVector();
                    PointF[] points = stroke.getPoints();
                    // Only x and y go into the engine's own PointF type; no other stroke data
                    // reaches the recognizer.
                    gesture.reserve(points.length);
                    for (PointF p : points) {
                        gesture.add(new com.samsung.recognitionengine.PointF(p.x, p.y));
                    }
                    mGestures.add(gesture);
                }
            }
        }

        @Override
        public void run() {
            // Runs on the executor thread; the result is a vector of ShapeInfoVector entries that
            // convertLayoutObjects walks.
            VectorShapeInfoVectors shapeInfos = mRecognizer.recognize(mGestures);
            final List<SpenObjectBase> output = convertLayoutObjects(shapeInfos);
            // The listener is read when the posted runnable runs, not when recognition ends, so a
            // listener cleared in between receives nothing.
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != mListener) {
                        mListener.onResult(mInput, output);
                    }
                }
            });
        }

        private List<SpenObjectBase> convertLayoutObjects(VectorShapeInfoVectors shapesInfos) {
            // The long size is cast to int only to size the list; it is the outer count, not the
            // number of objects produced.
            final long infosSize = shapesInfos.size();
            List<SpenObjectBase> result = new ArrayList<>((int)infosSize);
            for (int i = 0; i < infosSize; i++) {
                ShapeInfoVector shapeInfoVector = shapesInfos.get(i);
                final long shapesSize = shapeInfoVector.size();
                // The j < 1 bound keeps only the first ShapeInfo of each inner vector, and an
                // empty inner vector adds nothing.
                for (int j = 0; j < shapesSize && j < 1; j++) {
                    SizeTVector gesturesIndexes = mRecognizer.getIndexesOfGesturesForShapeInfo(shapeInfoVector.get(j));
                    // Only the first gesture index is used to pick the source stroke. Gesture
                    // indexes count strokes only, so they point into mStrokes, not mInput.
                    SpenObjectStroke inputStroke = mStrokes.get((int) gesturesIndexes.get(0));
                    // Pen name, size and color come from the source stroke, so the new object is
                    // drawn with the same pen settings.
                    NRRPenSettings penSettings = new NRRPenSettings(inputStroke.getPenName(), inputStroke.getPenSize(), inputStroke.getColor());
                    // The shape is beautified before being passed to adjustToAxis with 15 degrees
                    // in radians, about 0.2618.
                    ShapeInfo shapeInfo = NRRShapeBeautifier.beautifyShape(shapeInfoVector.get(j));
                    shapeInfo.adjustToAxis((float) Math.toRadians(15.0));
                    // A builder may return null; such a shape is skipped rather than added.
                    SpenObjectBase object = convertLayoutObject(penSettings, shapeInfo);
                    if (object != null) {
                        // Tags the object with extra data under the key "ShapeType", holding the
                        // engine's name for the shape after beautification and axis adjustment.
                        object.setExtraDataString("ShapeType", shapeInfo.shapeTypeToString());
                        result.add(object);
                    }
                }
            }

            // With no objects the listener receives null rather than an empty list, for example
            // when every builder returned null.
            if (result.isEmpty()) {
                result = null;
            }

            return result;
        }

        /**
         * Picks a builder by shape type. Unknown goes to the unknown-shape builder, the listed
         * polygon-like types go to the simple builder, Line and Hexagram each have their own call,
         * and any other type, such as Circle, Ellipse or Heart, goes to the default builder with
         * no arguments.
         */
        private SpenObjectBase convertLayoutObject(NRRPenSettings penSettings, ShapeInfo shapeInfo) {
            Log.d(LOG_TAG, "convertLayoutObject: " + shapeInfo.shapeTypeToString());
            SpenObjectBase result;
            switch (shapeInfo.getShapeType()) {
                case ShapeType_Unknown:
                    result = new NRRUnknownShapeStrokesBuilder(penSettings, shapeInfo).buildLayoutObject();
                    break;
                case ShapeType_LeftArrow:
                case ShapeType_LeftRightArrow:
                case ShapeType_LeftSquareBracket:
                case ShapeType_RightSquareBracket:
                case ShapeType_Rect:
                case ShapeType_Heptagon:
                case ShapeType_Cross:
                case ShapeType_LShape:
                case ShapeType_SandGlass:
                case ShapeType_ConcaveArrow:
                case ShapeType_ConcaveFlag:
                case ShapeType_Hexagon:
                case ShapeType_Diamond:
                case ShapeType_Parallelogram:
                case ShapeType_Trapezium:
                case ShapeType_Isosceles_Trapezium:
                case ShapeType_RightAngled_Trapezium:
                case ShapeType_Triangle:
                case ShapeType_Triangle_Equilateral:
                case ShapeType_Triangle_RightAngled:
                case ShapeType_Triangle_Isosceles:
                case ShapeType_Triangle_RightAngled_Isosceles:
                case ShapeType_Star4:
                case ShapeType_Star5:
                case ShapeType_Star6:
                case ShapeType_Pentagon:
                case ShapeType_Pentagon_Equilateral:
                case ShapeType_Pentagram:
                case ShapeType_Square:
                case ShapeType_Elongated_Hexagon:
                case ShapeType_Angle:
                case ShapeType_Quadrilateral:
                case ShapeType_Chevron:
                    result = new NRRSimpleShapeStrokesBuilder(penSettings, shapeInfo).buildLayoutObject();
                    break;
                case ShapeType_Line:
                    // Line uses the default builder, like the fallback case, but through the
                    // overload that takes 3 and false.
                    result = new NRRDefaultShapeStrokesBuilder(penSettings, shapeInfo).buildLayoutObject(3, false);
                    break;
                case ShapeType_Hexagram:
                    result = new NRRHexagramShapeStrokesBuilder(penSettings, shapeInfo).buildLayoutObject();
                    break;
                default:
                    result = new NRRDefaultShapeStrokesBuilder(penSettings, shapeInfo).buildLayoutObject();
            }
            return result;
        }
    }
}
