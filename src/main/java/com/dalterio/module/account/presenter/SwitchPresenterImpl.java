package com.dalterio.module.account.presenter;

import com.dalterio.module.account.ui.AccountSwitchPanel;
import com.dalterio.module.presenter.SubmitPresenter;

/**
 * The switch panel's presenter: module.presenter.SubmitPresenter under the name the panel builds.
 */
public class SwitchPresenterImpl extends SubmitPresenter {
    /**
     * Adds nothing; all behaviour is module.presenter.SubmitPresenter's.
     */
    public SwitchPresenterImpl(AccountSwitchPanel view) {
        super(view);
    }
}
