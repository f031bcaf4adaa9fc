package com.dalterio.framework.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * An enter or exit animation that a BaseDialog plays on its content view.
 */
public abstract class BaseAnimatorSet {
    /**
     * Every animation runs 500 ms, set once on the whole set.
     */
    private static final long DURATION = 500;

    /** The animators of this animation for the view; dm gives the screen size to move it by. */
    protected abstract Animator[] animators(View view, DisplayMetrics dm);

    void playOn(View view, Animator.AnimatorListener listener) {
        // A view left faded, shrunk or moved by an earlier exit starts from its plain state.
        view.setAlpha(1);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setTranslationX(0);
        view.setTranslationY(0);
        AnimatorSet set = new AnimatorSet();
        // playTogether starts all animators at once, so their keyframes share one 500 ms timeline.
        set.playTogether(animators(view, view.getResources().getDisplayMetrics()));
        set.setDuration(DURATION);
        if (listener != null) {
            // BaseDialog.dismiss closes the window from this listener's end callback.
            set.addListener(listener);
        }
        set.start();
    }
}
