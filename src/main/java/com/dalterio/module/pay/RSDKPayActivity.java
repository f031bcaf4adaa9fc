/*
 * Runs a UnionPay payment in its own activity and reports the outcome to the static callback. The
 * caller puts the pay type, data and source in the Intent extras and sets callback before starting
 * the activity, as PayDialog does. onCreate checks the extras and starts the SDK, and the SDK's
 * result returns through onActivityResult as the pay_result extra. The callback is told only when
 * the source is GAME_PAY_SOURCE, and onDestroy clears it.
 */
package com.dalterio.module.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalterio.framework.callback.RSActionCallback;
import com.unionpay.UPPayAssistEx;

public class RSDKPayActivity extends Activity {
    /**
     * Return codes from UPPayAssistEx.startPay that lead to the install prompt. Any other return
     * is left for onActivityResult.
     */
    private static final int PLUGIN_MISSING_CODE = -1;
    private static final int PLUGIN_OUTDATED_CODE = 2;

    public static final String PAY_TYPE_KEY = "payType";
    public static final String PAY_DATA_KEY = "payData";
    public static final String PAY_DATA_EXT_KEY = "payDataExt";
    public static final String PAY_SOURCE_KEY = "pay_source";

    public static final String UPOP_PAY_TYPE = "upopPay";
    public static final String GAME_PAY_SOURCE = "game_pay";
    public static final String RS_PAY_SOURCE = "rs_pay";

    private String payType;
    private String payData;
    private String payDataExt;
    private String paySource;

    /**
     * Static because a callback cannot be passed in an Intent. It is one shared slot, so each
     * start overwrites the callback of the previous one.
     */
    public static RSActionCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();

        payType = bundle.getString(PAY_TYPE_KEY);
        payData = bundle.getString(PAY_DATA_KEY);
        payDataExt = bundle.getString(PAY_DATA_EXT_KEY);
        paySource = bundle.getString(PAY_SOURCE_KEY);

        // Without a type or data, failure is reported (for game pay only) and the activity closes
        // without starting a payment.
        if (TextUtils.isEmpty(payType) || TextUtils.isEmpty(payData)) {
            if (paySource.equals(GAME_PAY_SOURCE) && callback != null) {
                callback.onFailed("支付参数不正确！");
            }
            finish();
            return;
        }

        // Only UPOP_PAY_TYPE starts a payment.
        switch (payType) {
            case UPOP_PAY_TYPE:
                startUnionPay(payData);
                break;
        }

    }

    //启动支付
    private void startUnionPay(String tn) {
        // payData from the extras is passed to the SDK as the transaction number tn.
        int ret = UPPayAssistEx.startPay(this, null, null, tn, "00");
        if (ret == PLUGIN_OUTDATED_CODE || ret == PLUGIN_MISSING_CODE) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
            builder.setCancelable(false);

            // The negative button, labelled confirm, starts the plugin install. The positive
            // button, labelled cancel, only closes. Both report the same failure and finish,
            // because installing the plugin does not resume this payment.
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UPPayAssistEx.installUPPayPlugin(RSDKPayActivity.this);
                    if (paySource.equals(GAME_PAY_SOURCE) && callback != null) {
                        callback.onFailed("支付失败，需安装银联支付插件！");
                    }
                    dialog.dismiss();
                    finish();
                }
            });

            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (paySource.equals(GAME_PAY_SOURCE) && callback != null) {
                        callback.onFailed("支付失败，需安装银联支付插件！");
                    }
                    dialog.dismiss();
                    finish();
                }
            });
            builder.create().show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A missing result Intent is treated as a failed UnionPay payment.
        if (data == null) {
            if (paySource.equals(GAME_PAY_SOURCE) && callback != null) {
                callback.onFailed("银联支付失败！");
            }
            finish();
            return;
        }

        Bundle extras = data.getExtras();

        if (extras != null) {
            if (UPOP_PAY_TYPE.equals(payType)) {
              String result=  extras.getString("pay_result");

              // pay_result is matched without regard to case: success gives onSuccess with an
              // empty Bundle, fail gives onFailed, and cancel gives onCancel. Each of these
              // finishes the activity.
              if ("success".equalsIgnoreCase(result)){
                  if (paySource.equals(GAME_PAY_SOURCE) && callback != null) {
                      callback.onSuccess(new Bundle());
                  }
                  finish();
              } else if ("fail".equalsIgnoreCase(result)){
                  if (paySource.equals(GAME_PAY_SOURCE) && callback != null) {
                      callback.onFailed("银联支付失败！");
                  }
                  finish();
              }else if ("cancel".equalsIgnoreCase(result)){
                  if (paySource.equals(GAME_PAY_SOURCE) && callback != null) {
                      callback.onCancel("银联支付取消！");
                  }
                  finish();
              }
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field on destroy stops the static slot from holding on to the caller's
        // callback after this activity ends.
        callback = null;
    }
}
