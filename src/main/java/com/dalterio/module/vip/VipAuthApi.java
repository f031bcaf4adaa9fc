/*
 * Asks the server for the account's VIP level and, when that level is above zero, opens the VIP
 * service connection through VipSocketManager. The request goes through UserApi with a callback.
 * An absent or non-numeric level, an error reply, or a JSON failure only logs and opens nothing.
 */
package com.dalterio.module.vip;

import android.content.Context;

import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonHttpCallback;
import com.dalterio.framework.log.LogUtil;
import com.dalterio.module.session.UserApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the logged-in account's VIP level on entering the game; a VIP (level above 0) gets the
 * VIP service connection.
 */
public class VipAuthApi {

    private static final String TAG = "VipAuth";
    /**
     * Created on first use inside getInstance, which is synchronized on the class.
     */
    private static VipAuthApi instance;

    private VipAuthApi() {
    }

    public static synchronized VipAuthApi getInstance() {
        if (instance == null) {
            instance = new VipAuthApi();
        }
        return instance;
    }

    public void authorize(final Context context) {
        try {
            UserApi.getVipInfo(context, new JsonHttpCallback() {
                @Override
                public void onBusinessSuccess(ApiResponse apiResponse) {
                    try {
                        // optInt gives 0 when vip_level is absent or not a number, so such a reply
                        // counts as non-VIP; a data string that is not JSON throws and is caught
                        // below.
                        int vipLevel = new JSONObject(apiResponse.data).optInt("vip_level");
                        LogUtil.debug(TAG, "authorize --> vip_level --> " + vipLevel);
                        if (vipLevel > 0) {
                            // startConnect closes any earlier connection first, so calling
                            // authorize again replaces the socket rather than adding a second one.
                            VipSocketManager.getInstance().startConnect(context, vipLevel);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onBusinessError(int code, String message) {
                    LogUtil.debug(TAG, "authorize --> fail --> " + code + " " + message);
                }
            });
        } catch (JSONException e) {
            // UserApi declares the JSON step of building u_info
            e.printStackTrace();
        }
    }
}
