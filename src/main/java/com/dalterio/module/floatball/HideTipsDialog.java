/*
 * Asks the user to confirm hiding the floating ball and reports the answer to a Listener as
 * onAccept or onDeny. onCreateView inflates the layout by resource name, stores the three views
 * and routes a back-key cancel to onDeny. setUiBeforeShow then wires the two buttons, so it needs
 * onCreateView to have filled the button fields first. Each button logs its own tracking event
 * before notifying and dismissing, and show logs a display event.
 */
package com.dalterio.module.floatball;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.module.track.Tracker;

public class HideTipsDialog extends BaseDialog<HideTipsDialog> {

    /**
     * May be null; every callback checks it before use.
     */
    private Listener listener;

    private LinearLayout contentLayout;
    private Button cancelButton;
    private Button hideButton;


    public interface Listener {
        void onDeny();
        void onAccept();
    }

    public HideTipsDialog(Context context, Listener listener) {
        super(context, true);
        this.listener = listener;
    }


    @Override
    public View onCreateView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(ResourceUtil.getLayoutId("rsdk_fw_hide_tips_layout", mContext), null);
        contentLayout = view.findViewById(ResourceUtil.getViewId("rsdk_fw_ht_content_ly", mContext));
        cancelButton = view.findViewById(ResourceUtil.getViewId("rsdk_fw_ht_cancel_btn", mContext));
        hideButton = view.findViewById(ResourceUtil.getViewId("rsdk_fw_ht_hide_btn", mContext));
        setCancelable(true);
        // Back key cancels, but a touch outside does not, so the only ways out are the two buttons
        // or back.
        setCanceledOnTouchOutside(false);
        // A back-key cancel reports onDeny without logging the "no" tracking event the cancel
        // button sends.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDeny();
                }
            }
        });
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.trackSDKNodeLog(mContext, "ball_hide_button_no");
                if (listener != null) {
                    listener.onDeny();
                }
                // On Android, dismiss() does not fire the OnCancelListener, so onDeny is reported
                // once, not twice.
                dismiss();
            }
        });
        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.trackSDKNodeLog(mContext, "ball_hide_button_yes");
                if (listener != null) {
                    listener.onAccept();
                }
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Logged only after super.show() returns.
        Tracker.trackSDKNodeLog(mContext, "ball_hide_index");
    }
}
