/*
 * Runs phone registration for a RegisterPhoneView. sendCode asks the server to send a code with
 * type "reg". register encrypts the account and password and posts them, with that code, through
 * AccountApi.submitPhoneRegister. A successful reply goes to UserManager.handleLoginResponse, and
 * the dialog closes when that completes.
 */
package com.dalterio.module.presenter;

import com.dalterio.framework.config.AppPrefs;
import com.dalterio.framework.config.EndpointConfig;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonHttpCallback;
import com.dalterio.module.login.AccountCache;
import com.dalterio.module.login.ErrorMessages;
import com.dalterio.module.login.UserManager;
import com.dalterio.module.api.AccountApi;
import com.dalterio.module.account.contract.registerphone.RegisterPhonePresenter;
import com.dalterio.module.account.ui.RegisterPhoneView;

import org.json.JSONException;

public class RegisterPresenter implements RegisterPhonePresenter {
    private RegisterPhoneView view;

    public RegisterPresenter(RegisterPhoneView view) {
        this.view = view;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void sendCode(String phone) {
        AccountApi.submitMobileCode(view.getActivity(), new JsonHttpCallback() {
            @Override
            public void onBusinessSuccess(ApiResponse response) {
                view.onCodeSent(response.msg);
            }

            @Override
            public void onBusinessError(int errCode, String errMsg) {
                view.onError(errMsg);
                // Code 500 also passes the message to loadHelpId; other errors only show it.
                if (errCode == 500) {
                    view.loadHelpId(errMsg);
                }
            }
        }, phone, "reg", null);
    }

    @Override
    public void register(final String account, String vcode, final String password) {
        // "0" maps to "1" and any other platform to "2". A null platform throws on equals.
        String platform = AppPrefs.getPlatform(view.getActivity());
        String loginType;
        if (platform.equals("0")) {
            loginType = "1";
        } else {
            loginType = "2";
        }
        String u_info;
        try {
            // If encryption fails, it is reported to UserManager as a login failure, and no
            // registration request is sent.
            u_info = AccountCache.encryptCredentials(view.getActivity(), account, password);
        } catch (JSONException e) {
            e.printStackTrace();
            UserManager.getInstance().onLoginFail(view.getActivity(), ErrorMessages.REQUEST_ERROR, view.dialogController.getController().fromLogin);
            view.showError(ErrorMessages.REQUEST_ERROR);
            return;
        }
        AccountApi.submitPhoneRegister(view.getActivity(), new JsonHttpCallback() {
            @Override
            public void onBusinessSuccess(ApiResponse response) {
                // handleLoginResponse receives the plain password, the same as on the login paths.
                UserManager.getInstance().handleLoginResponse(view.getActivity(), EndpointConfig.mobileRegUrl, response.data, password, view.dialogController.getController().fromLogin, new UserManager.LoginCallback() {
                    @Override
                    public void onComplete() {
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
                if (errCode == 500) {
                    view.loadHelpId(errMsg);
                }
            }
        }, u_info, vcode, loginType);
    }
}
