package com.dalterio.module.account.bridge;

import android.app.Activity;

import com.dalterio.framework.config.EndpointConfig;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonHttpCallback;
import com.dalterio.module.account.contract.bind.AccountBindPresenter;
import com.dalterio.module.account.contract.bind.AccountBindView;
import com.dalterio.module.account.contract.bind.BindPresenter;
import com.dalterio.module.account.contract.bind.BindView;
import com.dalterio.module.session.UserApi;
import com.dalterio.module.track.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机/邮箱（BindAccountView）：校验密码换取 f_token，再由 AccountBindBridge 发"bind"验证码并绑定
 */
public class TitleBarController implements BindPresenter {

    private Activity activity;
    private BindView view;
    private AccountBindBridge bindBridge;

    public TitleBarController(Activity activity, final BindView view) {
        this.activity = activity;
        this.view = view;
        this.bindBridge = new AccountBindBridge(activity, new AccountBindView() {
            @Override
            public void setPresenter(AccountBindPresenter presenter) {
            }

            @Override
            public void onConfirmCodeSent(String msg) {
            }

            @Override
            public void onBindCodeSent(String msg) {
                view.onCodeSent(msg);
            }

            @Override
            public void onSecondaryBindCodeSent(String msg) {
            }

            @Override
            public void onCodeVerified(String token, String msg) {
            }

            @Override
            public void onContactBound(String msg) {
                view.onBindSuccess(msg);
            }

            @Override
            public void onBindingChanged(String msg) {
            }

            @Override
            public void onRequestFailed(String type, String msg) {
                view.onFailed(type, msg);
            }
        });
    }

    @Override
    public void start() {
        bindBridge.onStart();
    }

    @Override
    public void verifyPassword(String pwd) {
        try {
            UserApi.checkPassword(activity, pwd, new JsonHttpCallback() {
                @Override
                public void onBusinessSuccess(ApiResponse apiResponse) {
                    try {
                        String token = new JSONObject(apiResponse.data).getString("f_token");
                        view.onPasswordVerified(token, apiResponse.msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Tracker.trackSDKResponseFormatError(activity, EndpointConfig.checkPwdUrl);
                        view.onFailed("verify", "校验密码服务端数据解析异常！");
                    }
                }

                @Override
                public void onBusinessError(int retCode, String responseText) {
                    view.onFailed("verify", responseText);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            view.onFailed("verify", "校验密码数据组装异常！");
        }
    }

    @Override
    public void sendVerifyCode(String account, String type) {
        bindBridge.bindAccount(account, type);
    }

    @Override
    public void bind(String account, String code, String token, String type) {
        bindBridge.bindContact(account, code, token, type);
    }

    @Override
    public void detach() {
        bindBridge.onStop();
    }
}
