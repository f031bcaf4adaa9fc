/*
 * Profile page callbacks: the loaded detail, and update results or failures, each tagged with a
 * type string.
 */
package com.dalterio.module.account.contract.detail;

import com.dalterio.module.account.model.UserDetail;

/**
 * 个人资料视图（UserDetailPage）
 */
public interface AccountView {
    void setPresenter(AccountPresenter presenter);
    void onUserDetailLoaded(UserDetail userDetail);
    void onRequestFailed(String type, String msg);
    void onUpdateSuccess(String type, String msg);
}
