package com.dalterio.framework.view.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.dalterio.framework.view.pickerview.listener.CustomListener;

/**
 * A panel at the bottom of its parent: the caller's custom layout (title and buttons) above a row
 * of wheels. It shows inside the decor view it was given, or, with none or with isDialog(true), in
 * a plain dialog. returnData hands the wheels' values to the select listener.
 */
public abstract class BasePickerView {

    private final Context context;
    protected final FrameLayout rootView;
    private final LinearLayout wheelsLayout;
    private final ViewGroup decorView;
    private final boolean isDialog;
    private final boolean outSideCancelable;
    private Dialog dialog;

    protected BasePickerView(BaseBuilder<?> builder) {
        context = builder.context;
        decorView = builder.decorView;
        isDialog = builder.isDialog;
        outSideCancelable = builder.outSideCancelable;

        rootView = new FrameLayout(context);
        // Semi-transparent black backdrop (alpha 0x60, about 38%) that receives the outside taps.
        rootView.setBackgroundColor(0x60000000);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (outSideCancelable) {
                    dismiss();
                }
            }
        });
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        // The theme's own background, so the wheels' text (in the theme's text colour) stays readable.
        TypedValue background = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        panel.setBackgroundColor(background.data);
        // Clickable so taps on the panel are consumed and never reach the backdrop's dismiss.
        panel.setClickable(true);
        rootView.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (builder.layoutRes != 0) {
            // Inflated against the panel without attaching, so the XML's layout params apply. The
            // custom listener then wires its views.
            View custom = LayoutInflater.from(context).inflate(builder.layoutRes, panel, false);
            panel.addView(custom);
            if (builder.customListener != null) {
                builder.customListener.customLayout(custom);
            }
        }
        wheelsLayout = new LinearLayout(context);
        panel.addView(wheelsLayout);
    }

    /** Adds a wheel to the row; see setRange. */
    protected NumberPicker addWheel(int min, int max, int value, boolean cyclic, NumberPicker.Formatter formatter) {
        NumberPicker wheel = new NumberPicker(context);
        // Blocks NumberPicker's edit field, so values change only by scrolling, not by typing.
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(cyclic);
        setRange(wheel, min, max, value, formatter);
        // Zero width with weight 1 gives every wheel an equal share of the row.
        wheelsLayout.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /** Lets the wheel pick min..max, shown through the formatter, and turns it to value (kept in range). */
    protected static void setRange(NumberPicker wheel, int min, int max, int value, NumberPicker.Formatter formatter) {
        // min must be zero or more, because NumberPicker throws for a negative min.
        wheel.setMaxValue(max);
        wheel.setMinValue(min);
        wheel.setFormatter(formatter);
        wheel.setValue(value);
    }

    /** Calls the select listener with the values now on the wheels. */
    public abstract void returnData();

    public void show() {
        // Inline mode adds the root to the decor view once. Showing again while it is attached
        // does nothing.
        if (decorView != null && !isDialog) {
            if (rootView.getParent() == null) {
                decorView.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            return;
        }
        if (dialog == null) {
            dialog = new Dialog(context);
            // Must come before setContentView, which fills the window.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(rootView);
            // Full-screen window, so the panel sits at the bottom and the backdrop catches outside
            // taps.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        dialog.show();
    }

    public void dismiss() {
        // Once a dialog exists it is only hidden, and rootView stays its content for the next
        // show.
        if (dialog != null) {
            dialog.dismiss();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /**
     * The settings both pickers take. Each setter returns the concrete builder.
     */
    @SuppressWarnings("unchecked")
    public abstract static class BaseBuilder<B extends BaseBuilder<B>> {
        private final Context context;
        private ViewGroup decorView;
        private boolean isDialog;
        private int layoutRes;
        private CustomListener customListener;
        /**
         * Outside taps dismiss the picker unless this is turned off.
         */
        private boolean outSideCancelable = true;

        protected BaseBuilder(Context context) {
            this.context = context;
        }

        public B setDecorView(ViewGroup decorView) {
            this.decorView = decorView;
            return (B) this;
        }

        public B isDialog(boolean isDialog) {
            this.isDialog = isDialog;
            return (B) this;
        }

        public B setLayoutRes(int layoutRes, CustomListener customListener) {
            this.layoutRes = layoutRes;
            this.customListener = customListener;
            return (B) this;
        }

        public B setOutSideCancelable(boolean outSideCancelable) {
            this.outSideCancelable = outSideCancelable;
            return (B) this;
        }

        /** Accepted for the callers' sake: NumberPicker spaces its rows itself. */
        public B setLineSpacingMultiplier(float lineSpacingMultiplier) {
            return (B) this;
        }
    }
}
