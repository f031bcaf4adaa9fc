/*
 * Drives the account and security panel of the side menu as a stack of page views. An AccountPage
 * sits at the bottom, each navigation pushes a new page, and the container inherited from BasePage
 * shows the root view of the top page. createContent builds the first stack when it is empty and
 * uses at most one of the static pending flags, so another part of the program can choose a start
 * page before the panel opens. showPage, resetToMain, popToRoot and popAndRefresh change the stack
 * and then swap the container's single child, while handleBack checks the two instance pending
 * flags before doing a normal one-step pop.
 */
package com.dalterio.module.floatball;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dalterio.framework.config.WebPageConfig;
import com.dalterio.module.more.WebPage;
import com.dalterio.module.more.WebPayView;
import com.dalterio.module.account.bind.AccountPage;
import com.dalterio.module.account.bind.AccountSafePage;
import com.dalterio.module.account.bind.AccountSafeMainPage;
import com.dalterio.module.account.bind.AccountSafeSelectPage;
import com.dalterio.module.account.bind.AccountUnbindNoPwdPage;
import com.dalterio.module.account.bind.AccountUnbindPwdPage;
import com.dalterio.module.account.bind.AccountUnbindSuccessPage;
import com.dalterio.module.account.bind.AssociateView;
import com.dalterio.module.account.bind.AvatarSelectPage;
import com.dalterio.module.account.bind.BindAccountPage;
import com.dalterio.module.account.bind.BindAccountView;
import com.dalterio.module.account.bind.VisitorBindView;
import com.dalterio.module.account.bind.BindPhoneInputPage;
import com.dalterio.module.account.bind.BindPhoneRegisteredPage;
import com.dalterio.module.account.bind.BindPhoneUnregisteredPage;
import com.dalterio.module.account.bind.BindRegisteredPage;
import com.dalterio.module.account.bind.BindSuccessPage;
import com.dalterio.module.account.bind.BindUnregisteredPage;
import com.dalterio.module.account.bind.BoundAccountPage;
import com.dalterio.module.account.bind.IdVerifyPage;
import com.dalterio.module.account.bind.NickNamePage;
import com.dalterio.module.account.bind.PasswordChangePage;
import com.dalterio.module.account.bind.UserDetailPage;
import com.dalterio.module.webpay.base.BaseView;
import com.dalterio.module.track.Tracker;

import java.util.Stack;

/**
 * 账号安全中心Controller
 */

public class AccountSafeController extends BasePage {
    /**
     * 安全中心展示已绑定
     */
    public static final String SAFE_CHANGE_BOUND = "safe_change_bound";
    /**
     * id
     */
    public static final String ID = "id";
    /**
     * 支付
     */
    public static final String PAY = "pay";

    /**
     * 用户主界面
     */
    public static final String USER_MAIN = "user_main";
    /**
     * 用户详情页
     */
    public static final String USER_DETAIL = "user_detail";
    /**
     * 用户VIP等级页
     */
    public static final String USER_VIP_LEVEL = "user_vip_level";
    /**
     * 设置用户头像页
     */
    public static final String SET_AVATAR = "set_avatar";
    /**
     * 设置用户昵称页
     */
    public static final String SET_NICK_NAME = "set_nick_name";
    /**
     * 手机绑定
     */
    public static final String VISITOR_BIND = "visitor_bind";
    /**
     * 手机号绑定
     */
    public static final String VISITOR_BIND_PHONE = "visitor_bind_phone";
    /**
     * 手机号已注册
     */
    public static final String VISITOR_BIND_PHONE_REGISTERED = "visitor_bind_phone_registered";
    /**
     * 手机号未注册
     */
    public static final String VISITOR_BIND_PHONE_UNREGISTERED = "visitor_bind_phone_unregistered";
    /**
     * 账号绑定
     */
    public static final String VISITOR_BIND_ACCOUNT = "visitor_bind_account";
    /**
     * 账号已注册
     */
    public static final String VISITOR_BIND_ACCOUNT_REGISTERED = "visitor_bind_account_registered";
    /**
     * 账号未注册
     */
    public static final String VISITOR_BIND_ACCOUNT_UNREGISTERED = "visitor_bind_account_unregistered";
    /**
     * 绑定成功
     */
    public static final String VISITOR_BIND_SUCCESS = "visitor_bind_success";
    /**
     * 修改密码
     */
    public static final String CHANGE_PWD = "change_pwd";
    /**
     * 账号安全页
     */
    public static final String ACCOUNT_SAFE = "account_safe";
    /**
     * 账号关联界面
     */
    public static final String ACCOUNT_ASSOCIATED = "account_associated";
    /**
     * 账号解绑（已设置密码）
     */
    public static final String ACCOUNT_RELIEVE_HAS_SET_PWD = "account_relieve_has_set_pwd";
    /**
     * 账号解绑（未设置密码）
     */
    public static final String ACCOUNT_RELIEVE_NOT_SET_PWD = "account_relieve_not_set_pwd";
    /**
     * 账号已解绑成功
     */
    public static final String ACCOUNT_RELIEVE_SUCCESS = "account_relieve_success";
    /**
     * 安全中心界面导航
     */
    public static final String SAFE_MAIN = "safe_main";
    /**
     * 安全中心展示可绑定的账号
     */
    public static final String SAFE_SELECT = "safe_select";
    /**
     * 安全中心展示绑定
     */
    public static final String SAFE_BIND = "safe_bind";

