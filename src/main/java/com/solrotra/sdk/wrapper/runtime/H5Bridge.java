/*
 * Exposes Java methods to the game's web page through @JavascriptInterface, turning page calls
 * into SDK calls on the given Activity. Action methods such as login, pay and the role reports
 * post a Runnable to a main-looper Handler, because WebView invokes these methods on its own
 * background thread; the posted work then runs on the UI thread in call order. Getter methods
 * instead answer synchronously on the calling thread and return an empty string when the activity
 * is null or a lookup fails. The needSwitchAccount flag links a logout to the next login.
 */
package com.solrotra.sdk.wrapper.runtime;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.solrotra.sdk.wrapper.utils.LogUtils;
import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.msdk.model.MAppConfig;
import com.dalterio.msdk.model.bean.AppBean;
import com.dalterio.msdk.model.constant.MsdkConstant;
import com.dalterio.open.common.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装 H5 和 Android 的各种交互接口
 */

public class H5Bridge {

    public static final String TAG = "SDKInterface";

    /**
     * Kept for the bridge's lifetime and passed to each SDK call, but only the getters check it
     * for null.
     */
    private Activity activity;
    /**
     * Read and written only inside posted Runnables, so all access happens on the main thread and
     * needs no locking.
     */
    private boolean needSwitchAccount = false;

