/*
 * Exit animation that shrinks the content to nothing while fading it out.
 */
package com.dalterio.framework.view.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Exit animations that shrink the dialog away.
 */
public final class ZoomExit {

    private ZoomExit() {
    }

    public static class ZoomOutExit extends BaseAnimatorSet {
        @Override
        protected Animator[] animators(View view, DisplayMetrics dm) {
            // Scale passes 0.3 at the halfway point and ends at 0. Alpha is already 0 at the
            // halfway point, so the second half of the run is invisible.
            return new Animator[]{
                    ObjectAnimator.ofFloat(view, "scaleX", 1, 0.3f, 0),
                    ObjectAnimator.ofFloat(view, "scaleY", 1, 0.3f, 0),
                    ObjectAnimator.ofFloat(view, "alpha", 1, 0, 0)};
        }
    }
}
