/*
 * Picks one of three exit confirmation dialogs from the static DisplayConfig settings, shows it,
 * and reports the player's choice to one RSActionCallback. show stores the callback in a field,
 * then opens the promo-banner dialog, the game-recommendation dialog or the platform AlertDialog.
 * Each dialog reaches that field through an ExitListener or through button listeners, and only at
 * click time. Confirming calls onSuccess with an empty Bundle; declining or cancelling calls
 * onCancel with a fixed message. A second show call before the first dialog closes replaces the
 * field, so the earlier dialog then reports to the newer callback.
 */
package com.dalterio.module.exit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalterio.framework.callback.RSActionCallback;
import com.dalterio.framework.view.dialog.BounceEnter.BounceBottomEnter;
import com.dalterio.framework.view.dialog.ZoomExit.ZoomOutExit;
import com.dalterio.module.promo.config.DisplayConfig;

public class ExitManager {

    /**
     * Shared by all three dialog paths; it is overwritten on each show call and read only when a
     * button is pressed or a dialog is cancelled.
     */
    private RSActionCallback callback;
    private Context context;

    public ExitManager(Context context) {
        this.context = context;
    }

    /**
     * The callback is stored before any branch because every dialog's buttons read it later. A
     * displayType other than "normal" or "game" shows the default dialog.
     */
    public void show(RSActionCallback callback) {
        this.callback = callback;
        //没有展示类型时使用默认的退出框
        if (TextUtils.isEmpty(DisplayConfig.displayType)) {
            showDefaultDialog();
            return;
        }
        if (DisplayConfig.displayType.equals("normal")) {
            // The normal dialog reads promoItems at indexes 0 to 2, so a shorter list gets the
            // default dialog.
            if (!TextUtils.isEmpty(DisplayConfig.imageUrl)
                    && !TextUtils.isEmpty(DisplayConfig.linkUrl)
                    && DisplayConfig.promoItems != null && DisplayConfig.promoItems.size() >= 3) {
                showNormalDialog();
            } else {
                showDefaultDialog();
            }
        } else if (DisplayConfig.displayType.equals("game")) {
            // The recommend dialog reads gameItems at indexes 0, 1 and 2, so a shorter list gets
            // the default dialog.
            if (DisplayConfig.gameItems != null && DisplayConfig.gameItems.size() >= 3) {
                showRecommendDialog();
            } else {
                showDefaultDialog();
            }
        } else {
            showDefaultDialog();
        }
    }

    //显示常规的退出框
    private void showNormalDialog() {
        NormalExitDialog normalDialog = new NormalExitDialog(context, new ExitListener() {
            @Override
            public void onExit() {
                // An exit choice is reported as success with an empty Bundle that carries no data.
                callback.onSuccess(new Bundle());
            }

            @Override
            public void onContinue() {
                // Both the continue button and a cancelled custom dialog arrive here, so the
                // caller cannot tell them apart.
                callback.onCancel("取消退出！");
            }
        });
        // The dialog bounces in from the bottom, zooms out on dismissal and dims the screen behind
        // it.
        normalDialog.showAnim(new BounceBottomEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(true)
                .show();
    }

    private void showRecommendDialog() {
        RecommendExitDialog recommendDialog = new RecommendExitDialog(context, new ExitListener() {
            @Override
            public void onExit() {
                callback.onSuccess(new Bundle());
            }

            @Override
            public void onContinue() {
                callback.onCancel("取消退出！");
            }
        });
        recommendDialog.showAnim(new BounceBottomEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(true)
                .show();
    }

    //手机默认的退出框
    private void showDefaultDialog() {
        // Every way of closing this dialog except the positive button ends in onCancel: the
        // negative button reports it directly, and a back-key cancel, allowed by
        // setCancelable(true), reports it through the OnCancelListener.
        new AlertDialog.Builder(context)
                .setMessage("您确定要退出游戏吗？")
                .setCancelable(true)
                .setPositiveButton("是的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onSuccess(new Bundle());
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel("取消退出！");
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onCancel("取消退出！");
                    }
                }).show();
    }

    public void reset() {
        //暂时没用
    }


    /**
     * The contract between the manager and its two custom dialogs: onExit for leaving the game,
     * onContinue for staying, including cancellation.
     */
    public interface ExitListener {

        void onExit();

        void onContinue();
    }
}
