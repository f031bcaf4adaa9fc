/*
 * Sends device, account, role, error and log reports over HTTP, one static method per report. Each
 * method builds a new HashMap of string fields read from AppPrefs, DeviceIdStore, DeviceUtils,
 * ScreenUtil and its own arguments, then hands the map, a URL constant and the caller's
 * RSHttpCallback to HttpHelper.get. Results arrive only through that callback, since nothing is
 * returned. Most methods pass the map through RequestParams.buildCommonParams first, but
 * postDeviceActive, postDataCollect and postNodeLog send their map as built, and the last two add
 * their own tm, cch_id and app_id fields instead.
 */
package com.dalterio.module.track;

import android.content.Context;

import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.config.AppPrefs;
import com.dalterio.framework.config.EndpointConfig;
import com.dalterio.framework.config.SdkUrls;
import com.dalterio.framework.device.DeviceIdStore;
import com.dalterio.framework.http.HttpHelper;
import com.dalterio.framework.http.RequestParams;
import com.dalterio.framework.util.IniReader;
import com.dalterio.framework.util.ScreenUtil;
import com.dalterio.framework.util.CryptoUtil;
import com.dalterio.open.common.AppUtils;
import com.dalterio.open.common.DeviceUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Builds the request fields for each tracking endpoint and sends them with HttpHelper.get.
 */
public class TrackRequests {


    /**
     * 上报设备与账号信息
     * @param context
     */
    public static void postDeviceInfo(Context context, RSHttpCallback callback){
        // The map is created per call, so repeated reports never share or carry over fields; this
        // one goes to an SdkUrls address rather than an EndpointConfig one.
        HashMap<String,String> dataMap = new HashMap<>();
        dataMap.put("mac", DeviceIdStore.getInstance().getMac(context));
        dataMap.put("imei",DeviceIdStore.getInstance().getImei(context));
        dataMap.put("device_brand", DeviceUtils.getManufacturer());
        dataMap.put("device_model", DeviceUtils.getModel());
        dataMap.put("net", IniReader.getNetworkType(context));
        dataMap.put("uname", AppPrefs.getUserName(context));
        dataMap.put("uid",AppPrefs.getUserId(context));
        dataMap.put("os","android");
        dataMap.put("device_id",DeviceIdStore.getInstance().getDeviceId(context));
        // buildCommonParams receives the map and its result is what goes out, so the common fields
        // are combined in at send time rather than stored here.
        HttpHelper.get(SdkUrls.TWO_DAY_LOGIN_URL, RequestParams.buildCommonParams(context, dataMap),callback);
    }



    /**
     * 上报角色名
     * @param context
     * @param sid
     * @param roleName
     * @param callback
     */
    public static void postRoleName(Context context, String sid,String roleName, RSHttpCallback callback){
        HashMap<String,String> dataMap = new HashMap<>();
        dataMap.put("role_name", roleName);
        dataMap.put("sid", sid);
        HttpHelper.get(SdkUrls.ROLE_CREATE_TIME_URL, RequestParams.buildCommonParams(context, dataMap),callback);
    }


    /**
     * 不带参数的请求
     * @param context
     */
    public static void postDeviceActive(Context context, RSHttpCallback callback){
        HashMap<String,String> dataMap = new HashMap<>();
        // The empty map is sent without buildCommonParams, so no field set by this method reaches
        // the request, and the context argument is not read.
        HttpHelper.get(SdkUrls.SERVICE_TIME_URL,dataMap,callback);
    }


