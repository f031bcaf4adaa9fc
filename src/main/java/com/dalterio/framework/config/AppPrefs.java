/*
 * Reads and writes the SDK's string, int and boolean settings in one private SharedPreferences
 * file through four typed helper pairs, which every public accessor goes through. Each call with a
 * non-null context remembers its application context, so later calls may pass null and still reach
 * the same file. Many public names are aliases over one key, so a value set under one name is
 * visible under all of them. Writes use apply: they are in memory at once and reach disk later.
 */
package com.dalterio.framework.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalterio.framework.constants.SdkConstants;

/**
 * The SDK's settings in SharedPreferences ("sjoy_pref"). Where the tree writes a value under one
 * name and reads it under another, both names use the same key.
 */
public class AppPrefs {

    /** The last app context seen: pages log their closing after releasing their Activity (null). */
    private static Context app;

    /**
     * The first call must pass a non-null context; until one has been seen, app is null and
     * opening the file fails.
     */
    private static SharedPreferences sp(Context c) {
        // Storing the application context, not c itself, keeps the static field from holding on to
        // an Activity passed in here.
        if (c != null) {
            app = c.getApplicationContext();
        }
        // Same name and mode every time, so all accessors share one file.
        return app.getSharedPreferences(SdkConstants.PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * def is returned only when the key is absent. A key stored with another type makes
     * SharedPreferences throw ClassCastException.
     */
    private static String get(Context c, String key, String def) {
        return sp(c).getString(key, def);
    }

    private static void put(Context c, String key, String value) {
        // A get right after this sees the new value, because apply updates the in-memory map
        // before the disk write.
        sp(c).edit().putString(key, value).apply();
    }

    /**
     * Defaults to 0, so an unsaved ball position or picker choice reads as 0.
     */
    private static int getInt(Context c, String key) {
        return sp(c).getInt(key, 0);
    }

    private static void putInt(Context c, String key, int value) {
        sp(c).edit().putInt(key, value).apply();
    }

    private static boolean getBool(Context c, String key, boolean def) {
        return sp(c).getBoolean(key, def);
    }

    private static void putBool(Context c, String key, boolean value) {
        sp(c).edit().putBoolean(key, value).apply();
    }

    // app config (sjoys_app.ini)
    public static String getAppId(Context c) {
        // Unset string settings read as the given default (here ""), never null.
        return get(c, SdkConstants.APP_ID, "");
    }

    public static void setAppId(Context c, String v) {
        put(c, SdkConstants.APP_ID, v);
    }

    /**
     * Reads CCH_ID, the same key setCchId writes.
     */
    public static String getChannelId(Context c) {
        return get(c, SdkConstants.CCH_ID, "");
    }

    public static void setCchId(Context c, String v) {
        put(c, SdkConstants.CCH_ID, v);
    }

    public static String getMdId(Context c) {
        return get(c, SdkConstants.MD_ID, "");
    }

    public static void setMdId(Context c, String v) {
        put(c, SdkConstants.MD_ID, v);
    }

    public static String getSdkVersion(Context c) {
        return get(c, SdkConstants.SDK_VERSION, "");
    }

    public static void setSdkVersion(Context c, String v) {
        put(c, SdkConstants.SDK_VERSION, v);
    }

    /**
     * Returns what setOnlineVersion stored, or "" if it never ran.
     */
    public static String getVersionCode(Context c) {
        return get(c, SdkConstants.ONLINE_VERSION_CODE, "");
    }

    public static void setOnlineVersion(Context c, String v) {
        put(c, SdkConstants.ONLINE_VERSION_CODE, v);
    }

    /**
     * Returns the float-window location written by setFloatWindowLocation, or "0" if none was
     * saved.
     */
    public static String getScreenLimit(Context c) {
        return get(c, SdkConstants.SDK_FLOATWINDOW_LOCATION, "0");
    }

    public static void setFloatWindowLocation(Context c, String v) {
        put(c, SdkConstants.SDK_FLOATWINDOW_LOCATION, v);
    }

    public static void setRequestPermissions(Context c, String v) {
        put(c, SdkConstants.REQUEST_PERMISSIONS, v);
    }

    /**
     * Reads the auto-register-visitor value, "0" when unset.
     */
    public static String getFirstLoginFlag(Context c) {
        return get(c, SdkConstants.AUTO_REGISTER_VISITOR, "0");
    }

    public static void setAutoRegisterVisitor(Context c, String v) {
        put(c, SdkConstants.AUTO_REGISTER_VISITOR, v);
    }

    // the key handed to doInit: one value under every key name
    public static void setChannelKey(Context c, String v) {
        // This one stored value backs getChannelKey and the five key getters below, so changing it
        // changes all of them.
        put(c, SdkConstants.APP_KEY, v);
    }

    public static String getChannelKey(Context c) {
        return get(c, SdkConstants.APP_KEY, "");
    }

    /**
     * getAppKey, getSignKey, getEncryptKey, getCryptoKey and getKey all return the channel key
     * unchanged.
     */
    public static String getAppKey(Context c) {
        return getChannelKey(c);
    }

    public static String getSignKey(Context c) {
        return getChannelKey(c);
    }

    public static String getEncryptKey(Context c) {
        return getChannelKey(c);
    }

    public static String getCryptoKey(Context c) {
        return getChannelKey(c);
    }

    public static String getKey(Context c) {
        return getChannelKey(c);
    }

    // platform / flow
    public static String getPlatform(Context c) {
        // Uses the literal key "platform" and reads "0" until something stores it; getLoginMode
        // returns the same value.
        return get(c, "platform", "0");
    }

    public static String getLoginMode(Context c) {
        return getPlatform(c);
    }

    /**
     * Shares SDK_SELF_LOGIN with setSwitchPlatform and reads false until that runs.
     */
    public static boolean isSdkSelfFlow(Context c) {
        return getBool(c, SdkConstants.SDK_SELF_LOGIN, false);
    }

    public static void setSwitchPlatform(Context c, boolean v) {
        putBool(c, SdkConstants.SDK_SELF_LOGIN, v);
    }

    /**
     * Uses the literal key "splash_disabled", false by default.
     */
    public static boolean isSplashDisabled(Context c) {
        return getBool(c, "splash_disabled", false);
    }

    // device
    public static String getDeviceId(Context c) {
        return get(c, SdkConstants.SDK_ID, "");
    }

    public static void setDeviceId(Context c, String v) {
        put(c, SdkConstants.SDK_ID, v);
    }

    public static String getMac(Context c) {
        return get(c, SdkConstants.DEVICE_MAC, "");
    }

    public static void setMac(Context c, String v) {
        put(c, SdkConstants.DEVICE_MAC, v);
    }

    public static String getImei(Context c) {
        return get(c, SdkConstants.DEVICE_IMEI, "");
    }

    public static void setImei(Context c, String v) {
        put(c, SdkConstants.DEVICE_IMEI, v);
    }

    public static String getRunId(Context c) {
        return get(c, SdkConstants.SDK_RUN_ID, "");
    }

    public static void setRunId(Context c, String v) {
        put(c, SdkConstants.SDK_RUN_ID, v);
    }

    public static void setDeviceFingerprint(Context c, String v) {
        put(c, "device_fingerprint", v);
    }

    // session
    public static String getUid(Context c) {
        // getUid and getUserId read USER_ID, which both setUid and setSessionUserId write.
        return get(c, SdkConstants.USER_ID, "");
    }

    public static String getUserId(Context c) {
        return getUid(c);
    }

    public static void setUid(Context c, String v) {
        put(c, SdkConstants.USER_ID, v);
    }

    public static void setSessionUserId(Context c, String v) {
        setUid(c, v);
    }

    /**
     * Reads USER_NAME, written by setUname and setSessionUserName.
     */
    public static String getUserName(Context c) {
        return get(c, SdkConstants.USER_NAME, "");
    }

    public static void setUname(Context c, String v) {
        put(c, SdkConstants.USER_NAME, v);
    }

    public static void setSessionUserName(Context c, String v) {
        setUname(c, v);
    }

    /**
     * Writes USER_VNAME, a separate key that getUserName does not read.
     */
    public static void setVname(Context c, String v) {
        put(c, SdkConstants.USER_VNAME, v);
    }

    /**
     * getToken and getAccessToken read TOKEN, written by both setToken and setSessionToken.
     */
    public static String getToken(Context c) {
        return get(c, SdkConstants.TOKEN, "");
    }

    public static String getAccessToken(Context c) {
        return getToken(c);
    }

    public static void setToken(Context c, String v) {
        put(c, SdkConstants.TOKEN, v);
    }

    public static void setSessionToken(Context c, String v) {
        setToken(c, v);
    }

    public static String getPassword(Context c) {
        return get(c, SdkConstants.PASSWORD, "");
    }

    public static void setPassword(Context c, String v) {
        put(c, SdkConstants.PASSWORD, v);
    }

    public static void setVisitor(Context c, boolean v) {
        putBool(c, SdkConstants.SDK_BOOLEAN_VISITOR, v);
    }

    /**
     * setLoggedIn and setSessionLoggedIn both write the literal key "logged_in".
     */
    public static void setLoggedIn(Context c, boolean v) {
        putBool(c, "logged_in", v);
    }

    public static void setSessionLoggedIn(Context c, boolean v) {
        setLoggedIn(c, v);
    }

    public static void setLoginState(Context c, String v) {
        put(c, SdkConstants.LOGIN_STATUS, v);
    }

    public static void setDirectLogin(Context c, boolean v) {
        putBool(c, "direct_login", v);
    }

    public static void setSessionAccount(Context c, String v) {
        put(c, "session_account", v);
    }

    public static void setSessionExtra(Context c, String v) {
        put(c, "session_extra", v);
    }

    /**
     * The count is kept as a string, "0" when unset, so callers must parse it themselves.
     */
    public static String getLoginCount(Context c) {
        return get(c, SdkConstants.SDK_LOGIN_TIMES, "0");
    }

    public static void setLoginCount(Context c, String v) {
        put(c, SdkConstants.SDK_LOGIN_TIMES, v);
    }

    public static String getAccountData(Context c) {
        return get(c, SdkConstants.SDK_ACCOUNT_DATA, "");
    }

    public static void saveAccountData(Context c, String v) {
        put(c, SdkConstants.SDK_ACCOUNT_DATA, v);
    }

    public static boolean isAutoLogin(Context c) {
        return getBool(c, SdkConstants.USER_SUPPORT_AUTO_LOGIN, false);
    }

    /**
     * Defaults to "1", unlike the other string flags here, which default to "0" or "".
     */
    public static String getAutoLoginFlag(Context c) {
        return get(c, "auto_login_flag", "1");
    }

    /**
     * Reads as enabled on a fresh install, because the default is true.
     */
    public static boolean isBindPromptEnabled(Context c) {
        return getBool(c, "bind_prompt", true);
    }

    /**
     * isRemembered and isAccountBound both read "account_bound", false until stored.
     */
    public static boolean isRemembered(Context c) {
        return getBool(c, "account_bound", false);
    }

    public static boolean isAccountBound(Context c) {
        return isRemembered(c);
    }

    // role
    public static String getRoleId(Context c) {
        return get(c, SdkConstants.ROLE_ID, "");
    }

    public static void setRoleId(Context c, String v) {
        put(c, SdkConstants.ROLE_ID, v);
    }

    public static String getRoleName(Context c) {
        return get(c, SdkConstants.ROLE_NAME, "");
    }

    public static void setRoleName(Context c, String v) {
        put(c, SdkConstants.ROLE_NAME, v);
    }

    public static String getRoleLevel(Context c) {
        return get(c, SdkConstants.ROLE_LEVEL, "");
    }

    public static void setRoleLevel(Context c, String v) {
        put(c, SdkConstants.ROLE_LEVEL, v);
    }

    /**
     * getSid returns this same value.
     */
    public static String getServerId(Context c) {
        return get(c, SdkConstants.SERVER_ID, "");
    }

    public static String getSid(Context c) {
        return getServerId(c);
    }

    public static void setServerId(Context c, String v) {
        put(c, SdkConstants.SERVER_ID, v);
    }

    public static String getServerName(Context c) {
        return get(c, SdkConstants.SERVER_NAME, "");
    }

    public static void setServerName(Context c, String v) {
        put(c, SdkConstants.SERVER_NAME, v);
    }

    public static void setBalance(Context c, String v) {
        put(c, SdkConstants.BALANCE, v);
    }

    public static void setVip(Context c, String v) {
        put(c, SdkConstants.VIP, v);
    }

    public static void setPartyName(Context c, String v) {
        put(c, SdkConstants.PARTY_NAME, v);
    }

    public static void setExtra(Context c, String v) {
        put(c, SdkConstants.EXTRA, v);
    }

    public static void setTimeCreate(Context c, String v) {
        put(c, SdkConstants.CREATE_TIME, v);
    }

    /**
     * role_info, role_info_submitted and the three log setters below use literal keys rather than
     * SdkConstants names.
     */
    public static void setRoleInfo(Context c, String v) {
        put(c, "role_info", v);
    }

    public static void setRoleInfoSubmitted(Context c, boolean v) {
        putBool(c, "role_info_submitted", v);
    }

    public static void setStatisticsCache(Context c, String v) {
        put(c, "statistics_cache", v);
    }

    public static void setCrashLog(Context c, String v) {
        put(c, "crash_log", v);
    }

    public static void setBehaviorLog(Context c, String v) {
        put(c, "behavior_log", v);
    }

    // float ball
    public static int getBallX(Context c) {
        // The ball's last position reads 0 until saveBallX and saveBallY have stored it.
        return getInt(c, SdkConstants.FLOAT_LAST_X);
    }

    public static void saveBallX(Context c, int v) {
        putInt(c, SdkConstants.FLOAT_LAST_X, v);
    }

    public static int getBallY(Context c) {
        return getInt(c, SdkConstants.FLOAT_LAST_Y);
    }

    public static void saveBallY(Context c, int v) {
        putInt(c, SdkConstants.FLOAT_LAST_Y, v);
    }

    /**
     * The ball counts as enabled unless it has been turned off explicitly.
     */
    public static boolean isBallEnabled(Context c) {
        return getBool(c, SdkConstants.FLOAT_BALL_SWITCH, true);
    }

    /**
     * False until setBallPositionReset stores true.
     */
    public static boolean isBallPositionReset(Context c) {
        return getBool(c, SdkConstants.FLOAT_BALL_RECOVER_FROM_CLOSE, false);
    }

    public static void setBallPositionReset(Context c, boolean v) {
        putBool(c, SdkConstants.FLOAT_BALL_RECOVER_FROM_CLOSE, v);
    }

    public static void setBallEnabled(Context c, boolean v) {
        putBool(c, SdkConstants.FLOAT_BALL_SWITCH, v);
    }

    public static void setHideBallTipsAgain(Context c, boolean v) {
        putBool(c, SdkConstants.FLOAT_BALL_HIDE_TIPS, v);
    }

    // profile pickers
    public static int getProvinceIndex(Context c) {
        // Picker indexes and birth fields read 0 when nothing has been chosen.
        return getInt(c, SdkConstants.DETAIL_ADDRESS_PROVINCE);
    }

    public static void setProvinceIndex(Context c, int v) {
        putInt(c, SdkConstants.DETAIL_ADDRESS_PROVINCE, v);
    }

    public static int getCityIndex(Context c) {
        return getInt(c, SdkConstants.DETAIL_ADDRESS_AREA);
    }

    public static void setCityIndex(Context c, int v) {
        putInt(c, SdkConstants.DETAIL_ADDRESS_AREA, v);
    }

    public static int getBirthYear(Context c) {
        return getInt(c, SdkConstants.DETAIL_BIRTH_YEAR);
    }

    public static void setBirthYear(Context c, int v) {
        putInt(c, SdkConstants.DETAIL_BIRTH_YEAR, v);
    }

    public static int getBirthMonth(Context c) {
        return getInt(c, SdkConstants.DETAIL_BIRTH_MONTH);
    }

    public static void setBirthMonth(Context c, int v) {
        putInt(c, SdkConstants.DETAIL_BIRTH_MONTH, v);
    }

    public static int getBirthDay(Context c) {
        return getInt(c, SdkConstants.DETAIL_BIRTH_DAY);
    }

    public static void setBirthDay(Context c, int v) {
        putInt(c, SdkConstants.DETAIL_BIRTH_DAY, v);
    }

    /**
     * Stored as an int code, 0 when unset.
     */
    public static int getSex(Context c) {
        return getInt(c, SdkConstants.DETAIL_SEX);
    }

    public static void setSex(Context c, int v) {
        putInt(c, SdkConstants.DETAIL_SEX, v);
    }
}
