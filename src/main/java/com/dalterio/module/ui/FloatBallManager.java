/*
 * Manages a floating ball and its side menu dialog for one Activity. The constructor records the
 * orientation and builds a FloatBall wired to a tap callback. A tap either opens the page for a
 * pending message or opens the side menu, and the ball is shown again when that dialog closes.
 * Lifecycle hooks detach and re-show the ball. Showing is gated on login state, the static enabled
 * switch and a remote flag equal to "1". The dialog, the remembered orientation and the enabled
 * switch are static, so all manager instances share them, and refreshUserInfo updates shared login
 * flags before re-showing the ball.
 */
package com.dalterio.module.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;

import com.dalterio.framework.config.AppPrefs;
import com.dalterio.framework.config.EndpointConfig;
import com.dalterio.framework.config.RemoteConfig;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonHttpCallback;
import com.dalterio.framework.view.dialog.SlideEnter.SlideLeftEnter;
import com.dalterio.framework.view.dialog.SlideExit.SlideLeftExit;
import com.dalterio.module.login.UserManager;
import com.dalterio.module.track.Tracker;
import com.dalterio.module.floatball.AccountSafeController;
import com.dalterio.module.floatball.FloatBall;
import com.dalterio.module.floatball.SideMenuDialog;
import com.dalterio.module.session.ConfigFlag;
import com.dalterio.module.session.LoginStateFlags;
import com.dalterio.module.session.PendingFlags;
import com.dalterio.module.session.PromptFlag;
import com.dalterio.module.session.SessionFlag;
import com.dalterio.module.session.UserApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 悬浮球管理类
 *
 */
public class FloatBallManager {

    /** Activity 请求的屏幕方向 */
    public static int savedOrientation;
    /** 悬浮球对象 */
    private FloatBall ballController;
    /** 侧边菜单对话框 */
    private static SideMenuDialog sideMenuDialog;
    /** 当前屏幕方向 */
    private static int orientation = Configuration.ORIENTATION_PORTRAIT;

    private Activity activity;

    /**
     * Shared by all instances, so setEnabled(false) blocks showBall, showBallOnRestore and the
     * delayed re-show in refreshUserInfo everywhere; it does not detach a ball that is already
     * visible.
     */
    private static boolean enabled = true;

    public FloatBallManager(Activity activity) {
        this.activity = activity;
        // Public and static, so each new manager overwrites the value recorded by the previous
        // one.
        savedOrientation = activity.getRequestedOrientation();
        // Seeds the orientation that showSlideDialog compares against to decide whether the shared
        // dialog must be rebuilt.
        orientation = activity.getResources().getConfiguration().orientation;
        // Instance field initializers run before the constructor body, so callback is already
        // assigned when it is passed here.
        ballController = new FloatBall(activity, callback);
    }

