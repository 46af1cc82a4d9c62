/*
 * Shows a magnified writing pad: a region of the canvas layers is copied into mPadLayer, strokes
 * made on the pad are drawn by a SpenPen into mFloatingLayer, and onDraw stacks both under a bar,
 * a moving rectangle, a border and an eraser or remover cursor. Geometry arrives through setters
 * (setLayer, setPanAndZoom, setScreenStart, setRect, updateRect, setHeightAndRate), createBitmap
 * sizes the two bitmaps and setPenSettingInfo creates the pen. onTouchInput forwards unscaled pad
 * events to the ActionListener and gives the pen copies scaled by mBoxHeight / mHeight / mRatio,
 * splitting strokes that cross the pad edge into separate down, move and up sequences. onDraw
 * dereferences mPadBarRect and mAutoMovingRect, so setRect and updateRect must run before the
 * first draw, and close leaves the view unusable.
 */
package com.samsung.android.sdk.pen.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.pen.SpenPen;
import com.samsung.android.sdk.pen.pen.SpenPenManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("ViewConstructor")
class SpenNotePadDrawing extends View {
    /**
     * Border width in points; every use multiplies it by mOnePT to get pixels, so with mOnePT 2
     * the border is 8 px wide.
     */
    private static final int STROKE_PAD_WIDTH = 4;
    private static final int PAD_MOVING_RECT_COLOR = 0x4779CAF2;
    private static final int PAD_BAR_COLOR = 0x5511182D;
    /**
     * Pixels per point, fixed at construction; it scales the border stroke and every inset that
     * keeps the layers inside the border.
     */
    private final float mOnePT;
    private Context mContext;
    private Paint mPadPaint;
    private Paint mPadLinePaint;
    private Paint mSrcPaint;
    private Paint mAntiAliasPaint;
    private RectF mPadBarRect;
    /**
     * Holds the magnified copy of the canvas region under the box, filled by updateFrameBuffer at
     * pad size (mWidth by mHeight).
     */
    private Bitmap mPadLayer;
    /**
     * Target bitmap of the current pen; strokes land here in pad coordinates multiplied by
     * mBoxHeight / mHeight / mRatio, and onDraw scales them back up.
     */
    private Bitmap mFloatingLayer;
    private int mWidth;
    private int mHeight;
    /**
     * Height of the box on the canvas that the pad magnifies; the ratio mBoxHeight / mHeight maps
     * pad pixels to box pixels.
     */
    private float mBoxHeight;
    private String mPenName;

    /**
     * Receives the raw pad-coordinate events of a stroke, including synthetic down and up events
     * built at the pad edge, plus a second copy of the final event when checkPen matches a pen
     * name.
     */
    public interface ActionListener {
        public void onUpdate(MotionEvent event);
    }

    private ActionListener mActionListener;

    /**
     * Set true by checkPen when a stroke with the matching pen ends; they stay true until the
     * setters below, or a direct write to these public fields, clear them.
     */
    public boolean mIsBeatify = false;
    public boolean mIsMagic = false;
    public boolean mIsMarker = false;

    private SpenPenManager mPenManager = null;
    private SpenPen mCurrentPen = null;
    /**
     * True while a stroke is in progress; touch handlers feed the pen and the listener only while
     * it is set, and setStrokeState lets a caller stop the current stroke early.
     */
    private boolean mStroke = false;

    private SpenSettingEraserInfo mEraserSettingInfo = null;
    private SpenSettingRemoverInfo mRemoverSettingInfo = null;

    private Paint mCirclePaint = null;
    /**
     * Cursor centre in view coordinates; -100 parks it off screen, and onDraw draws a circle only
     * when the matching radius is above zero.
     */
    private PointF mCirclePoint = new PointF(-100.0f,-100.0f);
    private float mCircleRadius = 0.0f;
    private float mRemoverRadius = 0.0f;
    /**
     * True between a down and the end of an eraser or remover gesture, so move events update the
     * cursor only after a down was seen.
     */
    private boolean isEraserCursor = false;

    /**
     * Set once the current stroke has ended inside this call, so the trailing ACTION_CANCEL
     * handling in onTouchInput does not end it a second time.
     */
    private boolean mIsPenUp = false;
    private boolean mIsMultiTouch = false;
    /**
     * Set when the pen leaves the pad mid-stroke; the next single-pointer move inside starts a
     * fresh stroke instead of continuing the old one.
     */
    private boolean mIsOOV = false;

    private boolean isArabic = false;

    private RectF mAutoMovingRect;

    /**
     * Screen position of the canvas view, subtracted in absoluteCoordinate before dividing by
     * mRatio.
     */
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;

    /**
     * Pan offset and zoom of the canvas; absoluteCoordinate and the pen scale factor both depend
     * on them.
     */
    private float mDeltaX = 0;
    private float mDeltaY = 0;
    private float mRatio = 1;
    private final Paint mBackgroundPaint;
    private Bitmap mReferenceBitmap;

    /**
     * Canvas layers composited bottom to top by updateFrameBuffer; the list is held by reference,
     * not copied.
     */
    private ArrayList<Bitmap> mCanvasLayer;
    /**
     * Cleared whenever a stroke ends and set again by refresh(), so a caller can tell whether
     * mFloatingLayer still holds an uncommitted stroke.
     */
    private boolean isRefreshed = true;

    /**
     * Last in-bounds event seen by onTouchInput; null means no stroke is running, which makes the
     * next move start a stroke through getFirst.
     */
    private MotionEvent preEvent = null;
    /**
     * Last raw point given to the pen; createEvent and getLast use it to close a stroke where it
     * last was inside the pad.
     */
    private PointF prePoint = null;

    final static private int TRANSPARENCY_DEGREE = 85;

    /**
     * Reused by onDraw on every frame instead of allocating new rectangles.
     */
    Rect srcRect = new Rect();
    RectF dstRect = new RectF();

