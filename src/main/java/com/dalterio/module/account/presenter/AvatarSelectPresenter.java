/*
 * Loads the list of avatars to choose from and saves the one the user picks, reporting to an
 * AvatarView. refresh turns the reply's JSON array into AvatarItem objects and shows them.
 * selectAvatar sends a URL and passes the same URL back on success. start and stop do nothing, and
 * the presenter keeps no state between calls.
 */
package com.dalterio.module.account.presenter;

import android.app.Activity;

import com.dalterio.framework.config.EndpointConfig;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonHttpCallback;
import com.dalterio.module.account.contract.avatar.AvatarPresenter;
import com.dalterio.module.account.contract.avatar.AvatarView;
import com.dalterio.module.account.model.AvatarItem;
import com.dalterio.module.session.UserApi;
import com.dalterio.module.track.Tracker;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * 设置头像 Presenter：头像列表为 [{url}]，选中后保存
 */
public class AvatarSelectPresenter implements AvatarPresenter {

    private Activity activity;
    private AvatarView view;

    public AvatarSelectPresenter(Activity activity, AvatarView view) {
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
    public void refresh() {
        UserApi.getAvatarList(activity, new JsonHttpCallback() {
            @Override
            public void onBusinessSuccess(ApiResponse apiResponse) {
                try {
                    // The data must be a JSON array of objects, each with a string url. For
                    // example, [{"url":"a"},{"url":"b"}] gives two items in that order, and an
                    // empty array shows an empty list.
                    JSONArray array = new JSONArray(apiResponse.data);
                    ArrayList<AvatarItem> avatars = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        AvatarItem item = new AvatarItem();
                        // A single entry without url fails the whole list: nothing is shown and
                        // the error path runs instead.
                        item.url = array.getJSONObject(i).getString("url");
                        avatars.add(item);
                    }
                    view.showAvatars(avatars);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Tracker.trackSDKResponseFormatError(activity, EndpointConfig.avatarListUrl);
                    view.showError("头像列表解析异常！");
                }
            }

            @Override
            public void onBusinessError(int retCode, String responseText) {
                view.showError(responseText);
            }
        });
    }

    @Override
    public void selectAvatar(final String avatarUrl) {
        try {
            UserApi.updateAvatar(activity, avatarUrl, new JsonHttpCallback() {
                @Override
                public void onBusinessSuccess(ApiResponse apiResponse) {
                    view.onAvatarSaved(apiResponse.msg, avatarUrl);
                }

                @Override
                public void onBusinessError(int retCode, String responseText) {
                    view.showError(responseText);
                }
            });
        } catch (JSONException e) {
            // The request could not be built, so nothing was sent.
            e.printStackTrace();
            view.showError("头像数据组装异常！");
        }
    }
}