    /**
     * 回调对象
     */
    private FloatBall.FloatBallListener callback = new FloatBall.FloatBallListener() {

        @Override
        public void onAction() {
            Tracker.trackSDKNodeLog(activity, "ball_button");
            // Snapping with messages is handled in a fixed priority, service first, then gift,
            // then normal, and only the first flag found set opens a page. If none is set, nothing
            // opens and only the flags below are cleared.
            if (FloatBall.isSnapping){
                if (FloatBall.hasKefuMsg){
                    PendingFlags.kefuPending = false;
                    PromptFlag.enabled = false;
                    showServicePage();
                }else if (FloatBall.hasGiftMsg){
                    PendingFlags.giftPending = false;
                    ConfigFlag.enabled = false;
                    showGiftPage();
                }else if (FloatBall.hasNormalMsg){
                    PendingFlags.messagePending = false;
                    SessionFlag.enabled = false;
                    showNewsPage();
                }
            }else{
                showSlideDialog();
            }
            // 悬浮球点击后已移除, 菜单关闭时重新显示
            if (sideMenuDialog != null) {
                sideMenuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        showBall();
                    }
                });
            }
            // Cleared on every tap whatever branch ran, so each message indicator opens its page
            // once. showServicePage has already read needsRefresh by this point.
            FloatBall.hasNormalMsg = false;
            FloatBall.hasGiftMsg = false;
            FloatBall.hasKefuMsg = false;
            FloatBall.needsRefresh = false;
            FloatBall.isSnapping = false;
        }
    };

    /**
     * 控制浮点悬浮球显示
     */
    public static void setEnabled(boolean status) {
        enabled = status;
    }

    /**
     * 显示浮点悬浮球
     */
    public void showBall() {
        // The ball is shown only when the user is logged in, enabled is true,
        // RemoteConfig.floatLogoDisplay equals "1" and no login is in progress; otherwise the call
        // does nothing.
        if ((!UserManager.getInstance().isLoggedIn() || !enabled||!RemoteConfig.floatLogoDisplay.equals("1"))) {
            return;
        }
        if (UserManager.getInstance().isLoginInProgress()) {
            return;
        }
        if (ballController != null) {
            ballController.show();
        }
    }

    /**
     * 获取用户绑定信息和扩展信息，完成后重新显示悬浮球
     */
    public void refreshUserInfo(final boolean force) {
        try {
            // 使下方 JSONException 捕获分支合法
            if (false) {
                throw (JSONException) null;
            }

            // Two independent requests are issued back to back with no ordering between their
            // callbacks; only the extra-info request leads to the ball being re-shown.
            UserApi.getBindInfo(activity, new JsonHttpCallback() {
                @Override
                public void onBusinessSuccess(ApiResponse response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.data);
                        String mobile = "";
                        String email = "";
                        String id = "";
                        // A present key sets its bound flag even when its value is empty, while
                        // safetyComplete below needs all three non-empty. For example, "mobile":""
                        // sets phoneBound but cannot complete the check.
                        if (jsonObject.has("mobile")) {
                            mobile = jsonObject.getString("mobile");
                            LoginStateFlags.phoneBound = true;
                        }
                        if (jsonObject.has("email")) {
                            email = jsonObject.getString("email");
                            LoginStateFlags.emailBound = true;
                        }
                        if (jsonObject.has("id")) {
                            id = jsonObject.getString("id");
                            LoginStateFlags.realNameBound = true;
                        }
                        // safetyComplete is set only when mobile, email and id are all non-empty, or
                        // when the account is stored as bound.
                        if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(email) && !TextUtils.isEmpty(id)) {
                            LoginStateFlags.safetyComplete = true;
                        }

                        // A locally stored binding forces safetyComplete even when the server
                        // fields are incomplete. None of these flags is ever set back to false
                        // here.
                        if (AppPrefs.isAccountBound(activity)){
                            LoginStateFlags.safetyComplete = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Tracker.trackSDKResponseFormatError(activity, EndpointConfig.bindInfoUrl);
                    }
                }

                @Override
                public void onBusinessError(int errCode, String message) {
                    if (AppPrefs.isAccountBound(activity)){
                        LoginStateFlags.safetyComplete = true;
                    }
                }
            });

            UserApi.getExtraInfo(activity, new JsonHttpCallback() {
                @Override
                public void onBusinessSuccess(ApiResponse response) {
                    // A business success with any code other than 200 skips both the profile check
                    // and the delayed re-show.
                    if (response.code == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.data);
                            // getString throws when a key is missing, so one absent profile field
                            // skips both profileComplete and the re-show.
                            String sex = jsonObject.getString("sex");
                            String birthday = jsonObject.getString("birthday");
                            String country = jsonObject.getString("country");
                            String province = jsonObject.getString("province");
                            String city = jsonObject.getString("city");
                            if (isProfileComplete(sex, birthday, country, province, city)){
                                LoginStateFlags.profileComplete = true;
                            }
                            // Handler() binds to the calling thread's Looper, and the gates inside
                            // are evaluated 500 ms later when the runnable runs, not when the
                            // response arrives.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // With force, the shared dialog is dropped first, so the next
                                    // open builds a fresh one that reflects the updated flags.
                                    if (force) {
                                        dismissSideMenu();
                                    }
                                    if ((!UserManager.getInstance().isLoggedIn() || !enabled || !RemoteConfig.floatLogoDisplay.equals("1"))) {
                                        return;
                                    }
                                    if (UserManager.getInstance().isLoginInProgress()) {
                                        return;
                                    }
                                    if (ballController != null) {
                                        ballController.show();
                                    }
                                }
                            }, 500);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Tracker.trackSDKResponseFormatError(activity, EndpointConfig.extraInfoUrl);
                        }
                    }
                }

                @Override
                public void onBusinessError(int errCode, String message) {
                    // The error path still re-shows the ball after the same delay, but leaves
                    // profileComplete untouched.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (force) {
                                dismissSideMenu();
                            }
                            if ((!UserManager.getInstance().isLoggedIn() || !enabled||!RemoteConfig.floatLogoDisplay.equals("1"))) {
                                return;
                            }
                            if (UserManager.getInstance().isLoginInProgress()) {
                                return;
                            }
                            if (ballController != null) {
                                ballController.show();
                            }                        }
                    }, 500);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 隐藏浮点悬浮球
     */
    public void hideBall() {
        if (ballController != null) {
            // Only detaches the view; the controller is kept so showBall can attach it again.
            ballController.detach();
        }
    }

    /**
     * 显示悬浮球
     */
    public void onResume() {
        showBall();
    }

    /**
     * 隐藏悬浮球
     */
    public void onPause() {
        hideBall();
    }

    /**
     * onActivityResult回调，分发给子对话框
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only while the shared dialog is on screen, and dropped otherwise.
        if (sideMenuDialog != null && sideMenuDialog.isShowing()) {
            sideMenuDialog.dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 屏幕方向变化回调
     * 如果屏幕方向发生变化，则重新显示悬浮球
     */
    public void onConfigurationChanged() {
        // FloatBall keeps the orientation it was laid out for, and only a mismatch triggers the
        // detach and re-show. The re-show still passes through showBall's gates, so the ball can
        // end up hidden.
        if (ballController!=null&&ballController.orientation != activity.getResources().getConfiguration().orientation) {
            hideBall();
            showBall();
        }
    }

    /**
     * 销毁对话框并释放内存
     */
    public void destroy() {
        // Afterwards showBall, hideBall, onConfigurationChanged and showBallOnRestore do nothing,
        // because each checks ballController for null.
        dismissSideMenu();
        ballController.release();
        ballController = null;
        // sideMenuDialog is static, so clearing it here affects every manager instance.
        sideMenuDialog = null;
    }

    /**
     * 展示侧边菜单对话框
     */
    public void showBindPrompt() {
        // The flag is set before the old dialog is dropped, so showSlideDialog builds a new dialog
        // that can read it, unless an orientation change sends it down the rebuild path, which
        // also creates one.
        AccountSafeController.pendingPhoneInput = true;
        dismissSideMenu();
        showSlideDialog();
    }

    public void showVerifyPrompt() {
        // Same sequence as showBindPrompt, with the pending-bind flag set instead.
        AccountSafeController.pendingBindPhone = true;
        dismissSideMenu();
        showSlideDialog();
    }

    /**
     * dismissSideMenu already nulls sideMenuDialog, so the later isShowing check cannot fire; a fresh
     * dialog is always shown.
     */
    public void showNewsPage() {
        AccountSafeController.pendingNewsPage = true;
        if (sideMenuDialog!=null){
            dismissSideMenu();
        }
        if (activity != null) {
            if (sideMenuDialog != null && sideMenuDialog.isShowing()) {
                sideMenuDialog.dismiss();
            }
            sideMenuDialog = new SideMenuDialog(activity)
                    .showAnim(new SlideLeftEnter())
                    .dismissAnim(new SlideLeftExit());
            sideMenuDialog.show();
        }
    }

    public void showServicePage() {
        // needsRefresh decides which of the two page flags is set, and onAction calls this before
        // it clears that flag.
        if (FloatBall.needsRefresh){
            AccountSafeController.pendingWebPageAlt = true;
        }else{
            AccountSafeController.pendingServicePage = true;
        }

        if (sideMenuDialog!=null){
            dismissSideMenu();
        }
        if (activity != null) {
            if (sideMenuDialog != null && sideMenuDialog.isShowing()) {
                sideMenuDialog.dismiss();
            }
            sideMenuDialog = new SideMenuDialog(activity)
                    .showAnim(new SlideLeftEnter())
                    .dismissAnim(new SlideLeftExit());
            sideMenuDialog.show();
        }
    }

    /**
     * 展示对话框
     */
    public void showGiftPage() {

        // The pending flag is set before any dialog exists so that the newly built dialog can pick
        // it up.
        AccountSafeController.pendingGiftPage = true;

        if (sideMenuDialog!=null){
            dismissSideMenu();
        }
        if (activity != null) {
            if (sideMenuDialog != null && sideMenuDialog.isShowing()) {
                sideMenuDialog.dismiss();
            }
            sideMenuDialog = new SideMenuDialog(activity)
                    .showAnim(new SlideLeftEnter())
                    .dismissAnim(new SlideLeftExit());
            sideMenuDialog.show();
        }
    }

    /**
     * 在横竖屏切换以后，弹出的对话框不是目标方向，需要重新显示新对话框。
     */
    private void showSlideDialog() {
        if (activity != null) {
            // 如果方向发生变化，重新创建对象并显示
            if (sideMenuDialog != null && sideMenuDialog.isShowing()) {
                sideMenuDialog.dismiss();
            }
            // A change rebuilds the dialog and stores the new orientation. For example, if
            // portrait was stored and the device is now landscape, a new dialog is built, and the
            // next tap in landscape reuses it.
            if (orientation != activity.getResources().getConfiguration().orientation) {
                orientation = activity.getResources().getConfiguration().orientation;
                dismissSideMenu();
                sideMenuDialog = new SideMenuDialog(activity)
                        .showAnim(new SlideLeftEnter())
                        .dismissAnim(new SlideLeftExit());
            } else {
                // With the same orientation, an existing dialog instance is reopened rather than
                // rebuilt, so it keeps its state between taps.
                if (sideMenuDialog == null) {
                    // 首次生成的时候 进入
                    sideMenuDialog = new SideMenuDialog(activity)
                            .showAnim(new SlideLeftEnter())
                            .dismissAnim(new SlideLeftExit());
                }
            }
            sideMenuDialog.show();
        }
    }

    public static void dismissSideMenu() {
        if (sideMenuDialog != null) {
            if (sideMenuDialog.isShowing()) {
                sideMenuDialog.dismiss();
            }
            sideMenuDialog = null;
        }
        // SideMenuDialog.reset runs even when no dialog exists, so a dismiss always clears that
        // class's shared state as well.
        SideMenuDialog.reset();
    }

    private boolean isProfileComplete(String sex, String birthday, String country, String province, String city) {
        // Every field must be non-empty and differ from its placeholder value; for example, sex
        // "0" makes the result false regardless of the other four fields.
        return !TextUtils.isEmpty(sex) && !sex.equals("0") && !TextUtils.isEmpty(birthday) && !birthday.equals("未设置") &&
                !TextUtils.isEmpty(country) && !country.equals("未设置") && !TextUtils.isEmpty(province) && !province.equals("未设置") &&
                !TextUtils.isEmpty(city) && !city.equals("未设置");
    }

    public void showBallOnRestore(){
        if ((!UserManager.getInstance().isLoggedIn() || !enabled||!RemoteConfig.floatLogoDisplay.equals("1"))) {
            return;
        }
        if (UserManager.getInstance().isLoginInProgress()) {
            return;
        }
        if (ballController!=null){
            // Uses the same gates as showBall, but calls restoreDocked instead of show.
            ballController.restoreDocked();
        }
    }

    public boolean isSideMenuShowing() {
        // Because the dialog is static, this reports a dialog opened by any manager instance.
        return sideMenuDialog!=null&&sideMenuDialog.isShowing();
    }
}