    public SpenNotePadDrawing(Context context, float onePT) {
        super(context);

        mContext = context;
        mPadPaint = new Paint();

        mPadLinePaint = new Paint();
        // Semi-transparent stroke for the outer border of the pad.
        mPadLinePaint.setColor(PAD_BAR_COLOR);
        mPadLinePaint.setStyle(Paint.Style.STROKE);
        mPadLinePaint.setStrokeWidth(STROKE_PAD_WIDTH * onePT);

        mSrcPaint = new Paint();
        // SRC replaces destination pixels, so the bottom canvas layer overwrites the cleared pad
        // instead of blending with it.
        mSrcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        mSrcPaint.setAntiAlias(true);
        mSrcPaint.setFilterBitmap(true);

        mAntiAliasPaint = new Paint();
        mAntiAliasPaint.setAntiAlias(true);
        mAntiAliasPaint.setFilterBitmap(true);

        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setColor(Color.BLACK);

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setAntiAlias(true);
        mBackgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mBackgroundPaint.setAlpha(TRANSPARENCY_DEGREE);
        mBackgroundPaint.setColor(PAD_BAR_COLOR);

        mOnePT = onePT;

        // Right-to-left layout flag; it only changes which side of the moving rectangle is inset
        // in onDraw, and setArabic can override it.
        if(Locale.getDefault().getLanguage().equals("ar"))
            isArabic = true;
        else
            isArabic = false;
    }

    /**
     * Releases both bitmaps, the reference bitmap and the pen, then nulls the paints, rects and
     * listener. Drawing or touching the view afterwards dereferences these nulls, so no other
     * method may be called after close.
     */
    public void close() {
        mCanvasLayer = null;
        mStroke = false;
        if(mReferenceBitmap != null) {
            mReferenceBitmap.recycle();
            mReferenceBitmap = null;
        }
        if (mPenManager != null) {
            // The pen is destroyed through the manager before the manager itself is closed.
            if(mCurrentPen!=null) {
                mPenManager.destroyPen(mCurrentPen);
                mCurrentPen =null;
            }
            mPenManager.close();
            mPenManager = null;
        }
        if(mFloatingLayer!=null && !mFloatingLayer.isRecycled()) {
            mFloatingLayer.recycle();
            mFloatingLayer = null;
        }
        if(mPadLayer!=null && !mPadLayer.isRecycled()) {
            mPadLayer.recycle();
            mPadLayer = null;
        }
        mPadBarRect = null;
        mAutoMovingRect = null;

        mPadPaint = null;
        mPadLinePaint = null;
        mSrcPaint = null;
        mAntiAliasPaint = null;
        mCirclePaint = null;
        mCirclePoint = null;

        mEraserSettingInfo = null;
        mRemoverSettingInfo = null;
        preEvent = null;

        mActionListener = null;
        mContext = null;
    }

    /**
     * Recreates both bitmaps for a pad of width by height pixels and rebinds the pen to the new
     * floating layer; sizes of zero or less leave everything unchanged. Because the pen's
     * coordinates are divided by mRatio, setPanAndZoom must run first for the floating layer to be
     * sized correctly.
     */
    public void createBitmap(int width, int height){
        if(width>0 && height>0) {
            if(mFloatingLayer != null) {
                mFloatingLayer.recycle();
            }
            // For a zoom below 1 the floating layer is enlarged to match the pen scale: a 300x200
            // pad at mRatio 0.5 gives a 600x400 floating layer, while at mRatio 2 it stays
            // 300x200.
            if (mRatio < 1) {
                mFloatingLayer = Bitmap.createBitmap((int) Math.ceil(width / mRatio), (int) Math.ceil(height / mRatio),
                        Bitmap.Config.ARGB_8888);
            } else
                mFloatingLayer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            if(mPadLayer != null) {
                mPadLayer.recycle();
            }
            mPadLayer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            if(mCurrentPen!=null)
                mCurrentPen.setBitmap(mFloatingLayer);

            mWidth = width;
            mHeight = height;
            // Zero radii hide both cursor circles, and clearing mStroke drops any stroke that was
            // drawing into the old bitmap.
            mCircleRadius = 0.0f;
            mRemoverRadius = 0.0f;
            mStroke = false;
        }
    }

    public void setLayer(ArrayList<Bitmap> layer){
        mCanvasLayer = layer;
    }

    /**
     * Stores the canvas pan offset and zoom used by absoluteCoordinate and by every pen coordinate
     * conversion.
     */
    public void setPanAndZoom(float x, float y, float ratio){
        mDeltaX = x;
        mDeltaY = y;
        mRatio = ratio;
    }

    public void setScreenStart(int x, int y){
        mScreenStartX = x;
        mScreenStartY = y;
    }

    /**
     * The bar rectangle sits above the pad; its height is the vertical offset between the pad's
     * touch coordinates and the view's drawing coordinates.
     */
    public void setRect(RectF rect){
        mPadBarRect = rect;
    }

    /**
     * Moves the highlighted rectangle inside the bar and redraws at once.
     */
    public void updateRect(RectF rect){
        mAutoMovingRect = rect;
        invalidate();
    }

    /**
     * Stores mBoxHeight; every conversion between pad pixels and box pixels divides or multiplies
     * by mBoxHeight / mHeight.
     */
    public void setHeightAndRate(float height, float rate){
        mBoxHeight = height;
    }

