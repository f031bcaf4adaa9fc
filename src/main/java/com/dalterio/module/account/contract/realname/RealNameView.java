/*
 * Real-name page callbacks: a submit confirmation, the loaded record, or a failure message through
 * a single callback.
 */
package com.dalterio.module.account.contract.realname;

import com.dalterio.module.account.bean.RealNameInfo;

/**
 * 实名认证视图（IdVerifyPage）
 */
public interface RealNameView {
    void setPresenter(RealNamePresenter presenter);
    void onRealNameSubmitted(String msg);
    void onRealNameLoaded(RealNameInfo realNameInfo);
    void onRealNameFailed(String msg);
}