    /**
     * 创建视图时是否直接进入手机绑定输入页
     */
    public static boolean pendingPhoneInput = false;
    /**
     * 是否待跳转手机绑定页面
     */
    public static boolean pendingBindPhone = false;
    /**
     * 是否待跳转到信息WEB页面
     */
    public static boolean pendingNewsPage = false;
    /**
     * 是否待跳转到福利WEB页面
     */
    public static boolean pendingGiftPage = false;
    /**
     * 是否待跳转到WEB页面
     */
    public static boolean pendingWebPageAlt = false;
    /**
     * 是否待跳转到WEB页面
     */
    public static boolean pendingServicePage = false;
    /**
     * 是否希望清除页面栈到导航页，执行返回直到当前栈仅剩一个视图后显示该视图
     */
    public boolean clearToRootPending = false;

    /**
     * 是否希望刷新当前显示的根节点页面，执行返回直到只剩主页，然后向栈顶视图发送刷新事件
     */
    public boolean refreshPending = false;

    /**
     * 页面栈缓存
     */
    public Stack<BaseView> pageStack = new Stack<>();

    /**
     * The activity and dialog are passed to BasePage unchanged; the page stack starts empty, so
     * the first createContent call builds it.
     */
    public AccountSafeController(Activity activity, SideMenuDialog sideMenuDialog) {
        super(activity, sideMenuDialog);
    }

    /**
     * 清空页面栈
     */
    public void clear() {
        // Only empties the stack and leaves the container showing its current view; the next
        // createContent call then rebuilds the stack from a new AccountPage as if for the first
        // time.
        pageStack.clear();
    }

    /**
     * 创建视图
     */
    @Override
    protected View createContent() {
        // The stack is built only when it is empty, so creating the content again after an earlier
        // build shows the page that was on top instead of starting over. AccountPage is pushed
        // first so that back from any pending start page lands on it.
        if (pageStack.isEmpty()) {
            pageStack.push(new AccountPage(this).attach());
            // At most one pending flag is used per build, checked in this order: phone input,
            // phone binding, gift, news, service, secondary web page. Each used flag is reset so
            // it fires once, while a lower flag set at the same time stays true for a later
            // empty-stack build. Example: pendingGiftPage and pendingNewsPage both true gives
            // [AccountPage, gift WebPage] and leaves pendingNewsPage set.
            if (pendingPhoneInput) {
                pageStack.push(new BindPhoneInputPage(this).attach());
                pendingPhoneInput = false;
            } else if (pendingBindPhone) {
                // accountType is a static field, so "phone" stays in place for later
                // BindAccountView instances too, including the one pushed for SAFE_BIND in
                // showPage.
                BindAccountView.accountType = "phone";
                pageStack.push(new BindAccountView(this).attach());
                pendingBindPhone = false;
            } else if (pendingGiftPage) {
                // The WebPage settings are static and are also written by the float panels (url,
                // showBackArrow and title). These branches set only url and showBackArrow, so the
                // title is whatever was assigned last.
                WebPage.showBackArrow = true;
                //福利
                WebPage.url = WebPageConfig.giftPageUrl;
                pageStack.push(new WebPage(this).attach());
                pendingGiftPage = false;
            } else if (pendingNewsPage) {
                WebPage.showBackArrow = true;
                WebPage.url = WebPageConfig.newsUrl;
                pageStack.push(new WebPage(this).attach());
                pendingNewsPage = false;
            } else if (pendingServicePage) {
                WebPage.showBackArrow = true;
                WebPage.url = WebPageConfig.serviceIssueUrl;
                pageStack.push(new WebPage(this).attach());
                pendingServicePage = false;
            }else if (pendingWebPageAlt) {
                WebPage.showBackArrow = true;
                WebPage.url = WebPageConfig.secondaryPageUrl;
                pageStack.push(new WebPage(this).attach());
                pendingWebPageAlt = false;
            }
        }

        // Returns the top page's view: the pending page if one was pushed, otherwise AccountPage,
        // or the cached top page when the stack was already built.
        return pageStack.peek().getRootView();
    }

