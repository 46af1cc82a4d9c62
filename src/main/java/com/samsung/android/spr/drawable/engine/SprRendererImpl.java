/*
 * Renders a parsed vector document onto an Android Canvas in two passes. preDraw walks the object
 * tree once and turns fill and stroke attributes into Paint objects and visibility flags. These
 * pass down from groups and use references to each leaf shape, which stores them. draw then walks
 * the same tree, scales the canvas to the target size, applies clip, clip-path and matrix
 * attributes inside a save/restore for each object, and paints each leaf with its stored paints.
 * Both passes record the document in mDocument so link references can be resolved, and draw reads
 * what preDraw stored, so preDraw must run first.
 */
package com.samsung.android.spr.drawable.engine;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Log;

import com.samsung.android.spr.drawable.document.SprDocument;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeBase;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeClip;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeClipPath;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeColor;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeFill;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeMatrix;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeStroke;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeStrokeLinecap;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeStrokeLinejoin;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeStrokeMiterlimit;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeStrokeWidth;
import com.samsung.android.spr.drawable.document.shape.SprObjectBase;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapeCircle;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapeEllipse;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapeGroup;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapeLine;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapePath;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapeRectangle;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapeUse;

class SprRendererImpl extends SprRenderer {
	private final static String TAG = "SPRRenderer";
	
	/**
	 * Indexed by the attribute value minus one, so a linecap of 1, 2 or 3 selects BUTT, ROUND or
	 * SQUARE; the join table maps 1, 2 or 3 to MITER, ROUND or BEVEL in the same way.
	 */
	private static final Paint.Cap[] sCapArray = {Paint.Cap.BUTT, Paint.Cap.ROUND, Paint.Cap.SQUARE};
	private static final Paint.Join[] sJoinArray = {Paint.Join.MITER, Paint.Join.ROUND, Paint.Join.BEVEL};
	/**
	 * Shared by both passes for resolving use and clip-path links; each public entry point
	 * overwrites it with the document being processed.
	 */
	private SprDocument mDocument = null;

	public SprRendererImpl() {
		super();
	}

	@Override
	public void draw(Canvas canvas, SprDocument document, boolean is9Patch, float density, int width, int height) {
		
		float scaleX, scaleY;
		mDocument = document;
		
		// A 9-patch keeps document units at density scale. Otherwise the document box is stretched
		// to the target: a 24-unit-wide document drawn at width 96 gives scaleX 4.
		if (is9Patch) {
			scaleX = scaleY = density;
		} else {
			scaleX = ((float)width/(float)(mDocument.mRight - mDocument.mLeft));
			scaleY = ((float)height/(float)(mDocument.mBottom - mDocument.mTop));	
		}
		
		canvas.save(Canvas.ALL_SAVE_FLAG);
		// The clip is set before scaling, so it is in canvas units: the target width and height
		// measured from the document's left and top.
		canvas.clipRect(document.mLeft, document.mTop, width + document.mLeft, height + document.mTop, Region.Op.INTERSECT);
		canvas.scale(scaleX, scaleY);
		draw(canvas, document.getObject(), scaleX, scaleY);

		canvas.restore();

	}

	/**
	 * Recursive per-object draw. Every object gets its own save/restore, so its clips and matrix
	 * affect only itself and its descendants, never its siblings.
	 */
	private void draw(Canvas canvas, SprObjectBase object, float scaleX, float scaleY) {
		
		canvas.save(Canvas.ALL_SAVE_FLAG);
		
		// Attributes are applied in list order, so a matrix listed before a clip transforms that
		// clip, while one listed after it does not.
		if (object.mAttributeList.size() > 0) {
			applyAttribute(canvas, object);
		}
		
		switch (object.mType) {
		case SprObjectBase.TYPE_CIRCLE:
			{
				draw(canvas, (SprObjectShapeCircle)object);
			}
			break;
		case SprObjectBase.TYPE_ELLIPSE:
			{
				draw(canvas, (SprObjectShapeEllipse)object);
			}
			break;
		case SprObjectBase.TYPE_LINE:
			{
				draw(canvas, (SprObjectShapeLine)object);
			}
			break;
		case SprObjectBase.TYPE_PATH:
			{
				draw(canvas, (SprObjectShapePath)object, scaleX, scaleY);
			}
			break;
		case SprObjectBase.TYPE_RECTANGLE:
			{
				draw(canvas, (SprObjectShapeRectangle)object);
			}
			break;
		case SprObjectBase.TYPE_GROUP:
			{
				// Children are drawn in index order, so later children paint over earlier ones.
				int n = ((SprObjectShapeGroup)object).getObjectCount();
				for (int i = 0; i < n; i++) {
					draw(canvas, ((SprObjectShapeGroup)object).getObject(i), scaleX, scaleY);
				}
			}
			break;
		case SprObjectBase.TYPE_USE:
			{
				// The referenced object is drawn inside this use's saved state, so the use's own
				// matrix and clips apply on top of the reference's own attributes. An unresolved
				// link draws nothing.
				SprObjectBase refObject = mDocument.getReference(((SprObjectShapeUse)object).link);
				if (refObject != null) {
					draw(canvas, refObject, scaleX, scaleY);
				}
			}
			break;
		default:
			Log.d(TAG, "Object type = " + object.mType + "is not supported type");
			break;
		}

		canvas.restore();
	}

