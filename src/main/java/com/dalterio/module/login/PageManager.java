/*
 * Shows the pages of the login flow one at a time in a single container, building each page the
 * first time its key is requested and then reusing it. showPage swaps in the cached or newly built
 * page, while reloadPage discards the cached page first so a fresh one is built. Each page is
 * constructed with this manager, so pages can switch pages themselves and reach the LoginDialog
 * through getController. A tracking event is logged when most pages are created, not each time
 * they are shown.
 */
package com.dalterio.module.login;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dalterio.module.account.ui.AccountRegisterView;
import com.dalterio.module.account.ui.AccountSwitchPanel;
import com.dalterio.module.account.ui.FindPwdMainView;
import com.dalterio.module.account.ui.FindPwdNoticeView;
import com.dalterio.module.account.ui.FindPwdSelectView;
import com.dalterio.module.account.ui.FindPwdSettingView;
import com.dalterio.module.account.ui.FindPwdVerifyView;
import com.dalterio.module.account.ui.LoginPanel;
import com.dalterio.module.account.ui.RegisterPhoneView;
import com.dalterio.module.account.ui.UserAgreementView;
import com.dalterio.module.userview.UserBaseView;
import com.dalterio.module.track.Tracker;

import java.util.HashMap;
import java.util.Map;

public class PageManager {
    /**
     * Holds at most one page per key; entries are added only by createPage and removed by
     * destroyPage or destroyAll.
     */
    private HashMap<String, UserBaseView> pages;//登录界面页面集合
    private Activity activity;//承载登录界面的Activity
    private LoginDialog controller;//登录界面总控制器
    private ViewGroup container;//登录界面承载的容器
    /**
     * Set by showPage and reloadPage before the page view is added.
     */
    public String currentPage;//当前显示的页面

    /**
     * Each key must match a case in createPage, or no page is built for it.
     */
    public static final String LOGIN_KEY = "login";
    public static final String SWITCH_KEY = "switch";
    public static final String PHONE_KEY = "phone";
    public static final String ACCOUNT_KEY = "account";
    public static final String PWD_MAIN_KEY = "pwdMain";
    public static final String PWD_SELECT_KEY = "pwdSelect";
    public static final String PWD_CHECK_KEY = "pwdCheck";
    public static final String PWD_SET_KEY = "pwdSet";
    public static final String PWD_CANNOT_KEY = "pwdCannot";
    public static final String AGREEMENT_KEY = "agreement";

    /**
     * 构造方法
     */
    public PageManager(Activity activity, LoginDialog controller, ViewGroup container) {
        this.activity = activity;
        this.controller = controller;
        this.container = container;
        pages = new HashMap<>();
    }

    public LoginDialog getController() {
        return controller;
    }

    /**
     * 恢复某一个页面
     */
    public void resumePage(String pageKey) {
        // An unknown key or a page not yet built is a no-op.
        if (pages.get(pageKey) != null) {
            pages.get(pageKey).refresh();
        }
    }

