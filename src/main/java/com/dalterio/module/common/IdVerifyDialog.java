/*
 * Collects a name and an ID number, sends them for verification, and shows any field error the
 * server reports. onCreateView finds the views and sets the cancel rules from the mandatory flag.
 * setUiBeforeShow picks the title button and wires the focus, text and clear handlers for both
 * fields, plus the verify button, whose click trims and checks both values before calling
 * submitVerify. The server reply either ends the dialog, marks one field with an error bubble
 * sized to its text, or is shown as a toast.
 */
package com.dalterio.module.common;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonHttpCallback;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.util.ToastUtil;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.module.common.api.ActiveRequests;
import com.dalterio.module.ui.FloatBallManager;
import com.dalterio.module.login.UserManager;
import com.dalterio.module.api.AccountConfig;
import com.dalterio.module.track.Tracker;

public class IdVerifyDialog extends BaseDialog<IdVerifyDialog> {

    private RelativeLayout contentLayout;
    private ImageButton closeButton;
    private ImageButton switchAccountButton;
    private EditText nameInput;
    private ImageView nameIcon;
    private ImageButton nameClearButton;
    private ImageView nameErrorIcon;
    /**
     * Box around the name error text; its width is set to match nameErrorText when that error
     * shows.
     */
    private TextView nameErrorWrapper;
    private TextView nameErrorText;
    private EditText idInput;
    private ImageView idIcon;
    private ImageButton idClearButton;
    private ImageView idErrorIcon;
    private TextView idErrorWrapper;
    private TextView idErrorText;
    private Button verifyButton;
    /**
     * May be null; every call site checks it first.
     */
    private IdVerifyCallback callback;
    /**
     * When true, the back key can't cancel the dialog, and a switch-account button replaces the
     * close button, so from the dialog itself the exits are verifying or logging out.
     */
    private boolean mandatory = false; //是否强制验证

    /**
     * mandatory is read in both onCreateView and setUiBeforeShow, and it is fixed here at
     * construction.
     */
    public IdVerifyDialog(Context context, boolean mandatory, IdVerifyCallback callback) {
        super(context, true);
        this.mandatory = mandatory;
        this.callback = callback;
    }

    @Override
    public View onCreateView() {
        View dialogView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId("rsdk_common_id_verify_layout", mContext), null);

        contentLayout = (RelativeLayout) dialogView.findViewById(ResourceUtil.getViewId("rsdk_common_iv_content_rl", mContext));
        //标题栏
        closeButton = (ImageButton) dialogView.findViewById(ResourceUtil.getViewId("rsdk_common_iv_title_close", mContext));
        switchAccountButton = (ImageButton) dialogView.findViewById(ResourceUtil.getViewId("rsdk_common_iv_switch_account", mContext));
        //姓名输入
        nameInput = (EditText) dialogView.findViewById(ResourceUtil.getViewId("rsdk_common_vi_name_input_et", mContext));
        nameIcon = (ImageView) dialogView.findViewById(ResourceUtil.getViewId("rsdk_common_vi_name_icon_img", mContext));
        nameClearButton = (ImageButton) dialogView.findViewById(ResourceUtil.getViewId("rsdk_common_vi_name_clear_ibtn", mContext));
        nameErrorIcon = (ImageView) dialogView.findViewById(ResourceUtil.getViewId("rsdk_common_vi_name_error_img", mContext));
        nameErrorWrapper = (TextView) dialogView.findViewById(ResourceUtil.getViewId("rsdk_common_vi_name_error_wye_tv", mContext));
        nameErrorText = (TextView) dialogView.findViewById(ResourceUtil.getViewId("rsdk_common_vi_name_error_tv", mContext));
        //身份证号输入
        idInput = (EditText) dialogView.findViewById(ResourceUtil.getViewId("rsdk_common_vi_id_input_et", mContext));
        idIcon = (ImageView) dialogView.findViewById(ResourceUtil.getViewId("rsdk_common_vi_id_icon_img", mContext));
        idClearButton = (ImageButton) dialogView.findViewById(ResourceUtil.getViewId("rsdk_common_vi_id_clear_ibtn", mContext));
        idErrorIcon = (ImageView) dialogView.findViewById(ResourceUtil.getViewId("rsdk_common_vi_id_error_img", mContext));
        idErrorWrapper = (TextView) dialogView.findViewById(ResourceUtil.getViewId("rsdk_common_vi_id_error_wye_tv", mContext));
        idErrorText = (TextView) dialogView.findViewById(ResourceUtil.getViewId("rsdk_common_vi_id_error_tv", mContext));
        //马上认证
        verifyButton = (Button) dialogView.findViewById(ResourceUtil.getViewId("rsdk_common_vi_verify_now_btn", mContext));

        // Outside touches never cancel the dialog. The back key cancels it only when mandatory is
        // false.
        setCanceledOnTouchOutside(false);
        if (this.mandatory) {
            setCancelable(false); //设置全局是否可以点击返回键
        } else {
            setCancelable(true); //设置全局是否可以点击返回键
        }

