/*
 * Runs the verification step of password recovery for a FindPwdVerifyView. It asks for a code by
 * SMS or email with type "findpwd". verifyFindPassword then sends that code with the encrypted
 * account and contact, and on success hands the server's f_token to the view. The code requests
 * pass a null access token, so AccountApi leaves access_token out of them.
 */
package com.dalterio.module.presenter;

import com.dalterio.framework.config.EndpointConfig;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonHttpCallback;
import com.dalterio.module.login.AccountCache;
import com.dalterio.module.login.ErrorMessages;
import com.dalterio.module.api.AccountApi;
import com.dalterio.module.account.contract.findpwd.FindPasswordContract;
import com.dalterio.module.account.ui.FindPwdVerifyView;
import com.dalterio.module.track.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordPresenter implements FindPasswordContract {
    private FindPwdVerifyView view;

    public FindPasswordPresenter(FindPwdVerifyView view) {
        this.view = view;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void sendFindPasswordMobileCode(String mobile) {
        AccountApi.submitMobileCode(view.getActivity(), new JsonHttpCallback() {
            @Override
            public void onBusinessSuccess(ApiResponse response) {
                // The view is given response.msg; the reply's data is not read.
                view.onCodeSentPhone(response.msg);
            }

            @Override
            public void onBusinessError(int errCode, String errMsg) {
                view.onError(errMsg);
            }
        }, mobile, "findpwd", null);
    }

    @Override
    public void sendFindPasswordEmailCode(String email) {
        AccountApi.submitEmailCode(view.getActivity(), new JsonHttpCallback() {
            @Override
            public void onBusinessSuccess(ApiResponse response) {
                view.onCodeSentMail(response.msg);
            }

            @Override
            public void onBusinessError(int errCode, String errMsg) {
                view.onError(errMsg);
            }
        }, email, "findpwd", null);
    }

    @Override
    public void verifyFindPassword(String account, final String contact, String vcode, final String accountType) {
        String u_info;
        try {
            // Account and contact are encrypted together into u_info. If that fails, the view gets
            // REQUEST_ERROR and nothing is sent.
            u_info = AccountCache.encryptBindInfo(view.getActivity(), account, contact);
        } catch (JSONException e) {
            e.printStackTrace();
            view.onError(ErrorMessages.REQUEST_ERROR);
            return;
        }

        AccountApi.submitFindPassword(view.getActivity(), new JsonHttpCallback() {
            @Override
            public void onBusinessSuccess(ApiResponse response) {
                try {
                    JSONObject data = new JSONObject(response.data);
                    // f_token is required. A reply without it takes the parse-error path, with
                    // checkVcodeUrl tracked, and onResetSuccess is not called.
                    String f_token = data.getString("f_token");
                    // VerifyTokenPresenter.resetPassword takes a token with this name and posts it
                    // to findPwdUrl.
                    view.onResetSuccess(f_token, response.msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Tracker.trackSDKResponseFormatError(view.getActivity(), EndpointConfig.checkVcodeUrl);
                    view.onError(ErrorMessages.PARSE_ERROR);
                }
            }

            @Override
            public void onBusinessError(int errCode, String errMsg) {
                view.onError(errMsg);
            }
        }, vcode, accountType, u_info);
    }
}
