/*
 * Builds signed request parameters and query URLs for server calls. The common fields (timestamp
 * in seconds plus the app, channel and md ids) come from AppPrefs. The sign is an MD5 over the
 * sorted non-empty values followed by the sign key from AppPrefs, computed before "sign" itself is
 * added. buildCommonParams signs a caller's map, while the URL builders assemble a fresh map and
 * turn it into a query through appendQuery. Reading the device id goes through DeviceIdStore,
 * which also rewrites its stored copies.
 */
package com.dalterio.framework.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dalterio.framework.config.AppPrefs;
import com.dalterio.framework.constants.SdkConstants;
import com.dalterio.framework.device.DeviceIdStore;
import com.dalterio.framework.util.IniReader;
import com.dalterio.module.api.AccountConfig;
import com.dalterio.open.common.AppUtils;
import com.dalterio.open.common.DeviceUtils;
import com.dalterio.open.common.EncryptUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RequestParams {
    /**
     * Changes and returns the caller's map: the four common fields overwrite any entries with the
     * same names, every non-empty value is trimmed, and "sign" is added last. Trimming happens
     * before signing, so the hash covers the same strings that are sent.
     */
    public static HashMap<String, String> buildCommonParams(Context context, HashMap<String, String> params) {
        params.put("tm", (System.currentTimeMillis() / 1000) + "");
        params.put(SdkConstants.APP_ID, AppPrefs.getAppId(context));
        params.put(SdkConstants.CCH_ID, AppPrefs.getChannelId(context));
        params.put(SdkConstants.MD_ID, AppPrefs.getMdId(context));
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!TextUtils.isEmpty(entry.getValue())) {
                // Replacing a value through the current entry is allowed while iterating a
                // HashMap; adding keys inside this loop would not be.
                entry.setValue(entry.getValue().trim());
            }
        }
        return signParams(params, AppPrefs.getSignKey(context));
    }

    // Sign = lowercase MD5 of the non-empty params sorted by key ("k=v&...") followed by the key
    private static HashMap<String, String> signParams(HashMap<String, String> requestParams, String key) {
        if (requestParams == null) {
            return null;
        }

        Set<String> keySet = requestParams.keySet();
        String[] allKeys = new String[keySet.size()];
        int i = 0;

        for (String item : keySet) {
            allKeys[i++] = item;
        }

        // Natural String order compares UTF-16 code units, so uppercase keys sort before lowercase
        // ones and "sid" sorts before "sign".
        Arrays.sort(allKeys);
        StringBuilder paramSB = new StringBuilder();

        for (int j = 0; j < allKeys.length; j++) {
            String tmpKey = allKeys[j];
            String tmpValue = requestParams.get(tmpKey);

            if (!TextUtils.isEmpty(tmpValue)) {
                paramSB.append(tmpKey + "=" + tmpValue + "&");
            }
        }

        // Example: {b="2", a="1", c=""} with key "K" hashes "a=1&b=2&K". The empty c is skipped,
        // and the key follows the last "&" directly.
        paramSB.append(key);
        // If the map already holds a "sign" entry, that entry is hashed too and then replaced.
        String sign = EncryptUtils.encryptMD5ToString(paramSB.toString()).toLowerCase();
        requestParams.put("sign", sign);
        return requestParams;
    }

    /**
     * Builds the same string and hash as signParams but leaves the map unchanged and has no null
     * check, so callers add the returned sign themselves.
     */
    public static String computeSign(HashMap<String, String> requestParams, String key) {
        Set<String> keySet = requestParams.keySet();
        String[] allKeys = new String[keySet.size()];
        int i = 0;

        for (String item : keySet) {
            allKeys[i++] = item;
        }

        Arrays.sort(allKeys);
        StringBuilder paramSB = new StringBuilder();

        for (int j = 0; j < allKeys.length; j++) {
            String tmpKey = allKeys[j];
            String tmpValue = requestParams.get(tmpKey);

            if (!TextUtils.isEmpty(tmpValue)) {
                paramSB.append(tmpKey + "=" + tmpValue + "&");
            }
        }

        paramSB.append(key);
        return EncryptUtils.encryptMD5ToString(paramSB.toString()).toLowerCase();
    }

    /**
     * Values are URL-encoded (UTF-8) and appended in HashMap iteration order, so the server decodes
     * the values that were signed. A null map or an empty map returns the URL unchanged.
     */
    public static String appendQuery(String finalUrl, HashMap<String, String> paramsMap) {
        String queryString = "";

        if (paramsMap != null) {
            StringBuilder sb = new StringBuilder();

            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                // Keys are written unencoded; only the values go through Uri.encode.
                sb.append(entry.getKey() + "=" + Uri.encode(entry.getValue()) + "&");
            }

            queryString = sb.toString();

            // Drops the trailing "&". An empty map leaves "", so no "?" is added.
            if (queryString.lastIndexOf("&") != -1) {
                queryString = queryString.substring(0, queryString.lastIndexOf("&"));
            }
        }

        if (!TextUtils.isEmpty(queryString)) {
            finalUrl += ("?" + queryString);
        }

        return finalUrl;
    }

    /**
     * Reads the token from AccountConfig.accessToken at call time, while buildUrlWithAuth reads it
     * from AppPrefs. Apart from that, the thirteen fields here match the first thirteen there.
     */
    public static String buildFullUrl(Context context, String url) {
        HashMap<String, String> params = new HashMap<>();
        // Unix time in seconds, so 1700000000123 ms gives "1700000000".
        params.put("tm", (System.currentTimeMillis() / 1000) + "");
        params.put(SdkConstants.APP_ID, AppPrefs.getAppId(context));
        params.put(SdkConstants.CCH_ID, AppPrefs.getChannelId(context));
        params.put(SdkConstants.MD_ID, AppPrefs.getMdId(context));
        params.put("device_id", DeviceIdStore.getInstance().getDeviceId(context));
        params.put("access_token", AccountConfig.accessToken);
        params.put("role_id", AppPrefs.getRoleId(context));
        params.put("role_name", AppPrefs.getRoleName(context));
        params.put("role_level", AppPrefs.getRoleLevel(context));
        params.put("sid", AppPrefs.getServerId(context));
        params.put("sname", AppPrefs.getServerName(context));
        params.put("sversion", AppPrefs.getSdkVersion(context));
        params.put("os", SdkConstants.PLATFORM);
        // Computed before "sign" is put, so the sign is not part of its own hash. appendQuery then
        // encodes the same raw values that were signed.
        String sign = computeSign(params, AppPrefs.getSignKey(context));
        params.put("sign", sign);
        return appendQuery(url, params);
    }

    /**
     * Adds the app version, model, manufacturer, OS release and network type on top of
     * buildFullUrl's fields, and all of them are signed.
     */
    public static String buildUrlWithAuth(Context context, String url) {
        HashMap<String, String> params = new HashMap<>();
        params.put("tm", (System.currentTimeMillis() / 1000) + "");
        params.put(SdkConstants.APP_ID, AppPrefs.getAppId(context));
        params.put(SdkConstants.CCH_ID, AppPrefs.getChannelId(context));
        params.put(SdkConstants.MD_ID, AppPrefs.getMdId(context));
        params.put("device_id", DeviceIdStore.getInstance().getDeviceId(context));
        params.put("access_token", AppPrefs.getAccessToken(context));
        params.put("role_id", AppPrefs.getRoleId(context));
        params.put("role_name", AppPrefs.getRoleName(context));
        params.put("role_level", AppPrefs.getRoleLevel(context));
        params.put("sid", AppPrefs.getServerId(context));
        params.put("sname", AppPrefs.getServerName(context));
        params.put("sversion", AppPrefs.getSdkVersion(context));
        params.put("os", SdkConstants.PLATFORM);
        params.put("app_ver", AppUtils.getAppVersionName(context));
        params.put("device_model", DeviceUtils.getModel());
        params.put("device_brand", DeviceUtils.getManufacturer());
        params.put("os_ver", android.os.Build.VERSION.RELEASE);
        params.put("net", IniReader.getNetworkType(context));
        String sign = computeSign(params, AppPrefs.getSignKey(context));
        params.put("sign", sign);
        return appendQuery(url, params);
    }

    /**
     * Carries no timestamp and no sign, so the query is built from the plain values alone. "id"
     * goes into the map first, but HashMap order decides where it appears in the URL.
     */
    public static String buildUrlWithId(Context context, String url, String id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put(SdkConstants.APP_ID, AppPrefs.getAppId(context));
        params.put(SdkConstants.CCH_ID, AppPrefs.getChannelId(context));
        params.put(SdkConstants.MD_ID, AppPrefs.getMdId(context));
        params.put("device_id", DeviceIdStore.getInstance().getDeviceId(context));
        params.put("sdk_ver", AppPrefs.getSdkVersion(context));
        params.put("app_ver", AppUtils.getAppVersionName(context));
        params.put("app_vercode", AppUtils.getAppVersionCode(context) + "");
        return appendQuery(url, params);
    }
}
