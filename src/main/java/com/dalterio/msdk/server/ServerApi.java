/*
 * Builds parameter maps for four server calls: init, channel login, order creation and role
 * submission. Each method fills a HashMap with its own values plus the device id from
 * DeviceIdStore, passes it through RequestParams.buildCommonParams, and sends it with HttpHelper,
 * which reports to the caller's RSHttpCallback. postInit and postPay read the SDK version from
 * AppPrefs, so MAppConfig.initConfig must have stored it first, and postPay also needs an access
 * token already stored in AppPrefs.
 */
package com.dalterio.msdk.server;

import android.content.Context;

import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.config.AppPrefs;
import com.dalterio.framework.config.EndpointConfig;
import com.dalterio.framework.device.DeviceIdStore;
import com.dalterio.framework.http.HttpHelper;
import com.dalterio.framework.http.RequestParams;
import com.dalterio.msdk.model.constant.MsdkConstant;
import com.dalterio.open.common.AppUtils;

import java.util.HashMap;

/**
 * @Description HTTP服务请求
 */
public class ServerApi {

    /**
     * Sent as a GET to a fixed URL, while the other calls take their URLs from EndpointConfig.
     * app_vercode turns the version code into a string, so 52 becomes "52".
     */
    public static void postInit(Context context, RSHttpCallback httpCallBack) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mac", DeviceIdStore.getInstance().getMac(context));
        params.put("imei", DeviceIdStore.getInstance().getImei(context));
        params.put("sdk_ver", AppPrefs.getSdkVersion(context));
        params.put("app_ver", AppUtils.getAppVersionName(context));
        params.put("app_vercode", AppUtils.getAppVersionCode(context) + "");
        params.put("device_id", DeviceIdStore.getInstance().getDeviceId(context));
        HttpHelper.get("https://sdk.example/sdk/v1/Init/_do", RequestParams.buildCommonParams(context,
                params), httpCallBack);
    }

    /**
     * The token is forwarded unchanged as cch_login_data.
     */
    public static void postLogin(final Context activity, String token, RSHttpCallback httpCallBack) {
        HashMap<String, String> params = new HashMap<>();
        params.put("cch_login_data", token);
        params.put("device_id", DeviceIdStore.getInstance().getDeviceId(activity));
        HttpHelper.post(EndpointConfig.channelLoginUrl,
                RequestParams.buildCommonParams(activity, params), httpCallBack);
    }

    /**
     * orderParams must be non-null; each missing key puts a null value into the map, which HashMap
     * allows. data is sent as cch_pay_data.
     */
    public static void postPay(final Context context, HashMap<String, String> orderParams, String data, RSHttpCallback httpCallBack) {
        HashMap<String, String> params = new HashMap<>();
        params.put("order_money", orderParams.get(MsdkConstant.PAY_MONEY));
        params.put("app_order_no", orderParams.get(MsdkConstant.PAY_ORDER_NO));
        params.put("app_subject", orderParams.get(MsdkConstant.PAY_ORDER_NAME));
        params.put("app_ext", orderParams.get(MsdkConstant.PAY_ORDER_EXTRA));
        params.put("role_id", orderParams.get(MsdkConstant.PAY_ROLE_ID));
        params.put("role_name", orderParams.get(MsdkConstant.PAY_ROLE_NAME));
        params.put("role_level", orderParams.get(MsdkConstant.PAY_ROLE_LEVEL));
        params.put("sid", orderParams.get(MsdkConstant.PAY_SERVER_ID));
        params.put("sname", orderParams.get(MsdkConstant.PAY_SERVER_NAME));
        // Read from AppPrefs at call time, not taken from the game's order map.
        params.put("access_token", AppPrefs.getAccessToken(context));
        params.put("cch_pay_data", data);
        params.put("sdk_ver", AppPrefs.getSdkVersion(context));
        params.put("os", MsdkConstant.SDK_OS);
        params.put("device_id", DeviceIdStore.getInstance().getDeviceId(context));
        params.put("app_ver", AppUtils.getAppVersionName(context));
        HttpHelper.post(EndpointConfig.channelCreateOrderUrl,
                RequestParams.buildCommonParams(context, params), httpCallBack);
    }

    /**
     * A GET to roleCreateTimeUrl carrying only role name, server id and device id beside the
     * common parameters.
     */
    public static void postRoleSubmit(Context context, String serverId, String roleName, RSHttpCallback httpCallBack) {
        HashMap<String, String> params = new HashMap<>();
        params.put("role_name", roleName);
        params.put("sid", serverId);
        params.put("device_id", DeviceIdStore.getInstance().getDeviceId(context));
        HttpHelper.get(EndpointConfig.roleCreateTimeUrl, RequestParams.buildCommonParams(context,
                params), httpCallBack);
    }

}
