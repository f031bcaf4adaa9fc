/*
 * Loads the contacts bound to the account for the account safety screen. It uses the same
 * getBindInfo request and the same parsing as AccountInfoBridge.loadBindInfo, including the static
 * LoginStateFlags updates. Failures go to onBindInfoFailed instead of a tagged onRequestFailed,
 * and a business error passes on the server's text.
 */
package com.dalterio.module.account.bridge;

import android.app.Activity;

import com.dalterio.framework.config.AppPrefs;
import com.dalterio.framework.config.EndpointConfig;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonHttpCallback;
import com.dalterio.module.account.model.AccountInfo;
import com.dalterio.module.account.contract.safe.AccountSafePresenter;
import com.dalterio.module.account.contract.safe.AccountSafeView;
import com.dalterio.module.session.LoginStateFlags;
import com.dalterio.module.session.UserApi;
import com.dalterio.module.track.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帐号安全：绑定信息 Presenter
 */
public class ContactBridge implements AccountSafePresenter {

    /**
     * Set once in the constructor. The activity is the request and tracking context, and the view
     * receives every result.
     */
    private Activity activity;
    private AccountSafeView view;

    public ContactBridge(Activity activity, AccountSafeView view) {

        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {

    }

    @Override
    public void loadContacts() {
        // The outer catch covers a JSONException from building the request, which is reported with
        // a null message.
        try {
            UserApi.getBindInfo(activity, new JsonHttpCallback() {
                @Override
                public void onBusinessSuccess(ApiResponse apiResponse) {
                    try {
                        AccountInfo ac = new AccountInfo();
                        JSONObject bodyJson = new JSONObject(apiResponse.data);
                        // Keys are optional. A missing one leaves the field and its flag
                        // untouched. Flags are only ever set true, so none is cleared by a reply
                        // that lacks the key.
                        if (bodyJson.has("mobile")) {
                            ac.phone = bodyJson.getString("mobile");
                            LoginStateFlags.phoneBound = true;
                        }
                        if (bodyJson.has("email")) {
                            ac.email = bodyJson.getString("email");
                            LoginStateFlags.emailBound = true;
                        }
                        if (bodyJson.has("id")) {
                            ac.realName = bodyJson.getString("id");
                            LoginStateFlags.realNameBound = true;
                        }

                        // The safetyComplete flag is copied from AppPrefs on both success and business
                        // error. On a parse failure it is skipped, because the exception jumps
                        // past this step.
                        if (AppPrefs.isRemembered(activity)) {
                            LoginStateFlags.safetyComplete = true;
                        }
                        view.onBindInfoLoaded(ac);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse failures pass null, while a business error below passes
                        // responseText.
                        Tracker.trackSDKResponseFormatError(activity, EndpointConfig.bindInfoUrl);
                        // 绑定信息数据解析失败
                        view.onBindInfoFailed(null);
                    }
                }

                @Override
                public void onBusinessError(int retCode, String responseText) {
                    // safetyComplete is updated before the view hears of the failure, as on
                    // success.
                    if (AppPrefs.isRemembered(activity)) {
                        LoginStateFlags.safetyComplete = true;
                    }
                    view.onBindInfoFailed(responseText);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // 绑定信息数据组装异常
            view.onBindInfoFailed(null);
        }
    }
}
