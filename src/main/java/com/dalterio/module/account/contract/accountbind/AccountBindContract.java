package com.dalterio.module.account.contract.accountbind;

import com.dalterio.module.login.contract.AccountRegisterContract;

/**
 * The account register presenter type under the name module.presenter.AccountBindPresenter implements.
 */
public interface AccountBindContract extends AccountRegisterContract.Presenter {
}