    /**
     * Lazily creates the pen manager and recreates the pen only when the name changes, then
     * reapplies all settings. Creation errors are only printed and leave the pad without a pen,
     * so touch input is refused until a pen can be made.
     */
    public void setPenSettingInfo(SpenSettingPenInfo info) {
        if(mPenManager == null) {
            mPenManager = new SpenPenManager(mContext);
        }

        try {
            if(mPenName != info.name) {
                mPenName = info.name;
                if(mCurrentPen!=null) {
                    mPenManager.destroyPen(mCurrentPen);
                    mCurrentPen = null;
                }
                mCurrentPen = mPenManager.createPen(info.name);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a pen the remaining settings cannot be applied, and onTouchInput refuses input
        // until a later call creates one.
        if(mCurrentPen == null) {
            return;
        }

        // Rebinding is needed each time because a newly created pen has no target bitmap yet.
        mCurrentPen.setBitmap(mFloatingLayer);
        mCurrentPen.setColor(info.color);
        mCurrentPen.setSize(info.size);
        // Curve and advanced settings are applied only when the pen reports the matching
        // attribute.
        if (mCurrentPen.getPenAttribute(3)) {
            mCurrentPen.setCurveEnabled(info.isCurvable);
        }
        if(mCurrentPen.getPenAttribute(4)) {
            mCurrentPen.setAdvancedSetting(info.advancedSetting);
        }
        // The magic pen samples the reference bitmap; onTouchInput sets it again on each down, so
        // a reference set later still reaches the pen.
        if(mPenName != null && mPenName.equals("com.samsung.android.sdk.pen.pen.preload.MagicPen") && mReferenceBitmap !=null) {
            mCurrentPen.setReferenceBitmap(mReferenceBitmap);
        }
    }

    public void setEraserSettingInfo(SpenSettingEraserInfo info) {
        mEraserSettingInfo = info;
    }

    public void setRemoverSettingInfo(SpenSettingRemoverInfo info) {
        mRemoverSettingInfo = info;
    }

    /**
     * Copies the region under boxRect from reference into a new pad-sized bitmap. The same draw repeats
     * once per canvas layer. Nothing happens if the pad layer or the layer list is missing.
     */
    public void setReferenceBitmap(Bitmap reference, RectF boxRect) {
        if(reference == null || reference.isRecycled() || mPadLayer==null || mPadLayer.isRecycled() || mCanvasLayer ==null)
            return;
        if(mReferenceBitmap != null)
            mReferenceBitmap.recycle();
        mReferenceBitmap = Bitmap.createBitmap(mPadLayer.getWidth(), mPadLayer.getHeight(), mPadLayer.getConfig());
        Canvas canvas = new Canvas(mReferenceBitmap);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Rect abRect;
        RectF abRectF = new RectF();
        // The box rectangle is converted from screen to canvas coordinates and rounded outward,
        // then stretched over the whole pad with filtering.
        absoluteCoordinate(abRectF, boxRect);
        abRect = new Rect();
        ExtendRectFromRectF(abRect, abRectF);
        RectF dstRect = new RectF();
        dstRect.set(0, 0, mWidth, mHeight);
        for(int layer=0; layer< mCanvasLayer.size(); layer++) {
	        reference.setPixel(0,0,reference.getPixel(0,0));
            canvas.drawBitmap(reference, abRect,
                    MakeNewExtendRect(dstRect), mAntiAliasPaint);
        }
    }

    public Bitmap getBitmap(){
        return mPadLayer;
    }

    public void setPadLayer(Bitmap bitmap){
    	mPadLayer = bitmap;
    }

    public void update(){
        postInvalidate();
    }

    /**
     * Rebuilds mPadLayer from the canvas layers: clears it, converts boxRect to canvas
     * coordinates, rounds it outward and scales that region of every layer to the full pad size.
     * Null or recycled layers are skipped; with isUpdate true a redraw is posted, which
     * postInvalidate allows from any thread.
     */
    public void updateFrameBuffer(boolean isUpdate, RectF boxRect) {
        if(mPadLayer==null || mPadLayer.isRecycled() || mCanvasLayer ==null)
            return;
        Canvas canvas = new Canvas(mPadLayer);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Rect abRect;
        RectF abRectF = new RectF();
        absoluteCoordinate(abRectF, boxRect);
        abRect = new Rect();
        ExtendRectFromRectF(abRect, abRectF);
        Bitmap bitmap;
        RectF dstRect = new RectF();
        dstRect.set(0, 0, mWidth, mHeight);
        for(int layer=0; layer< mCanvasLayer.size(); layer++) {
            bitmap = mCanvasLayer.get(layer);
            if(bitmap==null || bitmap.isRecycled())
                continue;
            bitmap.setPixel(0,0,bitmap.getPixel(0,0));
            // Layer 0 is drawn with SRC so it replaces the cleared pixels; later layers use the
            // default source-over mode and blend on top of it.
            if(layer == 0)
                canvas.drawBitmap(bitmap , abRect, MakeNewExtendRect(dstRect), mSrcPaint);
            else
                canvas.drawBitmap(bitmap , abRect, MakeNewExtendRect(dstRect), mAntiAliasPaint);
        }
        if(isUpdate)
            postInvalidate();
    }

    public boolean isRefreshed() {
        return isRefreshed;
    }

    /**
     * Ends any running stroke and erases the floating layer; createBitmap must have run, since
     * mFloatingLayer is used without a null check.
     */
    public void refresh() {
        isRefreshed = true;
        mStroke = false;
        preEvent = null;
        mFloatingLayer.eraseColor(Color.TRANSPARENT);
    }

    public void setActionListener(ActionListener listener) {
        mActionListener = listener;
    }

    /**
     * Builds a one-pointer event at prePoint with the given action, copying timing, device and
     * flag fields from event, and for a stylus the pressure of preEvent. preEvent and prePoint
     * must both be set; onTouchInput calls it only when preEvent is non-null.
     */
    private MotionEvent createEvent(MotionEvent event, PointF point, int action) {
        long downTime = event.getDownTime();
        long eventTime = event.getEventTime();
        int metaState = event.getMetaState();
        int buttonState = event.getButtonState();
        float xPrecision = event.getXPrecision();
        float yPrecision = event.getYPrecision();
        int deviceId = event.getDeviceId();
        int edgeFlags = event.getEdgeFlags();
        int source = event.getSource();
        int flags = event.getFlags();
        int toolType = event.getToolType(0);

        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[1];
        pp[0] = new MotionEvent.PointerProperties();
        pp[0].toolType = toolType;

        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[1];
        pc[0] = new MotionEvent.PointerCoords();
        if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
            pc[0].setAxisValue(MotionEvent.AXIS_TILT, 0.8f);
            pc[0].pressure = 0.5f;
        }

        // getPointerCoords overwrites the whole coordinate object, so x and y are replaced right
        // after it.
        event.getPointerCoords(0, pc[0]);

        pc[0].x = prePoint.x;
        pc[0].y = prePoint.y;

        if (toolType != MotionEvent.TOOL_TYPE_FINGER)
            pc[0].pressure = preEvent.getPressure();

        return MotionEvent.obtain(downTime, eventTime, action, 1, pp, pc, metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);
    }

    /**
     * Returns a new event with every sample of event scaled into floating-layer coordinates by
     * mBoxHeight / mHeight / mRatio, keeping the batched history so the pen sees every sample.
     * With mBoxHeight 200, mHeight 400 and mRatio 1, a pad point of (100, 60) becomes (50, 30).
     * Only pointer 0 is kept and the action loses its pointer-index bits.
     */
    private MotionEvent relativeCoordinate(MotionEvent event) {
        MotionEvent ev;

        int action = event.getAction() & MotionEvent.ACTION_MASK;
        long downTime = event.getDownTime();
        long eventTime = event.getEventTime();
        int metaState = event.getMetaState();
        int buttonState = event.getButtonState();
        float xPrecision = event.getXPrecision();
        float yPrecision = event.getYPrecision();
        int deviceId = event.getDeviceId();
        int edgeFlags = event.getEdgeFlags();
        int source = event.getSource();
        int flags = event.getFlags();

        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[1];
        pp[0] = new MotionEvent.PointerProperties();
        pp[0].toolType = event.getToolType(0);

        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[1];
        pc[0] = new MotionEvent.PointerCoords();
        if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
            pc[0].setAxisValue(MotionEvent.AXIS_TILT, 0.8f);
            pc[0].pressure = 0.5f;
        }

        event.getPointerCoords(0, pc[0]);

        // With history the output carries one sample per input sample: for 3 historical samples,
        // sample 0 goes into obtain, 1 and 2 are batched, and the current point is batched last,
        // giving 4 samples.
        if(event.getHistorySize() > 0) {
            pc[0].x = (event.getHistoricalX(0) * mBoxHeight / mHeight / mRatio);
            pc[0].y = (event.getHistoricalY(0) * mBoxHeight / mHeight / mRatio);
            pc[0].pressure = event.getHistoricalPressure(0);
            // Finger input gets a fixed tilt and a pressure of 0.5 after every coordinate update,
            // because the historical or current pressure has just overwritten the value.
            if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
                pc[0].setAxisValue(MotionEvent.AXIS_TILT, 0.8f);
                pc[0].pressure = 0.5f;
            }
            ev = MotionEvent.obtain(downTime, eventTime, action, 1, pp, pc, metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);

            for(int a = 1; a < event.getHistorySize(); a++) {
                pc[0].pressure = event.getHistoricalPressure(a);
                pc[0].x = (event.getHistoricalX(a) * mBoxHeight / mHeight / mRatio);
                pc[0].y = (event.getHistoricalY(a) * mBoxHeight / mHeight / mRatio);
                if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
                    pc[0].setAxisValue(MotionEvent.AXIS_TILT, 0.8f);
                    pc[0].pressure = 0.5f;
                }
                ev.addBatch(event.getHistoricalEventTime(a), pc, metaState);
            }

