/*
 * Shows a fixed notice page whose only control is a back button that returns to the "pwdMain"
 * page.
 */
package com.dalterio.module.account.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.login.PageManager;
import com.dalterio.module.userview.UserBaseView;

/**
 * 暂不能自助找回密码提示信息
 */
public class FindPwdNoticeView extends UserBaseView<FindPwdNoticeView> {

    private ImageButton backButton;


    public FindPwdNoticeView(Activity activity, PageManager pageManager) {
        super(activity, pageManager);
    }

    /**
     * Inflates the notice layout and caches the back button for onContentReady.
     */
    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayout("rsdk_user_find_pwd_can_not_notice_layout", activity), null);
        backButton = (ImageButton) contentView.findViewById(ResourceUtil.getId("rsdk_user_fpcnn_back_ibtn", activity));
        return contentView;
    }

    @Override
    protected void onContentReady() {
        //返回按钮
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogController.showPage("pwdMain");
            }
        });

    }
}
