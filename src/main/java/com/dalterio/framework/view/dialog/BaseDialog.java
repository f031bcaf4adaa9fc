package com.dalterio.framework.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Base of the SDK's dialogs. A subclass builds its view in onCreateView (once, on the first show)
 * and wires it in setUiBeforeShow (on every show). The setters chain and return the subclass.
 *
 * @param <T> the subclass
 */
public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {

    protected Context mContext;
    /** Popup style: the window wraps the view. Otherwise the window fills the screen and the view spans its width. */
    private boolean mIsPopupStyle;
    private boolean mCancelOnTouchOutside;
    private BaseAnimatorSet mShowAnim;
    private BaseAnimatorSet mDismissAnim;
    private boolean mIsDismissAnimRunning;
    private View mContentView;

    public BaseDialog(Context context, boolean isPopupStyle) {
        super(context);
        mContext = context;
        mIsPopupStyle = isPopupStyle;
        // Must come before any content is set; requestWindowFeature throws once the window has
        // content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Transparent window background, so only the content view's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Goes through the override below, so mCancelOnTouchOutside also starts true.
        setCanceledOnTouchOutside(true);
    }

    public abstract View onCreateView();

    public abstract void setUiBeforeShow();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once per dialog instance, on the first show. Later shows reuse this view.
        mContentView = onCreateView();
        // Taps on the view stay there; taps around it reach the root and count as outside.
        mContentView.setClickable(true);
        int width = mIsPopupStyle ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        FrameLayout root = new FrameLayout(mContext);
        root.addView(mContentView, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancelOnTouchOutside) {
                    cancel();
                }
            }
        });
        setContentView(root);
        // In popup style the window wraps the view and taps outside it go to the window itself.
        // Otherwise the full-screen root catches them.
        getWindow().setLayout(width, width);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs before the enter animation on every show, so the view holds current data when it
        // appears.
        setUiBeforeShow();
        if (mShowAnim != null) {
            mShowAnim.playOn(mContentView, null);
        }
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        mCancelOnTouchOutside = cancel;
        // Both are needed. The window handles taps outside a popup-style window, and the root
        // listener handles taps on a full-screen root.
        super.setCanceledOnTouchOutside(cancel);
    }

    /**
     * With a dismiss animation the window goes once the animation has played.
     */
    @Override
    public void dismiss() {
        // cancel() also ends here, so a back press animates too. With no animation, no view yet,
        // or a hidden window, the dialog closes at once.
        if (mDismissAnim == null || mContentView == null || !isShowing()) {
            super.dismiss();
            return;
        }
        // Repeated calls during the animation are ignored, so super.dismiss runs only once.
        if (mIsDismissAnimRunning) {
            return;
        }
        mIsDismissAnimRunning = true;
        mDismissAnim.playOn(mContentView, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mIsDismissAnimRunning = false;
                // The flag is cleared first, so a later show can animate its dismissal again.
                BaseDialog.super.dismiss();
            }
        });
    }

    @SuppressWarnings("unchecked")
    public T showAnim(BaseAnimatorSet showAnim) {
        mShowAnim = showAnim;
        // The cast holds as long as T is the subclass itself, as the type bound requires.
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T dismissAnim(BaseAnimatorSet dismissAnim) {
        mDismissAnim = dismissAnim;
        return (T) this;
    }

    /** Dims the screen behind the dialog; off until this turns it on. */
    @SuppressWarnings("unchecked")
    public T dimEnabled(boolean isDimEnabled) {
        if (isDimEnabled) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return (T) this;
    }
}
