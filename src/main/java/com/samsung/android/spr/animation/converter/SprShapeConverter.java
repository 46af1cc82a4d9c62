/*
 * Turns rectangle, circle and ellipse shapes into new path objects made of a MOVETO, four cubic
 * curves and a CLOSE. The source's attribute list is copied with a shallow ArrayList clone. Using
 * only cubics gives each shape the layout that SprPathGenerator works with when it matches two
 * paths entry by entry. Each outline starts on the top edge and runs down the left side first. Its
 * last cubic ends on the starting point, so the CLOSE adds no length.
 */
package com.samsung.android.spr.animation.converter;

import com.samsung.android.spr.drawable.document.shape.SprObjectShapeCircle;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapeEllipse;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapePath;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapeRectangle;

import java.util.ArrayList;

public class SprShapeConverter {

	public static SprObjectShapePath convertRectToPath(SprObjectShapeRectangle opRect){
		if(opRect==null) throw new NullPointerException();
		
		float bottom = opRect.bottom;
		float top = opRect.top;
		float left = opRect.left;
		float right = opRect.right;
		SprObjectShapePath opPath = new SprObjectShapePath();
		opPath.mAttributeList = (ArrayList)opRect.mAttributeList.clone();
		opPath.moveTo(left, top);
		// Both handles of each cubic sit at the edge midpoint, so each edge draws straight: left
		// 0, right 10, top 0, bottom 20 puts the first edge's handles at (0,10).
		opPath.cubicTo(left, (top + bottom)/2.0f, left, (top + bottom)/2.0f, left, bottom);
		opPath.cubicTo((left + right)/2.0f, bottom, (left + right)/2.0f, bottom, right, bottom);
		opPath.cubicTo(right, (top + bottom)/2.0f, right, (top + bottom)/2.0f, right, top);
		opPath.cubicTo((left + right)/2.0f, top, (left + right)/2.0f, top, left, top);
		opPath.close();
		return opPath;
	}
	
	public static SprObjectShapePath convertCircleToPath(SprObjectShapeCircle opCircle){
		if(opCircle==null) throw new NullPointerException();

		float circleCenterX = opCircle.cx;
		float circleCenterY = opCircle.cy;
		float circleRadius = opCircle.cr;

		// Each handle lies this fraction of the radius from its arc end along the tangent; a
		// radius of 10 puts the handles about 5.52 away.
		float bezierCircleControlPointRatio = (float) 0.5519150244935106848; // bezier control point ratio for a quarter circle
		float bezierCircleControlPointDist = circleRadius * bezierCircleControlPointRatio;
		SprObjectShapePath opPath = new SprObjectShapePath();
		opPath.mAttributeList = (ArrayList)opCircle.mAttributeList.clone();
		// The quarter arcs run top, left, bottom, right and back to the top, each ending on an
		// axis point of the circle.
		opPath.moveTo(circleCenterX, circleCenterY - circleRadius);
		opPath.cubicTo(circleCenterX - bezierCircleControlPointDist, circleCenterY - circleRadius, 
				 											circleCenterX - circleRadius, circleCenterY - bezierCircleControlPointDist,
				 											circleCenterX - circleRadius, circleCenterY);
		opPath.cubicTo(circleCenterX - circleRadius, circleCenterY + bezierCircleControlPointDist, 
				 							 circleCenterX - bezierCircleControlPointDist, circleCenterY + circleRadius,
				 							 circleCenterX, circleCenterY + circleRadius);
		opPath.cubicTo(circleCenterX + bezierCircleControlPointDist, circleCenterY + circleRadius, 
				 										circleCenterX + circleRadius, circleCenterY + bezierCircleControlPointDist,
				 										circleCenterX + circleRadius, circleCenterY);
		opPath.cubicTo(circleCenterX + circleRadius, circleCenterY - bezierCircleControlPointDist, 
				 										circleCenterX + bezierCircleControlPointDist, circleCenterY - circleRadius,
				 										circleCenterX, circleCenterY - circleRadius);
		opPath.close();
		return opPath;
	}
	
	public static SprObjectShapePath convertEllipseToPath(SprObjectShapeEllipse opEllipse){
		if(opEllipse==null) throw new NullPointerException();

		float bottom = opEllipse.bottom;
		float top = opEllipse.top;
		float left = opEllipse.left;
		float right = opEllipse.right;

		// Half the height and half the width scale the handle distance separately: left 0, right
		// 20, top 0, bottom 10 gives center (10,5), hRadius 10 and vRadius 5, so handles lie about
		// 5.52 out horizontally and 2.76 vertically.
		float vRadius = (bottom - top)/2.0f;
		float hRadius = (right - left)/2.0f;

		float bezierEllipseControlPointRatio  = (float)0.5519150244935106848;

		float bezierEllipseControlPointDist = bezierEllipseControlPointRatio  * hRadius;
		float ellipseCenterY = (bottom + top)/2.0f;
		float bezierControlDistY = vRadius * bezierEllipseControlPointRatio ;
		float ellipseCenterX = (right + left)/2.0f;	
		
		SprObjectShapePath opPath = new SprObjectShapePath();
		opPath.mAttributeList = (ArrayList)opEllipse.mAttributeList.clone();
		// Same point order as the circle, starting at the top middle point (ellipseCenterX, top).
		opPath.moveTo(ellipseCenterX, top);
		opPath.cubicTo(ellipseCenterX-bezierEllipseControlPointDist, top, left, ellipseCenterY-bezierControlDistY, left, ellipseCenterY);
		opPath.cubicTo(left, ellipseCenterY+bezierControlDistY, ellipseCenterX-bezierEllipseControlPointDist, bottom, ellipseCenterX, bottom);
		opPath.cubicTo(ellipseCenterX+bezierEllipseControlPointDist, bottom, right, ellipseCenterY+bezierControlDistY, right, ellipseCenterY);
		opPath.cubicTo(right, ellipseCenterY-bezierControlDistY, ellipseCenterX+bezierEllipseControlPointDist, top, ellipseCenterX, top);
		opPath.close();

		return opPath;
	}

}
