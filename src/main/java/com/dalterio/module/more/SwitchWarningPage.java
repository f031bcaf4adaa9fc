/*
 * Asks the user to confirm switching account. The header always shows a back arrow, and the
 * confirm button closes the side menu and then logs out through UserManager.
 */
package com.dalterio.module.more;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.floatball.BasePage;
import com.dalterio.module.login.UserManager;
import com.dalterio.module.ui.FloatBallManager;
import com.dalterio.module.webpay.base.BaseView;

/**
 * 切换账号提示页面: 确认后注销当前账号, 游戏收到注销回调后重新登录
 */
public class SwitchWarningPage extends BaseView {

    private Button confirmBtn;

    public SwitchWarningPage(BasePage host) {
        super(host);
    }

    @Override
    protected View createView() {
        View pageView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_fw_switch_warning_layout", activity), null);
        IdPage.setupHeader(pageView, host, true, "rsdk_fw_switch_account");
        confirmBtn = (Button) pageView.findViewById(ResourceUtil.getId("rsdk_fw_sw_confirm_btn", activity));
        return pageView;
    }

    @Override
    protected void setupViews() {
        // Set on each setupViews; the new listener replaces any earlier one, so repeated calls do
        // not stack handlers.
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is dismissed first, so it is already gone by the time logout runs.
                FloatBallManager.dismissSideMenu();
                UserManager.getInstance().logout();
            }
        });
    }
}
