/*
 * Runs the main sign-in screen: name and password fields, a saved-account popup, guest login, QQ
 * and WeChat authorization through the Umeng share API, and links to password recovery and
 * registration. When accounts are stored, the first one pre-fills both fields, and the autoFilled
 * and passwordAutoFilled flags mark the password as filled in by the panel. The text watchers and
 * the eye button use these flags to wipe such a password once the user edits either field. Each
 * login action calls the presenter and then showLoading; the presenter is started in
 * onContentReady and stopped in releaseView.
 */
package com.dalterio.module.account.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.orhanobut.logger.Logger;
import com.dalterio.framework.config.WebPageConfig;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonHttpCallback;
import com.dalterio.framework.http.RequestParams;
import com.dalterio.framework.util.DisplayUtil;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.util.StringUtil;
import com.dalterio.framework.util.ToastUtil;
import com.dalterio.module.login.AccountPopupWindow;
import com.dalterio.module.login.PageManager;
import com.dalterio.module.account.contract.login.LoginPresenter;
import com.dalterio.module.account.contract.login.LoginView;
import com.dalterio.module.api.AccountStore;
import com.dalterio.module.account.model.AccountInfo;
import com.dalterio.module.account.presenter.LoginPresenterImpl;
import com.dalterio.module.userview.UserBaseView;
import com.dalterio.module.common.CommonWebActivity;
import com.dalterio.module.track.Tracker;
import com.dalterio.msdk.model.MUmengConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * 功能: 登录面板
 * 详情: 登录界面
 * </pre>
 */
public class LoginPanel extends UserBaseView implements LoginView {

    /***************************视图引用*****************************/
    private ImageButton accountListButton;
    private Button qqButton;
    private Button wechatButton;
    private Button visitorButton;
    private ImageButton eyeButton;
    private ImageButton clearButton;
    private Button loginButton;
    private Button findPasswordButton;
    private Button registerButton;
    private EditText userNameEdit;
    private EditText passwordEdit;
    private View userNameLine;
    private ImageView normalPeopleImage;
    private ImageView needHelpImage;
    private ImageView lockImage;

    private AccountPopupWindow accountPopup;
    /**
     * True while the password is shown as plain text; the eye button toggles it, and every path
     * that re-masks the field resets it to false.
     */
    private boolean passwordVisible;
    /**
     * Set together with passwordAutoFilled when a stored account fills the fields; both must be
     * true for the user-name watcher and the eye button to clear the password.
     */
    private boolean autoFilled;
    /**
     * Also cleared by the password watcher on the first user edit of a filled password, which is
     * what makes that edit wipe the field.
     */
    private boolean passwordAutoFilled;
    /**
     * This is static, so it is shared across instances. It is "7" or "4" after a QQ or WeChat
     * authorization completes, and releaseView() sets it to null.
     */
    public static String loginType = "";
    private LoginPresenter presenter;
    private ArrayList<AccountInfo> accounts;
    /**
     * Id fetched in loadHelpId and attached to the help page URL; it keeps its initial value until
     * a successful response carries an id.
     */
    private String helpId = "";

    /**
     * Builds the default presenter with this panel as its view; setPresenter replaces it, and
     * start and stop act on whichever presenter is set at that moment.
     */
    public LoginPanel(Activity activity, PageManager manager) {
        super(activity, manager);
        setPresenter(new LoginPresenterImpl(this));
    }

    /**
     * 设置 presenter 对象
     *
     * @param presenter 登录逻辑对象
     **/
    public void setPresenter(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createContentView() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View layoutView = inflater.inflate(ResourceUtil.getLayoutId("rsdk_user_login_layout", activity), null);
        accountListButton = (ImageButton) layoutView.findViewById(ResourceUtil.getId("rsdk_user_login_extends_ibtn", activity));
        clearButton = (ImageButton) layoutView.findViewById(ResourceUtil.getId("rsdk_user_name_clear_btn", activity));
        eyeButton = (ImageButton) layoutView.findViewById(ResourceUtil.getId("rsdk_user_login_eyes_ibtn", activity));
        loginButton = (Button) layoutView.findViewById(ResourceUtil.getId("rsdk_user_login_login_btn", activity));
        qqButton = (Button) layoutView.findViewById(ResourceUtil.getId("rsdk_user_login_qq_btn", activity));
        wechatButton = (Button) layoutView.findViewById(ResourceUtil.getId("rsdk_user_login_wechat_btn", activity));
        visitorButton = (Button) layoutView.findViewById(ResourceUtil.getId("rsdk_user_login_visitor_btn", activity));
        findPasswordButton = (Button) layoutView.findViewById(ResourceUtil.getId("rsdk_user_find_pwd_btn", activity));
        registerButton = (Button) layoutView.findViewById(ResourceUtil.getId("rsdk_user_login_registr_btn", activity));
        userNameEdit = (EditText) layoutView.findViewById(ResourceUtil.getId("rsdk_user_login_user_name_et", activity));
        passwordEdit = (EditText) layoutView.findViewById(ResourceUtil.getId("rsdk_user_login_user_pwd_et", activity));
        userNameLine = layoutView.findViewById(ResourceUtil.getId("rsdk_user_login_user_name_line", activity));
        normalPeopleImage = (ImageView) layoutView.findViewById(ResourceUtil.getId("rsdk_user_login_normal_people_img", activity));
        needHelpImage = (ImageView) layoutView.findViewById(ResourceUtil.getId("rsdk_user_need_help", activity));
        lockImage = (ImageView) layoutView.findViewById(ResourceUtil.getId("rsdk_user_login_lock_img", activity));
        return layoutView;
    }

