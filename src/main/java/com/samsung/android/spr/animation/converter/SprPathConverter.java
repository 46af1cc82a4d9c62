/*
 * Each method rewrites one path entry in place into a curve that draws the same shape, using
 * refPath or startPath as the start point of the segment.
 */
package com.samsung.android.spr.animation.converter;

import com.samsung.android.spr.drawable.document.shape.SprObjectShapePath;

public class SprPathConverter {

	public static void convertLineToQuad(SprObjectShapePath.PathInfo path, SprObjectShapePath.PathInfo refPath) {
		if(path==null) throw new NullPointerException();
		
		// With the control point on the end point, the segment stays straight.
		path.type = SprObjectShapePath.TYPE_QUADRATIC_CURVETO;
		path.x1 = path.x;
		path.y1 = path.y;
	}//convertLineToQuad
	
	public static void convertLineToCubic(SprObjectShapePath.PathInfo path, SprObjectShapePath.PathInfo refPath) {
		if(path==null) throw new NullPointerException();
		
		// Handles at one and two thirds of the chord keep the line straight: from (0,0) to (3,6)
		// delta is (1,2), giving handles (1,2) and (2,4). refPath must be non-null.
		float deltaX = (path.x-refPath.x)/3;
		float deltaY = (path.y-refPath.y)/3;
		
		path.type = SprObjectShapePath.TYPE_BEZIER_CURVETO;
		path.x1 = refPath.x+deltaX;
		path.y1 = refPath.y+deltaY;
		path.x2 = path.x-deltaX;
		path.y2 = path.y-deltaY;
	}//convertLineToCubic
	
	public static void convertCloseToCubic(SprObjectShapePath.PathInfo path, SprObjectShapePath.PathInfo startPath, SprObjectShapePath.PathInfo endPath) {
		if(path==null) throw new NullPointerException();
		
		// startPath is the last drawn point and endPath is the sub path's MOVETO, so the implicit
		// closing chord becomes an explicit straight cubic back to the start.
		float deltaX = (endPath.x-startPath.x)/3;
		float deltaY = (endPath.y-startPath.y)/3;		
	
		path.type = SprObjectShapePath.TYPE_BEZIER_CURVETO;
		path.x = endPath.x;
		path.y = endPath.y;
		path.x1 = startPath.x+deltaX;
		path.y1 = startPath.y+deltaY;
		path.x2 = endPath.x-deltaX;
		path.y2 = endPath.y-deltaY;
	}//convertCloseToCubic
	
	public static void convertQuadToCubic(SprObjectShapePath.PathInfo path, SprObjectShapePath.PathInfo refPath) {
		if(path==null) throw new NullPointerException();
		
		path.type = SprObjectShapePath.TYPE_BEZIER_CURVETO;
		// Exact degree elevation: each handle sits two thirds of the way from its end point to the
		// quad control point. x1,y1 still hold that control point until the last two lines.
		path.x2 = path.x+(path.x1-path.x)*2/3;
		path.y2 = path.y+(path.y1-path.y)*2/3;
		path.x1 = refPath.x+(path.x1-refPath.x)*2/3;
		path.y1 = refPath.y+(path.y1-refPath.y)*2/3;
	}//convertQuadToCubic

	
}
