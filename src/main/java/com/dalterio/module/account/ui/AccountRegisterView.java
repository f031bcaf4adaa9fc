/*
 * Runs the account-name registration page: createContentView inflates the layout by resource name
 * and caches its widgets, and onContentReady resets the form, wires every listener and starts the
 * presenter. After setup it calls presenter.refresh and shows loading until the presenter calls
 * fillName, which fills in the name and a saved password. The register button checks name,
 * password and agreement, then hands name and password to presenter.requestAccountBind.
 * loadHelpUrl reports an error once and reveals a help icon whose link carries the id from that
 * report. Pages are switched by name through dialogController, and releaseView stops the presenter
 * before the base release.
 */
package com.dalterio.module.account.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dalterio.framework.config.WebPageConfig;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonHttpCallback;
import com.dalterio.framework.http.RequestParams;
import com.dalterio.framework.util.IniReader;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.common.CommonWebActivity;
import com.dalterio.module.login.PageManager;
import com.dalterio.module.login.contract.AccountRegisterContract;
import com.dalterio.module.presenter.AccountBindPresenter;
import com.dalterio.module.userview.UserBaseView;
import com.dalterio.module.track.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountRegisterView extends UserBaseView implements AccountRegisterContract.View {

    private ImageButton backButton;

    private ImageButton clearNameButton;

    private ImageButton togglePwdButton;

    private ImageButton agreeToggleButton;

    private EditText nameInput;

    private EditText pwdInput;

    private Button registerButton;

    private Button phoneRegisterButton;

    private Button agreeLinkButton;

    private ImageView helpImage;

    private ImageView nameImage;

    private ImageView pwdImage;

    /**
     * True means the password is shown as plain text; onContentReady sets it back to true each
     * time the page is set up.
     */
    private boolean pwdVisible = true;

    /**
     * State of the agreement toggle; registration is refused while it is false, and onContentReady
     * sets it back to true.
     */
    private boolean agreed = true;

    /**
     * Id taken from the error-report response and appended to the help page URL; it is only
     * replaced when a response carries an "id" key.
     */
    private String helpId = "";

    //mvp
    private AccountRegisterContract.Presenter presenter;

    @Override
    public Object release() {
        // Stops the presenter before the base release; see releaseView.
        return releaseView();
    }

    /**
     * The view builds its own presenter and passes itself in; setPresenter can replace it
     * afterwards.
     */
    public AccountRegisterView(Activity activity, PageManager pageManager) {
        super(activity, pageManager);
        setPresenter(new AccountBindPresenter(this));
    }

    public void setPresenter(AccountRegisterContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Each widget is looked up by resource name at runtime; onContentReady uses these fields, so
     * they must be set before it runs.
     */
    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayout("rsdk_user_register_account_layout", activity), null);
        backButton = (ImageButton) contentView.findViewById(ResourceUtil.getId("rsdk_user_ra_back_ibtn", activity));
        clearNameButton = (ImageButton) contentView.findViewById(ResourceUtil.getId("rsdk_user_ra_name_close_ibtn", activity));
        togglePwdButton = (ImageButton) contentView.findViewById(ResourceUtil.getId("rsdk_user_ra_pwd_see_pwd_ibtn", activity));
        agreeToggleButton = (ImageButton) contentView.findViewById(ResourceUtil.getId("rsdk_user_ra_agree_ibtn", activity));
        nameInput = (EditText) contentView.findViewById(ResourceUtil.getId("rsdk_user_ra_name_et", activity));
        pwdInput = (EditText) contentView.findViewById(ResourceUtil.getId("rsdk_user_ra_pwd_et", activity));
        registerButton = (Button) contentView.findViewById(ResourceUtil.getId("rsdk_user_ra_register_btn", activity));
        phoneRegisterButton = (Button) contentView.findViewById(ResourceUtil.getId("rsdk_user_pa_register_btn", activity));
        agreeLinkButton = (Button) contentView.findViewById(ResourceUtil.getId("rsdk_user_ra_agree_btn", activity));
        helpImage = (ImageView) contentView.findViewById(ResourceUtil.getId("rsdk_user_need_help", activity));
        nameImage = (ImageView) contentView.findViewById(ResourceUtil.getId("rsdk_user_ra_name_img", activity));
        pwdImage = (ImageView) contentView.findViewById(ResourceUtil.getId("rsdk_user_ra_pwd_img", activity));
        return contentView;
    }

    /**
     * Runs the setup again each time content is ready, so both inputs are emptied and both toggles
     * are reset instead of keeping earlier values.
     */
    @Override
    protected void onContentReady() {
        presenter.start();//初始化
        helpImage.setVisibility(View.GONE);
        // The name field takes text of the URI variation.
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        nameInput.getText().clear();//清除name
        pwdInput.getText().clear();//清除pwd
        nameInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);//不显示全屏输入界面
        pwdInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // Resetting the flag here keeps it in step with the visible-password input type set just
        // below.
        pwdVisible = true;
        agreed = true;
        pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);//显示密码
        togglePwdButton.setImageResource(ResourceUtil.getDrawable("rsdk_user_eyes_open", activity));

        //返回按钮
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogController.showPage("login");
            }
        });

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
        pwdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    pwdImage.setImageResource(ResourceUtil.getDrawable("rsdk_user_pwd_select", activity));
                } else {
                    pwdImage.setImageResource(ResourceUtil.getDrawable("rsdk_user_pwd", activity));
                }
            }
        });

        //帮助
        helpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                // helpId is empty until loadHelpUrl's report call succeeds; the help icon only
                // becomes visible after that, so normally a filled id is used.
                i.putExtra("webUrl", RequestParams.buildUrlWithId(activity, WebPageConfig.errorPageUrl, helpId));
                i.setClass(activity, CommonWebActivity.class);
                activity.startActivity(i);
            }
        });

        //切换显示密码
        togglePwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips pwdVisible, then chooses the input type and eye icon from the new value,
                // so a hidden password shows dots and a closed eye.
                if (pwdVisible) {
                    pwdVisible = false;
                } else {
                    pwdVisible = true;
                }
                if (!pwdVisible) {
                    pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//隐藏密码
                    togglePwdButton.setImageResource(ResourceUtil.getDrawable("rsdk_user_eyes_close", activity));
                } else {
                    pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);//显示密码
                    togglePwdButton.setImageResource(ResourceUtil.getDrawable("rsdk_user_eyes_open", activity));
                }
                // Changing the input type can move the cursor, so it is put back after the last
                // character for further typing.
                pwdInput.setSelection(pwdInput.getText().length());//设置光标到末尾
            }
        });
        //初始化显示是否同意协议
        if (agreed) {
            agreeToggleButton.setImageResource(ResourceUtil.getDrawable("rsdk_user_agree_confirm_status", activity));
        } else {
            agreeToggleButton.setImageResource(ResourceUtil.getDrawable("rsdk_user_no_agree_status", activity));
        }
        //切换是否同意
        agreeToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreed) {
                    agreed = false;
                    agreeToggleButton.setImageResource(ResourceUtil.getDrawable("rsdk_user_no_agree_status", activity));
                } else {
                    agreed = true;
                    agreeToggleButton.setImageResource(ResourceUtil.getDrawable("rsdk_user_agree_confirm_status", activity));
                }
            }
        });

        //用户协议
        agreeLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到协议页面
                UserAgreementView.returnTarget = "account";
                dialogController.showPage("agreement");
            }
        });
        //手机号码注册
        phoneRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到手机注册
                Tracker.trackSDKNodeLog(activity, "reg_account_button_phone");
                dialogController.reloadPage("phone");
            }
        });

        //清除nameInput中输入的文字
        clearNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameInput.getText().clear();
            }
        });
        //立即注册
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed, so a name of "   " counts as empty; checks run name,
                // then password, then agreement, and the first failure shows a toast and sends
                // nothing.
                String name = nameInput.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    showErrorToast("请输入用户名！");
                    return;
                }

                String pwd = pwdInput.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    showErrorToast("请输入密码！");
                    return;
                }

                if (!agreed) {
                    showErrorToast("请同意云帆用户协议！");
                    return;
                }
                Tracker.trackSDKNodeLog(activity, "reg_account_button_submit");
                // The request is sent before loading is shown; in this page fillName is the
                // callback that hides it.
                presenter.requestAccountBind(name, pwd);
                showLoading();
            }
        });
        // Asks the presenter for data; the loading shown here stays up until fillName calls
        // hideLoading.
        presenter.refresh();
        showLoading();
    }

    /**
     * Puts the cursor after the name, hides loading, then fills the password from IniReader; if
     * reading fails, the stack trace is printed and the password field keeps its current text.
     */
    @Override
    public void fillName(String userName) {
        //设置用户名
        nameInput.setText(userName);
        //设置光标到末尾
        nameInput.setSelection(nameInput.getText().length());
        //隐藏loading
        hideLoading();
        //填充密码
        try {
            pwdInput.setText(IniReader.readSavedPassword(activity));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Shows the message as a toast only, whereas showError goes through the base class.
     */
    @Override
    public void showError2(String str) {
        showErrorToast(str);
    }

    /**
     * Acts only while the help icon is GONE, so once a report has succeeded and the icon is
     * visible, later calls send no further reports.
     */
    @Override
    public void loadHelpUrl(String errorUserId) {
        //显示帮助按钮
        if (View.GONE == helpImage.getVisibility()) {
            // The report result drives the help icon: on a business error nothing is done, the
            // icon stays hidden, and a later call will try again.
            Tracker.trackSDKReportError(activity, new JsonHttpCallback() {
                @Override
                public void onBusinessSuccess(ApiResponse result) {
                    // The icon is shown on code 200 even if the body is empty or not valid JSON;
                    // helpId then keeps its previous value.
                    if (200 == result.code) {
                        if (!TextUtils.isEmpty(result.data)) {
                            try {
                                JSONObject json = new JSONObject(result.data);
                                // The id is taken only when the key is present; otherwise helpId
                                // keeps its earlier value.
                                if (json.has("id")) {
                                    helpId = json.getString("id");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        helpImage.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onBusinessError(int code, String msg) {

                }
            });
        }
    }

    /**
     * Stops the presenter first, then releases through the base class and casts the result back to
     * this type.
     */
    public AccountRegisterView releaseView() {
        presenter.stop();
        return (AccountRegisterView) super.release();
    }


    /**
     * The submit-done node is logged after the base class has closed the dialog.
     */
    @Override
    public void closeDialog() {
        super.closeDialog();
        Tracker.trackSDKNodeLog(activity, "reg_account_button_submit_done");
    }

    @Override
    public void showError(String errorMsg) {
        super.showError(errorMsg);

    }
}
