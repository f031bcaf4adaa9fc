/*
 * Saves a nickname through UserApi and tells the view the outcome; start and stop do nothing.
 */
package com.dalterio.module.account.bridge;

import android.app.Activity;

import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonHttpCallback;
import com.dalterio.module.account.contract.nickname.NickNamePresenter;
import com.dalterio.module.account.contract.nickname.NickNameView;
import com.dalterio.module.session.UserApi;

import org.json.JSONException;

/**
 * 设置昵称 Presenter
 */
public class NickNamePresenterImpl implements NickNamePresenter {

    private Activity activity;
    private NickNameView view;

    public NickNamePresenterImpl(Activity activity, NickNameView view) {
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
    public void saveNickName(final String nickName) {
        // A JSONException while building the request is reported at once with a fixed message;
        // server errors arrive later through the callback.
        try {
            UserApi.updateNickname(activity, nickName, new JsonHttpCallback() {
                @Override
                public void onBusinessSuccess(ApiResponse apiResponse) {
                    // The view gets the submitted name, held in the final parameter, together with
                    // the server's msg; the name is not read from the reply.
                    view.onNameSaved(apiResponse.msg, nickName);
                }

                @Override
                public void onBusinessError(int retCode, String responseText) {
                    view.showError(responseText);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            view.showError("昵称数据组装异常！");
        }
    }
}
