/*
 * Actions for the security and unbind pages: refresh, a password-state check before phone binding,
 * password verification and unbinding.
 */
package com.dalterio.module.account.contract.safe;

/**
 * 账号安全与第三方解绑 Presenter
 */
public interface Presenter {
    void start();
    void stop();
    void refresh();
    void bindPhone();
    void process(String pwd);
    void unbind(String bindValue, String bindType);
}
