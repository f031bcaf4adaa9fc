/*
 * Enter animation that slides the dialog's content in from the left edge while it fades up.
 */
package com.dalterio.framework.view.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Enter animations that slide the dialog in from a screen edge.
 */
public final class SlideEnter {

    private SlideEnter() {
    }

    public static class SlideLeftEnter extends BaseAnimatorSet {
        @Override
        protected Animator[] animators(View view, DisplayMetrics dm) {
            // Starts a full screen width to the left, so even a full-width view begins off screen,
            // and at 20% opacity rather than invisible.
            return new Animator[]{
                    ObjectAnimator.ofFloat(view, "translationX", -dm.widthPixels, 0),
                    ObjectAnimator.ofFloat(view, "alpha", 0.2f, 1)};
        }
    }
}