    /**
     * 主动显示目标视图
     */
    public void showPage(String pageKey) {
        // Each call pushes a new instance even if the same key is already on top, so repeated
        // calls stack duplicates that each need their own back press. Keys with a Tracker call
        // also log a node event against the activity, and any unknown key falls back to a new
        // AccountPage.
        switch (pageKey) {
            case USER_MAIN:
                pageStack.push(new AccountPage(this).attach());
                break;
            case USER_VIP_LEVEL:
                // Only the url is set here; showBackArrow and title keep the values they were last
                // given.
                WebPage.url = WebPageConfig.vipUrl;
                pageStack.push(new WebPage(this).attach());
                break;
            case USER_DETAIL:
                pageStack.push(new UserDetailPage(this).attach());
                Tracker.trackSDKNodeLog(activity, "account_profile_index");
                break;
            case SET_AVATAR:
                pageStack.push(new AvatarSelectPage(this).attach());
                Tracker.trackSDKNodeLog(activity, "account_avatar_index");
                break;
            case SET_NICK_NAME:
                pageStack.push(new NickNamePage(this).attach());
                Tracker.trackSDKNodeLog(activity, "account_name_index");
                break;
            case VISITOR_BIND:
                pageStack.push(new VisitorBindView(this).attach());
                Tracker.trackSDKNodeLog(activity, "account_bang_phone_index");
                break;
            case VISITOR_BIND_PHONE:
                pageStack.push(new BindPhoneInputPage(this).attach());
                Tracker.trackSDKNodeLog(activity, "account_bang_phone2_index");
                break;
            case VISITOR_BIND_PHONE_REGISTERED:
                pageStack.push(new BindPhoneRegisteredPage(this).attach());
                Tracker.trackSDKNodeLog(activity, "account_bang_oldphone_index");
                break;
            case VISITOR_BIND_PHONE_UNREGISTERED:
                pageStack.push(new BindPhoneUnregisteredPage(this).attach());
                Tracker.trackSDKNodeLog(activity, "account_bang_newphone_index");
                break;
            case VISITOR_BIND_ACCOUNT:
                pageStack.push(new BindAccountPage(this).attach());
                Tracker.trackSDKNodeLog(activity, "account_bang_reg2_index");
                break;
            case VISITOR_BIND_ACCOUNT_REGISTERED:
                pageStack.push(new BindRegisteredPage(this).attach());
                Tracker.trackSDKNodeLog(activity, "account_bang_oldreg_index");
                break;
            case VISITOR_BIND_ACCOUNT_UNREGISTERED:
                pageStack.push(new BindUnregisteredPage(this).attach());
                Tracker.trackSDKNodeLog(activity, "account_bang_newreg_index");
                break;
            case VISITOR_BIND_SUCCESS:
                pageStack.push(new BindSuccessPage(this).attach());
                break;
            case CHANGE_PWD:
                pageStack.push(new PasswordChangePage(this).attach());
                Tracker.trackSDKNodeLog(activity, "account_pw_index");
                break;
            case ACCOUNT_SAFE:
                pageStack.push(new AccountSafePage(this).attach());
                Tracker.trackSDKNodeLog(activity, "account_safe_index");
                break;
            case ACCOUNT_ASSOCIATED:
                pageStack.push(new AssociateView(this).attach());
                Tracker.trackSDKNodeLog(activity, "account_safe_openlogin_index");
                break;
            case ACCOUNT_RELIEVE_HAS_SET_PWD:
                pageStack.push(new AccountUnbindPwdPage(this).attach());
                break;
            case ACCOUNT_RELIEVE_NOT_SET_PWD:
                pageStack.push(new AccountUnbindNoPwdPage(this).attach());
                break;
            case ACCOUNT_RELIEVE_SUCCESS:
                pageStack.push(new AccountUnbindSuccessPage(this).attach());
                break;
            case SAFE_MAIN:
                pageStack.push(new AccountSafeMainPage(this).attach());
                Tracker.trackSDKNodeLog(activity, "account_safe_index");
                break;
            case SAFE_SELECT:
                pageStack.push(new AccountSafeSelectPage(this).attach());
                break;
            case SAFE_BIND:
                // accountType is not assigned here, so this BindAccountView gets whatever value
                // the static field last held.
                pageStack.push(new BindAccountView(this).attach());
                break;
            case SAFE_CHANGE_BOUND:
                pageStack.push(new BoundAccountPage(this).attach());
                break;
            case ID:
                pageStack.push(new IdVerifyPage(this).attach());
                Tracker.trackSDKNodeLog(activity, "account_real_index");
                break;
            case PAY:
                pageStack.push(new WebPayView(this).attach());
                break;
            default:
                pageStack.push(new AccountPage(this).attach());
                break;
        }
        // The container holds one child at a time: it is emptied, and then the new top's root view
        // is added, filling the container in both directions.
        container.removeAllViews();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(pageStack.peek().getRootView(), lp);
    }

