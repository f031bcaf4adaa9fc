/*
 * Starts payments and opens PayDialog with a URL built from trade data. There are two entry
 * points. startServerPay is static: it takes a ready trade JSON and a URL and opens a dialog
 * directly. startPay runs on the singleton: it first creates an order through PayOrderSender, then
 * builds the dialog from the trade_data object in the server's reply. Both flatten a JSON object
 * into string parameters, add session and device fields, and append them to a URL. The singleton
 * keeps the callback from the latest startPay and the dialog it opened, so a newer payment
 * replaces the older dialog.
 */
package com.dalterio.module.pay;

import android.app.Activity;

import com.dalterio.framework.callback.RSActionCallback;
import com.dalterio.framework.config.EndpointConfig;
import com.dalterio.framework.device.DeviceIdStore;
import com.dalterio.framework.util.BrowserLauncher;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonHttpCallback;
import com.dalterio.framework.http.RequestParams;
import com.dalterio.framework.config.AppPrefs;
import com.dalterio.framework.view.dialog.BounceEnter.BounceBottomEnter;
import com.dalterio.framework.view.dialog.ZoomExit.ZoomOutExit;
import com.dalterio.module.api.AccountConfig;
import com.dalterio.module.common.IdVerifyDialog;
import com.dalterio.module.common.TipsDialog;
import com.dalterio.sdk.SdkCore;
import com.dalterio.sdk.model.OrderInfo;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class PayManager {
    /**
     * Created lazily. createInstance takes the class lock, so concurrent first calls still end up
     * sharing one instance.
     */
    private static PayManager instance;
    private PayDialog payDialog;
    private RSActionCallback callback;

    private PayManager() {
    }

    private static PayManager createInstance() {
        synchronized (PayManager.class) {
            if (instance == null) {
                instance = new PayManager();
            }
        }
        return instance;
    }

    public static PayManager getInstance() {
        return instance == null ? createInstance() : instance;
    }

    /**
     * Stateless: it neither uses nor sets the singleton's callback or dialog, so showPayDialog
     * never dismisses a dialog opened here. A parse failure reports onFailed and returns before
     * any dialog opens.
     */
    public static void startServerPay(Activity activity, String url, String tradeJson, RSActionCallback callback) {

        HashMap<String, String> tradeData = new HashMap<>();

        try {
            JSONObject json = new JSONObject(tradeJson);
            Iterator<String> it = json.keys();

            while (it.hasNext()) {
                String key = it.next();
                if (json.has(key)) {
                    // Each value is converted with getString. For example, {"amount":6} yields the
                    // entry amount="6".
                    tradeData.put(key, json.getString(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailed("server pay data parse exception!");
            return;
        }

        // These four keys are put after the trade fields, so they overwrite any same-named key
        // that came from tradeJson.
        tradeData.put("m_ext", "SwitchPay");
        // The token here comes from AppPrefs, whereas showPayDialog uses
        // AccountConfig.accessToken.
        tradeData.put("access_token", AppPrefs.getAccessToken(activity));
        tradeData.put("md_id", AppPrefs.getMdId(activity));
        tradeData.put("device_id", DeviceIdStore.getInstance().getDeviceId(activity));

        String payUrl = RequestParams.appendQuery(url, tradeData);

        PayDialog payDialog = new PayDialog(activity, payUrl, callback);
        payDialog.show();
    }

    public void startPay(final Activity activity, OrderInfo payParams, RSActionCallback callback) {
        // Stored before the request starts, because the response handlers read this field rather
        // than the argument. A later startPay or clearCallback made before the response arrives
        // changes which callback gets the outcome.
        this.callback = callback;
        requestOrder(activity, payParams);
    }

    private void requestOrder(final Activity activity, OrderInfo order) {
        PayOrderSender.sendOrder(activity, order, new JsonHttpCallback() {
            @Override
            public void onBusinessSuccess(ApiResponse response) {
                // On success, the raw data string of the response becomes the source of the
                // dialog's URL.
                showPayDialog(activity, response.data);
            }

            @Override
            public void onBusinessError(int code, final String message) {
                // For code 5014, the server's message is shown with a cancel button and a
                // go-to-bind button. Both buttons report failure with that message, and confirming
                // also opens the bind view. The order is not retried.
                if (code == 5014) {

                    String cancelTxt = activity.getString(ResourceUtil.getStringId("rsdk_common_cancel", activity));
                    String confirmTxt = activity.getString(ResourceUtil.getStringId("rsdk_common_goto_bind", activity));

                    BrowserLauncher.showTipsDialog(activity, true, message, cancelTxt, confirmTxt, new TipsDialog.TipsCallback() {
                        @Override
                        public void onConfirm() {

                            SdkCore.getInstance().openBindView();
                            callback.onFailed(message);
                        }

                        @Override
                        public void onCancel() {

                            callback.onFailed(message);
                        }
                    });

                } else if (code == -5014) {

                    // For code -5014, the server message is replaced by a local string resource.
                    // Confirming opens IdVerifyDialog, and both buttons report failure with the
                    // local text.
                    String cancelTxt = activity.getString(ResourceUtil.getStringId("rsdk_common_next_time", activity));
                    String confirmTxt = activity.getString(ResourceUtil.getStringId("rsdk_common_goto_verify", activity));

                    String msg=activity.getString(ResourceUtil.getStringId("rsdk_common_not_verify_pay_tips", activity));

                    BrowserLauncher.showTipsDialog(activity, true, msg, cancelTxt, confirmTxt, new TipsDialog.TipsCallback() {
                        @Override
                        public void onConfirm() {

                            (new IdVerifyDialog(activity, false, new IdVerifyDialog.IdVerifyCallback() {
                                @Override
                                public void onCancelled() {

                                }
                            }))
                                    .showAnim(new BounceBottomEnter())
                                    .dismissAnim(new ZoomOutExit())
                                    .dimEnabled(true)
                                    .show();

                            callback.onFailed(msg);
                        }

                        @Override
                        public void onCancel() {

                            callback.onFailed(msg);
                        }
                    });

                } else {
                    // Every other error code is reported as a failure carrying the server's
                    // message.
                    callback.onFailed(message);
                }
            }
        });
    }

    /**
     * param must be a JSON object holding a trade_data object. If it is missing or not JSON, the
     * exception becomes onFailed and no dialog opens.
     */
    private void showPayDialog(Activity activity, String param) {

        HashMap<String, String> tradeData = new HashMap<>();

        try {

            JSONObject data = new JSONObject(param);
            JSONObject json = data.getJSONObject("trade_data");
            Iterator<String> it = json.keys();

            while (it.hasNext()) {
                String key = it.next();
                if (json.has(key)) {
                    tradeData.put(key, json.getString(key));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailed("server pay data parse exception!");
            return;
        }

        tradeData.put("m_ext", "RaStarPay");
        tradeData.put("access_token", AccountConfig.accessToken);
        tradeData.put("md_id", AppPrefs.getMdId(activity));
        tradeData.put("device_id", DeviceIdStore.getInstance().getDeviceId(activity));

        // Unlike startServerPay, the base URL here is fixed by EndpointConfig rather than supplied
        // by the caller.
        String payUrl = RequestParams.appendQuery(EndpointConfig.payHomePageUrl, tradeData);

        // Dismisses any dialog left from an earlier startPay before replacing it, so this
        // singleton tracks only one pay dialog at a time.
        if (payDialog != null) {
            if (payDialog.isShowing()) {
                payDialog.dismiss();
            }

            payDialog = null;
        }

        payDialog = new PayDialog(activity, payUrl, callback);
        payDialog.show();
    }

    public void clearCallback() {
        this.callback = null;
    }
}