	/**
	 * Fill is drawn before stroke so the outline sits on top; both rely on the paints and flags
	 * preDraw stored on the object.
	 */
	private void draw(Canvas canvas, SprObjectShapeCircle object) {
		if (object.isVisibleFill)
			canvas.drawCircle(object.cx, object.cy, object.cr, object.fillPaint);
		if (object.isVisibleStroke)
			canvas.drawCircle(object.cx, object.cy, object.cr, object.strokePaint);
	}

	private void draw(Canvas canvas, SprObjectShapeEllipse object) {
		RectF rectF = new RectF(object.left, object.top, object.right, object.bottom);
		if (object.isVisibleFill)
			canvas.drawOval(rectF, object.fillPaint);
		if (object.isVisibleStroke)
			canvas.drawOval(rectF, object.strokePaint);
	}

	private void draw(Canvas canvas, SprObjectShapeLine object) {
		if (object.isVisibleStroke)
			canvas.drawLine(object.x1, object.y1, object.x2, object.y2, object.strokePaint);
	}

	private void draw(Canvas canvas, SprObjectShapePath object, float scaleX, float scaleY) {
		if (object.isVisibleFill)
			canvas.drawPath(object.path, object.fillPaint);
		if (object.isVisibleStroke)
			canvas.drawPath(object.path, object.strokePaint);
	}

	private void draw(Canvas canvas, SprObjectShapeRectangle object) {
		RectF rectF = new RectF(object.left, object.top, object.right, object.bottom);
		// Only when both corner radii are zero is a plain rectangle drawn; if either is nonzero,
		// drawRoundRect is used with both radii.
		if (object.rx == 0 && object.ry == 0) {
			if (object.isVisibleFill)
				canvas.drawRect(rectF, object.fillPaint);
			if (object.isVisibleStroke)
				canvas.drawRect(rectF, object.strokePaint);
		} else {
			if (object.isVisibleFill)
				canvas.drawRoundRect(rectF, object.rx, object.ry, object.fillPaint);
			if (object.isVisibleStroke)
				canvas.drawRoundRect(rectF, object.rx, object.ry, object.strokePaint);
		}

	}
	
	/**
	 * Applies only the canvas-level attributes; paint attributes were already folded into the
	 * object's Paints by applyPreAttribute.
	 */
	private void applyAttribute(Canvas canvas, SprObjectBase object) {
		for (SprAttributeBase attribute : object.mAttributeList) {
			switch(attribute.mType) {
			case SprAttributeBase.TYPE_CLIP:
				SprAttributeClip clip = (SprAttributeClip)attribute;
				canvas.clipRect(clip.left, clip.top, clip.right, clip.bottom, Region.Op.INTERSECT);
				break;
			case SprAttributeBase.TYPE_CLIP_PATH:
				SprAttributeClipPath clipPath = (SprAttributeClipPath)attribute;
				// A clip path may reference only a path or a rectangle. A rectangle clips by its
				// bounds alone, without its corner radii, and any other reference type or a
				// missing link adds no clip.
				SprObjectBase refObject = mDocument.getReference(clipPath.link);
				if (refObject != null) {
					switch (refObject.mType) {
					case SprObjectBase.TYPE_PATH:
						canvas.clipPath(((SprObjectShapePath)refObject).path, Region.Op.INTERSECT);
						break;
					case SprObjectBase.TYPE_RECTANGLE:
						canvas.clipRect(((SprObjectShapeRectangle)refObject).left, ((SprObjectShapeRectangle)refObject).top, ((SprObjectShapeRectangle)refObject).right, ((SprObjectShapeRectangle)refObject).bottom, Region.Op.INTERSECT);
						break;
					}
				}
				break;
			// paint attributes are applied in preDraw
			case SprAttributeBase.TYPE_FILL:
			case SprAttributeBase.TYPE_STROKE:
			case SprAttributeBase.TYPE_STROKE_LINECAP:
			case SprAttributeBase.TYPE_STROKE_LINEJOIN:
			case SprAttributeBase.TYPE_STROKE_WIDTH:
			case SprAttributeBase.TYPE_STROKE_MITERLIMIT:
				break;
			case SprAttributeBase.TYPE_MATRIX:
				canvas.concat(((SprAttributeMatrix)attribute).matrix);
				break;
			default:
				Log.d(TAG, "Attribute type = " + attribute.mType + "is not supported type");
				break;
			}
		}
	}

