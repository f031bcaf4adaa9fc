package com.dalterio.module.account.contract.login;

/**
 * The login panel's presenter type under the name module.presenter.LoginPresenter implements.
 */
public interface LoginContract extends LoginPresenter {
}
