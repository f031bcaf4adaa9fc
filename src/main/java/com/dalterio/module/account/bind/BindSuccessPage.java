/*
 * Shows the screen that follows a successful account binding and returns the user to the main user
 * page when they confirm. setupViews first toggles the soft keyboard if the input method is
 * active, then wires the confirm button, which casts the host to AccountSafeController and shows
 * the page named "user_main".
 */
package com.dalterio.module.account.bind;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.floatball.AccountSafeController;
import com.dalterio.module.floatball.BasePage;
import com.dalterio.module.webpay.base.BaseView;

/**
 * 绑定账号成功界面
 */

public class BindSuccessPage extends BaseView {

    // views
    private Button confirmButton;

    public BindSuccessPage(BasePage basePage) {
        super(basePage);
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_fw_bind_success", activity), null);
        confirmButton = view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_a_confirm_btn", activity));
        return view;
    }

    @Override
    protected void setupViews() {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's current state rather than only hiding it, and with
        // HIDE_NOT_ALWAYS a keyboard that was shown by an explicit request is not hidden.
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountSafeController controller = (AccountSafeController) BindSuccessPage.this.host;
                controller.showPage("user_main");
            }
        });
    }
}