            pc[0].x = (event.getX() * mBoxHeight / mHeight / mRatio);
            pc[0].y = (event.getY() * mBoxHeight / mHeight / mRatio);
            pc[0].pressure = event.getPressure();
            if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
                pc[0].setAxisValue(MotionEvent.AXIS_TILT, 0.8f);
                pc[0].pressure = 0.5f;
            }
            ev.addBatch(event.getEventTime(), pc, metaState);
        } else {
            pc[0].x = (event.getX(0) * mBoxHeight / mHeight / mRatio);
            pc[0].y = (event.getY(0) * mBoxHeight / mHeight / mRatio);
            pc[0].pressure = event.getPressure(0);
            if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
                pc[0].setAxisValue(MotionEvent.AXIS_TILT, 0.8f);
                pc[0].pressure = 0.5f;
            }
            ev = MotionEvent.obtain(downTime, eventTime, action, 1, pp, pc, metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);
        }
        return ev;
    }

    /**
     * Starts a stroke when a move enters the pad with no stroke running. It returns four events:
     * [0] an ACTION_DOWN in raw pad coordinates, [1] the same down scaled for the pen, [2] the raw
     * move from the first inside sample on, and [3] that move scaled. The raw events go to the
     * listener and the scaled ones to the pen.
     */
    private List<MotionEvent> getFirst(MotionEvent event, RectF bitmapRect) {
        List<MotionEvent> eventList = new ArrayList<MotionEvent>();

        long downTime = event.getDownTime();
        long eventTime = event.getEventTime();
        int metaState = event.getMetaState();
        int buttonState = event.getButtonState();
        float xPrecision = event.getXPrecision();
        float yPrecision = event.getYPrecision();
        int deviceId = event.getDeviceId();
        int edgeFlags = event.getEdgeFlags();
        int source = event.getSource();
        int flags = event.getFlags();
        int toolType = event.getToolType(0);

        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[1];
        pp[0] = new MotionEvent.PointerProperties();
        pp[0].toolType = event.getToolType(0);

        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[1];
        pc[0] = new MotionEvent.PointerCoords();

        if (toolType == MotionEvent.TOOL_TYPE_FINGER) {
            pc[0].setAxisValue(MotionEvent.AXIS_TILT, 0.8f);
            pc[0].pressure = 0.5f;
        }

        event.getPointerCoords(0, pc[0]);

        MotionEvent ev;
        MotionEvent firstEvent;
        MotionEvent firstEv;

        MotionEvent tempEvent;

        int first = -1;

        // Scans history from newest to oldest to find where the trailing run of inside samples
        // begins. With 5 samples where sample 2 is outside, first ends at 3; if all are inside it
        // ends at 0, and with no history it stays -1.
        for(int a = event.getHistorySize() - 1; a >= 0; a--) {
            first = a;
            if (!bitmapRect.contains(event.getHistoricalX(a), event.getHistoricalY(a))) {
                first = a + 1;
                break;
            }
        }

        // When the newest historical sample is outside, first equals the history size and only the
        // current point is used, in the else branch below.
        if (first != -1 && first < event.getHistorySize()) {
            pc[0].x = event.getHistoricalX(first);
            pc[0].y = event.getHistoricalY(first);

            if (toolType != MotionEvent.TOOL_TYPE_FINGER)
                pc[0].pressure = event.getHistoricalPressure(first);

            tempEvent = MotionEvent.obtain(downTime, eventTime, event.getAction(), 1, pp, pc, metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);
            pc[0].x = pc[0].x * mBoxHeight / mHeight / mRatio;
            pc[0].y = pc[0].y * mBoxHeight / mHeight / mRatio;
            ev = MotionEvent.obtain(downTime, eventTime, event.getAction(), 1, pp, pc, metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);

            for(int i = first; i < event.getHistorySize(); i++) {
                pc[0].x = event.getHistoricalX(i);
                pc[0].y = event.getHistoricalY(i);

                if(event.getToolType(0) != MotionEvent.TOOL_TYPE_FINGER)
                    pc[0].pressure = event.getHistoricalPressure(i);

                tempEvent.addBatch(event.getHistoricalEventTime(i), pc, metaState);
                pc[0].x = pc[0].x * mBoxHeight / mHeight / mRatio;
                pc[0].y = pc[0].y * mBoxHeight / mHeight / mRatio;
                ev.addBatch(event.getHistoricalEventTime(i), pc, metaState);
            }

            pc[0].x = event.getX();
            pc[0].y = event.getY();

            if (toolType != MotionEvent.TOOL_TYPE_FINGER)
                pc[0].pressure = event.getPressure();

            tempEvent.addBatch(event.getEventTime(), pc, metaState);
            pc[0].x = pc[0].x * mBoxHeight / mHeight / mRatio;
            pc[0].y = pc[0].y * mBoxHeight / mHeight / mRatio;
            ev.addBatch(event.getEventTime(), pc, metaState);

        } else {
            pc[0].x = event.getX();
            pc[0].y = event.getY();

            if (toolType != MotionEvent.TOOL_TYPE_FINGER)
                pc[0].pressure = event.getPressure();

            tempEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_MOVE, 1, pp, pc, metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);
            pc[0].x = pc[0].x * mBoxHeight / mHeight / mRatio;
            pc[0].y = pc[0].y * mBoxHeight / mHeight / mRatio;
            ev = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_MOVE, 1, pp, pc, metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);
        }

        // The down event sits at the earliest sample of the raw move: its single point when it has
        // no history, otherwise its first historical sample.
        if (tempEvent.getHistorySize() == 0) {
            pc[0].x = tempEvent.getX();
            pc[0].y = tempEvent.getY();
            pc[0].pressure = tempEvent.getPressure();
        } else {
            pc[0].x = tempEvent.getHistoricalX(0);
            pc[0].y = tempEvent.getHistoricalY(0);
            pc[0].pressure = tempEvent.getHistoricalPressure(0);
        }

        if (toolType == MotionEvent.TOOL_TYPE_FINGER) {
            pc[0].setAxisValue(MotionEvent.AXIS_TILT, 0.8f);
            pc[0].pressure = 0.5f;
        }

        firstEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, 1, pp, pc, metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);
        pc[0].x = pc[0].x * mBoxHeight / mHeight / mRatio;
        pc[0].y = pc[0].y * mBoxHeight / mHeight / mRatio;
        firstEv = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, 1, pp, pc, metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);

        eventList.add(firstEvent);
        eventList.add(firstEv);
        eventList.add(tempEvent);
        eventList.add(ev);

        return eventList;
    }

    /**
     * Ends a stroke when a move leaves the pad. It returns [0] the raw move over the leading run
     * of inside samples, [1] that move scaled, and [2] and [3] a raw and a scaled ACTION_UP at the
     * last inside sample. When no historical sample was inside, [0] and [1] are an ACTION_UP at
     * prePoint and [2] and [3] are null.
     */
    private List<MotionEvent> getLast(MotionEvent event, RectF bitmapRect) {
        List<MotionEvent> eventList = new ArrayList<MotionEvent>();

        long downTime = event.getDownTime();
        long eventTime = event.getEventTime();
        int metaState = event.getMetaState();
        int buttonState = event.getButtonState();
        float xPrecision = event.getXPrecision();
        float yPrecision = event.getYPrecision();
        int deviceId = event.getDeviceId();
        int edgeFlags = event.getEdgeFlags();
        int source = event.getSource();
        int flags = event.getFlags();
        int toolType = event.getToolType(0);

        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[1];
        pp[0] = new MotionEvent.PointerProperties();
        pp[0].toolType = toolType;

        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[1];
        pc[0] = new MotionEvent.PointerCoords();

        if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
            pc[0].setAxisValue(MotionEvent.AXIS_TILT, 0.8f);
            pc[0].pressure = 0.5f;
        }

        event.getPointerCoords(0, pc[0]);

        MotionEvent ev;
        MotionEvent lastEv;
        MotionEvent lastEvent;

        MotionEvent tempEvent;

        int last = -1;

        // Scans oldest to newest; last becomes the index of the final inside sample before the
        // first outside one, so with samples 0 and 1 inside and 2 outside, last is 1. It is -1
        // when sample 0 is outside or there is no history.
        for(int a = 0; a < event.getHistorySize(); a++) {
            last = a;
            if (!bitmapRect.contains(event.getHistoricalX(a), event.getHistoricalY(a))) {
                last = a - 1;
                break;
            }
        }

        if (last >= 0 && event.getHistorySize() > 0) {
            // This changes the caller's event in place, so the raw move handed back is marked
            // ACTION_MOVE.
            event.setAction(MotionEvent.ACTION_MOVE);
            pc[0].x = event.getHistoricalX(0);
            pc[0].y = event.getHistoricalY(0);

            if (toolType != MotionEvent.TOOL_TYPE_FINGER)
                pc[0].pressure = event.getHistoricalPressure(0);

            tempEvent = MotionEvent.obtain(downTime, eventTime, event.getAction(), 1, pp, pc, metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);
            pc[0].x = pc[0].x * mBoxHeight / mHeight / mRatio;
            pc[0].y = pc[0].y * mBoxHeight / mHeight / mRatio;
            ev = MotionEvent.obtain(downTime, eventTime, event.getAction(), 1, pp, pc, metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);

            for (int i = 1; i <= last; i++) {
                pc[0].x = event.getHistoricalX(i);
                pc[0].y = event.getHistoricalY(i);

                if (toolType != MotionEvent.TOOL_TYPE_FINGER)
                    pc[0].pressure = event.getHistoricalPressure(i);

                tempEvent.addBatch(event.getHistoricalEventTime(i), pc, metaState);
                pc[0].x = pc[0].x * mBoxHeight / mHeight / mRatio;
                pc[0].y = pc[0].y * mBoxHeight / mHeight / mRatio;
                ev.addBatch(event.getHistoricalEventTime(i), pc, metaState);
            }

            // After the batching, tempEvent's current point is the last inside sample, so the up
            // event lands exactly where the move stopped.
            pc[0].x = tempEvent.getX();
            pc[0].y = tempEvent.getY();

            if (toolType != MotionEvent.TOOL_TYPE_FINGER)
                pc[0].pressure = tempEvent.getPressure();

            // The up event is stamped one millisecond after the move so it follows it in time.
            lastEvent = MotionEvent.obtain(downTime, tempEvent.getEventTime() + 1, MotionEvent.ACTION_UP, 1, pp, pc, metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);
            pc[0].x = pc[0].x * mBoxHeight / mHeight / mRatio;
            pc[0].y = pc[0].y * mBoxHeight / mHeight / mRatio;
            lastEv = MotionEvent.obtain(downTime, tempEvent.getEventTime() + 1, MotionEvent.ACTION_UP, 1, pp, pc, metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);
        } else {
            pc[0].x = prePoint.x;
            pc[0].y = prePoint.y;

            if (toolType != MotionEvent.TOOL_TYPE_FINGER)
                pc[0].pressure = preEvent.getPressure();

            tempEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, 1, pp, pc, metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);
            pc[0].x = pc[0].x * mBoxHeight / mHeight / mRatio;
            pc[0].y = pc[0].y * mBoxHeight / mHeight / mRatio;
            ev = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, 1, pp, pc, metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);

            lastEvent = null;
            lastEv = null;
        }

        eventList.add(tempEvent);
        eventList.add(ev);
        eventList.add(lastEvent);
        eventList.add(lastEv);
        return eventList;
    }

    public void setStrokeState(boolean isCancel) {
        mStroke = isCancel;
    }

    public boolean getStrokeState() {
        return mStroke;
    }

    /**
     * Feeds one pad touch to the pen and the listener and returns false only when no pen exists.
     * Events inside the pad are drawn by action; a move that leaves the pad ends the stroke at the
     * edge through getLast, and a move that re-enters starts a new one through getFirst. preEvent
     * records the last in-bounds event and decides which of these paths the next event takes.
     */
    boolean onTouchInput(MotionEvent event) {
        if(mCurrentPen == null)
            return false;

        mIsPenUp = false;

        int action = event.getAction() & MotionEvent.ACTION_MASK;
        MotionEvent ev = null;

        RectF tmpRect = new RectF();

        // Inside or outside is decided by the current point only; the historical samples are
        // checked separately in the move case.
        RectF bitmapRect = new RectF(0, 0, mWidth, mHeight);

        if (bitmapRect.contains(event.getX(), event.getY())) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if(mPenName != null && mPenName.equals("com.samsung.android.sdk.pen.pen.preload.MagicPen") && mReferenceBitmap !=null) {
                        mCurrentPen.setReferenceBitmap(mReferenceBitmap);
                    }
                    mIsOOV = false;
                    mStroke = true;
                    if (mActionListener != null) {
                        mActionListener.onUpdate(event);
                    }
                    prePoint = new PointF(event.getX(), event.getY());
                    ev = relativeCoordinate(event);
                    mCurrentPen.draw(ev, tmpRect);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // An up with no preEvent means the stroke already ended at the pad edge, so
                    // nothing is drawn.
                    mIsPenUp = true;
                    isRefreshed = false;
                    if (preEvent == null) {
                        return true;
                    }

                    ev = relativeCoordinate(event);
                    if (mActionListener != null && mStroke) {
                        mActionListener.onUpdate(event);
                    }
                    // The stroke flag is cleared before the final draw so no later event continues
                    // this stroke, and checkPen may then notify the listener once more.
                    if (mStroke) {
                        mStroke = false;
                        mCurrentPen.draw(ev, tmpRect);
                        checkPen(event);
                    }
                    invalidate();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // After the pen left the pad, multi-pointer moves are ignored; the first
                    // single-pointer move clears preEvent so a new stroke starts below.
                    if (mIsOOV) {
                        if (event.getPointerCount() > 1) {
                            break;
                        }
                        mIsOOV = false;
                        preEvent = null;
                    }

                    boolean isOut = false;
                    List<MotionEvent> eventList;

                    if(preEvent!=null) {
                        for (int a = 0; a < event.getHistorySize(); a++) {
                            if (!bitmapRect.contains(event.getHistoricalX(a), event.getHistoricalY(a))) {
                                isOut = true;
                                break;
                            }
                        }

                        // If any batched sample lies outside, the running stroke is closed with an
                        // ACTION_UP at prePoint instead of drawing the move.
                        if (isOut) {
                            event = createEvent(event, prePoint, MotionEvent.ACTION_UP);
                        }
                        ev = relativeCoordinate(event);
                    } else {
                        mStroke = true;
                        eventList = getFirst(event, bitmapRect);
                        if (mActionListener != null && mStroke) {
                            mActionListener.onUpdate(eventList.get(0));
                        }
                        // The scaled down is drawn first, then the dirty rectangle is cleared
                        // before the scaled move is drawn with the same rectangle.
                        mCurrentPen.draw(eventList.get(1), tmpRect);
                        tmpRect.setEmpty();
                        event = eventList.get(2);
                        ev = eventList.get(3);
                    }

                    if (mActionListener != null && mStroke) {
                        mActionListener.onUpdate(event);
                    }
                    if (mStroke) {
                        prePoint = new PointF(event.getX(), event.getY());
                        mCurrentPen.draw(ev, tmpRect);
                        // Nulling the event makes preEvent null after the closing up, so the next
                        // move inside starts a new stroke through getFirst.
                        if (isOut) {
                            event = null;
                        }
                    }
                    invalidate();
                    break;
            }

            preEvent = event;
        } else {
            // Only a stroke whose last in-bounds event was a move is ended here; touches that stay
            // outside the pad are otherwise ignored.
            if (preEvent != null && preEvent.getAction() == MotionEvent.ACTION_MOVE) {
                mIsOOV = true;
                mIsPenUp = true;
                List<MotionEvent> eventList = getLast(event, bitmapRect);
                event = eventList.get(0);
                ev = eventList.get(1);

                isRefreshed = false;
                if (mActionListener != null && mStroke) {
                   mActionListener.onUpdate(event);
                    // The listener gets the raw move and, when some sample was inside, the raw up;
                    // the pen gets their scaled copies in the same order.
                    if (eventList.get(2) != null) {
                        mActionListener.onUpdate(eventList.get(2));
                    }
                }
                if (mStroke) {
                    mCurrentPen.draw(ev, tmpRect);
                    tmpRect.setEmpty();
                    if (eventList.get(3) != null) {
                        mCurrentPen.draw(eventList.get(3), tmpRect);
                    }

                    checkPen(event);
                    mStroke = false;
                }
                invalidate();
                preEvent = null;
            }
        }

        // Handles a cancel that no branch above ended, such as one arriving outside the pad
        // without a running move: the listener is told if a stroke was active and all stroke state
        // is reset.
        if(action==MotionEvent.ACTION_CANCEL && !mIsPenUp) {
            isRefreshed = false;
            if (mActionListener != null && mStroke) {
                mActionListener.onUpdate(event);
            }

            mStroke = false;
            preEvent = null;
            mIsPenUp = true;
        }

        return true;

    }

    /**
     * Sets the flag for the beautify, magic or marker pen and sends the event to the listener
     * again; other pens and a missing listener cause nothing. mPenName is non-null whenever a pen
     * exists, which onTouchInput requires.
     */
    public void checkPen(MotionEvent event) {
        if(mActionListener != null) {
            if(mPenName.equalsIgnoreCase("com.samsung.android.sdk.pen.pen.preload.Beautify")) {
                mIsBeatify = true;
                mActionListener.onUpdate(event);
            } else if(mPenName.equalsIgnoreCase("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
                mIsMagic = true;
                mActionListener.onUpdate(event);
            } else if(mPenName.equalsIgnoreCase("com.samsung.android.sdk.pen.pen.preload.Marker")) {
                mIsMarker = true;
                mActionListener.onUpdate(event);
            }
        }
    }

    public boolean getBeautifyPen(){
    	return mIsBeatify;
    }

    public void setBeautifyPen(boolean value){
    	mIsBeatify = value;
    }

    public boolean getMagicPen(){
        return mIsMagic;
    }

    public void setMagicPen(boolean value){
        mIsMagic = value;
    }

    public boolean getMarkerPen(){
        return mIsMarker;
    }

    public void setMarkerPen(boolean value){
        mIsMarker = value;
    }

    /**
     * Positions the eraser cursor without changing any strokes. The event is shifted down by the
     * bar height to get view coordinates and then shifted back, so the caller's event is left as
     * it was.
     */
    boolean onTouchEraser(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        // After a pointer goes down or up, the next single-pointer move is treated as a new down
        // so the cursor jumps to the remaining finger.
        if (action == MotionEvent.ACTION_POINTER_DOWN ||
            action == MotionEvent.ACTION_POINTER_UP) {
            mIsMultiTouch = true;
        }
        if (action == MotionEvent.ACTION_MOVE &&
            event.getPointerCount() == 1 && mIsMultiTouch) {
            action = MotionEvent.ACTION_DOWN;
            mIsMultiTouch = false;
        }

        event.offsetLocation(0, mPadBarRect.height());
        float x = event.getX();
        float y = event.getY();
        event.offsetLocation(0, -mPadBarRect.height());

        // Scales canvas sizes to pad pixels, the inverse of the pen factor: eraser size 40 with
        // mRatio 1, mHeight 400 and mBoxHeight 200 gives rate 2 and a radius of 40 px.
        float rate = mRatio * mHeight / mBoxHeight;

        // A default eraser setting stands in when none was supplied.
        if(mEraserSettingInfo == null)
            mEraserSettingInfo = new SpenSettingEraserInfo();

        if (action == MotionEvent.ACTION_DOWN) {
            isEraserCursor = true;
            mCircleRadius = mEraserSettingInfo.size * rate / 2.0f;
            mCirclePoint.x = x;
            mCirclePoint.y = y;
            mCirclePaint.setStrokeWidth(2 * rate);

        } else if (isEraserCursor) {
            if (action == MotionEvent.ACTION_MOVE) {
                mCircleRadius = mEraserSettingInfo.size * rate / 2.0f;
                mCirclePoint.x = x;
                mCirclePoint.y = y;
                mCirclePaint.setStrokeWidth(2 * rate);

            } else {
                // Any other action ends the gesture; negative radii and the -100 point hide the
                // cursor in onDraw.
                preEvent = null;
                isEraserCursor = false;
                mCircleRadius = -100.0f;
                mRemoverRadius = -100.0f;
                mCirclePoint.x = -100.0f;
                mCirclePoint.y = -100.0f;
            }
        }
        invalidate();
        return true;
    }

    /**
     * Hides both cursors and drops preEvent, so the next pen move starts a new stroke.
     */
    public void cleanEraser() {
        preEvent = null;
        isEraserCursor = false;
        mRemoverRadius = -100.0f;
        mCircleRadius = -100.0f;
    }

    /**
     * Like onTouchEraser, but the radius comes from the remover type: type 0 uses a 20 unit
     * diameter and type 1 a 40 unit diameter, each multiplied by rate, so type 1 at rate 2 gives a
     * 40 px radius. Other types keep the previous radius, and pointer down or up events count as
     * moves.
     */
    boolean onTouchRemover(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        event.offsetLocation(0, mPadBarRect.height());
        float x = event.getX();
        float y = event.getY();
        event.offsetLocation(0, -mPadBarRect.height());

        float rate = mRatio * mHeight / mBoxHeight;

        if(mRemoverSettingInfo == null)
            mRemoverSettingInfo = new SpenSettingRemoverInfo();

        if (action == MotionEvent.ACTION_DOWN) {
            isEraserCursor = true;
            if(mRemoverSettingInfo.type == 0)
                mRemoverRadius = 20.0f * rate / 2.0f;
            else if(mRemoverSettingInfo.type == 1)
                mRemoverRadius = 40.0f * rate / 2.0f;
            mCirclePoint.x = x;
            mCirclePoint.y = y;
            mCirclePaint.setStrokeWidth(2 * rate);

        } else if (isEraserCursor) {
            if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_POINTER_DOWN ||
                    action == MotionEvent.ACTION_POINTER_UP) {
                if(mRemoverSettingInfo.type == 0)
                    mRemoverRadius = 20.0f * rate / 2.0f;
                else if(mRemoverSettingInfo.type == 1)
                    mRemoverRadius = 40.0f * rate / 2.0f;
                mCirclePoint.x = x;
                mCirclePoint.y = y;
                mCirclePaint.setStrokeWidth(2 * rate);

            } else {
                preEvent = null;
                isEraserCursor = false;
                mRemoverRadius = -100.0f;
                mCirclePoint.x = -100.0f;
                mCirclePoint.y = -100.0f;
            }
        }
        invalidate();
        return true;
    }

    /**
     * Draws bottom to top: the magnified canvas, the floating strokes, the cursor circles, the bar
     * background, the moving rectangle and finally the border on top. Both layers are shifted down
     * by the bar height and inset by the border width on the left, right and bottom.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if(mPadLayer != null && !mPadLayer.isRecycled()) {
            mPadLayer.setPixel(0,0,mPadLayer.getPixel(0,0));
            // Source and destination are the same size, so the pad layer is copied 1:1 apart from
            // the bar offset.
            srcRect.set((int)(mOnePT*STROKE_PAD_WIDTH), 0, (int)(mPadLayer.getWidth() - mOnePT*STROKE_PAD_WIDTH), (int)(mPadLayer.getHeight() - mOnePT*STROKE_PAD_WIDTH));
            dstRect.set(mOnePT * STROKE_PAD_WIDTH, mPadBarRect.height(), mPadLayer.getWidth() - mOnePT * STROKE_PAD_WIDTH, mPadBarRect.height() + mPadLayer.getHeight() - mOnePT * STROKE_PAD_WIDTH);
            canvas.drawBitmap(mPadLayer, srcRect, MakeNewExtendRect(dstRect), mAntiAliasPaint);
        }

        if (mPadLayer != null && mFloatingLayer != null && !mFloatingLayer.isRecycled()) {
		    mFloatingLayer.setPixel(0,0,mFloatingLayer.getPixel(0,0));
            // Floating-layer pixels are pad pixels divided by rate: with rate 2 and a 4 px border,
            // the source rectangle starts at x 2 and the draw scales it back up by 2.
            float rate = (mHeight / mBoxHeight) * mRatio;
            srcRect.set((int)(mOnePT*STROKE_PAD_WIDTH / rate), 0, (int)((mPadLayer.getWidth() - mOnePT*STROKE_PAD_WIDTH) / rate), (int)((mPadLayer.getHeight() - mOnePT*STROKE_PAD_WIDTH) / rate));
            dstRect.set(mOnePT * STROKE_PAD_WIDTH, mPadBarRect.height(), mPadLayer.getWidth() - mOnePT * STROKE_PAD_WIDTH, mPadBarRect.height() + mPadLayer.getHeight() - mOnePT * STROKE_PAD_WIDTH);
            canvas.drawBitmap(mFloatingLayer, srcRect, MakeNewExtendRect(dstRect), mAntiAliasPaint);

            if(mCircleRadius > 0) {
                canvas.drawCircle(mCirclePoint.x, mCirclePoint.y,
                        mCircleRadius, mCirclePaint);
            }

            if(mRemoverRadius > 0) {
                canvas.drawCircle(mCirclePoint.x, mCirclePoint.y,
                        mRemoverRadius, mCirclePaint);
            }

            dstRect.set(mPadBarRect.left+mOnePT*STROKE_PAD_WIDTH, mPadBarRect.top+mOnePT*STROKE_PAD_WIDTH, mWidth-mOnePT*STROKE_PAD_WIDTH, mPadBarRect.bottom);
            canvas.drawRect(dstRect, mBackgroundPaint);
            mPadPaint.setColor(PAD_MOVING_RECT_COLOR);
            // In right-to-left mode the inset moves to the left edge of the moving rectangle;
            // otherwise it comes off the right edge.
            if(isArabic) {
                dstRect.set(mAutoMovingRect.left + mOnePT * STROKE_PAD_WIDTH, mAutoMovingRect.top, mAutoMovingRect.right, mAutoMovingRect.bottom - mOnePT * STROKE_PAD_WIDTH);
            } else
                dstRect.set(mAutoMovingRect.left, mAutoMovingRect.top, mAutoMovingRect.right-mOnePT*STROKE_PAD_WIDTH, mAutoMovingRect.bottom-mOnePT*STROKE_PAD_WIDTH);
            canvas.drawRect(dstRect, mPadPaint);
            // The border rectangle is inset by half its stroke width so the whole stroke stays
            // inside the view.
            dstRect.set(mOnePT*(STROKE_PAD_WIDTH/2), mOnePT*(STROKE_PAD_WIDTH/2), mWidth-mOnePT*(STROKE_PAD_WIDTH/2), mHeight+mPadBarRect.height()-mOnePT*(STROKE_PAD_WIDTH/2));
            canvas.drawRect(MakeNewExtendRect(dstRect), mPadLinePaint);
        }
        super.onDraw(canvas);
    }

    /**
     * Converts a screen rectangle to canvas coordinates: with left 300, mScreenStartX 100, mRatio
     * 2 and mDeltaX 50, the result is 150.
     */
    private void absoluteCoordinate(RectF dstRectF, RectF srcRectF){
        dstRectF.left = (srcRectF.left - mScreenStartX) / mRatio + mDeltaX;
        dstRectF.right = (srcRectF.right - mScreenStartX) / mRatio + mDeltaX;
        dstRectF.top = (srcRectF.top - mScreenStartY) / mRatio + mDeltaY;
        dstRectF.bottom = (srcRectF.bottom - mScreenStartY) / mRatio + mDeltaY;
    }

    /**
     * Rounds outward so the integer rectangle covers the float one: left 1.2 and right 3.7 become
     * 1 and 4.
     */
    private void ExtendRectFromRectF(Rect dst, RectF src){
        dst.left = (int)Math.floor(src.left);
        dst.top = (int)Math.floor(src.top);
        dst.right = (int)Math.ceil(src.right);
        dst.bottom = (int)Math.ceil(src.bottom);
    }

    /**
     * Same outward rounding as ExtendRectFromRectF, but returns a new Rect.
     */
    private Rect MakeNewExtendRect(RectF src) {
        return new Rect((int)Math.floor(src.left),(int)Math.floor(src.top),(int)Math.ceil(src.right),(int)Math.ceil(src.bottom));
    }

    public void setArabic(boolean arabic){
        isArabic = arabic;
    }

}
