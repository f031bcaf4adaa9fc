/*
 * Turns the raw login response into stored credentials and a single callback outcome. The outer
 * JSON must carry code, msg and data, and data must carry access_token and an encrypted uinfo
 * holding uid, uname and vname; a missing key or a uinfo that does not decrypt to JSON lands in
 * the outer catch, which tracks a format error and calls onFail. On success the ids go to AppPrefs
 * and AccountConfig, the optional device and dialog blocks are handled with their own errors
 * swallowed, and onSuccess waits for ActiveFlow to finish. A matching device marker instead
 * restarts login and ends with onSwitchPlatform.
 */
package com.dalterio.msdk.bootstrap;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalterio.framework.callback.RSCLoginCallback;
import com.dalterio.framework.config.AppPrefs;
import com.dalterio.framework.config.EndpointConfig;
import com.dalterio.framework.util.BrowserLauncher;
import com.dalterio.framework.util.CryptoUtil;
import com.dalterio.framework.util.JsonUtils;
import com.dalterio.module.api.AccountConfig;
import com.dalterio.module.common.WebDialog;
import com.dalterio.module.common.active.ActiveFlow;
import com.dalterio.module.track.Tracker;
import com.dalterio.msdk.SJoyMSDK;

import org.json.JSONObject;

public class LoginResultHandler {

    public static void handleLoginResponse(final Context context, String data,
                                           final RSCLoginCallback callback) {
        // An empty or null body fails at once, before any parsing or tracking.
        if (TextUtils.isEmpty(data)) {
            callback.onFail("server data is null.");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            // msg is read before the code check, so a body without msg ends in the outer catch
            // whatever its code.
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            if (code != 200) {
                callback.onFail(msg);
                return;
            }

            // data arrives as a JSON string that is parsed again; the unparsed string is also
            // passed on in the success bundle.
            String appData = jsonObject.getString("data");
            JSONObject dataObj = new JSONObject(appData);
            String accessToken = dataObj.getString("access_token");
            String uinfo = dataObj.getString("uinfo");

            // cch_data
            String cchData = "";
            // 切换平台标记
            String device = "";
            // 登录后弹窗
            String dialog = "";
            // app 激活
            String appActive = "";

            // These four keys are optional and stay empty strings when absent.
            if (dataObj.has("cch_data")) {
                cchData = dataObj.getString("cch_data");
            }
            if (dataObj.has("device")) {
                device = dataObj.getString("device");
            }
            if (dataObj.has("dialog")) {
                dialog = dataObj.getString("dialog");
            }
            if (dataObj.has("app_active")) {
                appActive = dataObj.getString("app_active");
            }

            // uid
            String uid = "";
            // 用户名
            String uname = "";
            // 展示用户名
            String vname = "";
            // The plain form of uinfo must be JSON with all three keys, while AccountConfig keeps
            // the encrypted form.
            String uinfoJson = CryptoUtil.decrypt(context, uinfo);
            JSONObject json = new JSONObject(uinfoJson);
            uid = json.getString("uid");
            uname = json.getString("uname");
            vname = json.getString("vname");


            // A uid or token that is present but empty fails here, before anything has been
            // stored.
            if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(accessToken)) {
                callback.onFail("服务端返回登录数据异常！");
                return;
            }

            AppPrefs.setUid(context, uid);
            AppPrefs.setUname(context, uname);
            AppPrefs.setVname(context, vname);
            AppPrefs.setToken(context, accessToken);

            // Reset comes first so the new values are written after it rather than cleared by it.
            AccountConfig.reset();
            AccountConfig.uid = uid;
            AccountConfig.userName = uname;
            AccountConfig.vname = vname;
            AccountConfig.accessToken = accessToken;
            AccountConfig.uinfo = uinfo;

            try {
                // 平台切换
                if (!TextUtils.isEmpty(device)) {
                    String deviceJson = CryptoUtil.decrypt(context, device);
                    JSONObject deviceObj = new JSONObject(deviceJson);
                    String id = JsonUtils.getString(deviceObj, "id");
                    // Only the exact marker id switches platform: the flag is set, login starts
                    // again, and returning here means onSuccess is never called for this response.
                    if ("JkRxRKO1".equals(id)) {
                        AppPrefs.setSwitchPlatform(context, true);
                        SJoyMSDK.getInstance().userLogin(context);
                        callback.onSwitchPlatform();
                        return;
                    } else {
                        // Any other id clears the flag; when device is absent the stored flag is
                        // left as it was.
                        AppPrefs.setSwitchPlatform(context, false);
                    }
                }
            } catch (Exception e) {
                // A bad device block is only logged, and login continues as a normal success.
                e.printStackTrace();
            }

            try {
                if (!TextUtils.isEmpty(dialog)) {
                    JSONObject dialogObj = new JSONObject(dialog);
                    // Only the logined entry is used; a state of "1" is passed to the dialog as
                    // true.
                    if (dialogObj.has("logined")) {
                        dialogObj = dialogObj.getJSONObject("logined");

                        if (dialogObj != null) {
                            String url = JsonUtils.getString(dialogObj, "url");

                            // The dismiss callback is empty, so the flow goes on to success
                            // without waiting for the dialog to close.
                            BrowserLauncher.showWebDialog(context, "1".equals(JsonUtils.getString(dialogObj, "state")), url, new WebDialog.DismissCallback() {
                                @Override
                                public void onDismissed() {
                                    
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            final Bundle bundle = new Bundle();
            // Token and uid are read back from the AppPrefs values written above, so they match
            // this response.
            bundle.putString("token", AppPrefs.getToken(context));
            bundle.putString("uid", AppPrefs.getUid(context));
            bundle.putString("data", appData);
            if (!TextUtils.isEmpty(cchData)) {
                bundle.putString("cch_data", cchData);
            }
            // onSuccess is deferred until ActiveFlow reports completion for the app_active value,
            // which may be empty.
            ActiveFlow.checkActive(context, appActive, new ActiveFlow.ActiveCallback() {
                @Override
                public void onComplete() {
                    callback.onSuccess(bundle);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure not caught earlier is tracked against the channel login endpoint and
            // reported with the exception text.
            Tracker.trackSDKResponseFormatError(context, EndpointConfig.channelLoginUrl);
            callback.onFail("login exception --> " + e.toString());
        }
    }
}
