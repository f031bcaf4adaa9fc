/*
 * Base type for a platform. It extends MsdkDispatcher and adds abstract m* hooks for init, login,
 * switch, pay, role events, extension calls and exit, plus lifecycle hooks that do nothing by
 * default. The constructor passes this to setPlatform, so every subclass instance registers itself
 * as it is created. setPlatformConfig stores a MacBean in the inherited mConfig.
 */
package com.dalterio.msdk.platform.api;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dalterio.msdk.impl.MsdkDispatcher;
import com.dalterio.msdk.model.MacBean;

import java.util.HashMap;

/**
 * A platform: MsdkDispatcher's logic plus the m* hooks a channel fills in. It registers itself as
 * the dispatcher's platform; channel results go to mCallBack.
 */
public abstract class PlatformCore extends MsdkDispatcher {

    public PlatformCore() {
        // Runs before the subclass constructor body, so the dispatcher gets a reference while the
        // subclass's own fields are not yet initialized.
        setPlatform(this);
    }

    public void setPlatformConfig(MacBean config) {
        // May receive null, since MacBean.initBean returns null when the ini properties could not
        // be read.
        this.mConfig = config;
    }

    public abstract void mInit(Context context);

    public abstract void mUserLogin(Context context);

    public abstract void mUserSwitch(Context context);

    public abstract void mUserPay(Context context, HashMap<String, String> payInfos);

    public abstract void mRoleCreate(HashMap<String, String> roleInfo);

    public abstract void mRoleEnterGame(HashMap<String, String> roleInfo);

    public abstract void mRoleUpgrade(HashMap<String, String> roleInfo);

    public abstract void mRoleUpdate(HashMap<String, String> roleInfo);

    public abstract void mSubmitExtendsInfo(String flag, HashMap<String, String> infos);

    public abstract void mCallExtendsAPI(Bundle bundle);

    public abstract void mExitGame(Context context);

    /**
     * The lifecycle hooks are optional: a platform overrides only the events it needs, and the
     * rest stay no-ops.
     */
    public void mOnStart() {
    }

    public void mOnRestart() {
    }

    public void mOnResume() {
    }

    public void mOnPause() {
    }

    public void mOnStop() {
    }

    public void mOnDestroy() {
    }

    public void mOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void mOnNewIntent(Intent intent) {
    }

    public void mOnConfigurationChanged(Configuration newConfig) {
    }

    public void mOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
