/*
 * Turns the account-binding screen's actions into UserApi requests and each reply into one view
 * callback. Every method except verifyCode picks the email endpoint when channel is "email" and
 * the mobile endpoint otherwise. One path is to send a code (sendVerifyCode with purpose
 * "confirm", or bindAccount and bindSecondaryAccount with "bind"), then check it with verifyCode,
 * which yields an f_token. bindContact and changeBinding then take that code together with an
 * fToken argument. Every failure goes to onRequestFailed with a tag from "1" to "6" naming the
 * step. No request state is kept between calls; only the activity and view are held.
 */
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

public class AccountBindBridge implements AccountBindPresenter {

    /**
     * Assigned only in the constructor. The activity is the context for every UserApi call and
     * Tracker report, and the view receives every result.
     */
    private Activity activity;
    private AccountBindView view;

    public AccountBindBridge(Activity activity, AccountBindView view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * Both lifecycle hooks are empty, so nothing is cancelled. A reply that arrives after onStop
     * still calls the view.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void sendVerifyCode(String contact, String channel) {
        // A null channel throws NullPointerException here. Any value other than exactly "email",
        // such as "Email" or "mobile", takes the mobile branch.
        if (channel.equals("email")) {
            // The "confirm" purpose and AccountConfig.verifyScene go with the contact. On success,
            // the server's message text is what the view shows.
            UserApi.sendEmailVcode(activity, new JsonHttpCallback() {
                @Override
                public void onBusinessSuccess(ApiResponse apiResponse) {
                    view.onConfirmCodeSent(apiResponse.msg);
                }

                @Override
                public void onBusinessError(int retCode, String responseText) {
                    // Tag "1" marks a sendVerifyCode failure. retCode is dropped and only the
                    // server's text is passed on.
                    view.onRequestFailed("1", responseText);
                }
            }, contact, "confirm", AccountConfig.verifyScene);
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
            }, contact, "confirm", AccountConfig.verifyScene);
        }
    }

    @Override
    public void bindAccount(String contact, String channel) {
        // Nothing is bound here. It only sends a code with purpose "bind", unlike sendVerifyCode's
        // "confirm". It also reports through onBindCodeSent and tag "2".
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
            }, contact, "bind", AccountConfig.verifyScene);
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
            }, contact, "bind", AccountConfig.verifyScene);
        }
    }

    @Override
    public void bindSecondaryAccount(String contact, String channel) {
        // This sends the same request as bindAccount. Only the success callback,
        // onSecondaryBindCodeSent, and the tag "3" differ, so the view can tell the two flows
        // apart.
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
            }, contact, "bind", AccountConfig.verifyScene);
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
            }, contact, "bind", AccountConfig.verifyScene);
        }
    }

    @Override
    public void verifyCode(String contact, String code, String type) {
        // The outer catch handles a JSONException that checkVcode throws while building the
        // request. The inner catch handles a reply whose data cannot be parsed.
        try {
            // There is no channel branch. One call serves email and mobile, and type is passed
            // through unchanged.
            UserApi.checkVcode(activity, code, contact, type, new JsonHttpCallback() {
                @Override
                public void onBusinessSuccess(ApiResponse apiResponse) {
                    try {
                        // data must be JSON object text with an f_token key. For example,
                        // {"f_token":"abc"} gives token "abc". A missing key or non-object text
                        // throws and lands in the catch below.
                        JSONObject body = new JSONObject(apiResponse.data);
                        String token = body.getString("f_token");
                        view.onCodeVerified(token, apiResponse.msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The parse failure is reported against the checkVcode URL before the view
                        // hears of it. The view gets a fixed message instead of server text, still
                        // under tag "4".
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
     * bindEmail and bindMobile take the code before the contact, so the two are passed in that
     * order.
     */
    @Override
    public void bindContact(String contact, String vcode, String fToken, String channel) {
        // A null channel throws here too. Every branch reports success through onContactBound and
        // failure under tag "5".
        if (channel.equals("email")) {
            try {
                // fToken is forwarded exactly as received. No token or code check happens on this
                // side.
                UserApi.bindEmail(activity, vcode, contact, fToken, new JsonHttpCallback() {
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
                // If the request cannot be built, the view gets a fixed email-specific message
                // rather than server text.
                view.onRequestFailed("5", "绑定邮箱组装数据异常！");
            }
        } else {
            try {
                UserApi.bindMobile(activity, vcode, contact, fToken, new JsonHttpCallback() {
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
                // This is the mobile counterpart of the fixed build-failure message.
                view.onRequestFailed("5", "绑定手机组装数据异常！");
            }
        }
    }

    /**
     * changeEmail and changeMobile take the code before the contact, so the two are passed in that
     * order.
     */
    @Override
    public void changeBinding(String contact, String vcode, String fToken, String channel) {
        // This mirrors bindContact, but calls changeEmail or changeMobile, reports through
        // onBindingChanged, and uses tag "6".
        if (channel.equals("email")) {
            try {
                UserApi.changeEmail(activity, vcode, contact, fToken, new JsonHttpCallback() {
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
                UserApi.changeMobile(activity, vcode, contact, fToken, new JsonHttpCallback() {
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
                // Each channel has its own fixed build-failure message under tag "6".
                view.onRequestFailed("6", "改绑手机组装数据异常！");
            }
        }
    }
}
