/*
 * Runs the "more" panel as a page stack whose root is a MorePage. createContent builds that root
 * once, showPage pushes a settings, ID, switch-warning or web page on top, and handleBack pops
 * them one at a time. Web pages are set up through the shared WebPage static fields from a
 * BaseInfo's item name, display name and target url, with the back arrow shown. After each change,
 * the container's single child is replaced with the top page's view.
 */
package com.dalterio.module.floatball;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dalterio.framework.config.WebPageConfig;
import com.dalterio.module.floatball.ui.BaseInfo;
import com.dalterio.module.more.IdPage;
import com.dalterio.module.more.MorePage;
import com.dalterio.module.more.SettingPage;
import com.dalterio.module.more.SwitchWarningPage;
import com.dalterio.module.more.WebPage;
import com.dalterio.module.webpay.base.BaseView;

import java.util.Stack;

public class FloatPanelController extends BasePage {
    /**
     * Item name that makes showDisplayItem load WebPageConfig.liveChatUrl.
     */
    public static final String LT_DISPLAY = "lt_display";
    /**
     * 客服
     */
    public static final String KF_DISPLAY = "kf_display";
    /**
     * 信息
     */
    public static final String MSG_DISPLAY = "msg_display";
    /**
     * 福利
     */
    public static final String GF_DISPLAY = "gf_display";
    /**
     * 扩展
     */
    public static final String EXT = "ext";
    /**
     * 用户ID
     */
    public static final String ID = "id";
    /**
     * 设置
     */
    public static final String SETTING = "setting";
    /**
     * showPage key that pushes a SwitchWarningPage.
     */
    public static final String SWITCH_WARNING = "switch_warning";

    /**
     * 网页
     */
    public static final String WEB = "web";

    protected Stack<BaseView> pageStack;

    public FloatPanelController(Activity activity, SideMenuDialog sideMenuDialog) {
        super(activity, sideMenuDialog);
        pageStack = new Stack<>();
    }

    public void clear() {
        pageStack.clear();
    }

    @Override
    protected View createContent() {
        // MorePage is created only for an empty stack; otherwise the cached top page is returned
        // unchanged.
        if (pageStack.isEmpty()) {
            pageStack.push(new MorePage(this).attach());
        }

        return pageStack.peek().getRootView();
    }

    /**
     * 显示页面
     * @param key 页面标识
     * @param info 传递的数据
     */
    public void showPage(String key, BaseInfo info) {
        // An unknown key pushes nothing, but the container is still emptied and refilled with the
        // current top view. SETTING and ID set showBack to true before creating the page, whereas
        // the float item panels set it to false.
        switch (key) {
            default:
                break;
            case SETTING:
                SettingPage.showBack = true;
                pageStack.push(new SettingPage(this).attach());
                break;
            case ID:
                IdPage.showBack = true;
                pageStack.push(new IdPage(this).attach());
                break;
            case SWITCH_WARNING:
                pageStack.push(new SwitchWarningPage(this).attach());
                break;
            case WEB:
                // info is used only for WEB; the other keys ignore it.
                showDisplayItem(info);
                break;

        }
        container.removeAllViews();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(pageStack.peek().getRootView(), lp);
    }

    /**
     * Drops every page, including the old root, and starts over with a new MorePage instance.
     */
    public void resetToMain() {
        pageStack.removeAllElements();
        pageStack.push(new MorePage(this).attach());
        container.removeAllViews();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(pageStack.peek().getRootView(), lp);
    }

    /***
     * 显示页面
     */
    private void showDisplayItem(BaseInfo info) {
        // EXT and any unlisted name load info.targetUrl, and the listed names use the matching
        // WebPageConfig address. A WebPage is pushed on every call, even if one is already on top.
        String pageKey = info.itemName;
        switch (pageKey) {
            default:
                //ext
                WebPage.url = info.targetUrl;
                break;
            case LT_DISPLAY:
                WebPage.url = WebPageConfig.liveChatUrl;
                break;
            case KF_DISPLAY:
                //客服
                WebPage.url = WebPageConfig.customerServiceDisplayUrl;
                break;
            case MSG_DISPLAY:
                //信息
                WebPage.url = WebPageConfig.newsUrl;
                break;
            case GF_DISPLAY:
                //福利
                WebPage.url = WebPageConfig.giftPageUrl;
                break;
        }
        WebPage.title = info.showName;
        WebPage.showBackArrow = true;
        pageStack.push(new WebPage(this).attach());
    }

    /**
     * 将页面返回结果透传给栈顶页面
     */
    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        // BasePage handles the result first, and then only the top page receives it.
        super.onResult(requestCode, resultCode, data);
        if (pageStack == null || pageStack.isEmpty()) {
            return;
        }
        pageStack.peek().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 处理返回事件
     */
    @Override
    public boolean handleBack(boolean isH5Back) {
        // Pops one page while more than one remains; at the root it returns false so the caller
        // decides what back does.
        if (pageStack != null && pageStack.size() > 1) {
            pageStack.pop();
            container.removeAllViews();
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // A back from a web page refreshes the "more" item with a null argument and reloads
            // the page now on top before showing it.
            if (isH5Back) {
                //web主页返回
                pageCallback.refreshItem("more", "more", null);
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
        return pageStack;
    }

}
