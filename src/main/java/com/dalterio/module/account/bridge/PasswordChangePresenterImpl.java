/*
 * Runs the two server steps of a password change for a PasswordChangeView. verifyPassword sends
 * the current password through UserApi.checkPassword and passes the f_token from the reply to
 * onPasswordVerified. changePassword sends that token with the new password through
 * UserApi.changePassword. The presenter keeps nothing between the steps, so the caller must carry
 * the token from the first callback into the second call. Each failure handled here, whether a
 * server business error, an unparsable reply or a request that could not be built, ends in
 * view.showError with a message.
 */
package com.dalterio.module.account.bridge;

import android.app.Activity;

import com.dalterio.framework.config.EndpointConfig;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonHttpCallback;
import com.dalterio.module.account.contract.password.PasswordChangePresenter;
import com.dalterio.module.account.contract.password.PasswordChangeView;
import com.dalterio.module.session.UserApi;
import com.dalterio.module.track.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码 Presenter：校验原密码换取 f_token，再用 f_token 设置新密码
 */
public class PasswordChangePresenterImpl implements PasswordChangePresenter {

    private Activity activity;
    private PasswordChangeView view;

    public PasswordChangePresenterImpl(Activity activity, PasswordChangeView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void verifyPassword(String pwd) {
        try {
            // Building the request can throw JSONException; the outer catch handles that case,
            // apart from a reply that fails to parse.
            UserApi.checkPassword(activity, pwd, new JsonHttpCallback() {
                @Override
                public void onBusinessSuccess(ApiResponse apiResponse) {
                    try {
                        // The reply's data must be a JSON object with a string f_token. A missing
                        // key throws JSONException and lands in the catch below, so no null token
                        // reaches the view.
                        String token = new JSONObject(apiResponse.data).getString("f_token");
                        view.onPasswordVerified(token, apiResponse.msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The malformed reply is recorded against the check-password endpoint
                        // before the view is told.
                        Tracker.trackSDKResponseFormatError(activity, EndpointConfig.checkPwdUrl);
                        view.showError("校验密码服务端数据解析异常！");
                    }
                }

                @Override
                public void onBusinessError(int retCode, String responseText) {
                    // The server's own text is shown as it is; retCode is not used.
                    view.showError(responseText);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            view.showError("校验密码数据组装异常！");
        }
    }

    @Override
    public void changePassword(String pwd, String token) {
        try {
            // The token comes before the new password here, the reverse of this method's parameter
            // order.
            UserApi.changePassword(activity, token, pwd, new JsonHttpCallback() {
                @Override
                public void onBusinessSuccess(ApiResponse apiResponse) {
                    view.showSuccess(apiResponse.msg);
                }

                @Override
                public void onBusinessError(int retCode, String responseText) {
                    view.showError(responseText);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            view.showError("修改密码数据组装异常！");
        }
    }
}
