/*
 * Shows one float-ball item in its own panel and picks the start page from the static arguments
 * Bundle. Type "normal" opens an ID or settings page, and any other type opens a WebPage whose
 * address depends on the item name. Pages are created only when the stack is empty, so later
 * createContent calls return the cached top page. The reset and show methods replace the whole
 * stack and swap the container's child, and a back press from a web page refreshes the first
 * configured item through the page callback.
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

public class FloatItemPanel extends BasePage {
    /**
     * Item name that makes buildItemView load WebPageConfig.liveChatUrl.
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
     * 设置
     */
    public static final String SETTING_DISPLAY = "setting_display";
    /**
     * 用户ID
     */
    public static final String ID_DISPLAY = "id_display";


    protected Stack<BaseView> pageStack;

    private String itemType, itemName, showName, targetUrl;
    /**
     * Shared by every instance and read on each createContent, so it must already hold type,
     * float_item_name, float_show_name and float_target_url when the panel builds its view.
     */
    public static Bundle arguments;

    public FloatItemPanel(Activity activity, SideMenuDialog sideMenuDialog) {
        super(activity, sideMenuDialog);
        pageStack = new Stack<>();
    }

    public void clear() {
        pageStack.clear();
    }

    @Override
    protected View createContent() {
        // The four values are read again on every build, so a change to arguments updates the
        // WebPage statics and title on the next build even when the cached page is reused.
        itemType = arguments.getString("type");
        itemName = arguments.getString("float_item_name");
        showName = arguments.getString("float_show_name");
        targetUrl = arguments.getString("float_target_url");
        // Only the exact string "normal" picks the ID/settings branch; every other type goes to
        // the web item view.
        if (itemType.equals("normal")) {
            return buildSettingView();
        } else {
            return buildItemView();
        }
    }



    /***
     * 显示页面
     */
    private View buildItemView() {
        // EXT and any unlisted name fall to default and load targetUrl from the arguments; the
        // listed names ignore targetUrl. Example: float_item_name "gf_display" loads
        // WebPageConfig.giftPageUrl.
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
        // The back arrow is turned off; the WebPage pushed below sits at the bottom of the stack,
        // which handleBack never pops.
        WebPage.showBackArrow = false;
        // The statics above are written even when the stack already has pages, so they also affect
        // the next WebPage built later, for example in resetToWebPage.
        if (pageStack.isEmpty()) {
            pageStack.push(new WebPage(this).attach());
        }
        return pageStack.peek().getRootView();
    }

    private View buildSettingView() {
        switch (itemName) {
            // Unknown names and ID_DISPLAY both open IdPage; only SETTING_DISPLAY opens
            // SettingPage. showBack is cleared before the empty check, so it changes even when a
            // cached page is returned.
            default:
                IdPage.showBack = false;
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
     * Rebuilds the stack with a new WebPage that uses whatever url, title and back-arrow values
     * the WebPage statics hold at this moment.
     */
    public void resetToWebPage() {
        pageStack.removeAllElements();
        pageStack.push(new WebPage(this).attach());
        container.removeAllViews();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(pageStack.peek().getRootView(), lp);
    }

    /**
     * Replaces the whole stack with a fresh SettingPage; SettingPage.showBack is not set here and
     * keeps its last value, and the same holds for IdPage.showBack in showIdPage.
     */
    public void showSettingPage() {
        pageStack.removeAllElements();
        pageStack.push(new SettingPage(this).attach());
        container.removeAllViews();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(pageStack.peek().getRootView(), lp);
    }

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
        // BasePage's onResult runs first, and then the result goes to the top page only.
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
        // Pops one page while more than one remains and returns false at the root so the caller
        // handles back. On a back from a web page, item "one" is refreshed with the first entry of
        // ItemConfig.items and the page now on top reloads.
        if (pageStack != null && pageStack.size() > 1) {
            pageStack.pop();
            container.removeAllViews();
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (isH5Back) {
                //web主页返回
                pageCallback.refreshItem("one", "web", ItemConfig.items.get(0));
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
