/*
 * Gives every abstract hook of PlatformCore an empty body, so on the SDK's own platform each of
 * these calls returns at once and reports nothing to mCallBack. PlatformCore's constructor
 * registers the instance, so creating one is enough to make it the dispatcher's platform. The
 * optional lifecycle hooks keep their inherited no-op bodies.
 */
package com.dalterio.msdk.platform;

import android.content.Context;
import android.os.Bundle;

import com.dalterio.msdk.platform.api.PlatformCore;

import java.util.HashMap;

/**
 * The SDK's own platform. On it MsdkDispatcher runs the self ("S") flow through SdkCore, so no
 * channel hook has anything to do.
 */
public class RaStarPlatform extends PlatformCore {

    @Override
    public void mInit(Context context) {
    }

    @Override
    public void mUserLogin(Context context) {
    }

    @Override
    public void mUserSwitch(Context context) {
    }

    @Override
    public void mUserPay(Context context, HashMap<String, String> payInfos) {
    }

    @Override
    public void mRoleCreate(HashMap<String, String> roleInfo) {
    }

    @Override
    public void mRoleEnterGame(HashMap<String, String> roleInfo) {
    }

    @Override
    public void mRoleUpgrade(HashMap<String, String> roleInfo) {
    }

    @Override
    public void mRoleUpdate(HashMap<String, String> roleInfo) {
    }

    @Override
    public void mSubmitExtendsInfo(String flag, HashMap<String, String> infos) {
    }

    @Override
    public void mCallExtendsAPI(Bundle bundle) {
    }

    @Override
    public void mExitGame(Context context) {
    }
}
