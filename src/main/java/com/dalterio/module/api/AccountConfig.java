package com.dalterio.module.api;

/**
 * The logged-in account, filled from the login reply (UserManager, LoginResultHandler) and read by
 * every request that needs the user or the token.
 */
public class AccountConfig {
    /**
     * These fields are static, so there is one logged-in account per process. They are plain
     * fields, not volatile.
     */
    public static String uid;
    public static String userName;
    public static String vname;
    public static String accessToken;
    public static String uinfo;
    public static String regType;
    public static String mobile;
    public static String email;
    public static String bindId;
    public static boolean isVisitor;
    public static String phone;
    public static String bindPhone;
    public static boolean loginVerified;
    public static String verifyScene;
    public static boolean showDefaultAccountIcon;

    /**
     * Forgets the logged-in account.
     */
    public static void reset() {
        // Leaves verifyScene and showDefaultAccountIcon as they were.
        uid = null;
        userName = null;
        vname = null;
        accessToken = null;
        uinfo = null;
        regType = null;
        mobile = null;
        email = null;
        bindId = null;
        isVisitor = false;
        phone = null;
        bindPhone = null;
        loginVerified = false;
    }
}
