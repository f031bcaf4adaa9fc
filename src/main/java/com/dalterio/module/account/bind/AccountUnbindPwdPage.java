/*
 * Shows the confirmation page for unlinking a QQ or WeChat login from an account that has a
 * password, then performs the unlink. All inputs come from public static fields that callers set
 * before the page opens. loginType picks the QQ or WeChat wording and the unbind code, accountName
 * and thirdPartyAccount fill the tip text, and thirdPartyOpenId goes to presenter.unbind. The
 * presenter answers with onUnbindComplete, which logs a tracking event and opens the success page,
 * or with showError, which toasts the message.
 */
package com.dalterio.module.account.bind;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.account.contract.safe.Presenter;
import com.dalterio.module.account.contract.safe.UnbindView;
import com.dalterio.module.floatball.AccountSafeController;
import com.dalterio.module.account.model.AccountInfo;
import com.dalterio.module.account.presenter.AccountSafePresenter;
import com.dalterio.module.webpay.base.BaseView;
import com.dalterio.module.track.Tracker;

public class AccountUnbindPwdPage extends BaseView implements UnbindView {

    public final static int TYPE_QQ = 1;
    public final static int TYPE_WECHAT = 2;
    /**
     * Any value other than TYPE_QQ, including the initial value 0, is treated as WeChat by every
     * branch in this class.
     */
    public static int loginType;
    /**
     * Appears in both tip lines. A null value comes out as the text "null" because String.format
     * prints null that way.
     */
    public static String accountName;
    public static String thirdPartyOpenId;
    /**
     * When this is null or empty, the first tip leaves out the third-party name in brackets.
     */
    public static String thirdPartyAccount;

    private RelativeLayout backLayout;
    private TextView titleView;

    private TextView tipsText1;
    private TextView tipsText2;
    private TextView confirmButton;

    private Presenter presenter;

    public AccountUnbindPwdPage(AccountSafeController host) {
        super(host);
        setPresenter(new AccountSafePresenter(activity, this));
    }

    @Override
    public void setPresenter(Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createView() {
        View contentView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayout("rsdk_fw_account_relieve_has_set_pwd", activity), null);
        backLayout = (RelativeLayout) contentView.findViewById(ResourceUtil.getId("rsdk_fw_header_back_rl", activity));
        titleView = (TextView) contentView.findViewById(ResourceUtil.getId("rsdk_fw_header_title_tv", activity));

        tipsText1 = (TextView) contentView.findViewById(ResourceUtil.getId("rsdk_fw_account_relieve_tips1", activity));
        tipsText2 = (TextView) contentView.findViewById(ResourceUtil.getId("rsdk_fw_account_relieve_tips2", activity));
        confirmButton = (Button) contentView.findViewById(ResourceUtil.getId("rsdk_fw_account_relieve_right_now", activity));

        return contentView;
    }

    @Override
    protected void setupViews() {
        presenter.start();

        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.handleBack(true);
            }
        });
        titleView.setText(ResourceUtil.getString("rsdk_fw_account_associated", activity));

        // There are four wordings: QQ or WeChat, each with or without the third-party name. For
        // example, loginType 1 with an empty thirdPartyAccount takes the QQ text that names only
        // accountName.
        if (loginType == TYPE_QQ) {
            if (!TextUtils.isEmpty(thirdPartyAccount)) {
                tipsText1.setText(String.format("将会解除云帆账号（%s）与QQ（%s）之间的关联，解除后将不能再通过该QQ登录该账号。", accountName, thirdPartyAccount));
            } else {
                tipsText1.setText(String.format("将会解除云帆账号（%s）与QQ之间的关联，解除后将不能再通过该QQ登录该账号。", accountName));
            }
        } else {
            if (!TextUtils.isEmpty(thirdPartyAccount)) {
                tipsText1.setText(String.format("将会解除云帆账号（%s）与微信（%s）之间的关联，解除后将不能再通过该微信登录该账号。", accountName, thirdPartyAccount));
            } else {
                tipsText1.setText(String.format("将会解除云帆账号（%s）与微信之间的关联，解除后将不能再通过该微信登录该账号。", accountName));
            }
        }
        // The second tip asks the user to keep this account's name and password in mind.
        tipsText2.setText(String.format("*请牢记云帆账号（%s）的账号与密码。", accountName));

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "7" unbinds QQ, "4" unbinds WeChat
                if (loginType == TYPE_QQ) {
                    // The openId passed here is whatever the caller stored before the page opened.
                    presenter.unbind(thirdPartyOpenId, "7");
                } else {
                    presenter.unbind(thirdPartyOpenId, "4");
                }
            }
        });
    }

    @Override
    public void onUnbindComplete() {
        // The event name comes from the same loginType test as the click. loginType must not
        // change between the tap and this callback, or the logged event will not match the unlink
        // that was sent.
        if (loginType == TYPE_QQ) {
            Tracker.trackSDKNodeLog(activity, "account_safe_openlogin_removeDone_qq_index");
        } else {
            Tracker.trackSDKNodeLog(activity, "account_safe_openlogin_removeDone_weixin_index");
        }
        // The success page pops three pages when it leaves, so it relies on this page and the
        // earlier unbind pages still being on the stack beneath it.
        openPage("account_relieve_success");
    }

    @Override
    public void showError(String s) {
        // Null or empty messages produce no toast.
        if (!TextUtils.isEmpty(s)) {
            showToast(s);
        }
    }

    @Override
    public void onResume() {
        presenter.start();
    }

    /**
     * The cast relies on the host being the AccountSafeController given to the constructor.
     */
    private void openPage(String target) {
        AccountSafeController pageController = (AccountSafeController) host;
        pageController.showPage(target);
    }

    /**
     * The remaining view callbacks are empty, and this page reacts only to unbind results and
     * errors.
     */
    @Override
    public void showAccountInfo(AccountInfo accountInfo) {

    }

    @Override
    public void refreshBinding() {

    }

    @Override
    public void showBindInfo(AccountInfo accountInfo) {

    }

    @Override
    public void onThirdPartyBind(String s, String s1) {

    }

    @Override
    public void onVerifyResult(boolean b, String s) {

    }

    @Override
    public void showInfo(String s) {

    }

    @Override
    public void showMessage(String s) {

    }

    @Override
    public void showNotice(String s) {

    }

    @Override
    public void showWarning(String s) {

    }

    @Override
    public void showTip(String s) {

    }

}
