package com.dalterio.module.account.contract.findpwd;

import com.dalterio.module.login.contract.FindPwdContract;

/**
 * The find-password verify presenter under the name module.presenter.FindPasswordPresenter implements.
 */
public interface FindPasswordContract extends FindPwdContract.Presenter {
}
