/*
 * Drives a three-step password change: step 1 checks the current password, step 2 takes and
 * confirms a new one, and step 3 shows success. The presenter answers through onPasswordVerified,
 * which moves to step 2 and keeps the returned token in the static verifyToken, through
 * showSuccess, which moves to step 3, or through showError. Each step change sets step, calls
 * updateSteps to redraw the progress indicator, and shows exactly one of the verify, change and
 * success layouts. When the static pageFlag holds "Third", setupViews skips verification and opens
 * at step 2, consuming the flag.
 */
package com.dalterio.module.account.bind;

import android.content.res.Configuration;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.util.DensityUtil;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.account.contract.password.PasswordChangePresenter;
import com.dalterio.module.account.contract.password.PasswordChangeView;
import com.dalterio.module.floatball.AccountSafeController;
import com.dalterio.module.floatball.BasePage;
import com.dalterio.module.account.bridge.PasswordChangePresenterImpl;
import com.dalterio.module.webpay.base.BaseView;
import com.dalterio.module.login.UserManager;
import com.dalterio.module.track.Tracker;

public class PasswordChangePage extends BaseView implements PasswordChangeView {

    /**
     * Static, so it outlives this instance. It is set when verification succeeds, passed to
     * changePassword, and cleared on entry to step 1 and on success.
     */
    public static String verifyToken;
    /**
     * Read only by setupViews, where only the value "Third" has an effect. It is set back to null
     * when consumed and again in onResume.
     */
    public static String pageFlag;

    private PasswordChangePresenter presenter;

    private RelativeLayout backLayout;
    private TextView titleText;
    private TextView stepOneText;
    private TextView stepTwoText;
    private TextView stepThreeText;

    private LinearLayout stepOneLayout;
    private LinearLayout stepTwoLayout;
    private View stepOneLine;
    private View stepTwoLine;

    private TextView checkText;
    private TextView modifyText;
    private TextView successText;

    private LinearLayout verifyLayout;
    private EditText verifyEt;
    private Button verifyNextBtn;
    private ImageView verifyIcon;

    private LinearLayout changeLayout;
    private EditText newPwdEt;
    private EditText confirmPwdEt;
    private Button saveBtn;
    private ImageView newPwdIcon;
    private ImageView confirmPwdIcon;

    private LinearLayout successLayout;
    private Button confirmBtn;

    private LinearLayout processLayout;

    private ImageButton clearVerifyBtn;
    private ImageButton clearNewPwdBtn;
    private ImageButton clearConfirmBtn;

    /**
     * The current step, 1 to 3. It is assigned just before each updateSteps call.
     */
    private int step = 1;

    /**
     * Captured when save is tapped, so that showSuccess can hand the same value to UserManager
     * after the presenter confirms the change.
     */
    private String newPassword;

    public PasswordChangePage(BasePage host) {
        super(host);
        // The presenter gets this page as its view, so its results arrive in onPasswordVerified,
        // showSuccess and showError.
        this.setPresenter(new PasswordChangePresenterImpl(activity, this));
    }