    /**
     * 主动将页面栈返回到主导航界面
     */
    public void resetToMain() {
        // Unlike popToRoot, this throws away every page, including the old root, and pushes a
        // fresh AccountPage, so the main page starts from a new instance.
        pageStack.removeAllElements();
        pageStack.push(new AccountPage(this).attach());
        container.removeAllViews();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(pageStack.peek().getRootView(), lp);
    }


    /**
     * Pops down to the bottom page and shows that same instance without reloading it, then clears
     * clearToRootPending so that handleBack goes back to single-step pops. It needs at least one
     * page on the stack, because peek on an empty Stack throws EmptyStackException.
     */
    public void popToRoot() {
        while (pageStack.size() > 1) {
            pageStack.pop();
        }
        container.removeAllViews();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(pageStack.peek().getRootView(), lp);
        clearToRootPending = false;
    }

    /**
     * Unwinds the same way as popToRoot, but calls reload on the remaining root before showing it
     * and clears refreshPending afterwards.
     */
    public void popAndRefresh() {
        while (pageStack.size() > 1) {
            pageStack.pop();
        }
        container.removeAllViews();
        pageStack.peek().reload();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(pageStack.peek().getRootView(), lp);
        refreshPending = false;
    }

    /**
     * 将页面返回结果透传给栈顶页面
     */
    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        // Only the top page receives the result; pages beneath it get nothing, and an empty stack
        // drops the result.
        if (pageStack == null || pageStack.isEmpty()) {
            return;
        }
        pageStack.peek().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 处理返回事件 返回true 代表内容视图处理了 false 则由外部决定处理
     */
    @Override
    public boolean handleBack(boolean isH5Back) {
        // clearToRootPending is checked before refreshPending. When both are set, the first back
        // press unwinds without a reload and clears only clearToRootPending, and the next press
        // does the reload. Either path reports the press as handled even when only the root was on
        // the stack.
        if (clearToRootPending) {
            popToRoot();
            return true;
        }

        if (refreshPending) {
            popAndRefresh();
            return true;
        }

        // Normal back: with more than one page, the top is popped, the page beneath is shown and
        // true is returned; with only the root left, it returns false so the caller decides what
        // back does. Example: [AccountPage, UserDetailPage, NickNamePage] gives true, true, then
        // false on the third press.
        if (pageStack != null && pageStack.size() > 1) {
            pageStack.pop();
            container.removeAllViews();
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // When back comes from a web page, the user item is refreshed through the page
            // callback and the page now on top reloads before it is added back.
            if (isH5Back) {
                //web主页返回
                pageCallback.refreshItem("user", "user", null);
                pageStack.peek().reload();
            }
            container.addView(pageStack.peek().getRootView(), lp);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取相应的页面栈
     */
    @Override
    public Stack<BaseView> getHistory() {
        // Returns the live stack itself, not a copy, so any change the caller makes alters this
        // controller's navigation.
        return pageStack;
    }
}