    /**
     * 上报账号行为
     * @param context
     */
    public static void postRoleAction(Context context, String action,String roleInfo,RSHttpCallback callback){
        HashMap<String,String> dataMap = new HashMap<>();
        dataMap.put("action", action);
        dataMap.put("role_info", roleInfo);
        dataMap.put("device_id", DeviceIdStore.getInstance().getDeviceId(context));

        // If building the JSON or encrypting it throws, the stack trace is printed and uinfo is
        // simply left out; the request below is still sent with the other fields.
        try {
            JSONObject jo = new JSONObject();
            jo.put("uname",AppPrefs.getUserName(context));
            jo.put("uid",AppPrefs.getUserId(context));

            // uinfo carries the JSON text holding uname and uid, encrypted by CryptoUtil.encrypt
            // with this context, not the plain values.
            dataMap.put("uinfo", CryptoUtil.encrypt(context, jo.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpHelper.get(EndpointConfig.ROLE_ACTION_LOG_URL, RequestParams.buildCommonParams(context, dataMap),callback);
    }


    /**
     * 上报设备系统信息
     * @param context
     */
    public static void postSystemInfo(Context context, RSHttpCallback callback){
        HashMap<String,String> dataMap = new HashMap<>();
        dataMap.put("sdk_ver", AppPrefs.getSdkVersion(context));
        dataMap.put("package_name",context.getPackageName());
        dataMap.put("mac", DeviceIdStore.getInstance().getMac(context));
        dataMap.put("imei",DeviceIdStore.getInstance().getImei(context));
        // Screen sizes are ints turned into strings by concatenation with "", e.g. a width of 1080
        // becomes "1080".
        dataMap.put("wpi",""+ScreenUtil.getScreenWidth(context));
        dataMap.put("hpi",""+ScreenUtil.getScreenHeight(context));
        dataMap.put("device_brand", DeviceUtils.getManufacturer());
        dataMap.put("device_model", DeviceUtils.getModel());
        dataMap.put("net", IniReader.getNetworkType(context));
        dataMap.put("os_ver",DeviceUtils.getSDKVersionName());
        dataMap.put("os","android");
        dataMap.put("device_id",DeviceIdStore.getInstance().getDeviceId(context));
        dataMap.put("android_id",DeviceUtils.getAndroidID(context));
        HttpHelper.get(EndpointConfig.DEVICE_LOG_URL, RequestParams.buildCommonParams(context, dataMap),callback);
    }


    /**
     * 上报运行时发生的SDK错误信息
     * @param context
     * @param action
     * @param errorMsg
     */
    public static void postErrorReport(Context context, String action, String errorMsg, RSHttpCallback callback){
        // Sent to RUN_EXCEPTION_URL, while postAppVersion below sends to ERROR_REPORT_URL; go by
        // these URL constants, not the method names, when tracing where a report lands.
        HashMap<String,String> dataMap = new HashMap<>();
        dataMap.put("error_msg",errorMsg);
        dataMap.put("action",action);
        dataMap.put("sdk_ver",AppPrefs.getSdkVersion(context));
        dataMap.put("device_id",DeviceIdStore.getInstance().getDeviceId(context));
        HttpHelper.get(EndpointConfig.RUN_EXCEPTION_URL, RequestParams.buildCommonParams(context, dataMap),callback);
    }


    /**
     * 上报SDK/应用版本信息
     * @param context
     * @param callback
     */
    public static void postAppVersion(Context context, RSHttpCallback callback){
        HashMap<String,String> dataMap = new HashMap<>();
        dataMap.put("sdk_ver",AppPrefs.getSdkVersion(context));
        dataMap.put("app_ver",AppUtils.getAppVersionName(context));
        dataMap.put("app_vercode",""+AppUtils.getAppVersionCode(context));
        dataMap.put("device_id",DeviceIdStore.getInstance().getDeviceId(context));
        HttpHelper.get(EndpointConfig.ERROR_REPORT_URL, RequestParams.buildCommonParams(context, dataMap),callback);
    }


    /**
     * 上报接口返回格式错误
     * @param requestUrl
     */
    public static void postDataCollect(Context context,String requestUrl, RSHttpCallback callback){
        HashMap<String,String> dataMap = new HashMap<>();
        // tm is the current time in whole seconds: integer division drops the milliseconds, e.g.
        // 1234567 ms gives "1234".
        dataMap.put("tm",""+ System.currentTimeMillis() / 1000);
        dataMap.put("os","Android");
        dataMap.put("cch_id", AppPrefs.getChannelId(context));
        dataMap.put("app_id", AppPrefs.getAppId(context));
        dataMap.put("data", requestUrl);
        // The map is sent without buildCommonParams, so the tm, os, cch_id and app_id set here are
        // the only fields besides data.
        HttpHelper.get(EndpointConfig.ERROR_RESPONSE_REPORT_URL,dataMap,callback);
    }


    /**
     * 游戏在运行过程中的动作日志记录
     * @param context
     * @param runAction
     */
    public static void postRunLog(Context context,String runAction, RSHttpCallback callback){
        HashMap<String,String> dataMap = new HashMap<>();
        dataMap.put("run_id", AppPrefs.getRunId(context));
        dataMap.put("action",runAction);
        dataMap.put("sdk_ver",AppPrefs.getSdkVersion(context));
        dataMap.put("device_id",DeviceIdStore.getInstance().getDeviceId(context));
        HttpHelper.get(EndpointConfig.RUN_LOG_URL, RequestParams.buildCommonParams(context, dataMap),callback);
    }


    /**
     * 上报业务节点日志
     * @param context
     * @param node
     */
    public static void postNodeLog(Context context,String node, RSHttpCallback callback){
        HashMap<String,String> dataMap = new HashMap<>();
        dataMap.put("tm",""+ System.currentTimeMillis() / 1000);
        dataMap.put("cch_id", AppPrefs.getChannelId(context));
        dataMap.put("app_id", AppPrefs.getAppId(context));
        // The version is prefixed here, so a version string v is sent as "android_v", while the
        // other reports send the bare value from AppPrefs.getSdkVersion.
        dataMap.put("sdk_ver", String.format("android_%s",AppPrefs.getSdkVersion(context)));
        dataMap.put("node",node);
        dataMap.put("device_id",DeviceIdStore.getInstance().getDeviceId(context));
        // Like postDataCollect, this sends the map without common params, so the identifying
        // fields above are all it has.
        HttpHelper.get(EndpointConfig.DOT_LOG_URL, dataMap,callback);
    }


    /**
     *
     * 陀螺仪SDK监控日志
     * @param context
     * @param xyz
     */
    public static void postGyroscope(Context context,String xyz, RSHttpCallback callback){
        HashMap<String,String> dataMap = new HashMap<>();
        // xyz is passed through unchanged; any formatting of the reading is up to the caller.
        dataMap.put("xyz",xyz);
        dataMap.put("device_id",DeviceIdStore.getInstance().getDeviceId(context));
        HttpHelper.get(EndpointConfig.XYZ_LOG_URL, RequestParams.buildCommonParams(context, dataMap),callback);
    }



}
