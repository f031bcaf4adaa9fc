/*
 * Handles three sign-in paths for a LoginPanel. They are third-party login, account-and-password
 * login, and a one-tap guest login that reuses a saved account or registers a visitor when none is
 * stored. Each path derives loginType from the stored platform and calls one AccountApi method. On
 * server success it passes response.data to UserManager.handleLoginResponse, whose LoginCallback
 * closes the dialog or shows the error. Server errors go to UserManager.onLoginFail and the view,
 * and code 500 also calls loadHelpId.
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
import com.dalterio.module.api.AccountStore;
import com.dalterio.module.account.contract.login.LoginContract;
import com.dalterio.module.account.model.AccountInfo;
import com.dalterio.module.account.ui.LoginPanel;
import com.dalterio.module.track.Tracker;

import org.json.JSONException;

public class LoginPresenter implements LoginContract {
    private LoginPanel view;

    public LoginPresenter(LoginPanel view) {
        this.view = view;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    /**
     * Arguments map to submitThirdPartyLogin's fields: loginType to login_time, accountType to bind_v,
     * account to bind_vinfo, token to bind_type.
     */
    @Override
    public void thirdPartyLogin(String accountType, final String account, String token) {
        // Same platform mapping as the other presenters: "0" becomes "1" and anything else becomes
        // "2".
        String platform = AppPrefs.getPlatform(view.getActivity());
        String loginType;
        if (platform.equals("0")) {
            loginType = "1";
        } else {
            loginType = "2";
        }
        AccountApi.submitThirdPartyLogin(view.getActivity(), new JsonHttpCallback() {
            @Override
            public void onBusinessSuccess(ApiResponse response) {
                // Only code 200 continues. A success callback with any other code ends here, and
                // the dialog stays open.
                if (response.code == 200) {
                    // This path has no password, so "" is passed to handleLoginResponse.
                    UserManager.getInstance().handleLoginResponse(view.getActivity(), EndpointConfig.thirdLoginUrl, response.data, "", view.dialogController.getController().fromLogin, new UserManager.LoginCallback() {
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
            }

            @Override
            public void onBusinessError(int errCode, String errMsg) {
                UserManager.getInstance().onLoginFail(view.getActivity(), errMsg, view.dialogController.getController().fromLogin);
                view.showError(errMsg);
                if (errCode == 500) {
                    view.loadHelpId(errMsg);
                }
            }
        }, loginType, accountType, account, token);
    }

    @Override
    public void submitPasswordLogin(final String account, final String password) {
        String platform = AppPrefs.getPlatform(view.getActivity());
        String loginType;
        if (platform.equals("0")) {
            loginType = "1";
        } else {
            loginType = "2";
        }

        String u_info;
        try {
            // If encryption fails, it is reported as a login failure, and the request is skipped.
            u_info = AccountCache.encryptCredentials(view.getActivity(), account, password);
        } catch (JSONException e) {
            e.printStackTrace();
            UserManager.getInstance().onLoginFail(view.getActivity(), ErrorMessages.REQUEST_ERROR, view.dialogController.getController().fromLogin);
            view.showError(ErrorMessages.REQUEST_ERROR);
            return;
        }
        AccountApi.submitLogin(view.getActivity(), new JsonHttpCallback() {
            @Override
            public void onBusinessSuccess(ApiResponse response) {
                if (response.code == 200) {
                    // The tracker event fires only after handleLoginResponse completes and the
                    // dialog has been closed.
                    UserManager.getInstance().handleLoginResponse(view.getActivity(), EndpointConfig.loginUrl, response.data, password, view.dialogController.getController().fromLogin, new UserManager.LoginCallback() {
                        @Override
                        public void onComplete() {
                            view.closeDialog();
                            Tracker.trackSDKNodeLog(view.getActivity(), "login_button_submit_done");
                        }

                        @Override
                        public void onFailure(String errMsg) {
                            view.showError(errMsg);
                        }
                    });
                }
            }

            @Override
            public void onBusinessError(int errCode, String errMsg) {
                UserManager.getInstance().onLoginFail(view.getActivity(), errMsg, view.dialogController.getController().fromLogin);
                view.showError(errMsg);
                if (errCode == 500) {
                    view.loadHelpId(errMsg);
                }
            }
        }, u_info, loginType);
    }

    @Override
    public void guestLogin() {
        String platform = AppPrefs.getPlatform(view.getActivity());
        String loginType;
        if (platform.equals("0")) {
            loginType = "1";
        } else {
            loginType = "2";
        }

        // Whether a saved account exists decides the path. If one exists, its stored account and
        // password are encrypted and sent as a normal login. If the result is null, a visitor is
        // registered instead.
        final AccountInfo account = AccountStore.getSavedAccount(view.getActivity());
        if (account != null) {
            String u_info;
            try {
                u_info = AccountCache.encryptCredentials(view.getActivity(), account.getAccount(), account.getPassword());
            } catch (JSONException e) {
                e.printStackTrace();
                UserManager.getInstance().onLoginFail(view.getActivity(), ErrorMessages.REQUEST_ERROR, view.dialogController.getController().fromLogin);
                view.showError(ErrorMessages.REQUEST_ERROR);
                return;
            }
            AccountApi.submitLogin(view.getActivity(), new JsonHttpCallback() {
                @Override
                public void onBusinessSuccess(ApiResponse response) {
                    // Unlike submitPasswordLogin, this path has no code == 200 check, so every
                    // success callback reaches handleLoginResponse.
                    UserManager.getInstance().handleLoginResponse(view.getActivity(), EndpointConfig.loginUrl, response.data, account.getPassword(), view.dialogController.getController().fromLogin, new UserManager.LoginCallback() {
                        @Override
                        public void onComplete() {
                            view.closeDialog();
                            // Its event name differs from the password path's, so the two
                            // completed logins can be told apart in tracking.
                            Tracker.trackSDKNodeLog(view.getActivity(), "login_button_oneclick_done");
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
            }, u_info, loginType);
        } else {
            AccountApi.submitVisitorRegister(view.getActivity(), new JsonHttpCallback() {
                @Override
                public void onBusinessSuccess(ApiResponse response) {
                    // Logged as soon as the server accepts the registration, before
                    // handleLoginResponse runs and whatever its outcome.
                    Tracker.trackSDKNodeLog(view.getActivity(), "login_button_oneclick_reg_done");
                    // A visitor has no password, so null is passed here, where thirdPartyLogin
                    // passes "".
                    UserManager.getInstance().handleLoginResponse(view.getActivity(), EndpointConfig.visitorRegUrl, response.data, null, view.dialogController.getController().fromLogin, new UserManager.LoginCallback() {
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
            }, loginType);
        }
    }

}
