/*
 * Shows a debug message in a dialog that the user closes with one of two buttons, each reporting
 * to DebugCallback before it dismisses. updateContent swaps the message and callback so one
 * instance can be reused.
 */
package com.dalterio.module.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.view.dialog.BaseDialog;

/**
 * 调试信息提示框
 */
public class DebugDialog extends BaseDialog<DebugDialog> {

    private String debugMessage;
    private TextView debugText;
    private Button cancelButton, confirmButton;
    private DebugCallback callback;

    public interface DebugCallback {
        void onCancel();

        void onConfirm();
    }

    public DebugDialog(Context context, String debugMessage, DebugCallback callback) {
        super(context, false);
        this.callback = callback;
        this.debugMessage = debugMessage;
    }

    /**
     * Only stores the values. Clicks read callback when they happen, so the new callback applies
     * at once, but debugText changes only the next time setUiBeforeShow runs.
     */
    public void updateContent(String msg, DebugCallback callback) {
        this.debugMessage = msg;
        this.callback = callback;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId("rsdk_common_debug_layout", mContext), null);
        debugText = view.findViewById(ResourceUtil.getViewId("rsdk_common_dl_debug_tv", mContext));
        cancelButton = view.findViewById(ResourceUtil.getViewId("rsdk_common_dl_cancel", mContext));
        confirmButton = view.findViewById(ResourceUtil.getViewId("rsdk_common_dl_confirm", mContext));

        // With the back key and outside taps off and no cancel listener, the two buttons are the
        // only way this code reports to the callback.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        // An empty message keeps the layout's text.
        if (!TextUtils.isEmpty(debugMessage))
            debugText.setText(debugMessage);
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
