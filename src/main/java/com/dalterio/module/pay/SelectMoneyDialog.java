/*
 * Asks the user for a whole-number amount and hands it to a SelectMoneyListener. onCreateView
 * finds the views and sets the cancel behaviour, then setUiBeforeShow wires up the buttons, so
 * setUiBeforeShow relies on the views that onCreateView found. Confirm checks the input and passes
 * it on, while the cancel button and the back key both report onCancelled.
 */
package com.dalterio.module.pay;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalterio.framework.util.BrowserLauncher;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.view.dialog.BaseDialog;

public class SelectMoneyDialog extends BaseDialog<SelectMoneyDialog> {

    private SelectMoneyListener listener;
    private EditText amountInput;
    private Button confirmButton, cancelButton;

    public SelectMoneyDialog(Context context, SelectMoneyListener listener) {

        super(context, true);
        this.listener = listener;
    }

    @Override
    public View onCreateView() {

        View view = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId("rsdk_pay_select_money_layout", mContext), null);

        amountInput = view.findViewById(ResourceUtil.getId("rsdk_pay_sml_input_et", mContext));
        confirmButton = view.findViewById(ResourceUtil.getId("rsdk_pay_sml_confirm_btn", mContext));
        cancelButton = view.findViewById(ResourceUtil.getId("rsdk_pay_sml_cancel_btn", mContext));

        // The back key cancels the dialog and goes through the OnCancelListener below. A touch
        // outside does nothing.
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancelled();
                }
            }
        });

        return view;
    }

    @Override
    public void setUiBeforeShow() {
        // Requests a numeric keyboard. The text is still checked by parseInt on confirm.
        amountInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String amountStr = amountInput.getText().toString().trim();
                int amountInt = 0;

                // Empty text, letters, or a number too large for an int (e.g. "3000000000") all
                // fail here; the dialog shows a tip and stays open.
                try {
                    amountInt = Integer.parseInt(amountStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    BrowserLauncher.showTips(mContext, "请输入正常金额！");
                    return;
                }

                // After parsing, 0 is rejected and anything above 100000 is rejected. For example,
                // "500" passes and "100001" is refused.
                if (amountInt == 0) {
                    BrowserLauncher.showTips(mContext, "当前金额为0！");
                    return;
                }

                if (amountInt > 100000) {
                    BrowserLauncher.showTips(mContext, "当前金额大于十万！");
                    return;
                }

                if (listener != null) {
                    // The trimmed string, not the parsed int, is passed on, so " 050 " reaches the
                    // listener as "050".
                    listener.onConfirm(amountStr);
                }
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss does not run the OnCancelListener, so this button reports onCancelled
                // only once.
                if (listener != null) {
                    listener.onCancelled();
                }
                dismiss();
            }
        });
    }

    public interface SelectMoneyListener {
        void onCancelled();

        void onConfirm(String amount);
    }
}