	/**
	 * Builds the root stroke and fill paints as copies of the caller's paint, so the caller's
	 * Paint is never modified.
	 */
	@Override
	public void preDraw(SprDocument document, Paint paint, int width, int height) {
		mDocument = document;
		Paint strokePaint = new Paint(paint);
		Paint fillPaint = new Paint(paint);
		
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		// Default stroke width of 1 unit, used until a stroke-width attribute overrides it.
		strokePaint.setStrokeWidth(1f);

		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);

		// The root starts with both fill and stroke invisible, so a shape is drawn only if it or
		// an ancestor carries a fill or stroke attribute with a color.
		preDraw(strokePaint, fillPaint, document.getObject(), false, false);
	}
	
	/**
	 * Re-resolves one object that an earlier full pass has already prepared, as shown by both
	 * paints being set. Passing null parents makes the object reuse its own Paints and keep its
	 * current visibility.
	 */
	@Override
	public void preDraw(SprObjectBase object) {
		if (object.strokePaint != null && object.fillPaint != null) {
			preDraw(null, null, object, object.isVisibleStroke, object.isVisibleFill);
		}
	}

	/**
	 * Parent paints and visibility flow down; an object's own attributes then override them for
	 * itself and its descendants.
	 */
	protected void preDraw(Paint strokePaint, Paint fillPaint, SprObjectBase object, boolean isVisibleStroke,
			boolean isVisibleFill) {
		// Null parents (the public preDraw) leave an object without attributes its own Paints.
		Paint sp = strokePaint != null ? strokePaint : object.strokePaint;
		Paint fp = fillPaint != null ? fillPaint : object.fillPaint;

		object.isVisibleStroke = isVisibleStroke;
		object.isVisibleFill = isVisibleFill;

		// Without attributes, the object shares the parent's Paint instances directly instead of
		// copying them.
		if (object.mAttributeList.size() > 0) {
			
			// On a repeat pass, an object's existing Paint is reused instead of allocated again.
			// Only the parent's shader and color filter are copied in, and the attributes applied
			// next set the rest again.
			if (object.strokePaint != null && object.strokePaint != strokePaint) {
				sp = object.strokePaint;
				if (strokePaint != null) {
					sp.setShader(strokePaint.getShader());
					sp.setColorFilter(strokePaint.getColorFilter());
				}
			} else {
				// On a first pass the object gets a copy of the parent's paint, so its attributes
				// never change the parent's or its siblings' paints.
				sp = new Paint(strokePaint);
			}

			if (object.fillPaint != null && object.fillPaint != fillPaint) {
				fp = object.fillPaint;
				if (fillPaint != null) {
					fp.setShader(fillPaint.getShader());
					fp.setColorFilter(fillPaint.getColorFilter());
				}
			} else {
				fp = new Paint(fillPaint);
			}
			applyPreAttribute(sp, fp, object);
		}

		switch (object.mType) {
		case SprObjectBase.TYPE_CIRCLE:
		case SprObjectBase.TYPE_ELLIPSE:
		case SprObjectBase.TYPE_LINE:
		case SprObjectBase.TYPE_PATH:
		case SprObjectBase.TYPE_RECTANGLE:
			// Only leaf shapes store the resolved paints; groups and uses just pass them on to
			// their children or reference.
			object.fillPaint = fp;
			object.strokePaint = sp;
			break;
		case SprObjectBase.TYPE_GROUP:
			int n = ((SprObjectShapeGroup)object).getObjectCount();
			for (int i = 0; i < n; i++) {
				preDraw(sp, fp, ((SprObjectShapeGroup)object).getObject(i), object.isVisibleStroke, object.isVisibleFill);
			}
			break;
		case SprObjectBase.TYPE_USE:
			if (mDocument.getReference(((SprObjectShapeUse)object).link) == null) {
				Log.e(TAG, "can't find link object!!!" + object);
				break;
			}
			// The referenced object's flags and paints are overwritten from this use's context, so
			// an object that several uses reference keeps whatever the last one visited gave it.
			preDraw(sp, fp, mDocument.getReference(((SprObjectShapeUse)object).link), object.isVisibleStroke, object.isVisibleFill);
			break;
		default:
			Log.d(TAG, "Object type = " + object.mType + "is not supported type");
			break;
		}
	}
	
	private void applyPreAttribute(Paint strokePaint, Paint fillPaint, SprObjectBase object) {

		for (SprAttributeBase attribute : object.mAttributeList) {
			switch(attribute.mType) {
			case SprAttributeBase.TYPE_FILL:
				SprAttributeFill fill = (SprAttributeFill)attribute;
				switch (fill.colorType) {
				case SprAttributeColor.TYPE_NONE:
					object.isVisibleFill = false;
					break;
				case SprAttributeColor.TYPE_ARGB:
					object.isVisibleFill = true;
					// The shader is cleared because the paint may carry a gradient inherited from
					// a parent, which would otherwise hide the solid color.
					fillPaint.setShader(null);
					fillPaint.setColor(fill.color);
					break;
				case SprAttributeColor.TYPE_THEME:
					object.isVisibleFill = true;
					fillPaint.setShader(null);
					// The theme value is an index into the color table, and OR-ing with 0xFF000000
					// replaces the entry's alpha with full opacity.
					fillPaint.setColor(SprColorTable.colorThemeTable[fill.color] | 0xFF000000);
					break;
				case SprAttributeColor.TYPE_LINEAR_GRADIENT:
				case SprAttributeColor.TYPE_RADIAL_GRADIENT:
					object.isVisibleFill = true;
					// Paint alpha modulates shader output, so it is reset to 255 so that an
					// inherited translucent color does not fade the gradient.
					fillPaint.setAlpha(255);
					fillPaint.setShader(fill.gradient.shader);
					break;
				}
				break;
			case SprAttributeBase.TYPE_STROKE:
				SprAttributeStroke stroke = (SprAttributeStroke)attribute;
				switch(stroke.colorType) {
				case SprAttributeColor.TYPE_NONE:
					object.isVisibleStroke = false;
					break;
				case SprAttributeColor.TYPE_ARGB:
					object.isVisibleStroke = true;
					strokePaint.setShader(null);
					strokePaint.setColor(stroke.color);
					break;
				case SprAttributeColor.TYPE_THEME:
					object.isVisibleStroke = true;
					strokePaint.setShader(null);
					strokePaint.setColor(SprColorTable.colorThemeTable[stroke.color] | 0xFF000000);
					break;
				case SprAttributeColor.TYPE_LINEAR_GRADIENT:
				case SprAttributeColor.TYPE_RADIAL_GRADIENT:
					object.isVisibleStroke = true;
					strokePaint.setAlpha(255);
					strokePaint.setShader(stroke.gradient.shader);
					break;
				}
				break;
			case SprAttributeBase.TYPE_STROKE_LINECAP:
				// The linecap value must be 1 to 3, since it indexes the three-entry table after
				// subtracting one: a linecap of 2 selects ROUND.
				strokePaint.setStrokeCap(sCapArray[((SprAttributeStrokeLinecap)attribute).linecap - 1]);
				break;
			case SprAttributeBase.TYPE_STROKE_LINEJOIN:
				strokePaint.setStrokeJoin(sJoinArray[((SprAttributeStrokeLinejoin)attribute).linejoin - 1]);
				break;
			case SprAttributeBase.TYPE_STROKE_WIDTH:
				strokePaint.setStrokeWidth(((SprAttributeStrokeWidth)attribute).strokeWidth);
				break;
			case SprAttributeBase.TYPE_STROKE_MITERLIMIT:
				strokePaint.setStrokeMiter(((SprAttributeStrokeMiterlimit)attribute).miterLimit);
				break;
			// canvas attributes are applied at draw time
			case SprAttributeBase.TYPE_CLIP:
			case SprAttributeBase.TYPE_CLIP_PATH:
			case SprAttributeBase.TYPE_MATRIX:
				break;
			default:
				Log.d(TAG, "Attribute type = " + attribute.mType + "is not supported type");
				break;
			}
		}
	}
}
