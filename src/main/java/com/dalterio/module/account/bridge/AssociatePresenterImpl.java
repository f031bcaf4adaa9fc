/*
 * Turns the page's third-party account requests into AccountApi calls and reports each
 * asynchronous reply to the view through a JsonHttpCallback. Business errors pass the server text
 * to the view. A reply whose data is not valid JSON is tracked as a format error for its endpoint
 * and shown with a fixed message. Errors from loading bind info go to showError; errors from
 * unbinding and binding go to showWarning.
 */
package com.dalterio.module.account.bridge;

import android.app.Activity;

import com.dalterio.framework.config.EndpointConfig;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonHttpCallback;
import com.dalterio.module.account.contract.associate.AssociatePresenter;
import com.dalterio.module.account.contract.associate.AssociateViewContract;
import com.dalterio.module.account.model.AccountInfo;
import com.dalterio.module.api.AccountApi;
import com.dalterio.module.track.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方账号（QQ、微信）关联 Presenter
 */
public class AssociatePresenterImpl implements AssociatePresenter {

    private Activity activity;
    private AssociateViewContract view;

    public AssociatePresenterImpl(Activity activity, AssociateViewContract view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * 已关联的第三方账号：qq / wx，值为绑定时提交的 unionid 或 {unionid, name}
     */
    @Override
    public void loadBindInfo() {
        AccountApi.fetchThirdPartyBindInfo(activity, new JsonHttpCallback() {
            @Override
            public void onBusinessSuccess(ApiResponse apiResponse) {
                try {
                    JSONObject bindObj = new JSONObject(apiResponse.data);
                    AccountInfo info = new AccountInfo();
                    // A missing key leaves that field at whatever AccountInfo starts with, so an
                    // account with only QQ linked still reaches showBindInfo.
                    if (bindObj.has("qq")) {
                        info.qqOpenId = bindObj.getString("qq");
                    }
                    if (bindObj.has("wx")) {
                        info.wechatOpenId = bindObj.getString("wx");
                    }
                    view.showBindInfo(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Tracker.trackSDKResponseFormatError(activity, EndpointConfig.thirdBindInfoUrl);
                    view.showError("关联信息解析异常！");
                }
            }

            @Override
            public void onBusinessError(int retCode, String responseText) {
                view.showError(responseText);
            }
        });
    }

    @Override
    public void clearBindInfo() {
        // 关联信息不在此缓存，页面自己清空
    }

    /**
     * 解除关联前先查是否已设密码，结果交给 onRelieveResult(is_empty, pwd)
     */
    @Override
    public void relieveBind() {
        AccountApi.checkEmptyPassword(activity, new JsonHttpCallback() {
            @Override
            public void onBusinessSuccess(ApiResponse apiResponse) {
                try {
                    JSONObject infoObj = new JSONObject(apiResponse.data);
                    // A missing is_empty counts as true and a missing pwd as an empty string, e.g.
                    // data {} gives onRelieveResult(true, "").
                    view.onRelieveResult(infoObj.optBoolean("is_empty", true), infoObj.optString("pwd"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Tracker.trackSDKResponseFormatError(activity, EndpointConfig.checkEmptyPwdUrl);
                    view.showWarning("密码验证方式数据解析异常！");
                }
            }

            @Override
            public void onBusinessError(int retCode, String responseText) {
                view.showWarning(responseText);
            }
        });
    }

    /**
     * Nothing is redone on resume; bind info is only fetched again through loadBindInfo.
     */
    @Override
    public void onResume() {

    }

    @Override
    public void bindThirdParty(String unionId, String bindInfo, String bindType) {
        // The callback comes before the three bind values in submitThirdPartyBind's argument
        // order.
        AccountApi.submitThirdPartyBind(activity, new JsonHttpCallback() {
            @Override
            public void onBusinessSuccess(ApiResponse apiResponse) {
                // On success the view first refreshes its bindings and then shows the server's
                // msg; this presenter keeps no state to update.
                view.refreshBinding();
                view.showMessage(apiResponse.msg);
            }

            @Override
            public void onBusinessError(int retCode, String responseText) {
                view.showWarning(responseText);
            }
        }, unionId, bindInfo, bindType);
    }
}
