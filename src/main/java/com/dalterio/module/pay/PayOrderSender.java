/*
 * Builds the create-order request from OrderInfo together with device, session and app-version
 * fields, and posts it to the create-order endpoint. The result goes to the given callback. The
 * order fields are mapped to the server's parameter names. The two H5 values are packed into a
 * JSON string under order_ext, then the common parameters are added to the same map before
 * posting.
 */
package com.dalterio.module.pay;

import android.content.Context;

import com.dalterio.framework.config.AppPrefs;
import com.dalterio.framework.config.EndpointConfig;
import com.dalterio.framework.device.DeviceIdStore;
import com.dalterio.framework.http.HttpHelper;
import com.dalterio.framework.http.JsonHttpCallback;
import com.dalterio.framework.http.RequestParams;
import com.dalterio.module.api.AccountConfig;
import com.dalterio.open.common.AppUtils;
import com.dalterio.sdk.model.OrderInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOrderSender {

    public static void sendOrder(Context context, OrderInfo orderInfo, JsonHttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // The access token is read from the static AccountConfig at call time, so it must be set
        // before an order is sent.
        params.put("device_id", DeviceIdStore.getInstance().getDeviceId(context));
        params.put("access_token", AccountConfig.accessToken);
        params.put("order_money", orderInfo.getMoney());
        params.put("app_order_no", orderInfo.getOrderNo());
        params.put("role_name", orderInfo.getRoleName());
        params.put("role_level", orderInfo.getRoleLevel());
        params.put("role_id", orderInfo.getRoleId());
        params.put("sid", orderInfo.getServerId());
        params.put("sname", orderInfo.getServerName());
        params.put("app_subject", orderInfo.getOrderName());
        params.put("app_ext", orderInfo.getOrderExt());

        params.put("sdk_ver", AppPrefs.getSdkVersion(context));
        params.put("os", "android");
        params.put("app_ver", AppUtils.getAppVersionName(context));

        // If building order_ext fails, the error is reported through onBusinessError with
        // PARSE_ERROR_CODE and no request is sent.
        try {
            JSONObject extJson = new JSONObject();

            extJson.put("h5_rand",orderInfo.getH5Rand());
            extJson.put("h5_access_token",orderInfo.getH5AccessToken());

            params.put("order_ext",extJson.toString());

        } catch (JSONException e) {
            e.printStackTrace();
            callback.onBusinessError(JsonHttpCallback.PARSE_ERROR_CODE, e.toString());
            return;
        }

        // buildCommonParams receives this same map after the order fields are in it, so whatever
        // it adds is posted along with them.
        RequestParams.buildCommonParams(context, params);
        HttpHelper.post(EndpointConfig.createOrderUrl, params, callback);
    }
}
