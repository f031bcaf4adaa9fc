/*
 * Builds the main account screen: createView inflates the layout and binds its widgets, setupViews
 * wires the click handlers and starts the presenter loads, and the presenter reports back through
 * the AccountInfoView callbacks below. Visitor accounts get a bind button, a zero balance and no
 * password or security entries, while other accounts also load assets and sign-in state. The
 * static LoginStateFlags and ItemConfig fields are shared with other pages and decide the two red
 * dots and the nickname shown. Every navigation goes through the host, cast to
 * AccountSafeController, by page name.
 */
package com.dalterio.module.account.bind;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.config.WebPageConfig;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.account.model.AccountInfo;
import com.dalterio.module.account.model.UserDetail;
import com.dalterio.module.account.bean.AssetInfo;
import com.dalterio.module.account.bean.UserProfile;
import com.dalterio.module.account.bridge.AccountInfoBridge;
import com.dalterio.module.account.contract.info.AccountInfoPresenter;
import com.dalterio.module.account.contract.info.AccountInfoView;
import com.dalterio.module.floatball.AccountSafeController;
import com.dalterio.module.session.ItemConfig;
import com.dalterio.module.session.LoginStateFlags;
import com.dalterio.module.webpay.base.BaseView;
import com.dalterio.module.api.AccountConfig;
import com.dalterio.module.track.Tracker;

/**
 * 主账号界面
 */
public class AccountPage extends BaseView implements AccountInfoView {
    /**
     * Set by the constructor to an AccountInfoBridge bound to this view; every load and user
     * action on this page is routed through it, and its results come back through the callbacks
     * below.
     */
    private AccountInfoPresenter presenter;
    private TextView nameText;
    private TextView vipPointsText;//vip等级积分
    private TextView balanceText;
    private ImageView vipImage;
    private Button signInButton;
    private RelativeLayout personDataLayout;
    private RelativeLayout modifyPwdLayout;
    private RelativeLayout accountSafeLayout;
    private RelativeLayout rastarPayLayout;//充值入口
    private LinearLayout vipLayout;//账户余额，vip等级积分布局
    private View selfMessagePointsView;//小红点：完善个人资料
    private View accountSafePointsView;//小红点：绑定安全信息

    /**
     * The page builds its own bridge here, so the presenter field is set as soon as the object
     * exists.
     */
    public AccountPage(AccountSafeController controller) {
        super(controller);
        setPresenter(new AccountInfoBridge(activity, this));
    }

