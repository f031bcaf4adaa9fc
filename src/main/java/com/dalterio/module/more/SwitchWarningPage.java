package com.dalterio.module.more;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.floatball.BasePage;
import com.dalterio.module.login.UserManager;
import com.dalterio.module.ui.FloatBallManager;
import com.dalterio.module.webpay.base.BaseView;

/**
 * 切换账号提示页面: 确认后注销当前账号, 游戏收到注销回调后重新登录
 */
public class SwitchWarningPage extends BaseView {

    private RelativeLayout backLayout;
    private TextView titleText;
    private Button confirmBtn;

    public SwitchWarningPage(BasePage host) {
        super(host);
    }

    @Override
    protected View createView() {
        View pageView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_fw_switch_warning_layout", activity), null);
        backLayout = (RelativeLayout) pageView.findViewById(ResourceUtil.getId("rsdk_fw_header_back_rl", activity));
        titleText = (TextView) pageView.findViewById(ResourceUtil.getId("rsdk_fw_header_title_tv", activity));
        confirmBtn = (Button) pageView.findViewById(ResourceUtil.getId("rsdk_fw_sw_confirm_btn", activity));
        return pageView;
    }

    @Override
    protected void setupViews() {
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.handleBack(false);
            }
        });
        titleText.setText(ResourceUtil.getString("rsdk_fw_switch_account", activity));
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatBallManager.dismissPrompt();
                UserManager.getInstance().logout();
            }
        });
    }
}
