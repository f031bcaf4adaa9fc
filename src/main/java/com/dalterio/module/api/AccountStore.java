/*
 * Keeps the device's saved accounts as one JSON array string in private shared preferences. Every
 * change reads the whole list through getAccounts, edits that copy and rewrites all of it through
 * write. Entries are matched by vName. getAccounts decrypts passwords and write encrypts them,
 * both with getKey. getSavedAccount returns the first entry whose current flag is set.
 */
package com.dalterio.module.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalterio.framework.util.CryptoUtil;
import com.dalterio.module.account.model.AccountInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The accounts saved on this device, newest first, for the login and switch pages. One of them may
 * be the current account: the device's one-click account (the visitor, or the account it was bound
 * to). Passwords are kept encrypted with getKey.
 */
public class AccountStore {

    private static final String PREF_NAME = "rsdk_accounts";
    private static final String KEY_LIST = "list";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The key the saved passwords are encrypted with.
     */
    public static String getKey(Context context) {
        // The package name, so every read and write in the same app uses the same key, and
        // passwords written earlier decrypt on later runs.
        return context.getPackageName();
    }

    public static ArrayList<AccountInfo> getAccounts(Context context) {
        ArrayList<AccountInfo> accounts = new ArrayList<>();
        try {
            // A missing list reads as "[]", which gives an empty result. If parsing fails part
            // way, the entries read before the failure are still returned.
            JSONArray list = new JSONArray(sp(context).getString(KEY_LIST, "[]"));
            for (int i = 0; i < list.length(); i++) {
                JSONObject obj = list.getJSONObject(i);
                AccountInfo info = new AccountInfo();
                // optString yields an empty string for a missing field, never null.
                info.setUName(obj.optString("uName"));
                info.setVName(obj.optString("vName"));
                String pwd = obj.optString("pwd");
                // write leaves pwd out when the password is empty, so such an entry reads back as
                // an empty password without calling decrypt.
                info.setPassword(TextUtils.isEmpty(pwd) ? "" : CryptoUtil.decrypt(pwd, getKey(context)));
                info.setVisitor(obj.optBoolean("isVisitor"));
                info.setCurrentAccount(obj.optBoolean("current"));
                accounts.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return accounts;
    }

    /**
     * The current (one-click) account, or null.
     */
    public static AccountInfo getSavedAccount(Context context) {
        // getAccounts keeps the stored order, so if more than one entry is flagged, the one
        // nearest the front wins.
        for (AccountInfo info : getAccounts(context)) {
            if (info.isCurrentAccount()) {
                return info;
            }
        }
        return null;
    }

    /**
     * Saves the account first in the list, replacing the saved one of the same name.
     */
    public static void saveAccount(Context context, AccountInfo account) {
        ArrayList<AccountInfo> accounts = getAccounts(context);
        // Loops over a copy so that removing from accounts does not break the iteration. Every
        // entry with the same vName is removed, not just the first.
        for (AccountInfo saved : new ArrayList<>(accounts)) {
            if (TextUtils.equals(saved.getVName(), account.getVName())) {
                // The new entry takes over the replaced entry's current flag. For example, saving
                // A over [A(current), B] gives [A(current), B].
                account.setCurrentAccount(saved.isCurrentAccount());
                accounts.remove(saved);
            }
        }
        accounts.add(0, account);
        write(context, accounts);
    }

    /**
     * Saves the account first in the list as the current account.
     */
    public static void setCurrentAccount(Context context, AccountInfo account) {
        ArrayList<AccountInfo> accounts = getAccounts(context);
        for (AccountInfo saved : new ArrayList<>(accounts)) {
            // The old current entry is removed outright rather than just unflagged. For example,
            // setting A on [B(current), C, A] leaves [A(current), C].
            if (saved.isCurrentAccount() || TextUtils.equals(saved.getVName(), account.getVName())) {
                accounts.remove(saved);
            }
        }
        account.setCurrentAccount(true);
        accounts.add(0, account);
        write(context, accounts);
    }

    public static void clearCurrentAccount(Context context) {
        ArrayList<AccountInfo> accounts = getAccounts(context);
        for (AccountInfo saved : new ArrayList<>(accounts)) {
            if (saved.isCurrentAccount()) {
                accounts.remove(saved);
            }
        }
        write(context, accounts);
    }

    public static void removeAccount(Context context, AccountInfo account) {
        ArrayList<AccountInfo> accounts = getAccounts(context);
        for (AccountInfo saved : new ArrayList<>(accounts)) {
            if (TextUtils.equals(saved.getVName(), account.getVName())) {
                accounts.remove(saved);
            }
        }
        write(context, accounts);
    }

    public static void clearAll(Context context) {
        // Removes the stored string, so the next getAccounts reads "[]" and returns an empty list.
        sp(context).edit().remove(KEY_LIST).apply();
    }

    private static void write(Context context, ArrayList<AccountInfo> accounts) {
        JSONArray list = new JSONArray();
        try {
            for (AccountInfo info : accounts) {
                JSONObject obj = new JSONObject();
                obj.put("uName", info.getUName());
                obj.put("vName", info.getVName());
                if (!TextUtils.isEmpty(info.getPassword())) {
                    obj.put("pwd", CryptoUtil.encrypt(info.getPassword(), getKey(context)));
                }
                obj.put("isVisitor", info.isVisitor());
                obj.put("current", info.isCurrentAccount());
                list.put(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Replaces the whole stored list. apply updates the in-memory preferences at once and
        // writes to disk in the background, so a getAccounts right after this already sees the new
        // list.
        sp(context).edit().putString(KEY_LIST, list.toString()).apply();
    }
}
