/*
 * Stand-in for the device vendor's framework interpolator of this name, which no public Android
 * build has: a quintic ease-out, 1 - (1 - t)^5.
 */
package android.view.animation.interpolator;

import android.view.animation.Interpolator;

public class QuintOut80 implements Interpolator {
    public QuintOut80() {
    }

    @Override
    public float getInterpolation(float input) {
        float rest = 1f - input;
        return 1f - rest * rest * rest * rest * rest;
    }
}
