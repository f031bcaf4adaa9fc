/*
 * Shows the contacts already bound to an account, masked, and lets the user pick which one to
 * verify with before the binding changes. setupViews reads the static boundAccount and
 * selectedType that AccountSafeMainPage writes, and shows one row for each non-empty contact. A
 * click on a row writes the BoundAccountPage static fields and navigates to "safe_change_bound".
 * goTo casts the host to AccountSafeController, although the constructor accepts any BasePage.
 */
package com.dalterio.module.account.bind;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.floatball.AccountSafeController;
import com.dalterio.module.floatball.BasePage;
import com.dalterio.module.account.model.AccountInfo;
import com.dalterio.module.webpay.base.BaseView;

/**
 * 账户安全
 */
public class AccountSafeSelectPage extends BaseView {

    private RelativeLayout backRow;
    private TextView titleView;

    private RelativeLayout phoneRow;
    private RelativeLayout emailRow;

    private TextView phoneText;
    private TextView emailText;

    /**
     * Static inputs written by AccountSafeMainPage right before it navigates here. They are read in
     * setupViews and in the click handlers, which also dereference them.
     */
    public static AccountInfo boundAccount;
    /**
     * "phone" or "email", depending on which main-page row was tapped.
     */
    public static String selectedType;

    public AccountSafeSelectPage(BasePage host) {
        super(host);
    }

    @Override
    protected View createView() {
        View layout = LayoutInflater.from(activity).inflate(
                ResourceUtil.getLayout("rsdk_fw_as_select_layout", activity), null);
        backRow = (RelativeLayout) layout.findViewById(ResourceUtil.getId("rsdk_fw_header_back_rl", activity));
        titleView = (TextView) layout.findViewById(ResourceUtil.getId("rsdk_fw_header_title_tv", activity));

        phoneRow = (RelativeLayout) layout.findViewById(ResourceUtil.getId("rsdk_fw_as_sl_phone_rl", activity));
        emailRow = (RelativeLayout) layout.findViewById(ResourceUtil.getId("rsdk_fw_as_sl_email_rl", activity));
        phoneText = (TextView) layout.findViewById(ResourceUtil.getId("rsdk_fw_as_sl_phone_tv", activity));
        emailText = (TextView) layout.findViewById(ResourceUtil.getId("rsdk_fw_as_sl_email_tv", activity));
        return layout;
    }

    @Override
    protected void setupViews() {
        backRow.setVisibility(View.VISIBLE);
        backRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.handleBack(true);
            }
        });
        titleView.setText(ResourceUtil.getString("rsdk_fw_account_safe", activity));

        // When boundAccount is null, both rows keep their layout defaults and no text is set.
        if (boundAccount != null) {
            if (!TextUtils.isEmpty(boundAccount.phone)) {
                String phone = boundAccount.phone;
                try{
                    // The regex keeps the first three of eleven consecutive digits, hides four and
                    // keeps four, so "13812345678" becomes "138****5678". A string without eleven
                    // consecutive digits is shown unchanged. If replaceAll throws, the unmasked
                    // phone set above is used.
                    phone = boundAccount.phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                phoneRow.setVisibility(View.VISIBLE);
                phoneText.setText(phone);
            } else {
                phoneRow.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(boundAccount.email)) {
                String email = boundAccount.email;
                try{
                    email = boundAccount.email.replaceAll("(\\w{3})(\\w+)(@\\w+)","$1***$3");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                emailRow.setVisibility(View.VISIBLE);
                emailText.setText(email);
            } else {
                emailRow.setVisibility(View.GONE);
            }
        }

        phoneRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // contactType comes from the main-page choice, while verifyType and contact come
                // from the tapped row. action depends only on whether the contact named by
                // selectedType is empty. For example, selectedType "email" with an email present
                // gives "change_bind".
                BoundAccountPage.contactType = selectedType;
                BoundAccountPage.verifyType = "phone";
                BoundAccountPage.contact = boundAccount.phone;
                // Any selectedType other than "phone" takes the email branch.
                if (selectedType.equals("phone")){
                    if (TextUtils.isEmpty(boundAccount.phone)){
                        BoundAccountPage.action = "bind";
                    } else {
                        BoundAccountPage.action = "change_bind";
                    }
                } else {
                    if (TextUtils.isEmpty(boundAccount.email)){
                        BoundAccountPage.action = "bind";
                    } else {
                        BoundAccountPage.action = "change_bind";
                    }
                }
                goTo("safe_change_bound");
            }
        });
        emailRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is computed exactly as in the phone row handler. Only verifyType and
                // contact differ.
                BoundAccountPage.contactType = selectedType;
                BoundAccountPage.verifyType = "email";
                BoundAccountPage.contact = boundAccount.email;
                if (selectedType.equals("phone")){
                    if (TextUtils.isEmpty(boundAccount.phone)){
                        BoundAccountPage.action = "bind";
                    } else {
                        BoundAccountPage.action = "change_bind";
                    }
                } else {
                    if (TextUtils.isEmpty(boundAccount.email)){
                        BoundAccountPage.action = "bind";
                    } else {
                        BoundAccountPage.action = "change_bind";
                    }
                }
                goTo("safe_change_bound");
            }
        });

        // With the phone row hidden, the email row becomes the first row, so its margins are
        // zeroed. The cast requires the row to sit in a LinearLayout.
        if (phoneRow.getVisibility() == View.GONE){
            LinearLayout.LayoutParams emailParams=(LinearLayout.LayoutParams)emailRow.getLayoutParams();
            emailParams.setMargins(0,0,0,0);
        }
    }

    /**
     * The same page-key navigation as on the main page, relying on the host being an
     * AccountSafeController.
     */
    private void goTo(String page) {
        ((AccountSafeController) host).showPage(page);
    }

}
