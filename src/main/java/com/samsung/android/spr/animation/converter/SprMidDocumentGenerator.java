/*
 * Builds intermediate documents that sit between a start and an end vector document. Each public
 * create method clones its inputs, reshapes the path points of the clones, and returns an ordered
 * list: the start original, one or two changed copies, then the end original. The reshaping can
 * collapse points to a center, flatten them onto a center line, average them halfway, or replace
 * them with a circle. Private helpers split a PathInfo list into sub-paths at move-to entries, and
 * treat a sub-path as dummy when all of its cubic points sit on its move-to point. Every method
 * casts the top object to a shape group of shape paths, and returns null when cloning throws.
 */
package com.samsung.android.spr.animation.converter;

import android.graphics.RectF;

import com.samsung.android.spr.animation.animator.SprAnimationColorEvaluator;
import com.samsung.android.spr.animation.animator.SprAnimationStrokeWidthEvaluator;
import com.samsung.android.spr.drawable.document.SprDocument;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeBase;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeColor;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeStroke;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeStrokeWidth;
import com.samsung.android.spr.drawable.document.shape.SprObjectBase;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapeGroup;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapePath;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapePath.PathInfo;

import java.util.ArrayList;

/**
 * A helper class that generates middle document for create animator
 *
 * @hide
 */
class SprMidDocumentGenerator {

    /**
     * Collapses every shape in the copies of both documents to one point. Both copies use the
     * center of the start document's bounds, so the end side collapses to that same point even
     * when the end bounds differ. For example, mLeft 0, mRight 48, mTop 0 and mBottom 24 give (24,
     * 12). Returns start, start dot, end dot and end, in that order.
     */
    public static ArrayList<SprDocument> createDotDocument(SprDocument startDoc, SprDocument endDoc) {
        try {
            SprDocument startMidDoc = startDoc.clone();
            SprDocument endMidDoc = endDoc.clone();
            float centerX = (startMidDoc.mRight + startMidDoc.mLeft) / 2.0f;
            float centerY = (startMidDoc.mBottom + startMidDoc.mTop) / 2.0f;
            SprObjectShapeGroup startShapeGroup = (SprObjectShapeGroup) startMidDoc.getObject();
            final int startShapeCount = startShapeGroup.getObjectCount();
            for (int i = 0; i < startShapeCount; i++) {
                // The cast assumes each child of the group is a shape path; any other object type
                // throws ClassCastException, which the catch below does not handle.
                SprObjectShapePath startPath = (SprObjectShapePath) startShapeGroup.getObject(i);
                int pathCount = startPath.mPathInfoList.size();
                for (int j = 0; j < pathCount; j++) {
                    PathInfo path = startPath.mPathInfoList.get(j);
                    // Both control points and the end point are moved, so every segment
                    // degenerates to the center whatever its type.
                    path.x1 = centerX;
                    path.y1 = centerY;
                    path.x2 = centerX;
                    path.y2 = centerY;
                    path.x = centerX;
                    path.y = centerY;
                }
            }
            // centerX and centerY still come from the start document here, not from endMidDoc.
            SprObjectShapeGroup endShapeGroup = (SprObjectShapeGroup) endMidDoc.getObject();
            final int endShapeCount = endShapeGroup.getObjectCount();
            for (int i = 0; i < endShapeCount; i++) {
                SprObjectShapePath endPath = (SprObjectShapePath) endShapeGroup.getObject(i);
                int pathCount = endPath.mPathInfoList.size();
                for (int j = 0; j < pathCount; j++) {
                    PathInfo path = endPath.mPathInfoList.get(j);
                    path.x1 = centerX;
                    path.y1 = centerY;
                    path.x2 = centerX;
                    path.y2 = centerY;
                    path.x = centerX;
                    path.y = centerY;
                }
            }
            // Order matters: the originals sit at both ends and the changed copies between them,
            // start side first.
            ArrayList<SprDocument> documents = new ArrayList<>();
            documents.add(startDoc);
            documents.add(startMidDoc);
            documents.add(endMidDoc);
            documents.add(endDoc);
            return documents;
        } catch (CloneNotSupportedException ce) {
            ce.printStackTrace();
        }
        return null;
    }

