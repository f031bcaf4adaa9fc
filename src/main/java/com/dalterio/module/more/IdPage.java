package com.dalterio.module.more;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.api.AccountConfig;
import com.dalterio.module.floatball.BasePage;
import com.dalterio.module.webpay.base.BaseView;

/**
 * 用户ID页面
 */
public class IdPage extends BaseView {

    /** 是否显示返回箭头, 构造前设置 */
    public static boolean showBack;

    private boolean pageBack = showBack;

    private RelativeLayout backLayout;
    private TextView titleText;
    private TextView idText;

    public IdPage(BasePage host) {
        super(host);
    }

    @Override
    protected View createView() {
        View pageView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_fw_id_layout", activity), null);
        backLayout = (RelativeLayout) pageView.findViewById(ResourceUtil.getId("rsdk_fw_header_back_rl", activity));
        titleText = (TextView) pageView.findViewById(ResourceUtil.getId("rsdk_fw_header_title_tv", activity));
        idText = (TextView) pageView.findViewById(ResourceUtil.getId("rsdk_fw_id_uid_tv", activity));
        return pageView;
    }

    @Override
    protected void setupViews() {
        backLayout.setVisibility(pageBack ? View.VISIBLE : View.INVISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.handleBack(false);
            }
        });
        titleText.setText(ResourceUtil.getString("rsdk_fw_user_id", activity));
        idText.setText(AccountConfig.uid);
    }
}
