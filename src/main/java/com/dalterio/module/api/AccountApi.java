/*
 * Sends every account-related request to the server. Each static method builds a new HashMap of
 * form fields from its arguments and from stored values: the device id from DeviceIdStore, and the
 * SDK version, access token or encrypt key from AppPrefs. It then calls
 * RequestParams.buildCommonParams on the finished map and passes the map to HttpHelper with one
 * EndpointConfig URL and the caller's JsonHttpCallback. Every method returns void, so a response
 * reaches the caller only through onBusinessSuccess or onBusinessError. Only queryBind uses GET;
 * all the others POST, and no state is kept between calls.
 */
package com.dalterio.module.api;

import android.content.Context;
import android.text.TextUtils;

import com.dalterio.framework.config.AppPrefs;
import com.dalterio.framework.config.EndpointConfig;
import com.dalterio.framework.device.DeviceIdStore;
import com.dalterio.framework.http.HttpHelper;
import com.dalterio.framework.http.JsonHttpCallback;
import com.dalterio.framework.http.RequestParams;
import com.dalterio.framework.util.CryptoUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and no fields, so callers use it without creating an instance.
 */
public class AccountApi {

    /**
     * Sends the access token the caller supplies. The bind, unbind and check calls further down
     * read the token from AppPrefs themselves instead.
     */
    public static void submitActiveCode(final Context context, JsonHttpCallback callback, String codeId, String activeCode, String accessToken) {
        HashMap<String, String> params = new HashMap<>();
        params.put("code_id", codeId);
        params.put("active_code", activeCode);
        params.put("access_token", accessToken);
        // buildCommonParams is called only after every field specific to this method has been put,
        // so it receives the complete map right before the post.
        RequestParams.buildCommonParams(context, params);
        HttpHelper.post(EndpointConfig.activeUrl, params, callback);
    }

    /**
     * Sends the same fields as submitActiveCode without active_code, and posts to checkActiveUrl
     * instead of activeUrl.
     */
    public static void submitCodeId(final Context context, JsonHttpCallback callback, String codeId, String accessToken) {
        HashMap<String, String> params = new HashMap<>();
        params.put("code_id", codeId);
        params.put("access_token", accessToken);
        RequestParams.buildCommonParams(context, params);
        HttpHelper.post(EndpointConfig.checkActiveUrl, params, callback);
    }

    /**
     * u_info is forwarded unchanged; the presenters pass the output of
     * AccountCache.encryptCredentials. The device id and SDK version are looked up at call time,
     * not passed in.
     */
    public static void submitLogin(final Context context, JsonHttpCallback callback, String u_info, String loginTime) {
        HashMap<String, String> params = new HashMap<>();
        String id = DeviceIdStore.getInstance().getDeviceId(context);
        params.put("device_id", id);
        params.put("u_info", u_info);
        params.put("login_time", loginTime);
        String version = AppPrefs.getSdkVersion(context);
        params.put("sdk_ver", version);
        RequestParams.buildCommonParams(context, params);
        HttpHelper.post(EndpointConfig.loginUrl, params, callback);
    }

    /**
     * No access token is sent. All five parameters after callback are Strings, so only their order
     * decides which form field each one fills.
     */
    public static void submitThirdPartyLogin(Context context, JsonHttpCallback callback, String loginTime, String bindV, String bindVinfo, String bindType) {
        HashMap<String, String> params = new HashMap<String, String>();
        String id = DeviceIdStore.getInstance().getDeviceId(context);
        params.put("device_id", id);
        params.put("login_time", loginTime);
        params.put("bind_v", bindV);
        params.put("bind_vinfo", bindVinfo);
        params.put("bind_type", bindType);
        String version = AppPrefs.getSdkVersion(context);
        params.put("sdk_ver", version);
        RequestParams.buildCommonParams(context, params);
        HttpHelper.post(EndpointConfig.thirdLoginUrl, params, callback);
    }

