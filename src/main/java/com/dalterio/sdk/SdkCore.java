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
import com.dalterio.module.socket.OnLineService;
import com.dalterio.module.ui.FloatBallManager;
import com.dalterio.sdk.model.OrderInfo;

/**
 * The SDK's own ("S") flow: init, login, pay and exit handed to their managers, and the float ball,
 * which it creates once a player is logged in and takes through the Activity's lifecycle.
 */
public class SdkCore {

    private static SdkCore instance;

    private FloatBallManager floatBallManager;

    /** The Activity of the latest login or switch, which the float ball is made on. */
    private Activity activity;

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
        UserManager.getInstance().setLogoutCallback(callback);
    }

    public void login(Context context, RSActionCallback callback) {
        loginUsed = true;
        // context must be an Activity; anything else throws ClassCastException here.
        activity = (Activity) context;
        // The wrapped callback makes and shows the ball before the game hears of the success.
        UserManager.getInstance().login(activity, showBallAfter(callback));
    }

    public void switchUser(Context context, RSActionCallback callback) {
        loginUsed = true;
        activity = (Activity) context;
        UserManager.getInstance().switchAccount(activity, showBallAfter(callback));
    }

    public void pay(Context context, OrderInfo orderInfo, RSActionCallback callback) {
        // Also requires an Activity.
        PayManager.getInstance().startPay((Activity) context, orderInfo, callback);
    }

    public void exitGame(Context context, RSActionCallback callback) {
        new ExitManager(context).show(callback);
    }

    /**
     * The float ball, which the online service shows its pushed messages on.
     */
    public FloatBallManager getFloatBallManager() {
        return floatBallManager;
    }

    /**
     * Called by UserManager on logout: the ball is hidden until the next login (the online service
     * keeps showing its messages on it) and the account is forgotten.
     */
    public void notifyLogout() {
        if (floatBallManager != null) {
            // Only hidden, not destroyed. The same ball object is shown again after the next
            // login.
            floatBallManager.hideBall();
            FloatBallManager.dismissSideMenu();
        }
        // Done even when there is no ball.
        AccountConfig.reset();
    }

    public void onVerifyPassed() {
        // ball() may create the ball here, so a prompt works before the login result arrives.
        // Before any login it returns null and nothing is shown.
        if (ball() != null) {
            floatBallManager.showVerifyPrompt();
        }
    }

    public void openAccountSetting() {
        if (ball() != null) {
            floatBallManager.showBindPrompt();
        }
    }

    public void openBindView() {
        // Same as openAccountSetting.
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
            // Nulling lets the next login build a new ball on its own Activity.
            floatBallManager = null;
            // the next enter hands the online service the ball that shows then
            OnLineService.INSTANCE = null;
        }
        // Cleared so that ball() cannot build a ball on the destroyed Activity.
        activity = null;
        // UserManager is only touched here if a login or switch used it.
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
     * The float ball, made on the latest login's Activity if there is none yet (a prompt of the
     * login can open it before the login result comes); null before any login.
     */
    private FloatBallManager ball() {
        // The ball is made at most once until onDestroy clears it.
        if (floatBallManager == null && activity != null) {
            floatBallManager = new FloatBallManager(activity);
        }
        return floatBallManager;
    }

    /**
     * After a login or switch the float ball is made (once) and shown with the player's info.
     */
    private RSActionCallback showBallAfter(final RSActionCallback callback) {
        return new RSActionCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                // The ball is refreshed with the player's info before the game's callback runs.
                ball().refreshUserInfo(false);
                callback.onSuccess(bundle);
            }

            @Override
            public void onFailed(String message) {
                // Failure and cancel pass straight through and leave the ball unchanged.
                callback.onFailed(message);
            }

            @Override
            public void onCancel(String message) {
                callback.onCancel(message);
            }
        };
    }
}
