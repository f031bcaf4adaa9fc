/*
 * Runs SDK start-up: startInit claims a one-time guard and may show a splash, then fetchInitConfig
 * posts the init request, retrying and finally falling back to a bundled file. The response is
 * held in a static field; if the splash is up it is dismissed no sooner than two seconds after
 * showing and its dismiss callback starts parsing, otherwise parsing starts at once. Parsing runs
 * as a fixed chain: update dialog, init dialog and exit config, device flag, remote config and
 * URLs, then InitFinishListener.onFinish. The caught failures are reported through
 * callback.onInitFail.
 */
package com.dalterio.msdk.bootstrap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.config.AppPrefs;
import com.dalterio.framework.config.EndpointConfig;
import com.dalterio.framework.config.RemoteConfig;
import com.dalterio.framework.config.WebPageConfig;
import com.dalterio.framework.log.Logger;
import com.dalterio.framework.util.BrowserLauncher;
import com.dalterio.framework.util.CryptoUtil;
import com.dalterio.framework.util.IniReader;
import com.dalterio.framework.util.JsonUtils;
import com.dalterio.module.common.SplashDialog;
import com.dalterio.module.common.WebDialog;
import com.dalterio.module.promo.config.DisplayConfig;
import com.dalterio.module.track.Tracker;
import com.dalterio.module.update.UpdateDialog;
import com.dalterio.module.update.UpdateUtils;
import com.dalterio.msdk.SJoyMsdkCallback;
import com.dalterio.msdk.impl.MsdkManager;
import com.dalterio.msdk.model.MacBean;
import com.dalterio.msdk.model.bean.AppBean;
import com.dalterio.msdk.server.ServerApi;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkInitHandle {

    private static final String TAG = "SdkInitHandle";
    private Context context;
    private SJoyMsdkCallback callback;
    // 最大重试次数
    private static final int MAX_RETRY_COUNT = 2;
    //闪屏界面显示的最小时间
    private static final int SPLASH_MIN_DURATION_MS = 2000;

    /**
     * Counts failed requests for this instance and is never reset, so the retry limit applies per
     * handler.
     */
    private int retryCount = 0;
    private AppBean appBean;
    private MacBean macBean;

    /**
     * Static, so it guards across all handler instances; it is set even when startInit then fails
     * on a null appBean, and only setInitStarted can clear it.
     */
    private static boolean initStarted = false;

    /**
     * Static hand-off between the response arriving and the splash dismiss callback that parses
     * it.
     */
    private static String pendingInitData = "";

    private SplashDialog splashDialog;
    /**
     * Stamped only when the host is resumed; otherwise it keeps its old value, 0 on first use, so
     * the elapsed time looks long and the splash closes at once.
     */
    public static long splashShownTime = 0;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Cleared only after the appBean check passes, so the splash can appear only on the first such
     * startInit in the process.
     */
    public static boolean isFirstInit = true;

    private InitFinishListener initFinishListener;

    public SdkInitHandle(Context context, AppBean appBean, MacBean macBean, SJoyMsdkCallback callback, InitFinishListener initFinishListener) {
        this.context = context;
        this.appBean = appBean;
        this.macBean = macBean;
        this.callback = callback;
        this.initFinishListener = initFinishListener;
    }

    public static void setInitStarted(boolean started) {
        initStarted = started;
    }


    /**
     * Returns true when this call started an init, so the caller goes on to fetch the config.
     */
    public boolean startInit(boolean isShow) {
        // A second call while the guard is set returns false without touching the callback.
        if (initStarted) return false;
        initStarted = true;

        log("dealInitFlow do.");
        if (appBean == null) {
            log("dealInitFlow, init fail. --> 初始化失败，请检查sjoys_app.ini相关配置！");
            callback.onInitFail("初始化失败，请检查sjoys_app.ini相关配置！");
            return false;
        }

        // 闪屏显示
        if (isShow && isFirstInit) {
            showSplash();
        }

        isFirstInit = false;
        return true;
    }

    private boolean shouldShowSplash() {
        // The splash needs macBean, a non-zero show flag and no local opt-out; a null macBean
        // disables it.
        return macBean != null && macBean.getShowSplash() != 0 && !AppPrefs.isSplashDisabled(context);
    }

    private void dismissSplash() {
        if (splashDialog != null && splashDialog.isShowing()) {
            splashDialog.dismiss();
        }
    }

    private void showSplash() {
        if (!shouldShowSplash()) {
            return;
        }
        if (splashDialog == null) {
            // Created once per handler; its dismiss callback is what triggers parsing, so
            // dismissing it is a step of the init flow, not only UI.
            splashDialog = new SplashDialog(context, new SplashDialog.SplashDismissCallback() {
                @Override
                public void onDismissed() {
                    parseInitResponse(pendingInitData);
                }
            });
        }
        // A failing show is logged only, and init carries on.
        try {
            if (!splashDialog.isShowing()) {
                splashDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, e.toString());
        }

        if (MsdkManager.resumed) {
            splashShownTime = System.currentTimeMillis();
        }
    }

    public void fetchInitConfig() {
        ServerApi.postInit(context, new RSHttpCallback() {
            @Override
            public void onSuccess(String responseData) {
               onInitDataReceived(responseData);
            }

            @Override
            public void onFail(int statusCode, String errorMessage) {
                handleInitFailure(statusCode, errorMessage);
            }
        });
    }

    private void onInitDataReceived(String responseData) {
        pendingInitData = responseData;
        // Parsing goes through the splash only while it is actually visible; otherwise it starts
        // at once with the stored data.
        if (shouldShowSplash() && splashDialog != null && splashDialog.isShowing()) {
            long elapsed = System.currentTimeMillis() - splashShownTime;
            // Example: shown at 10000 ms and data at 10500 ms gives 500 elapsed, so dismiss is
            // posted 1500 ms later; data at 12500 ms closes it immediately.
            if (elapsed > SPLASH_MIN_DURATION_MS) {
                dismissSplash();
            } else {
                long remainingTime = SPLASH_MIN_DURATION_MS - elapsed;
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissSplash();
                    }
                }, remainingTime);
            }
        } else {
            parseInitResponse(pendingInitData);
        }
    }

    private void handleInitFailure(int statusCode, String errorMessage) {
        retryCount++;
        // With a limit of 2, the first failure retries after 1000 ms and the second after 2000 ms;
        // the third falls back to the local file.
        if (retryCount <= MAX_RETRY_COUNT) {
            log("sdk init fail. do retry, retryTime --> " + retryCount);
            // 使用 Handler 延迟重试
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchInitConfig();
                }
            }, retryCount * 1000);
        } else {
            // The bundled copy goes through onInitDataReceived, so it gets the same splash timing
            // and parsing as a server reply.
            String localInitData = IniReader.readFile(context, "rsdk" + File.separator + "rsdk_init_data.txt");
            if (!TextUtils.isEmpty(localInitData)) {
                onInitDataReceived(localInitData);
            } else {
                log("sdk init fail. errorMsg --> can not read local init data.");
                callback.onInitFail("can not read local init data.");
            }
        }
    }

    private void parseInitResponse(String content) {
        if (TextUtils.isEmpty(content)) {
            log("sdk init fail. http content is null.");
            callback.onInitFail("http exception. http content is null.");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(content);
            int code = jsonObject.getInt("code");
            // data and msg are read before the code check, so a non-200 reply missing either key
            // reports a parse exception rather than the server message.
            String data = jsonObject.getString("data");
            String msg = jsonObject.getString("msg");
            if (code != 200) {
                log("sdk init fail. server error, msg --> " + msg);
                callback.onInitFail("server error, msg --> " + msg);
                return;
            }
            JSONObject initJson = new JSONObject(data);
            checkUpdate(initJson);
        } catch (JSONException e) {
            e.printStackTrace();
            log("sdk init fail. data parse exception --> " + e.toString());
            Tracker.trackSDKResponseFormatError(context, "https://sdk.example/sdk/v1/Init/_do");
            callback.onInitFail("data parse exception.");
        }
    }

    private void checkUpdate(final JSONObject jsonObject) {
        try {
            JSONObject updateObj = JsonUtils.getJsonObject(jsonObject, "update");
            if (updateObj != null) {
                String state = JsonUtils.getString(updateObj, "state");
                String desc = JsonUtils.getString(updateObj, "desc");
                String updateUrl = JsonUtils.getString(updateObj, "update_url");
                // An update block without update_url is ignored; state "1" passes true to the
                // dialog and any other value false.
                if (!TextUtils.isEmpty(updateUrl)) {
                    if ("1".equals(state)) {
                        UpdateUtils.showUpdateDialog(context, true, updateUrl, desc, new UpdateDialog.DismissListener() {
                            @Override
                            public void onDismiss() {
                                handleInitDialog(jsonObject);
                            }
                        });
                    } else {
                        UpdateUtils.showUpdateDialog(context, false, updateUrl, desc, new UpdateDialog.DismissListener() {
                            @Override
                            public void onDismiss() {
                                handleInitDialog(jsonObject);
                            }
                        });
                    }
                    // Returning here keeps handleInitDialog from running twice, since the dismiss
                    // listener runs it instead.
                    return;
                }
            }
            handleInitDialog(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            log("sdk init fail. update data parse exception --> " + e.toString());
            Tracker.trackSDKResponseFormatError(context, "https://sdk.example/sdk/v1/Init/_do");
            callback.onInitFail("update data parse exception.");
        }
    }

    private void handleInitDialog(final JSONObject jsonObject) {
        try {
            // 使下方对 JSONException 的捕获可以通过编译
            if (false) {
                throw (JSONException) null;
            }
            JSONObject dialogObj = JsonUtils.getJsonObject(jsonObject, "dialog");
            if (dialogObj != null) {
                // The exit entry is parsed whenever a dialog block exists, whether or not an init
                // dialog is shown.
                DisplayConfig.parse(JsonUtils.getString(dialogObj, "exit"));
                JSONObject initObj = JsonUtils.getJsonObject(dialogObj, "init");
                // The init web dialog needs both state and url keys; its empty dismiss callback
                // means init carries on without waiting for it.
                if (initObj != null && initObj.has("state") && initObj.has("url")) {
                    String state = JsonUtils.getString(initObj, "state");
                    String url = JsonUtils.getString(initObj, "url");
                    BrowserLauncher.showWebDialog(context, "1".equals(state), url, new WebDialog.DismissCallback() {
                        @Override
                        public void onDismissed() {

                        }
                    });
                }
            }
            applyInitConfig(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            log("sdk init fail. init dialog data parse exception --> " + e.toString());
            Tracker.trackSDKResponseFormatError(context, "https://sdk.example/sdk/v1/Init/_do");
            callback.onInitFail("init dialog data parse exception.");
        }
    }

    private void applyInitConfig(JSONObject jsonObject) {
        try {
            // 根据 device 标识设置切换平台标记
            if (jsonObject.has("device")) {
                String device = jsonObject.getString("device");
                String deviceJson = CryptoUtil.decrypt(context, device);
                JSONObject json = new JSONObject(deviceJson);
                String id = JsonUtils.getString(json, "id");
                if ("JkRxRKO1".equals(id)) {
                    AppPrefs.setSwitchPlatform(context, true);
                } else {
                    AppPrefs.setSwitchPlatform(context, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The whole init object goes to RemoteConfig first; web_page and api are optional, and
            // onFinish is reached only if none of these throws.
            RemoteConfig.applyConfig(jsonObject.toString(), context);

            if (jsonObject.has("web_page")) {
                WebPageConfig.applyUrls(jsonObject.getString("web_page"));
            }
            if (jsonObject.has("api")) {
                EndpointConfig.applyEndpoints(jsonObject.getString("api"));
            }

            // 确保闪屏已关闭后再回调初始化成功
            dismissSplash();
            initFinishListener.onFinish();
        } catch (Exception e) {
            log("sdk init fail. api data parse exception --> " + e.toString());
            Tracker.trackSDKResponseFormatError(context, "https://sdk.example/sdk/v1/Init/_do");
            callback.onInitFail("api data parse exception.");
        }
    }

    private void log(String msg) {
        Logger.log(TAG, msg);
    }

    /**
     * 初始化流程完成回调
     */
    public interface InitFinishListener {
        /**
         * Called at the end of a successful chain, after all config is applied; failures use
         * callback.onInitFail instead.
         */
        void onFinish();
    }

}
