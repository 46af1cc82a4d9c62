/*
 * Stand-in for the recognition engine's signature verifier: a sample is authentic when its mean
 * distance from the model's samples (resampled, normalised) is within the strictness level's limit.
 */
package com.samsung.recognitionengine;

public class Verifier {
    public enum StrictnessLevel {
        StrictnessLevel_Low(0.45f), StrictnessLevel_Medium(0.3f), StrictnessLevel_High(0.2f);

        final float mMaxDistance;

        StrictnessLevel(float maxDistance) {
            mMaxDistance = maxDistance;
        }
    }

    private final UserModel mModel;
    private StrictnessLevel mLevel = StrictnessLevel.StrictnessLevel_High;
    private boolean mAddExtraSignatures;

    public Verifier(UserModel model) {
        mModel = model;
    }

    public void setStrictnessLevel(StrictnessLevel level) {
        mLevel = level;
    }

    /** When set, an authentic sample is added to the model. */
    public void setAddExtraSignatures(boolean add) {
        mAddExtraSignatures = add;
    }

    public boolean isAuthentic(Signature signature) {
        float[] features = Geometry.signatureFeatures(signature);
        if (features == null || !mModel.isValid()) {
            return false;
        }
        boolean authentic = Geometry.signatureDistance(mModel.mSamples, features) <= mLevel.mMaxDistance;
        if (authentic && mAddExtraSignatures) {
            mModel.mSamples.add(features);
        }
        return authentic;
    }

    public UserModel getModel() {
        return mModel;
    }
}
