/*
 * Exposes the SDK's public entry points by forwarding nearly every call unchanged to one
 * MsdkManager built in the constructor, so login, payment, role reporting, lifecycle and
 * translation all run through that shared instance. A few helpers go around it: app config, device
 * ids and the web SDK address are read straight from static stores. doInit also keeps the context
 * that visitorBindAccount later uses, so binding depends on init having run first.
 */
package com.dalterio.msdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dalterio.framework.config.WebPageConfig;
import com.dalterio.framework.device.DeviceIdStore;
import com.dalterio.framework.util.BrowserLauncher;
import com.dalterio.module.common.TipsDialog;
import androidx.annotation.NonNull;
import com.dalterio.module.googletranslate.GoogleTranslateCallback;
import com.dalterio.module.googletranslate.GoogleTranslateListener;
import com.dalterio.module.api.AccountStore;
import com.dalterio.module.account.model.AccountInfo;
import com.dalterio.module.login.AccountCache;
import com.dalterio.module.login.UserManager;
import com.dalterio.msdk.impl.MsdkManager;
import com.dalterio.msdk.interfaces.MsdkInterface;
import com.dalterio.msdk.model.MAppConfig;
import com.dalterio.msdk.model.bean.AppBean;
import com.dalterio.msdk.platform.api.GameLifeCycleLike;
import com.dalterio.msdk.platform.ysdk.ScreenCaptureDrawable;

import java.util.HashMap;

public class MsdkCore implements MsdkInterface {

    /**
     * Set only by doInit and read only by visitorBindAccount; it stays null until doInit has been
     * called on this instance.
     */
    private Context mContext;

    /**
     * Created in either constructor and never reassigned here, so every forwarded call reaches the
     * same manager.
     */
    public MsdkManager sdkCore;

    /**
     * Hands the lifecycle object to the manager; the no-argument constructor builds the manager
     * without one.
     */
    public MsdkCore(GameLifeCycleLike lifeCycle) {
        this.sdkCore = new MsdkManager(lifeCycle);
    }

    public MsdkCore() {
        this.sdkCore = new MsdkManager();
    }

    @Override
    public void doInit(Context context, String channelKey, SJoyMsdkCallback callback) {
        // The manager is initialised before the context is stored, so if sdkCore.doInit throws,
        // mContext keeps its previous value.
        sdkCore.doInit(context, channelKey, callback);
        mContext = context;
    }

    @Override
    public void userLogin(Context context) {
        sdkCore.userLogin(context);
    }

    @Override
    public void userSwitch(Context context) {
        sdkCore.userSwitch(context);
    }

    @Override
    public void userPay(Context context, HashMap<String, String> paramsMap) {
        sdkCore.userPay(context, paramsMap);
    }

    @Override
    public void doExitGame(Context context) {
        sdkCore.doExitGame(context);
    }

    @Override
    public void callExtendsAPI(Bundle params) {
        sdkCore.callExtendsAPI(params);
    }

    @Override
    public void roleCreate(HashMap<String, String> params) {
        sdkCore.roleCreate(params);
    }

    @Override
    public void roleEnterGame(HashMap<String, String> params) {
        sdkCore.roleEnterGame(params);
    }

    @Override
    public void roleUpgrade(HashMap<String, String> params) {
        sdkCore.roleUpgrade(params);
    }

    @Override
    public void roleUpdate(HashMap<String, String> params) {
        sdkCore.roleUpdate(params);
    }

    @Override
    public void submitExtendsInfo(String tag, HashMap<String, String> params) {
        sdkCore.submitExtendsInfo(tag, params);
    }

    /**
     * The lifecycle hooks from here through onRequestPermissionsResult pass their arguments to
     * sdkCore unchanged and add no logic of their own.
     */
    @Override
    public void onStart() {
        sdkCore.onStart();
    }

    @Override
    public void onResume() {
        sdkCore.onResume();
    }

    @Override
    public void onPause() {
        sdkCore.onPause();
    }

    @Override
    public void onStop() {
        sdkCore.onStop();
    }

