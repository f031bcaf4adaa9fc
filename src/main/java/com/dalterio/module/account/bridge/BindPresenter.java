/*
 * Sends a visitor's bind requests through AccountApi and UserApi and turns each asynchronous reply
 * into one BindCallback call. The lookup methods read is_bind and is_reg from the reply data.
 * Sending the verify code starts the view's countdown, and the two bind methods report success or
 * failure tagged PHONE or ACCOUNT. The presenter holds only the activity and the view, so its
 * lifecycle hooks do nothing.
 */
package com.dalterio.module.account.bridge;

import android.app.Activity;

import com.dalterio.framework.config.EndpointConfig;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonHttpCallback;
import com.dalterio.module.account.contract.bind.BindCallback;
import com.dalterio.module.account.contract.bind.BindPhonePresenter;
import com.dalterio.module.api.AccountApi;
import com.dalterio.module.api.AccountConfig;
import com.dalterio.module.session.UserApi;
import com.dalterio.module.track.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游客绑定手机/账号 Presenter。查询结果 {is_bind, is_reg}：is_bind 已绑定其他账号不可用，is_reg 已注册
 * （输入其密码绑定），都不是则为新号（手机验证码 + 设置密码）。
 */
public class BindPresenter implements BindPhonePresenter {

    private Activity activity;
    private BindCallback view;

    public BindPresenter(Activity activity, BindCallback view) {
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
    public void attach() {

    }

    @Override
    public void detach() {

    }

    @Override
    public void checkPhone(String phone, String type) {
        AccountApi.queryBind(activity, phone, type, new JsonHttpCallback() {
            @Override
            public void onBusinessSuccess(ApiResponse apiResponse) {
                try {
                    JSONObject obj = new JSONObject(apiResponse.data);
                    // getBoolean throws when either key is missing or can't be read as a boolean,
                    // so such a reply takes the parse-failure path below.
                    view.onPhoneChecked(obj.getBoolean("is_bind"), obj.getBoolean("is_reg"), apiResponse.msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unreadable reply is tracked against the query-bind endpoint before the
                    // view is told.
                    Tracker.trackSDKResponseFormatError(activity, EndpointConfig.queryBindUrl);
                    view.onCheckPhoneFailed("手机号查询数据解析异常！");
                }
            }

            @Override
            public void onBusinessError(int retCode, String responseText) {
                view.onCheckPhoneFailed(responseText);
            }
        });
    }

    @Override
    public void checkAccount(String account, String type) {
        AccountApi.queryBind(activity, account, type, new JsonHttpCallback() {
            @Override
            public void onBusinessSuccess(ApiResponse apiResponse) {
                try {
                    JSONObject obj = new JSONObject(apiResponse.data);
                    view.onCheckResult(obj.getBoolean("is_bind"), obj.getBoolean("is_reg"), apiResponse.msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Tracker.trackSDKResponseFormatError(activity, EndpointConfig.queryBindUrl);
                    // Unlike checkPhone, every failure here still goes to onCheckResult, as
                    // is_bind true and is_reg false, so the page treats a failed lookup like an
                    // account already bound elsewhere.
                    view.onCheckResult(true, false, "账号查询数据解析异常！");
                }
            }

            @Override
            public void onBusinessError(int retCode, String responseText) {
                // Server errors are reported the same way as unreadable replies.
                view.onCheckResult(true, false, responseText);
            }
        });
    }

    @Override
    public void sendVerifyCode(String phone) {
        // The code is requested for the "bind" purpose with the access token AccountConfig holds
        // at call time; the server's msg starts the countdown.
        UserApi.sendMobileVcode(activity, new JsonHttpCallback() {
            @Override
            public void onBusinessSuccess(ApiResponse apiResponse) {
                view.startCountdown(apiResponse.msg);
            }

            @Override
            public void onBusinessError(int retCode, String responseText) {
                view.onSendCodeFailed(responseText);
            }
        }, phone, "bind", AccountConfig.accessToken);
    }

    /**
     * 手机号即新账号名；已注册的手机号不带验证码，用它的密码绑定
     */
    @Override
    public void bindPhone(String phone, String code, String pwd) {
        // The try only covers building the request. A JSONException there is reported at once as a
        // PHONE failure, while server replies arrive later through the callback.
        try {
            UserApi.visitorToMobile(activity, phone, code, pwd, new JsonHttpCallback() {
                @Override
                public void onBusinessSuccess(ApiResponse apiResponse) {
                    view.onBindSuccess("PHONE", apiResponse.msg);
                }

                @Override
                public void onBusinessError(int retCode, String responseText) {
                    view.onBindFailed("PHONE", responseText);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            view.onBindFailed("PHONE", "绑定手机数据组装异常！");
        }
    }

    @Override
    public void bindAccount(String account, String pwd) {
        // Follows the same pattern as bindPhone, without a verify code, and reports under ACCOUNT.
        try {
            UserApi.visitorToAccount(activity, account, pwd, new JsonHttpCallback() {
                @Override
                public void onBusinessSuccess(ApiResponse apiResponse) {
                    view.onBindSuccess("ACCOUNT", apiResponse.msg);
                }

                @Override
                public void onBusinessError(int retCode, String responseText) {
                    view.onBindFailed("ACCOUNT", responseText);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            view.onBindFailed("ACCOUNT", "绑定账号数据组装异常！");
        }
    }
}
