/*
 * Submits a user's name and ID number for real-name verification through bindIdCard. It also loads
 * the stored real-name details through getIdConfirmInfo into a RealNameInfo. Both flows report
 * failure through onRealNameFailed. On the submit side that call carries a message; on the load
 * side every failure passes null. Neither flow checks apiResponse.code.
 */
package com.dalterio.module.account.bridge;

import android.app.Activity;

import com.dalterio.framework.config.EndpointConfig;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonHttpCallback;
import com.dalterio.module.account.bean.RealNameInfo;
import com.dalterio.module.account.contract.realname.RealNamePresenter;
import com.dalterio.module.account.contract.realname.RealNameView;
import com.dalterio.module.session.UserApi;
import com.dalterio.module.track.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameBridge implements RealNamePresenter {

    /**
     * Set only in the constructor. The view receives both submission and load results.
     */
    private Activity activity;
    private RealNameView view;

    public RealNameBridge (Activity activity, RealNameView view) {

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
    public void submitRealName(String name, String idNumber) {
        // name and idNumber are passed as given, with no trimming or validation here. The catch
        // only handles a JSONException from building the request.
        try {
            UserApi.bindIdCard(activity, name, idNumber, new JsonHttpCallback() {
                @Override
                public void onBusinessSuccess(ApiResponse apiResponse) {
                    // Any business success counts as submitted, and the server's message is shown.
                    view.onRealNameSubmitted(apiResponse.msg);
                }

                @Override
                public void onBusinessError(int retCode, String responseText) {
                    view.onRealNameFailed(responseText);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            view.onRealNameFailed("实名认证数据组装异常！");
        }
    }

    @Override
    public void loadRealName() {
        try {
            // Loads the stored real-name details through getIdConfirmInfo.
            UserApi.getIdConfirmInfo(activity, new JsonHttpCallback() {
                @Override
                public void onBusinessSuccess(ApiResponse apiResponse) {
                    // Each key is optional. For example, {"real_name":"A"} fills only realName and
                    // leaves idCard and age at their RealNameInfo defaults.
                    try {
                        RealNameInfo realNameInfo = new RealNameInfo();
                        // The data must still be a JSON object. Anything else throws into the
                        // catch.
                        JSONObject bdJson = new JSONObject(apiResponse.data);
                        if (bdJson.has("real_name")) {
                            realNameInfo.realName = bdJson.getString("real_name");
                        }
                        if (bdJson.has("id_number")) {
                            realNameInfo.idCard = bdJson.getString("id_number");
                        }
                        if (bdJson.has("age")) {
                            realNameInfo.age = bdJson.getString("age");
                        }
                        view.onRealNameLoaded(realNameInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The format error is logged against the ID confirmation URL.
                        Tracker.trackSDKResponseFormatError(activity, EndpointConfig.idConfirmUrl);
                        view.onRealNameFailed(null);
                    }
                }

                @Override
                public void onBusinessError(int retCode, String responseText) {
                    // A business error passes null, like a parse failure, so the view cannot tell
                    // the two apart.
                    view.onRealNameFailed(null);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            view.onRealNameFailed(null);
        }
    }
}
