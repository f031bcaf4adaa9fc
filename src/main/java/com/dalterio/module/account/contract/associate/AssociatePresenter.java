/*
 * Actions a third-party link page asks for: loading, clearing and releasing bindings, refreshing
 * on resume, and binding by union id.
 */
package com.dalterio.module.account.contract.associate;

/**
 * 第三方账号关联 Presenter
 */
public interface AssociatePresenter {
    void loadBindInfo();
    void clearBindInfo();
    void relieveBind();
    void onResume();
    void bindThirdParty(String unionId, String bindInfo, String bindType);
}
