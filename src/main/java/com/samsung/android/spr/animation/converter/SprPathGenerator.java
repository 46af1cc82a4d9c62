package com.samsung.android.spr.animation.converter;

import com.samsung.android.spr.animation.SprAnimationLog;
import com.samsung.android.spr.drawable.document.shape.SprObjectBase;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapePath;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapePath.PathInfo;

import java.util.ArrayList;

/**
 * Path Convert Class
 * Convert ClosePath command to cubicTo in order to compare LineTo, QuadraticTo and CubicTo
 * Change every objects to CubicTo
 * And match properties with starting path and ending path
 * Some objects using SprPathClockwiseConverter, to change start point according to the correlation with x axis
 */

public class SprPathGenerator {

	private static final String TAG = "SPRPathGenerator";
	
	public static void convertPath(SprObjectBase object1, SprObjectBase object2){

		//senario -1 p1(close), p2(line,cubic (same number))
		//change line to cubic1, close to cubic2
		ArrayList<PathInfo> p1 = ((SprObjectShapePath)object1).mPathInfoList;
		// Both objects must be SprObjectShapePath, or the cast throws.
		ArrayList<PathInfo> p2 = ((SprObjectShapePath)object2).mPathInfoList;

		int count1 = p1.size();
		int count2 = p2.size();
		// The order matters: closing points are added before lines become cubics, and close
		// entries are rewritten only after reordering, because the clockwise step looks for type 6
		// entries.
		if(count1 > 0 && count2 > 0){ // 경로1, 2 모두 path 길이 가질 경우
			addClosedPoint(p1);
			addClosedPoint(p2);

			convertPathType(p1); //p1's line, quad -> cubic
			convertPathType(p2); //p2's line, quad -> cubic

			SprPathClockwiseConverter.makeClockwizePath(p1); //start idx clockwise
			SprPathClockwiseConverter.makeClockwizePath(p2);

			convertPathCloseToCurve(p1); //close -> cubic
			convertPathCloseToCurve(p2); //close -> cubic


			arrangePath(p1, p2); //match 2 vector like a M, A, C...
		} else if(count1 == 0 && count2 > 0) { // only p2 have path
			//senario -2   p1(no properties), p2(line, cubic-same number), /* close done*/
			//change line to cubic, close
			convertPathType(p2);
			// An empty side gets one entry per source entry, collapsed onto the bounding box
			// centre, so it grows out of a point.
			fillPath(p1, p2, 0);
		} else if (count1 > 0 && count2 == 0) { // only p1 have path
			//senario -3  p2(no properties), P1(line, cubic-same number) /* close done*/
			//change line to cubic, close
			convertPathType(p1);
			fillPath(p2, p1, 0);
		} else {
			SprAnimationLog.d(TAG + " Error : count1 == 0 && count2 == 0");
		}
	}

	/**
	 * Before each close entry whose preceding point is not the sub path start, a zero-length cubic
	 * at the start point is added, so closing draws no hidden line segment.
	 */
	private static void addClosedPoint(ArrayList<PathInfo> pathInfoList) {
		int pathInfoListSize = pathInfoList.size();
		int curIdx = 0;
		int lastIdx = 0;
		PathInfo startPoint;
		while(curIdx< pathInfoListSize) {
			startPoint = pathInfoList.get(curIdx); //M(0, 1) //increase startPoint for every loop (M,M,M,) for multi path
			//find moveto path idx : find next M idx (A, A)
			curIdx = curIdx+1;
			while(curIdx < pathInfoListSize) { //until find dst path or end of one path
				PathInfo curPoint = pathInfoList.get(curIdx);
				if(curPoint.type == SprObjectShapePath.TYPE_MOVETO) //find dst path idx (M, stop)
					break;
				curIdx++;
			}
			// type == z && x, y != start.x, start.y   -> lastIdx-1 is (M ~ Z) path type == c
			for(int i=curIdx-1; i>lastIdx && pathInfoList.get(i).type == SprObjectShapePath.TYPE_CLOSE; i--) {
				PathInfo prevPoint = pathInfoList.get(i-1);
				if(prevPoint.x != startPoint.x || prevPoint.y != startPoint.y) { //case that x,y != startpoint is add to new path info
					PathInfo newPoint = new PathInfo();
					newPoint.type = SprObjectShapePath.TYPE_BEZIER_CURVETO; //same path to start point to new Cubic path
					newPoint.x1 = newPoint.x2 = newPoint.x = startPoint.x;
					newPoint.y1 = newPoint.y2 = newPoint.y = startPoint.y;
					pathInfoList.add(i, newPoint);
					pathInfoListSize++; //the add one point, need to total size to be added.
				}
			}
			if(lastIdx < pathInfoListSize) {
				lastIdx = curIdx;
			}
		}
	}

