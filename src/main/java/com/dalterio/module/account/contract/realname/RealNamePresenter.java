/*
 * Real-name page actions: submit a name with an ID number, or load the stored record.
 */
package com.dalterio.module.account.contract.realname;

/**
 * 实名认证 Presenter（RealNameBridge）
 */
public interface RealNamePresenter {
    void onStart();
    void onStop();
    void submitRealName(String name, String idNumber);
    void loadRealName();
}
