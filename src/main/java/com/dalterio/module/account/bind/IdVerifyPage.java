/*
 * Shows the real-name verification screen, either as an input form for name and ID number or, when
 * the presenter reports an existing record, as a summary of the stored name and ID. setupViews
 * wires the back, submit and clear buttons and the focus and text listeners, then asks the
 * presenter for the current record. The presenter answers through onRealNameLoaded,
 * onRealNameSubmitted or onRealNameFailed. Failure messages are matched by exact text to show an
 * error inline beside the name or ID field, and any other message becomes a toast. A successful
 * submit dismisses the panel and notifies UserManager.
 */
package com.dalterio.module.account.bind;

import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.account.bean.RealNameInfo;
import com.dalterio.module.account.bridge.RealNameBridge;
import com.dalterio.module.account.contract.realname.RealNamePresenter;
import com.dalterio.module.account.contract.realname.RealNameView;
import com.dalterio.module.floatball.BasePage;
import com.dalterio.module.webpay.base.BaseView;
import com.dalterio.module.login.UserManager;
import com.dalterio.module.track.Tracker;

/**
 * 实名认证界面
 */
public class IdVerifyPage extends BaseView implements RealNameView {

    private RelativeLayout backLayout;
    private TextView titleText;
    /**
     * Container of the input form; onRealNameLoaded shows either it or idSuccessLayout, never
     * both.
     */
    private RelativeLayout nameLayout;
    private EditText nameEdit;
    private ImageView nameIcon;
    /**
     * Summary container, filled from nameSummaryText and idSummaryText when a stored record is
     * found.
     */
    private LinearLayout idSuccessLayout;
    private TextView nameSummaryText;
    private TextView idSummaryText;
    private ImageButton nameClearButton;
    private EditText idEdit;
    private ImageView idIcon;
    private ImageButton idClearButton;
    private Button submitButton;

    /**
     * Per-field error group: icon, message and hint. The hint's width is matched to the message's
     * in onRealNameFailed, and any focus change, edit or icon tap hides all three.
     */
    private ImageView nameErrorIcon;
    private TextView nameErrorText;
    private TextView nameErrorHintText;

    private ImageView idErrorIcon;
    private TextView idErrorText;
    private TextView idErrorHintText;

    /**
     * Set in the constructor to a RealNameBridge bound to this view.
     */
    private RealNamePresenter presenter;

    public IdVerifyPage(BasePage host) {
        super(host);
        // The page creates its own bridge, so the presenter is set as soon as the object exists.
        setPresenter(new RealNameBridge(activity, this));
    }

    @Override
    public void setPresenter(RealNamePresenter presenter) {
        // Replaces the presenter; later submits and loads use whichever one was set last.
        this.presenter = presenter;
    }

    @Override
    protected View createView() {
        // The layout is inflated with no parent, and every id below is resolved by resource name
        // through ResourceUtil.
        View v = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_fw_id_verify_layout", activity), null);
        backLayout = (RelativeLayout) v.findViewById(ResourceUtil.getId("rsdk_fw_header_back_rl", activity));
        titleText = (TextView) v.findViewById(ResourceUtil.getId("rsdk_fw_header_title_tv", activity));

        nameLayout = (RelativeLayout) v.findViewById(ResourceUtil.getId("rsdk_fw_iv_v_rl", activity));
        idSuccessLayout = (LinearLayout) v.findViewById(ResourceUtil.getId("rsdk_fw_iv_s_ll", activity));
        nameEdit = (EditText) v.findViewById(ResourceUtil.getId("rsdk_fw_iv_name_et", activity));
        nameIcon = (ImageView) v.findViewById(ResourceUtil.getId("rsdk_fw_iv_name_img", activity));
        nameSummaryText = (TextView) v.findViewById(ResourceUtil.getId("rsdk_fw_iv_s_name_tv", activity));
        nameClearButton = (ImageButton) v.findViewById(ResourceUtil.getId("rsdk_fw_iv_name_clear_ibtn", activity));
        nameErrorIcon = (ImageView) v.findViewById(ResourceUtil.getId("rsdk_fw_iv_name_error_img", activity));
        nameErrorHintText = (TextView) v.findViewById(ResourceUtil.getId("rsdk_fw_iv_name_error_wye_tv", activity));
        nameErrorText = (TextView) v.findViewById(ResourceUtil.getId("rsdk_fw_iv_name_error_tv", activity));

        idEdit = (EditText) v.findViewById(ResourceUtil.getId("rsdk_fw_iv_id_et", activity));
        idIcon = (ImageView) v.findViewById(ResourceUtil.getId("rsdk_fw_iv_id_img", activity));
        idSummaryText = (TextView) v.findViewById(ResourceUtil.getId("rsdk_fw_iv_s_id_tv", activity));
        idClearButton = (ImageButton) v.findViewById(ResourceUtil.getId("rsdk_fw_iv_id_clear_ibtn", activity));
        idErrorIcon = (ImageView) v.findViewById(ResourceUtil.getId("rsdk_fw_iv_id_error_img", activity));
        idErrorHintText = (TextView) v.findViewById(ResourceUtil.getId("rsdk_fw_iv_id_error_wye_tv", activity));
        idErrorText = (TextView) v.findViewById(ResourceUtil.getId("rsdk_fw_iv_id_error_tv", activity));

        submitButton = (Button) v.findViewById(ResourceUtil.getId("rsdk_fw_iv_now_btn", activity));
        return v;
    }

