/*
 * Completes password recovery for a FindPwdSettingView. resetPassword encrypts the account with
 * its new password and posts it, together with the f_token from the verification step, through
 * AccountApi.submitPasswordReset. It then shows either the server's message or its error.
 */
package com.dalterio.module.presenter;

import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonHttpCallback;
import com.dalterio.module.login.AccountCache;
import com.dalterio.module.login.ErrorMessages;
import com.dalterio.module.api.AccountApi;
import com.dalterio.module.account.contract.findpwdsetting.FindPwdSettingPresenter;
import com.dalterio.module.account.ui.FindPwdSettingView;

import org.json.JSONException;

public class VerifyTokenPresenter implements FindPwdSettingPresenter {
    private FindPwdSettingView view;

    public VerifyTokenPresenter(FindPwdSettingView view) {
        this.view = view;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void resetPassword(final String account, final String password, String f_token) {
        String u_info;
        try {
            // A JSON failure shows REQUEST_ERROR and skips the request. Unlike the login
            // presenters, nothing is reported to UserManager here.
            u_info = AccountCache.encryptCredentials(view.getActivity(), account, password);
        } catch (JSONException e) {
            e.printStackTrace();
            view.showError(ErrorMessages.REQUEST_ERROR);
            return;
        }
        AccountApi.submitPasswordReset(view.getActivity(), new JsonHttpCallback() {
            @Override
            public void onBusinessSuccess(ApiResponse response) {
                // No data is read from the reply; only its message reaches the view.
                view.onPasswordChanged(response.msg);
            }

            @Override
            public void onBusinessError(int errCode, String errMsg) {
                // Every error code is treated the same way, with no help page loaded.
                view.showError(errMsg);
            }
        }, u_info, f_token);
    }
}
