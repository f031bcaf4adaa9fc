/*
 * Base for pages shown inside SideMenuDialog: each page keeps its activity and dialog, owns one
 * FrameLayout container that it refills on every getView call, and sends back navigation through
 * handleBack with its keepAlive value; getHistory exposes the page's stack of BaseView entries.
 */
package com.dalterio.module.floatball;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalterio.module.webpay.base.BaseView;

import java.util.Stack;

/**
 * SideMenuDialog 内页面基类
 */
public abstract class BasePage {

    public Activity activity;
    public SideMenuDialog pageCallback;
    protected FrameLayout container;
    /** 返回时传给 handleBack 的参数 */
    protected boolean keepAlive = true;

    public BasePage(Activity activity, SideMenuDialog pageCallback) {
        this.activity = activity;
        this.pageCallback = pageCallback;
        // The container is created once, so every getView call returns the same view object, only
        // with new content.
        container = new FrameLayout(activity);
    }

    /**
     * 获取页面视图（以页面内容重新填充容器）
     */
    public View getView() {
        // Clearing first keeps repeated getView calls from piling earlier content under the new
        // content.
        container.removeAllViews();
        container.addView(createContent(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return container;
    }

    /** 子类构建页面内容，返回 View */
    protected abstract View createContent();

    /**
     * 外部统一调返回入口，结果由 handleBack 决定
     */
    public boolean goBack() {
        return handleBack(keepAlive);
    }

    public abstract boolean handleBack(boolean keepAlive);

    public void onResult(int requestCode, int resultCode, Intent data) {}

    /** 获取页面回退历史栈 */
    public abstract Stack<BaseView> getHistory();
}