    @Override
    protected void setupViews() {
        // The presenter is started before listeners are attached and before loadRealName
        // runs at the end.
        presenter.onStart();

        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is handed to the host page with true; this page does nothing else on back.
                host.handleBack(true);
            }
        });
        titleText.setText(ResourceUtil.getStringId("rsdk_fw_id_verify", activity));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed, so a value made only of spaces is rejected with a toast
                // before submitRealName is called.
                String name = nameEdit.getText().toString().trim();
                String id = idEdit.getText().toString().trim();
                // The name is checked first, so with both fields blank only the name toast
                // appears.
                if (TextUtils.isEmpty(name)) {
                    showToast("请输入您的姓名！");
                    return;
                }
                if (TextUtils.isEmpty(id)) {
                    showToast("请输入您的身份证号！");
                    return;
                }
                Tracker.trackSDKNodeLog(activity,"account_real_button");
                // The result comes back in onRealNameSubmitted or onRealNameFailed.
                presenter.submitRealName(name, id);
            }
        });

        //初始化组件
        nameLayout.setVisibility(View.VISIBLE);
        // The page starts in form mode, with the clear buttons hidden until a field gains focus or
        // changes.
        idSuccessLayout.setVisibility(View.GONE);
        nameClearButton.setVisibility(View.GONE);
        idClearButton.setVisibility(View.GONE);

        nameClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field fires its TextWatcher, which disables submit and leaves the
                // clear button visible.
                nameEdit.getText().clear();
            }
        });
        idClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idEdit.getText().clear();
            }
        });
        nameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        // The ID field uses the text input class with the URI variation, not the number class.
        idEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        // Any focus change first hides this field's error views; focus then swaps the icon to its
        // selected drawable and shows the clear button, and losing focus reverses both.
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                nameErrorIcon.setVisibility(View.GONE);
                nameErrorHintText.setVisibility(View.GONE);
                nameErrorText.setVisibility(View.GONE);
                if (hasFocus) {
                    nameIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_user_select", activity));
                    nameClearButton.setVisibility(View.VISIBLE);
                } else {
                    nameIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_user", activity));
                    nameClearButton.setVisibility(View.GONE);
                }
            }
        });
        idEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                idErrorIcon.setVisibility(View.GONE);
                idErrorHintText.setVisibility(View.GONE);
                idErrorText.setVisibility(View.GONE);
                if (hasFocus) {
                    idIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_verify_id_select", activity));
                    idClearButton.setVisibility(View.VISIBLE);
                } else {
                    idIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_verify_id", activity));
                    idClearButton.setVisibility(View.GONE);
                }
            }
        });
        // All error views start hidden; only onRealNameFailed shows them.
        nameErrorIcon.setVisibility(View.GONE);
        nameErrorHintText.setVisibility(View.GONE);
        nameErrorText.setVisibility(View.GONE);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Submit is enabled only when both fields have at least one character. Lengths are
                // untrimmed, so spaces alone enable it and the submit handler then rejects them.
                // Before the first edit, the button keeps whatever enabled state the layout gave
                // it.
                if (nameEdit.getText().length() == 0 || idEdit.getText().length() == 0) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }

                // Every edit, even one that empties the field, shows the clear button and hides
                // the field's error views.
                nameClearButton.setVisibility(View.VISIBLE);
                nameErrorIcon.setVisibility(View.GONE);
                nameErrorHintText.setVisibility(View.GONE);
                nameErrorText.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Tapping the error icon clears the field and refocuses it, replacing the error views with
        // the clear button.
        nameErrorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.getText().clear();
                nameEdit.requestFocus();
                nameClearButton.setVisibility(View.VISIBLE);
                nameErrorIcon.setVisibility(View.GONE);
                nameErrorHintText.setVisibility(View.GONE);
                nameErrorText.setVisibility(View.GONE);
            }
        });
        idErrorIcon.setVisibility(View.GONE);
        idErrorHintText.setVisibility(View.GONE);
        idErrorText.setVisibility(View.GONE);
        idEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the name watcher, so an edit in either field recomputes the button
                // from both lengths.
                if (nameEdit.getText().length() == 0 || idEdit.getText().length() == 0) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }

                idClearButton.setVisibility(View.VISIBLE);
                idErrorIcon.setVisibility(View.GONE);
                idErrorHintText.setVisibility(View.GONE);
                idErrorText.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same recovery as the name error icon, for the ID field.
        idErrorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idEdit.getText().clear();
                idEdit.requestFocus();
                idClearButton.setVisibility(View.VISIBLE);
                idErrorIcon.setVisibility(View.GONE);
                idErrorHintText.setVisibility(View.GONE);
                idErrorText.setVisibility(View.GONE);
            }
        });

        // Loading stays on screen until onRealNameLoaded calls hideLoading.
        presenter.loadRealName();
        // The loading view stays until onRealNameLoaded; a failed load goes to onRealNameFailed,
        // which does not hide it.
        showLoading();
    }

    @Override
    public void onRealNameSubmitted(String alert) {
        // After tracking and the toast, the whole panel is dismissed through the host callback
        // before UserManager is told verification is done.
        Tracker.trackSDKNodeLog(activity,"account_real_done");
        showToast(alert);
        host.pageCallback.dismiss();
        UserManager.getInstance().onRealNameVerified();
    }

    @Override
    public void onRealNameLoaded(RealNameInfo info) {
        // A null record, or an empty name or ID, keeps the form; otherwise the summary shows each
        // label string with the stored value appended directly.
        if (info == null || TextUtils.isEmpty(info.realName) || TextUtils.isEmpty(info.idCard)) {
            nameLayout.setVisibility(View.VISIBLE);
            idSuccessLayout.setVisibility(View.GONE);
        } else {
            nameLayout.setVisibility(View.GONE);
            idSuccessLayout.setVisibility(View.VISIBLE);
            nameSummaryText.setText(activity.getString(ResourceUtil.getStringId("rsdk_fw_name", activity)) + info.realName);
            idSummaryText.setText(activity.getString(ResourceUtil.getStringId("rsdk_fw_id_card", activity)) + info.idCard);
        }
        hideLoading();
    }

    @Override
    public void onRealNameFailed(final String error) {
        // Errors are matched by exact text against two fixed messages; any other message,
        // including a differently worded one, becomes a toast.
        if ("真实姓名格式错误".equals(error)) {
            nameErrorText.setText("请输入正确的姓名");
            // The hint's width can only be copied once the error text has been laid out, so this
            // runs before each draw and stays registered until that width is non-zero.
            nameErrorText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ViewGroup.LayoutParams params = nameErrorHintText.getLayoutParams();
                    params.width = nameErrorText.getWidth();
                    nameErrorHintText.setLayoutParams(params);
                    nameClearButton.setVisibility(View.GONE);
                    nameErrorIcon.setVisibility(View.VISIBLE);
                    nameErrorHintText.setVisibility(View.VISIBLE);
                    nameErrorText.setVisibility(View.VISIBLE);
                    // The error text is GONE until this listener shows it, so on the first pass
                    // its width can still be 0; the listener then stays registered and tries again
                    // on the next draw.
                    if (nameErrorText.getWidth() != 0) {
                        nameErrorText.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    // Returning true lets each frame draw while the sizes are being applied.
                    return true;
                }
            });
        } else if ("身份证格式错误".equals(error)) {
            idErrorText.setText("请输入正确的身份证号码");
            idErrorText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ViewGroup.LayoutParams params=idErrorHintText.getLayoutParams();
                    // This branch sizes the hint from the measured width, while the removal check
                    // below waits for the laid-out width.
                    params.width=idErrorText.getMeasuredWidth();
                    idErrorHintText.setLayoutParams(params);
                    idClearButton.setVisibility(View.GONE);
                    idErrorIcon.setVisibility(View.VISIBLE);
                    idErrorHintText.setVisibility(View.VISIBLE);
                    idErrorText.setVisibility(View.VISIBLE);
                    if (idErrorText.getWidth()!=0){
                        idErrorText.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    return true;
                }
            });
        } else {
            // Messages that do not match either field error are only toasted; no field is marked.
            showToast(error);
        }
    }

    @Override
    public void onResume() {
        // Only restarts the presenter; the real-name record is not reloaded on resume.
        presenter.onStart();
    }
}