    /**
     * Replaces the presenter; later clicks and loads use whichever one was set last.
     */
    @Override
    public void setPresenter(AccountInfoPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createView() {
        // The layout is inflated with no parent, and every view id below is looked up by resource
        // name through ResourceUtil rather than by a compiled constant.
        View v = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_fw_account_content_layout", activity), null);
        nameText = (TextView) v.findViewById(ResourceUtil.getId("rsdk_fw_acl_name_tv", activity));

        vipLayout = (LinearLayout) v.findViewById(ResourceUtil.getId("rsdk_fw_ll_vip_layout", activity));
        vipPointsText = (TextView) v.findViewById(ResourceUtil.getId("rsdk_fw_acl_vip_points_tv", activity));
        balanceText = (TextView) v.findViewById(ResourceUtil.getId("rsdk_fw_acl_balance_tv", activity));
        vipImage = (ImageView) v.findViewById(ResourceUtil.getId("rsdk_fw_acl_vip_img", activity));
        signInButton = (Button) v.findViewById(ResourceUtil.getId("rsdk_fw_acl_sign_in_btn", activity));
        personDataLayout = (RelativeLayout) v.findViewById(ResourceUtil.getId("rsdk_fw_acl_person_data_ll", activity));
        modifyPwdLayout = (RelativeLayout) v.findViewById(ResourceUtil.getId("rsdk_fw_acl_modify_pwd_ll", activity));
        accountSafeLayout = (RelativeLayout) v.findViewById(ResourceUtil.getId("rsdk_fw_acl_account_safe_ll", activity));
        //充值布局
        rastarPayLayout = (RelativeLayout) v.findViewById(ResourceUtil.getId("rsdk_fw_acl_rastar_pay_ll", activity));
        //小红点
        accountSafePointsView = v.findViewById(ResourceUtil.getId("rsdk_fw_acl_account_safe_points_v", activity));
        selfMessagePointsView = v.findViewById(ResourceUtil.getId("rsdk_fw_acl_account_selfMessage_points_v", activity));
        return v;
    }

    @Override
    protected void setupViews() {
        // The presenter is started before any load is requested; onResume calls onStart again when
        // the page comes back.
        presenter.onStart();
        //默认隐藏VIP等级图标
        vipImage.setVisibility(View.GONE);
        //昵称
        nameText.setText(ItemConfig.nickName);

        //默认显示个人资料入口
        personDataLayout.setVisibility(View.VISIBLE);

        // The tap does nothing while WebPageConfig.vipUrl is empty, even if the icon is visible.
        vipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到VIP特权
                if (!TextUtils.isEmpty(WebPageConfig.vipUrl)) {
                    navigate("user_vip_level");
                }
            }
        });
        personDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting this flag keeps the profile red dot hidden in setupViews,
                // onExtraInfoLoaded and onRequestFailed.
                LoginStateFlags.profileOpened = true;
                Tracker.trackSDKNodeLog(activity, "account_button_profile");
                navigate("user_detail");
            }
        });
        //隐藏充值入口
        rastarPayLayout.setVisibility(View.GONE);
        rastarPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转充值
                Tracker.trackSDKNodeLog(activity, "account_button_coi");
                navigate("pay");
            }
        });
        // The tap does not open the change page directly: checkPasswordEmpty answers through
        // onPasswordStateLoaded or onPasswordStateFailed, and every path from there ends in
        // navigate("change_pwd").
        modifyPwdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.trackSDKNodeLog(activity, "account_button_password");
                //修改密码
                presenter.checkPasswordEmpty();
            }
        });
        accountSafeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.trackSDKNodeLog(activity, "account_button_safe");
                //跳转账号安全界面
                navigate("account_safe");
            }
        });


        // Visitor accounts skip the asset and sign-in requests, so onAssetInfoLoaded and
        // onSignInChecked are not expected for them.
        if (AccountConfig.isVisitor) {//游客账号：显示绑定按钮
            vipLayout.setVisibility(View.GONE);

            // The balance label string is followed by a literal zero, because no balance is
            // requested for visitors.
            balanceText.setText(String.format("%s0", activity.getString(ResourceUtil.getStringId("rsdk_fw_balance", activity))));
            //绑定按钮
            signInButton.setText(activity.getString(ResourceUtil.getStringId("rsdk_fw_bind", activity)));
            // The red text and this background are the same ones onSignInChecked uses for the
            // not-yet-signed-in state.
            signInButton.setTextColor(Color.parseColor("#D61318"));
            signInButton.setBackgroundResource(ResourceUtil.getDrawableId("rsdk_fw_sign_in_or_bind_bg", activity));
            modifyPwdLayout.setVisibility(View.GONE);//隐藏修改密码布局
            accountSafeLayout.setVisibility(View.GONE);//隐藏账号安全布局
            // For visitors the sign-in button is repurposed to open the phone-binding page, and it
            // never calls presenter.signIn.
            signInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转账号绑定
                    navigate("visitor_bind_phone");
                }
            });
        } else {
            // Non-visitors request assets and sign-in state; results arrive in onAssetInfoLoaded
            // and onSignInChecked, each of which calls hideLoading.
            vipLayout.setVisibility(View.VISIBLE);
            presenter.loadAssetInfo();
            presenter.checkSignIn();
            modifyPwdLayout.setVisibility(View.VISIBLE);
            accountSafeLayout.setVisibility(View.VISIBLE);
            // 不需要提示时隐藏账号安全小红点
            if (!LoginStateFlags.needsSafetyHint()) {
                accountSafePointsView.setVisibility(View.GONE);
            }
            // 隐藏个人资料小红点
            if (LoginStateFlags.profileOpened) {
                selfMessagePointsView.setVisibility(View.GONE);
            }
            // For non-visitors showLoading is called here and again after the shared loads below;
            // onAssetInfoLoaded, onSignInChecked and onBaseInfoLoaded each call hideLoading.
            showLoading();
        }
        // These three loads run for every account type; results arrive in onBaseInfoLoaded,
        // onExtraInfoLoaded and onBindInfoLoaded, and failures in onRequestFailed with a type
        // string.
        presenter.loadBaseInfo();
        presenter.loadExtraInfo();
        presenter.loadBindInfo();
        showLoading();
    }

    /**
     * 显示用户余额，vip等级等数据显示
     */
    @Override
    public void onAssetInfoLoaded(AssetInfo assetInfo) {

        // The level becomes part of a drawable name, for example a level of "3" looks up
        // rsdk_fw_vip_3; if that lookup or set throws, the icon is hidden again. An empty level
        // leaves the icon as setupViews left it, which is GONE.
        try {
            // vip等级
            if (!TextUtils.isEmpty(assetInfo.vipLevel)) {
                vipImage.setVisibility(View.VISIBLE);
                vipImage.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_vip_" + assetInfo.vipLevel, activity));
            }
        } catch (Exception e) {
            vipImage.setVisibility(View.GONE);
            e.printStackTrace();
        }
        // vip升级经验
        vipPointsText.setText(assetInfo.balanceScore);
        // 余额
        balanceText.setText(String.format("%s%s", activity.getString(ResourceUtil.getStringId("rsdk_fw_balance", activity)), assetInfo.balance));

        //资源加载成功
        hideLoading();
    }

    /**
     * 根据是否是签到成功显示不同的界面：true表示显示签到成功
     */
    @Override
    public void onSignInChecked(boolean isSuccessSignIn) {
        // Signed-in state is grey and made non-clickable; the other branch attaches a listener
        // whose presenter.signIn result comes back in onSignInSuccess.
        if (isSuccessSignIn) {//签到成功返回
            // setText with an int resolves it as a string resource id.
            signInButton.setText(ResourceUtil.getStringId("rsdk_fw_had_sign_in", activity));
            signInButton.setTextColor(Color.parseColor("#CCCCCC"));
            signInButton.setBackgroundResource(ResourceUtil.getDrawableId("rsdk_fw_had_sign_in_bg", activity));
            signInButton.setClickable(false);
        } else {
            signInButton.setText(ResourceUtil.getStringId("rsdk_fw_no_sign_in", activity));
            signInButton.setTextColor(Color.parseColor("#D61318"));
            signInButton.setBackgroundResource(ResourceUtil.getDrawableId("rsdk_fw_sign_in_or_bind_bg", activity));

            //签到
            signInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //统计中心
                    Tracker.trackSDKNodeLog(activity, "account_button_mark");
                    presenter.signIn();
                }
            });
        }

        //资源加载成功
        hideLoading();
    }

    @Override
    public void onSignInSuccess(String data) {
        // Puts the button into the same grey, non-clickable state as a successful onSignInChecked,
        // shows the server message, then reloads assets so the points and balance reflect the
        // sign-in.
        signInButton.setText(ResourceUtil.getStringId("rsdk_fw_had_sign_in", activity));
        signInButton.setTextColor(Color.parseColor("#CCCCCC"));
        signInButton.setBackgroundResource(ResourceUtil.getDrawableId("rsdk_fw_had_sign_in_bg", activity));
        signInButton.setClickable(false);

        showToast(data);
        presenter.loadAssetInfo();
    }

    /**
     * 获取用户基本信息：账号昵称
     */
    @Override
    public void onBaseInfoLoaded(UserProfile profile) {
        // Both values are cached in static ItemConfig fields, so the next setupViews shows this
        // nickname before the base-info request answers.
        ItemConfig.nickName = profile.nickname;
        ItemConfig.avatarUrl = profile.avatar;
        nameText.setText(ItemConfig.nickName);

        //资源加载成功
        hideLoading();

        // The avatar from the account response is shown on the menu's user tab.
        host.pageCallback.loadAvatar(profile.avatar);
    }

    /**
     * 获取用户个人信息是否完善
     */
    @Override
    public void onExtraInfoLoaded(UserDetail accountData) {
        // 检查个人信息是否完善，没有的话显示红点
        if (isProfileComplete(accountData)) {
            // A complete profile sets profileComplete and always hides the profile red dot.
            LoginStateFlags.profileComplete = true;

            selfMessagePointsView.setVisibility(View.GONE);
        } else {
            // With an incomplete profile, the dot is shown only while the profile page has not
            // been opened through the entry in setupViews.
            if (LoginStateFlags.profileOpened) {
                selfMessagePointsView.setVisibility(View.GONE);
            } else {
                selfMessagePointsView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 检查账号安全信息是否完善，没有的话显示红点
     */
    @Override
    public void onBindInfoLoaded(AccountInfo accountData) {
        // A null result, or an empty email, phone or real name, counts as incomplete; the dot is
        // then shown only when needsSafetyHint() returns true.
        if (accountData == null || TextUtils.isEmpty(accountData.email)
                || TextUtils.isEmpty(accountData.phone) || TextUtils.isEmpty(accountData.realName)) {
            if (!LoginStateFlags.needsSafetyHint()) {
                accountSafePointsView.setVisibility(View.GONE);
            } else {
                accountSafePointsView.setVisibility(View.VISIBLE);
            }
        } else {
            // Complete security info sets safetyComplete and always hides the security red dot.
            LoginStateFlags.safetyComplete = true;
            accountSafePointsView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPasswordStateLoaded(boolean isExpired, String data) {
        // The data string from the password check is passed on unchanged to verifyPassword when
        // the password has expired.
        if (!isExpired) {//密码没有过期
            navigate("change_pwd");
        } else {//密码过期
            // An expired password is handed back to the presenter; navigation to the change page
            // then happens in onPasswordVerifyFailed.
            presenter.verifyPassword(data);
        }
    }

    @Override
    public void onPasswordVerifyFailed(String data) {
        // A failed verification still opens the change page, but leaves
        // PasswordChangePage.verifyToken and pageFlag as they were last set.
        navigate("change_pwd");
    }

    @Override
    public void onPasswordVerified(String token, String msg) {
        // The token is the f_token the password check gave; the message is not shown.
        PasswordChangePage.verifyToken = token;
        // Both values are static fields read by PasswordChangePage, so they must be set before
        // navigate opens it.
        PasswordChangePage.pageFlag = "Third";//页面标志：Third是第三方绑定用户
        navigate("change_pwd");
    }

    @Override
    public void onPasswordStateFailed(String msg) {
        // A failed password check falls back to the change page without setting the
        // PasswordChangePage static fields.
        navigate("change_pwd");
    }


    /**
     * The profileOpened flag and needsSafetyHint() take priority; type only decides whether a dot is
     * shown when those allow it.
     */
    @Override
    public void onRequestFailed(String type, String msg) {
        // 个人资料小红点
        if (LoginStateFlags.profileOpened) {
            selfMessagePointsView.setVisibility(View.GONE);
        } else if (type.equals("EXTRA_INFO")) {//需要提示完善个人资料，小红点显示
            selfMessagePointsView.setVisibility(View.VISIBLE);
        }
        // 账号安全小红点
        if (!LoginStateFlags.needsSafetyHint()) {
            accountSafePointsView.setVisibility(View.GONE);
        } else if (type.equals("BIND_INFO")) {//需要提示完善账号安全信息，小红点显示
            accountSafePointsView.setVisibility(View.VISIBLE);
        }
        // The failure message is always toasted, whatever the type.
        showToast(msg);
    }

    @Override
    public void onResume() {
        // Only restarts the presenter; no data is reloaded on resume, so the screen keeps what the
        // last callbacks set.
        presenter.onStart();
    }


    //页面跳转
    private void navigate(String name) {
        ((AccountSafeController) host).showPage(name);
    }

    //检查个人信息是否完善
    private boolean isProfileComplete(UserDetail info) {
        // Each of sex, birthday, country, province and city must be non-empty and not its
        // placeholder, "0" for sex and "未设置" for the others. For example, sex "1" with city "未设置"
        // gives false, and a null info gives false.
        return info != null && !TextUtils.isEmpty(info.sex) && !info.sex.equals("0") &&
                !TextUtils.isEmpty(info.birthday) && !info.birthday.equals("未设置") &&
                !TextUtils.isEmpty(info.country) && !info.country.equals("未设置") &&
                !TextUtils.isEmpty(info.province) && !info.province.equals("未设置") &&
                !TextUtils.isEmpty(info.city) && !info.city.equals("未设置");
    }
}
