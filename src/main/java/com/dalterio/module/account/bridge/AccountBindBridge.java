package com.dalterio.module.account.bridge;

import android.app.Activity;

import com.dalterio.framework.config.EndpointConfig;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonHttpCallback;
import com.dalterio.module.account.contract.bind.AccountBindPresenter;
import com.dalterio.module.account.contract.bind.AccountBindView;
import com.dalterio.module.session.UserApi;
import com.dalterio.module.track.Tracker;
import com.dalterio.module.api.AccountConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter for the bind screens. Each operation sends a request through UserApi and reports back
 * through the view; onRequestFailed is tagged "1" to "6" so the view can tell which step failed.
 */
public class AccountBindBridge implements AccountBindPresenter {

    private Activity activity;
    private AccountBindView view;

    public AccountBindBridge(Activity activity, AccountBindView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void sendVerifyCode(String code, String channel) {
        // Any channel other than exactly "email" (case-sensitive) goes to the mobile branch,
        // including unknown values. A null channel throws NullPointerException here, before any
        // request is sent.
        if (channel.equals("email")) {
            UserApi.sendEmailVcode(activity, new JsonHttpCallback() {
                @Override
                public void onBusinessSuccess(ApiResponse apiResponse) {
                    view.onConfirmCodeSent(apiResponse.msg);
                }

                @Override
                public void onBusinessError(int retCode, String responseText) {
                    view.onRequestFailed("1", responseText);
                }
            }, code, "confirm", AccountConfig.verifyScene);
        } else {
            UserApi.sendMobileVcode(activity, new JsonHttpCallback() {
                @Override
                public void onBusinessSuccess(ApiResponse apiResponse) {
                    view.onConfirmCodeSent(apiResponse.msg);
                }

                @Override
                public void onBusinessError(int retCode, String responseText) {
                    view.onRequestFailed("1", responseText);
                }
            }, code, "confirm", AccountConfig.verifyScene);
        }
    }

    /**
     * This does not bind anything itself. It only requests a code with purpose "bind". The actual
     * binding happens later in bindContact, once the user has entered that code.
     */
    @Override
    public void bindAccount(String code, String channel) {
        if (channel.equals("email")) {
            UserApi.sendEmailVcode(activity, new JsonHttpCallback() {
                @Override
                public void onBusinessSuccess(ApiResponse apiResponse) {
                    view.onBindCodeSent(apiResponse.msg);
                }

                @Override
                public void onBusinessError(int retCode, String responseText) {
                    view.onRequestFailed("2", responseText);
                }
            }, code, "bind", AccountConfig.verifyScene);
        } else {
            UserApi.sendMobileVcode(activity, new JsonHttpCallback() {
                @Override
                public void onBusinessSuccess(ApiResponse apiResponse) {
                    view.onBindCodeSent(apiResponse.msg);
                }

                @Override
                public void onBusinessError(int retCode, String responseText) {
                    view.onRequestFailed("2", responseText);
                }
            }, code, "bind", AccountConfig.verifyScene);
        }
    }

    /**
     * Sends the same "bind" code request as bindAccount but reports through
     * onSecondaryBindCodeSent, so the view can route it to its secondary-account step.
     */
    @Override
    public void bindSecondaryAccount(String code, String channel) {
        if (channel.equals("email")) {
            UserApi.sendEmailVcode(activity, new JsonHttpCallback() {
                @Override
                public void onBusinessSuccess(ApiResponse apiResponse) {
                    view.onSecondaryBindCodeSent(apiResponse.msg);
                }

                @Override
                public void onBusinessError(int retCode, String responseText) {
                    view.onRequestFailed("3", responseText);
                }
            }, code, "bind", AccountConfig.verifyScene);
        } else {
            UserApi.sendMobileVcode(activity, new JsonHttpCallback() {
                @Override
                public void onBusinessSuccess(ApiResponse apiResponse) {
                    view.onSecondaryBindCodeSent(apiResponse.msg);
                }

                @Override
                public void onBusinessError(int retCode, String responseText) {
                    view.onRequestFailed("3", responseText);
                }
            }, code, "bind", AccountConfig.verifyScene);
        }
    }

    /**
     * Only this bridge method reads a body field. The "f_token" returned here is handed to the
     * view, presumably for the next binding call.
     */
    @Override
    public void verifyCode(String account, String code, String uid) {
        // The outer catch covers a JSONException thrown while UserApi builds the request. In that
        // case no request is sent and the view gets tag "4" at once.
        try {
            UserApi.checkVcode(activity, code, account, uid, new JsonHttpCallback() {
                @Override
                public void onBusinessSuccess(ApiResponse apiResponse) {
                    try {
                        JSONObject body = new JSONObject(apiResponse.data);
                        // getString throws if "f_token" is absent. A successful response without a
                        // token is therefore reported as a format error, not as success.
                        String token = body.getString("f_token");
                        view.onCodeVerified(token, apiResponse.msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The format error is logged against checkVcodeUrl, so tracking groups it
                        // under the verify endpoint.
                        Tracker.trackSDKResponseFormatError(activity, EndpointConfig.checkVcodeUrl);
                        view.onRequestFailed("4", "验证验证码解析服务端数据异常！");
                    }
                }

                @Override
                public void onBusinessError(int retCode, String responseText) {
                    view.onRequestFailed("4", responseText);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            view.onRequestFailed("4", "验证验证码组装数据异常！");
        }
    }

    /**
     * The argument order differs from the method's parameter order: account goes before code in
     * both bindEmail and bindMobile. Keep that order if you change either call.
     */
    @Override
    public void bindContact(String code, String account, String uid, String channel) {
        if (channel.equals("email")) {
            try {
                UserApi.bindEmail(activity, account, code, uid, new JsonHttpCallback() {
                    @Override
                    public void onBusinessSuccess(ApiResponse apiResponse) {
                        view.onContactBound(apiResponse.msg);
                    }

                    @Override
                    public void onBusinessError(int retCode, String responseText) {
                        view.onRequestFailed("5", responseText);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                view.onRequestFailed("5", "绑定邮箱组装数据异常！");
            }
        } else {
            try {
                UserApi.bindMobile(activity, account, code, uid, new JsonHttpCallback() {
                    @Override
                    public void onBusinessSuccess(ApiResponse apiResponse) {
                        view.onContactBound(apiResponse.msg);
                    }

                    @Override
                    public void onBusinessError(int retCode, String responseText) {
                        view.onRequestFailed("5", responseText);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                view.onRequestFailed("5", "绑定手机组装数据异常！");
            }
        }
    }

    /**
     * newContact is passed before oldContact to changeEmail and changeMobile. Swapping them would
     * send the contacts in the wrong fields.
     */
    @Override
    public void changeBinding(String oldContact, String newContact, String code, String channel) {
        if (channel.equals("email")) {
            try {
                UserApi.changeEmail(activity, newContact, oldContact, code, new JsonHttpCallback() {
                    @Override
                    public void onBusinessSuccess(ApiResponse apiResponse) {
                        view.onBindingChanged(apiResponse.msg);
                    }

                    @Override
                    public void onBusinessError(int retCode, String responseText) {
                        view.onRequestFailed("6", responseText);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                view.onRequestFailed("6", "改绑邮箱组装数据异常！");
            }
        } else {
            try {
                UserApi.changeMobile(activity, newContact, oldContact, code, new JsonHttpCallback() {
                    @Override
                    public void onBusinessSuccess(ApiResponse apiResponse) {
                        view.onBindingChanged(apiResponse.msg);
                    }

                    @Override
                    public void onBusinessError(int retCode, String responseText) {
                        view.onRequestFailed("6", responseText);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                view.onRequestFailed("6", "改绑手机组装数据异常！");
            }
        }
    }
}
