/*
 * Runs the first step of password recovery: the user types an account name or picks one from a
 * popup of saved accounts. On confirm the trimmed name goes into the static accountName and is
 * passed to presenter.fetchAccountContacts with loading shown. The presenter answers through
 * onAccountChecked or onError. When the account has a phone or e-mail, both values and the name
 * are copied into FindPwdSelectView's static fields before the "pwdSelect" page is reloaded. With
 * neither, or on error, the "pwdCannot" page is shown.
 */
package com.dalterio.module.account.ui;

import android.app.Activity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dalterio.framework.util.DensityUtil;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.login.AccountPopupWindow;
import com.dalterio.module.login.PageManager;
import com.dalterio.module.api.AccountStore;
import com.dalterio.module.account.model.AccountInfo;
import com.dalterio.module.login.contract.FindPwdMainContract;
import com.dalterio.module.presenter.AccountInfoPresenter;
import com.dalterio.module.userview.UserBaseView;
import com.dalterio.module.session.LoginStateFlags;
import com.dalterio.module.track.Tracker;

import java.util.ArrayList;

/**
 * 找回密码，输入账号
 */
public class FindPwdMainView extends UserBaseView implements FindPwdMainContract.View {
    /**
     * Static so later recovery pages can read it; onContentReady resets it to null and the confirm
     * button sets it again.
     */
    public static String accountName;
    private ImageButton backButton;
    private ImageButton nameExtendsButton;
    private EditText nameInput;
    private Button confirmButton;
    private View lineView;
    private ImageView nameImage;
    /**
     * A new popup is built on every click of the drop-down button.
     */
    private AccountPopupWindow accountPopup;
    /**
     * Saved accounts loaded in onContentReady; may be null or empty, and then the drop-down button
     * is hidden.
     */
    private ArrayList<AccountInfo> accountList;

    //mvp
    private FindPwdMainContract.Presenter presenter;

    @Override
    public Object release() {
        return releaseView();
    }

    public FindPwdMainView(Activity activity, PageManager pageManager) {
        super(activity, pageManager);
        setPresenter(new AccountInfoPresenter(this));
    }

    public void setPresenter(FindPwdMainContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayout("rsdk_user_find_pwd_main_layout", activity), null);
        backButton = (ImageButton) contentView.findViewById(ResourceUtil.getId("rsdk_user_fpm_back_ibtn", activity));
        nameExtendsButton = (ImageButton) contentView.findViewById(ResourceUtil.getId("rsdk_user_fpm_name_extends_ibtn", activity));
        nameInput = (EditText) contentView.findViewById(ResourceUtil.getId("rsdk_user_fpm_name_et", activity));
        confirmButton = (Button) contentView.findViewById(ResourceUtil.getId("rsdk_user_fpm_confirm_account_btn", activity));
        lineView = contentView.findViewById(ResourceUtil.getId("rsdk_user_fpm_line_view", activity));
        nameImage = (ImageView) contentView.findViewById(ResourceUtil.getId("rsdk_user_fpm_name_img", activity));
        return contentView;
    }

    @Override
    protected void onContentReady() {
        presenter.start();//初始化
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        nameInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);//不显示全屏输入界面
        // Clears any name left over from an earlier visit before the user confirms a new one.
        accountName = null;
        accountList = AccountStore.getAccounts(activity);
        //输入框焦点切换监听
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nameImage.setImageResource(ResourceUtil.getDrawable("rsdk_user_people_select", activity));
                } else {
                    nameImage.setImageResource(ResourceUtil.getDrawable("rsdk_user_people", activity));
                }
            }
        });

        //返回按钮
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogController.showPage("login");
            }
        });

        //账号下拉按钮
        if (accountList == null || accountList.isEmpty()) {
            nameExtendsButton.setVisibility(View.GONE);
        }
        nameExtendsButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The popup is as wide as lineView and lists the cached accounts;
                        // selecting one fills the input, while the removal and dismiss callbacks
                        // do nothing.
                        accountPopup = new AccountPopupWindow(activity, lineView.getWidth(), accountList, true,
                                new AccountPopupWindow.AccountPopupListener() {

                                    @Override
                                    public void onAccountRemoved(AccountInfo account) {

                                    }

                                    @Override
                                    public void onAccountSelected(AccountInfo account) {
                                        nameInput.setText(account.getName());
                                        //设置光标到末尾
                                        nameInput.setSelection(nameInput.getText().length());
                                    }

                                    @Override
                                    public void onDismissed() {

                                    }
                                }
                        );
                        // The popup is anchored to lineView, shifted 15 dp to the right (converted
                        // to pixels for the screen density), with no vertical offset.
                        accountPopup.show(lineView, DensityUtil.dp2px(activity, 15.0F), 0);
                    }
                });

        //输入账号并确定
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static field is written before the check, so whitespace-only input leaves it
                // as "" even though the request is not sent.
                accountName = nameInput.getText().toString().trim();
                if (TextUtils.isEmpty(accountName)) {
                    showErrorToast("请输入您的账号！");
                    return;
                }
                Tracker.trackSDKNodeLog(activity, "forget_account_button_confirm");
                presenter.fetchAccountContacts(accountName);
                showLoading();
            }
        });

    }


    /**
     * Hides loading first, then routes: with both phone and e-mail empty the "pwdCannot" page is
     * shown; if either is present, the select page's static fields are filled before it is
     * reloaded.
     */
    @Override
    public void onAccountChecked(String phone, String email) {
        //隐藏loading
        hideLoading();
        if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(email)) {
            dialogController.showPage("pwdCannot");
            return;
        }
        //设置参数值
        FindPwdSelectView.email = email;
        FindPwdSelectView.phone = phone;
        // The account name is handed to the select page through its accountName field.
        FindPwdSelectView.accountName = accountName;
        LoginStateFlags.safetyComplete = true;
        //切换页面
        dialogController.reloadPage("pwdSelect");
    }

    /**
     * Any error shows its message and also moves to the "pwdCannot" page.
     */
    @Override
    public void onError(String msg) {
        showErrorToast(msg);
        dialogController.showPage("pwdCannot");
    }

    /**
     * Stops the presenter before releasing through the base class.
     */
    public FindPwdMainView releaseView() {
        presenter.stop();
        return (FindPwdMainView) super.release();

    }
}
