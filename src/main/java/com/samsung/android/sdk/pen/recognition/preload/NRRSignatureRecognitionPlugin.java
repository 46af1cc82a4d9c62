/*
 * Registers and verifies handwritten signatures against one NRRUserModel shared by every plugin
 * instance. onLoad must run first: it initializes the native layer, starts a one-thread executor
 * and creates the model under the app's files directory, and register and request throw
 * IllegalStateException until then. Registration runs on the caller's thread. Each request is
 * queued to the executor, verified there, and its result is posted to the main looper for the
 * current ResultListener. The strictness set through setProperty is captured when each request is
 * made.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenSignatureVerificationInterface;
import com.samsung.recognitionengine.Verifier;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NRRSignatureRecognitionPlugin implements SpenSignatureVerificationInterface{

    private static final String LOG_TAG = NRRSignatureRecognitionPlugin.class.getSimpleName();
    /**
     * Cap on stored signatures; register calls drop() on the model once this many are held.
     */
    private static final int m_nMaxNumRegistration = 3;
    /**
     * Static and volatile, so every plugin instance and the executor thread see the same model;
     * onUnload leaves it in place, so a later onLoad reuses it.
     */
    private static volatile NRRUserModel mModel = null;
    /**
     * Single thread, so queued requests are verified one at a time in submission order; null
     * before onLoad and after onUnload.
     */
    private ExecutorService mExecutor;
    /**
     * Bound to the main looper so results reach the listener on the UI thread, whichever thread
     * called request.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private ResultListener mListener;
    /**
     * @hide
     */
    public static final int VERIFICATION_STRICTNESS_LOW = 1;
    /**
     * @hide
     */
    public static final int VERIFICATION_STRICTNESS_MEDIUM = 2;
    /**
     * @hide
     */
    public static final int VERIFICATION_STRICTNESS_HIGH = 3;

    /**
     * Internal scale of 1 to 3, distinct from the 0 to 2 scale exposed through the property
     * Bundle.
     */
    private int mStrictLevel = VERIFICATION_STRICTNESS_HIGH;

    /**
     * @hide
     */
    public static final String VERIFICATION_LEVEL_KEY = "VerificationLevel";

    @Override
    public void onLoad(Context context) {
        Log.d(LOG_TAG, "onLoad");
        NRRNativeInit.initialize();
        // A new executor on each load, since onUnload shuts the previous one down and clears the
        // field.
        mExecutor = Executors.newSingleThreadExecutor();
        // Only the first load creates the model; later loads, even with another context, keep the
        // existing one.
        if(mModel == null) {
            mModel = new NRRUserModel(context.getFilesDir().getAbsolutePath());
        }
    }

    @Override
    public void onUnload() {
        Log.d(LOG_TAG, "onUnload");
        // shutdownNow drops queued verifications and tries to interrupt a running one, so their
        // results are never posted.
        mExecutor.shutdownNow();
        mExecutor = null;
    }

    @Override
    public long getNativeHandle() {
        return 0;
    }

    @Override
    public boolean unlock(String rrk) {
        return true;
    }

    @Override
    public String getPrivateKeyHint() {
        return null;
    }

    @Override
    public void register(List<SpenObjectStroke> strokes) {
        Log.d(LOG_TAG, "register");
        if(mModel == null || mExecutor == null) {
            throw new IllegalStateException("Signature Engine is not Opened!");
        }
        if(strokes== null) {
            throw new NullPointerException("stroke is null");
        }
        // With 3 or more stored signatures, drop() is called before the new one is added. This
        // runs synchronously, and unlike request an empty list is not rejected here but goes to
        // addSignature.
        if(getRegisteredCount() >= m_nMaxNumRegistration)
            mModel.drop();

        // A false return from the model becomes an IllegalArgumentException; success needs no
        // further action.
        if(mModel.addSignature(strokes))
        {
        } else {
            throw new IllegalArgumentException("Fail to register the signature!");
        }
    }

    @Override
    public void request(List<SpenObjectStroke> strokes) {
        Log.d(LOG_TAG, "request");
        if(mModel == null || mExecutor == null) {
            throw new IllegalStateException("Signature Engine is not Opened!");
        }
        if(strokes == null) {
            throw new NullPointerException("stroke is null");
        }
        if(strokes.isEmpty()) {
            throw new IllegalArgumentException("stroke is empty");
        }
        // The strictness is passed by value, so a later setProperty does not affect requests
        // already queued; the caller's list itself is handed on as is.
        mExecutor.execute(new SignatureRecognitionTask(strokes, mStrictLevel));
    }

    @Override
    public int getMinimumRequiredCount() {
        return NRRUserModel.getMinimumRequiredCount();
    }

    @Override
    public int getRegisteredCount() {
        return mModel.getSignaturesNumber();
    }

    /**
     * Runs on the executor thread: verifies one stroke list with a fixed strictness and hands the
     * result to the UI handler.
     */
    private class SignatureRecognitionTask implements Runnable {
        private final List<SpenObjectStroke> mSpenObjectStrokes;
        private final Verifier.StrictnessLevel mVerifierStrictLevel;

        private SignatureRecognitionTask(List<SpenObjectStroke> objectStrokes, int nStrictLevel) {
            mSpenObjectStrokes = objectStrokes;
            // Maps the internal level of 1 to 3 to the engine enum; any other value falls back to
            // High.
            switch(nStrictLevel) {
                case VERIFICATION_STRICTNESS_HIGH:
                    mVerifierStrictLevel = Verifier.StrictnessLevel.StrictnessLevel_High;
                    break;
                case VERIFICATION_STRICTNESS_MEDIUM:
                    mVerifierStrictLevel = Verifier.StrictnessLevel.StrictnessLevel_Medium;
                    break;
                case VERIFICATION_STRICTNESS_LOW:
                    mVerifierStrictLevel = Verifier.StrictnessLevel.StrictnessLevel_Low;
                    break;
                default:
                    mVerifierStrictLevel = Verifier.StrictnessLevel.StrictnessLevel_High;
                    break;
            }
        }

        @Override
        public void run() {
            boolean result = mModel.verify(mVerifierStrictLevel, mSpenObjectStrokes);

            mUiHandler.post(new ResultNotifier(mSpenObjectStrokes, result));
        }
    }

    /**
     * Runs on the main looper and delivers one verification result together with the strokes it
     * belongs to.
     */
    private class ResultNotifier implements Runnable {
        private final List<SpenObjectStroke> mSpenObjectStrokes;
        private final boolean mResult;

        private ResultNotifier(List<SpenObjectStroke> spenObjectStrokes, boolean result) {
            mSpenObjectStrokes = spenObjectStrokes;
            mResult = result;
        }

        @Override
        public void run() {
            // The listener is read at delivery, not at request time, so a listener set or cleared
            // in between decides who receives the result; with none set, the result is discarded.
            ResultListener listener = mListener;
            if(listener != null) {
                listener.onResult(mSpenObjectStrokes, mResult);
            }
        }
    }

    @Override
    public void unregisterAll() {
        Log.d(LOG_TAG, "unregisterAll()");
        mModel.drop();
    }

    @Override
    public void setResultListener(ResultListener listener) throws Exception {
        mListener = listener;
    }

    /**
     * @hide
     */
    @Override
    public void setProperty(Bundle propertyMap) {
        // Ignored unless the key is present. Maps the Bundle's 0 to 2 onto the internal 1 to 3, so
        // a value of 1 becomes MEDIUM (2), and any value outside 0 to 2 becomes HIGH.
        if(propertyMap != null && propertyMap.containsKey(VERIFICATION_LEVEL_KEY)) {
            final int nLevel = propertyMap.getInt(VERIFICATION_LEVEL_KEY);
            switch(nLevel) {
                case 0:
                    mStrictLevel = VERIFICATION_STRICTNESS_LOW;
                    break;
                case 1:
                    mStrictLevel = VERIFICATION_STRICTNESS_MEDIUM;
                    break;
                case 2:
                    mStrictLevel = VERIFICATION_STRICTNESS_HIGH;
                    break;
                default:
                    mStrictLevel = VERIFICATION_STRICTNESS_HIGH;
                    break;
            }

            Log.d(LOG_TAG, "setProperty: Strictness level set to " + mStrictLevel);
        }
    }

    /**
     * @hide
     */
    @Override
    public void getProperty(Bundle propertyMap){
        if(propertyMap != null) {
            // Inverse of the setProperty mapping, so internal MEDIUM (2) is written as 1 and
            // values 0 to 2 round-trip unchanged; a value outside that range that was set earlier
            // reads back as 2.
            switch(mStrictLevel) {
                case VERIFICATION_STRICTNESS_LOW:
                    propertyMap.putInt(VERIFICATION_LEVEL_KEY, 0);
                    break;
                case VERIFICATION_STRICTNESS_MEDIUM:
                    propertyMap.putInt(VERIFICATION_LEVEL_KEY, 1);
                    break;
                case VERIFICATION_STRICTNESS_HIGH:
                    propertyMap.putInt(VERIFICATION_LEVEL_KEY, 2);
                    break;
                default:
                    propertyMap.putInt(VERIFICATION_LEVEL_KEY, 2);
            }
        }
    }

}
