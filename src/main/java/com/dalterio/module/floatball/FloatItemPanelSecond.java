/*
 * Shows the second float-ball item in its own panel, using a page stack and a static arguments
 * Bundle that are separate from those of FloatItemPanel. Type "normal" opens an ID or settings
 * page, and any other type opens a WebPage whose address comes from the item name or the target
 * url. Pages are created only when the stack is empty, so later builds reuse the cached top page.
 * The reset and show methods replace the stack, and a back press from a web page refreshes item
 * "two" with the second entry of ItemConfig.items.
 */
package com.dalterio.module.floatball;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dalterio.framework.config.WebPageConfig;
import com.dalterio.module.session.ItemConfig;
import com.dalterio.module.more.IdPage;
import com.dalterio.module.more.SettingPage;
import com.dalterio.module.more.WebPage;
import com.dalterio.module.webpay.base.BaseView;

import java.util.Stack;

public class FloatItemPanelSecond extends BasePage {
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
     * 设置
     */
    public static final String SETTING_DISPLAY = "setting_display";
    /**
     * 用户ID
     */
    public static final String ID_DISPLAY = "id_display";


    /**
     * 页面栈缓存
     */
    protected Stack<BaseView> pageStack;

    private String itemType, itemName, showName, targetUrl;

    /**
     * Static, so every instance of this panel reads the same Bundle, which has to be filled before
     * createContent runs.
     */
    public static Bundle arguments;

    public FloatItemPanelSecond(Activity activity, SideMenuDialog sideMenuDialog) {
        super(activity, sideMenuDialog);
        pageStack = new Stack<>();
    }

    /**
     * 清除当前页面栈
     */
    public void clear() {
        pageStack.clear();
    }

    @Override
    protected View createContent() {
        // Read again on each build; the WebPage statics and title follow the latest Bundle even
        // when the cached page is returned.
        itemType = arguments.getString("type");
        itemName = arguments.getString("float_item_name");
        showName = arguments.getString("float_show_name");
        targetUrl = arguments.getString("float_target_url");
        // Only "normal" picks the ID/settings branch, and any other type builds the web item view.
        if (itemType.equals("normal")) {
            return buildSettingView();
        } else {
            return buildItemView();
        }
    }


    /***
     * 创建悬浮球项目视图
     */
    private View buildItemView() {
        // EXT and unlisted names use targetUrl from the Bundle, while the listed names map to
        // fixed WebPageConfig addresses; for example, "msg_display" loads WebPageConfig.newsUrl.
        switch (itemName) {
            default:
                //ext
                WebPage.url = targetUrl;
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
        WebPage.title = showName;
        // The arrow is hidden for this bottom-of-stack WebPage, and the statics are written even
        // when no new page is pushed.
        WebPage.showBackArrow = false;
        if (pageStack.isEmpty()) {
            pageStack.push(new WebPage(this).attach());
        }
        return pageStack.peek().getRootView();
    }

    private View buildSettingView() {
        switch (itemName) {
            // The default branch leaves IdPage.showBack alone, so an unknown name opens IdPage
            // with whatever showBack value was set last; ID_DISPLAY clears it explicitly.
            default:

                if (pageStack.isEmpty()) {
                    pageStack.push(new IdPage(this).attach());
                }
                break;
            case SETTING_DISPLAY:
                SettingPage.showBack = false;
                if (pageStack.isEmpty()) {
                    pageStack.push(new SettingPage(this).attach());
                }
                break;
            case ID_DISPLAY:
                IdPage.showBack = false;
                if (pageStack.isEmpty()) {
                    pageStack.push(new IdPage(this).attach());
                }
                break;
        }
        return pageStack.peek().getRootView();
    }

    /**
     * Builds a new WebPage from the current WebPage statics, which may have been written by
     * another panel since this one last built its view.
     */
    public void resetToWebPage() {
        pageStack.removeAllElements();
        pageStack.push(new WebPage(this).attach());
        container.removeAllViews();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(pageStack.peek().getRootView(), lp);
    }

    /**
     * Throws the old stack away and starts from a fresh SettingPage without setting showBack.
     */
    public void showSettingPage() {
        pageStack.removeAllElements();
        pageStack.push(new SettingPage(this).attach());
        container.removeAllViews();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(pageStack.peek().getRootView(), lp);
    }

    /**
     * Throws the old stack away and starts from a fresh IdPage without setting showBack.
     */
    public void showIdPage() {
        pageStack.removeAllElements();
        pageStack.push(new IdPage(this).attach());
        container.removeAllViews();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(pageStack.peek().getRootView(), lp);
    }


    /**
     * 将页面返回结果透传给栈顶页面
     */
    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        // The result goes to BasePage first and then to the top page only; an empty stack stops it
        // there.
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
        // With more than one page, one is popped and true is returned; at the root, false lets the
        // caller handle back.
        if (pageStack != null && pageStack.size() > 1) {
            pageStack.pop();
            container.removeAllViews();
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // A back from a web page refreshes item "two" with the second entry of
            // ItemConfig.items and reloads the page now on top.
            if (isH5Back) {
                //web主页返回
                pageCallback.refreshItem("two", "web", ItemConfig.items.get(1));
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
