package com.dalterio.module.account.contract.accountinfo;

import com.dalterio.module.login.contract.FindPwdMainContract;

/**
 * The find-password account lookup under the name module.presenter.AccountInfoPresenter implements.
 */
public interface AccountInfoContract extends FindPwdMainContract.Presenter {
}
