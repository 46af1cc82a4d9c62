/*
 * Turns two vector documents, or each neighbouring pair in a list, into documents with matching
 * structure and hands each pair to SprMidDocumentGenerator, which returns the documents used for
 * the morph. For each pair it flattens both group trees into one top-level group of path objects,
 * drops subpaths that hold only a move, fits one document's bounds to the other, pads the object
 * lists to equal length, and runs SprPathGenerator on paired paths. It then lines up attribute
 * lists by type, redraws the paths and checks the counts. A rate table gives each produced
 * document a position from 0 to 1. mOptimize is set first in both constructors because
 * arrangeDocument reads it during conversion.
 */
package com.samsung.android.spr.animation.converter;

import android.graphics.RectF;

import com.samsung.android.spr.animation.SprAnimationLog;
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
import com.samsung.android.spr.drawable.document.attribute.impl.SprLinearGradient;
import com.samsung.android.spr.drawable.document.attribute.impl.SprRadialGradient;
import com.samsung.android.spr.drawable.document.shape.SprObjectBase;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapeCircle;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapeEllipse;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapeGroup;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapePath;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapeRectangle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SprDocumentConverter {

	private static final String TAG = "SPRDocumentConverter";
	/**
	 * When true, arrangeDocument pairs objects by bounding-box area and overlap; when false it
	 * only pads the shorter object list at its end.
	 */
	private boolean mOptimize;
	/**
	 * Position from 0 to 1 of each produced document, laid out by makeRatingTable as one block per
	 * converted pair.
	 */
	private final float[] mFloatValues;
	/**
	 * Selectors for the generator used between the two documents of a pair; NONE and any unlisted
	 * value both fall to createHalfSkipDocument and get one middle rate.
	 */
	public static final int INTERMEDIATE_TYPE_NONE = 0;
	public static final int INTERMEDIATE_TYPE_DOT = 1;
	public static final int INTERMEDIATE_TYPE_MULTIDOT = 2;
	public static final int INTERMEDIATE_TYPE_CIRCLE = 3;
	public static final int INTERMEDIATE_TYPE_HORIZONTAL_LINE = 4;
	public static final int INTERMEDIATE_TYPE_VERTICAL_LINE = 5;
	/**
	 * Copy of the first produced document, kept apart from mDocList; it stays null if cloning
	 * fails.
	 */
	private SprDocument mAnimationDoc;
	/**
	 * All produced documents, pair after pair, in the same order as mFloatValues.
	 */
	ArrayList<SprDocument> mDocList;

	/**
	 * Converts a single pair, so the rate table is built for one pair.
	 */
	public SprDocumentConverter(SprDocument srcDoc, SprDocument dstDoc,int intermediateType,boolean optimize){
		mOptimize = optimize;
		mDocList = convertDocument(srcDoc,dstDoc,intermediateType);
		mFloatValues = makeRatingTable(intermediateType, 1);

		try {
			mAnimationDoc = mDocList.get(0).clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts each neighbouring pair of docList, so n documents give n-1 pairs. With fewer than
	 * two documents no pair is converted, mDocList stays empty and get(0) below throws
	 * IndexOutOfBoundsException.
	 */
	public SprDocumentConverter(ArrayList<SprDocument> docList, int intermediateType,boolean optimize){
		mOptimize = optimize;
		mDocList = new ArrayList<SprDocument>();
		int docSize = docList.size();
		for(int i = 0; i < docSize -1;i++){
			ArrayList<SprDocument> tempDocList = convertDocument(docList.get(i),docList.get(i+1),intermediateType);
			int tempDocSize = tempDocList.size();
			// Every document of each pair is kept: the end of one pair and the start of the next
			// are converted separately, and the rating table gives both the same rate.
			for(int j = 0; j< tempDocSize;j++){
				mDocList.add(tempDocList.get(j));
			}
		}
		// One rate block per pair, with the span from 0 to 1 split evenly among the pairs.
		mFloatValues = makeRatingTable(intermediateType, docSize - 1);

		try {
			mAnimationDoc = mDocList.get(0).clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the separate copy of the first document, or null if cloning failed in the
	 * constructor.
	 */
	public SprDocument getAnimationDocument(){
		return mAnimationDoc;
	}

	/**
	 * Returns the field itself, so changes made by the caller also change this converter's list.
	 */
	public ArrayList<SprDocument> getDocumentList(){
		return mDocList;
	}

	/**
	 * Returns the rate array itself; see makeRatingTable for its layout.
	 */
	public float[] getDocumentRate(){
		return mFloatValues;
	}

	/**
	 * Works on emptied clones, so the caller's documents keep their own children. The steps depend
	 * on one another: paths must be flattened and cleaned before measuring, both groups must be
	 * the same size before paths and attributes are paired by index, and verifyDoc throws
	 * IndexOutOfBoundsException if the pair still differs in attribute, element or segment counts.
	 */
	private ArrayList<SprDocument> convertDocument(SprDocument srcDoc, SprDocument dstDoc,int intermediateType) {
		final SprDocument srcConvertppDoc = initNewDoc(srcDoc);
		final SprDocument dstConvertppDoc = initNewDoc(dstDoc);
        // The children are read from the original document because initNewDoc emptied the clone's
        // group; the flattened paths are appended to the clone.
        modifyShapeToPath(srcConvertppDoc, ((SprObjectShapeGroup) srcDoc.getObject()), null);
		modifyShapeToPath(dstConvertppDoc, ((SprObjectShapeGroup) dstDoc.getObject()), null);
		removeWrongPath(srcConvertppDoc);
		removeWrongPath(dstConvertppDoc);
        // Bounds are matched before arranging, because arrangeDocument measures path coordinates
        // and compares boxes for overlap.
        resizeDocument(srcConvertppDoc,dstConvertppDoc);
        arrangeDocument(srcConvertppDoc, dstConvertppDoc);
        convertAllPath(srcConvertppDoc, dstConvertppDoc);
        arrangeAttr(srcConvertppDoc, dstConvertppDoc);
		drawPath(srcConvertppDoc);
		drawPath(dstConvertppDoc);
		// Fails the whole conversion rather than returning documents whose structures differ.
		verifyDoc(srcConvertppDoc, dstConvertppDoc);
		ArrayList<SprDocument> docList;
		// The generator choice mirrors makeRatingTable: the five named types each have a
		// generator, and every other value goes to createHalfSkipDocument.
		switch(intermediateType){
			case INTERMEDIATE_TYPE_DOT:
				docList = SprMidDocumentGenerator.createDotDocument(srcConvertppDoc, dstConvertppDoc);
				break;
			case INTERMEDIATE_TYPE_MULTIDOT:
				docList = SprMidDocumentGenerator.createMultiDotDocument(srcConvertppDoc, dstConvertppDoc);
				break;
			case INTERMEDIATE_TYPE_CIRCLE:
				docList = SprMidDocumentGenerator.createCircleDocument(srcConvertppDoc,dstConvertppDoc);
				break;
			case INTERMEDIATE_TYPE_HORIZONTAL_LINE:
				docList = SprMidDocumentGenerator.createHorizontalLineDocument(srcConvertppDoc,dstConvertppDoc);
				break;
			case INTERMEDIATE_TYPE_VERTICAL_LINE:
				docList = SprMidDocumentGenerator.createVerticalLineDocument(srcConvertppDoc,dstConvertppDoc);
				break;
			default:
				docList = SprMidDocumentGenerator.createHalfSkipDocument(srcConvertppDoc,dstConvertppDoc);
				break;
		}
		return docList;
	}

	/**
	 * Every top-level child is cast to SprObjectShapePath, which holds because modifyShapeToPath
	 * only appends path objects. This runs once all path-info changes for the pair are done.
	 */
	private void drawPath(SprDocument doc){
		SprObjectShapeGroup objGroup = ((SprObjectShapeGroup)doc.getObject());
		int objectCount = objGroup.getObjectCount();
		for(int i=0;i<objectCount;i++){
			SprObjectShapePath obj = (SprObjectShapePath) objGroup.getObject(i);
			obj.drawPath();
		}

	}

	/**
	 * Each pair gets a block of tableItemCount + 2 values: its start rate, tableItemCount copies
	 * of its midpoint, and its end rate. For example, DOT with two pairs gives tableItemCount 2
	 * and eachRate 0.5, so the array is [0, .25, .25, .5, .5, .75, .75, 1]; NONE with one pair
	 * gives [0, .5, 1]. With docCount 0 the array is empty and the loop never runs.
	 */
	private float[] makeRatingTable(int intermediateType, int docCount) {
		// intermediate types add two middle entries, everything else one
		int tableItemCount = 1;
		switch(intermediateType){
			case INTERMEDIATE_TYPE_DOT:
				tableItemCount++;
				break;
			case INTERMEDIATE_TYPE_MULTIDOT:
				tableItemCount++;
				break;
			case INTERMEDIATE_TYPE_CIRCLE:
				tableItemCount++;
				break;
			case INTERMEDIATE_TYPE_HORIZONTAL_LINE:
				tableItemCount++;
				break;
			case INTERMEDIATE_TYPE_VERTICAL_LINE:
				tableItemCount++;
				break;
			default:
			case INTERMEDIATE_TYPE_NONE:
				break;
		}
		float[] floatValues = new float[(tableItemCount + 2) * docCount];
		float eachRate = 1.0f / (float) docCount;
		for (int i = 0; i < docCount; i++) {
			float frameCriterion = i * eachRate;
			float nextFrameCriterion = frameCriterion + eachRate;
			floatValues[((tableItemCount + 2) * i)] = frameCriterion;
			for(int j = 1; j<=tableItemCount; j++){
				floatValues[((tableItemCount + 2) * i) + j] = ((frameCriterion+nextFrameCriterion)*0.5f);
			}
			// The last slot of a block holds the same value as the first slot of the next block,
			// so neighbouring pairs meet at the same rate.
			floatValues[(((tableItemCount + 2) * i ) + tableItemCount  + 1)] = nextFrameCriterion;
		}
		return floatValues;
	}

	/**
	 * Returns a clone that keeps the document's bounds but has no top-level children. It returns
	 * null if cloning fails.
	 */
	private SprDocument initNewDoc(SprDocument outDoc) {
		SprDocument inDoc = null;
		try {
			inDoc =  outDoc.clone();
			SprObjectShapeGroup objectGroup = (SprObjectShapeGroup) inDoc.getObject();
			int objectCount = objectGroup.getObjectCount();
			for (int index = 0; index < objectCount; index++) {
				// The count is read once before the loop, and index 0 is always removed, because
				// each removal shifts the remaining children down.
				SprObjectBase object = objectGroup.getObject(0);
    			objectGroup.removeObject(object);
			}
			return inDoc;
		}catch (CloneNotSupportedException e){
			e.printStackTrace();
		}
		return inDoc;
	}

	/**
	 * A subpath runs from one MOVETO to the entry just before the next MOVETO, or to the end of
	 * the list. A subpath made of only its MOVETO is removed; for example, [M, M, L, Z] becomes
	 * [M, L, Z]. Entries before the first MOVETO are stepped over and kept.
	 */
	private void removeWrongPath(SprDocument inDocument){
		SprObjectShapeGroup objectGroup = ((SprObjectShapeGroup) inDocument.getObject());
		int objectCount = objectGroup.getObjectCount();
		for(int i = 0; i<objectCount; i++){
			SprObjectShapePath shapeObject = (SprObjectShapePath) objectGroup.getObject(i);
			int pathInfoCount = shapeObject.mPathInfoList.size();
			int startIndex	= 0;
			int j = 0;
			while(j<pathInfoCount){
				if( shapeObject.mPathInfoList.get(j).type == SprObjectShapePath.TYPE_MOVETO){
					startIndex = j;
					int endIndex = startIndex;
					int k;
					for(k = j+1; k < pathInfoCount; k++){
						if( shapeObject.mPathInfoList.get(k).type == SprObjectShapePath.TYPE_MOVETO){
							endIndex = k-1; //End Index Set
							break;
						}
					}
					if(k == pathInfoCount){ // no further moveTo
						endIndex = pathInfoCount-1;
					}
					// j is not advanced after the removal, so the entry that moved into this slot
					// is checked next.
					if( startIndex == endIndex ){ //only moveTo
						shapeObject.mPathInfoList.remove(startIndex);
						pathInfoCount--;
						continue;
					}
					j=endIndex+1;
					continue;
				}
				j++;
			}
			// An object left with no path info is removed, and i is stepped back so the object
			// that moved into its slot is not skipped. This also ensures measureObjectRect later
			// finds at least one entry in each path.
			if(pathInfoCount==0){
				objectGroup.removeObject(shapeObject);
				objectCount--;
				i--;
			}
		}
	}

	/**
	 * group1 holds several objects and group2 holds one. The largest-area object of group1 is
	 * found by matching hashCode(). Empty paths are then added around group2's single object so
	 * that it sits at that same index, and both groups end with equal counts. For example, with
	 * four objects and the largest at index 2, two empty paths go in front and one goes after.
	 */
	private void arrangeObject1vsN(SprObjectShapeGroup group1, SprObjectShapeGroup group2){
		int i;
		List<ObjectRect> rectGroup1 = measureObjectRect(group1);
		int hashCode = rectGroup1.get(0).hashCode;
		int objectCount = group1.getObjectCount();
		int groupIndex = 0;
		for(i = 0;i<objectCount;i++){
			SprObjectBase object = group1.getObject(i);
			if(object.hashCode() == hashCode){
				groupIndex = i;
				break;
			}
		}

		// Each filler copies the attribute list of the group1 object it will be paired with, so
		// arrangePathAttr later finds matching types. The clone is a shallow list copy, so the
		// attribute objects themselves are shared.
		for(i=0;i<groupIndex;i++){
			SprObjectShapePath astPathObject = new SprObjectShapePath();
			astPathObject.mAttributeList = (ArrayList<SprAttributeBase>)group1.getObject(i).mAttributeList.clone();
			group2.appendObject(i, astPathObject);
		}

		for(i=groupIndex+1;i<objectCount;i++){
			SprObjectShapePath astPathObject = new SprObjectShapePath();
			astPathObject.mAttributeList = (ArrayList<SprAttributeBase>)group1.getObject(i).mAttributeList.clone();
			group2.appendObject(astPathObject);
		}
	}

	/**
	 * group1 is the group with at least as many objects. Inside each group, objects are visited
	 * from the largest area down, and each is moved toward the front past earlier objects that are
	 * no larger and do not intersect it. It stops at the first larger or overlapping object, so
	 * the paint order of overlapping shapes is kept. Fillers are then added so that both largest
	 * objects share one index and both groups end the same length.
	 */
	private void arrangeObjectNvsN(SprObjectShapeGroup group1, SprObjectShapeGroup group2){

		int i,j;

		List<ObjectRect> rectGroup1 = measureObjectRect(group1);
		int rectCount = rectGroup1.size();
		for(i = 0; i < rectCount; i++) {
			int hashCode = rectGroup1.get(i).hashCode;
			int index = getObjectIndex(group1,hashCode);
			RectF baseRect = rectGroup1.get(i).rect;
			// check overlay
			for( j = (index-1); j>=0 ; j--){
				RectF checkRect = getObjectRect(rectGroup1,group1.getObject(j).hashCode());
				// Areas come from the bounding boxes in rectGroup1, found by hashCode(); a null
				// would only come from an object that was not measured.
				if( ( (baseRect.width() * baseRect.height()) < (checkRect.width() * checkRect.height()) ) || RectF.intersects(baseRect,checkRect)){
					break;
				}
				SprObjectBase object = group1.getObject(j);
				group1.removeObject(object);
				group1.appendObject(j+1, object);
			}
		}
		List<ObjectRect> rectGroup2 = measureObjectRect(group2);
		rectCount = rectGroup2.size();
		for(i = 0; i < rectCount; i++) {
			int hashCode = rectGroup2.get(i).hashCode;
			int index = getObjectIndex(group2,hashCode);
			RectF baseRect = rectGroup2.get(i).rect;
			// check overlay
			for( j = (index-1); j>=0 ; j--){
				RectF checkRect = getObjectRect(rectGroup2,group2.getObject(j).hashCode());
				if( ( (baseRect.width() * baseRect.height()) < (checkRect.width() * checkRect.height()) ) || RectF.intersects(baseRect,checkRect)){
					break;
				}
				SprObjectBase object = group2.getObject(j);
				group2.removeObject(object);
				group2.appendObject(j+1, object);
			}
		}

		// Both groups were measured before any filler was added, so these hashCode() values refer
		// to real objects. Example: if the largest objects sit at 1 in group1 and 3 in group2, the
		// first loop puts two fillers at the front of group1, and both largest objects then sit at
		// index 3.
		int group1mainIndex = getObjectIndex(group1, rectGroup1.get(0).hashCode);
		int group2mainIndex = getObjectIndex(group2, rectGroup2.get(0).hashCode);

		for(i=0;i<(group2mainIndex-group1mainIndex);i++){
			SprObjectShapePath astPathObject = new SprObjectShapePath();
			astPathObject.mAttributeList = (ArrayList<SprAttributeBase>)group2.getObject(i).mAttributeList.clone();
			group1.appendObject(i, astPathObject);
		}

		for(i=0;i<(group1mainIndex-group2mainIndex);i++){
			SprObjectShapePath astPathObject = new SprObjectShapePath();
			astPathObject.mAttributeList = (ArrayList<SprAttributeBase>)group1.getObject(i).mAttributeList.clone();
			group2.appendObject(i, astPathObject);
		}

		// Tail padding: the shorter group gets one filler per missing index, and each filler
		// copies the attributes of the object it will face. For example, group1 with 6 objects and
		// group2 with 5 gives one filler at index 5 of group2.
		for(i=group2.getObjectCount();i<group1.getObjectCount();i++){
			SprObjectShapePath astPathObject = new SprObjectShapePath();
			astPathObject.mAttributeList = (ArrayList<SprAttributeBase>)group1.getObject(i).mAttributeList.clone();
			group2.appendObject(i, astPathObject);
		}

		for(i=group1.getObjectCount();i<group2.getObjectCount();i++){
			SprObjectShapePath astPathObject = new SprObjectShapePath();
			astPathObject.mAttributeList = (ArrayList<SprAttributeBase>)group2.getObject(i).mAttributeList.clone();
			group1.appendObject(i, astPathObject);
		}
	}


	/**
	 * Makes both groups the same length so that later steps can pair objects by index. In optimize
	 * mode, when either count is zero or both counts are one, nothing is added here.
	 */
	private void arrangeDocument(SprDocument srcDoc, SprDocument dstDoc) {
		SprObjectShapeGroup srcObjectGroup = (SprObjectShapeGroup) srcDoc.getObject();
		SprObjectShapeGroup dstObjectGroup = (SprObjectShapeGroup) dstDoc.getObject();
		int srcObjectCount = srcObjectGroup.getObjectCount();
		int dstObjectCount = dstObjectGroup.getObjectCount();
		if(mOptimize){ // Pairing Object By Geometry
			// Pairing Case
			//1 vs N , N vs 1
			//N vs M ( N >= M )
			if(srcObjectCount == 1 && dstObjectCount > 1){
				arrangeObject1vsN(dstObjectGroup,srcObjectGroup); //dst vs src
			}else if(dstObjectCount == 1 && srcObjectCount > 1){
				arrangeObject1vsN(srcObjectGroup,dstObjectGroup); //src vs dst
			}else if(srcObjectCount > 1 && dstObjectCount > 1){
				if (srcObjectCount >= dstObjectCount){
					arrangeObjectNvsN(srcObjectGroup,dstObjectGroup);
				}else if (srcObjectCount < dstObjectCount){
					arrangeObjectNvsN(dstObjectGroup,srcObjectGroup);
				}
			}//else - Single Object Case
		}else{
			// Without optimize, fillers go at the end of the shorter group. They take the
			// attribute lists of the source group's first objects, starting at index 0, whichever
			// group is padded.
			if (srcObjectCount > dstObjectCount) {
				for (int index = 0; index < (srcObjectCount - dstObjectCount); index++) {
					SprObjectShapePath astPathObject = new SprObjectShapePath();
					astPathObject.mAttributeList = (ArrayList<SprAttributeBase>) srcObjectGroup.getObject(index).mAttributeList
							.clone();
					dstObjectGroup.appendObject(astPathObject);
				}
			} else if (srcObjectCount < dstObjectCount) {
				for (int index = 0; index < (dstObjectCount - srcObjectCount); index++) {
					SprObjectShapePath astPathObject = new SprObjectShapePath();
					astPathObject.mAttributeList = (ArrayList<SprAttributeBase>) srcObjectGroup.getObject(index).mAttributeList
							.clone();
					srcObjectGroup.appendObject(astPathObject);
				}
			}
		}
	}

	/**
	 * Pairs objects by index and gives each pair attribute lists of the same length and type
	 * order. A count mismatch is only logged; the loop follows the source count.
	 */
	private void arrangeAttr(SprDocument srcDoc, SprDocument dstDoc) {
		final SprObjectShapeGroup srcObjectGroup = (SprObjectShapeGroup) srcDoc.getObject();
		final SprObjectShapeGroup dstObjectGroup = (SprObjectShapeGroup) dstDoc.getObject();

		final int srcObjectCount = srcObjectGroup.getObjectCount();
		final int dstObjectCount = dstObjectGroup.getObjectCount();

		if(srcObjectCount != dstObjectCount){
			SprAnimationLog.d("SPRDocumentConverter Error : srcObjectCount != dstObjectCount");
		}

		for(int i=0;i<srcObjectCount;i++){
			SprObjectShapePath srcObject = (SprObjectShapePath) srcObjectGroup.getObject(i);
			SprObjectShapePath dstObject = (SprObjectShapePath) dstObjectGroup.getObject(i);

			arrangePathAttr(srcObject.mAttributeList,dstObject.mAttributeList);
		}
	}

	/**
	 * Rebuilds both lists in place from copies. For each source attribute, the first destination
	 * attribute of the same type is paired with it; a type found on only one side gets a default
	 * instance from getAttr on the other side. Example: src [FILL, STROKE_WIDTH] and dst
	 * [STROKE_WIDTH, MATRIX] both become [FILL, STROKE_WIDTH, MATRIX], with a new FILL on the
	 * destination side and a new MATRIX on the source side.
	 */
	private void arrangePathAttr(ArrayList<SprAttributeBase> srcAttrList, ArrayList<SprAttributeBase> dstAttrList) {
		final ArrayList<SprAttributeBase> srcCopiedList = (ArrayList<SprAttributeBase>) srcAttrList.clone();
		final ArrayList<SprAttributeBase> dstCopiedList = (ArrayList<SprAttributeBase>) dstAttrList.clone();
		int srcListSize = srcCopiedList.size();
		int dstListSize = dstCopiedList.size();
		boolean isSet;

		// The originals are emptied by removing index 0 over and over, so the same list objects
		// that the paths refer to are refilled.
		for (int i = 0; i < srcListSize; i++) { // remove sort.
			srcAttrList.remove(0);
		}
		for (int i = 0; i < dstListSize; i++) { // remove sort.
			dstAttrList.remove(0);
		}

		for (int i = 0; i < srcListSize; i++) {
			byte srcAttrType = srcCopiedList.get(i).mType;
			isSet = false;
			// Matched entries are taken out of both copies and i is stepped back, so the copy
			// shrinks and the next source entry moves into slot i.
			for (int j = 0; j < dstListSize; j++) {
				byte dstAttrType = dstCopiedList.get(j).mType;
				if (srcAttrType == dstAttrType) {
					try {
						srcAttrList.add(srcCopiedList.get(i).clone());
						dstAttrList.add(dstCopiedList.get(j).clone());
						srcCopiedList.remove(i);
						dstCopiedList.remove(j);
						srcListSize--;
						dstListSize--;
						i--;
						isSet = true;
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
					break;
				}
			}
			if (isSet == false) {
				try {
					srcAttrList.add(srcCopiedList.get(i).clone());
					srcCopiedList.remove(i);
					srcListSize--;
					i--;
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
				SprAttributeBase attr = getAttr(srcAttrType);
				dstAttrList.add(attr);
			}
		}
		// Destination attributes still left after the first pass had no source of the same type.
		// Each is appended with a default source counterpart, keeping the two lists aligned by
		// position.
		for (int i = 0; i < dstListSize; i++) {
			byte dstAttrType = dstCopiedList.get(i).mType;
			isSet = false;
			for (int j = 0; j < srcListSize; j++) {
				byte srcAttrType = srcCopiedList.get(j).mType;
				if (srcAttrType == dstAttrType) {
					try {
						dstAttrList.add(dstCopiedList.get(i).clone());
						srcAttrList.add(srcCopiedList.get(j).clone());
						dstCopiedList.remove(i);
						srcCopiedList.remove(j);
						dstListSize--;
						srcListSize--;
						i--;
						isSet = true;
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
					break;
				}
			}
			if (isSet == false) {
				try {
					dstAttrList.add(dstCopiedList.get(i).clone());
					dstCopiedList.remove(i);
					dstListSize--;
					i--;
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
				SprAttributeBase attr = getAttr(dstAttrType);
				srcAttrList.add(attr);
			}
		}
	}

	/**
	 * Makes a new attribute of the given type for the side that lacks it. Any type not listed here
	 * is logged and null is returned.
	 */
	private SprAttributeBase getAttr(byte attrType) {
		SprAttributeBase attr = null;
		switch (attrType) {
			case SprAttributeBase.TYPE_CLIP:
				attr = new SprAttributeClip();
				break;
			case SprAttributeBase.TYPE_CLIP_PATH:
				attr = new SprAttributeClipPath();
				break;
			case SprAttributeBase.TYPE_FILL:
				attr = new SprAttributeFill();
				break;
			case SprAttributeBase.TYPE_MATRIX:
				attr = new SprAttributeMatrix();
				break;
			case SprAttributeBase.TYPE_STROKE:
				attr = new SprAttributeStroke();
				break;
			case SprAttributeBase.TYPE_STROKE_LINECAP:
				attr = new SprAttributeStrokeLinecap();
				break;
			case SprAttributeBase.TYPE_STROKE_LINEJOIN:
				attr = new SprAttributeStrokeLinejoin();
				break;
			case SprAttributeBase.TYPE_STROKE_MITERLIMIT:
				attr = new SprAttributeStrokeMiterlimit();
				break;
			case SprAttributeBase.TYPE_STROKE_WIDTH:
				attr = new SprAttributeStrokeWidth();
				break;
			default:
				SprAnimationLog.d("SPRDocumentConverter Unknown attribute : "+attrType);
				break;
		}
		return attr;
	}

	/**
	 * Linear search of the measured boxes by stored hashCode(); returns null when none matches.
	 */
	private RectF getObjectRect(List<ObjectRect> objectRect, int hashCode){
		int rectCount = objectRect.size();
		for(int i=0; i< rectCount; i++){
			int rectHashCode = objectRect.get(i).hashCode;
			if(rectHashCode == hashCode){
				return objectRect.get(i).rect;
			}
		}
		return null;
	}

	/**
	 * Returns the current position of the child whose hashCode() equals the given value, or -1 if
	 * none does. Positions change as objects are moved, so this is looked up again rather than
	 * cached.
	 */
	private int getObjectIndex(SprObjectShapeGroup objectGroup, int hashCode){
		int objectCount = objectGroup.getObjectCount();
		for(int i=0;i<objectCount;i++){
			if (hashCode == objectGroup.getObject(i).hashCode()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Hands each index-paired source and destination path to SprPathGenerator. Only the shorter
	 * count is walked, although arrangeDocument normally makes the counts equal first.
	 */
	private void convertAllPath(SprDocument srcDoc, SprDocument dstDoc) {
		final SprObjectShapeGroup srcObjectGroup = (SprObjectShapeGroup) srcDoc.getObject();
		final SprObjectShapeGroup dstObjectGroup = (SprObjectShapeGroup) dstDoc.getObject();
		int srcObjectCount = srcObjectGroup.getObjectCount();
		int dstObjectCount = dstObjectGroup.getObjectCount();

		int i = 0;
		while (i < srcObjectCount && i<dstObjectCount) {
            SprPathGenerator.convertPath(srcObjectGroup.getObject(i), dstObjectGroup.getObject(i));
			i++;
		}
	}

	/**
	 * Walks the group tree depth-first and appends one path object per drawable child to the
	 * document's top-level group, so the original paint order is kept. Each path's attribute list
	 * is its ancestors' attributes overlaid with its own, with the nearest one winning for each
	 * type.
	 */
	private void modifyShapeToPath(SprDocument document, SprObjectShapeGroup mainObjectGroup,
			ArrayList<SprAttributeBase> parentAttrList) {
		final int objectCount = mainObjectGroup.getObjectCount();

		// The group's own attributes are merged over the inherited ones once here; each child then
		// works on its own shallow copy so that siblings do not affect each other.
		ArrayList<SprAttributeBase> fullAttrListForChild = new ArrayList<SprAttributeBase>();
		if(parentAttrList != null){
			fullAttrListForChild.addAll(parentAttrList);
		}
		appendAttrList(fullAttrListForChild, mainObjectGroup.mAttributeList);
		for (int i = 0; i < objectCount; i++) {
			SprObjectBase object = mainObjectGroup.getObject(i);
			SprObjectShapePath newObject = null;
			ArrayList<SprAttributeBase> fullAttrList = (ArrayList<SprAttributeBase>) fullAttrListForChild.clone();
			switch (object.mType) {
				// Subgroups add no object themselves; their children are flattened into the same
				// top-level group.
				case SprObjectBase.TYPE_GROUP:
					modifyShapeToPath(document, (SprObjectShapeGroup) object, fullAttrList);
					continue;
				case SprObjectBase.TYPE_PATH: {
					try {
						newObject = (SprObjectShapePath) object.clone();
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
				}
					break;
				case SprObjectBase.TYPE_CIRCLE:
					newObject = SprShapeConverter.convertCircleToPath((SprObjectShapeCircle) object);
					break;
				case SprObjectBase.TYPE_ELLIPSE:
					newObject = SprShapeConverter.convertEllipseToPath((SprObjectShapeEllipse) object);
					break;
				case SprObjectBase.TYPE_RECTANGLE:
					newObject = SprShapeConverter.convertRectToPath((SprObjectShapeRectangle) object);
					break;
				// Unsupported child types are logged and skipped, so they are not part of the
				// result.
				default:
					SprAnimationLog.d("SPRDocumentConverterWrong Type Object : "+object.mType);
					continue;
			}
			// The child's own attributes replace inherited ones of the same type and are placed
			// after them.
			appendAttrList(fullAttrList, newObject.mAttributeList);
			newObject.mAttributeList = (ArrayList<SprAttributeBase>) fullAttrList.clone();

			((SprObjectShapeGroup) document.getObject()).appendObject(newObject);
		}
	}

	/**
	 * Merges srcList into dstList, one type at a time. If dstList already has that type, every
	 * entry of the type is removed and one clone of the source attribute is appended at the end;
	 * otherwise the clone is simply appended. Example: dst [A, B] with src [A'] becomes [B, A'].
	 */
	private void appendAttrList(ArrayList<SprAttributeBase> dstList, ArrayList<SprAttributeBase> srcList) {
		int dstListCount = dstList.size();
		int srcListCount = srcList.size();

		for (int srcListIndex = 0; srcListIndex < srcListCount; srcListIndex++) {
			SprAttributeBase srcAttr = srcList.get(srcListIndex);
			boolean isTypeAdded = false;
			// Scanning from the end makes removals safe, and the clone appended at the end sits
			// past the scan range, so it is not visited again in this pass.
			for (int dstListIndex = dstListCount - 1; dstListIndex >= 0; dstListIndex--) {
				SprAttributeBase dstAttr = dstList.get(dstListIndex);
				if (srcAttr.mType == dstAttr.mType) {
					if (isTypeAdded == false) {
						isTypeAdded = true;
						try {
							dstList.remove(dstListIndex);
							dstList.add(srcAttr.clone());
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
					} else {
						dstList.remove(dstListIndex);
					}
				}
			}
			// The count is raised so that a later source entry of the same type finds and replaces
			// this clone; within srcList, the last duplicate wins.
			if (isTypeAdded == false) {
				try {
					dstList.add(srcAttr.clone());
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
				dstListCount++;
			}
		}
	}

	/**
	 * Checks the attribute counts of the whole document first. For element, segment and group
	 * attribute counts, it compares per object only when the totals differ, and throws at the
	 * first object pair that differs. Object pairs are taken by index up to the source object
	 * count.
	 */
	private void verifyDoc(SprDocument srcDoc, SprDocument dstDoc) {
		int srcAttributeCount;
		int dstAttributeCount;

		srcAttributeCount = srcDoc.getTotalAttributeCount();
		dstAttributeCount = dstDoc.getTotalAttributeCount();

		if (srcAttributeCount != dstAttributeCount) {
			throw new IndexOutOfBoundsException("mismatch attribute count. src = " + srcAttributeCount
					+ ", dst = " + dstAttributeCount);
		}

		SprObjectShapeGroup srcObjectGroup = (SprObjectShapeGroup) srcDoc.getObject();
		SprObjectShapeGroup dstObjectGroup = (SprObjectShapeGroup) dstDoc.getObject();

		int srcElementCount;
		int dstElementCount;

		int objectCount = srcObjectGroup.getObjectCount();

		srcElementCount = srcObjectGroup.getTotalElementCount();
		dstElementCount = dstObjectGroup.getTotalElementCount();

		if (srcElementCount != dstElementCount) {
			for (int i = 0; i < objectCount; i++) {
				SprObjectBase srcObject = srcObjectGroup.getObject(i);
				SprObjectBase dstObject = dstObjectGroup.getObject(i);
				if (srcObject.getTotalElementCount() != dstObject.getTotalElementCount()) {
					throw new IndexOutOfBoundsException("mismatch element count. src = "
							+ srcObject.getTotalElementCount() + ", dst = " + dstObject.getTotalElementCount());
				}
			}
		}

		srcElementCount = srcObjectGroup.getTotalSegmentCount();
		dstElementCount = dstObjectGroup.getTotalSegmentCount();

		if (srcElementCount != dstElementCount) {
			for (int i = 0; i < objectCount; i++) {
				SprObjectBase srcObject = srcObjectGroup.getObject(i);
				SprObjectBase dstObject = dstObjectGroup.getObject(i);
				if (srcObject.getTotalSegmentCount() != dstObject.getTotalSegmentCount()) {
					throw new IndexOutOfBoundsException("mismatch segment count. src = "
							+ srcObject.getTotalSegmentCount() + ", dst = " + dstObject.getTotalSegmentCount());
				}
			}
		}

		srcAttributeCount = srcObjectGroup.getTotalAttributeCount();
		dstAttributeCount = dstObjectGroup.getTotalAttributeCount();

		if (srcAttributeCount != dstAttributeCount) {
			for (int i = 0; i < objectCount; i++) {
				SprObjectBase srcObject = srcObjectGroup.getObject(i);
				SprObjectBase dstObject = dstObjectGroup.getObject(i);
				if (srcObject.getTotalAttributeCount() != dstObject.getTotalAttributeCount()) {
					throw new IndexOutOfBoundsException("mismatch attribute count. src = "
							+ srcObject.getTotalAttributeCount() + ", dst = " + dstObject.getTotalAttributeCount());
				}
			}
		}
	}

	/**
	 * Brings both documents to the same bounds. If one box contains the other, the inner document
	 * is scaled up uniformly to fill the outer box along one axis and centred along the other,
	 * then takes the outer bounds and has its strokes and gradients scaled. Otherwise both
	 * documents are only translated so each is centred on the other's wider or taller side.
	 */
	private void resizeDocument(SprDocument doc1, SprDocument doc2) {
		RectF docRect1 = makeRectF(doc1);
		RectF docRect2 = makeRectF(doc2);

		// Identical bounds need no change.
		if(docRect1.equals(docRect2)){
			return;
		}
		boolean isContain = false;
		boolean isVertical = false;
		SprDocument arrDoc[] = new SprDocument[2];
		RectF arrRects[] = new RectF[2];
		if(docRect2.contains(docRect1)){
			isContain = true;
			arrDoc[0] = doc2;
			arrDoc[1] = doc1;
			arrRects[0] = docRect2;
			arrRects[1] = docRect1;
		}else if(docRect1.contains(docRect2)){
			isContain = true;
			arrDoc[0] = doc1;
			arrDoc[1] = doc2;
			arrRects[0] = docRect1;
			arrRects[1] = docRect2;
		}else{
			arrDoc[0] = doc1;
			arrDoc[1] = doc2;
			arrRects[0] = docRect1;
			arrRects[1] = docRect2;
		}
		if(isContain){ // apply
			//CASE 1: intersect == containee
			//CASE 2: intersect < containee
			float scale;
			// Example: outer 0,0,100,100 and inner 0,0,50,25 gives a height ratio of .25, which is
			// below the width ratio of .5. So scale is 100/50 = 2, the inner box becomes
			// 0,0,100,50, and marginY is (100-50)/2 = 25.
			if(((arrRects[1].height()/arrRects[0].height()) < (arrRects[1].width()/arrRects[0].width()))){ // scale by width, pad vertically
				scale = (arrRects[0].width()/arrRects[1].width());
				isVertical = true;
			}else{ // scale by height, pad horizontally
				scale = (arrRects[0].height()/arrRects[1].height());
				isVertical = false;
			}
			// The box corners are scaled about the origin in the same way scaleDocument scales the
			// points, so the margins below are worked out from the scaled size.
			arrRects[1].left=arrRects[1].left*scale;arrRects[1].top=arrRects[1].top*scale;arrRects[1].right=arrRects[1].right*scale;arrRects[1].bottom=arrRects[1].bottom*scale;
			// If the scaled inner box now equals the outer box, both axes fit exactly and no
			// centring offset is needed.
			if(arrRects[0].equals(arrRects[1])) { //moveTo
				scaleDocument(arrDoc[1], scale,0, 0);
			}else{ //Translate
				float marginX = 0;
				float marginY = 0;
				if(isVertical){
					marginY = (arrRects[0].height()-arrRects[1].height())/2;
				}else{
					marginX = (arrRects[0].width()-arrRects[1].width())/2;
				}
				scaleDocument(arrDoc[1], scale, marginX, marginY);
			}
			// The inner document takes the outer bounds, so both documents of the pair report the
			// same box.
			arrDoc[1].mLeft = arrDoc[0].mLeft;
			arrDoc[1].mRight = arrDoc[0].mRight;
			arrDoc[1].mTop = arrDoc[0].mTop;
			arrDoc[1].mBottom= arrDoc[0].mBottom;
			//attrWidth Scale
			scaleAttribute(arrDoc[1], scale);
		}else{
			// Example: doc0 0,0,100,50 and doc1 0,0,60,80 give moveX 20 and moveY 15. doc0 is
			// shifted down 15, doc1 is shifted right 20, doc0's bottom becomes 80 and doc1's right
			// becomes 100. Each is then centred in a shared 100 by 80 box.
			float scale = 1.0f;
			float moveX;
			float moveY;
			if(arrRects[0].width()>arrRects[1].width()){
				moveX = (arrRects[0].width()-arrRects[1].width())/2;
				moveY = (arrRects[1].height()-arrRects[0].height())/2;
				scaleDocument(arrDoc[0], scale,0,moveY);
				scaleDocument(arrDoc[1], scale,moveX,0);
				arrDoc[0].mBottom= arrDoc[1].mBottom;
				arrDoc[1].mRight = arrDoc[0].mRight;
			}else{
				moveX = (arrRects[1].width()-arrRects[0].width())/2;
				moveY = (arrRects[0].height()-arrRects[1].height())/2;
				scaleDocument(arrDoc[0], scale, moveX, 0);
				scaleDocument(arrDoc[1], scale, 0, moveY);
				arrDoc[1].mBottom= arrDoc[0].mBottom;
				arrDoc[0].mRight = arrDoc[1].mRight;
			}
		}
	}

	/**
	 * Applies the same scale factor to paint geometry that was applied to the path points.
	 * Gradient coordinates and radius are multiplied but not offset, and the stroke width is set
	 * from the scaled origStrokeWidth.
	 */
	private void scaleAttribute(SprDocument document, float scale) {
		SprObjectShapeGroup objGroup = ((SprObjectShapeGroup)document.getObject());
		int objectCount = objGroup.getObjectCount();
		for(int i = 0; i<objectCount; i++) {
			SprObjectShapePath obj = (SprObjectShapePath) objGroup.getObject(i);
			int attrSize = obj.mAttributeList.size();
			for(int j = 0; j< attrSize; j++){
				SprAttributeBase attr = obj.mAttributeList.get(j);
				switch(attr.mType){
					// FILL attributes are treated as SprAttributeColor; only the two gradient
					// colour types carry geometry to scale.
					case SprAttributeBase.TYPE_FILL:
						SprAttributeColor colorAttr = (SprAttributeColor)attr;
						if(colorAttr.colorType == SprAttributeColor.TYPE_LINEAR_GRADIENT){
							SprLinearGradient linear = (SprLinearGradient)colorAttr.gradient;
							linear.x1*=scale;
							linear.x2*=scale;
							linear.y1*=scale;
							linear.y2*=scale;
						}else if(colorAttr.colorType == SprAttributeColor.TYPE_RADIAL_GRADIENT){
							SprRadialGradient radial = (SprRadialGradient)colorAttr.gradient;
							radial.r*=scale;
							radial.cx*=scale;
							radial.cy*=scale;
						}
						break;
					case SprAttributeBase.TYPE_STROKE_WIDTH:
						SprAttributeStrokeWidth strokeWidth = (SprAttributeStrokeWidth)attr;
						strokeWidth.origStrokeWidth*=scale;
						strokeWidth.strokeWidth = strokeWidth.origStrokeWidth;
						break;
				}
			}
		}
	}
	/**
	 * Changes the path-info points of top-level path objects in place: each point becomes p*scale
	 * plus the offset, scaled about the origin. Both control points and the end point are changed,
	 * so curves keep their shape. Objects of other types are left as they are.
	 */
	private void scaleDocument(SprDocument document, float scale, float x, float y) {

		SprObjectShapeGroup objGroup = ((SprObjectShapeGroup)document.getObject());
		int objectCount = objGroup.getObjectCount();
		int i,j,pathInfoCount;
		SprObjectBase obj;
		SprObjectShapePath.PathInfo p;

		// An exact scale of 1 only adds the offsets, so no multiplication is done.
		if(scale == 1){ //Just Moving
			for(i = 0; i<objectCount; i++) {
				obj = objGroup.getObject(i);
				switch(obj.mType){
					case SprObjectBase.TYPE_PATH:
						SprObjectShapePath objectPath = (SprObjectShapePath)obj;
						pathInfoCount = objectPath.mPathInfoList.size();
						for(j =0; j< pathInfoCount; j++){
							p = objectPath.mPathInfoList.get(j);
							p.x1 += x; p.x2 += x; p.x += x;
							p.y1 += y; p.y2 += y; p.y += y;
						}
						break;
				}
			}
		}else{ // Scaling & Moving
			for(i = 0; i<objectCount; i++) {
				obj = objGroup.getObject(i);
				switch(obj.mType){
					case SprObjectBase.TYPE_PATH:
						SprObjectShapePath objectPath = (SprObjectShapePath)obj;
						pathInfoCount = objectPath.mPathInfoList.size();
						for(j =0; j< pathInfoCount; j++){
							p = objectPath.mPathInfoList.get(j);
							p.x1=p.x1*scale+x; p.x2=p.x2*scale+x; p.x=p.x*scale+x;
							p.y1=p.y1*scale+y; p.y2=p.y2*scale+y; p.y=p.y*scale+y;
						}
						break;
				}
			}
		}

	}

	/**
	 * Copies the document's bounds into a new RectF, so later changes to the rectangle do not
	 * touch the document.
	 */
	private RectF makeRectF(SprDocument document) {
		RectF docRect = new RectF();
		docRect.left = document.mLeft;
		docRect.right = document.mRight;
		docRect.top = document.mTop;
		docRect.bottom = document.mBottom;
		return docRect;
	}

	/**
	 * One measured bounding box, with its area and the hashCode() of the object it came from,
	 * which is used to find that object again after the group has been reordered.
	 */
	class ObjectRect implements Comparable<Object>  {
		private final RectF rect;
		private final Float val;
		private final int hashCode;
		ObjectRect(RectF r,int h){
			rect = r;
			val = rect.width() * rect.height();
			hashCode = h;
		}
		// larger area sorts first
		public int compareTo(Object o){
			final ObjectRect or = (ObjectRect)o;
			return val > or.val ? -1 : (val < or.val) ? 1 : 0;
		}
	}

	/**
	 * Returns one box per object, sorted from largest to smallest area, so index 0 is the largest
	 * object. Every object must be a path with at least one path-info entry, which removeWrongPath
	 * ensures before the arrange steps call this.
	 */
	private List<ObjectRect> measureObjectRect(SprObjectShapeGroup objectGroup){
		List<ObjectRect> objRectList = new ArrayList<ObjectRect>();
		int objectCount = objectGroup.getObjectCount();
		for(int i=0;i<objectCount;i++){
			ArrayList<SprObjectShapePath.PathInfo> pathList = ((SprObjectShapePath)objectGroup.getObject(i)).mPathInfoList;
			int pathCount = pathList.size();
			// The box starts as the first point and grows to cover every point after it.
			RectF r = new RectF(pathList.get(0).x, pathList.get(0).y, pathList.get(0).x, pathList.get(0).y);
			for(int j=0;j<pathCount;j++){
				SprObjectShapePath.PathInfo p = pathList.get(j);
				// Only end points are counted; control points and CLOSE entries are left out, so
				// curves that bend past their end points are not fully covered.
				if(p.type != SprObjectShapePath.TYPE_CLOSE){
					if(p.x < r.left)	r.left = p.x;
					if(p.x > r.right)	r.right = p.x;
					if(p.y < r.top)		r.top = p.y;
					if(p.y > r.bottom)	r.bottom = p.y;
				}
			}
			ObjectRect objectRect = new ObjectRect(r, ((SprObjectShapePath)objectGroup.getObject(i)).hashCode());
			objRectList.add(objectRect);
	    }
		Collections.sort(objRectList);
		return objRectList;
	}

}
