package com.dalterio.module.account.contract.detail;

import com.dalterio.module.account.model.AccountInfo2;

/**
 * 个人资料视图（UserDetailPage）
 */
public interface AccountView {
    void setPresenter(AccountPresenter presenter);
    void onUserDetailLoaded(AccountInfo2 accountInfo2);
    void onRequestFailed(String type, String msg);
    void onUpdateSuccess(String type, String msg);
}
