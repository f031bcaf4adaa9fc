/*
 * Builds small JSON records of login fields and encrypts them with the key from AppPrefs, and
 * keeps one remembered account in AppPrefs as a two-layer encrypted record. The saved record is
 * JSON holding uName, vName, isVisitor and pwd, where pwd is first encrypted with the AccountStore
 * key and the whole JSON text is then encrypted with a fixed string key. loadAccount and
 * saveIfSameAccount undo the layers in reverse order. clearAccount writes an empty string, which
 * both read paths treat as no cached account.
 */
package com.dalterio.module.login;

import android.content.Context;
import android.text.TextUtils;

import com.dalterio.framework.config.AppPrefs;
import com.dalterio.framework.util.CryptoUtil;
import com.dalterio.module.account.model.AccountInfo;
import com.dalterio.module.api.AccountStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 用户登录信息缓存
 */
public class AccountCache {
    /**
     * 用户名和密码加密
     *
     * @param c     上下文
     * @param vname 用户名
     * @param pwd   密码
     */
    public static String encryptCredentials(Context c, String vname, String pwd) throws JSONException {
        // Any failure, checked or not, is rethrown unchanged, so callers get the original
        // exception type; the JSONException is declared for the callers that catch it.
        try {
            // The plaintext is the JSON text of both fields, encrypted as one string with the
            // AppPrefs key, not the AccountStore key used for the cached password.
            JSONObject infoObj = new JSONObject();
            infoObj.put("vname", vname);
            infoObj.put("pwd", pwd);
            return CryptoUtil.encryptWithKey(infoObj.toString(), AppPrefs.getKey(c));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * 加密用户名
     *
     * @param c     上下文
     * @param vname 用户名
     */
    public static String encryptVname(Context c, String vname) throws JSONException {
        try {
            JSONObject infoObj = new JSONObject();
            // Same shape as encryptCredentials, but the record carries only the vname field.
            infoObj.put("vname", vname);
            return CryptoUtil.encryptWithKey(infoObj.toString(), AppPrefs.getKey(c));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * 加密绑定信息
     *
     * @param c              上下文
     * @param uname          用户名
     * @param userBindedInfo 用户绑定信息
     */
    public static String encryptBindInfo(Context c, String uname, String userBindedInfo) throws JSONException {
        try {
            JSONObject infoObj = new JSONObject();
            // These key names (uname, bind_val) differ from the vname key used by the other two
            // encrypt methods.
            infoObj.put("uname", uname);
            infoObj.put("bind_val", userBindedInfo);
            return CryptoUtil.encryptWithKey(infoObj.toString(), AppPrefs.getKey(c));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * 获取缓存的用户信息
     */
    public static AccountInfo loadAccount(Context context) {
        String cacheAccount = AppPrefs.getAccountData(context);
        if (TextUtils.isEmpty(cacheAccount)) {
            return null;
        }
        // The outer layer is removed with the same fixed string that saveAccount uses at the end
        // of its write.
        cacheAccount = CryptoUtil.decrypt(cacheAccount, ".com.dalterio.sdk");
        try {
            JSONObject accObj = new JSONObject(cacheAccount);
            AccountInfo account = new AccountInfo();
            // Each getString or getBoolean throws JSONException when its key is missing, so a
            // record lacking any of the four fields gives null rather than a partly filled
            // account.
            account.setUName(accObj.getString("uName"));
            account.setVName(accObj.getString("vName"));
            // The password has its own inner layer, so it can only be decrypted after the outer
            // JSON has been parsed.
            String pwd = CryptoUtil.decrypt(accObj.getString("pwd"), AccountStore.getKey(context));
            account.setPassword(pwd);
            account.setVisitor(accObj.getBoolean("isVisitor"));

            return account;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存用户信息到缓存
     */
    public static void saveAccount(Context context, AccountInfo account) {
        // A null account leaves any existing cache untouched; removing it is clearAccount's job.
        if (account == null) {
            return;
        }
        try {
            JSONObject accObj = new JSONObject();
            accObj.put("uName", account.getUName());
            accObj.put("vName", account.getVName());
            // Inner layer first, then outer layer on the whole JSON text, which is the reverse of
            // the order loadAccount reads them.
            accObj.put("pwd", CryptoUtil.encrypt(account.getPassword(), AccountStore.getKey(context)));
            accObj.put("isVisitor", account.isVisitor());
            AppPrefs.saveAccountData(context, CryptoUtil.encrypt(accObj.toString(), ".com.dalterio.sdk"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除缓存的用户信息
     */
    public static void clearAccount(Context context) {
        // An empty string rather than a removed entry, so the TextUtils.isEmpty checks treat it as
        // no account.
        AppPrefs.saveAccountData(context, "");
    }

    /**
     * 保存同一个账号的数据
     */
    public static void saveIfSameAccount(Context context, AccountInfo accnt) {
        String cache = AppPrefs.getAccountData(context);
        // With nothing cached this method returns without saving, so it can only overwrite an
        // existing record, never create one.
        if (TextUtils.isEmpty(cache)) {
            return;
        }
        cache = CryptoUtil.decrypt(cache, ".com.dalterio.sdk");
        try {
            JSONObject accObj = new JSONObject(cache);
            AccountInfo account = new AccountInfo();
            account.setUName(accObj.getString("uName"));
            account.setVName(accObj.getString("vName"));
            String pwd = CryptoUtil.decrypt(accObj.getString("pwd"), AccountStore.getKey(context));
            account.setPassword(pwd);
            account.setVisitor(accObj.getBoolean("isVisitor"));

            // The cached uName may match either name of the new account; for example, cached uName
            // "u1" and new vName "u1" is treated as the same account. accnt must not be null.
            if (account.getUName().equals(accnt.getUName()) || account.getUName().equals(accnt.getVName())) {
                //是同一个账号
                saveAccount(context, accnt);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 不声明受检异常，将异常原样抛出
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable propagates as is. At call sites
        // T is inferred as an unchecked type, and the RuntimeException return type lets callers
        // write throw sneakyThrow(e) so that the method visibly ends there.
        throw (T) thrown;
    }
}