        // Runs only on a cancel, such as the back key. A plain dismiss() does not fire an
        // OnCancelListener, which is why the close button and the success path call the callback
        // themselves.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onCancelled();
                }
            }
        });

        return dialogView;
    }

    @Override
    public void setUiBeforeShow() {
        // Exactly one of the two title buttons is visible, chosen by mandatory.
        if (this.mandatory) {
            switchAccountButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
            switchAccountButton.setVisibility(View.GONE);
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tracks the tap, then notifies the callback and closes the dialog.
                Tracker.trackSDKNodeLog(mContext, "ball_real_button_close");
                if (callback != null) {
                    callback.onCancelled();
                }
                IdVerifyDialog.this.dismiss();
            }
        });
        switchAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.trackSDKNodeLog(mContext, "ball_real_button_logout");
                // Dismiss comes before logout, so the dialog is gone when logout runs. This path
                // sends no callback.
                IdVerifyDialog.this.dismiss();
                UserManager.getInstance().logout();
            }
        });

        nameInput.setInputType(InputType.TYPE_CLASS_TEXT); //设置输入内容为字符
        // Empties any text left from an earlier showing. This happens before this call's watcher
        // is attached, so that watcher does not see the clear.
        nameInput.getText().clear();
        // Any focus change hides the error marks. The icon and clear button then follow focus:
        // highlighted icon and clear button while focused, plain icon and no clear button
        // otherwise.
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                nameErrorIcon.setVisibility(View.GONE);
                nameErrorWrapper.setVisibility(View.GONE);
                nameErrorText.setVisibility(View.GONE);

                if (hasFocus) {
                    nameIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_user_select", mContext));
                    nameClearButton.setVisibility(View.VISIBLE);
                } else {
                    nameIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_user", mContext));
                    nameClearButton.setVisibility(View.GONE);
                }
            }
        });
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is enabled only while both fields hold at least one character.
                // Lengths are not trimmed, so a name of two spaces enables it, and the click
                // handler then rejects that name after trimming.
                if (IdVerifyDialog.this.nameInput.getText().length() != 0 && IdVerifyDialog.this.idInput.getText().length() != 0) {
                    verifyButton.setEnabled(true);
                } else {
                    verifyButton.setEnabled(false);
                }

                // Typing swaps any error mark back to the clear button, even when the field has no
                // focus.
                nameClearButton.setVisibility(View.VISIBLE);
                nameErrorIcon.setVisibility(View.GONE);
                nameErrorWrapper.setVisibility(View.GONE);
                nameErrorText.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Starting state: no clear button and no error marks until focus or typing shows them.
        nameClearButton.setVisibility(View.GONE);
        nameErrorIcon.setVisibility(View.GONE);
        nameErrorWrapper.setVisibility(View.GONE);
        nameErrorText.setVisibility(View.GONE);
        nameClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing fires the text watcher, which disables the verify button and leaves the
                // clear button shown.
                nameInput.getText().clear();
                nameInput.requestFocus();
            }
        });
        // The error icon sits in the clear button's place. Tapping it clears the field, focuses it
        // and swaps the clear button back in.
        nameErrorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nameInput.getText().clear();
                nameInput.requestFocus();
                nameClearButton.setVisibility(View.VISIBLE);
                nameErrorIcon.setVisibility(View.GONE);
                nameErrorWrapper.setVisibility(View.GONE);
                nameErrorText.setVisibility(View.GONE);
            }
        });

        // Text class with the URI variation, for ID input.
        idInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        idInput.getText().clear();
        // Same focus rule as the name field, with the ID icons.
        idInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                idErrorIcon.setVisibility(View.GONE);
                idErrorWrapper.setVisibility(View.GONE);
                idErrorText.setVisibility(View.GONE);

                if (hasFocus) {
                    idIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_verify_id_select", mContext));
                    idClearButton.setVisibility(View.VISIBLE);
                } else {
                    idIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_verify_id", mContext));
                    idClearButton.setVisibility(View.GONE);
                }
            }
        });
        idInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both watchers test both fields, so an edit in either one can enable or disable
                // the button.
                if (IdVerifyDialog.this.nameInput.getText().length() != 0 && IdVerifyDialog.this.idInput.getText().length() != 0) {
                    verifyButton.setEnabled(true);
                } else {
                    verifyButton.setEnabled(false);
                }

                idClearButton.setVisibility(View.VISIBLE);
                idErrorIcon.setVisibility(View.GONE);
                idErrorWrapper.setVisibility(View.GONE);
                idErrorText.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        idClearButton.setVisibility(View.GONE);
        idErrorIcon.setVisibility(View.GONE);
        idErrorWrapper.setVisibility(View.GONE);
        idErrorText.setVisibility(View.GONE);
        idClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the name clear: the watcher then runs and the verify button is disabled.
                idInput.getText().clear();
                idInput.requestFocus();
            }
        });
        idErrorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                idInput.getText().clear();
                idInput.requestFocus();
                idClearButton.setVisibility(View.VISIBLE);
                idErrorIcon.setVisibility(View.GONE);
                idErrorWrapper.setVisibility(View.GONE);
                idErrorText.setVisibility(View.GONE);
            }
        });

        // Trims both values and stops at the first empty one with a toast, so the ID is checked
        // only after the name passes. Tracking and the request happen only when both values are
        // non-empty.
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = nameInput.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    showToast("请输入您的姓名！");
                    return;
                }
                String id = idInput.getText().toString().trim();
                if (TextUtils.isEmpty(id)) {
                    showToast("请输入您的身份证号！");
                    return;
                }
                Tracker.trackSDKNodeLog(mContext, "ball_real_button_submit");
                submitVerify(name, id);
            }
        });

        //横屏时软键盘不使用全屏编辑界面
        nameInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        idInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    }

    @Override
    public void show() {
        super.show();

        // Logged after super.show(), once for each show call.
        Tracker.trackSDKNodeLog(mContext, "ball_real_index");
    }

    /**
     * Sends the trimmed name and ID with the current AccountConfig.userName. Errors are routed by
     * matching the server's exact message text.
     */
    private void submitVerify(String name, String id) {
        // AccountConfig.userName is read when the request is built, so it is the value current at
        // the moment verify is tapped.
        ActiveRequests.submitRealName(mContext, AccountConfig.userName, name, id, new JsonHttpCallback() {
            @Override
            public void onBusinessSuccess(ApiResponse response) {
                // On success the order is: toast, track, close the side menu, notify the callback
                // through onCancelled, then dismiss.
                showToast("认证成功！");
                Tracker.trackSDKNodeLog(mContext, "ball_real_done");
                FloatBallManager.dismissSideMenu(); //关闭气泡提示框
                if (callback != null) {
                    callback.onCancelled();
                }
                IdVerifyDialog.this.dismiss();
            }

            @Override
            public void onBusinessError(int code, String msg) {
                // Only these two exact message strings are mapped to a field error. Any other
                // text, including other wordings of the same problem, goes to a toast unchanged.
                if ("真实姓名格式错误".equals(msg)) {
                    nameErrorText.setText("请输入正确的姓名");

                    // When the text is set, the text view may still be GONE and zero wide, so the
                    // sizing waits for a pre-draw pass. The listener copies the text width to the
                    // wrapper and makes the error views visible, which triggers a new layout. It
                    // removes itself once the width is non-zero. Example: on the first pass the
                    // width is 0 and the listener stays; on the next pass the width is 240, the
                    // wrapper is set to 240 and the listener is removed. Returning true lets each
                    // frame draw.
                    nameErrorText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            //输入提示消息框的宽度和错误提示文本一样
                            ViewGroup.LayoutParams layoutParams = nameErrorWrapper.getLayoutParams();
                            layoutParams.width = nameErrorText.getWidth();
                            nameErrorWrapper.setLayoutParams(layoutParams);

                            // The error icon takes the clear button's place.
                            nameClearButton.setVisibility(View.GONE);
                            nameErrorIcon.setVisibility(View.VISIBLE);
                            nameErrorWrapper.setVisibility(View.VISIBLE);
                            nameErrorText.setVisibility(View.VISIBLE);

                            if (nameErrorText.getWidth() != 0) {
                                nameErrorText.getViewTreeObserver().removeOnPreDrawListener(this);
                            }

                            return true;
                        }
                    });
                } else if ("身份证格式错误".equals(msg)) {
                    idErrorText.setText("请输入正确的身份证号码"); //给身份证号的错误提示消息设置文本内容

                    idErrorText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            //输入提示消息框的宽度和错误提示文本一样
                            ViewGroup.LayoutParams layoutParams = idErrorWrapper.getLayoutParams();
                            // This branch uses the measured width where the name branch uses
                            // getWidth. Removal still waits for getWidth to be non-zero.
                            layoutParams.width = idErrorText.getMeasuredWidth();
                            idErrorWrapper.setLayoutParams(layoutParams);

                            idClearButton.setVisibility(View.GONE);
                            idErrorIcon.setVisibility(View.VISIBLE);
                            idErrorWrapper.setVisibility(View.VISIBLE);
                            idErrorText.setVisibility(View.VISIBLE);

                            if (idErrorText.getWidth() != 0) {
                                idErrorText.getViewTreeObserver().removeOnPreDrawListener(this);
                            }

                            return true;
                        }
                    });
                } else {
                    // The message is shown as received; the error code is not consulted.
                    showToast(msg);
                }
            }
        });
    }

    /**
     * Every user-facing message in this dialog goes through ToastUtil with the dialog's context.
     */
    private void showToast(String msg) {
        ToastUtil.showToast(mContext, msg);
    }

    /**
     * One hook used by the close button, a back-key cancel and a successful verification. The
     * switch-account path does not call it.
     */
    public interface IdVerifyCallback {
        void onCancelled();
    }

}