    /**
     * The access token is read from AppPrefs at call time, so the request uses whatever session is
     * stored at that moment.
     */
    public static void submitThirdPartyBind(Context context, JsonHttpCallback callback, String bindV, String bindVinfo, String bindType) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bind_v", bindV);
        params.put("bind_vinfo", bindVinfo);
        params.put("bind_type", bindType);
        params.put("access_token", AppPrefs.getAccessToken(context));
        RequestParams.buildCommonParams(context, params);
        HttpHelper.post(EndpointConfig.thirdBindUrl, params, callback);
    }

    /**
     * Like submitThirdPartyBind, but without bind_vinfo, and it posts to thirdUnbindUrl.
     */
    public static void submitThirdPartyUnbind(Context context, JsonHttpCallback callback, String bindV, String bindType) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bind_v", bindV);
        params.put("bind_type", bindType);
        params.put("access_token", AppPrefs.getAccessToken(context));
        RequestParams.buildCommonParams(context, params);
        HttpHelper.post(EndpointConfig.thirdUnbindUrl, params, callback);
    }

    /**
     * The only field sent is the stored access token, plus whatever buildCommonParams contributes.
     */
    public static void checkEmptyPassword(final Context context, JsonHttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppPrefs.getAccessToken(context));
        RequestParams.buildCommonParams(context, params);
        HttpHelper.post(EndpointConfig.checkEmptyPwdUrl, params, callback);
    }

    /**
     * Serializes {"vname": AccountConfig.vname} to a JSON string, encrypts it with the key from
     * AppPrefs.getEncryptKey, and sends the result as u_info.
     */
    public static void fetchThirdPartyBindInfo(final Context context, JsonHttpCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("vname", AccountConfig.vname);
            String entity = jsonObject.toString();
            HashMap<String, String> params = new HashMap<>();
            String token = AppPrefs.getEncryptKey(context);
            String u_info = CryptoUtil.encrypt(entity, token);
            params.put("u_info", u_info);
            RequestParams.buildCommonParams(context, params);
            HttpHelper.post(EndpointConfig.thirdBindInfoUrl, params, callback);
        } catch (JSONException e) {
            // A JSONException leaves this method unchecked through sneakyThrow, and in that case
            // no request is sent.
            throw sneakyThrow(e);
        }
    }

    /**
     * The only GET in this class. Only vname and type are added here, with no device id and no
     * token.
     */
    public static void queryBind(final Context context, String vname, String type, JsonHttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("vname", vname);
        params.put("type", type);
        RequestParams.buildCommonParams(context, params);
        HttpHelper.get(EndpointConfig.queryBindUrl, params, callback);
    }

    /**
     * access_token is optional here. A null or "" value fails TextUtils.isEmpty and the key is
     * left out. FindPasswordPresenter and RegisterPresenter pass null, so their requests carry
     * only device_id, mobile and type.
     */
    public static void submitMobileCode(final Context context, JsonHttpCallback callback, String mobile, String type, String accessToken) {
        HashMap<String, String> params = new HashMap<>();

        String id = DeviceIdStore.getInstance().getDeviceId(context);
        params.put("device_id", id);
        params.put("mobile", mobile);
        params.put("type", type);

        if (!TextUtils.isEmpty(accessToken)) {
            params.put("access_token", accessToken);
        }
        RequestParams.buildCommonParams(context, params);
        HttpHelper.post(EndpointConfig.mobileVcodeUrl, params, callback);
    }

    /**
     * Works like submitMobileCode, with the same optional access_token rule, but sends email and
     * posts to emailVcodeUrl.
     */
    public static void submitEmailCode(Context context, JsonHttpCallback callback, String email, String type, String accessToken) {
        HashMap<String, String> params = new HashMap<>();

        String id = DeviceIdStore.getInstance().getDeviceId(context);
        params.put("device_id", id);
        params.put("email", email);
        params.put("type", type);

        if (!TextUtils.isEmpty(accessToken)) {
            params.put("access_token", accessToken);
        }
        RequestParams.buildCommonParams(context, params);
        HttpHelper.post(EndpointConfig.emailVcodeUrl, params, callback);
    }

    /**
     * call_id and call_pos are the same "100" on every call. The last argument is posted as
     * login_time exactly as the caller gives it.
     */
    public static void submitPhoneRegister(final Context context, JsonHttpCallback callback, String u_info, String vcode, String login_time) {
        HashMap<String, String> params = new HashMap<>();
        String id = DeviceIdStore.getInstance().getDeviceId(context);
        params.put("device_id", id);
        params.put("u_info", u_info);
        params.put("vcode", vcode);
        params.put("call_id", "100");
        params.put("call_pos", "100");
        params.put("login_time", login_time);
        String version = AppPrefs.getSdkVersion(context);
        params.put("sdk_ver", version);

        RequestParams.buildCommonParams(context, params);
        HttpHelper.post(EndpointConfig.mobileRegUrl, params, callback);
    }

    /**
     * Identifies the request only by device_id.
     */
    public static void fetchDeviceAccount(final Context context, JsonHttpCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        String id = DeviceIdStore.getInstance().getDeviceId(context);
        map.put("device_id", id);
        RequestParams.buildCommonParams(context, map);
        HttpHelper.post(EndpointConfig.getAccountUrl, map, callback);
    }

    /**
     * Sends the same fields as submitLogin but posts to accountRegUrl.
     */
    public static void submitAccountRegister(Context context, JsonHttpCallback callback, String u_info, String login_time) {
        HashMap<String, String> params = new HashMap<>();
        String id = DeviceIdStore.getInstance().getDeviceId(context);
        params.put("device_id", id);
        params.put("u_info", u_info);
        params.put("login_time", login_time);
        String version = AppPrefs.getSdkVersion(context);
        params.put("sdk_ver", version);
        RequestParams.buildCommonParams(context, params);
        HttpHelper.post(EndpointConfig.accountRegUrl, params, callback);
    }

    /**
     * Sends no credentials; the request carries only device_id, login_time and sdk_ver.
     */
    public static void submitVisitorRegister(Context context, JsonHttpCallback callback, String login_time) {
        HashMap<String, String> params = new HashMap<>();
        String id = DeviceIdStore.getInstance().getDeviceId(context);
        params.put("device_id", id);
        params.put("login_time", login_time);
        String version = AppPrefs.getSdkVersion(context);
        params.put("sdk_ver", version);
        RequestParams.buildCommonParams(context, params);
        HttpHelper.post(EndpointConfig.visitorRegUrl, params, callback);
    }

    /**
     * u_info is sent unchanged; AccountInfoPresenter passes the result of
     * AccountCache.encryptVname.
     */
    public static void fetchBindInfo(Context context, JsonHttpCallback callback, String u_info) {
        HashMap<String, String> params = new HashMap<>();
        params.put("u_info", u_info);
        RequestParams.buildCommonParams(context, params);
        HttpHelper.post(EndpointConfig.bindInfoUrl, params, callback);
    }

    /**
     * Posts the caller's f_token next to the newly encrypted credentials in u_info.
     */
    public static void submitPasswordReset(Context context, JsonHttpCallback callback, String u_info, String f_token) {
        HashMap<String, String> params = new HashMap<>();
        params.put("u_info", u_info);
        params.put("f_token", f_token);
        RequestParams.buildCommonParams(context, params);
        HttpHelper.post(EndpointConfig.findPwdUrl, params, callback);
    }

    /**
     * type and call_pos are fixed, and call_id follows accountType. "mobile" gives "100" and
     * "email" gives "600". Any other value leaves call_id out, and a null accountType throws
     * NullPointerException before any request is sent.
     */
    public static void submitFindPassword(Context context, JsonHttpCallback callback, String vcode, String accountType, String u_info) {
        HashMap<String, String> params = new HashMap<>();
        params.put("vcode", vcode);
        params.put("type", "findpwd");
        params.put("call_pos", "101");
        if (accountType.equals("mobile")) {
            params.put("call_id", "100");
        }
        if (accountType.equals("email")) {
            params.put("call_id", "600");
        }
        params.put("u_info", u_info);
        RequestParams.buildCommonParams(context, params);
        HttpHelper.post(EndpointConfig.checkVcodeUrl, params, callback);
    }

    /**
     * Posts only the stored access token to identifyReportUrl.
     */
    public static void fetchSecurityInfo(final Context context, JsonHttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppPrefs.getAccessToken(context));
        RequestParams.buildCommonParams(context, params);
        HttpHelper.post(EndpointConfig.identifyReportUrl, params, callback);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception object is thrown
        // unchanged. At the call site T is inferred as an unchecked type. The RuntimeException
        // return type lets callers write "throw sneakyThrow(e)", so the compiler sees that branch
        // end.
        throw (T) thrown;
    }
}
