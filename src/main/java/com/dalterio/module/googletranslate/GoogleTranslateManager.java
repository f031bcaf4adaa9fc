/*
 * Public entry point that builds request parameters for the translation service and hands them,
 * with a fixed endpoint URL, to the GoogleAPI singleton. Each request adds the API key from
 * RemoteConfig.apiKey, read at call time, so a key set later applies to later requests. Each
 * operation has a deprecated GoogleTranslateCallback form and a GoogleTranslateListener form. The
 * two forms build identical params and differ only in which GoogleAPI overload receives them. The
 * class also keeps an isNeedTranslate flag that it only stores and returns.
 */
package com.dalterio.module.googletranslate;

import com.dalterio.framework.config.RemoteConfig;

import java.util.HashMap;

public class GoogleTranslateManager {
    private static GoogleTranslateManager defaultInstance;

    // 判断是否需要翻译
    private boolean isNeedTranslate;

    private GoogleTranslateManager() {}

    public static GoogleTranslateManager getInstance() {
        if (defaultInstance == null) {
            synchronized (GoogleTranslateManager.class) {
                if (defaultInstance == null) {
                    defaultInstance = new GoogleTranslateManager();
                }
            }
        }
        return defaultInstance;
    }

    public boolean isNeedTranslate() {
        return isNeedTranslate;
    }

    public void setNeedTranslate(boolean needTranslate) {
        isNeedTranslate = needTranslate;
    }

    @Deprecated
    public void googleTranslate(String content, String source, String target, GoogleTranslateCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("q", content);
        params.put("source", source);
        params.put("target", target);
        // "text" asks the service to treat q as plain text rather than HTML.
        params.put("format", "text");
        // The key is put in the map here and masked only in the log output inside GoogleAPI.
        params.put("key", RemoteConfig.apiKey);
        String url = "https://translation.googleapis.com/language/translate/v2";
        // The static type of callback selects GoogleAPI's deprecated GoogleTranslateCallback
        // overload.
        GoogleAPI.getInstance().googleTranslate(url, params, callback);
    }

    /**
     * 检测文本语言
     * @param content
     * @param callback
     */
    @Deprecated
    public void googleDetectLanguage(String content, GoogleTranslateCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("q", content);
        params.put("key", RemoteConfig.apiKey);
        // The detect endpoint needs only the text and the key; no source or target is sent.
        String url = "https://translation.googleapis.com/language/translate/v2/detect";
        GoogleAPI.getInstance().googleDetectLanguage(url, params, callback);
    }

    /**
     * 查看视图语言支持
     * @param source
     * @param target
     * @param callback
     */
    @Deprecated
    public void googleCheckSupportLanguage(String source, String target, GoogleTranslateCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("source", source);
        params.put("target", target);
        params.put("key", RemoteConfig.apiKey);
        String url = "https://translation.googleapis.com/language/translate/v2/languages";
        // GoogleAPI sends this request with get, while translate and detect are posted.
        GoogleAPI.getInstance().googleCheckSupportLanguage(url, params, callback);
    }

    /**
     * 翻译回调
     * @param content
     * @param source
     * @param target
     * @param callback
     */
    public void googleTranslate(String content, String source, String target, GoogleTranslateListener callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("q", content);
        params.put("source", source);
        params.put("target", target);
        params.put("format", "text");
        params.put("key", RemoteConfig.apiKey);
        String url = "https://translation.googleapis.com/language/translate/v2";
        // The static type GoogleTranslateListener picks the listener overload, so the result
        // arrives as a GoogleTranslateResult rather than as typed objects.
        GoogleAPI.getInstance().googleTranslate(url, params, callback);
    }

    /**
     * 检测文本语言回调
     * @param content
     * @param callback
     */
    public void googleDetectLanguage(String content, GoogleTranslateListener callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("q", content);
        params.put("key", RemoteConfig.apiKey);
        String url = "https://translation.googleapis.com/language/translate/v2/detect";
        GoogleAPI.getInstance().googleDetectLanguage(url, params, callback);
    }

    /**
     * 查看视图语言支持回调
     * @param source
     * @param target
     * @param callback
     */
    public void googleCheckSupportLanguage(String source, String target, GoogleTranslateListener callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("source", source);
        params.put("target", target);
        params.put("key", RemoteConfig.apiKey);
        String url = "https://translation.googleapis.com/language/translate/v2/languages";
        // The listener receives the raw "data" text of the reply rather than a parsed list.
        GoogleAPI.getInstance().googleCheckSupportLanguage(url, params, callback);
    }
}
