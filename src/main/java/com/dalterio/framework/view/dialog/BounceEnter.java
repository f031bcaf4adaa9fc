/*
 * Enter animations for BaseDialog that move the content in from off screen, below or above,
 * overshoot and settle.
 */
package com.dalterio.framework.view.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Enter animations that drop the dialog in from a screen edge and let it bounce into place.
 */
public final class BounceEnter {

    private BounceEnter() {
    }

    public static class BounceBottomEnter extends BaseAnimatorSet {
        @Override
        protected Animator[] animators(View view, DisplayMetrics dm) {
            // The start offset is the full screen height, so the view begins out of sight; the
            // overshoot distances are in dp and scaled by density.
            float d = dm.density;
            // Alpha reaches 1 in the first third of the run while the view is still moving. At
            // density 2 the bottom variant passes -60 px and then 20 px before it stops at 0.
            return new Animator[]{
                    ObjectAnimator.ofFloat(view, "alpha", 0, 1, 1, 1),
                    ObjectAnimator.ofFloat(view, "translationY", dm.heightPixels, -30 * d, 10 * d, 0)};
        }
    }

    public static class BounceTopEnter extends BaseAnimatorSet {
        @Override
        protected Animator[] animators(View view, DisplayMetrics dm) {
            // The mirror of the bottom variant: it starts one screen height above and overshoots
            // downward first.
            float d = dm.density;
            return new Animator[]{
                    ObjectAnimator.ofFloat(view, "alpha", 0, 1, 1, 1),
                    ObjectAnimator.ofFloat(view, "translationY", -dm.heightPixels, 30 * d, -10 * d, 0)};
        }
    }
}