	private static void fillPath(ArrayList<PathInfo> p1, ArrayList<PathInfo> p2, int srcIdx) {
		if(p2.get(srcIdx).type != SprObjectShapePath.TYPE_MOVETO) {
			SprAnimationLog.d(TAG + " p2.get(index).type != SprObjectShapePath.TYPE_MOVETO");
		}
		int p2size = p2.size();
		int dstIdx = srcIdx;
		while(srcIdx < p2size) {
			dstIdx++;
			while(dstIdx<p2size) {
				if(p2.get(dstIdx).type == SprObjectShapePath.TYPE_MOVETO) break;
				dstIdx++;
			}
			float maxX=p2.get(srcIdx).x, minX=p2.get(srcIdx).x, maxY=p2.get(srcIdx).y, minY=p2.get(srcIdx).y;
			for(int i = srcIdx+1; i<dstIdx; i++) {
				if(p2.get(i).type == SprObjectShapePath.TYPE_BEZIER_CURVETO) {
					if(minX>p2.get(i).x) minX = p2.get(i).x;
					if(maxX<p2.get(i).x) maxX = p2.get(i).x;
					if(minY>p2.get(i).y) minY = p2.get(i).y;
					if(maxY<p2.get(i).y) maxY = p2.get(i).y;
				} else {
					SprAnimationLog.d(TAG + " p2.get(i).type != SprObjectShapePath.TYPE_BEZIER_CURVETO");
				}
			}//for
			float centerX = (minX+maxX)/2;
			float centerY = (minY+maxY)/2;
			for(int i=srcIdx; i<dstIdx; i++) {
				PathInfo path = new PathInfo();
				path.type = p2.get(i).type;
				path.x1=path.x2=path.x=centerX;
				path.y1=path.y2=path.y=centerY;
				p1.add(path);
			}//for

			srcIdx = dstIdx;
		}//while

	}

	private static void convertPathType(ArrayList<PathInfo> pInfos){
		int count = pInfos.size();
		for(int i = 0; i < count; i++){
			switch(pInfos.get(i).type){
				case SprObjectShapePath.TYPE_LINETO:
					// Index i-1 is assumed to exist. A lineTo or quad as the very first entry
					// would throw IndexOutOfBoundsException.
					SprPathConverter.convertLineToCubic(pInfos.get(i), pInfos.get(i-1));
					break;
				case SprObjectShapePath.TYPE_QUADRATIC_CURVETO:
					SprPathConverter.convertQuadToCubic(pInfos.get(i), pInfos.get(i-1));
					break;
				default:
					break;
			}
		}
	}

