package com.dalterio.msdk;

import android.os.Bundle;

/**
 * Results of the SDK's jobs, given to doInit by the game.
 */
public interface SJoyMsdkCallback {

    void onInitSuccess();

    void onInitFail(String message);

    /**
     * Each job has a success and a fail callback. Login, switch and pay successes carry their
     * result in a Bundle.
     */
    void onLoginSuccess(Bundle info);

    void onLoginFail(String message);

    void onUserSwitchSuccess(Bundle info);

    void onUserSwitchFail(String message);

    void onPaySuccess(Bundle info);

    void onPayFail(String message);

    void onLogoutSuccess();

    void onLogoutFail(String message);

    void onExitGameSuccess();

    void onExitGameFail();
}
