/*
 * Lets the user enter a new nickname, rejects it locally if it is blank, and otherwise hands it to
 * the presenter to save. The presenter answers through onNameSaved or showError. createView
 * inflates the layout and caches the widgets, and setupViews dereferences those fields, so it
 * needs createView to have run first. On success the saved name goes into the shared
 * ItemConfig.nickName and the page navigates back.
 */
package com.dalterio.module.account.bind;

import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.account.contract.nickname.NickNamePresenter;
import com.dalterio.module.account.contract.nickname.NickNameView;
import com.dalterio.module.floatball.BasePage;
import com.dalterio.module.session.ItemConfig;
import com.dalterio.module.account.bridge.NickNamePresenterImpl;
import com.dalterio.module.webpay.base.BaseView;
import com.dalterio.module.track.Tracker;

public class NickNamePage extends BaseView implements NickNameView{

    private NickNamePresenter presenter;

    private RelativeLayout backLayout;
    private TextView titleText;
    private ImageButton clearBtn;
    private EditText nameEt;
    private Button saveBtn;

    public NickNamePage(BasePage host) {
        super(host);
        // The presenter gets this page as its view, so its results come back through onNameSaved
        // and showError.
        this.setPresenter(new NickNamePresenterImpl(activity,this));
    }

    @Override
    public void setPresenter(NickNamePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createView() {
        // The layout and widget ids are resolved from their string names through ResourceUtil. A
        // renamed XML resource therefore fails only when this code runs.
        View pageView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_fw_set_nick_name_layout",activity),null);
        backLayout = (RelativeLayout) pageView.findViewById(ResourceUtil.getId("rsdk_fw_header_back_rl",activity));
        titleText = (TextView) pageView.findViewById(ResourceUtil.getId("rsdk_fw_header_title_tv",activity));
        clearBtn = (ImageButton) pageView.findViewById(ResourceUtil.getId("rsdk_fw_snn_clear_ibtn",activity));
        nameEt = (EditText) pageView.findViewById(ResourceUtil.getId("rsdk_fw_snn_name_et",activity));
        saveBtn = (Button) pageView.findViewById(ResourceUtil.getId("rsdk_fw_snn_save_btn",activity));
        return pageView;
    }

    @Override
    protected void setupViews() {
        // The presenter starts on each setup and on each resume.
        presenter.start();
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                host.handleBack(true);
            }
        });
        titleText.setText(ResourceUtil.getString("rsdk_fw_setting_nick_name", activity));
        // The field is emptied on every setup, so an earlier entry is not shown again.
        nameEt.getText().clear();

        nameEt.setInputType(InputType.TYPE_CLASS_TEXT);
        clearBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEt.getText().clear();
            }
        });
        saveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty. For example, "  " becomes
                // "" and shows the toast instead of saving.
                String nickName = nameEt.getText().toString().trim();
                if(TextUtils.isEmpty(nickName)){
                    showToast("\u8bf7\u8f93\u5165\u60a8\u7684\u6635\u79f0\uff01");
                }else{
                    Tracker.trackSDKNodeLog(activity,"account_name_button_save");
                    presenter.saveNickName(nickName);
                    showLoading();
                }
            }
        });
    }

    @Override
    public void onNameSaved(String message, String nickName) {
        Tracker.trackSDKNodeLog(activity,"account_name_done");
        // Stores the name passed back by the presenter, not the field text, in the static
        // ItemConfig.nickName, which outlives this page. This happens before navigating back.
        ItemConfig.nickName = nickName;
        showToast(message);
        // Uses the same handleBack(true) call as the header back button.
        host.handleBack(true);
    }

    @Override
    public void showError(String error) {
        showToast(error);
    }

    @Override
    public void onResume() {
        presenter.start();
    }
}
