/*
 * Runs account-name registration for an AccountRegisterView. requestAccountBind encrypts the
 * entered credentials, posts them through AccountApi.submitAccountRegister, and hands a successful
 * reply to UserManager.handleLoginResponse. refresh fills the name field with the account the
 * server links to this device. Results always return through the view. Encryption and server
 * errors in the register path also go to UserManager.onLoginFail together with the controller's
 * fromLogin flag.
 */
package com.dalterio.module.presenter;

import com.dalterio.framework.config.AppPrefs;
import com.dalterio.framework.config.EndpointConfig;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonHttpCallback;
import com.dalterio.framework.util.IniReader;
import com.dalterio.module.login.AccountCache;
import com.dalterio.module.login.ErrorMessages;
import com.dalterio.module.login.UserManager;
import com.dalterio.module.api.AccountApi;
import com.dalterio.module.account.contract.accountbind.AccountBindContract;
import com.dalterio.module.account.ui.AccountRegisterView;
import com.dalterio.module.track.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountBindPresenter implements AccountBindContract {
    private AccountRegisterView view;

    public AccountBindPresenter(AccountRegisterView view) {
        this.view = view;
    }

    /**
     * The contract requires start and stop, but this presenter has nothing to set up or release.
     */
    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void requestAccountBind(final String account, final String password) {
        // Platform "0" maps to loginType "1" and every other value to "2"; for example, "3" gives
        // "2". A null platform throws on equals.
        String platform = AppPrefs.getPlatform(view.getActivity());
        String loginType;
        if (platform.equals("0")) {
            loginType = "1";
        } else {
            loginType = "2";
        }

        String u_info;

        try {
            // If encryption throws, no request is sent, and REQUEST_ERROR is reported to both
            // UserManager and the view.
            u_info = AccountCache.encryptCredentials(view.getActivity(), account, password);
        } catch (JSONException e) {
            e.printStackTrace();
            UserManager.getInstance().onLoginFail(view.getActivity(), ErrorMessages.REQUEST_ERROR, view.dialogController.getController().fromLogin);
            view.showError(ErrorMessages.REQUEST_ERROR);
            return;
        }
        // loginType is passed as the login_time argument of submitAccountRegister.
        AccountApi.submitAccountRegister(view.getActivity(), new JsonHttpCallback() {
            @Override
            public void onBusinessSuccess(ApiResponse response) {
                // handleLoginResponse receives the plain password, not u_info. The view changes
                // only once that handling calls back onComplete or onFailure.
                UserManager.getInstance().handleLoginResponse(view.getActivity(), EndpointConfig.accountRegUrl, response.data, password, view.dialogController.getController().fromLogin, new UserManager.LoginCallback() {
                    @Override
                    public void onComplete() {
                        view.hideLoading();
                        // The account name is saved only after a completed login, and the dialog
                        // is closed after that.
                        IniReader.saveAccountName(view.getActivity(), view.getRootView(), account);
                        view.closeDialog();
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        view.showError(errMsg);
                    }
                });

            }

            @Override
            public void onBusinessError(int errCode, String errMsg) {
                UserManager.getInstance().onLoginFail(view.getActivity(), errMsg, view.dialogController.getController().fromLogin);
                view.showError(errMsg);
                // On error code 500 the message is also passed to loadHelpUrl; any other code only
                // shows the message.
                if (errCode == 500) {
                    view.loadHelpUrl(errMsg);
                }
            }
        }, u_info, loginType);
    }

    @Override
    public void refresh() {
        AccountApi.fetchDeviceAccount(view.getActivity(), new JsonHttpCallback() {
            @Override
            public void onBusinessSuccess(ApiResponse response) {
                // Only code 200 is acted on. A success callback with any other code leaves the
                // field untouched and shows nothing.
                if (response.code == 200) {
                    try {
                        JSONObject data = new JSONObject(response.data);
                        String account = data.getString("account");
                        view.fillName(account);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Data that is not a JSON object, or that has no account key, is tracked
                        // as a format error for getAccountUrl and shown through showError2.
                        Tracker.trackSDKResponseFormatError(view.getActivity(), EndpointConfig.getAccountUrl);
                        view.showError2(ErrorMessages.PARSE_ERROR);
                    }
                }
            }

            @Override
            public void onBusinessError(int errCode, String errMsg) {
                view.showError2(errMsg);
                if (errCode == 500) {
                    view.loadHelpUrl(errMsg);
                }
            }
        });
    }

}
