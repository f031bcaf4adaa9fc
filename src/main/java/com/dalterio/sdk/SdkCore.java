package com.dalterio.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dalterio.framework.callback.RSActionCallback;
import com.dalterio.framework.callback.RSResultCallback;
import com.dalterio.module.api.AccountConfig;
import com.dalterio.module.exit.ExitManager;
import com.dalterio.module.init.InitManager;
import com.dalterio.module.login.UserManager;
import com.dalterio.module.pay.PayManager;
import com.dalterio.module.ui.FloatBallManager;
import com.dalterio.sdk.model.OrderInfo;

/**
 * The SDK's own ("S") flow: init, login, pay and exit handed to their managers, and the float ball,
 * which it creates once a player is logged in and takes through the Activity's lifecycle.
 */
public class SdkCore {

    private static SdkCore instance;

    private FloatBallManager floatBallManager;

    /** Set once a login or switch went to UserManager, which then has something to release. */
    private boolean loginUsed;

    private SdkCore() {
    }

    public static synchronized SdkCore getInstance() {
        if (instance == null) {
            instance = new SdkCore();
        }
        return instance;
    }

    public void init(Context context, String appKey, RSResultCallback callback) {
        InitManager.getInstance().init(context, callback);
    }

    /**
     * UserManager reports a logout through this callback.
     */
    public void setLogoutCallback(RSResultCallback callback) {
        UserManager.getInstance().setResultCallback(callback);
    }

    public void login(Context context, RSActionCallback callback) {
        loginUsed = true;
        UserManager.getInstance().login((Activity) context, showBallAfter((Activity) context, callback));
    }

    public void switchUser(Context context, RSActionCallback callback) {
        loginUsed = true;
        UserManager.getInstance().switchAccount((Activity) context, showBallAfter((Activity) context, callback));
    }

    public void pay(Context context, OrderInfo orderInfo, RSActionCallback callback) {
        PayManager.getInstance().startPay((Activity) context, orderInfo, callback);
    }

    public void exitGame(Context context, RSActionCallback callback) {
        new ExitManager(context).show2(callback);
    }

    /**
     * The float ball, which the online service shows its pushed messages on.
     */
    public FloatBallManager getOnlineKey() {
        return floatBallManager;
    }

    /**
     * Called by UserManager on logout: the ball goes and the account is forgotten.
     */
    public void notifyLogout() {
        if (floatBallManager != null) {
            floatBallManager.destroy();
            floatBallManager = null;
        }
        AccountConfig.reset();
    }

    public void onVerifyPassed() {
        if (floatBallManager != null) {
            floatBallManager.showVerifyPrompt();
        }
    }

    public void openAccountSetting() {
        if (floatBallManager != null) {
            floatBallManager.showBindPrompt();
        }
    }

    public void openBindView() {
        openAccountSetting();
    }

    public void onResume() {
        if (floatBallManager != null) {
            floatBallManager.onResume();
        }
    }

    public void onPause() {
        if (floatBallManager != null) {
            floatBallManager.onPause();
        }
    }

    public void onDestroy() {
        if (floatBallManager != null) {
            floatBallManager.destroy();
            floatBallManager = null;
        }
        if (loginUsed) {
            UserManager.getInstance().release();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (floatBallManager != null) {
            floatBallManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (floatBallManager != null) {
            floatBallManager.onConfigurationChanged();
        }
    }

    /**
     * After a login or switch the float ball is made (once) and shown with the player's info.
     */
    private RSActionCallback showBallAfter(final Activity activity, final RSActionCallback callback) {
        return new RSActionCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                if (floatBallManager == null) {
                    floatBallManager = new FloatBallManager(activity);
                }
                floatBallManager.refreshUserInfo(true);
                callback.onSuccess(bundle);
            }

            @Override
            public void onFailed(String message) {
                callback.onFailed(message);
            }

            @Override
            public void onCancel(String message) {
                callback.onCancel(message);
            }
        };
    }
}
