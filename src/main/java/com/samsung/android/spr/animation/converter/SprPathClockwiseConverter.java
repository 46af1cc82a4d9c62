/*
 * Rewrites each closed sub path of a path so that it starts at a chosen point and so that all sub
 * paths share one direction. The document entry point runs the list version on each child path of
 * the root group. The list version splits the list at MOVETO entries and uses the first closed sub
 * path to pick the direction. It then has arrangePathToClockwize rotate or reverse every closed
 * sub path in place, writing each segment as a cubic curve. Open sub paths are left as they are.
 */
package com.samsung.android.spr.animation.converter;

import android.graphics.PointF;

import com.samsung.android.spr.drawable.document.SprDocument;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapeGroup;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapePath;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapePath.PathInfo;

import java.util.ArrayList;

public class SprPathClockwiseConverter {

	static private final int INF = 987654321;


	static public void makeClockwizePath(SprDocument src){
		int i;
		int objectCount;
		SprObjectShapeGroup objectGroup;
		// Assumes the root object is a group whose children are all paths; any other type fails
		// the casts with ClassCastException.
		objectGroup = (SprObjectShapeGroup)src.getObject();
		objectCount = objectGroup.getObjectCount();
		for(i=0; i<objectCount; i++){
			SprObjectShapePath shapePath = (SprObjectShapePath)objectGroup.getObject(i);
			ArrayList<PathInfo> pathInfoList = shapePath.mPathInfoList;
			makeClockwizePath(pathInfoList);
		}
	}

	static public void makeClockwizePath(ArrayList<PathInfo> p) {


		int pathInfoSize = p.size();
		int idx = 0;
		boolean isFirstClosedPath=true;
		boolean keepDirection = true;

		while(idx <pathInfoSize) {
			int nextMoveToIdx = idx + 1;

			float minX = p.get(idx).x;
			float maxX = p.get(idx).x;
			while(nextMoveToIdx <pathInfoSize){

				PathInfo path = p.get(nextMoveToIdx);
				if(path.type == SprObjectShapePath.TYPE_MOVETO){
					break;
				}
				if(path.type != SprObjectShapePath.TYPE_CLOSE){
					if(path.x < minX) minX = path.x;
					if(path.x > maxX) maxX = path.x;
				}
				nextMoveToIdx++;
			}

			// the direction of the first closed sub path decides the direction of all sub paths
			if(isFirstClosedPath && isClosedPath(idx, nextMoveToIdx-1, p) ) {
				isFirstClosedPath = false;
				// nextMoveToIdx-1 is the CLOSE entry, so nextMoveToIdx-2 is the last drawn point.
				int startPointIdx = getStartIndex(idx, nextMoveToIdx-2, p, (maxX+minX)/2);
				keepDirection = isPathToClockwize(idx, nextMoveToIdx-2, startPointIdx, p);

				// Stores the negation: a sub path that already moves left to right through its
				// start point is reversed, and one that moves the other way is only rotated.
				if( !keepDirection ) keepDirection=true;
				else keepDirection=false;
			}
			arrangePathToClockwize(idx, nextMoveToIdx-1, p, (maxX+minX)/2, keepDirection);

			idx = nextMoveToIdx;

		}
	}

	static private void arrangePathToClockwize(int first, int end, ArrayList<PathInfo> pathInfo, float crossPointX, boolean out) {
		if( !isClosedPath(first, end, pathInfo) ) return;

		// end now indexes the last segment; the CLOSE entry after it is never moved.
		end = end -1;

		boolean isPathChanged = false;

		int startPathIdx = getStartIndex(first, end, pathInfo, crossPointX);
		ArrayList<PathInfo> newPathInfo = new ArrayList<PathInfo>();
		PathInfo newStartPath = new PathInfo();
		newStartPath.type = SprObjectShapePath.TYPE_MOVETO;
		newStartPath.x = pathInfo.get(startPathIdx).x;
		newStartPath.y = pathInfo.get(startPathIdx).y;
		newPathInfo.add(newStartPath);
		// Reverse: walk the segments backwards from the start point, each one going to its
		// predecessor's point. The square M(0,0),(4,0),(4,4),(0,4),(0,0),Z with start 0 becomes
		// M(0,0),(0,4),(4,4),(4,0),(0,0).
		if( out==false ) {
			isPathChanged = true;
			for(int i=startPathIdx; i>first; i--) {
				addNewPathInfo(newPathInfo, pathInfo.get(i), getDstPoint(pathInfo.get(i-1)), out);
			}
			for(int i=end; i>startPathIdx; i--) {
				addNewPathInfo(newPathInfo, pathInfo.get(i), getDstPoint(pathInfo.get(i-1)), out);
			}
		} else {
			// Rotate: emit the segments after the start, then those up to it. Both branches need
			// point end to equal point first, because the chord between them is never emitted.
			if(startPathIdx != first) {
				isPathChanged = true;
				for(int i=startPathIdx+1; i<=end; i++) {
					addNewPathInfo(newPathInfo, pathInfo.get(i), getDstPoint(pathInfo.get(i)), out);
				}
				for(int i=first+1; i<=startPathIdx; i++) {
					addNewPathInfo(newPathInfo, pathInfo.get(i), getDstPoint(pathInfo.get(i)), out);
				}
			}
		}

		//copy newPathInfo to pathInfo vector
		if(isPathChanged) {
			// newPathInfo holds end-first+1 entries, a MOVETO plus one per segment, so it
			// overwrites the slots first..end one for one.
			int idx=0;
			for(int i=first; i<=end; i++) {
				pathInfo.set(i, newPathInfo.get(idx++));
			}
		}


	}

