/*
 * Animates a colour attribute between two colour states, either of which may be plain or a
 * gradient. The first half works on a clone of the start colour and the second half on a clone of
 * the end colour. checkType swaps each clone into the parent's attribute list at the same index,
 * so mParent must be non-null. Each half remaps the fraction to 0..1 and fades between plain
 * colours and the last gradient stop, then preDraw asks for the parent to be redrawn.
 */
package com.samsung.android.spr.animation.animator;

import com.samsung.android.spr.drawable.document.attribute.SprAttributeColor;
import com.samsung.android.spr.drawable.document.shape.SprObjectBase;

public class SprAnimationColorEvaluator extends SprAnimationAbsEvaluator {

    /**
     * Source attribute that the current mObject was cloned from, so checkType clones once per half
     * rather than on every frame.
     */
    private Object mClonedObject;

    public SprAnimationColorEvaluator(SprAttributeColor object, SprObjectBase parent) {
        super(object, parent);
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {

        // Out-of-range fractions leave the attribute untouched and return it as is.
        if(fraction > 1.0f || fraction < 0.0f) {
            return mObject;
        }

        SprAttributeColor sc = (SprAttributeColor) startValue;
        SprAttributeColor ec = (SprAttributeColor) endValue;
        SprAttributeColor workColor = null;

        // Fraction 0.5 still uses the start side; the gradient cases double it, so 0.25 becomes
        // 0.5.
        if(fraction <= 0.5) {
            workColor = checkType(sc, (SprAttributeColor)mObject);
            if(sc.gradient == null && ec.gradient == null) {
                evaluateFill(fraction, sc, ec);
            } else if(sc.gradient == null && ec.gradient != null) {
                workColor.color = colorEvaluate(fraction * 2.0f,
                        sc.color,
                        ec.gradient.colors[ec.gradient.colors.length - 1]);
            } else if(sc.gradient != null && ec.gradient == null) {
                // The start is a gradient and the end is plain: each stop of the clone moves
                // toward the start gradient's last stop, so at mid-way the gradient is a single
                // colour.
                for(int i=0; i<workColor.gradient.colors.length; i++) {
                    workColor.gradient.colors[i] = colorEvaluate(fraction * 2.0f,
                            sc.gradient.colors[i],
                            sc.gradient.colors[sc.gradient.colors.length - 1]);
                }
                workColor.gradient.updateGradient();
            } else if(sc.gradient != null && ec.gradient != null) {
                for(int i=0; i<workColor.gradient.colors.length; i++) {
                    workColor.gradient.colors[i] = colorEvaluate(fraction * 2.0f,
                            sc.gradient.colors[i],
                            ec.gradient.colors[ec.gradient.colors.length - 1]);
                }
                workColor.gradient.updateGradient();
            }
        } else {
            // From here the fraction is remapped by (fraction - 0.5) * 2, so 0.75 becomes 0.5 and
            // 1.0 stays 1.0.
            workColor = checkType(ec, (SprAttributeColor)mObject);
            if(sc.gradient == null && ec.gradient == null) {
                evaluateFill(fraction, sc, ec);
            } else if(sc.gradient == null || ec.gradient != null) {
                // The end has a gradient: each stop grows out of the end gradient's last stop
                // toward its own value.
                for(int i=0; i<workColor.gradient.colors.length; i++) {
                    workColor.gradient.colors[i] = colorEvaluate((fraction - 0.5f) * 2.0f,
                            ec.gradient.colors[ec.gradient.colors.length - 1],
                            ec.gradient.colors[i]);
                }
                workColor.gradient.updateGradient();
            } else {
                 // The start is a gradient and the end is plain: the plain colour fades from the
                 // start gradient's last stop to the end colour.
                 workColor.color = colorEvaluate((fraction - 0.5f) * 2.0f,
                         sc.gradient.colors[sc.gradient.colors.length - 1],
                         ec.color);
            }
        }

        preDraw();
        return mObject;
    }

    private void evaluateFill(float fraction, SprAttributeColor sc, SprAttributeColor ec) {
        SprAttributeColor ret = (SprAttributeColor)mObject;

        ret.color = colorEvaluate(
                fraction,
                sc.color,
                ec.color);
    }

    /**
     * Clones child only when it differs from the last cloned source, putting the clone in
     * mObject's old index in the parent's list so list order is kept. On a clone failure the stack
     * trace is printed and the passed clone becomes mObject.
     */
    private SprAttributeColor checkType(SprAttributeColor child, SprAttributeColor clone) {
        if(mClonedObject != child) {
            try {
                int index = mParent.mAttributeList.indexOf(mObject);
                mParent.mAttributeList.remove(mObject);
                clone = child.clone();
                mObject = clone;
                mParent.mAttributeList.add(index, (SprAttributeColor) mObject);
                mClonedObject = child;
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        mObject = clone;
        return clone;
    }

}