    /**
     * 恢复所有页面
     */
    public void resumeAll() {
        for (Map.Entry<String, UserBaseView> entry : pages.entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().refresh();
            }
        }
    }

    /**
     * 释放所有页面
     */
    public void destroyAll() {
        for (Map.Entry<String, UserBaseView> entry : pages.entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().release();
            }
        }
        // Cleared after releasing, so the next request for any key builds a new page.
        pages.clear();
    }

    /**
     * 销毁某一个页面
     */
    public void destroyPage(String pageKey) {
        if (pages.get(pageKey) != null) {
            pages.get(pageKey).release();
            // Removing the entry makes the next getPageView build a new instance.
            pages.remove(pageKey);
        }
    }

    /**
     * 显示某个页面
     *
     * @param pageKey 页面的键
     */
    public void showPage(String pageKey) {
        // Without a container nothing changes, not even currentPage.
        if (container == null) {
            return;
        }
        // Removing all views keeps a single page visible and also detaches a cached root view from
        // this container; Android's addView refuses a child that still has a parent.
        container.removeAllViews();
        currentPage = pageKey;
        container.addView(getPageView(pageKey));
    }

    /**
     * 重新刷新某个页面
     *
     * @param pageKey 页面的键
     */
    public void reloadPage(String pageKey) {
        if (container == null) {
            return;
        }
        // Releasing the cached page first forces getPageView to build a new one.
        destroyPage(pageKey);
        container.removeAllViews();
        currentPage = pageKey;
        container.addView(getPageView(pageKey));
    }

    /**
     * 获取页面的根View，以和容器关联
     *
     * @param page 页面key
     * @return 根View
     */
    private View getPageView(String page) {
        // pageKey must be one of the key constants handled in createPage; other keys put nothing
        // in the map.
        if (pages.get(page) == null) {
            createPage(page);
        }
        return pages.get(page).getRootView();
    }

    /**
     * 根据key创建页面
     */
    private void createPage(String pageKey) {
        // Every case follows the same steps: construct with the activity and this manager, call
        // initView, store the page under its key, then log its tracking event where one exists.
        switch (pageKey) {
            case SWITCH_KEY:
                AccountSwitchPanel swPanel = new AccountSwitchPanel(activity, this);
                swPanel.initView();
                pages.put(SWITCH_KEY, swPanel);
                //埋点
                Tracker.trackSDKNodeLog(activity, "change_index");
                break;
            case LOGIN_KEY:
                LoginPanel loginPanel = new LoginPanel(activity, this);
                loginPanel.initView();
                pages.put(LOGIN_KEY, loginPanel);
                //埋点
                Tracker.trackSDKNodeLog(activity, "login_index");
                break;
            // The agreement page is the only one created without a tracking event.
            case AGREEMENT_KEY:
                UserAgreementView agreement = new UserAgreementView(activity, this);
                agreement.initView();
                pages.put(AGREEMENT_KEY, agreement);
                break;
            case PHONE_KEY:
                RegisterPhoneView regPhone = new RegisterPhoneView(activity, this);
                regPhone.initView();
                pages.put(PHONE_KEY, regPhone);
                //埋点
                Tracker.trackSDKNodeLog(activity, "reg_phone_index");
                break;
            case ACCOUNT_KEY:
                AccountRegisterView regAcc = new AccountRegisterView(activity, this);
                regAcc.initView();
                pages.put(ACCOUNT_KEY, regAcc);
                //埋点
                Tracker.trackSDKNodeLog(activity, "reg_account_index");
                break;
            case PWD_MAIN_KEY:
                FindPwdMainView pwdMain = new FindPwdMainView(activity, this);
                pwdMain.initView();
                pages.put(PWD_MAIN_KEY, pwdMain);
                //埋点
                Tracker.trackSDKNodeLog(activity, "forget_account_index");
                break;
            case PWD_SELECT_KEY:
                FindPwdSelectView pwdSelect = new FindPwdSelectView(activity, this);
                pwdSelect.initView();
                pages.put(PWD_SELECT_KEY, pwdSelect);
                //埋点
                Tracker.trackSDKNodeLog(activity, "forget_type_index");
                break;
            case PWD_CHECK_KEY:
                FindPwdVerifyView pwdCheck = new FindPwdVerifyView(activity, this);
                pwdCheck.initView();
                pages.put(PWD_CHECK_KEY, pwdCheck);
                //埋点
                if ("mobile".equals(FindPwdVerifyView.contactType)) {
                    Tracker.trackSDKNodeLog(activity, "forget_phone_index");
                }
                if ("email".equals(FindPwdVerifyView.contactType)) {
                    Tracker.trackSDKNodeLog(activity, "forget_mail_index");
                }
                break;
            case PWD_SET_KEY:
                FindPwdSettingView pwdSet = new FindPwdSettingView(activity, this);
                pwdSet.initView();
                pages.put(PWD_SET_KEY, pwdSet);
                //埋点
                Tracker.trackSDKNodeLog(activity, "forget_change_index");
                break;
            case PWD_CANNOT_KEY:
                FindPwdNoticeView cannotNotice = new FindPwdNoticeView(activity, this);
                cannotNotice.initView();
                pages.put(PWD_CANNOT_KEY, cannotNotice);
                //埋点
                Tracker.trackSDKNodeLog(activity, "forget_sorry_index");
                break;

        }
    }

}
