/*
 * Base for pages that share a root layout with a content area and a loading overlay. initView
 * inflates the root and hides the overlay, then adds the subclass's view from createContentView
 * and calls onContentReady. It returns this cast to T so that calls can be chained. The loading
 * and refresh helpers use loadingLayout, so initView must run before them. release drops the view
 * and activity references, and closeDialog dismisses through the PageManager's controller.
 */
package com.dalterio.module.userview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.util.ToastUtil;
import com.dalterio.framework.view.loading.AVLoadingIndicatorView;
import com.dalterio.module.login.PageManager;

public abstract class UserBaseView<T> {
    protected Activity activity;
    private RelativeLayout contentLayout;
    private RelativeLayout loadingLayout;
    protected View contentView;
    private View rootView;
    private AVLoadingIndicatorView loadingIndicator;
    /**
     * Comes in through the constructor and is used by closeDialog to reach the controller it
     * dismisses.
     */
    public PageManager dialogController;   //对话框控制类

    public UserBaseView(Activity activity, PageManager controller) {
        this.activity = activity;
        this.dialogController = controller;
    }

    public T initView() {
        int baseViewId = ResourceUtil.getLayoutId("rsdk_user_base_view_layout", activity);

        LayoutInflater inflater = LayoutInflater.from(activity);
        rootView = inflater.inflate(baseViewId, null);

        contentLayout = rootView.findViewById(ResourceUtil.getId("rsdk_user_bv_content_rl", activity));
        loadingLayout = rootView.findViewById(ResourceUtil.getId("rsdk_user_bv_loading_rl", activity));
        loadingIndicator = rootView.findViewById(ResourceUtil.getId("rsdk_user_bv_loading_avi", activity));
        // The indicator starts here even though the overlay is hidden just below. showLoading
        // makes the overlay visible again.
        loadingIndicator.show();

        loadingLayout.setVisibility(View.GONE);
        // 加载层拦截所有触摸事件
        loadingLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        //具体的view
        contentView = createContentView();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        contentLayout.addView(contentView, lp);
        onContentReady();

        // An unchecked cast: T is expected to be the subclass's own type, and a mismatch fails
        // only where the caller uses the result.
        return (T) this;
    }

    /**
     * loadingLayout is kept, so the overlay helpers still work after release. showErrorToast then
     * skips the toast because activity is null.
     */
    public T release() {
        loadingLayout.setVisibility(View.GONE);
        contentView = null;
        rootView = null;
        activity = null;

        return (T) this;
    }

    /**
     * 刷新页面
     */
    public T refresh() {
        // Reruns onContentReady on the existing content view without creating it again.
        loadingLayout.setVisibility(View.GONE);
        onContentReady();
        return (T) this;
    }

    protected void showLoading() {

        loadingLayout.setVisibility(View.VISIBLE);
        loadingIndicator.show();
    }

    protected void showLoadingState(int second) {

        loadingLayout.setVisibility(View.VISIBLE);
        loadingIndicator.show();

    }

    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    protected void showErrorToast(String error) {

        loadingLayout.setVisibility(View.GONE);

        if (activity != null) {
            ToastUtil.show(activity.getApplicationContext(), error);
        }
    }

    protected abstract View createContentView();

    /**
     * 主页面构造好了
     */
    protected abstract void onContentReady();

    public Activity getActivity() {
        return this.activity;
    }

    public View getRootView() {
        return this.rootView;
    }

    public void closeDialog() {
        // Hides the overlay first so it is not left visible. dialogController must be non-null.
        hideLoading();
        dialogController.getController().dismiss();
    }

    public void showError(String error) {
        showErrorToast(error);
    }

}
