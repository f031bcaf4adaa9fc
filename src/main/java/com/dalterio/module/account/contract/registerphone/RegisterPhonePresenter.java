package com.dalterio.module.account.contract.registerphone;

/**
 * The phone register presenter type under the name module.presenter.RegisterPresenter implements.
 */
public interface RegisterPhonePresenter extends com.dalterio.module.account.contract.register.RegisterPhonePresenter {
}
