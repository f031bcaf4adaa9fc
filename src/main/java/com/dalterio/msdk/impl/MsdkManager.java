/*
 * Routes a game's SDK calls and its Activity lifecycle events to a PlatformCore that it obtains
 * after initialization. The calls cover init, login, account switch, pay, role reports, extension
 * calls, translation and exit, and SdkInitHandle drives startup. doInit must run first: it loads
 * configs, resets cached state, wraps the game's callback and starts SdkInitHandle, whose finish
 * listener calls initPlatform. The wrapped onInitSuccess then sets the static initialized flag
 * that isPlatformReady checks. Most public calls are throttled per operation, gated on readiness
 * and login state, and posted to the main thread; a gyroscope listener feeds readings to Tracker
 * around login and switch requests.
 */
package com.dalterio.msdk.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.dalterio.framework.config.AppPrefs;
import com.dalterio.framework.http.HttpHelper;
import com.dalterio.framework.log.SdkLog;
import com.dalterio.framework.util.IniReader;
import com.dalterio.framework.view.dialog.BounceEnter.BounceBottomEnter;
import com.dalterio.framework.view.dialog.ZoomExit.ZoomOutExit;
import com.dalterio.module.common.DebugDialog;
import com.dalterio.module.data.cache.CacheStore;
import com.dalterio.module.easypermissions.PermissionHelper;
import androidx.annotation.NonNull;
import com.dalterio.module.googletranslate.GoogleTranslateCallback;
import com.dalterio.module.googletranslate.GoogleTranslateListener;
import com.dalterio.module.googletranslate.GoogleTranslateManager;
import com.dalterio.module.sensor.SensorRegistry;
import com.dalterio.module.track.Tracker;
import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.msdk.SJoyMsdkCallback;
import com.dalterio.msdk.bootstrap.SdkInitHandle;
import com.dalterio.msdk.interfaces.MsdkInterface;
import com.dalterio.msdk.model.MAppConfig;
import com.dalterio.msdk.model.MUmengConfig;
import com.dalterio.msdk.model.MacBean;
import com.dalterio.msdk.model.MacConfig;
import com.dalterio.msdk.model.bean.AppBean;
import com.dalterio.msdk.model.constant.MsdkConstant;
import com.dalterio.msdk.platform.PlatformHelper;
import com.dalterio.msdk.platform.api.GameLifeCycleLike;
import com.dalterio.msdk.platform.api.PlatformCore;
import com.dalterio.msdk.platform.ysdk.ScreenCaptureDrawable;
import com.dalterio.open.common.SDCardUtils;
import com.dalterio.open.main.OpenHttpUtils;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the game-facing MsdkInterface and as the gyroscope listener whose readings are sampled
 * when a login or switch is requested.
 */
public class MsdkManager implements SensorEventListener, MsdkInterface {

    /**
     * Stays null until initPlatform runs from SdkInitHandle's finish listener, so the lifecycle
     * methods null-check it while the API methods rely on isPlatformReady.
     */
    private PlatformCore platform;

    /**
     * Holds the wrapper built by wrapCallback, not the game's own callback, so platform results
     * pass through the flag updates and tracking before reaching the game.
     */
    private SJoyMsdkCallback callback;

    /**
     * Optional hook set only by the one-argument constructor; every lifecycle method forwards to
     * it before forwarding to the platform.
     */
    private GameLifeCycleLike lifeCycle;

    /**
     * Created in doInit and reused by reinitialize, which does nothing while it is still null.
     */
    private SdkInitHandle sdkInitializer;

    /**
     * One DebugDialog instance reused by showDialog for every debug confirmation.
     */
    private DebugDialog infoDialog;

    /**
     * Set from doInit and cast to Activity in several places, so it must be an Activity for
     * permissions, HTTP init and finishing to work.
     */
    private Context context;

    /**
     * Static copy of the last context passed to doInit, shared with code that has no instance
     * reference.
     */
    public static Context appContext;

    /**
     * Set true on the first onResume and never reset in this class.
     */
    public static boolean resumed;

    /**
     * Listener used only by the deprecated translation overloads; they pass null along if
     * setTranslateCallback was never called.
     */
    private GoogleTranslateCallback translateCallback;

    /**
     * Registered in doInit, unregistered in onStop and on login or switch success, and registered
     * again in onResume only while no user is logged in.
     */
    private SensorRegistry sensorRegistry;

    /**
     * Latest gyroscope delta as three |-separated values, written by onSensorChanged and read by
     * the 200 ms timers in userLogin and userSwitch.
     */
    private String sensorSnapshot = "0.000000|0.000000|0.000000";

    /**
     * The baseX, baseY and baseZ fields hold the first gyroscope reading after doInit, used as the
     * reference for later deltas; userSwitch's timer resets them to zero.
     */
    private float baseX = 0;

    private float baseY = 0;

    private float baseZ = 0;

    /**
     * Built in doInit with this manager and the Activity; it receives activity and permission
     * results forwarded from this class.
     */
    private PermissionHelper permissionHelper;

    /**
     * Loaded by MAppConfig in doInit; its isDebug flag decides whether role reports and payments
     * first show a confirmation dialog.
     */
    private AppBean appConfig;

    /**
     * Loaded by MacConfig in doInit, handed to the platform in initPlatform and read by
     * setupLogger for its logger switch.
     */
    private MacBean macConfig;

    /**
     * Bound to the main looper so platform calls posted from any thread run on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    // 两次接口调用的最小间隔（毫秒）
    private int minCallIntervalMs = 300;

    /**
     * Per-operation timestamps for init, login, switch, pay and exit; a call is rejected when less
     * than minCallIntervalMs has passed since the last accepted one, so a call at t=1000 followed
     * by one at t=1200 fails (200 < 300). They start at 0, so the first call always passes.
     */
    private long lastInitTime = 0;

    private long lastLoginTime = 0;

