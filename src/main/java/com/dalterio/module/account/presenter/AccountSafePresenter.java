/*
 * Drives the account security and third-party unbind pages through one UnbindView. A ContactBridge
 * loads the binding info and its callbacks are forwarded to the view, so start, stop and refresh
 * simply pass through to it. bindPhone asks the server whether a password is set. process verifies
 * a password through a new PasswordChangePresenterImpl and passes its f_token to onThirdPartyBind.
 * unbind submits the third-party unbind. Each request answers later through view callbacks, and
 * each failure path handled here shows a message instead of throwing.
 */
package com.dalterio.module.account.presenter;

import android.app.Activity;

import com.dalterio.framework.config.EndpointConfig;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonHttpCallback;
import com.dalterio.module.account.bridge.ContactBridge;
import com.dalterio.module.account.bridge.PasswordChangePresenterImpl;
import com.dalterio.module.account.contract.password.PasswordChangePresenter;
import com.dalterio.module.account.contract.password.PasswordChangeView;
import com.dalterio.module.account.contract.safe.AccountSafeView;
import com.dalterio.module.account.contract.safe.Presenter;
import com.dalterio.module.account.contract.safe.UnbindView;
import com.dalterio.module.account.model.AccountInfo;
import com.dalterio.module.api.AccountApi;
import com.dalterio.module.track.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号安全页与第三方解绑页的 Presenter：绑定信息（ContactBridge）、是否已设密码、校验密码换取
 * f_token、解除第三方绑定
 */
public class AccountSafePresenter implements Presenter {

    private Activity activity;
    private UnbindView view;
    private ContactBridge contactBridge;

    public AccountSafePresenter(Activity activity, final UnbindView view) {
        this.activity = activity;
        this.view = view;
        // The bridge reports to this adapter, not to the page. Its load results reach the
        // UnbindView as showAccountInfo and its failures as showInfo.
        this.contactBridge = new ContactBridge(activity, new AccountSafeView() {
            @Override
            public void setPresenter(com.dalterio.module.account.contract.safe.AccountSafePresenter presenter) {
            }

            @Override
            public void onBindInfoLoaded(AccountInfo accountInfo) {
                view.showAccountInfo(accountInfo);
            }

            @Override
            public void onBindInfoFailed(String msg) {
                view.showInfo(msg);
            }
        });
    }

    @Override
    public void start() {
        // The bridge's lifecycle follows the page's: it starts here and stops in stop.
        contactBridge.onStart();
    }

    @Override
    public void stop() {
        contactBridge.onStop();
    }

    @Override
    public void refresh() {
        contactBridge.loadContacts();
    }

    /**
     * 绑定手机前先查是否已设密码：is_empty 为 false 时页面走"验证密码"，为 true 时用服务端返回的
     * pwd 换取 f_token（process）
     */
    @Override
    public void bindPhone() {
        AccountApi.checkEmptyPassword(activity, new JsonHttpCallback() {
            @Override
            public void onBusinessSuccess(ApiResponse apiResponse) {
                try {
                    JSONObject infoObj = new JSONObject(apiResponse.data);
                    // A missing is_empty counts as true, the branch that uses pwd, and a missing
                    // pwd becomes an empty string because optString defaults to empty. For
                    // example, data {"is_empty":false} gives onVerifyResult(false, "").
                    view.onVerifyResult(infoObj.optBoolean("is_empty", true), infoObj.optString("pwd"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The malformed reply is recorded against the empty-password endpoint before
                    // the page is warned.
                    Tracker.trackSDKResponseFormatError(activity, EndpointConfig.checkEmptyPwdUrl);
                    view.showWarning("密码验证方式数据解析异常！");
                }
            }

            @Override
            public void onBusinessError(int retCode, String responseText) {
                // Server business errors go to showWarning, the same as parse failures, not to
                // showError.
                view.showWarning(responseText);
            }
        });
    }

    /**
     * 与修改密码页同一校验（PasswordChangePresenterImpl）
     */
    @Override
    public void process(String pwd) {
        new PasswordChangePresenterImpl(activity, new PasswordChangeView() {
            @Override
            public void setPresenter(PasswordChangePresenter presenter) {
            }

            @Override
            public void onPasswordVerified(String token, String message) {
                // The verified f_token reaches the page through onThirdPartyBind; the page holds
                // it from here on.
                view.onThirdPartyBind(token, message);
            }

            @Override
            public void showSuccess(String message) {
            }

            @Override
            public void showError(String msg) {
                // Every failure the verifier reports shows as showTip, whether it is server text
                // or a local build or parse error.
                view.showTip(msg);
            }
        }).verifyPassword(pwd);
    }

    @Override
    public void unbind(String bindValue, String bindType) {
        // In this call the callback comes before bindValue and bindType.
        AccountApi.submitThirdPartyUnbind(activity, new JsonHttpCallback() {
            @Override
            public void onBusinessSuccess(ApiResponse apiResponse) {
                // The page learns only that the unbind finished; the reply message is not passed
                // on.
                view.onUnbindComplete();
            }

            @Override
            public void onBusinessError(int retCode, String responseText) {
                // Unbind errors use showError, unlike bindPhone, which uses warnings.
                view.showError(responseText);
            }
        }, bindValue, bindType);
    }
}
