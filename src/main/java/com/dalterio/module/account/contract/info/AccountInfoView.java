/*
 * Account home page callbacks, one for each presenter request: loaded asset, profile, detail and
 * binding data, sign-in state and result, and password state and verification with its token. The
 * password steps have their own failure callbacks; other failures share onRequestFailed, which
 * carries a type.
 */
package com.dalterio.module.account.contract.info;

import com.dalterio.module.account.bean.AssetInfo;
import com.dalterio.module.account.bean.UserProfile;
import com.dalterio.module.account.model.AccountInfo;
import com.dalterio.module.account.model.UserDetail;

/**
 * 账号主页视图（AccountPage）
 */
public interface AccountInfoView {
    void setPresenter(AccountInfoPresenter presenter);
    void onAssetInfoLoaded(AssetInfo assetInfo);
    void onSignInChecked(boolean isSignIn);
    void onSignInSuccess(String msg);
    void onBaseInfoLoaded(UserProfile userProfile);
    void onExtraInfoLoaded(UserDetail userDetail);
    void onBindInfoLoaded(AccountInfo accountInfo);
    void onPasswordStateLoaded(boolean isEmpty, String pwd);
    void onPasswordVerified(String token, String msg);
    void onRequestFailed(String type, String msg);
    void onPasswordStateFailed(String msg);
    void onPasswordVerifyFailed(String msg);
}
