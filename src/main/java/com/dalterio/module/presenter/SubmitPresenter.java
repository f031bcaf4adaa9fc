/*
 * Submits a login for the account switch panel. submitLogin picks a device type from the stored
 * login mode and encrypts name and password through AccountCache. It then calls
 * AccountApi.submitLogin. A successful response goes to UserManager.handleLoginResponse, which
 * closes the panel on completion or shows its error. An encryption failure and a server error both
 * go through UserManager.onLoginFail and view.showError. start and stop do nothing.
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
import com.dalterio.module.login.contract.AccountSwitchContract;
import com.dalterio.module.account.ui.AccountSwitchPanel;

import org.json.JSONException;

/**
 * Presenter for the account switch panel.
 */
public class SubmitPresenter implements AccountSwitchContract.SwitchPresenter {
    private AccountSwitchPanel view;

    public SubmitPresenter(AccountSwitchPanel view) {
        this.view = view;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void submitLogin(String userName, final String password) {

        // Login mode "0" gives device type "1", any other mode gives "2"; getLoginMode must not
        // return null, as equals is called on it.
        String dvcType = "1";
        if (AppPrefs.getLoginMode(view.getActivity()).equals("0")) {
            dvcType = "1";
        } else {
            dvcType = "2";
        }
        String encryptCont;
        try {
            // If encryption throws JSONException, the failure is reported with REQUEST_ERROR and
            // the method returns before any request is sent.
            encryptCont = AccountCache.encryptCredentials(view.getActivity(), userName, password);
        } catch (JSONException e) {
            e.printStackTrace();
            UserManager.getInstance().onLoginFail(view.getActivity(), ErrorMessages.REQUEST_ERROR, view.dialogController.getController().fromLogin);
            view.showError(ErrorMessages.REQUEST_ERROR);
            return;
        }
        AccountApi.submitLogin(view.getActivity(), new JsonHttpCallback() {
            @Override
            public void onBusinessSuccess(ApiResponse result) {
                // The raw response data, the login URL, the plain password and the fromLogin flag
                // are passed on; the callback decides whether the panel closes or shows an error.
                UserManager.getInstance().handleLoginResponse(
                        view.getActivity(),
                        EndpointConfig.loginUrl,
                        result.data,
                        password,
                        view.dialogController.getController().fromLogin,
                        new UserManager.LoginCallback() {
                            @Override
                            public void onComplete() {
                                view.closeDialog();
                            }

                            @Override
                            public void onFailure(String error) {
                                view.showError(error);
                            }
                        });

            }

            @Override
            public void onBusinessError(int code, String msg) {
                // Server-side errors go through the same failure path as a local encryption error,
                // so fromLogin is handled the same way.
                UserManager.getInstance().onLoginFail(view.getActivity(),
                        msg, view.dialogController.getController().fromLogin);
                view.showError(msg);
            }
        }, encryptCont, dvcType);
    }
}