	private static void convertPathCloseToCurve(ArrayList<PathInfo> pInfos){
		int count = pInfos.size();
		int startPointIdx = 0;
		for(int i = 0; i < count; i++){
			switch(pInfos.get(i).type){
				case SprObjectShapePath.TYPE_MOVETO:
					startPointIdx = i;
					break;
				case SprObjectShapePath.TYPE_CLOSE:
					// The arguments are the previous point and the sub path's moveTo point, so the
					// close segment ends at the start point.
					SprPathConverter.convertCloseToCubic(pInfos.get(i), pInfos.get(i-1), pInfos.get(startPointIdx));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Pads matching sub paths to the same entry count by duplicating points in the shorter one,
	 * then pads trailing segments and any leftover sub paths.
	 */
	private static void arrangePath(ArrayList<PathInfo> p1, ArrayList<PathInfo> p2) {

		int p1Size = p1.size();
		int p2Size = p2.size();

		int pathInfoIdx = 0;

		while(pathInfoIdx<p1Size && pathInfoIdx < p2Size) {//until the end of p1 or p2
			int nextMoveToIdx_p1 = pathInfoIdx+1;
			int nextMoveToIdx_p2 = pathInfoIdx+1;
			while(nextMoveToIdx_p1 < p1Size) {
				if(p1.get(nextMoveToIdx_p1).type == SprObjectShapePath.TYPE_MOVETO) break;
				nextMoveToIdx_p1++;
			}
			while(nextMoveToIdx_p2 < p2Size) {
				if(p2.get(nextMoveToIdx_p2).type == SprObjectShapePath.TYPE_MOVETO) break;
				nextMoveToIdx_p2++;
			}
			if(nextMoveToIdx_p1 == nextMoveToIdx_p2) {
				pathInfoIdx = nextMoveToIdx_p1;
				continue;
			}
			int maxNumPerPath; // index of the next moveTo in the longer path
			int extraPathCount; // extrapath remind count
			int increaseNum;
			ArrayList<PathInfo> clonePathInfo;
			if(nextMoveToIdx_p1 > nextMoveToIdx_p2) {
				maxNumPerPath = nextMoveToIdx_p1;
				// For example, 7 segments against 3 gives increaseNum 2 and extraPathCount 1. A
				// sub path with no segments would make the divisor zero and throw
				// ArithmeticException.
				increaseNum = (nextMoveToIdx_p1-pathInfoIdx-1)/(nextMoveToIdx_p2-pathInfoIdx-1);
				extraPathCount = (nextMoveToIdx_p1-pathInfoIdx-1)%(nextMoveToIdx_p2-pathInfoIdx-1);
				clonePathInfo = p2;
			} else {
				maxNumPerPath = nextMoveToIdx_p2;
				increaseNum = (nextMoveToIdx_p2-pathInfoIdx-1)/(nextMoveToIdx_p1-pathInfoIdx-1);
				extraPathCount = (nextMoveToIdx_p2-pathInfoIdx-1)%(nextMoveToIdx_p1-pathInfoIdx-1);
				clonePathInfo = p1;
			}
			int i = pathInfoIdx+1;
			while(i<maxNumPerPath) {
				int nextPath = i;
				// Each clone is a zero-length copy of the point placed right after index i. i
				// advances past the clones so they are not cloned again.
				for(int pathIdx=1; pathIdx<increaseNum; pathIdx++) {
					addClonedPathInfo(clonePathInfo, i++);
				}
				if(extraPathCount-- > 0) {
					addClonedPathInfo(clonePathInfo, nextPath);
					i++;
				}
				i++;
			}
			pathInfoIdx = maxNumPerPath;
			p1Size = p1.size();
			p2Size = p2.size();

		}

		if(p1Size > p2Size) {
			while(pathInfoIdx<p1Size) {
				if(p1.get(pathInfoIdx).type  != SprObjectShapePath.TYPE_MOVETO) {
					// The padding collapses onto the previous point of the shorter list, so the
					// added segments have zero length.
					float x=p2.get(pathInfoIdx-1).x;
					float y=p2.get(pathInfoIdx-1).y;
					PathInfo path = new PathInfo();
					path.type = SprObjectShapePath.TYPE_BEZIER_CURVETO;
					path.x1=path.x2=path.x=x;
					path.y1=path.y2=path.y=y;
					p2.add(pathInfoIdx, path);
					p2Size++;

				} else {
					break;
				}
				pathInfoIdx++;
			}//while
			// Whole extra sub paths are added as collapsed copies via fillPath.
			if(p1Size > p2Size) fillPath(p2, p1, pathInfoIdx);
		} else if(p1Size < p2Size) {
			while(pathInfoIdx<p2Size) {
				if(p2.get(pathInfoIdx).type != SprObjectShapePath.TYPE_MOVETO) {
					float x=p1.get(pathInfoIdx-1).x;
					float y=p1.get(pathInfoIdx-1).y;
					PathInfo path = new PathInfo();
					path.type = SprObjectShapePath.TYPE_BEZIER_CURVETO;
					path.x1=path.x2=path.x=x;
					path.y1=path.y2=path.y=y;
					p1.add(pathInfoIdx, path);
					p1Size++;
				} else {
					break;
				}
				pathInfoIdx++;
			}//while
			if(p1Size < p2Size) fillPath(p1, p2, pathInfoIdx);
		}
	}//arrangePath

	private static void addClonedPathInfo(ArrayList<PathInfo> pathInfo, int pathIdx) {
		// The clone has all handles on the end point, so it adds a vertex without changing the
		// shape.
		PathInfo copyPath = pathInfo.get(pathIdx);
		PathInfo path = new PathInfo();
		path.type = copyPath.type;
		path.x = path.x1 = path.x2 = copyPath.x;
		path.y = path.y1 = path.y2 = copyPath.y;
		pathInfo.add(pathIdx+1, path);
	}

}
