/*
 * Exit animation that slides the content off past the left edge while fading it.
 */
package com.dalterio.framework.view.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Exit animations that slide the dialog out over a screen edge.
 */
public final class SlideExit {

    private SlideExit() {
    }

    public static class SlideLeftExit extends BaseAnimatorSet {
        @Override
        protected Animator[] animators(View view, DisplayMetrics dm) {
            // Moves by the whole screen width so the view is fully off screen before the dismiss
            // ends; alpha stops at 0.2, not 0.
            return new Animator[]{
                    ObjectAnimator.ofFloat(view, "translationX", 0, -dm.widthPixels),
                    ObjectAnimator.ofFloat(view, "alpha", 1, 0.2f)};
        }
    }
}
