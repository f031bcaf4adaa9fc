package com.dalterio.module.account.presenter;

import com.dalterio.module.account.ui.LoginPanel;
import com.dalterio.module.presenter.LoginPresenter;

/**
 * The login panel's presenter: module.presenter.LoginPresenter under the name the panel builds.
 */
public class LoginPresenterImpl extends LoginPresenter {
    /**
     * Adds nothing; all behaviour is module.presenter.LoginPresenter's.
     */
    public LoginPresenterImpl(LoginPanel view) {
        super(view);
    }
}
