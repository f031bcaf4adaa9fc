/*
 * Loads a user's profile detail (sex, birthday, country, province and city) through getExtraInfo.
 * It also sends one-field updates for sex, birthday and area. Results are reported with a string
 * tag: DETAIL for the load, and SEX, BIRTH or AREA for updates. Success goes through
 * onUserDetailLoaded or onUpdateSuccess, and any failure through onRequestFailed. Only
 * loadUserDetail and updateSex require apiResponse.code to be 200.
 */
package com.dalterio.module.account.bridge;

import android.app.Activity;

import com.dalterio.framework.config.EndpointConfig;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonHttpCallback;
import com.dalterio.module.account.model.UserDetail;
import com.dalterio.module.account.contract.detail.AccountPresenter;
import com.dalterio.module.account.contract.detail.AccountView;
import com.dalterio.module.session.UserApi;
import com.dalterio.module.track.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailBridge implements AccountPresenter {

    private Activity activity;
    private AccountView view;

    public UserDetailBridge(Activity activity, AccountView view) {

        this.activity = activity;
        this.view = view;
    }

    /**
     * Both hooks are empty, so replies arriving after onStop still reach the view.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void loadUserDetail() {
        try {
            UserApi.getExtraInfo(activity, new JsonHttpCallback() {
                @Override
                public void onBusinessSuccess(ApiResponse apiResponse) {
                    // A non-200 success produces no callback.
                    if (apiResponse.code == 200) {
                        try {
                            // All five keys are required. One missing key throws, and no partial
                            // UserDetail is delivered.
                            JSONObject userDetailObj = new JSONObject(apiResponse.data);
                            UserDetail userDetail = new UserDetail();
                            userDetail.sex = userDetailObj.getString("sex");
                            userDetail.birthday = userDetailObj.getString("birthday");
                            userDetail.country = userDetailObj.getString("country");
                            userDetail.province = userDetailObj.getString("province");
                            userDetail.city = userDetailObj.getString("city");
                            view.onUserDetailLoaded(userDetail);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Tracker.trackSDKResponseFormatError(activity, EndpointConfig.extraInfoUrl);
                            // 用户资料信息解析失败！
                            view.onRequestFailed("DETAIL", null);
                        }
                    }
                }

                // Unlike AccountInfoBridge.loadExtraInfo, which ignores business errors, this one
                // reports them, with a null message.
                @Override
                public void onBusinessError(int retCode, String responseText) {
                    // 用户资料信息请求代码异常！
                    view.onRequestFailed("DETAIL", null);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // 用户资料信息组装异常！
            view.onRequestFailed("DETAIL", null);
        }
    }

    @Override
    public void updateSex(String sex) {
        try {
            UserApi.updateSex(activity, sex, new JsonHttpCallback() {
                @Override
                public void onBusinessSuccess(ApiResponse apiResponse) {
                    // updateSex is the only update that checks code 200. A non-200 success here
                    // reaches neither onUpdateSuccess nor onRequestFailed.
                    if (apiResponse.code == 200) {
                        view.onUpdateSuccess("SEX", apiResponse.msg);
                    }
                }

                @Override
                public void onBusinessError(int retCode, String responseText) {
                    view.onRequestFailed("SEX", responseText);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            view.onRequestFailed("SEX", "SEX信息组装异常！");
        }
    }

    @Override
    public void updateBirthday(String birth) {
        try {
            // birth is forwarded as given, and its format is not checked here.
            UserApi.updateBirthday(activity, birth, new JsonHttpCallback() {
                @Override
                public void onBusinessSuccess(ApiResponse apiResponse) {
                    // Any business success counts, whatever its code.
                    view.onUpdateSuccess("BIRTH", apiResponse.msg);
                }

                @Override
                public void onBusinessError(int retCode, String responseText) {
                    view.onRequestFailed("BIRTH", responseText);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            view.onRequestFailed("BIRTH", "BIRTH信息组装异常！");
        }
    }

    @Override
    public void updateArea(String area) {
        try {
            // The area is sent as one string and is not split into country, province and city
            // here.
            UserApi.updateArea(activity, area, new JsonHttpCallback() {
                @Override
                public void onBusinessSuccess(ApiResponse apiResponse) {
                    view.onUpdateSuccess("AREA", apiResponse.msg);
                }

                @Override
                public void onBusinessError(int retCode, String responseText) {
                    view.onRequestFailed("AREA", responseText);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // A build failure gets a fixed message under the same AREA tag as server errors.
            view.onRequestFailed("AREA", "AREA信息组装异常！");
        }
    }
}