    private long lastSwitchTime = 0;

    private long lastPayTime = 0;

    private long lastExitTime = 0;

    /**
     * Set only by the wrapped onInitSuccess and cleared by doInit and onInitFail. Like the other
     * flags below it is static, so every MsdkManager instance shares it.
     */
    private static boolean initialized;

    /**
     * True after a login or switch success and false after logout; pay, role reports and customer
     * service silently do nothing while it is false.
     */
    private static boolean loggedIn;

    /**
     * Set by onLogoutSuccess, it makes the next userLogin go through userSwitch instead.
     */
    private static boolean loggedOut;

    /**
     * Records a login asked for before the platform was ready, replayed by onInitSuccess.
     */
    private static boolean pendingLogin;

    /**
     * Records a switch asked for before the platform was ready; onInitSuccess replays it only when
     * no login is pending.
     */
    private static boolean pendingSwitch;

    /**
     * Mirrors whether this manager is registered with sensorRegistry, so register and unregister
     * are not repeated.
     */
    private static boolean sensorRegistered;

    /**
     * Asks onSensorChanged to take its next gyroscope reading as the new baseline; set by doInit.
     */
    private static boolean needsBaseline;

    /**
     * Asks onSensorChanged to refresh sensorSnapshot from the next gyroscope reading; set by
     * userLogin and userSwitch.
     */
    private static boolean sensorSamplePending;

    /**
     * One of three ways to turn on the pretty logger in setupLogger.
     */
    private static boolean debugLogForced;

    private static final String logTag = "MsdkManager";

    private static final String loggerTag = "RaStar";

    public MsdkManager() {
    }

    /**
     * 自定义默认的生命周期实现类
     */
    public MsdkManager(GameLifeCycleLike lifeCycle) {
        // A null argument leaves lifeCycle null, so lifecycle forwarding to the hook is skipped.
        if (lifeCycle != null) {
            this.lifeCycle = lifeCycle;
        }
    }

    /**
     * Starts the whole SDK; setup steps run before the throttle check, so a repeat call rejected
     * there has already re-registered the sensor, cleared the caches and reset the login flags. If
     * SdkInitHandle.startInit(true) succeeds, init continues either now through continueInit or
     * after the permission answer. The platform itself is created later, when SdkInitHandle
     * reports completion.
     */
    @Override
    public void doInit(Context context, String channelKey, SJoyMsdkCallback callback) {

        this.context = context;
        // 初始应用程序实例
        appContext = context;

        // 传感器注册
        sensorRegistry = new SensorRegistry();
        // The sensor registry is created and registered before anything else, so readings for the
        // baseline arrive while init proceeds.
        sensorRegistry.init(context);
        log("init sensor regist.");
        sensorRegistry.register(this);
        sensorRegistered = true;

        // 初始化Appbean
        appConfig = MAppConfig.initConfig(this.context);

        // 初始化SDKGlobal配置文件
        macConfig = MacConfig.initConfig(this.context);

        // 初始化友盟配置
        MUmengConfig.initPlatformUmengConfig(this.context);

        // 初始化权限辅助类
        permissionHelper = new PermissionHelper(this, (Activity) this.context);

        // Runs after macConfig is loaded, because setupLogger reads its logger switch.
        setupLogger();

        // Casting the context to Activity here means a non-Activity context fails at this point.
        OpenHttpUtils.getInstance().init(((Activity) context).getApplication());

        // 清空缓存的数据
        clearCachedData();

        // 初始化标志
        initialized = false;
        // loggedIn and loggedOut go back to false here, so a user who was logged in before must
        // log in again after a repeated doInit.
        loggedIn = false;
        loggedOut = false;

        // 保存游戏渠道信息
        AppPrefs.setChannelKey(this.context, channelKey);

        // 包装回调
        wrapCallback(callback);

        // 重复请求SDK初始化
        if (System.currentTimeMillis() - lastInitTime < minCallIntervalMs) {
            // Fails through the game's own callback argument rather than the wrapper set just
            // above, so no init error is tracked for a throttled call.
            callback.onInitFail("init fail. api call fast.");
            return;
        }
        // The timestamp is recorded only for calls that pass the throttle.
        lastInitTime = System.currentTimeMillis();

        // The next gyroscope event after a fresh init becomes the baseline for later deltas.
        needsBaseline = true;

        // 执行生命周期的OnCreate方法
        if (lifeCycle != null) {
            // The hook sees onCreate before SdkInitHandle is built or started.
            lifeCycle.onCreate(context);
        }

        // The listener fires when SdkInitHandle finishes, and it is the only place that calls
        // initPlatform, so platform stays null until then.
        this.sdkInitializer = new SdkInitHandle(this.context, appConfig, macConfig, this.callback, new SdkInitHandle.InitFinishListener() {
            @Override
            public void onFinish() {
                // 初始化平台类
                initPlatform();
            }
        });

        // A false result from startInit(true) ends doInit here, with no tracking session and no
        // config fetch.
        if (!this.sdkInitializer.startInit(true)) {
            return;
        }

        // continueInit only runs here when permissions are already held or the platform is not
        // RaStar. In the request branch PermissionHelper calls it when the answer comes.
        if (!PermissionHelper.hasPermissions(this.context) && PlatformHelper.isRaStarPlatform(this.context)) {
            PermissionHelper.requestPermissions(this.context);
        } else {
            continueInit();
        }
    }

    /**
     * Starts the tracking session, reports device activation and an init run log, then asks
     * SdkInitHandle to fetch its config. Besides doInit, it is called by reinitialize and, per the
     * note in doInit, by PermissionHelper once permissions are answered.
     */
    public void continueInit() {

        // 初始化渠道埋点
        Tracker.startSession(context);
        Tracker.trackDeviceActive(context);
        Tracker.trackSDKRunLog(context, "init");

        sdkInitializer.fetchInitConfig();
    }