    @Override
    public void setPresenter(PasswordChangePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createView() {
        // The layout and every widget id below are resolved from string names through
        // ResourceUtil, not compile-time constants.
        View pageView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_fw_pwd_change_layout", activity), null);
        backLayout = (RelativeLayout) pageView.findViewById(ResourceUtil.getId("rsdk_fw_header_back_rl", activity));
        titleText = (TextView) pageView.findViewById(ResourceUtil.getId("rsdk_fw_header_title_tv", activity));
        stepOneText = (TextView) pageView.findViewById(ResourceUtil.getId("rsdk_fw_pc_step_one_tap_tv", activity));
        stepTwoText = (TextView) pageView.findViewById(ResourceUtil.getId("rsdk_fw_pc_step_two_tap_tv", activity));
        stepThreeText = (TextView) pageView.findViewById(ResourceUtil.getId("rsdk_fw_pc_step_three_tap_tv", activity));

        stepOneLayout = (LinearLayout) pageView.findViewById(ResourceUtil.getId("rsdk_fw_pc_step_one_process_ll", activity));
        stepTwoLayout = (LinearLayout) pageView.findViewById(ResourceUtil.getId("rsdk_fw_pc_step_two_process_ll", activity));
        stepOneLine = pageView.findViewById(ResourceUtil.getId("rsdk_fw_pc_step_one_process_view", activity));
        stepTwoLine = pageView.findViewById(ResourceUtil.getId("rsdk_fw_pc_step_two_process_view", activity));

        checkText = (TextView) pageView.findViewById(ResourceUtil.getId("rsdk_fw_pc_check_tv", activity));
        modifyText = (TextView) pageView.findViewById(ResourceUtil.getId("rsdk_fw_pc_modify_tv", activity));
        successText = (TextView) pageView.findViewById(ResourceUtil.getId("rsdk_fw_pc_success_tv", activity));

        verifyLayout = (LinearLayout) pageView.findViewById(ResourceUtil.getId("rsdk_fw_pc_v_ll", activity));
        verifyEt = (EditText) pageView.findViewById(ResourceUtil.getId("rsdk_fw_pc_v_tv", activity));
        verifyNextBtn = (Button) pageView.findViewById(ResourceUtil.getId("rsdk_fw_pc_v_next_btn", activity));
        verifyIcon = (ImageView) pageView.findViewById(ResourceUtil.getId("rsdk_fw_pc_v_img", activity));

        changeLayout = (LinearLayout) pageView.findViewById(ResourceUtil.getId("rsdk_fw_cp_c_ll", activity));
        newPwdEt = (EditText) pageView.findViewById(ResourceUtil.getId("rsdk_fw_cp_c_p_et", activity));
        confirmPwdEt = (EditText) pageView.findViewById(ResourceUtil.getId("rsdk_fw_cp_c_pa_et", activity));
        saveBtn = (Button) pageView.findViewById(ResourceUtil.getId("rsdk_fw_cp_c_save_btn", activity));
        newPwdIcon = (ImageView) pageView.findViewById(ResourceUtil.getId("rsdk_fw_pc_c_p_img", activity));
        confirmPwdIcon = (ImageView) pageView.findViewById(ResourceUtil.getId("rsdk_fw_pc_c_pa_img", activity));

        successLayout = (LinearLayout) pageView.findViewById(ResourceUtil.getId("rsdk_fw_cp_s_ll", activity));
        confirmBtn = (Button) pageView.findViewById(ResourceUtil.getId("rsdk_fw_cp_s_confirm_btn", activity));

        processLayout = (LinearLayout) pageView.findViewById(ResourceUtil.getId("rsdk_fw_pc_process_ll", activity));

        clearVerifyBtn = (ImageButton) pageView.findViewById(ResourceUtil.getId("rsdk_fw_pc_v_clear_ibtn", activity));
        clearNewPwdBtn = (ImageButton) pageView.findViewById(ResourceUtil.getId("rsdk_fw_cp_c_p_clear_ibtn", activity));
        clearConfirmBtn = (ImageButton) pageView.findViewById(ResourceUtil.getId("rsdk_fw_cp_c_pa_clear_ibtn", activity));
        return pageView;
    }

    @Override
    protected void setupViews() {
        // The presenter starts before any listener is wired, and again in onResume.
        presenter.start();
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes false here, whereas the nickname page's back button passes true.
                host.handleBack(false);
            }
        });
        titleText.setText(ResourceUtil.getString("rsdk_fw_pwd_change", activity));

        // Opens directly at step 2 without verification. verifyToken is not touched in this
        // branch, so the later save sends whatever token is left in the static field, which may be
        // null.
        if ("Third".equals(pageFlag)) {
            pageFlag = null;
            step = 2;
            updateSteps(step);
            verifyLayout.setVisibility(View.GONE);
            successLayout.setVisibility(View.GONE);
            changeLayout.setVisibility(View.VISIBLE);
        } else {
            step = 1;
            updateSteps(step);
            // Entering at step 1 discards any token from an earlier verification.
            verifyToken = null;
            verifyLayout.setVisibility(View.VISIBLE);
            changeLayout.setVisibility(View.GONE);
            successLayout.setVisibility(View.GONE);
        }
        // All three inputs are emptied and their clear buttons hidden; each clear button reappears
        // only when its field gains focus.
        newPwdEt.getText().clear();
        confirmPwdEt.getText().clear();
        verifyEt.getText().clear();
        clearVerifyBtn.setVisibility(View.GONE);
        clearNewPwdBtn.setVisibility(View.GONE);
        clearConfirmBtn.setVisibility(View.GONE);

        clearVerifyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyEt.getText().clear();
            }
        });

        clearNewPwdBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                newPwdEt.getText().clear();
            }
        });

        clearConfirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPwdEt.getText().clear();
            }
        });

        // The password variation masks the typed characters. It is reapplied on every setup.
        verifyEt.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newPwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);


        // While the field has focus, the selected icon and the clear button are shown. The clear
        // button's visibility follows focus alone, even when the field is empty.
        verifyEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    verifyIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_pwd_select",activity));
                    clearVerifyBtn.setVisibility(View.VISIBLE);
                }else{
                    verifyIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_pwd",activity));
                    clearVerifyBtn.setVisibility(View.GONE);
                }
            }
        });

        // Same focus pattern as the verify field, for the new-password input.
        newPwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    newPwdIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_pwd_select",activity));
                    clearNewPwdBtn.setVisibility(View.VISIBLE);
                }else{
                    newPwdIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_pwd",activity));
                    clearNewPwdBtn.setVisibility(View.GONE);
                }
            }
        });

        // Same focus pattern again, for the confirmation input.
        confirmPwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    confirmPwdIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_pwd_select",activity));
                    clearConfirmBtn.setVisibility(View.VISIBLE);
                }else{
                    confirmPwdIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_pwd",activity));
                    clearConfirmBtn.setVisibility(View.GONE);
                }
            }
        });

        verifyNextBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a password typed as only spaces counts as empty and is not sent.
                String originPwd = verifyEt.getText().toString().trim();
                if (TextUtils.isEmpty(originPwd)) {
                    showToast("\u8bf7\u8f93\u5165\u5f53\u524d\u8d26\u53f7\u5bc6\u7801\uff01");
                } else {
                    Tracker.trackSDKNodeLog(activity, "account_pw_button_next");
                    // The outcome arrives asynchronously in onPasswordVerified or showError; the
                    // loading indicator is shown after the request is issued.
                    presenter.verifyPassword(originPwd);
                    showLoading();
                }
            }
        });
        saveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed before they are compared, so "abc " and "abc" match. The
                // trimmed value is what gets saved.
                String password = newPwdEt.getText().toString().trim();
                String confirmPwd = confirmPwdEt.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    showToast("\u8bf7\u8f93\u5165\u60a8\u7684\u65b0\u5bc6\u7801\uff01");
                } else if (TextUtils.isEmpty(confirmPwd)) {
                    showToast("\u8bf7\u518d\u6b21\u786e\u8ba4\u60a8\u7684\u5bc6\u7801\uff01");
                } else {
                    // String.equals is case-sensitive, so "Abc" and "abc" are rejected as
                    // different.
                    if (password.equals(confirmPwd)) {
                        Tracker.trackSDKNodeLog(activity, "account_pw_button_save");
                        // Stored before the request so that showSuccess can read it later.
                        newPassword = password;
                        // Sends the token from step 1. It is null if the page was entered through
                        // "Third" with no earlier verification.
                        presenter.changePassword(password, verifyToken);
                        showLoading();
                    } else {
                        showToast("\u4e24\u6b21\u8f93\u5165\u7684\u5bc6\u7801\u4e0d\u4e00\u81f4\uff01");
                    }
                }
            }
        });
        confirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes the host is an AccountSafeController and throws
                // ClassCastException otherwise. Every page on its stack is popped before
                // "user_main" is shown.
                if(((AccountSafeController)host).pageStack != null){
                    while(!((AccountSafeController)host).pageStack.empty()){
                        ((AccountSafeController)host).pageStack.pop();
                    }
                }
                ((AccountSafeController)host).showPage("user_main");
            }
        });

    }

    @Override
    public void onPasswordVerified(String token, String message) {
        Tracker.trackSDKNodeLog(activity, "account_pw_change_index");
        // Stored in the static field so the save at step 2 can send it.
        verifyToken = token;
        step = 2;
        updateSteps(step);
        verifyLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.GONE);
        changeLayout.setVisibility(View.VISIBLE);
        showToast(message);
    }

    @Override
    public void showSuccess(String message) {
        Tracker.trackSDKNodeLog(activity, "account_pw_done");
        // The token is cleared once the change succeeds, so it cannot be reused.
        verifyToken = null;
        step = 3;
        updateSteps(step);

        // The header back control is hidden at step 3. updateSteps does not restore it; only the
        // next setupViews makes it visible again.
        backLayout.setVisibility(View.GONE);

        verifyLayout.setVisibility(View.GONE);
        changeLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
        // Updates the locally stored password with the value captured when save was tapped.
        UserManager.getInstance().updatePassword(newPassword);
        showToast(message);
    }

    @Override
    public void showError(String error) {
        showToast(error);
    }

    @Override
    public void onResume() {
        // pageFlag is reset here, so a resumed page never carries a "Third" entry request; the
        // verifyToken of step 2 is kept for its save.
        pageFlag=null;
        presenter.start();
    }

    // Highlights the current step indicator and enlarges it relative to the others.
    private void updateSteps(int step) {
        // Sizes depend on orientation: in portrait the current step is 23 dp and the others 18 dp,
        // and in landscape 16 dp and 13 dp. dip2px converts these to pixels.
        boolean isPortrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        int lgWH = 0;
        int mdWH = 0;
        if (isPortrait) {
            mdWH = DensityUtil.dip2px(activity, 18);
            lgWH = DensityUtil.dip2px(activity, 23);
        } else {
            mdWH = DensityUtil.dip2px(activity, 13);
            lgWH = DensityUtil.dip2px(activity, 16);
        }
        // Example for step 2: step one gets the select background at medium size, step two the
        // select background at large size, and step three the normal background at medium size.
        // The first two labels take the highlight color and the third stays grey. A step outside 1
        // to 3 changes nothing but still requests a layout.
        if (step == 1) {
            //step 1
            stepOneText.setBackgroundResource(ResourceUtil.getDrawableId("rsdk_fw_as_process_select_bg", activity));
            // The existing LayoutParams objects are changed in place, which does not trigger a new
            // layout by itself. The requestLayout call at the end applies these sizes.
            ViewGroup.LayoutParams onelp = stepOneText.getLayoutParams();
            onelp.height = lgWH;
            onelp.width = lgWH;

            stepTwoText.setBackgroundResource(ResourceUtil.getDrawableId("rsdk_fw_as_process_normal_bg", activity));
            ViewGroup.LayoutParams twolp = stepTwoText.getLayoutParams();
            twolp.height = mdWH;
            twolp.width = mdWH;

            stepThreeText.setBackgroundResource(ResourceUtil.getDrawableId("rsdk_fw_as_process_normal_bg", activity));
            ViewGroup.LayoutParams threelp = stepThreeText.getLayoutParams();
            threelp.height = mdWH;
            threelp.width = mdWH;

            checkText.setTextColor(Color.parseColor("#D61318"));
            modifyText.setTextColor(Color.parseColor("#999999"));
            successText.setTextColor(Color.parseColor("#999999"));

            // At step 1 stepOneLayout is shown and stepOneLine hidden; from step 2 on the two
            // swap. The same swap happens for stepTwoLayout and stepTwoLine at step 3.
            stepOneLayout.setVisibility(View.VISIBLE);
            stepOneLine.setVisibility(View.GONE);

            stepTwoLayout.setVisibility(View.GONE);
            stepTwoLine.setVisibility(View.GONE);


        } else if (step == 2) {
            //step 2
            stepOneText.setBackgroundResource(ResourceUtil.getDrawableId("rsdk_fw_as_process_select_bg", activity));
            ViewGroup.LayoutParams onelp = stepOneText.getLayoutParams();
            onelp.height = mdWH;
            onelp.width = mdWH;

            stepTwoText.setBackgroundResource(ResourceUtil.getDrawableId("rsdk_fw_as_process_select_bg", activity));
            ViewGroup.LayoutParams twolp = stepTwoText.getLayoutParams();
            twolp.height = lgWH;
            twolp.width = lgWH;

            stepThreeText.setBackgroundResource(ResourceUtil.getDrawableId("rsdk_fw_as_process_normal_bg", activity));
            ViewGroup.LayoutParams threelp = stepThreeText.getLayoutParams();
            threelp.height = mdWH;
            threelp.width = mdWH;

            checkText.setTextColor(Color.parseColor("#D61318"));
            modifyText.setTextColor(Color.parseColor("#D61318"));
            successText.setTextColor(Color.parseColor("#999999"));

            stepOneLayout.setVisibility(View.GONE);
            stepOneLine.setVisibility(View.VISIBLE);

            stepTwoLayout.setVisibility(View.VISIBLE);
            stepTwoLine.setVisibility(View.GONE);

        } else if (step == 3) {
            //step 3
            stepOneText.setBackgroundResource(ResourceUtil.getDrawableId("rsdk_fw_as_process_select_bg", activity));
            ViewGroup.LayoutParams onelp = stepOneText.getLayoutParams();
            onelp.height = mdWH;
            onelp.width = mdWH;

            stepTwoText.setBackgroundResource(ResourceUtil.getDrawableId("rsdk_fw_as_process_select_bg", activity));
            ViewGroup.LayoutParams twolp = stepTwoText.getLayoutParams();
            twolp.height = mdWH;
            twolp.width = mdWH;

            stepThreeText.setBackgroundResource(ResourceUtil.getDrawableId("rsdk_fw_as_process_select_bg", activity));
            ViewGroup.LayoutParams threelp = stepThreeText.getLayoutParams();
            threelp.height = lgWH;
            threelp.width = lgWH;

            checkText.setTextColor(Color.parseColor("#D61318"));
            modifyText.setTextColor(Color.parseColor("#D61318"));
            successText.setTextColor(Color.parseColor("#D61318"));

            stepOneLayout.setVisibility(View.GONE);
            stepOneLine.setVisibility(View.VISIBLE);

            stepTwoLayout.setVisibility(View.GONE);
            stepTwoLine.setVisibility(View.VISIBLE);
        }
        // Needed because the size changes above only edited LayoutParams fields. Without this call
        // they may not be measured until some other layout pass.
        processLayout.requestLayout();
    }
}
