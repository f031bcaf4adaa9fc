/*
 * Lists, in the floating menu, the configured items after the first two, followed by fixed rows
 * for user id, settings and switching account. setupViews rebuilds this list from ItemConfig.items
 * each time it runs. Each row's click asks the host, cast to FloatPanelController, to show the
 * page for the row's key, passing the row's item, or null for a fixed row.
 */
package com.dalterio.module.more;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.floatball.BasePage;
import com.dalterio.module.floatball.FloatItemPanel;
import com.dalterio.module.floatball.FloatPanelController;
import com.dalterio.module.floatball.ui.BaseInfo;
import com.dalterio.module.session.ItemConfig;
import com.dalterio.module.webpay.base.BaseView;

/**
 * "更多"页面: 侧边栏未显示的配置项, 用户ID, 设置, 切换账号
 */
public class MorePage extends BaseView {

    private TextView titleText;
    private LinearLayout listLayout;

    public MorePage(BasePage host) {
        super(host);
    }

    @Override
    protected View createView() {
        View pageView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_fw_more_layout", activity), null);
        titleText = (TextView) pageView.findViewById(ResourceUtil.getId("rsdk_fw_header_title_tv", activity));
        listLayout = (LinearLayout) pageView.findViewById(ResourceUtil.getId("rsdk_fw_more_ll", activity));
        return pageView;
    }

    @Override
    protected void setupViews() {
        titleText.setText(ResourceUtil.getString("rsdk_fw_more", activity));
        // Clears earlier rows so that running setupViews again does not add them twice.
        listLayout.removeAllViews();
        // 侧边栏只显示前两个配置项, 其余在这里显示
        for (int i = 2; i < ItemConfig.items.size(); i++) {
            final BaseInfo item = ItemConfig.items.get(i);
            // Items default to the web page key; only the id and setting item names map to their
            // own pages. For example, items [a, b, c, id_display] give rows c (web) and id_display
            // (id), then the three fixed rows.
            String key = FloatPanelController.WEB;
            if (FloatItemPanel.ID_DISPLAY.equals(item.itemName)) {
                key = FloatPanelController.ID;
            } else if (FloatItemPanel.SETTING_DISPLAY.equals(item.itemName)) {
                key = FloatPanelController.SETTING;
            }
            // An empty showName falls back to the rsdk_fw_extends string.
            addRow(TextUtils.isEmpty(item.showName) ? ResourceUtil.getString("rsdk_fw_extends", activity) : item.showName, key, item);
        }
        addRow(ResourceUtil.getString("rsdk_fw_user_id", activity), FloatPanelController.ID, null);
        addRow(ResourceUtil.getString("rsdk_fw_setting", activity), FloatPanelController.SETTING, null);
        addRow(ResourceUtil.getString("rsdk_fw_switch_account", activity), FloatPanelController.SWITCH_WARNING, null);
    }

    private void addRow(String name, final String key, final BaseInfo item) {
        // Inflating with the list as parent but attachToRoot false applies the list's layout
        // params; addView then attaches the row.
        TextView row = (TextView) LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_fw_more_item_layout", activity), listLayout, false);
        row.setText(name);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FloatPanelController) host).showPage(key, item);
            }
        });
        listLayout.addView(row);
    }
}
