/*
 * Fades a bitmap in over a background bitmap at a rectangle given in page coordinates, driving the
 * frames with delayed messages sent to this handler. startAnimation stores the new bitmap and
 * target rect and schedules the first frame. Each handled message maps the rect to screen space
 * using the values from setCanvasInformation, raises the alpha one step and asks the listener to
 * redraw, and the listener's drawing path is expected to call drawAnimation. Both bitmaps handed
 * in are recycled when replaced, on close and when the animation ends.
 */
package com.samsung.android.sdk.pen.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

class SpenImageAnimation extends Handler {
    private static final int NUMBER_FRAME = 15;
    private static final int TIMER_INTERVAL = 30;
    /**
     * Alpha for each frame: index 0 is used at start, then each message advances one entry up to
     * index 15, so the table needs NUMBER_FRAME + 1 entries.
     */
    private static final int[] mArrOpacity = {0x0f, 0x19, 0x23, 0x2d, 0x4b, 0x5f, 0x69, 0x73, 0x78, 0xaa, 0xbe, 0xd2,
            0xe6, 0xfa, 0xff, 0xff};
    private int mCount;
    private Bitmap mDst;
    private Rect mDstRect;
    private Listener mListener;
    private Paint mSrcPaint;
    private Bitmap mSrc;
    private Rect mSrcRect;
    private Paint mBitmapPaint;
    private Rect mDrawRect;
    private boolean mWorking;
    private int mStartX;
    private int mStartY;
    private float mDeltaX;
    private float mDeltaY;
    private float mRatio;

    public SpenImageAnimation(Listener l) {
        mListener = l;

        mSrcPaint = new Paint();
        // SRC mode makes the background overwrite whatever the listener drew inside the target
        // rect instead of blending, so the fading bitmap is composited over the background alone.
        mSrcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        mSrcPaint.setAntiAlias(true);

        mBitmapPaint = new Paint();

        mDrawRect = new Rect();
    }

    /**
     * Recycles the previous background before storing the new one, so a caller must not keep
     * drawing the old bitmap after handing in a new one.
     */
    public void setBackground(Bitmap bitmap) {
        if (mSrc != null && !mSrc.isRecycled()) {
            mSrc.recycle();
        }

        mSrc = bitmap;
    }

    public void startAnimation(Bitmap bitmap, Rect dstRect) {
        if (mDst != null && !mDst.isRecycled()) {
            mDst.recycle();
        }

        mDst = bitmap;

        // Covers the whole new bitmap and is also used as the source rect for the background in
        // drawAnimation.
        mSrcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        mDstRect = dstRect;
        mCount = 0;

        mBitmapPaint.setAlpha(mArrOpacity[mCount]);

        mWorking = true;
        // Message 0 drives the frames; close and endAnimation remove it to stop the loop, and a
        // restart removes a pending one so only one loop runs.
        removeMessages(0);
        sendEmptyMessageDelayed(0, TIMER_INTERVAL);
    }

    public void close() {
        removeMessages(0);
        mWorking = false;

        if (mSrc != null && !mSrc.isRecycled()) {
            mSrc.recycle();
            mSrc = null;
        }

        if (mDst != null && !mDst.isRecycled()) {
            mDst.recycle();
            mDst = null;
        }
    }

    public void setCanvasInformation(int StartX, int StartY, float DeltaX, float DeltaY, float Ratio) {
        mStartX = StartX;
        mStartY = StartY;
        mDeltaX = DeltaX;
        mDeltaY = DeltaY;
        mRatio = Ratio;
    }

    /**
     * The listener hears onFinish while the bitmaps are still alive; they are recycled only
     * afterwards.
     */
    private void endAnimation() {
        removeMessages(0);
        mWorking = false;

        if (mListener != null) {
            mListener.onFinish();
        }

        if (mSrc != null && !mSrc.isRecycled()) {
            mSrc.recycle();
            mSrc = null;
        }

        if (mDst != null && !mDst.isRecycled()) {
            mDst.recycle();
            mDst = null;
        }
    }

    public boolean isWorking() {
        return mWorking;
    }

    /**
     * Needs startAnimation to have run, since both rects are dereferenced for the log. Draw order
     * is listener layer, then background replacing pixels in mDrawRect, then the new bitmap at the
     * current alpha; mDrawRect is empty until the first message, so earlier calls draw neither
     * bitmap.
     */
    public void drawAnimation(Canvas canvas) {
        Log.d("jdoe", "drawAnimation srcRect=" + mSrcRect.toShortString() + " dstRect=" + mDstRect.toShortString());

        if (mListener != null) {
            mListener.onUpdateCanvasLayer(canvas);
        }

        if (mSrc != null && !mSrc.isRecycled()) {
            canvas.drawBitmap(mSrc, mSrcRect, mDrawRect, mSrcPaint);
        }

        if (mDst != null && !mDst.isRecycled()) {
            canvas.drawBitmap(mDst, mSrcRect, mDrawRect, mBitmapPaint);
        }
    }

    public void handleMessage(Message msg) {
        // Post-increment: messages 1 to 15 move mCount from 0 to 15 and set alphas 1 to 15, and
        // the 16th sees 15 and ends, so the fade lasts about 16 × 30 ms.
        if ((mCount++) == NUMBER_FRAME) {
            endAnimation();
        } else {
            // Recomputed every frame, so canvas changes passed to setCanvasInformation during the
            // fade move the image.
            relativeCoordinate(mDrawRect, mDstRect);
            mDrawRect.offset(mStartX, mStartY);

            mBitmapPaint.setAlpha(mArrOpacity[mCount]);

            if (mListener != null) {
                mListener.onUpdate();
            }

            sendEmptyMessageDelayed(0, TIMER_INTERVAL);
        }
    }

    /**
     * Maps page coordinates to canvas coordinates as (value − delta) × ratio, flooring left/top
     * and ceiling right/bottom so the rect fully covers fractional edges; e.g. ratio 2, deltaX 10,
     * left 15 → 10.
     */
    private void relativeCoordinate(Rect objectRect, Rect pagerect) {
        float l, t, r, b;
        l = mRatio * (pagerect.left - mDeltaX);
        t = mRatio * (pagerect.top - mDeltaY);
        r = mRatio * (pagerect.right - mDeltaX);
        b = mRatio * (pagerect.bottom - mDeltaY);
        objectRect.set((int) Math.floor(l), (int) Math.floor(t), (int) Math.ceil(r), (int) Math.ceil(b));
    }

    public interface Listener {
        void onUpdateCanvasLayer(Canvas canvas);
        void onUpdate();
        void onFinish();
    }
}