    @Override
    public void onDestroy() {
        sdkCore.onDestroy();
    }

    @Override
    public void onRestart() {
        sdkCore.onRestart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        sdkCore.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        sdkCore.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        sdkCore.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        sdkCore.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
    }

    /**
     * 获取App Config信息
     *
     * @param context context
     */
    public AppBean getAppConfig(Context context) {
        // Calls MAppConfig.initConfig on every call with the given context rather than using
        // sdkCore or mContext, so it does not rely on this object's state.
        return MAppConfig.initConfig(context);
    }


    public String getSdkDev(Context context) {
        // The three device getters read from the shared DeviceIdStore singleton with the caller's
        // context; nothing is cached in this class.
        return DeviceIdStore.getInstance().getDeviceId(context);
    }

    public String getSdkMac(Context context) {
        return DeviceIdStore.getInstance().getMac(context);
    }

    public String getSdkIMEI(Context context) {
        return DeviceIdStore.getInstance().getImei(context);
    }

    /**
     * 打开SDK客服
     *
     * @param context context
     */
    @Override
    public void openSdkCustomerService(Context context) {
        sdkCore.openSdkCustomerService(context);
    }

    /**
     * 打开SDK网页
     *
     * @param context context
     * @param url     网页地址
     * @param type    网页类型
     */
    @Override
    public void openSdkWebPage(Context context, String url, String type) {
        sdkCore.openSdkWebPage(context, url, type);
    }


    @Deprecated
    public void initGoogleTranslate(GoogleTranslateCallback callback) {
        // Registers one shared callback that the deprecated translate, detect and support-check
        // calls below report to, unlike the overloads that take a listener per call.
        sdkCore.setTranslateCallback(callback);
    }

    @Deprecated
    public void googleTranslate(String targetLang, String transText, String sourceText) {
        // The parameters are reordered when forwarded: sourceText goes in the slot that the
        // listener overload fills with sourceLang.
        sdkCore.translate(transText, sourceText, targetLang);
    }

    @Deprecated
    public void googleDetectLanguage(String transText) {
        sdkCore.detectLanguage(transText);
    }

    @Deprecated
    public void googleCheckSupportLanguage(String targetLang, String transText) {
        sdkCore.checkLanguageSupport(transText, targetLang);
    }

    public void googleTranslate(String sourceLang, String targetLang, String transText,
                                GoogleTranslateListener listener) {
        sdkCore.translate(transText, sourceLang, targetLang, listener);
    }

    public void googleDetectLanguage(String source, GoogleTranslateListener listener) {
        sdkCore.detectLanguage(source, listener);
    }

    public void googleCheckSupportLanguage(String targetLang, String transText,
                                           GoogleTranslateListener listener) {
        sdkCore.checkLanguageSupport(transText, targetLang, listener);
    }

    public void setScreenCaptureDrawable(ScreenCaptureDrawable drawable) {
        sdkCore.setScreenCaptureDrawable(drawable);
    }


    public String getH5SDKUrl() {
        // Returns the static field as it stands at call time, so the value can change if
        // WebPageConfig is updated later.
        return WebPageConfig.h5SdkUrl;
    }


    public void visitorBindAccount(String username, String password) {
        // Builds a non-visitor account whose login and display names are both the given username.
        AccountInfo info = new AccountInfo();
        info.setUname(username);
        info.setVname(username);
        info.setPassword(password);
        info.setVisitor(false);
        // The previous current account is cleared before the new one is cached and made current,
        // all through mContext, which doInit must have set.
        AccountStore.clearCurrentAccount(this.mContext);
        AccountCache.saveAccount(this.mContext, info);
        AccountStore.setCurrentAccount(this.mContext, info);
        // Logout runs only when the user confirms the tip; until then the bound account is already
        // stored as current.
        BrowserLauncher.showTipsDialog(this.mContext, "帐号绑定成功，请重新登录游戏！",
                new TipsDialog.TipsConfirmListener() {
                    @Override
                    public void onConfirm() {
                        UserManager.getInstance().logout();
                    }
                });
    }

}
