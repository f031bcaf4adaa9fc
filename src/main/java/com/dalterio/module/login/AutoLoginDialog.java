/*
 * Shows a welcome banner at the top of the window that slides down, holds briefly, slides back up
 * and dismisses itself. When it closes, it tells the Callback whether the user pressed the
 * change-account button. In auto-login mode it shows the name with a logging-in text and the
 * button, and holds for 800 ms; otherwise it shows a greeting without the button and holds for 300
 * ms. onCreateView finds the views and installs the show and dismiss listeners, setUiBeforeShow
 * fills the views it found, and the show listener starts the slide-in.
 */
package com.dalterio.module.login;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.module.track.Tracker;

/**
 * Description: 登录欢迎弹窗
 */

public class AutoLoginDialog extends BaseDialog<AutoLoginDialog> {

    /**
     * Chooses between the two layouts in setUiBeforeShow and the hold time after the slide-in.
     */
    private boolean autoLogin = false;
    private String userName;
    private Callback callback;
    private View rootView;//根元素

    private RelativeLayout silentLoginLayout;//自动登录布局容器
    private TextView silentLoginName;//自动登录名

    private LinearLayout loggedInLayout;//已登录布局容器
    private TextView loggedInName;//已登录显示名

    private Button changeAccountButton;//切换账号按钮

    /**
     * Only the change-account button sets this; a dismissal after the slide-out leaves it false.
     */
    private boolean changedAccount = false;//是否切换了账号

    /**
     * Bound to the main looper so the delayed animateOut runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 构造方法
     *
     * @param authLogin 是否是自动登录
     * @param name      用户名
     */
    public AutoLoginDialog(Context context, boolean authLogin, String name, Callback cb) {
        super(context, true);
        autoLogin = authLogin;
        userName = name;
        callback = cb;
    }

    @Override
    public View onCreateView() {
        rootView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId("rsdk_user_welcome_layout", mContext), null);
        silentLoginLayout = (RelativeLayout) rootView.findViewById(ResourceUtil.getViewId("rsdk_user_wl_silent_login_ll", mContext));
        silentLoginName = (TextView) rootView.findViewById(ResourceUtil.getViewId("rsdk_user_wl_silent_login_name_tv", mContext));
        loggedInLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getViewId("rsdk_user_wl_logined_ll", mContext));
        loggedInName = (TextView) rootView.findViewById(ResourceUtil.getViewId("rsdk_user_wl_logined_name_tv", mContext));
        changeAccountButton = (Button) rootView.findViewById(ResourceUtil.getViewId("rsdk_user_wl_change_account_btn", mContext));
        // Top gravity makes the slide from above the view's own height look like a drop from the
        // top edge.
        getWindow().setGravity(Gravity.TOP);
        // The window animation is replaced by a no-animation style, so only the view translation
        // is visible.
        getWindow().setWindowAnimations(ResourceUtil.getStyleId("rsdk_dialog_no_animation", mContext));
        // Back key and outside touches cannot close it, so it ends only through the button or the
        // end of animateOut.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                animateIn();
            }
        });
        // Both dismissal paths pass through here, so the callback receives the flag as it stands
        // at that moment.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    callback.onResult(changedAccount);
                }
            }
        });
        return rootView;
    }

    @Override
    public void setUiBeforeShow() {
        if (autoLogin) {
            changeAccountButton.setVisibility(View.VISIBLE);
            silentLoginLayout.setVisibility(View.VISIBLE);
            loggedInLayout.setVisibility(View.GONE);
            // In auto-login mode the name comes before the localized text; in the other mode the
            // greeting comes first.
            silentLoginName.setText(userName + mContext.getString(ResourceUtil.getStringId("rsdk_user_logging", mContext)));
        } else {
            changeAccountButton.setVisibility(View.GONE);
            silentLoginLayout.setVisibility(View.GONE);
            loggedInLayout.setVisibility(View.VISIBLE);
            loggedInName.setText(mContext.getString(ResourceUtil.getStringId("rsdk_user_hello", mContext)) + userName);
        }

        //切换账号按钮
        changeAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //埋点
                Tracker.trackSDKNodeLog(mContext,"autologin_button");

                // Set before dismiss so the dismiss listener reports true.
                changedAccount = true;
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // The tracking event is logged after the dialog is shown.
        super.show();
        //埋点
        Tracker.trackSDKNodeLog(mContext,"autologin_index");
    }

    private void animateIn() {
        // The view starts above its laid-out position by its bottom coordinate and ends at its
        // laid-out position; for example, with bottom 200 px it moves from y offset -200 to 0.
        Animation translate = new TranslateAnimation(Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -rootView.getBottom(),
                Animation.ABSOLUTE, 0);
        translate.setDuration(600);
        // fillAfter keeps the view at the end position after the animation instead of snapping
        // back.
        translate.setFillAfter(true);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The hold before sliding out is 800 ms in auto-login mode and 300 ms otherwise.
                if (autoLogin) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animateOut();
                        }
                    }, 800);
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animateOut();
                        }
                    }, 300);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rootView.startAnimation(translate);
    }

    private void animateOut() {
        // The reverse of animateIn: from its laid-out position up by its bottom coordinate, over
        // 300 ms, kept there by fillAfter until dismiss.
        Animation translate = new TranslateAnimation(Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, -rootView.getBottom());
        translate.setDuration(300);
        translate.setFillAfter(true);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Closing here fires the dismiss listener, which passes the current changedAccount
                // value to the callback.
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rootView.startAnimation(translate);
    }

    /**
     * 回调接口
     */
    public interface Callback {
        /**
         * 弹窗关闭时回调
         * @param changeFlag 是否切换了账号
         */
        void onResult(boolean changeFlag);
    }
}
