/*
 * Stand-in for the recognition engine's trained signature model: the accepted samples, each a
 * resampled, normalised point sequence. As text: one line per sample, its coordinates separated by
 * spaces.
 */
package com.samsung.recognitionengine;

import java.util.ArrayList;
import java.util.List;

public class UserModel {
    final List<float[]> mSamples;

    UserModel(List<float[]> samples) {
        mSamples = samples;
    }

    /** Null when the text is not a model. */
    public static UserModel readModel(UserModelStringReader reader) {
        List<float[]> samples = new ArrayList<>();
        try {
            for (String line : reader.mText.split("\n")) {
                if (line.isBlank()) {
                    continue;
                }
                String[] values = line.trim().split(" ");
                float[] sample = new float[values.length];
                for (int i = 0; i < values.length; i++) {
                    sample[i] = Float.parseFloat(values[i]);
                }
                samples.add(sample);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return new UserModel(samples);
    }

    public boolean isValid() {
        for (float[] sample : mSamples) {
            if (sample.length != 2 * Geometry.SIGNATURE_POINTS) {
                return false;
            }
        }
        return !mSamples.isEmpty();
    }

    public long getSignaturesNumber() {
        return mSamples.size();
    }

    public boolean writeModel(UserModelStringWriter writer) {
        StringBuilder text = new StringBuilder();
        for (float[] sample : mSamples) {
            for (float value : sample) {
                text.append(value).append(' ');
            }
            text.append('\n');
        }
        writer.mText = text.toString();
        return true;
    }
}
