/*
 * Base for the pages' views. attach builds a shared frame with a content area and a loading
 * overlay, places the subclass's createView result in the content area, then calls setupViews.
 * Subclasses fill their fields in createView and use them in setupViews, so that order matters.
 * The loading and toast helpers need attach to have run first.
 */
package com.dalterio.module.webpay.base;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.util.ToastUtil;
import com.dalterio.framework.view.loading.AVLoadingIndicatorView;
import com.dalterio.module.floatball.BasePage;

public abstract class BaseView {

    protected BasePage host;
    protected Activity activity;

    private View rootView;
    private RelativeLayout contentLayout;
    private RelativeLayout loadingLayout;
    private AVLoadingIndicatorView loadingIndicator;

    public BaseView(BasePage host) {
        this.host = host;
        // activity is copied from the host here, so it is already set when any subclass
        // constructor body runs.
        this.activity = this.host.activity;
    }

    public BaseView attach() {
        rootView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_fw_base_view_layout",activity), null);
        contentLayout = (RelativeLayout) rootView.findViewById(ResourceUtil.getId("rsdk_fw_bv_content_rl",activity));
        loadingLayout = (RelativeLayout) rootView.findViewById(ResourceUtil.getId("rsdk_fw_bv_loading_rl",activity));
        loadingIndicator = (AVLoadingIndicatorView) rootView.findViewById(ResourceUtil.getId("rsdk_fw_bv_loading_avi",activity));

        // The overlay starts hidden with its indicator already running. While visible it consumes
        // every touch, so the content beneath cannot be tapped.
        loadingLayout.setVisibility(View.GONE);
        loadingIndicator.show();
        loadingLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        contentLayout.addView(createView(), params);

        setupViews();

        return this;
    }


    public View getRootView() {
        return this.rootView;
    }

    public void onResume(){}

    /**
     * Runs setupViews again on the existing views without calling createView, so listeners are set
     * again. The overlay is hidden first.
     */
    public void reload() {
        loadingLayout.setVisibility(View.GONE);
        setupViews();
    }

    protected void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingIndicator.show();
    }

    protected void showLoadingFor(int type) {
        // the type is not used yet
        loadingLayout.setVisibility(View.VISIBLE);
        loadingIndicator.show();
    }

    protected void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * The overlay is hidden even when msg is null or empty, so showToast(null) only clears
     * loading.
     */
    protected void showToast(String msg) {
        loadingLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(msg)){
            ToastUtil.show(activity, msg);
        }
    }

    protected abstract View createView();
    protected abstract void setupViews();

    public void onActivityResult(int requestCode, int resultCode, Intent data){}

}