    /**
     * Like createDotDocument, but each shape gets its own collapse point: the midpoint between the
     * bound centers of shape i in the start copy and in the end copy. Shapes are paired by index
     * and the count comes from the start group, so the end group must hold at least as many
     * shapes.
     */
    public static ArrayList<SprDocument> createMultiDotDocument(SprDocument startDoc, SprDocument endDoc) {
        try {
            SprDocument startMidDoc = startDoc.clone();
            SprDocument endMidDoc = endDoc.clone();
            SprObjectShapeGroup startShapeGroup = (SprObjectShapeGroup) startMidDoc.getObject();
            SprObjectShapeGroup endShapeGroup = (SprObjectShapeGroup) endMidDoc.getObject();
            final int shapeCount = startShapeGroup.getObjectCount();
            for (int i = 0; i < shapeCount; i++) {
                SprObjectShapePath startPath = (SprObjectShapePath) startShapeGroup.getObject(i);
                RectF startRect = new RectF();
                // computeBounds with exact set to false measures the path field. Both rectangles
                // are read before any point of shape i is moved.
                startPath.path.computeBounds(startRect, false);
                SprObjectShapePath endPath = (SprObjectShapePath) endShapeGroup.getObject(i);
                RectF endRect = new RectF();
                endPath.path.computeBounds(endRect, false);
                // Example: start bounds centered at (10, 20) and end bounds centered at (30, 40)
                // give (20, 30) for both sides of shape i.
                float centerX = (startRect.centerX() + endRect.centerX()) / 2.0f;
                float centerY = (startRect.centerY() + endRect.centerY()) / 2.0f;
                int pathCount = startPath.mPathInfoList.size();
                for (int j = 0; j < pathCount; j++) {
                    PathInfo path = startPath.mPathInfoList.get(j);
                    path.x1 = centerX;
                    path.y1 = centerY;
                    path.x2 = centerX;
                    path.y2 = centerY;
                    path.x = centerX;
                    path.y = centerY;
                }
                // The end path's own entry count is used here, so start and end may differ in
                // segment count.
                pathCount = endPath.mPathInfoList.size();
                for (int j = 0; j < pathCount; j++) {
                    PathInfo path = endPath.mPathInfoList.get(j);
                    path.x1 = centerX;
                    path.y1 = centerY;
                    path.x2 = centerX;
                    path.y2 = centerY;
                    path.x = centerX;
                    path.y = centerY;
                }
            }
            ArrayList<SprDocument> documents = new ArrayList<>();
            documents.add(startDoc);
            documents.add(startMidDoc);
            documents.add(endMidDoc);
            documents.add(endDoc);
            return documents;
        } catch (CloneNotSupportedException ce) {
            ce.printStackTrace();
        }
        return null;
    }

