/*
 * Shows the user id in the floating menu. createView inflates the layout and finds the id text
 * view, then setupViews writes AccountConfig.uid into it. setupHeader builds the shared page
 * header and is also called by the setting and switch-account pages.
 */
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

    /**
     * Found in createView, so setupViews needs createView to have run first.
     */
    private TextView idText;

    public IdPage(BasePage host) {
        super(host);
    }

    @Override
    protected View createView() {
        View pageView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_fw_id_layout", activity), null);
        setupHeader(pageView, host, showBack, "rsdk_fw_user_id");
        idText = (TextView) pageView.findViewById(ResourceUtil.getId("rsdk_fw_id_uid_tv", activity));
        return pageView;
    }

    @Override
    protected void setupViews() {
        idText.setText(AccountConfig.uid);
    }

    /**
     * 页头（设置页同用）：返回箭头按 back 显示，点它回上一页；标题为字符串 titleName
     */
    static void setupHeader(View pageView, final BasePage host, boolean back, String titleName) {
        RelativeLayout backLayout = (RelativeLayout) pageView.findViewById(ResourceUtil.getId("rsdk_fw_header_back_rl", host.activity));
        // INVISIBLE rather than GONE keeps the arrow's space, so the title stays in the same place
        // whether or not the arrow shows.
        backLayout.setVisibility(back ? View.VISIBLE : View.INVISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.handleBack(false);
            }
        });
        TextView titleText = (TextView) pageView.findViewById(ResourceUtil.getId("rsdk_fw_header_title_tv", host.activity));
        // titleName is a string resource name looked up through ResourceUtil, not the text itself.
        titleText.setText(ResourceUtil.getString(titleName, host.activity));
    }
}