    /**
     * Samples the gyroscope, then either redirects to userSwitch after a logout or throttles,
     * defers or posts the platform login. A deferred login is completed by the wrapped
     * onInitSuccess after reinitialize.
     */
    @Override
    public void userLogin(final Context context) {
        log("userLogin do.");
        // The next gyroscope event writes sensorSnapshot, which the timer below reads about 200 ms
        // later.
        sensorSamplePending = true;
        // A fresh Timer each call runs one task and cancels itself; nothing is reported if the
        // sensor was unregistered by then.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                log("timer do.");
                if (MsdkManager.sensorRegistered) {
                    Tracker.trackSDKGyroscopeCollect(context, sensorSnapshot);
                }
                timer.cancel();
            }
        }, 200);

        // After a logout, login is treated as an account switch, so userSwitch's throttle and
        // callbacks apply instead of login's.
        if (loggedOut) {
            // 已经发生过登出成功、调用切换账号
            userSwitch(context);
        } else {
            Tracker.trackSDKRunLog(context, "login");

            // 重复请求账号登录
            if (System.currentTimeMillis() - lastLoginTime < minCallIntervalMs) {
                if (callback != null) {
                    callback.onLoginFail("login fail. api call fast.");
                }
                return;
            }
            // The timestamp is updated before the readiness check, so a deferred login also blocks
            // another login within 300 ms.
            lastLoginTime = System.currentTimeMillis();

            // SDK未初始化，重新初始化后再调用登录
            if (!isPlatformReady()) {
                // The flag outlives this call; onInitSuccess replays the login and onDestroy
                // clears it.
                pendingLogin = true;
                reinitialize();
                return;
            }

            // 登录
            postLogin(context);
        }
    }

    /**
     * Called both directly and from onInitSuccess; the platform call always runs on the main
     * thread.
     */
    private void postLogin(final Context context) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                platform.userLogin(context);
            }
        });
    }

    /**
     * Mirrors userLogin: it samples the gyroscope, throttles, defers through pendingSwitch and
     * reinitialize when the platform is not ready, and otherwise posts the switch to the platform.
     */
    @Override
    public void userSwitch(final Context context) {
        log("userSwitch do.");

        // Sets the same flag as userLogin, so the next gyroscope event refreshes the snapshot the
        // timer sends.
        sensorSamplePending = true;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                log("timer do.");
                if (MsdkManager.sensorRegistered) {
                    Tracker.trackSDKGyroscopeCollect(context, sensorSnapshot);
                    // Zeroing the baseline after sending means later snapshots measure from zero,
                    // since needsBaseline is only set again by doInit.
                    baseX = 0;
                    baseY = 0;
                    baseZ = 0;
                }
                timer.cancel();
            }
        }, 200);

        Tracker.trackSDKRunLog(context, "login");

        // 重复请求切换账号
        if (System.currentTimeMillis() - lastSwitchTime < minCallIntervalMs) {
            if (callback != null) {
                callback.onUserSwitchFail("user switch fail. api call fast.");
            }
            return;
        }
        lastSwitchTime = System.currentTimeMillis();

        // SDK未初始化，重新初始化后再调用切换账号
        if (!isPlatformReady()) {
            // The switch is replayed by onInitSuccess only if no login is also pending.
            pendingSwitch = true;
            reinitialize();
            return;
        }

        // 切换账号
        postUserSwitch(context);
    }

    /**
     * This clears pendingSwitch before the platform call, since the switch now runs, so a later
     * init replays no switch that nobody asked for.
     */
    private void postUserSwitch(final Context context) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                pendingSwitch = false;
                platform.userSwitch(context);
            }
        });
    }

    /**
     * Needs a ready platform and a logged-in user, then throttles and posts confirmPay to the main
     * thread. The not-logged-in message is passed through the wrapper, so it is tracked as a pay
     * error.
     */
    @Override
    public void userPay(final Context context, final HashMap<String, String> infos) {
        log("userPay do.");

        Tracker.trackSDKRunLog(context, "pay");

        // This gate is checked before the throttle, so rejected unauthenticated calls do not
        // update lastPayTime.
        if (!isPlatformReady() || !loggedIn) {
            if (callback != null) {
                callback.onPayFail("支付失败，用户未登录！");
            }
            return;
        }

        // 重复支付调用
        if (System.currentTimeMillis() - lastPayTime < minCallIntervalMs) {
            // Unlike the check above, this path does not null-check callback, relying on doInit
            // having set the wrapper.
            callback.onPayFail("pay fail. api call fast.");
            return;
        }
        lastPayTime = System.currentTimeMillis();

        // confirmPay runs on the main thread because it may show a dialog.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                confirmPay(context, infos);
            }
        });
    }

    /**
     * Drops the call with no callback unless the platform is ready and a user is logged in. In
     * debug mode it shows the data for confirmation; cancelling drops the report, and confirming
     * posts it. The other role and extension reports below follow the same pattern.
     */
    @Override
    public void roleCreate(final HashMap<String, String> infos) {
        log("roleCreate do. infos --> " + IniReader.mapToString(infos));
        if (!isPlatformReady() || !loggedIn) {
            return;
        }

        // In non-debug builds the report goes straight to the main thread with no dialog.
        if (appConfig.isDebug()) {
            showDataDialog("roleCreate", infos, new DebugDialog.DebugCallback() {

                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    postRoleCreate(infos);
                }
            });
        } else {
            postRoleCreate(infos);
        }
    }

    /**
     * Each post helper only forwards on the main thread; the caller has already checked readiness
     * and login.
     */
    private void postRoleCreate(final HashMap<String, String> infos) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                platform.roleCreate(infos);
            }
        });
    }

    /**
     * Same gate and debug confirmation as roleCreate, labelled roleEnterGame in the dialog.
     */
    @Override
    public void roleEnterGame(final HashMap<String, String> infos) {
        log("roleEnterGame do. infos --> " + IniReader.mapToString(infos));
        if (!isPlatformReady() || !loggedIn) {
            return;
        }

        if (appConfig.isDebug()) {
            showDataDialog("roleEnterGame", infos, new DebugDialog.DebugCallback() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    postRoleEnterGame(infos);
                }
            });
        } else {
            postRoleEnterGame(infos);
        }
    }

    private void postRoleEnterGame(final HashMap<String, String> infos) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                platform.roleEnterGame(infos);
            }
        });
    }

    /**
     * Same gate and debug confirmation as roleCreate, labelled roleUpgrade in the dialog.
     */
    @Override
    public void roleUpgrade(final HashMap<String, String> infos) {
        log("roleUpgrade do. infos --> " + IniReader.mapToString(infos));
        if (!isPlatformReady() || !loggedIn) {
            return;
        }

        if (appConfig.isDebug()) {
            showDataDialog("roleUpgrade", infos, new DebugDialog.DebugCallback() {

                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    postRoleUpgrade(infos);
                }
            });
        } else {
            postRoleUpgrade(infos);
        }
    }

    private void postRoleUpgrade(final HashMap<String, String> infos) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                platform.roleUpgrade(infos);
            }
        });
    }

    /**
     * Same gate and debug confirmation as roleCreate, labelled roleUpdate in the dialog.
     */
    @Override
    public void roleUpdate(final HashMap<String, String> infos) {
        log("roleUpdate do. infos --> " + IniReader.mapToString(infos));
        if (!isPlatformReady() || !loggedIn) {
            return;
        }

        if (appConfig.isDebug()) {
            showDataDialog("roleUpdate", infos, new DebugDialog.DebugCallback() {

                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    postRoleUpdate(infos);
                }
            });
        } else {
            postRoleUpdate(infos);
        }
    }

    private void postRoleUpdate(final HashMap<String, String> infos) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                platform.roleUpdate(infos);
            }
        });
    }

    /**
     * Same gate as roleCreate; the dialog label includes the type, such as "submitExtendsInfo :
     * share" for type "share".
     */
    @Override
    public void submitExtendsInfo(final String type, final HashMap<String, String> infos) {
        log("submitExtendsInfo do. type --> " + type + " infos --> " + infos);
        if (!isPlatformReady() || !loggedIn) {
            return;
        }

        if (appConfig.isDebug()) {
            showDataDialog("submitExtendsInfo : " + type, infos, new DebugDialog.DebugCallback() {

                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    postSubmitExtendsInfo(type, infos);
                }
            });
        } else {
            postSubmitExtendsInfo(type, infos);
        }
    }

    private void postSubmitExtendsInfo(final String type, final HashMap<String, String> infos) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                platform.submitExtendsInfo(type, infos);
            }
        });
    }

    /**
     * Needs only a ready platform, not a logged-in user.
     */
    @Override
    public void callExtendsAPI(final Bundle bundle) {
        // The bundle is dereferenced for logging before any check, so a null bundle throws here.
        log("callExtendsAPI do. bundle --> " + bundle.toString());

        if (!isPlatformReady()) {
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                platform.callExtendsAPI(bundle);
            }
        });
    }

    /**
     * Requires a logged-in user as well as a ready platform, and returns with no callback
     * otherwise.
     */
    @Override
    public void openSdkCustomerService(final Context context) {
        log("openSdkCustomerServer do.");

        if (!isPlatformReady() || !loggedIn) {
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                platform.openSdkCustomerService(context);
            }
        });
    }

    /**
     * Needs only a ready platform; the URL and type are passed through unchanged.
     */
    @Override
    public void openSdkWebPage(final Context context, final String targetUrl, final String type) {
        log("openSdkWebPage do. targetUrl --> " + targetUrl + " type --> " + type);

        if (!isPlatformReady()) {
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                platform.openSdkWebPage(context, targetUrl, type);
            }
        });
    }

    /**
     * 设置Google翻译回调
     * @param translateCallback 回调接口
     * @deprecated 建议在translate、detectLanguage、checkLanguageSupport方法中直接传递回调接口
     * @see #translate(String, String, String, GoogleTranslateListener)
     * @see #detectLanguage(String, GoogleTranslateListener)
     * @see #checkLanguageSupport(String, String, GoogleTranslateListener)
     */
    @Deprecated
    public void setTranslateCallback(GoogleTranslateCallback translateCallback) {
        // Stored for the three deprecated overloads below, which read it when their posted task
        // runs.
        this.translateCallback = translateCallback;
    }

    /**
     * 翻译文本
     * @param q    文本
     * @param source 原始语言
     * @param target 目标语言
     * @deprecated 建议在translate、detectLanguage、checkLanguageSupport方法中直接传递回调接口
     * @see #translate(String, String, String, GoogleTranslateListener)
     * @see #detectLanguage(String, GoogleTranslateListener)
     * @see #checkLanguageSupport(String, String, GoogleTranslateListener)
     */
    @Deprecated
    public void translate(final String q, final String source, final String target) {
        // When the platform is not ready nothing is posted and no callback is made.
        if (isPlatformReady()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    GoogleTranslateManager.getInstance().googleTranslate(q, source, target, translateCallback);
                }
            });
        }
    }

    /**
     * 文本语言识别
     * @param text 文本
     * @deprecated 建议在translate、detectLanguage、checkLanguageSupport方法中直接传递回调接口
     * @see #translate(String, String, String, GoogleTranslateListener)
     * @see #detectLanguage(String, GoogleTranslateListener)
     * @see #checkLanguageSupport(String, String, GoogleTranslateListener)
     */
    @Deprecated
    public void detectLanguage(final String text) {
        if (isPlatformReady()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    GoogleTranslateManager.getInstance().googleDetectLanguage(text, translateCallback);
                }
            });
        }
    }

    /**
     * 检查语言是否支持翻译
     * @param q 查询的文本
     * @param target 目标语言
     * @deprecated 建议在translate、detectLanguage、checkLanguageSupport方法中直接传递回调接口
     * @see #translate(String, String, String, GoogleTranslateListener)
     * @see #detectLanguage(String, GoogleTranslateListener)
     * @see #checkLanguageSupport(String, String, GoogleTranslateListener)
     */
    @Deprecated
    public void checkLanguageSupport(final String q, final String target) {
        if (isPlatformReady()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    GoogleTranslateManager.getInstance().googleCheckSupportLanguage(q, target, translateCallback);
                }
            });
        }
    }

    /**
     * 翻译文本
     * @param q 待翻译的源文本
     * @param source 翻译的原始语言
     * @param target 翻译的目标语言
     * @param callback 翻译回调
     */
    public void translate(final String q, final String source, final String target, final GoogleTranslateListener callback) {
        // Like the deprecated overload, but it takes the listener per call instead of the shared
        // field; it does nothing when the platform is not ready.
        if (isPlatformReady()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    GoogleTranslateManager.getInstance().googleTranslate(q, source, target, callback);
                }
            });
        }
    }

    /**
     * 文本语言识别
     * @param text 待识别的文本
     */
    public void detectLanguage(final String text, final GoogleTranslateListener callback) {
        if (isPlatformReady()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    GoogleTranslateManager.getInstance().googleDetectLanguage(text, callback);
                }
            });
        }
    }

    /**
     * 检查语言是否支持翻译
     * @param q 查询的文本
     * @param target 指定的目标语言
     * @param callback 语言检查回调
     */
    public void checkLanguageSupport(final String q, final String target, final GoogleTranslateListener callback) {
        if (isPlatformReady()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    GoogleTranslateManager.getInstance().googleCheckSupportLanguage(q, target, callback);
                }
            });
        }
    }

    /**
     * Throttles repeated exits, then decides on the main thread between the platform's exit flow
     * and a local confirmation dialog.
     */
    @Override
    public void doExitGame(final Context context) {
        log("doExitGame do.");

        // A throttled exit reports onExitGameFail through the wrapper.
        if (System.currentTimeMillis() - lastExitTime < minCallIntervalMs) {
            callback.onExitGameFail();
            return;
        }
        lastExitTime = System.currentTimeMillis();

        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                // Readiness is checked when the task runs, not when doExitGame was called.
                if (isPlatformReady()) {
                    platform.doExitGame(context);
                } else {
                    showExitDialog();
                }
            }
        });
    }

    /**
     * Each lifecycle method forwards to the optional hook first and then to the platform once it
     * exists.
     */
    @Override
    public void onStart() {
        log("onStart do.");

        if (lifeCycle != null) {
            lifeCycle.onStart(context);
        }
        if (platform != null) {
            platform.onStart();
        }
    }

    @Override
    public void onRestart() {
        log("onRestart do.");

        if (lifeCycle != null) {
            lifeCycle.onReStart(context);
        }
        if (platform != null) {
            platform.onRestart();
        }
    }

    /**
     * Records the resume time into SdkInitHandle.splashShownTime before anything else.
     */
    @Override
    public void onResume() {
        resumed = true;
        SdkInitHandle.splashShownTime = System.currentTimeMillis();

        log("onResume do.");

        // Re-registers only while no user is logged in, so after a login or switch success the
        // sensor stays off across resumes.
        if (sensorRegistry != null && !sensorRegistered && !loggedIn) {
            log("onResume sensor regist.");
            sensorRegistered = true;
            sensorRegistry.register(this);
        }
        if (lifeCycle != null) {
            lifeCycle.onResume(context);
        }
        if (platform != null) {
            platform.onResume();
        }
    }

    /**
     * Forwards only; the sensor stays registered until onStop.
     */
    @Override
    public void onPause() {
        log("onPause do.");
        if (lifeCycle != null) {
            lifeCycle.onPause(context);
        }
        if (platform != null) {
            platform.onPause();
        }
    }

    @Override
    public void onStop() {
        log("onStop do.");
        // Unregistering on stop pairs with the conditional re-register in onResume.
        if (sensorRegistry != null && sensorRegistered) {
            log("onStop sensor unregist.");
            sensorRegistered = false;
            sensorRegistry.unregister(this);
        }
        if (lifeCycle != null) {
            lifeCycle.onStop(context);
        }
        if (platform != null) {
            platform.onStop();
        }
    }

    /**
     * Forwards destroy to the hook and platform, then resets the static init state.
     */
    @Override
    public void onDestroy() {
        log("onDestroy do.");
        if (lifeCycle != null) {
            lifeCycle.onDestroy(context);
        }
        if (platform != null) {
            platform.onDestroy();
        }

        // Marks the next init as a first init again once the Activity is destroyed, with no
        // deferred login or switch to replay.
        SdkInitHandle.isFirstInit = true;
        pendingLogin = false;
        pendingSwitch = false;

        // The share API is released only when the platform check in PlatformHelper passes,
        // matching the same check in onActivityResult.
        if (PlatformHelper.isRaStarPlatform(context)) {
            UMShareAPI.get(context).release();
        }
    }

    /**
     * A request code of 8881234 ends the process; any other result is forwarded to the hook, the
     * platform, the permission helper and, on the matching platform, the share API, in that order.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With a context the Activity is finished first, then System.exit(1) ends the process, so
        // nothing after this block runs for this code.
        if (requestCode == 8881234) {
            if (context == null) {
                System.exit(1);
                return;
            } else {
                ((Activity) context).finish();
                System.exit(1);
            }
        }

        // Without a context from doInit, no other result is forwarded.
        if (context == null) return;

        log("onActivityResult do. requestCode --> " + requestCode + " resultCode --> " + resultCode);
        if (lifeCycle != null) {
            lifeCycle.onActivityResult(context, requestCode, resultCode, data);
        }
        if (platform != null) {
            platform.onActivityResult(requestCode, resultCode, data);
        }

        // PermissionHelper can continue init from here when the permission flow went through
        // settings.
        if (permissionHelper != null) {
            permissionHelper.onActivityResult(requestCode, resultCode, data);
        }

        // 友盟分享API回调
        if (PlatformHelper.isRaStarPlatform(context)) {
            // The share API gets every result, not just its own request codes.
            UMShareAPI.get(context).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        log("onNewIntent do.");
        if (lifeCycle != null) {
            lifeCycle.onNewIntent(context, intent);
        }
        if (platform != null) {
            platform.onNewIntent(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        log("onConfigurationChanged do.");
        if (lifeCycle != null) {
            lifeCycle.mOnConfigurationChanged(context, newConfig);
        }
        if (platform != null) {
            platform.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Forwards to the hook, the platform and then the permission helper.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        log("onRequestPermissionsResult do.");

        if (lifeCycle != null) {
            lifeCycle.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (platform != null) {
            platform.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        // Per the note in doInit, PermissionHelper calls continueInit once the permission answer
        // arrives.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Called on every doInit so data from an earlier session is not reused. It blanks the stored
     * role, statistics, crash, behavior and fingerprint values, clears the role-submitted flag and
     * empties CacheStore.
     */
    private void clearCachedData() {
        // 清空角色信息缓存
        AppPrefs.setRoleInfo(context, "");
        // 清空统计上传缓存
        AppPrefs.setStatisticsCache(context, "");
        // 清空SDK闪退异常缓存
        AppPrefs.setCrashLog(context, "");
        // 清空SDK的逻辑行为日志
        AppPrefs.setBehaviorLog(context, "");
        // 清空角色信息提交标识
        AppPrefs.setRoleInfoSubmitted(context, false);

        // 清空设备指纹标识
        AppPrefs.setDeviceFingerprint(context, "");

        CacheStore.clear();
    }

    /**
     * All manager logs go through SdkLog with the MsdkManager tag.
     */
    private void log(String message) {
        SdkLog.log(logTag, message);
    }

    /**
     * Used only when exit is requested before the platform is ready. The dialog cannot be
     * dismissed without a choice, and each button reports through the wrapped callback, so a
     * confirmed exit also logs "logout" when no user is logged in.
     */
    private void showExitDialog() {
        if (context != null) {
            new AlertDialog.Builder(context)
                    .setMessage("您确定要退出游戏吗？")
                    .setCancelable(false)
                    .setPositiveButton("是的",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if (callback != null)
                                        callback.onExitGameSuccess();
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if (callback != null)
                                        callback.onExitGameFail();
                                    dialog.dismiss();
                                }
                            }).show();
        }
    }

    /**
     * Keeps at most one debug dialog open: a shown one is dismissed, and the same instance gets
     * the new content and callback through updateContent before showing again. A confirmation
     * still open from an earlier call is therefore never confirmed.
     */
    private void showDialog(String content, DebugDialog.DebugCallback click) {
        if (infoDialog != null && infoDialog.isShowing()) {
            infoDialog.dismiss();
        }

        if (infoDialog == null) {
            infoDialog = new DebugDialog(context, content, click)
                    .showAnim(new BounceBottomEnter())
                    .dismissAnim(new ZoomOutExit())
                    .dimEnabled(true);
        } else {
            infoDialog.updateContent(content, click);
        }
        infoDialog.show();
    }

    /**
     * Builds the confirmation text between dashed lines, with the API name and one "key --> value"
     * line per entry. For {"roleId":"7"} the body holds "roleId --> 7". HashMap iteration gives no
     * fixed line order, and a null or empty map shows only the header.
     */
    private void showDataDialog(String key, HashMap<String, String> infos, DebugDialog.DebugCallback click) {
        StringBuilder dataContent = new StringBuilder();
        dataContent.append("- - - - - - - - - - - - - - - - - -\n");
        dataContent.append("请检查以下数据是否正确:\n");
        dataContent.append( "调用接口：" + key + "\n");
        if (infos != null && !infos.isEmpty()) {
            for (Map.Entry<String, String> item : infos.entrySet()) {
                dataContent.append(item.getKey() + " --> " + item.getValue() + "\n");
            }
        }
        dataContent.append("- - - - - - - - - - - - - - - - - -");
        showDialog(dataContent.toString(), click);
    }

    /**
     * Reads the pay fields once for display. In debug mode it shows them in a dialog where cancel
     * reports the pay-cancel constant and confirm calls startPay; otherwise startPay runs
     * directly. Missing keys show as "null", because string concatenation prints null values that
     * way.
     */
    public void confirmPay(final Context context, final HashMap<String, String> infos) {
        // 金额
        final String money = infos.get(MsdkConstant.PAY_MONEY);
        // 游戏订单
        final String gameOrder = infos.get(MsdkConstant.PAY_ORDER_NO);
        // 游戏商品名称
        final String gameProduceName = infos.get(MsdkConstant.PAY_ORDER_NAME);
        // 游戏透传
        final String gameProduceExt = infos.get(MsdkConstant.PAY_ORDER_EXTRA);
        // 游戏角色Id
        final String gameCharId = infos.get(MsdkConstant.PAY_ROLE_ID);
        // 游戏角色名称
        final String gameCharName = infos.get(MsdkConstant.PAY_ROLE_NAME);
        // 游戏角色等级
        final String gameCharLevel = infos.get(MsdkConstant.PAY_ROLE_LEVEL);
        // 游戏服Id
        final String gameSid = infos.get(MsdkConstant.PAY_SERVER_ID);
        // 游戏服名称
        final String gameSName = infos.get(MsdkConstant.PAY_SERVER_NAME);

        final String h5Rand = infos.get(MsdkConstant.PAY_H5_RAND);

        final String h5AccessToken = infos.get(MsdkConstant.PAY_H5_ACCESS_TOKEN);

        // The dialog lists eleven fields, including the extra data, which startPay does not
        // require.
        if (appConfig.isDebug()) {
            String myMoney = "充值金额：" + money + "元" + "\n";
            String myGameOrder = "订单单号：" + gameOrder + "\n";
            String myGameProduceName = "商品名称：" + gameProduceName + "\n";
            String myGameProduceExt = "拓展数据：" + gameProduceExt + "\n";
            String myGameCharId = "角色ID：" + gameCharId + "\n";
            String myGameCharName = "角色名称：" + gameCharName + "\n";
            String myGameCharLevel = "角色等级：" + gameCharLevel + "\n";
            String myGameSid = "服务器ID：" + gameSid + "\n";
            String myGameSName = "服务器名：" + gameSName + "\n";
            String myH5Rand = "H5随机数:" + h5Rand + "\n";
            String myH5AccessToken = "H5AccessToken:" + h5AccessToken + "\n";
            String content = myMoney +
                    myGameOrder +
                    myGameProduceName +
                    myGameProduceExt +
                    myGameCharId +
                    myGameCharName +
                    myGameCharLevel +
                    myGameSid +
                    myGameSName +
                    myH5Rand +
                    myH5AccessToken;

            showDialog(content, new DebugDialog.DebugCallback() {

                @Override
                public void onCancel() {
                    // Cancelling goes through the wrapper, so it is tracked as a pay error with
                    // the cancel constant as its message.
                    callback.onPayFail(MsdkConstant.CALLBACK_PAY_CANCEL);
                }

                @Override
                public void onConfirm() {
                    startPay(context, infos);
                }
            });
        } else {
            startPay(context, infos);
        }
    }

    /**
     * Requires ten non-empty values, all except the extra data, and fails with "支付参数为空" if any is
     * null or empty. Otherwise it hands the unchanged map to the platform.
     */
    private void startPay(final Context context, final HashMap<String, String> infos) {

        String money = infos.get(MsdkConstant.PAY_MONEY);
        String gameOrderId = infos.get(MsdkConstant.PAY_ORDER_NO);
        String gameProductName = infos.get(MsdkConstant.PAY_ORDER_NAME);
        String gameCharacterId = infos.get(MsdkConstant.PAY_ROLE_ID);
        String gameCharacterName = infos.get(MsdkConstant.PAY_ROLE_NAME);
        String gameCharacterLevel = infos.get(MsdkConstant.PAY_ROLE_LEVEL);
        String gameServerId = infos.get(MsdkConstant.PAY_SERVER_ID);
        String gameServerName = infos.get(MsdkConstant.PAY_SERVER_NAME);

        String h5Rand = infos.get(MsdkConstant.PAY_H5_RAND);
        String h5AccessToken = infos.get(MsdkConstant.PAY_H5_ACCESS_TOKEN);
        // TextUtils.isEmpty treats null and "" alike, so an absent key and an empty value both
        // fail.
        if (TextUtils.isEmpty(money) || TextUtils.isEmpty(gameOrderId) || TextUtils.isEmpty(gameProductName) ||
                TextUtils.isEmpty(gameCharacterId) || TextUtils.isEmpty(gameCharacterName) ||
                TextUtils.isEmpty(gameCharacterLevel) || TextUtils.isEmpty(gameServerId) ||
                TextUtils.isEmpty(gameServerName) ||
                TextUtils.isEmpty(h5Rand) ||
                TextUtils.isEmpty(h5AccessToken)) {
            callback.onPayFail("支付参数为空");
        } else {
            if (platform != null) {
                // The platform gets the context stored by doInit, not the context argument, and a
                // null platform skips the call with no callback.
                platform.userPay(this.context, infos);
            }
        }
    }

    // 设置SDK日志
    private void setupLogger() {
        // The file-based switch starts at 0, meaning off, and is read only with storage permission
        // and a non-empty card path.
        int state = 0;
        if (PermissionHelper.hasStoragePermission(context) && !TextUtils.isEmpty(SDCardUtils.getSDCardPath())) {
            // The path is built by plain concatenation, so the card path must already end with a
            // separator.
            String loggerFilePath = SDCardUtils.getSDCardPath() + "RaStar_Logger.ini";
            try {
                File file = new File(loggerFilePath);
                if (file.exists()) {
                    try (FileInputStream inputFile = new FileInputStream(file)) {
                        Properties properties = new Properties();
                        properties.load(inputFile);
                        // A missing loggerSwitch key makes parseInt throw NumberFormatException,
                        // which the catch below turns into 0.
                        state = Integer.parseInt(properties.getProperty("loggerSwitch"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any read or parse failure leaves file logging off rather than stopping init.
                state = 0;
            }
        }
        // Any one of three sources turns logging on: the static force flag, a macConfig switch of
        // 1, or a file value of 1. The same decision sets HttpHelper's debug mode.
        if (debugLogForced || macConfig.getLoggerSwitch() == 1 || state == 1) {
            enableLogger(true);
            HttpHelper.setDebug(true);
        } else {
            enableLogger(false);
            HttpHelper.setDebug(false);
        }

    }

    // 开启日志
    private void enableLogger(boolean debug) {
        // Each enabled call replaces the adapters with one, so a repeated doInit prints each line
        // once. The disabled path removes none.
        if (debug) {
            Logger.clearLogAdapters();
            PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                    .showThreadInfo(true).methodCount(5).tag(loggerTag)
                    .build();
            Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy));
        }
    }

    /**
     * 初始化平台
     */
    private synchronized void initPlatform() {
        // 获取平台实例
        platform = SJoyMSDK.getPlatform();
        // 赋值多渠道配置
        platform.setPlatformConfig(macConfig);
        // 初始化渠道
        platform.doInit(context, AppPrefs.getChannelKey(context), callback);
    }

    /**
     * Both parts matter: platform is assigned by initPlatform before its init finishes, and
     * initialized is set only when the wrapped onInitSuccess runs.
     */
    private boolean isPlatformReady() {
        return initialized && platform != null;
    }

    /**
     * Restarts init when a call arrives before readiness, and does nothing if doInit never created
     * sdkInitializer. Unlike doInit it skips the permission branch and calls continueInit directly
     * once startInit(false) succeeds.
     */
    private void reinitialize() {
        log("SDK未初始化，正在重新初始化！");
        if (sdkInitializer != null) {
            // initSDK异常则重新执行一遍
            if (sdkInitializer.startInit(false)) {
                continueInit();
            }
        }
    }

    /**
     * The wrapper keeps the static flags and sensor state in step with platform results, adds
     * Tracker events, then forwards each event to the game's callback. Every platform result
     * reaches the game through it.
     */
    private void wrapCallback(final SJoyMsdkCallback original) {

        // Each wrapped event forwards to the original last, after its own bookkeeping.
        callback = new SJoyMsdkCallback() {

            @Override
            public void onInitSuccess() {

                // 标记
                initialized = true;
                // Clears SdkInitHandle's in-progress marker on success and on failure, so a later
                // reinitialize can start again.
                SdkInitHandle.setInitStarted(false);
                Tracker.trackSDKRunLog(context, "init_success");
                original.onInitSuccess();

                // A login waiting for init wins over a waiting switch; for example, if both were
                // set, only postLogin runs.
                if (pendingLogin) {
                    postLogin(context);
                } else if (pendingSwitch) {
                    postUserSwitch(context);
                }
                // Both flags are cleared even when nothing was pending, so a later init replays
                // nothing.
                pendingLogin = false;
                pendingSwitch = false;
            }

            @Override
            public void onInitFail(String message) {

                // 标记
                initialized = false;
                SdkInitHandle.setInitStarted(false);
                Tracker.trackSDKError(context, "error_init", message);
                original.onInitFail(message);
            }

            @Override
            public void onLoginSuccess(Bundle info) {

                // 标记
                loggedIn = true;
                // A successful login clears loggedOut, so the next userLogin is a login again.
                loggedOut = false;
                // Once a user is in, the gyroscope is no longer needed; onResume will not register
                // it again while loggedIn stays true.
                if (sensorRegistry != null && sensorRegistered) {
                    log("onLoginSuccess sensor unregist.");
                    sensorRegistered = false;
                    sensorRegistry.unregister(MsdkManager.this);
                }
                Tracker.trackSDKRunLog(context, "login_success");
                original.onLoginSuccess(info);
            }

            @Override
            public void onLoginFail(String message) {
                Tracker.trackSDKError(context, "error_loin", message);
                original.onLoginFail(message);
            }

            @Override
            public void onUserSwitchSuccess(Bundle info) {

                // 标记
                loggedIn = true;
                loggedOut = false;
                if (sensorRegistry != null && sensorRegistered) {
                    log("onLoginSuccess sensor unregist.");
                    sensorRegistered = false;
                    sensorRegistry.unregister(MsdkManager.this);
                }
                Tracker.trackSDKRunLog(context, "login_success");
                original.onUserSwitchSuccess(info);
            }

            @Override
            public void onUserSwitchFail(String message) {
                Tracker.trackSDKError(context, "error_switch", message);
                original.onUserSwitchFail(message);
            }

            @Override
            public void onPaySuccess(Bundle info) {
                original.onPaySuccess(info);
            }

            @Override
            public void onPayFail(String message) {
                Tracker.trackSDKError(context, "error_pay", message);
                original.onPayFail(message);
            }

            @Override
            public void onLogoutSuccess() {

                // 标记
                loggedIn = false;
                // Marks the logout so the next userLogin is routed to userSwitch.
                loggedOut = true;
                original.onLogoutSuccess();
            }

            @Override
            public void onLogoutFail(String message) {
                original.onLogoutFail(message);
            }

            @Override
            public void onExitGameSuccess() {
                // The "logout" run log is sent only when the exit happens with no user logged in.
                if (!loggedIn) {
                    Tracker.trackSDKRunLog(context, "logout");
                }

                original.onExitGameSuccess();
            }

            @Override
            public void onExitGameFail() {
                original.onExitGameFail();
            }
        };
    }

    /**
     * Only gyroscope events are used. The first one after doInit becomes the baseline, and when a
     * sample is requested the per-axis change from that baseline is formatted into sensorSnapshot.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        int sensorType = event.sensor.getType();
        switch (sensorType) {
            case Sensor.TYPE_GYROSCOPE:
                float valX = values[0];
                float valY = values[1];
                float valZ = values[2];
                // The baseline is captured before the sample check, so an event that is both first
                // and requested yields a delta against itself.
                if (needsBaseline) {
                    baseX = valX;
                    baseY = valY;
                    baseZ = valZ;
                    needsBaseline = false;
                }
                // The three axes are each passed through IniReader.delta and IniReader.format and
                // joined with "|", keeping the same three-field layout as the default snapshot.
                if (sensorSamplePending) {
                    sensorSnapshot = IniReader.format(IniReader.delta(baseX, valX))
                            + "|" + IniReader.format(IniReader.delta(baseY, valY))
                            + "|" + IniReader.format(IniReader.delta(baseZ, valZ));
                    // Clearing the flag keeps one snapshot per login or switch request, and later
                    // events do not overwrite it.
                    sensorSamplePending = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Calls made before initPlatform has run are dropped, because the platform is still null.
     */
    public void setScreenCaptureDrawable(ScreenCaptureDrawable screenCaptureDrawable) {
        if (platform != null) {
            platform.setScreenCaptureDrawable(screenCaptureDrawable);
        }
    }
}
