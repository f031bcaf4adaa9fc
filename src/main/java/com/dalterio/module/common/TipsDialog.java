/*
 * Shows a content message with either cancel and confirm buttons or a single confirm button,
 * chosen by the constructor used. The two-button constructors take a TipsCallback and optional
 * button labels, and may let the back key cancel. The one-button constructor takes a
 * TipsConfirmListener and can never be cancelled. setUiBeforeShow shows the matching button row,
 * fills the texts and wires all three buttons, each of which reports before it dismisses.
 */
package com.dalterio.module.common;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.view.dialog.BaseDialog;

public class TipsDialog extends BaseDialog<TipsDialog> {

    private LinearLayout contentLayout, twoButtonLayout, singleButtonLayout;
    private TextView titleText, contentText;
    private Button cancelButton, confirmButton, singleConfirmButton;
    private boolean cancelable = false;
    /**
     * Set only by the one-button constructor; it picks the layout row and changes how empty
     * content is handled.
     */
    private boolean singleButtonMode = false;

    private String title, content, cancelText, confirmText;
    private TipsCallback callback;
    /**
     * Used only in one-button mode, where callback stays null.
     */
    private TipsConfirmListener singleConfirmCallback;

    public interface TipsCallback {
        void onCancel();

        void onConfirm();
    }

    public interface TipsConfirmListener {
        void onConfirm();
    }

    /**
     * Two-button mode that keeps the layout's own button labels.
     */
    public TipsDialog(Context context, boolean canCancel, String content, TipsCallback callback) {
        super(context, false);
        this.cancelable = canCancel;
        this.callback = callback;
        this.content = content;
    }

    /**
     * Two-button mode; an empty label falls back to the layout's text.
     */
    public TipsDialog(Context context, boolean canCancel, String content, String cancelTxt, String confirmTxt, TipsCallback callback) {
        super(context, false);
        this.cancelable = canCancel;
        this.content = content;
        this.cancelText = cancelTxt;
        this.confirmText = confirmTxt;
        this.callback = callback;
    }

    /**
     * One-button mode: the back key cannot cancel, and confirm goes to confirmCallback.
     */
    public TipsDialog(Context context, String content, TipsConfirmListener confirmCallback) {
        super(context, false);
        this.cancelable = false;
        this.content = content;
        this.singleConfirmCallback = confirmCallback;
        this.singleButtonMode = true;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId("rsdk_common_tips_layout", mContext), null);
        contentLayout = view.findViewById(ResourceUtil.getViewId("rsdk_common_tl_content_rl", mContext));
        titleText = view.findViewById(ResourceUtil.getViewId("rsdk_common_tl_title_tv", mContext));
        contentText = view.findViewById(ResourceUtil.getViewId("rsdk_common_tl_content_tv", mContext));
        cancelButton = view.findViewById(ResourceUtil.getViewId("rsdk_common_tl_cancel", mContext));
        confirmButton = view.findViewById(ResourceUtil.getViewId("rsdk_common_tl_confirm", mContext));
        twoButtonLayout = view.findViewById(ResourceUtil.getViewId("rsdk_common_tl_type1_ll", mContext));
        singleButtonLayout = view.findViewById(ResourceUtil.getViewId("rsdk_common_tl_type2_ll", mContext));
        singleConfirmButton = view.findViewById(ResourceUtil.getViewId("rsdk_common_tl_confirm2", mContext));

        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
        // A back-key cancel reports onCancel in two-button mode; in one-button mode callback is
        // null, so nothing is reported.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null)
                    callback.onCancel();
            }
        });
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        // Only one button row is visible, so only that row's buttons can be clicked, even though
        // all three get listeners below.
        if (singleButtonMode) {
            twoButtonLayout.setVisibility(View.GONE);
            singleButtonLayout.setVisibility(View.VISIBLE);
        } else {
            twoButtonLayout.setVisibility(View.VISIBLE);
            singleButtonLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(title))
            titleText.setText(title);
        // One-button mode always writes content, so null or empty clears the view; two-button mode
        // keeps the layout's text when content is empty.
        if (singleButtonMode) {
            contentText.setText(content);
        } else {
            if (!TextUtils.isEmpty(content))
                contentText.setText(content);
        }
        if (!TextUtils.isEmpty(cancelText))
            cancelButton.setText(cancelText);
        if (!TextUtils.isEmpty(confirmText))
            confirmButton.setText(confirmText);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null)
                    callback.onCancel();
                dismiss();
            }
        });
        singleConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singleConfirmCallback != null)
                    singleConfirmCallback.onConfirm();
                dismiss();
            }
        });
        // Example: new TipsDialog(ctx, true, "Quit?", cb) shows the two-button row, and this
        // button calls cb.onConfirm() and then dismisses.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null)
                    callback.onConfirm();
                dismiss();
            }
        });
    }
}
