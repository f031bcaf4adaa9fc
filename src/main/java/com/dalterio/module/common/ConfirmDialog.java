/*
 * Shows a message with cancel and confirm buttons and reports the user's choice through
 * ConfirmCallback. The constructor's canCancel decides whether the back key may close the dialog,
 * and a back-key cancel reports onCancel just as the cancel button does.
 */
package com.dalterio.module.common;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.view.dialog.BaseDialog;

/**
 * 确认框
 */
public class ConfirmDialog extends BaseDialog<ConfirmDialog> {

    private RelativeLayout contentLayout;
    private TextView messageText;
    private Button cancelButton, confirmButton;
    /**
     * Whether the back key may close the dialog; applied in onCreateView.
     */
    private boolean cancelable = false;
    private String message;
    private ConfirmCallback callback;

    public interface ConfirmCallback {
        void onCancel();

        void onConfirm();
    }

    public ConfirmDialog(Context context, String message, boolean canCancel, ConfirmCallback callback) {
        super(context, false);
        this.message = message;
        this.cancelable = canCancel;
        this.callback = callback;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId("rsdk_common_confirm_layout", mContext), null);
        contentLayout = view.findViewById(ResourceUtil.getViewId("rsdk_common_cl_content_ly", mContext));
        messageText = view.findViewById(ResourceUtil.getViewId("rsdk_common_cl_tv", mContext));
        cancelButton = view.findViewById(ResourceUtil.getViewId("rsdk_common_cl_cancel_btn", mContext));
        confirmButton = view.findViewById(ResourceUtil.getViewId("rsdk_common_cl_confirm_btn", mContext));

        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
        // Runs only when the dialog is cancelled, for example by the back key when canCancel was
        // true, since outside taps are turned off.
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
        // An empty or null message keeps whatever text the layout gives the view.
        if (!TextUtils.isEmpty(message))
            messageText.setText(message);
        // Reports before dismissing. dismiss does not run the cancel listener, so onCancel fires
        // once per click.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null)
                    callback.onCancel();
                dismiss();
            }
        });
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
