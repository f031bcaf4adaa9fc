/*
 * Holds a vertical shake animation that draws attention to a dialog.
 */
package com.dalterio.framework.view.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Animations that draw the eye to a dialog as it appears.
 */
public final class Attention {

    private Attention() {
    }

    public static class ShakeVertical extends BaseAnimatorSet {
        @Override
        protected Animator[] animators(View view, DisplayMetrics dm) {
            // Offsets are scaled by density so the shake moves the same physical distance on every
            // screen. At density 3 the view swings ±30 px, then ±18 px, and settles at 0.
            float d = dm.density;
            return new Animator[]{
                    ObjectAnimator.ofFloat(view, "translationY", 0, -10 * d, 10 * d, -10 * d, 10 * d, -6 * d, 6 * d, 0)};
        }
    }
}
