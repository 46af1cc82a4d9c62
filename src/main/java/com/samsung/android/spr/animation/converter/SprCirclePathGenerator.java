/*
 * Builds circle outlines as shape path commands by scaling and offsetting a fixed table of
 * unit-circle points. makePath picks the table, then for each of count repetitions adds a move to
 * the table's first point, one cubic curve for each six following values, and a close.
 */
package com.samsung.android.spr.animation.converter;

import com.samsung.android.spr.drawable.document.shape.SprObjectShapePath;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapePath.PathInfo;

import java.util.ArrayList;

public class SprCirclePathGenerator {
	/**
	 * POINT_4 selects the 4-segment table; POINT_8, POINT_DEFAULT and any other value fall through
	 * to the 8-segment table.
	 */
	protected final static int POINT_DEFAULT = 0;
	protected final static int POINT_4 = 1;
	protected final static int POINT_8 = 2;

	// unit circle as 4 cubic segments: start point, then (x1,y1, x2,y2, x,y) per segment
	private final static float[] points4 ={0.0f,-1.0f, -0.5522848f,-1.0f, -1.0f,-0.5522848f, -1.0f,0.0f, -1.0f,0.5522848f, -0.5522848f,1.0f, 0.0f,1.0f, 0.5522848f,1.0f, 1.0f,0.5522848f, 1.0f,0.0f, 1.0f,-0.5522848f, 0.5522848f,-1.0f, 0.0f,-1.0f};
	// unit circle as 8 cubic segments: start point, then (x1,y1, x2,y2, x,y) per segment
	private final static float[] points8 ={0.0f,-1.0f, -0.2761424f,-1.0f, -0.52614236f,-0.8880712f, -0.70710677f,-0.70710677f, -0.8880712f,-0.52614236f, -1.0f,-0.2761424f, -1.0f,0.0f, -1.0f,0.2761424f, -0.8880712f,0.52614236f, -0.70710677f,0.70710677f, -0.52614236f,0.8880712f, -0.2761424f,1.0f, 0.0f,1.0f, 0.2761424f,1.0f, 0.52614236f,0.8880712f, 0.70710677f,0.70710677f, 0.8880712f,0.52614236f, 1.0f,0.2761424f, 1.0f,0.0f, 1.0f,-0.2761424f, 0.8880712f,-0.52614236f, 0.70710677f,-0.70710677f, 0.52614236f,-0.8880712f, 0.2761424f,-1.0f, 0.0f,-1.0f};

	protected static ArrayList<PathInfo> makePath(float x, float y, float r, int type, int count) {
		ArrayList<PathInfo> path = new ArrayList<PathInfo>();

		float[] list;
		switch (type) {
		case POINT_4:
			list = points4;
			break;
		case POINT_8:
		case POINT_DEFAULT:
		default:
			list = points8;
			break;
		}
		
		// Adds count copies of the same closed subpath; a count of 0 or less returns an empty
		// list.
		for(int loop = 0; loop < count; loop++) {
			PathInfo p = new PathInfo();
			p.type = SprObjectShapePath.TYPE_MOVETO;
			// Each point is r times the table value plus the centre: x=10, y=20, r=5 moves to (10,
			// 15), the top of the circle.
			p.x = r * list[0] + x;
			p.y = r * list[1] + y;
			path.add(p);

			// i advances six values per curve, so the 26-value table yields 4 curves and the
			// 50-value table 8, the last ending back at the start point.
			for(int i = 2; i < list.length; ) {
				p = new PathInfo();
				p.type = SprObjectShapePath.TYPE_BEZIER_CURVETO;
				p.x1 = r * list[i++] + x;
				p.y1 = r * list[i++] + y;
				p.x2 = r * list[i++] + x;
				p.y2 = r * list[i++] + y;
				p.x = r * list[i++] + x;
				p.y = r * list[i++] + y;
				
				path.add(p);
			}
			
			// Only the type is set on the close entry.
			p = new PathInfo();
			p.type = SprObjectShapePath.TYPE_CLOSE;
			path.add(p);
		}
		
		return path;
	}
}
