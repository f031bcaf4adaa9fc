package com.dalterio.module.account.contract.findpwdsetting;

/**
 * The new-password presenter type under the name module.presenter.VerifyTokenPresenter implements.
 */
public interface FindPwdSettingPresenter extends com.dalterio.module.account.contract.findpwd.FindPwdSettingPresenter {
}
