/*
 * Holds the server URLs as mutable static strings. The log URLs start on a fixed host; the other
 * fields are null until an init reply fills them. apply copies a JSON object's values into the
 * public static String fields of any class by matching field names to keys, so RemoteConfig and
 * WebPageConfig use it as well. Keys without a matching field are ignored, fields whose key is
 * absent keep their value, and text that is not a JSON object throws JSONException before any
 * field changes.
 */
package com.dalterio.framework.config;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Server API URLs. The init reply's "api" object fills them (keys are the field names); the
 * UPPER-case ones are used before init and start on the SDK host.
 */
public class EndpointConfig {

    /**
     * Private and final, so apply's getFields never sees it.
     */
    private static final String HOST = "https://sdk.example";

    /**
     * These preset values hold until a reply carries a key with the same field name, which then
     * replaces them.
     */
    public static String DEVICE_LOG_URL = HOST + "/sdk/v1/Log/device";
    public static String RUN_LOG_URL = HOST + "/sdk/v1/Log/run";
    public static String RUN_EXCEPTION_URL = HOST + "/sdk/v1/Log/run_exception";
    public static String ERROR_REPORT_URL = HOST + "/sdk/v1/Log/error";
    public static String ERROR_RESPONSE_REPORT_URL = HOST + "/sdk/v1/Log/response_error";
    public static String ROLE_ACTION_LOG_URL = HOST + "/sdk/v1/Log/role";
    public static String DOT_LOG_URL = HOST + "/sdk/v1/Log/dot";
    public static String XYZ_LOG_URL = HOST + "/sdk/v1/Log/xyz";

    /**
     * Null until the "api" object carries a key spelled exactly like the field name.
     */
    public static String websocketUrl;
    public static String loginUrl;
    public static String thirdLoginUrl;
    public static String accountRegUrl;
    public static String mobileRegUrl;
    public static String visitorRegUrl;
    public static String getAccountUrl;
    public static String findPwdUrl;
    public static String channelLoginUrl;
    public static String channelCreateOrderUrl;
    public static String createOrderUrl;
    public static String payHomePageUrl;
    public static String roleCreateTimeUrl;
    public static String activeUrl;
    public static String checkActiveUrl;
    public static String identifyReportUrl;
    public static String vipInfoUrl;
    public static String isSignUrl;
    public static String signInUrl;
    public static String userInfoUrl;
    public static String extraInfoUrl;
    public static String sexUrl;
    public static String birthdayUrl;
    public static String areaUrl;
    public static String avatarUrl;
    public static String nickNameUrl;
    public static String avatarListUrl;
    public static String visitorToAccountUrl;
    public static String visitorToMobileUrl;
    public static String checkPwdUrl;
    public static String changePwdUrl;
    public static String checkEmptyPwdUrl;
    public static String bindInfoUrl;
    public static String idConfirmUrl;
    public static String bindIdUrl;
    public static String bindMobileUrl;
    public static String changeMobileUrl;
    public static String bindEmailUrl;
    public static String changeEmailUrl;
    public static String mobileVcodeUrl;
    public static String emailVcodeUrl;
    public static String checkVcodeUrl;
    public static String thirdBindInfoUrl;
    public static String thirdBindUrl;
    public static String thirdUnbindUrl;
    public static String queryBindUrl;

    /**
     * Passes the whole text to apply, so it must be the "api" object itself, not the full reply.
     */
    public static void applyEndpoints(String json) throws JSONException {
        apply(EndpointConfig.class, json);
    }

    /** Sets each public static String field of target whose name is a key of json; others keep their value. */
    static void apply(Class<?> target, String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        // getFields returns only public fields, so private members are never touched.
        for (Field field : target.getFields()) {
            // Static, String-typed and named in json, all three. For example,
            // {"loginUrl":"u","x":1} sets loginUrl to "u" and ignores x.
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class && obj.has(field.getName())) {
                try {
                    // The null receiver works because only static fields get this far.
                    field.set(null, obj.getString(field.getName()));
                } catch (IllegalAccessException e) {
                    // The error is printed and the loop goes on with the next field.
                    e.printStackTrace();
                }
            }
        }
    }
}