    /**
     * Bound to the main Looper so posted work leaves the WebView's bridge thread, and runnables
     * run in FIFO order.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public H5Bridge(Activity activity) {
        this.activity = activity;
    }

    /**
     * After RaStarLogout, the next login request becomes an account switch: for example, logout,
     * login, login gives userSwitch and then userLogin.
     */
    @JavascriptInterface
    public void RaStarShowLogin() {
        logCall("call RaStarShowLogin.");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (needSwitchAccount) {
                    SJoyMSDK.getInstance().userSwitch(activity);
                }
                else {
                    SJoyMSDK.getInstance().userLogin(activity);
                }
                // Cleared after either branch, so only the first login following a logout is
                // turned into a switch.
                needSwitchAccount = false;
            }
        });

    }

    @JavascriptInterface
    public void RaStarLogout() {
        logCall("call RastarLogout.");
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only sets the flag, and no SDK logout call is made here. Posting it keeps it
                // ordered before any login posted afterward.
                needSwitchAccount = true;
            }
        });
    }

    @JavascriptInterface
    public void RaStarPay(final String data) {
        // the payload carries an access token, so it is not logged
        logCall("call RastarPay.");
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Parsing happens on the main thread, and a failed parse still calls userPay with
                // a partial or empty map.
                SJoyMSDK.getInstance().userPay(activity, GameDataParser.parsePayData(data));
            }
        });
    }

    /**
     * The four role reports all use parseRoleData and differ only in which SDK method receives the
     * map.
     */
    @JavascriptInterface
    public void RaStarUploadCreate(final String data) {
        logCall("call RaStarUploadCreate. data -> " + data);
        handler.post(new Runnable() {
            @Override
            public void run() {
                SJoyMSDK.getInstance().roleCreate(GameDataParser.parseRoleData(data));
            }
        });
    }

    @JavascriptInterface
    public void RaStarUploadEnter(final String data) {
        logCall("call RaStarUploadEnter. data -> " + data);
        handler.post(new Runnable() {
            @Override
            public void run() {
                SJoyMSDK.getInstance().roleEnterGame(GameDataParser.parseRoleData(data));
            }
        });
    }

    @JavascriptInterface
    public void RaStarUploadLevelUp(final String data) {
        logCall("call RaStarUploadLevelUp. data -> " + data);
        handler.post(new Runnable() {
            @Override
            public void run() {
                SJoyMSDK.getInstance().roleUpgrade(GameDataParser.parseRoleData(data));
            }
        });
    }

    @JavascriptInterface
    public void RaStarUploadChangeName(final String data) {
        logCall("call RaStarUploadChangeName. data -> " + data);
        handler.post(new Runnable() {
            @Override
            public void run() {
                SJoyMSDK.getInstance().roleUpdate(GameDataParser.parseRoleData(data));
            }
        });
    }

    @JavascriptInterface
    public void RaStarEnterGameCom(final String data) {
        logCall("call RaStarEnterGameCom. data -> " + data);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The type constant tells the SDK which extended report this is, and each of the
                // three reports pairs its constant with a matching parser.
                SJoyMSDK.getInstance().submitExtendsInfo(
                        MsdkConstant.SUBMIT_GENERAL_TYPE, GameDataParser.parseRoleExtraData(data));
            }
        });
    }

    @JavascriptInterface
    public void RaStarFinishTask(final String data) {
        logCall("call RaStarFinishTask. data -> " + data);
        handler.post(new Runnable() {
            @Override
            public void run() {
                SJoyMSDK.getInstance().submitExtendsInfo(
                        MsdkConstant.SUBMIT_TASK_TYPE, GameDataParser.parseTaskData(data));
            }
        });
    }

    @JavascriptInterface
    public void RaStarGetHonor(final String data) {
        logCall("call RaStarGetHonor. data -> " + data);
        handler.post(new Runnable() {
            @Override
            public void run() {
                SJoyMSDK.getInstance().submitExtendsInfo(
                        MsdkConstant.SUBMIT_HONOR_TYPE, GameDataParser.parseHonorData(data));
            }
        });
    }

    @JavascriptInterface
    public void RaStarBindAccount(final String data) {
        // the payload carries a password, so it is not logged
        logCall("call RaStarBindAccount.");
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Unlike GameDataParser, a missing field aborts the whole step, so
                // visitorBindAccount is never called with partial data.
                try {
                    JSONObject jsonData = new JSONObject(data);
                    String username = jsonData.getString("account");
                    String password = jsonData.getString("password");
                    SJoyMSDK.getInstance().visitorBindAccount(username, password);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public String getSDKVersion() {
        logCall("getSDKVersion do.");
        // Each getter that needs a context returns "" rather than failing when the activity is
        // null.
        if (activity == null) return "";
        AppBean config = MAppConfig.initConfig(activity);
        return config.getSdk_version();
    }

    @JavascriptInterface
    public String getSDKDeviceBrand() {
        logCall("getSDKDeviceBrand do.");
        // Needs no activity, so it answers even when the bridge was built with null.
        return DeviceUtils.getManufacturer();
    }

    @JavascriptInterface
    public String getSDKDeviceModel() {
        logCall("getSDKDeviceModel do.");
        return DeviceUtils.getModel();
    }

    @JavascriptInterface
    public String getSDKDev() {
        logCall("getSDKDev do.");
        if (activity == null) return "";
        return SJoyMSDK.getInstance().getSdkDev(activity);
    }

    @JavascriptInterface
    public String getSDKMac() {
        logCall("getSDKMac do.");
        if (activity == null) return "";
        return SJoyMSDK.getInstance().getSdkMac(activity);
    }

    @JavascriptInterface
    public String getSDKIMEI() {
        logCall("getSDKIMEI do.");
        if (activity == null) return "";
        return SJoyMSDK.getInstance().getSdkIMEI(activity);
    }

    @JavascriptInterface
    public String getSDKMDid() {
        logCall("getSDKMDid do.");
        if (activity == null) return "";
        return MAppConfig.initConfig(activity).getMd_id();
    }

    @JavascriptInterface
    public String getGameVersionCode() {
        logCall("getGameVersionCode do.");
        if (activity == null) return "";
        String pkgName = activity.getApplication().getPackageName();
        if (TextUtils.isEmpty(pkgName)) return "";
        try {
            PackageInfo packageInfo = activity.getApplication().getPackageManager().getPackageInfo(pkgName, 0);
            // Concatenation with "" converts the int version code to text; for example, 12 becomes
            // "12".
            return packageInfo==null ? "" : "" + packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            // A missing package yields "", matching the other failure paths.
            e.printStackTrace();
            return "";
        }
    }

    @JavascriptInterface
    public String getGameVersionName() {
        logCall("getGameVersionName do.");
        if (activity == null) return "";
        String pkgName = activity.getApplication().getPackageName();
        if (TextUtils.isEmpty(pkgName)) return "";
        try {
            PackageInfo packageInfo = activity.getApplication().getPackageManager().getPackageInfo(pkgName, 0);
            return packageInfo==null ? "" : packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Puts the SDKInterface tag into the message text, since LogUtils logs everything under its
     * own tag; for example, the message reads "SDKInterface --> call RastarPay.".
     */
    private void logCall(String traceMsg) {
        LogUtils.logDebug(TAG + " --> " + traceMsg);
    }
}
