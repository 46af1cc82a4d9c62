/*
 * Turns handwritten pen strokes into shape, line or connector objects. processRecognition copies
 * each stroke's points into the recognizer's vector types and runs the shared recognizer while
 * holding a lock on it. convertObjectType then sends each recognized path down one branch: shapes
 * go through createRecognizedObjectShape, lines and arrows through createRecognizedObjectLine, and
 * unknown paths to a connector recognizer. Each created object records the indexes of its source
 * strokes in the "rawStrokeIndex" extra. mStrokeColor is set from the first stroke before
 * recognition and colors every object created. insertLog reports recognized types using the static
 * context and version code that the constructor stores.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.samsung.android.feature.FloatingFeature;
import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectLine;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPath;
import com.samsung.android.sdk.pen.document.shapeeffect.SpenLineColorEffect;
import com.samsung.android.sdk.pen.document.shapeeffect.SpenLineStyleEffect;
import com.samsung.android.sdk.recognition.spenshape.ConnectorInfo;
import com.samsung.android.sdk.recognition.spenshape.ConnectorRecognizer;
import com.samsung.android.sdk.recognition.spenshape.PathSegment;
import com.samsung.android.sdk.recognition.spenshape.PathSegmentVector;
import com.samsung.android.sdk.recognition.spenshape.PointFVector;
import com.samsung.android.sdk.recognition.spenshape.ShapePath;
import com.samsung.android.sdk.recognition.spenshape.ShapePathVector;
import com.samsung.android.sdk.recognition.spenshape.ShapeRecognizerExternal;
import com.samsung.android.sdk.recognition.spenshape.SizeTVector;
import com.samsung.android.sdk.recognition.spenshape.VectorPointFVectors;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class SpenShapeRecognitionHandler {

    /**
     * In REMAIN_STROKE mode, the strokes of an unknown path that is not a right-angled connector
     * are returned unchanged. In REMOVE_STROKE mode, or with any other value, they are dropped
     * from the result.
     */
    private int mRecognitionFailureAction = RECOGNITION_FAILURE_MODE_REMOVE_STROKE;
    private static final int RECOGNITION_FAILURE_MODE_REMOVE_STROKE = 0;
    private static final int RECOGNITION_FAILURE_MODE_REMAIN_STROKE = 1;

    /**
     * These statics are shared by all instances. Each constructor replaces sWeakContext, so
     * insertLog always uses the context of the handler constructed most recently. Holding it
     * weakly means the handler does not keep that context alive.
     */
    private static WeakReference<Context> sWeakContext = null;
    private static boolean sIsLogEnabled = false;
    /**
     * Set only after a successful feature lookup, so the lookup runs once and its result in
     * sIsLogEnabled is then reused.
     */
    private static boolean sIsFeatureChecked = false;
    /**
     * 0 means not fetched yet. The first constructor fills it in, and later instances reuse the
     * value.
     */
    private static int sSdkVersionCode = 0;
    /**
     * Overwritten by each processRecognition call and read by all three create methods, so they
     * must run after it is set within the same call.
     */
    private int mStrokeColor = Color.BLACK;
    private ShapeRecognizerExternal mRecognizer = null;

    public SpenShapeRecognitionHandler(Context context, int failureAction) {
        mRecognitionFailureAction = failureAction;
        mRecognizer = new ShapeRecognizerExternal();
        sWeakContext = new WeakReference<Context>(context);

        if (sSdkVersionCode == 0) {
            sSdkVersionCode = new Spen().getVersionCode();
        }
    }

    public void setFailureAction(int failureAction) {
        mRecognitionFailureAction = failureAction;
    }

    public void setPPI(float ppi) {
        mRecognizer.setPPI(ppi);
    }

    /**
     * Returns null for an empty list, not an empty list. Otherwise it returns a list, possibly
     * empty, that holds the recognized objects and, in remain mode, some of the original strokes,
     * in the recognizer's path order.
     */
    public ArrayList<SpenObjectBase> processRecognition(ArrayList<SpenObjectStroke> strokeList) {
        ArrayList<SpenObjectBase> recognized = null;

        if (strokeList.size() == 0) {
            return recognized;
        }

        recognized =  new ArrayList<>();

        VectorPointFVectors in = new VectorPointFVectors();
        convertStrokeToPointVector(strokeList, in);

        // Only the first stroke's color is used, even when later strokes have other colors.
        mStrokeColor = strokeList.get(0).getColor();
        ShapePathVector vs = null;

        synchronized (mRecognizer) {
            vs = mRecognizer.recognize(in);
        }

        // Each ShapePath covers one or more input strokes. Every branch below produces at most one
        // object per path, except the remain-stroke fallback, which can add several strokes.
        for (int i = 0; i < vs.size(); ++i) {
            ShapePath shapePath = vs.get(i);

            ShapePath.Type recogType = shapePath.getType();
            int objectType = convertObjectType(recogType);
            // These indexes are positions in strokeList, because convertStrokeToPointVector added
            // one vector per stroke in list order.
            SizeTVector vecIndex = mRecognizer.getIndexesOfStrokesForShapePath(shapePath);
            byte[] indexArray = null;

            switch (objectType) {
            // All strokes of an unrecognized path are merged into one point list for the connector
            // recognizer. indexArray keeps every merged stroke's index, as for shapes and lines.
            case 0: // not recognized as a shape: try a right-angled connector
                // The connector recognizer works on a single point list, so the points of all
                // strokes in this path are concatenated in index order.
                PointFVector vecPt = new PointFVector();
                indexArray = new byte[(int)vecIndex.size()];

                for (int idx = 0; idx < vecIndex.size(); ++idx) {
                    int rawStrokeIndex = (int)vecIndex.get(idx);
                    // Stores one byte per stroke, the same format the shape and line branches
                    // write.
                    indexArray[idx] = (byte)rawStrokeIndex;
                    SpenObjectStroke stroke = strokeList.get(rawStrokeIndex);
                    PointF[] p = stroke.getPoints();

                    for (int k = 0; k < p.length; k++) {
                        vecPt.add(new com.samsung.android.sdk.recognition.spenshape.PointF(p[k].x, p[k].y));
                    }
                }
                ConnectorRecognizer connectorRecognizer = new ConnectorRecognizer();
                ConnectorInfo connectorInfo = connectorRecognizer.recognize(vecPt);
                ConnectorInfo.ConnectorType connectorType = connectorInfo.getConnectorType();

                // Only a right-angled connector becomes an object. Any other connector type falls
                // through to the failure-action handling.
                if (connectorType == ConnectorInfo.ConnectorType.ConnectorType_RightAngled){
                    SpenObjectLine line = createRecognizedConnector(connectorInfo);

                    if (line != null) {
                        line.setExtraDataByteArray("rawStrokeIndex", indexArray);
                        recognized.add(line);
                    }
                } else if (mRecognitionFailureAction == RECOGNITION_FAILURE_MODE_REMAIN_STROKE) {
                    // The original stroke objects are returned as they are, so the caller gets
                    // back exactly the strokes it passed in for this path.
                    for (int idx = 0; idx < vecIndex.size(); ++idx) {
                        SpenObjectStroke stroke = strokeList.get((int)vecIndex.get(idx));
                        recognized.add(stroke);
                    }
                }

                break;
            case SpenObjectBase.TYPE_SHAPE:
                SpenObjectShape shape = createRecognizedObjectShape(shapePath);

                if (shape != null) {
                    // Asks the recognizer again for the same indexes already held in vecIndex and
                    // packs them into the byte array.
                    SizeTVector vec = mRecognizer.getIndexesOfStrokesForShapePath(shapePath);
                    int size = (int) vec.size();
                    indexArray = new byte[size];

                    for (int index = 0; index < size; index++) {
                        indexArray[index] = (byte) vec.get(index);
                    }

                    shape.setExtraDataByteArray("rawStrokeIndex", indexArray);
                    recognized.add(shape);
                }

                break;
            case SpenObjectBase.TYPE_LINE: // line or arrow
                // Arrows and double arrows also land here, because convertObjectType maps them to
                // TYPE_LINE. Their arrow heads are added as line style, not as separate objects.
                SpenObjectLine line = createRecognizedObjectLine(shapePath);

                if (line != null) {
                    SizeTVector vec = mRecognizer.getIndexesOfStrokesForShapePath(shapePath);
                    int size = (int) vec.size();
                    indexArray = new byte[size];

                    for (int index = 0; index < size; index++) {
                        indexArray[index] = (byte) vec.get(index);
                    }

                    line.setExtraDataByteArray("rawStrokeIndex", indexArray);
                    recognized.add(line);
                }

                break;
            }
        }

        return recognized;
    }

    /**
     * Builds one PointFVector per stroke, preserving the list order that later lets the
     * recognizer's stroke indexes map back into strokeList.
     */
    private void convertStrokeToPointVector(ArrayList<SpenObjectStroke> strokeList, VectorPointFVectors in) {
        for (SpenObjectStroke stroke : strokeList) {
            PointFVector vector = new PointFVector();
            PointF[] points = stroke.getPoints();

            for (int pt = 0; pt < points.length; ++pt) {
                vector.add(new com.samsung.android.sdk.recognition.spenshape.PointF(points[pt].x, points[pt].y));
            }

            in.add(vector);
        }
    }

    /**
     * 0 means no shape, TYPE_LINE a line-like result, and TYPE_SHAPE every other recognized type.
     * processRecognition switches on these values.
     */
    private int convertObjectType(ShapePath.Type recogType) {
        switch (recogType) {
        case Type_Unknown: return 0;
        case Type_Line: return SpenObjectBase.TYPE_LINE;
        case Type_Arrow: return SpenObjectBase.TYPE_LINE;
        case Type_DoubleArrow: return SpenObjectBase.TYPE_LINE;
        default: return SpenObjectBase.TYPE_SHAPE;
        }
    }

    /**
     * degree starts as the recognizer's angle of the shape. convertShapeType and
     * createRecognizedObjectShape may change all three fields. correction_angle and isRotatedPath
     * go to the SpenObjectShape constructor, and degree becomes the shape's rotation.
     */
    private static class ShapeRotationInfo {
        float degree = 0.0f;
        float correction_angle = 0.0f;
        boolean isRotatedPath = false;
    }

    /**
     * Returns 0 for Type_Unknown or any unlisted type, and logs the type name for every call. Only
     * the two block-arrow cases change info.
     */
    private int convertShapeType(ShapePath shapePath, ShapeRotationInfo info) {
        int shapeType = 0;
        ShapePath.Type recogType = shapePath.getType();

        insertLog("RECOGNITION_TYPE", recogType.toString());

        switch (recogType) {
        case Type_Ellipse:         shapeType = 1; break;
        case Type_RegularPentagon: shapeType = 11; break;
        case Type_RegularHexagon:  shapeType = 6; break;
        case Type_Star5:           shapeType = 13; break;
        case Type_Rectangle:       shapeType = 4; break;
        case Type_RightTriangle:   shapeType = 3; break;
        case Type_IsoscelesTriangle:   shapeType = 2; break;

        case Type_RightTrapezoid:   shapeType = 63; break;

        case Type_Heart:            shapeType = 23; break;

        case Type_Diamond:       shapeType = 8; break;
        case Type_Parallelogram:  shapeType = 7; break;
        case Type_IsoscelesTrapezoid: shapeType = 9; break;

        case Type_LShape: shapeType = 18; break;
        case Type_Cross: shapeType = 17; break;
        case Type_Moon: shapeType = 21; break;
        case Type_Donut: shapeType = 35; break;
        case Type_RightPentagon: shapeType = 10; break;
        case Type_Chevron: shapeType = 19; break;

        case Type_Star4: shapeType = 12; break;

        // Picks one of four codes by the quadrant around the angle. Example: 320 is above 315, so
        // the code is 44 and the angle is unchanged. 100 gives 46 with degree 10 and correction
        // 270. 200 gives 45 with degree 20 and correction 180. 300 gives 47 with degree 30 and
        // correction 90.
        case Type_BlockArrow:
            if (info.degree > 360.0f - 45.0f || info.degree < 45.0f) {
                shapeType = 44;
            } else if (info.degree < 90.0f + 45.0f){
                shapeType = 46;
                info.correction_angle = 270.0f;
                info.degree -= 90.0f;
                info.isRotatedPath = true;
            } else if (info.degree < 180.0f + 45.0f) {
                shapeType = 45;
                info.correction_angle = 180.0f;
                info.degree -= 180.0f;
                info.isRotatedPath = true;
            } else {
                shapeType = 47;
                info.correction_angle = 90.0f;
                info.degree -= 270.0f;
                info.isRotatedPath = true;
            }

            break;
        case Type_NotchedArrow: shapeType = 60; break;
        case Type_BlockDoubleArrow:
            // The vertical band is the open range 45 to 135. Example: 100 gives 49 with degree 10
            // and correction 270. An angle of 45, 135 or 270 gives 48 with the angle unchanged.
            if(info.degree > 90.0f - 45.0f && info.degree < 90.0f + 45.0f) {
                shapeType = 49;
                info.correction_angle = 270.0f;
                info.degree -= 90.0f;
                info.isRotatedPath = true;

            } else {
                shapeType = 48;
            }

            break;
        case Type_OvalCallout: shapeType = 80; break;
        case Type_RectCallout: shapeType = 78; break;

        case Type_Unknown:
        default:
            break;
        }

        return shapeType;
    }

    /**
     * Segments are appended to the path in vector order. A segment whose type code is not 1 to 6
     * is skipped without adding anything.
     */
    private void convertPath(PathSegmentVector vecSeg, SpenPath path) {
        for (int j = 0; j < vecSeg.size(); ++j) {
            PathSegment seg = vecSeg.get(j);

            switch (seg.getType()) {
            case 1: //moveto
                path.moveTo(seg.getX(), seg.getY());
                break;
            case 2: //lineto
                path.lineTo(seg.getX(), seg.getY());
                break;
            case 3: //quadTo
                path.quadTo(seg.getX(), seg.getY(), seg.getX1(), seg.getY1());
                break;
            case 4: //cubicTo
                path.cubicTo(seg.getX(), seg.getY(), seg.getX1(), seg.getY1(), seg.getX2(), seg.getY2());
                break;
            case 5: //arcTo
                path.arcTo(seg.getX(), seg.getY(), seg.getX1(), seg.getY1(), seg.getX2(), seg.getY2());
                break;
            case 6: //close
                path.close();
                break;
            }
        }
    }

    /**
     * Copies the recognizer's bounds into an Android RectF, taking left and top from the left-top
     * corner and right and bottom from the right-bottom corner.
     */
    private void convertRect(ShapePath shapePath, RectF rect) {
        com.samsung.android.sdk.recognition.spenshape.RectF r = shapePath.getBounds();
        rect.left = r.getLeftTop().getX();
        rect.top = r.getLeftTop().getY();
        rect.right = r.getRightBottom().getX();
        rect.bottom = r.getRightBottom().getY();
    }

    /**
     * Builds a line from the connector's begin and end points, using the current stroke color and
     * a fixed width of 5. It passes 1 as the first constructor argument, whereas
     * createRecognizedObjectLine passes 0.
     */
    private SpenObjectLine createRecognizedConnector(ConnectorInfo connectorInfo) {
        PointF startPoint, endPoint;
        startPoint = new PointF(connectorInfo.getBeginPoint().getX(), connectorInfo.getBeginPoint().getY());
        endPoint = new PointF(connectorInfo.getEndPoint().getX(), connectorInfo.getEndPoint().getY());
        SpenLineColorEffect color = new SpenLineColorEffect();
        color.setSolidColor(mStrokeColor);
        SpenLineStyleEffect style = new SpenLineStyleEffect();
        style.setWidth(5.0f);
        SpenObjectLine line =
                new SpenObjectLine(1, startPoint, endPoint);
        line.setLineColorEffect(color);
        line.setLineStyleEffect(style);
        insertLog("RECOGNITION_TYPE", "Connector");
        return line;
    }

    private SpenObjectLine createRecognizedObjectLine(ShapePath shapePath) {
        ShapePath.Type recogType = shapePath.getType();
        PathSegmentVector vecSeg = shapePath.getPathSegments();
        PointF startPoint, endPoint;
        // The first two path segments supply the start and end coordinates, so the recognizer must
        // return at least two segments for a line-type path.
        startPoint = new PointF(vecSeg.get(0).getX(), vecSeg.get(0).getY());
        endPoint = new PointF(vecSeg.get(1).getX(), vecSeg.get(1).getY());
        SpenLineColorEffect color = new SpenLineColorEffect();
        color.setSolidColor(mStrokeColor);
        SpenLineStyleEffect style = new SpenLineStyleEffect();
        style.setWidth(5.0f);

        // A single arrow gets a head only at the begin point. A double arrow gets heads at both
        // ends. A plain line gets none.
        if (recogType == ShapePath.Type.Type_Arrow) {
            style.setBeginArrow(2, 0);
        } else if (recogType == ShapePath.Type.Type_DoubleArrow) {
            style.setBeginArrow(2, 0);
            style.setEndArrow(2, 0);
        }

        SpenObjectLine line =
                new SpenObjectLine(0, startPoint, endPoint);
        line.setLineColorEffect(color);
        line.setLineStyleEffect(style);
        insertLog("RECOGNITION_TYPE", "Type_Line");
        return line;
    }

    /**
     * convertShapeType must run before the flip check below, because for block arrows it already
     * moves degree and sets isRotatedPath.
     */
    private SpenObjectShape createRecognizedObjectShape(ShapePath shapePath) {
        ShapeRotationInfo info = new ShapeRotationInfo();
        info.degree = (float)shapePath.getAngleOfShape();

        int shapeType = convertShapeType(shapePath, info);

        PathSegmentVector vecSeg = shapePath.getPathSegments();
        SpenPath path = new SpenPath();
        convertPath(vecSeg, path);
        RectF rect = new RectF();
        convertRect(shapePath, rect);

        SpenLineColorEffect color = new SpenLineColorEffect();
        color.setSolidColor(mStrokeColor);
        SpenLineStyleEffect style = new SpenLineStyleEffect();
        style.setWidth(5.0f);

        // Shapes that are flipped through their bounds instead of rotated upside down
        if (shapeType == 11
            || shapeType == 1
            || shapeType == 4
            || shapeType == 13
            || shapeType == 17
            || shapeType == 18
            || shapeType == 19
            || shapeType == 2
            || shapeType == 7
            || shapeType == 35
            || shapeType == 8
            || shapeType == 9
            || shapeType == 3
            || shapeType == 63
            || shapeType == 6
            || shapeType == 12
            || shapeType == 10
            || shapeType == 60
            ) {
            // For the listed codes, an angle strictly between 90 and 270 is turned into a bounds
            // flip instead of a rotation. Example: 200 swaps left with right and top with bottom,
            // sets degree to 20 and clears the correction. At exactly 90 or 270 the shape stays as
            // recognized.
            if (info.degree > 90.0f && info.degree < 270.0f) {
                float temp = rect.left;
                rect.left = rect.right;
                rect.right = temp;

                temp = rect.top;
                rect.top = rect.bottom;
                rect.bottom = temp;

                info.correction_angle = 0.0f;
                info.degree -= 180.0f;
                info.isRotatedPath = false;
            }
        } else if (shapeType == 21 && info.degree == 180.0f) {
            // Code 21 is handled only at exactly 180 degrees. It is drawn with a 180 correction
            // angle and a rotation of 0, not with flipped bounds.
            info.correction_angle = 180.0f;
            info.degree = 0.0f;
            info.isRotatedPath = false;
        }

        SpenObjectShape shape = new SpenObjectShape(shapeType, path, rect,
                info.correction_angle, info.isRotatedPath);
        // The rotation set here is the degree left after any adjustment above, not the raw
        // recognizer angle.
        shape.setRotation(info.degree);
        shape.setLineColorEffect(color);
        shape.setLineStyleEffect(style);
        return shape;
    }

    /**
     * Every exception and error is caught, so logging never interrupts recognition. If no handler
     * has been constructed, reading sWeakContext throws, and the generic catch ends the call
     * without logging.
     */
    private static void insertLog(String extra, String value) {
        final String appId = "com.samsung.android.sdk.pen";

        try {
            Context context = sWeakContext.get();
            if (context == null) {
                Log.w("SpenSdk", "Cannot log. lost context");
                return;
            }
            // Checks that the feature class can be loaded. If it cannot, ClassNotFoundException
            // ends the call and nothing is sent.
            Class.forName("com.samsung.android.feature.FloatingFeature");
            if (!sIsFeatureChecked) {
                sIsLogEnabled = "TRUE"
                        .equals(FloatingFeature.getInstance().getString(
                                "SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE"));
                sIsFeatureChecked = true;
            }
            // Sends one broadcast per call. Its ContentValues hold the fixed app id, the caller's
            // package name joined to the SDK version code with "#", and the extra and value
            // arguments.
            if (sIsLogEnabled) {
                ContentValues cv = new ContentValues();
                cv.put("app_id", appId);
                cv.put("feature", context.getPackageName() + "#" + sSdkVersionCode);
                cv.put("extra", extra);
                cv.put("value", value);

                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY");
                broadcastIntent.putExtra("data", cv);
                broadcastIntent.setPackage("com.samsung.android.providers.context");
                context.sendBroadcast(broadcastIntent);
            }
        } catch (ClassNotFoundException e) {
            // No feature class
        } catch (Exception e) {
            // Do nothing
        } catch (Error e) {
            // Do nothing
        }
    }
}
