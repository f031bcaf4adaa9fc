/*
 * Adapts BindPresenter to the older BindView page: it forwards each request to a wrapped
 * BindPresenter and maps the callbacks onto BindView calls. A failed code send is shown as a PHONE
 * bind failure, because this adapter gives BindView no separate callback for it.
 */
package com.dalterio.module.account.bridge;

import android.app.Activity;

import com.dalterio.module.account.contract.bind.BindCallback;
import com.dalterio.module.account.contract.bind.BindPhonePresenter;
import com.dalterio.module.account.contract.bind.BindView;

/**
 * 游客绑定（VisitorBindView）：请求与 bridge.BindPresenter 相同，结果转给旧页面的回调
 */
public class LegacyBindPresenter implements com.dalterio.module.account.contract.bind.BindPresenter {

    private BindPresenter bindPresenter;

    public LegacyBindPresenter(Activity activity, final BindView view) {
        bindPresenter = new BindPresenter(activity, new BindCallback() {
            // Ignored, since the wrapped presenter is held in bindPresenter.
            @Override
            public void setPresenter(BindPhonePresenter presenter) {
            }

            @Override
            public void onBindSuccess(String type, String msg) {
                view.onBindSuccess(type, msg);
            }

            @Override
            public void onBindFailed(String type, String msg) {
                view.onBindFailure(type, msg);
            }

            @Override
            public void startCountdown(String msg) {
                view.startCountdown(msg);
            }

            @Override
            public void onSendCodeFailed(String msg) {
                view.onBindFailure("PHONE", msg);
            }
        });
    }

    @Override
    public void start() {
        // Both lifecycle calls reach BindPresenter's empty hooks.
        bindPresenter.start();
    }

    @Override
    public void stop() {
        bindPresenter.stop();
    }

    @Override
    public void bindPhone(String phone, String code, String pwd) {
        bindPresenter.bindPhone(phone, code, pwd);
    }

    @Override
    public void bindAccount(String account, String pwd) {
        bindPresenter.bindAccount(account, pwd);
    }

    @Override
    public void bindCode(String phone) {
        // Sends the verify code; the result comes back as startCountdown or as a PHONE failure.
        bindPresenter.sendVerifyCode(phone);
    }
}