    @Override
    protected void onContentReady() {
        presenter.start();

        // URI-style input for the name. IME_FLAG_NO_EXTRACT_UI keeps the keyboard from switching
        // to its full-screen editor, so the panel stays visible while typing.
        userNameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        userNameEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        passwordEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // The help icon stays hidden until loadHelpId gets a successful answer.
        needHelpImage.setVisibility(View.GONE);

        // The clear and eye buttons start hidden; the focus listeners below show them only while
        // their field has focus.
        clearButton.setVisibility(View.GONE);
        eyeButton.setVisibility(View.GONE);

        // The fields are filled before the text watchers are added further down, so this initial
        // fill does not pass through them.
        accounts = AccountStore.getAccounts(activity);
        if (accounts != null && !accounts.isEmpty()) {
            autoFilled = true;
            passwordAutoFilled = true;
            userNameEdit.setText(accounts.get(0).getUserName());
            passwordEdit.setText(accounts.get(0).getPassword());
            userNameEdit.setSelection(userNameEdit.getText().length());
            accountListButton.setVisibility(View.VISIBLE);
            accountListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes the soft keyboard before the popup opens.
                    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(accountListButton.getWindowToken(), 0);
                    accountPopup = new AccountPopupWindow(activity, userNameLine.getWidth(), accounts,
                            false, new AccountPopupWindow.AccountPopupListener() {
                        @Override
                        public void onAccountSelected(AccountInfo account) {
                            // Setting the name runs the user-name watcher with start 0. The
                            // watcher finds the matching account and fills and masks its password,
                            // so the password is not set here.
                            userNameEdit.setText(account.getUserName());
                            // The watcher has just shown the clear button; it is hidden again
                            // here.
                            clearButton.setVisibility(View.GONE);
                            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            eyeButton.setImageResource(ResourceUtil.getDrawableId("rsdk_user_eyes_close", activity));
                            passwordVisible = false;
                            // Moving focus to the login button takes it off the name field, which
                            // also runs that field's lost-focus branch.
                            loginButton.setFocusable(true);
                            loginButton.setFocusableInTouchMode(true);
                            loginButton.requestFocus();
                        }

                        @Override
                        public void onDismissed() {
                            // Checks the store rather than the local list, since removals in the
                            // popup may have emptied it; with nothing left, the list button and
                            // both fields are cleared.
                            if (AccountStore.getAccounts(activity) == null || AccountStore.getAccounts(activity).isEmpty()) {
                                accountListButton.setVisibility(View.GONE);
                                userNameEdit.getText().clear();
                                passwordEdit.getText().clear();
                            }
                        }

                        @Override
                        public void onAccountRemoved(AccountInfo account) {
                            // The name change fills the password through the watcher when it
                            // matches a stored account; the password is then set explicitly and
                            // both cursors are moved to the end.
                            userNameEdit.setText(account.getUserName());
                            userNameEdit.setSelection(userNameEdit.getText().length());

                            passwordEdit.setText(account.getPassword());
                            passwordEdit.setSelection(passwordEdit.getText().length());
                        }
                    });
                    accountPopup.show(userNameLine, DisplayUtil.dip2px(activity, 15.0F), 0);
                }
            });
        } else {
            userNameEdit.getText().clear();
            passwordEdit.getText().clear();
            accountListButton.setVisibility(View.GONE);
        }

        userNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // 输入框文本空时，不显示清除按钮
                if (charSequence.length() == 0) {
                    clearButton.setVisibility(View.GONE);
                    return;
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    // Example with stored names alice and bob, and alice filled in: typing x at
                    // the end gives alicex with start 5. Alice does not match and start is not 0,
                    // so the password is cleared and both flags drop. Bob then changes nothing,
                    // because the flags are already false.
                    if (accounts != null) {
                        // 匹配用户名，自动填充密码框
                        for (AccountInfo account : accounts) {
                            // An exact match fills and masks that account's password and marks it
                            // filled; returning stops the loop so later accounts cannot clear it
                            // again.
                            if (TextUtils.equals(charSequence, account.getUserName())) {
                                passwordEdit.setText(account.getPassword());
                                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                eyeButton.setImageResource(ResourceUtil.getDrawableId("rsdk_user_eyes_close", activity));
                                passwordVisible = false;
                                autoFilled = true;
                                passwordAutoFilled = true;
                                return;
                            } else if (start == 0) {
                                continue;
                            } else if (autoFilled && passwordAutoFilled) {
                                // 用户名变化，清空密码
                                passwordEdit.setText("");
                                autoFilled = false;
                                passwordAutoFilled = false;
                            }
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // setText calls arrive here with start 0, including the nested setText below and
                // the fills made by the name watcher, so they never trigger a wipe.
                if (start == 0) {
                    return;
                } else {
                    // Any user edit away from index 0 on a filled password empties the whole field
                    // and ends the filled state. Examples are typing after the last character or
                    // deleting it in a six-character password, which give start 6 or 5.
                    if (passwordAutoFilled) {
                        passwordAutoFilled = false;
                        passwordEdit.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        userNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The clear button appears on focus only if the field has text; losing focus
                // always hides it.
                if (hasFocus) {
                    if (!TextUtils.isEmpty(userNameEdit.getText())) {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                    normalPeopleImage.setImageResource(ResourceUtil.getDrawableId("rsdk_user_people_select", activity));
                } else {
                    clearButton.setVisibility(View.GONE);
                    normalPeopleImage.setImageResource(ResourceUtil.getDrawableId("rsdk_user_people", activity));
                }
            }
        });

        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    eyeButton.setVisibility(View.VISIBLE);
                    lockImage.setImageResource(ResourceUtil.getDrawableId("rsdk_user_pwd_select", activity));
                } else {
                    eyeButton.setVisibility(View.GONE);
                    lockImage.setImageResource(ResourceUtil.getDrawableId("rsdk_user_pwd", activity));
                }
            }
        });

        needHelpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Passes the help page URL, built with the current helpId, as the webUrl extra.
                intent.putExtra("webUrl", RequestParams.buildUrlWithId(activity, WebPageConfig.errorPageUrl, helpId));
                intent.setClass(activity, CommonWebActivity.class);
                activity.startActivity(intent);
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the name runs its watcher with empty text, which hides this clear
                // button. The flags are reset afterwards so a later edit cannot wipe a password
                // the user typed.
                passwordEdit.getText().clear();
                userNameEdit.getText().clear();
                userNameEdit.setFocusable(true);
                userNameEdit.setFocusableInTouchMode(true);
                userNameEdit.requestFocus();

                autoFilled = false;
                passwordAutoFilled = false;
            }
        });

        eyeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordVisible = !passwordVisible;
                if (passwordVisible) {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    eyeButton.setImageResource(ResourceUtil.getDrawableId("rsdk_user_eyes_open", activity));
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    eyeButton.setImageResource(ResourceUtil.getDrawableId("rsdk_user_eyes_close", activity));
                }

                // Toggling while the password is still the filled one empties the field, so this
                // button does not show a filled password as plain text; the flags are left as they
                // are.
                if (autoFilled && passwordAutoFilled) {
                    passwordEdit.setText("");
                }
                // Keeps the cursor at the end after the input type change.
                passwordEdit.setSelection(passwordEdit.getText().length());
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values are trimmed and handed to the presenter with no check here.
                String userName = userNameEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();
                Tracker.trackSDKNodeLog(activity, "login_button_submit");
                presenter.submitPasswordLogin(userName, password);
                showLoading();
            }
        });

        // The QQ and WeChat buttons are shown only when the static MUmengConfig flags allow it; a
        // hidden button gets no click listener.
        if (MUmengConfig.isShowQQ) {
            qqButton.setVisibility(View.VISIBLE);
            qqButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Requests the QQ profile; the result arrives in authListener.
                    UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.QQ, authListener);
                    Tracker.trackSDKNodeLog(activity, "login_button_qq");
                }
            });
        } else {
            qqButton.setVisibility(View.GONE);
        }

        if (MUmengConfig.isShowWX) {
            wechatButton.setVisibility(View.VISIBLE);
            wechatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, authListener);
                    Tracker.trackSDKNodeLog(activity, "login_button_weixin");
                }
            });
        } else {
            wechatButton.setVisibility(View.GONE);
        }

        visitorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.trackSDKNodeLog(activity, "login_button_oneclick");
                presenter.guestLogin();
                showLoading();
            }
        });

        findPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.trackSDKNodeLog(activity, "login_button_forget");
                // Navigation goes through the dialog controller by page key: pwdMain for recovery
                // here, phone for registration below.
                dialogController.reloadPage("pwdMain");
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.trackSDKNodeLog(activity, "login_button_reg");
                dialogController.reloadPage("phone");
            }
        });
    }

    /**
     * Resets the shared loginType and stops the presenter before the base release; release()
     * delegates here so both entry points do this.
     */
    public LoginPanel releaseView() {
        loginType = null;
        presenter.stop();
        return (LoginPanel) super.release();
    }

    @Override
    public Object release() {
        return releaseView();
    }

    /**
     * 第三方授权回调
     */
    private UMAuthListener authListener = new UMAuthListener() {
        /**
         * @desc 授权开始的回调
         * @param platform 平台名称
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
            // Loading is shown when authorization starts; every other callback hides it first.
            Logger.i(platform.toString() + "授权开始");
            showLoading();
        }

        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            hideLoading();
            // With null data nothing else happens after the indicator is hidden.
            if (data != null) {
                String openId = data.get("openid");
                String unionId = data.get("unionid");
                String userId = data.get("uid");
                String name = data.get("name");
                String gender = data.get("gender");
                String iconurl = data.get("iconurl");

                Logger.i(platform.toString() + "授权成功: openid:" + openId);
                Logger.i(platform.toString() + "授权成功: unionid:" + unionId);
                Logger.i(platform.toString() + "授权成功: uid:" + userId);
                Logger.i(platform.toString() + "授权成功: name:" + name);
                Logger.i(platform.toString() + "授权成功: gender:" + gender);
                Logger.i(platform.toString() + "授权成功: iconUrl:" + iconurl);
                // Profile fields are packed into a JSON string, with the name passed through
                // StringUtil.encode. On a JSONException the stack trace is printed, and whatever
                // was put so far is still sent.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("openid", openId);
                    obj.put("unionid", unionId);
                    obj.put("uid", userId);
                    obj.put("name", StringUtil.encode(name));
                    obj.put("gender", gender);
                    obj.put("iconurl", iconurl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only QQ and WeChat lead to a login, and any other platform does nothing. The
                // union id is the identifier and the JSON is the profile; the same code is stored
                // in loginType and passed to the presenter.
                if (SHARE_MEDIA.QQ == platform) {
                    loginType = "7";
                    presenter.thirdPartyLogin(unionId, obj.toString(), "7");
                } else if (SHARE_MEDIA.WEIXIN == platform) {
                    loginType = "4";
                    presenter.thirdPartyLogin(unionId, obj.toString(), "4");
                }

            }
        }

        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Logger.i("授权失败：" + t.getMessage());
            hideLoading();
            // The literal is the receiver of equals, so a null message takes the other branch.
            // Only that exact message shows a hint without logging in; any other failure falls
            // back to guest login.
            if ("错误码：2008 错误信息：没有安装应用".equals(t.getMessage())) {
                ToastUtil.show(activity.getApplicationContext(), "未安装该应用，请注册登录!");
            } else {
                ToastUtil.show(activity.getApplicationContext(), "第三方登录授权失败，使用游客登录");
                presenter.guestLogin();
                showLoading();
            }
        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Logger.i(platform.toString() + "授权取消");
            // A cancel only hides the indicator; no login is attempted.
            hideLoading();
        }
    };

    /**
     * 关闭当前对话框
     */
    @Override
    public void closeDialog() {
        super.closeDialog();
    }

    @Override
    public void showError(String errorStr) {
        super.showError(errorStr);
    }

    @Override
    public void loadHelpId(String helpId) {
        // 如果获取错误id成功 显示panel上的问号按钮
        if (View.GONE == needHelpImage.getVisibility()) {
            Tracker.trackSDKReportError(activity, new JsonHttpCallback() {
                @Override
                public void onBusinessSuccess(ApiResponse response) {
                    if (200 == response.code) {
                        if (!TextUtils.isEmpty(response.data)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.data);
                                if (jsonObject.has("id")) {
                                    // Qualified with LoginPanel.this because the parameter has the
                                    // same name. The icon is still shown when the data is empty or
                                    // has no id, in which case the earlier helpId is used.
                                    LoginPanel.this.helpId = jsonObject.getString("id");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        needHelpImage.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onBusinessError(int errorCode, String errorMsg) {

                }
            });
        }
    }

}