    /**
     * Flattens each shape onto a vertical line through the horizontal center of its own document,
     * and keeps every y coordinate. For example, mLeft 0 and mRight 48 set x, x1 and x2 to 24.
     */
    public static ArrayList<SprDocument> createVerticalLineDocument(SprDocument startDoc, SprDocument endDoc) {
        try {
            SprDocument startMidDoc = startDoc.clone();
            SprDocument endMidDoc = endDoc.clone();
            float newValue = (startMidDoc.mRight + startMidDoc.mLeft) / 2.0f;
            SprObjectShapeGroup startShapeGroup = (SprObjectShapeGroup) startMidDoc.getObject();
            final int startShapeCount = startShapeGroup.getObjectCount();
            for (int i = 0; i < startShapeCount; i++) {
                SprObjectShapePath startPath = (SprObjectShapePath) startShapeGroup.getObject(i);
                int pathCount = startPath.mPathInfoList.size();
                for (int j = 0; j < pathCount; j++) {
                    PathInfo path = startPath.mPathInfoList.get(j);
                    path.x1 = newValue;
                    path.x2 = newValue;
                    path.x = newValue;
                }
            }
            // Unlike the dot methods, the end side is recomputed from endMidDoc's own bounds.
            newValue = (endMidDoc.mRight + endMidDoc.mLeft) / 2.0f;
            SprObjectShapeGroup endShapeGroup = (SprObjectShapeGroup) endMidDoc.getObject();
            final int endShapeCount = endShapeGroup.getObjectCount();
            for (int i = 0; i < endShapeCount; i++) {
                SprObjectShapePath endPath = (SprObjectShapePath) endShapeGroup.getObject(i);
                int pathCount = endPath.mPathInfoList.size();
                for (int j = 0; j < pathCount; j++) {
                    PathInfo path = endPath.mPathInfoList.get(j);
                    path.x1 = newValue;
                    path.x2 = newValue;
                    path.x = newValue;
                }
            }
            ArrayList<SprDocument> documents = new ArrayList<>();
            documents.add(startDoc);
            documents.add(startMidDoc);
            documents.add(endMidDoc);
            documents.add(endDoc);
            return documents;
        } catch (CloneNotSupportedException ce) {
            ce.printStackTrace();
        }
        return null;
    }