	static private boolean isClosedPath(int first, int end, ArrayList<PathInfo> path) {
		return (path.get(end).type == SprObjectShapePath.TYPE_CLOSE);
	}


	/**
	 * Tests each chord between consecutive points first..end against the line x = crossXaxis and
	 * keeps the crossing with the smallest y. Control points and the closing chord are ignored. Of
	 * that chord it returns the end lying on the line, checking the earlier end first, or else the
	 * end left of the line.
	 */
	static private int getStartIndex(int first, int end, ArrayList<PathInfo> pathInfo, float crossXaxis) {
		int selectedIdx = first;
		float topY = INF;
		PathInfo curPath = pathInfo.get(first);
		for(int i=first+1; i<=end; i++) {
			PathInfo nextPath = pathInfo.get(i);
			PointF cp = getCrossPointToXaxis(getDstPoint(curPath), getDstPoint(nextPath), crossXaxis);
			if(cp != null && topY > cp.y) {
				topY = cp.y;
				if(curPath.x == crossXaxis) {
					selectedIdx = i-1;
				} else if(nextPath.x == crossXaxis) {
					selectedIdx = i;
				} else if(curPath.x < crossXaxis && nextPath.x > crossXaxis) {
					selectedIdx = i-1;
				}else if(curPath.x > crossXaxis && nextPath.x < crossXaxis) {
					selectedIdx = i;
				}
			}
			curPath = nextPath;
		}
		return selectedIdx;
	}


	/**
	 * Always emits a cubic, so curPath must carry valid x1..y2; with out false the handles are
	 * swapped, which runs the curve backwards.
	 */
	static private void addNewPathInfo(ArrayList<PathInfo> newPath, PathInfo curPath, PointF dstPoint, boolean out) {

		PathInfo path = new PathInfo();
		path.type = SprObjectShapePath.TYPE_BEZIER_CURVETO;

		if(out) {
			path.x1 = curPath.x1;
			path.y1 = curPath.y1;
			path.x2 = curPath.x2;
			path.y2 = curPath.y2;
			path.x = dstPoint.x;
			path.y = dstPoint.y;
		} else {
			path.x1 = curPath.x2;
			path.y1 = curPath.y2;
			path.x2 = curPath.x1;
			path.y2 = curPath.y1;
			path.x = dstPoint.x;
			path.y = dstPoint.y;
		}

		newPath.add(path);
	}


	/**
	 * prev and next wrap around inside first..last; the result is false only when the previous
	 * point lies right of the next one.
	 */
	static private boolean isPathToClockwize(int first, int last, int topPointIdx, ArrayList<PathInfo> pathInfo) {
		boolean out = true;
		int prevIdx  = first ==  topPointIdx ? last : topPointIdx -1;
		int nextIdx = topPointIdx == last ? first : topPointIdx+1;
		if( pathInfo.get(prevIdx).x > pathInfo.get(nextIdx).x ) out = false;
		return out;
	}


	static private PointF getDstPoint(PathInfo info) {
		PointF dstPoint = new PointF();

		dstPoint.x = info.x;
		dstPoint.y = info.y;
		return dstPoint;
	}

	/**
	 * Returns null when both ends lie strictly on one side of xAxis. A vertical chord here lies on
	 * the line, and its end with the larger y is returned as is. Otherwise it interpolates: (0,0)
	 * to (4,8) with xAxis 1 gives slope 2 and the point (1,2).
	 */
	static private PointF getCrossPointToXaxis(PointF startPoint, PointF endPoint, float xAxis) {
		if((startPoint.x > xAxis && endPoint.x > xAxis) || (startPoint.x < xAxis && endPoint.x < xAxis)) {
			return null;
		} else if(endPoint.x == startPoint.x) {
			if(startPoint.y >= endPoint.y) {
				return startPoint;
			}
			return endPoint;
		}
		float slope = (endPoint.y - startPoint.y)/(endPoint.x - startPoint.x);
		PointF cp = new PointF();
		cp.x = xAxis;
		cp.y = startPoint.y + (xAxis - startPoint.x)*slope;
		return cp;
	}

}
