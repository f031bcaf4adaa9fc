/*
 * Collects and confirms the new password at the end of password recovery and submits it through a
 * FindPwdSettingPresenter, by default a VerifyTokenPresenter with this view as its callback. The
 * presenter is started in onContentReady and stopped in release. Submitting passes the static
 * contact and fToken with the new password. On success, onPasswordChanged stores the account
 * locally under the static userName with the password just entered and reloads the login page.
 * Validation failures and presenter errors both end in an error toast.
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

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.login.AccountCache;
import com.dalterio.module.login.PageManager;
import com.dalterio.module.account.model.AccountInfo;
import com.dalterio.module.account.contract.findpwd.FindPwdSettingCallback;
import com.dalterio.module.account.contract.findpwd.FindPwdSettingPresenter;
import com.dalterio.module.presenter.VerifyTokenPresenter;
import com.dalterio.module.api.AccountStore;
import com.dalterio.module.userview.UserBaseView;
import com.dalterio.module.track.Tracker;

/**
 * Final recovery step, where the user sets the new password. The static contact, fToken and
 * userName fields must be filled before the reset is submitted.
 */
public class FindPwdSettingView extends UserBaseView implements FindPwdSettingCallback {

    private ImageButton backButton;
    private ImageButton newPwdEyeButton;
    private ImageButton confirmPwdEyeButton;
    private Button nextButton;
    /**
     * Replaceable through setPresenter; the constructor installs a VerifyTokenPresenter, so any
     * replacement must be set before onContentReady calls start.
     */
    private FindPwdSettingPresenter presenter;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;

    public static String contact;
    public static String fToken;
    public static String userName;
    /**
     * Visibility flags for the two password fields; false means the text is masked, and both start
     * masked.
     */
    private boolean showNewPwd = false;
    private boolean showConfirmPwd = false;
    /**
     * Password from the latest submit, kept so onPasswordChanged can store it once the reset is
     * confirmed.
     */
    private String newPassword;

    public FindPwdSettingView(Activity activity, PageManager dialogController) {
        super(activity, dialogController);
        setPresenter(new VerifyTokenPresenter(this));
    }

    public void setPresenter(FindPwdSettingPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_user_find_pwd_setting_layout", activity), null);
        backButton = (ImageButton) contentView.findViewById(ResourceUtil.getViewId("rsdk_user_fps_back_ibtn", activity));
        newPwdEyeButton = (ImageButton) contentView.findViewById(ResourceUtil.getViewId("rsdk_user_fps_new_pwd_eye_ibtn", activity));
        confirmPwdEyeButton = (ImageButton) contentView.findViewById(ResourceUtil.getViewId("rsdk_user_fps_confirm_new_pwd_eye_ibtn", activity));
        newPwdEdit = (EditText) contentView.findViewById(ResourceUtil.getViewId("rsdk_user_fps_new_pwd_et", activity));
        confirmPwdEdit = (EditText) contentView.findViewById(ResourceUtil.getViewId("rsdk_user_fps_confirm_new_pwd_et", activity));
        nextButton = (Button) contentView.findViewById(ResourceUtil.getViewId("rsdk_user_fps_next_btn", activity));
        return contentView;
    }

    @Override
    protected void onContentReady() {
        presenter.start();
        newPwdEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        confirmPwdEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        newPwdEyeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag, then applies the matching input type and eye icon: false masks
                // the text with the password variation, true shows it with the visible-password
                // variation.
                if (showNewPwd) {
                    showNewPwd = false;
                } else {
                    showNewPwd = true;
                }
                if (!showNewPwd) {
                    newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    newPwdEyeButton.setImageResource(ResourceUtil.getDrawableId("rsdk_user_eyes_close", activity));
                } else {
                    newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    newPwdEyeButton.setImageResource(ResourceUtil.getDrawableId("rsdk_user_eyes_open", activity));
                }
                // Moves the caret back to the end of the text after the input type is swapped.
                newPwdEdit.setSelection(newPwdEdit.getText().length());
            }
        });

        confirmPwdEyeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the new-password eye, applied to the confirmation field with its
                // own flag.
                if (showConfirmPwd) {
                    showConfirmPwd = false;
                } else {
                    showConfirmPwd = true;
                }
                if (!showConfirmPwd) {
                    confirmPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    confirmPwdEyeButton.setImageResource(ResourceUtil.getDrawableId("rsdk_user_eyes_close", activity));

                } else {
                    confirmPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    confirmPwdEyeButton.setImageResource(ResourceUtil.getDrawableId("rsdk_user_eyes_open", activity));
                }
                confirmPwdEdit.setSelection(confirmPwdEdit.getText().length());
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogController.showPage("pwdSelect");
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed first, so surrounding spaces never become part of the
                // password and input made only of spaces counts as empty.
                String newPwd = newPwdEdit.getText().toString().trim();
                String confirmPwd = confirmPwdEdit.getText().toString().trim();
                // Checks run in order: empty new password, empty confirmation, then mismatch. The
                // first failure shows its toast and returns without calling the presenter.
                // Example: "abc1" and "abc2" pass both empty checks and stop at the comparison.
                if (TextUtils.isEmpty(newPwd)) {
                    onError("请输入您的新密码！");
                    return;
                }
                if (TextUtils.isEmpty(confirmPwd)) {
                    onError("请再次输入您的密码！");
                    return;
                }
                if (!newPwd.equals(confirmPwd)){
                    onError("两次输入的密码不一致！");
                    return;
                }
                Tracker.trackSDKNodeLog(activity, "forget_change_button_submit");
                presenter.resetPassword(contact,newPwd,fToken);
                // Recorded for onPasswordChanged, which saves this value as the account's
                // password.
                newPassword = newPwd;
                showLoading();
            }
        });
    }

    @Override
    public void onPasswordChanged(String msg) {
        showErrorToast(msg);
        // The account is saved with userName as both its user name and its account, the new
        // password, and guest set to false. It goes first to AccountStore, then to AccountCache,
        // and the login page is reloaded last.
        AccountInfo accountInfo=new AccountInfo();
        accountInfo.setUserName(userName);
        accountInfo.setAccount(userName);
        accountInfo.setPassword(newPassword);
        accountInfo.setGuest(false);
        AccountStore.saveAccount(activity,accountInfo);
        AccountCache.saveIfSameAccount(activity,accountInfo);
        Tracker.trackSDKNodeLog(activity, "forget_change_button_submit_done");
        dialogController.reloadPage("login");
    }

    @Override
    public void onError(String msg) {
        showErrorToast(msg);
    }

    @Override
    public FindPwdSettingView release() {
        // Stops the presenter before the base class releases the view; the cast needs
        // super.release to return a FindPwdSettingView.
        presenter.stop();
        return (FindPwdSettingView) super.release();
    }
}