    /**
     * Mirror of createVerticalLineDocument: each shape flattens onto a horizontal line at the
     * vertical center of its own document, and x values are left alone. For example, mTop 10 and
     * mBottom 30 give y 20.
     */
    public static ArrayList<SprDocument> createHorizontalLineDocument(SprDocument startDoc, SprDocument endDoc) {
        try {
            SprDocument startMidDoc = startDoc.clone();
            SprDocument endMidDoc = endDoc.clone();
            float newValue = (startMidDoc.mTop + startMidDoc.mBottom) / 2.0f;
            SprObjectShapeGroup startShapeGroup = (SprObjectShapeGroup) startMidDoc.getObject();
            final int startShapeCount = startShapeGroup.getObjectCount();
            for (int i = 0; i < startShapeCount; i++) {
                SprObjectShapePath startPath = (SprObjectShapePath) startShapeGroup.getObject(i);
                int pathCount = startPath.mPathInfoList.size();
                for (int j = 0; j < pathCount; j++) {
                    PathInfo path = startPath.mPathInfoList.get(j);
                    path.y1 = newValue;
                    path.y2 = newValue;
                    path.y = newValue;
                }
            }
            newValue = (endMidDoc.mTop + endMidDoc.mBottom) / 2.0f;
            SprObjectShapeGroup endShapeGroup = (SprObjectShapeGroup) endMidDoc.getObject();
            final int endShapeCount = endShapeGroup.getObjectCount();
            for (int i = 0; i < endShapeCount; i++) {
                SprObjectShapePath endPath = (SprObjectShapePath) endShapeGroup.getObject(i);
                int pathCount = endPath.mPathInfoList.size();
                for (int j = 0; j < pathCount; j++) {
                    PathInfo path = endPath.mPathInfoList.get(j);
                    path.y1 = newValue;
                    path.y2 = newValue;
                    path.y = newValue;
                }
            }
            ArrayList<SprDocument> documents = new ArrayList<>();
            documents.add(startDoc);
            documents.add(startMidDoc);
            documents.add(endMidDoc);
            documents.add(endDoc);
            return documents;
        } catch (CloneNotSupportedException ce) {
            ce.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a single halfway document from a clone of the start. convertPath sets its path
     * points, then its stroke, fill and stroke-width attributes are evaluated at fraction 0.5.
     * Returns three documents, not four.
     */
    public static ArrayList<SprDocument> createHalfSkipDocument(SprDocument startDoc, SprDocument endDoc) {
        try {
            SprDocument midDoc = startDoc.clone();
            SprObjectShapeGroup startGroup = (SprObjectShapeGroup) startDoc.getObject();
            SprObjectShapeGroup middleGroup = (SprObjectShapeGroup) midDoc.getObject();
            SprObjectShapeGroup endGroup =  (SprObjectShapeGroup) endDoc.getObject();
            final int shapeCount = startGroup.getObjectCount();
            for (int i = 0; i < shapeCount; i++) {
                // Shapes are paired purely by index, so the start, end and mid groups must have
                // matching structure.
                convertPath(startGroup.getObject(i), endGroup.getObject(i), middleGroup.getObject(i));
            }
            // Attribute j of the mid object is evaluated against attribute j of the start and end
            // objects, so the attribute lists must align by index. Types other than the three
            // cases keep the values cloned from the start.
            for (int i = 0; i < shapeCount; i++) {
                int attrCount = middleGroup.getObject(i).mAttributeList.size();
                ArrayList<SprAttributeBase> attrs = middleGroup.getObject(i).mAttributeList;
                for (int j = 0; j < attrCount; j++) {
                    switch(attrs.get(j).mType) {
                        case SprAttributeBase.TYPE_STROKE:
                            SprAnimationColorEvaluator strokeEvaluator = new SprAnimationColorEvaluator((SprAttributeStroke) attrs.get(j), middleGroup.getObject(i));
                            // Fraction 0.5 asks for the point halfway between the start and end
                            // values; the return value is not used.
                            strokeEvaluator.evaluate(0.5f, startGroup.getObject(i).mAttributeList.get(j), endGroup.getObject(i).mAttributeList.get(j));
                            break;
                        case SprAttributeBase.TYPE_FILL:
                            SprAnimationColorEvaluator fillEvaluator = new SprAnimationColorEvaluator((SprAttributeColor) attrs.get(j), middleGroup.getObject(i));
                            fillEvaluator.evaluate(0.5f, startGroup.getObject(i).mAttributeList.get(j), endGroup.getObject(i).mAttributeList.get(j));
                            break;
                        case SprAttributeBase.TYPE_STROKE_WIDTH:
                            SprAnimationStrokeWidthEvaluator strokeWidthEvaluator = new SprAnimationStrokeWidthEvaluator((SprAttributeStrokeWidth) attrs.get(j));
                            strokeWidthEvaluator.evaluate(0.5f, startGroup.getObject(i).mAttributeList.get(j), endGroup.getObject(i).mAttributeList.get(j));
                            break;
                    }
                }
            }

            ArrayList<SprDocument> documents = new ArrayList<>();
            documents.add(startDoc);
            documents.add(midDoc);
            documents.add(endDoc);
            return documents;
        } catch (CloneNotSupportedException ce) {
            ce.printStackTrace();
        }
        return null;
    }
    /**
     * Replaces the shapes in both copies with the same circle, centered in the start document's
     * bounds, or with dummy sub-paths at that center.
     */
    public static ArrayList<SprDocument> createCircleDocument(SprDocument startDoc, SprDocument endDoc) {
        try {
            SprDocument startMidDoc = startDoc.clone();
            SprDocument endMidDoc = endDoc.clone();
            float centerX = (startMidDoc.mLeft + startMidDoc.mRight) / 2.0f;
            float centerY = (startMidDoc.mTop + startMidDoc.mBottom) / 2.0f;
            // The radius is half of the smaller of centerX and centerY, not of the width or
            // height. For example, bounds 0..48 by 0..24 give center (24, 12) and radius 6.
            float radius = centerX > centerY ? (centerY / 2.0f) : (centerX / 2.0f);

            SprObjectShapeGroup startShapeGroup = (SprObjectShapeGroup) startMidDoc.getObject();
            SprObjectShapeGroup oldStartShapeGroup = (SprObjectShapeGroup) startDoc.getObject();
            final int startShapeCount = startShapeGroup.getObjectCount();

            // replace each path with a circle or dummy sub-paths
            for (int i = 0; i < startShapeCount; i++) {
                SprObjectShapePath startPath = (SprObjectShapePath) startShapeGroup.getObject(i);
                SprObjectShapePath oldStartPath = (SprObjectShapePath) oldStartShapeGroup.getObject(i);

                // The dummy test reads the original path from startDoc, not the clone. A path made
                // only of dummy sub-paths is rebuilt as dummies only, so no circle appears for it.
                if (isDummyPathObject(oldStartPath)) {
                    fillDummyPathObject(startPath, centerX, centerY, SprCirclePathGenerator.POINT_4);
                } else {
                    // Only the first non-dummy sub-path becomes the circle; see fillPathObject.
                    fillPathObject(startPath, centerX, centerY, radius, SprCirclePathGenerator.POINT_4);
                }

                // Called after the clone's list has been rebuilt, with the original path passed
                // first.
                SprPathGenerator.convertPath(oldStartPath, startPath);
            }

            SprObjectShapeGroup endShapeGroup = (SprObjectShapeGroup) endMidDoc.getObject();
            SprObjectShapeGroup oldEndShapeGroup = (SprObjectShapeGroup) endDoc.getObject();
            final int endShapeCount = endShapeGroup.getObjectCount();

            // replace each path with a circle or dummy sub-paths
            for (int i = 0; i < endShapeCount; i++) {
                SprObjectShapePath startPath = (SprObjectShapePath) endShapeGroup.getObject(i);
                SprObjectShapePath oldStartPath = (SprObjectShapePath) oldEndShapeGroup.getObject(i);

                if (isDummyPathObject(oldStartPath)) {
                    // The end side reuses the start document's center and radius, so both copies
                    // hold the same circle.
                    fillDummyPathObject(startPath, centerX, centerY, SprCirclePathGenerator.POINT_4);
                } else {
                    fillPathObject(startPath, centerX, centerY, radius, SprCirclePathGenerator.POINT_4);
                }

                SprPathGenerator.convertPath(oldStartPath, startPath);
            }

            ArrayList<SprDocument> documents = new ArrayList<>();

            documents.add(startDoc);
            documents.add(startMidDoc);
            documents.add(endMidDoc);
            documents.add(endDoc);

            return documents;
        } catch (CloneNotSupportedException ce) {
            ce.printStackTrace();
        }

        return null;
    }

    /**
     * Rebuilds the list one sub-path at a time, where a sub-path runs from its index up to the
     * next move-to. The flag found stays true until the circle has been emitted; after that, every
     * remaining sub-path becomes a dummy, and so does any sub-path that is already dummy. For
     * example, sub-paths [dummy, A, B] become [dummy, circle, dummy]. An empty list yields an
     * empty list.
     */
    private static void fillPathObject(SprObjectShapePath pathObject, float centerX, float centerY, float radius, int type) {
        ArrayList<PathInfo> oldPathList = pathObject.mPathInfoList;
        ArrayList<PathInfo> newPathList = new ArrayList<>();

        int pathLength = oldPathList.size();
        int subPathStartIndex = 0;
        int subPathEndIndex = 0;
        boolean found = true;

        while (subPathStartIndex < pathLength) {
            // Index 0 starts a sub-path whatever its type, and the inner scan begins one past it.
            subPathEndIndex = subPathStartIndex + 1;
            // a sub-path ends at the next move-to
            while (subPathEndIndex < pathLength && oldPathList.get(subPathEndIndex).type != SprObjectShapePath.TYPE_MOVETO) {
                subPathEndIndex++;
            }

            // first non-dummy path is replaced by path circle. others replaced by dummy path
            if (!found || isDummyPath(oldPathList, subPathStartIndex, subPathEndIndex)) {
                ArrayList<PathInfo> dummyPath = makeDummyPath(centerX, centerY, type);
                int dummyPathSize = dummyPath.size();

                for (int i = 0; i < dummyPathSize; i++) {
                    newPathList.add(dummyPath.get(i));
                }
            } else {
                ArrayList<PathInfo> circle = SprCirclePathGenerator.makePath(centerX, centerY, radius, type, 1);
                int circleSize = circle.size();

                for (int i = 0; i < circleSize; i++) {
                    newPathList.add(circle.get(i));
                }

                found = false;
            }

            subPathStartIndex = subPathEndIndex;
        }

        // The list is replaced rather than edited in place; the number of sub-paths is kept.
        pathObject.mPathInfoList = newPathList;
    }

    /**
     * Builds a sub-path that draws nothing: a move-to at the center, then 4 cubic segments for
     * POINT_4 or 8 for any other type, all on the center, then a close. That makes 6 or 10
     * entries. isDummyPath accepts it because every cubic point equals the move-to point.
     */
    private static ArrayList<PathInfo> makeDummyPath(float centerX, float centerY, int type) {
        ArrayList<PathInfo> dummyPathList = new ArrayList<>();
        PathInfo startPathInfo = new PathInfo();

        // move-to the center point
        startPathInfo.type = SprObjectShapePath.TYPE_MOVETO;
        startPathInfo.x = centerX;
        startPathInfo.y = centerY;
        dummyPathList.add(startPathInfo);

        // zero-length cubic segments collapsed onto the center point
        int pathSize = (type == SprCirclePathGenerator.POINT_4) ? 4 : 8;

        for (int i = 0; i < pathSize; i++) {
            PathInfo pathInfo = new PathInfo();

            pathInfo.type = SprObjectShapePath.TYPE_BEZIER_CURVETO;
            pathInfo.x2 = pathInfo.x1 = pathInfo.x = centerX;
            pathInfo.y2 = pathInfo.y1 = pathInfo.y = centerY;

            dummyPathList.add(pathInfo);
        }

        PathInfo endPathInfo = new PathInfo();

        // The close entry carries no coordinates; isDummyPath skips non-cubic entries, so it does
        // not affect the test.
        endPathInfo.type = SprObjectShapePath.TYPE_CLOSE;
        dummyPathList.add(endPathInfo);

        return dummyPathList;
    }

    /**
     * Replaces each sub-path with a fresh dummy at the center and keeps the number of sub-paths.
     * It is used when the whole original path is already dummy.
     */
    private static void fillDummyPathObject(SprObjectShapePath pathObject, float centerX, float centerY, int type) {
        ArrayList<PathInfo> oldPathList = pathObject.mPathInfoList;
        ArrayList<PathInfo> newPathList = new ArrayList<>();

        int pathLength = oldPathList.size();
        int subPathStartIndex = 0;
        int subPathEndIndex = 0;

        while (subPathStartIndex < pathLength) {
            subPathEndIndex = subPathStartIndex + 1;
            while (subPathEndIndex < pathLength && oldPathList.get(subPathEndIndex).type != SprObjectShapePath.TYPE_MOVETO) {
                subPathEndIndex++;
            }

            ArrayList<PathInfo> dummyPath = makeDummyPath(centerX, centerY, type);
            int dummyPathSize = dummyPath.size();

            for (int i = 0; i < dummyPathSize; i++) {
                newPathList.add(dummyPath.get(i));
            }

            subPathStartIndex = subPathEndIndex;
        }

        pathObject.mPathInfoList = newPathList;
    }

    /**
     * True only when every sub-path passes isDummyPath, and returns false at the first one that
     * fails. An empty list returns true because the loop never runs.
     */
    private static boolean isDummyPathObject(SprObjectShapePath pathObject) {
        ArrayList<PathInfo> pathList = pathObject.mPathInfoList;
        int pathLength = pathList.size();
        int subPathStartIndex = 0;
        int subPathEndIndex = 0;

        while (subPathStartIndex < pathLength) {
            subPathEndIndex = subPathStartIndex + 1;
            while (subPathEndIndex < pathLength && pathList.get(subPathEndIndex).type != SprObjectShapePath.TYPE_MOVETO) {
                subPathEndIndex++;
            }

            if (!isDummyPath(pathList, subPathStartIndex, subPathEndIndex)) {
                return false;
            }

            subPathStartIndex = subPathEndIndex;
        }

        return true;
    }

    // Sets each mid sub-path halfway between start and end; dummy end sub-paths are copied as they are.
    private static void convertPath(SprObjectBase startObject, SprObjectBase endObject, SprObjectBase midObject) {
        ArrayList<PathInfo> startPathList = ((SprObjectShapePath) startObject).mPathInfoList;
        ArrayList<PathInfo> endPathList = ((SprObjectShapePath) endObject).mPathInfoList;
        ArrayList<PathInfo> midPathList = ((SprObjectShapePath) midObject).mPathInfoList;
        int pathLength = midPathList.size();
        int subPathStartIndex = 0;
        int subPathEndIndex = 0;

        while (subPathStartIndex < pathLength) {
            subPathEndIndex = subPathStartIndex + 1;
            // Sub-path boundaries come from the end list's move-to entries, while the loop bound
            // is the mid list's size. The same indexes are then used on the start and mid lists,
            // so all three lists must align.
            while (subPathEndIndex < pathLength && endPathList.get(subPathEndIndex).type != SprObjectShapePath.TYPE_MOVETO) {
                subPathEndIndex++;
            }

            if (isDummyPath(endPathList, subPathStartIndex, subPathEndIndex)) {
                // end sub-path is a dummy: use it unchanged
                for (int i = subPathStartIndex; i < subPathEndIndex; i++) {
                    // Stores the end list's PathInfo objects themselves, so mid and end then share
                    // those entries.
                    midPathList.set(i, endPathList.get(i));
                }
            } else if (!isDummyPath(startPathList, subPathStartIndex, subPathEndIndex)) {
                for (int i = subPathStartIndex; i < subPathEndIndex; i++) {
                    PathInfo startPathInfo = startPathList.get(i);
                    PathInfo midPathInfo = midPathList.get(i);
                    PathInfo endPathInfo = endPathList.get(i);

                    // Each coordinate is the plain average; for example, start x 10 and end x 30
                    // give 20. The entry's type stays as cloned from the start.
                    midPathInfo.x1 = (startPathInfo.x1 + endPathInfo.x1) / 2.0f;
                    midPathInfo.x2 = (startPathInfo.x2 + endPathInfo.x2) / 2.0f;
                    midPathInfo.x = (startPathInfo.x + endPathInfo.x) / 2.0f;
                    midPathInfo.y1 = (startPathInfo.y1 + endPathInfo.y1) / 2.0f;
                    midPathInfo.y2 = (startPathInfo.y2 + endPathInfo.y2) / 2.0f;
                    midPathInfo.y = (startPathInfo.y + endPathInfo.y) / 2.0f;

                    midPathList.set(i, midPathInfo);
                }
            }

            subPathStartIndex = subPathEndIndex;
        }
    }

    /**
     * A sub-path is dummy when every cubic entry after startIndex and before endIndex has x, x1
     * and x2 equal to the latest move-to x, and y, y1 and y2 equal to its y, compared exactly. The
     * entry at startIndex serves as the move point whatever its type. Entries of other types are
     * skipped, and a sub-path with no cubic entries counts as dummy.
     */
    private static boolean isDummyPath(ArrayList<PathInfo> pathInfoList, int startIndex, int endIndex) {
        PathInfo movePath = pathInfoList.get(startIndex);

        for (int i = startIndex + 1; i < endIndex; i++) {
            PathInfo pathInfo = pathInfoList.get(i);

            if (pathInfo.type == SprObjectShapePath.TYPE_BEZIER_CURVETO) {
                if (movePath.x != pathInfo.x1 || movePath.x != pathInfo.x2 || movePath.x != pathInfo.x || movePath.y != pathInfo.y1 || movePath.y != pathInfo.y2 || movePath.y != pathInfo.y) {
                    return false;
                }
            } else if (pathInfo.type == SprObjectShapePath.TYPE_MOVETO) {
                // A move-to inside the range becomes the new reference point; this happens when
                // convertPath applies end-list boundaries to the start list.
                movePath = pathInfoList.get(i);
            }
        }

        return true;
    }
}
