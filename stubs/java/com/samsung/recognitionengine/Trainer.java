/*
 * Stand-in for the recognition engine's signature trainer: it keeps the samples it accepts and
 * rejects one without extent, one too simple for the simplicity level (pen travel over the
 * diagonal of its bounds) and, when validating, one too far from the samples kept so far.
 */
package com.samsung.recognitionengine;

import java.util.ArrayList;
import java.util.List;

public class Trainer {
    public enum EResult {
        RES_OK, RES_TOO_SIMPLE, RES_NOT_SIMILAR
    }

    public enum SimplicityLevel {
        SimplicityLevel_Low(1.25f), SimplicityLevel_Medium(1.5f), SimplicityLevel_High(2f);

        final float mMinComplexity;

        SimplicityLevel(float minComplexity) {
            mMinComplexity = minComplexity;
        }
    }

    private final List<float[]> mSamples = new ArrayList<>();
    private boolean mValidate;
    private boolean mCheckSimplicity;
    private SimplicityLevel mSimplicityLevel = SimplicityLevel.SimplicityLevel_Medium;

    public void setValidateNextSignature(boolean validate) {
        mValidate = validate;
    }

    public void setSimplicityChecking(boolean check) {
        mCheckSimplicity = check;
    }

    public void setSimplicityLevel(SimplicityLevel level) {
        mSimplicityLevel = level;
    }

    public EResult addSignature(Signature signature) {
        float[] features = Geometry.signatureFeatures(signature);
        if (features == null
                || mCheckSimplicity && Geometry.signatureComplexity(signature) < mSimplicityLevel.mMinComplexity) {
            return EResult.RES_TOO_SIMPLE;
        }
        if (mValidate && !mSamples.isEmpty() && Geometry.signatureDistance(mSamples, features)
                > Verifier.StrictnessLevel.StrictnessLevel_Low.mMaxDistance) {
            return EResult.RES_NOT_SIMILAR;
        }
        mSamples.add(features);
        return EResult.RES_OK;
    }

    public long getSignaturesNumber() {
        return mSamples.size();
    }

    public UserModel trainModel() {
        return new UserModel(new ArrayList<>(mSamples));
    }
}
