/*
 * Shows a check box for the floating ball switch. setupViews loads its state from AppPrefs, and
 * every change the user makes is written back through AppPrefs.setBallEnabled. The header comes
 * from IdPage.setupHeader, and the back arrow follows showBack as it stands when createView runs.
 */
package com.dalterio.module.more;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dalterio.framework.config.AppPrefs;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.floatball.BasePage;
import com.dalterio.module.webpay.base.BaseView;

/**
 * 设置页面: 悬浮球显示开关
 */
public class SettingPage extends BaseView {

    /** 是否显示返回箭头, 构造前设置 */
    public static boolean showBack;

    private CheckBox ballCheck;

    public SettingPage(BasePage host) {
        super(host);
    }

    @Override
    protected View createView() {
        View pageView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_fw_setting_layout", activity), null);
        IdPage.setupHeader(pageView, host, showBack, "rsdk_fw_setting");
        ballCheck = (CheckBox) pageView.findViewById(ResourceUtil.getId("rsdk_fw_setting_ball_cb", activity));
        return pageView;
    }

    @Override
    protected void setupViews() {
        // The listener is removed while the stored value is set, so filling the box does not write
        // that value straight back. A new listener is attached afterwards.
        ballCheck.setOnCheckedChangeListener(null);
        ballCheck.setChecked(AppPrefs.isBallEnabled(activity));
        ballCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 悬浮球开关, 关闭菜单后悬浮球按此显示
                AppPrefs.setBallEnabled(activity, isChecked);
            }
        });
    }
}
