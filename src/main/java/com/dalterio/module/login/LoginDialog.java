/*
 * Hosts the login and switch-account flows in a dialog. It inflates a root layout and hands its
 * content area to a PageManager, which loads the first page from the given message. Before
 * showing, it wires the back key to step back through named pages, and reports a cancel to the
 * login or switch callback. It also shows a scrolling notice when remote config supplies both a
 * title and a URL. Dismissing the dialog tears down every page.
 */
package com.dalterio.module.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.config.RemoteConfig;
import com.dalterio.framework.util.BrowserLauncher;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.module.account.ui.UserAgreementView;
import com.dalterio.module.track.Tracker;

public class LoginDialog extends BaseDialog<LoginDialog> {

    private View rootView;
    private RelativeLayout noticeLayout;
    private RelativeLayout contentLayout;
    private TextView noticeText;

    /**
     * Holds the page stack. Its currentPage name drives handleBack, and dismiss destroys its
     * pages.
     */
    private PageManager pageManager;

    /**
     * false:表示由切换账号页面进入 true:表示由登录页面进入
     */
    public boolean fromLogin = true;
    /**
     * Passed to PageManager.reloadPage when the view is created, to choose or fill the first page.
     */
    private String message;

    public LoginDialog(Activity activity, String message, boolean fromLogin) {
        super(activity, true);
        this.message = message;
        this.fromLogin = fromLogin;
    }

    @Override
    public View onCreateView() {

        rootView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId("rsdk_user_main_layout",mContext), null);

        noticeLayout = (RelativeLayout) rootView.findViewById(ResourceUtil.getId("rsdk_user_ml_notice_rl", mContext));
        contentLayout = (RelativeLayout) rootView.findViewById(ResourceUtil.getId("rsdk_user_ml_content_rl", mContext));
        noticeText = (TextView) rootView.findViewById(ResourceUtil.getId("rdsk_user_ml_notice_tv", mContext));
        // The context is cast to Activity, which holds because the constructor only accepts an
        // Activity.
        pageManager = new PageManager((Activity) mContext, this, contentLayout);

        pageManager.reloadPage(message);

        return rootView;
    }

    @Override
    public void setUiBeforeShow() {

        // Outside touches never close the dialog, but the back key can cancel it once handleBack
        // declines.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Only key-down is handled, so one back press moves back only one page.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return handleBack();
                }
                return false;
            }
        });

        // A cancel always clears the login-in-progress flag first. Then fromLogin decides whether
        // the login callback or the switch callback hears about it.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (fromLogin) {
                    UserManager.getInstance().setLoginInProgress(false);
                    UserManager.getInstance().loginCallback.onCancel("登录取消！");
                } else {
                    UserManager.getInstance().setLoginInProgress(false);
                    UserManager.getInstance().switchCallback.onCancel("切换账号取消!");
                }
            }
        });

        //处理公告
        if (TextUtils.isEmpty(RemoteConfig.topScrollTitle) || TextUtils.isEmpty(RemoteConfig.topScrollUrl)) {
            // The notice is hidden unless both the title and the URL are non-empty, so a tap on it
            // always has a URL to open.
            noticeLayout.setVisibility(View.GONE);
        } else {
            noticeLayout.setVisibility(View.VISIBLE);
            // The title is repeated five times with spaces between, so the marquee text is long
            // enough to scroll.
            noticeText.setText(RemoteConfig.topScrollTitle + "     " + RemoteConfig.topScrollTitle + "     "+ RemoteConfig.topScrollTitle +
                            "      "+ RemoteConfig.topScrollTitle + "     " + RemoteConfig.topScrollTitle);
            // Selecting the TextView starts its marquee, if its layout sets one.
            noticeText.setSelected(true);
            noticeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.trackSDKNodeLog(mContext, "login_button_news");
                    BrowserLauncher.openUrl((Activity) mContext, RemoteConfig.topScrollUrl);
                }
            });
        }
    }

    @Override
    public void dismiss() {
        // The dialog is dismissed first, and then every page held by PageManager is destroyed.
        super.dismiss();
        pageManager.destroyAll();
    }

    /**
     * Maps the current page name to the page back leads to. Agreement goes to its stored return
     * target. Phone, account and pwdMain go to login. pwdCannot and pwdSelect go to pwdMain.
     * pwdCheck and pwdSet go to pwdSelect.
     */
    private boolean handleBack() {

        if (pageManager.currentPage.equals("agreement")) {
            pageManager.showPage(UserAgreementView.returnTarget);
            return true;
        } else if (pageManager.currentPage.equals("phone") || pageManager.currentPage.equals("account")) {
            pageManager.showPage("login");
            return true;
        } else if (pageManager.currentPage.equals("pwdMain")) {
            pageManager.showPage("login");
            return true;
        } else if (pageManager.currentPage.equals("pwdCannot")) {
            pageManager.showPage("pwdMain");
            return true;
        } else if (pageManager.currentPage.equals("pwdSelect")) {
            pageManager.showPage("pwdMain");
            return true;
        } else if (pageManager.currentPage.equals("pwdCheck")) {
            pageManager.showPage("pwdSelect");
            return true;
        } else if (pageManager.currentPage.equals("pwdSet")) {
            pageManager.showPage("pwdSelect");
            return true;
        } else {
            // Any other page, such as login, returns false, so the default back handling cancels
            // the dialog and fires the cancel callback.
            return false;
        }

    }
}
