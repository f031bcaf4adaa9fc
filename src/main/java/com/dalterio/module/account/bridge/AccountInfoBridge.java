/*
 * Loads the account screen's data: assets, sign-in state, profile, extra details, bound contacts
 * and password state, and performs the daily sign-in. Each method makes one UserApi or AccountApi
 * request, parses its JSON data into a bean or model, and passes it to the matching view callback.
 * Several success handlers act only when apiResponse.code is 200 and otherwise say nothing to the
 * view. loadBindInfo also writes static LoginStateFlags fields that outlive this presenter.
 * verifyPassword does not call an API itself; it drives a PasswordChangePresenterImpl through an
 * adapter view.
 */
package com.dalterio.module.account.bridge;

import android.app.Activity;

import com.dalterio.framework.config.AppPrefs;
import com.dalterio.framework.config.EndpointConfig;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonHttpCallback;
import com.dalterio.module.account.model.AccountInfo;
import com.dalterio.module.account.model.UserDetail;
import com.dalterio.module.account.bean.AssetInfo;
import com.dalterio.module.account.bean.UserProfile;
import com.dalterio.module.account.contract.info.AccountInfoPresenter;
import com.dalterio.module.account.contract.info.AccountInfoView;
import com.dalterio.module.account.contract.password.PasswordChangePresenter;
import com.dalterio.module.account.contract.password.PasswordChangeView;
import com.dalterio.module.session.LoginStateFlags;
import com.dalterio.module.session.UserApi;
import com.dalterio.module.track.Tracker;
import com.dalterio.module.api.AccountApi;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfoBridge implements AccountInfoPresenter {

    private Activity activity;
    private AccountInfoView view;

    public AccountInfoBridge(Activity activity, AccountInfoView view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * Both hooks are empty, so no request is cancelled and late replies still reach the view.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void loadAssetInfo() {
        // Only a JSONException thrown while building the request gets a fixed message under tag
        // "VIP". Parse failures and business errors pass null.
        try {
            UserApi.getVipInfo(activity, new JsonHttpCallback() {
                @Override
                public void onBusinessSuccess(ApiResponse apiResponse) {
                    // A success with any other code reaches neither onAssetInfoLoaded nor
                    // onRequestFailed, so the view gets no callback.
                    if (apiResponse.code == 200) {
                        try {
                            // All seven keys are read with getString, so all are required. One
                            // missing key throws, and no partial AssetInfo is delivered.
                            JSONObject infoObj = new JSONObject(apiResponse.data);
                            AssetInfo assetInfo = new AssetInfo();
                            assetInfo.balance = infoObj.getString("balance");
                            assetInfo.totalMoney = infoObj.getString("total_money");
                            assetInfo.diffMoney = infoObj.getString("diff_money");
                            assetInfo.vipLevel = infoObj.getString("vip_level");
                            assetInfo.upperLevel = infoObj.getString("upper_level");
                            assetInfo.percent = infoObj.getString("precent");
                            assetInfo.balanceScore = infoObj.getString("balance_score");
                            view.onAssetInfoLoaded(assetInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The format error is logged against the VIP info URL before the view
                            // is told.
                            Tracker.trackSDKResponseFormatError(activity, EndpointConfig.vipInfoUrl);
                            // 用户VIP信息解析失败！
                            view.onRequestFailed("VIP", null);
                        }
                    }
                }

                // retCode and the server text are both discarded.
                @Override
                public void onBusinessError(int retCode, String responseText) {
                    // 用户VIP信息请求代码异常！
                    view.onRequestFailed("VIP", null);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // 用户VIP信息组装异常！
            view.onRequestFailed("VIP", "VIP数据组装异常！");
        }
    }

    @Override
    public void checkSignIn() {
        // This calls checkSign, and only the exact body "true" counts as signed in. Any other
        // text, including "TRUE" or a JSON object, counts as not signed in.
        UserApi.checkSign(activity, new JsonHttpCallback() {
            @Override
            public void onBusinessSuccess(ApiResponse apiResponse) {
                // A non-200 success leaves the view without any callback.
                if (apiResponse.code == 200) {
                    // Calling equals on the literal means a null data is read as not signed in
                    // instead of throwing.
                    boolean isSignIn = "true".equals(apiResponse.data);
                    view.onSignInChecked(isSignIn);
                }
            }

            @Override
            public void onBusinessError(int retCode, String responseText) {
                // 帐号签到状态检查代码异常！
                view.onRequestFailed("CHECK_SIGN_IN", null);
            }
        });
    }

    @Override
    public void signIn() {
        // Signing in calls signIn. The view is told of success only when the code is
        // 200.
        UserApi.signIn(activity, new JsonHttpCallback() {
            @Override
            public void onBusinessSuccess(ApiResponse apiResponse) {
                // On a non-200 success neither callback fires.
                if (apiResponse.code == 200) {
                    view.onSignInSuccess(apiResponse.msg);
                }
            }

            @Override
            public void onBusinessError(int retCode, String responseText) {
                // 帐号签到代码异常！
                view.onRequestFailed("SIGN_IN", responseText);
            }
        });
    }

    @Override
    public void loadBaseInfo() {
        try {
            UserApi.getUserInfo(activity, new JsonHttpCallback() {
                @Override
                public void onBusinessSuccess(ApiResponse apiResponse) {
                    // Non-200 successes are ignored here as well.
                    if (apiResponse.code == 200) {
                        try {
                            // Only avatar and nickname are read, and both are required. Extra keys
                            // in the data are ignored.
                            JSONObject userObj = new JSONObject(apiResponse.data);
                            UserProfile userProfile = new UserProfile();
                            userProfile.avatar = userObj.getString("avatar");
                            userProfile.nickname = userObj.getString("nickname");
                            view.onBaseInfoLoaded(userProfile);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Tracker.trackSDKResponseFormatError(activity, EndpointConfig.userInfoUrl);
                            // 用户基本信息解析失败！
                            view.onRequestFailed("BASE_INFO", null);
                        }
                    }
                }

                @Override
                public void onBusinessError(int retCode, String responseText) {
                    // 用户基本信息请求代码异常！
                    view.onRequestFailed("BASE_INFO", null);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // 用户基本信息组装异常！
            view.onRequestFailed("BASE_INFO", null);
        }
    }

    @Override
    public void loadExtraInfo() {
        try {
            UserApi.getExtraInfo(activity, new JsonHttpCallback() {
                @Override
                public void onBusinessSuccess(ApiResponse apiResponse) {
                    // Non-200 successes produce no callback.
                    if (apiResponse.code == 200) {
                        try {
                            // All five keys are required. A response missing, say, "city" throws
                            // and nothing is delivered.
                            JSONObject userDetailObj = new JSONObject(apiResponse.data);
                            UserDetail userDetail = new UserDetail();
                            userDetail.sex = userDetailObj.getString("sex");
                            userDetail.birthday = userDetailObj.getString("birthday");
                            userDetail.country = userDetailObj.getString("country");
                            userDetail.province = userDetailObj.getString("province");
                            userDetail.city = userDetailObj.getString("city");
                            view.onExtraInfoLoaded(userDetail);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Tracker.trackSDKResponseFormatError(activity, EndpointConfig.extraInfoUrl);
                            // 用户资料信息解析失败！
                            view.onRequestFailed("EXTRA_INFO", null);
                        }
                    }
                }

                // This is the only loader here whose business error sends nothing to the view. A
                // screen waiting for a result gets no callback at all.
                @Override
                public void onBusinessError(int retCode, String responseText) {
                    // 请求失败时不通知界面
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // 用户资料信息组装异常！
            view.onRequestFailed("EXTRA_INFO", null);
        }
    }

    @Override
    public void loadBindInfo() {
        try {
            UserApi.getBindInfo(activity, new JsonHttpCallback() {
                @Override
                public void onBusinessSuccess(ApiResponse apiResponse) {
                    // Unlike the other loaders, there is no code 200 check. Any business success
                    // is parsed.
                    try {
                        AccountInfo ac = new AccountInfo();
                        JSONObject bodyJson = new JSONObject(apiResponse.data);
                        // Each key is optional. A missing key leaves the field unset and its flag
                        // as it was. The flags are only ever set true here, so a later reply
                        // without "mobile" does not clear an earlier phoneBound.
                        if (bodyJson.has("mobile")) {
                            ac.phone = bodyJson.getString("mobile");
                            LoginStateFlags.phoneBound = true;
                        }
                        if (bodyJson.has("email")) {
                            ac.email = bodyJson.getString("email");
                            LoginStateFlags.emailBound = true;
                        }
                        if (bodyJson.has("id")) {
                            ac.realName = bodyJson.getString("id");
                            LoginStateFlags.realNameBound = true;
                        }

                        // The safetyComplete flag is copied on both success and business error, but
                        // not when parsing fails.
                        if (AppPrefs.isRemembered(activity)) {
                            // A false from isRemembered leaves safetyComplete unchanged, so it is
                            // never cleared here either.
                            LoginStateFlags.safetyComplete = true;
                        }
                        view.onBindInfoLoaded(ac);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Tracker.trackSDKResponseFormatError(activity, EndpointConfig.bindInfoUrl);
                        // 绑定信息解析失败！
                        view.onRequestFailed("BIND_INFO", null);
                    }
                }

                @Override
                public void onBusinessError(int retCode, String responseText) {
                    // The flag is set before the view is told of the failure. The server text is
                    // dropped.
                    if (AppPrefs.isRemembered(activity)) {
                        LoginStateFlags.safetyComplete = true;
                    }
                    view.onRequestFailed("BIND_INFO", null);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // 绑定信息数据组装失败！
            view.onRequestFailed("BIND_INFO", null);
        }
    }

    @Override
    public void checkPasswordEmpty() {
        // There is no try around this call, unlike the UserApi loaders.
        AccountApi.checkEmptyPassword(activity, new JsonHttpCallback() {
            @Override
            public void onBusinessSuccess(ApiResponse apiResponse) {
                try {
                    JSONObject infoObj = new JSONObject(apiResponse.data);
                    // Both keys are optional with defaults. For example, {} gives (true, ""), and
                    // {"is_empty":false,"pwd":"x"} gives (false, "x").
                    boolean isEmpty = true;
                    if (infoObj.has("is_empty")) {
                        isEmpty = infoObj.getBoolean("is_empty");
                    }
                    String queryPwd = "";
                    if (infoObj.has("pwd")) {
                        queryPwd = infoObj.getString("pwd");
                    }
                    view.onPasswordStateLoaded(isEmpty, queryPwd);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure passes null to onPasswordStateFailed, while a business error
                    // passes the server text.
                    Tracker.trackSDKResponseFormatError(activity, EndpointConfig.checkEmptyPwdUrl);
                    // 密码验证方式：验证服务端返回数据解析异常！
                    view.onPasswordStateFailed(null);
                }
            }

            @Override
            public void onBusinessError(int retCode, String responseText) {
                // 密码验证方式数据加载失败！
                view.onPasswordStateFailed(responseText);
            }
        });
    }

    /**
     * This calls UserApi.checkPassword through PasswordChangePresenterImpl. A success must carry
     * "f_token", or it is reported as a parse failure through onPasswordVerifyFailed.
     */
    @Override
    public void verifyPassword(String password) {
        // A new presenter and adapter are created for each call and not kept. Only
        // onPasswordVerified and showError are forwarded; setPresenter and showSuccess are
        // ignored.
        new PasswordChangePresenterImpl(activity, new PasswordChangeView() {
            @Override
            public void setPresenter(PasswordChangePresenter presenter) {
            }

            @Override
            public void onPasswordVerified(String token, String message) {
                view.onPasswordVerified(token, message);
            }

            @Override
            public void showSuccess(String message) {
            }

            @Override
            public void showError(String msg) {
                view.onPasswordVerifyFailed(msg);
            }
        }).verifyPassword(password);
    }
}
