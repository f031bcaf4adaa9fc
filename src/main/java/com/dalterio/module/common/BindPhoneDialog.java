/*
 * Shows a two-button prompt inflated from a layout resource found by name. Either button first
 * reports to the optional BindPhoneCallback and then dismisses the dialog. Closing it with the
 * back key or a touch outside notifies no one, because no cancel or dismiss listener is set.
 */
package com.dalterio.module.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.view.dialog.BaseDialog;

public class BindPhoneDialog extends BaseDialog<BindPhoneDialog> {

    /**
     * Optional; while it is null, a button tap only dismisses the dialog.
     */
    private BindPhoneCallback listener;
    private TextView cancelButton;
    private TextView confirmButton;

    public BindPhoneDialog(Context context) {
        super(context, true);
    }

    @Override
    public View onCreateView() {
        View dialogView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId("rsdk_dialog_bind_phone", mContext), null);
        cancelButton = (TextView) dialogView.findViewById(ResourceUtil.getViewId("rsdk_tv_cancel", mContext));
        confirmButton = (TextView) dialogView.findViewById(ResourceUtil.getViewId("rsdk_tv_confirm", mContext));

        setCanceledOnTouchOutside(true);
        setCancelable(true); //设置全局是否可以点击返回键

        return dialogView;
    }

    @Override
    public void setUiBeforeShow() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCancel();
                }
                // Dismiss runs after the callback, so the callback runs while the dialog is still
                // showing.
                BindPhoneDialog.this.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onConfirm();
                }
                BindPhoneDialog.this.dismiss();
            }
        });
    }

    /**
     * Returns this so the call can be chained after the constructor. Passing null is allowed and
     * turns callbacks off.
     */
    public BindPhoneDialog setListener(BindPhoneCallback listener) {
        this.listener = listener;
        return this;
    }

    public interface BindPhoneCallback {
        void onCancel();

        void onConfirm();
    }
}
