/*
 * Sends tracking reports and logs each request and its result. Every public method except
 * startSession writes a log line, calls the matching TrackRequests method and logs onSuccess or
 * onFail under the RSTracker tag. startSession stores a new run id in AppPrefs, which postRunLog
 * later reads, so it belongs before trackSDKRunLog; it also resets the static retry counter that
 * only trackDeviceActive uses. trackSDKReportError alone passes results on to a caller's callback,
 * and every other report ends at the log.
 */
package com.dalterio.module.track;

import android.content.Context;

import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.config.AppPrefs;
import com.dalterio.framework.device.DeviceIdStore;
import com.dalterio.framework.log.Logger;
import com.dalterio.framework.util.IniReader;

import java.util.HashMap;

public class Tracker {


    private static final String TAG = "RSTracker";

    /**
     * Shared by all trackDeviceActive calls and reset only by startSession, not on success, so the
     * retry budget is per session rather than per call.
     */
    private static int retryCount = 0;

    /**
     * With retryCount starting at 0, failures raise it to 1, 2 and 3 and each triggers a new
     * attempt; the next failure makes it 4 and stops, so a session allows at most four attempts.
     */
    private static final int MAX_RETRY_COUNT = 3;



    /**
     * 开启一次会话
     * @param context
     */
    public static void startSession(Context context){
        retryCount = 0;
        // The run id is IniReader.hash of the device id joined with the current milliseconds, so
        // each session on the same device gets a different id.
        String runId = IniReader.hash(DeviceIdStore.getInstance().getDeviceId(context)+System.currentTimeMillis());
        AppPrefs.setRunId(context,runId);
    }


    /**
     * 提交设备信息, 失败时重试
     * @param context
     */
    public static void trackDeviceActive(final Context context){
        log("trackDeviceActive do.");
        TrackRequests.postSystemInfo(context, new RSHttpCallback() {
            @Override
            public void onSuccess(String s) {
                log("trackDeviceActive onSuccess --> " + s);
            }

            @Override
            public void onFail(int i, String s) {
                log("trackDeviceActive onFail --> "+s);
                // Only this failure path retries; the retry calls trackDeviceActive again, which
                // registers a new callback, so the loop ends only when a send succeeds or
                // retryCount passes the limit.
                retryDeviceActive(context);
            }
        });
    }


    private static void retryDeviceActive(Context context){
        retryCount++;
        // The increment comes before the check, so the fourth failure lifts the count to 4 and no
        // further request is made.
        if (retryCount <= MAX_RETRY_COUNT){
            trackDeviceActive(context);
        }
    }

    /**
     * 提交角色行为、账号行为
     * @param context
     * @param action
     * @param infos
     */
    public static void trackRoleAction(final Context context,final String action,HashMap<String,String> infos){
        // infos is flattened with IniReader.mapToString twice, once for the log line and once for
        // the role_info field sent by postRoleAction.
        log("trackRoleAction do. \naction --> " + action + "\ninfos --> " + IniReader.mapToString(infos));
        TrackRequests.postRoleAction(context, action, IniReader.mapToString(infos), new RSHttpCallback() {
            @Override
            public void onSuccess(String s) {
                log("trackRoleAction \naction --> " + action +
                        "\nonSuccess --> "+s);
            }

            @Override
            public void onFail(int i, String s) {
                log("trackRoleAction \naction --> " + action +
                        "\nonFail --> "+s);
            }
        });
    }




    /**
     * 游戏在运行过程中的动作日志记录
     * @param context
     * @param runAction
     */
    public static void trackSDKRunLog(Context context,final String runAction){
        log("trackSDKRunLog do. runAction --> " + runAction);
        TrackRequests.postRunLog(context, runAction, new RSHttpCallback() {
            @Override
            public void onSuccess(String s) {
                log("trackSDKRunLog \naction --> " + runAction +
                        "\nonSuccess --> "+s);
            }

            @Override
            public void onFail(int i, String s) {
                log("trackSDKRunLog \naction --> " + runAction +
                        "\nonFail --> "+s);
            }
        });
    }

    /**
     * 上报SDK的错误信息
     * @param context
     */
    public static void trackSDKError(Context context,String errorAction,String errorMsg){
        log("trackSDKError do. \nerrorAction --> " + errorAction +
                "\nerrorMsg --> "+errorMsg);
        TrackRequests.postErrorReport(context, errorAction, errorMsg, new RSHttpCallback() {
            @Override
            public void onSuccess(String s) {
                log("trackSDKError\nerrorAction --> " + errorAction +
                        "\nonSuccess --> "+s);
            }

            @Override
            public void onFail(int i, String s) {
                log("trackSDKError\nerrorAction --> " + errorAction +
                        "\nonFail --> "+s);
            }
        });
    }


    /**
     *  上报SDK/应用版本信息
     * @param context
     * @param callback
     */
    public static void trackSDKReportError(Context context, final RSHttpCallback callback){
        log("trackSDKReportError do. ");
        TrackRequests.postAppVersion(context, new RSHttpCallback() {
            @Override
            public void onSuccess(String s) {
                log("trackSDKReportError\nonSuccess --> "+s);
                // callback is optional; with null the result is only logged, and otherwise
                // onSuccess and onFail are forwarded unchanged after logging.
                if (callback != null){
                    callback.onSuccess(s);
                }
            }

            @Override
            public void onFail(int i, String s) {
                log("trackSDKReportError\nonFail --> "+s);
                if (callback != null){
                    callback.onFail(i,s);
                }
            }
        });
    }


    /**
     * 上报接口返回格式错误
     * @param context
     * @param requestUrl
     */
    public static void trackSDKResponseFormatError(Context context, String requestUrl){
        log("trackSDKResponseFormatError do. ");
        TrackRequests.postDataCollect(context,requestUrl,new RSHttpCallback() {
            @Override
            public void onSuccess(String s) {
                log("trackSDKResponseFormatError\nonSuccess --> "+s);
            }

            @Override
            public void onFail(int i, String s) {
                log("trackSDKResponseFormatError\nonFail --> "+s);
            }
        });
    }




    /**
     * 上报业务节点日志
     * @param context
     * @param node
     */
    public static void trackSDKNodeLog(Context context, final String node){
        log("trackSDKNodeLog do. node --> " + node);
        TrackRequests.postNodeLog(context, node, new RSHttpCallback() {
            @Override
            public void onSuccess(String s) {
                log("trackSDKNodeLog \nnode --> " + node +
                        "\nonSuccess --> "+s);
            }

            @Override
            public void onFail(int i, String s) {
                log("trackSDKNodeLog \nnode --> " + node +
                        "\nonFail --> "+s);
            }
        });
    }




    /**
     * 陀螺仪SDK监控日志
     * @param context
     * @param xyz
     */
    public static void trackSDKGyroscopeCollect(Context context, String xyz){
        log("trackSDKGyroscopeCollect do  --> " + xyz);
        TrackRequests.postGyroscope(context, xyz, new RSHttpCallback() {
            @Override
            public void onSuccess(String s) {
                log("trackSDKGyroscopeCollect \nonSuccess --> "+s);
            }

            @Override
            public void onFail(int i, String s) {
                log("trackSDKNodeLog \nnode --> " + i +
                        "\nonFail --> "+s);
            }
        });
    }



    /**
     * Every message from this class goes through Logger.log under the fixed RSTracker tag, so
     * filtering on that tag shows the whole request and result trail.
     */
    private static void log(String msg){
        Logger.log(TAG,msg);
    }

}
