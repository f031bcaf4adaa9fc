/*
 * Profile page actions: loading the user detail and updating sex, birthday or area one field at a
 * time.
 */
package com.dalterio.module.account.contract.detail;

/**
 * 个人资料 Presenter（UserDetailBridge）
 */
public interface AccountPresenter {
    void onStart();
    void onStop();
    void loadUserDetail();
    void updateSex(String sex);
    void updateBirthday(String birth);
    void updateArea(String area);
}
