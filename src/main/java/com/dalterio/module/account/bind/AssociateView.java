/*
 * Shows which QQ and WeChat accounts are linked to the signed-in account and lets the user link or
 * unlink them. The presenter supplies stored bind data through showBindInfo, where each id field
 * may hold a JSON object that is unpacked into an id and a nickname. Tapping a link label starts
 * Umeng authorization, and authListener packs the returned profile into JSON and passes it to the
 * presenter with a platform code that refreshBinding later reads. Tapping a linked nickname
 * records the platform in AccountUnbindPwdPage and asks the presenter to unbind, and
 * onRelieveResult then picks the next page.
 */
package com.dalterio.module.account.bind;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.util.StringUtil;
import com.dalterio.framework.util.ToastUtil;
import com.dalterio.module.account.bridge.AssociatePresenterImpl;
import com.dalterio.module.account.contract.associate.AssociatePresenter;
import com.dalterio.module.account.contract.associate.AssociateViewContract;
import com.dalterio.module.account.model.AccountInfo;
import com.dalterio.module.floatball.AccountSafeController;
import com.dalterio.module.webpay.base.BaseView;
import com.dalterio.module.api.AccountConfig;
import com.dalterio.module.track.Tracker;
import com.dalterio.msdk.model.MUmengConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AssociateView extends BaseView implements AssociateViewContract {


    private RelativeLayout backLayout;
    private TextView titleText;
    private RelativeLayout wechatLayout;
    private TextView wechatNameText;
    private TextView wechatGoText;
    private RelativeLayout qqLayout;
    private TextView qqNameText;
    private TextView qqGoText;

    private AssociatePresenter presenter;
    /**
     * Bind state for the current account. It is set by showBindInfo or created by authListener,
     * and reset to null on every setupViews, so showError can tell whether any data has arrived.
     */
    private AccountInfo userInfo;

    /**
     * Platform code set by authListener when a bind starts: "7" for QQ and "4" for WeChat.
     * refreshBinding does nothing for any other value, including the initial null.
     */
    private String loginType;

    /**
     * super(host) has already set activity, so the presenter gets a non-null activity. host must
     * be an AccountSafeController because jumpTo casts it back.
     */
    public AssociateView(AccountSafeController host) {
        super(host);
        setPresenter(new AssociatePresenterImpl(activity,this));
    }

    @Override
    public void setPresenter(AssociatePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createView() {
        // Views are found by resource name through ResourceUtil, so each name must exist in the
        // app's resources. The fields set here are read by setupViews, which BaseView.attach runs
        // right after this.
        View rootView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_fw_account_associated", activity), null);
        backLayout = (RelativeLayout) rootView.findViewById(ResourceUtil.getId("rsdk_fw_header_back_rl", activity));
        titleText = (TextView) rootView.findViewById(ResourceUtil.getId("rsdk_fw_header_title_tv", activity));
        wechatLayout = (RelativeLayout) rootView.findViewById(ResourceUtil.getId("rsdk_fw_as_ml_associated_rl_wx", activity));
        wechatNameText = (TextView) rootView.findViewById(ResourceUtil.getId("rsdk_fw_associated_wechat_name", activity));
        wechatGoText = (TextView) rootView.findViewById(ResourceUtil.getId("rsdk_fw_associated_wechat_go", activity));
        qqLayout = (RelativeLayout) rootView.findViewById(ResourceUtil.getId("rsdk_fw_as_ml_associated_rl_qq", activity));
        qqNameText = (TextView) rootView.findViewById(ResourceUtil.getId("rsdk_fw_associated_qq_name", activity));
        qqGoText = (TextView) rootView.findViewById(ResourceUtil.getId("rsdk_fw_associated_qq_go", activity));

        return rootView;
    }

    @Override
    protected void setupViews() {
        // Bind data is requested before the fields are reset. The loading overlay shown at the end
        // of this method is cleared by showBindInfo, or by showError through showToast.
        presenter.loadBindInfo();
        backLayout.setVisibility(View.VISIBLE);

        // Each row appears only when the Umeng config flag for that platform is set.
        if (MUmengConfig.isShowWX) {
            wechatLayout.setVisibility(View.VISIBLE);
        } else {
            wechatLayout.setVisibility(View.GONE);
        }
        if (MUmengConfig.isShowQQ) {
            qqLayout.setVisibility(View.VISIBLE);
        } else {
            qqLayout.setVisibility(View.GONE);
        }

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                host.handleBack(true);
            }
        });

        titleText.setText(ResourceUtil.getString("rsdk_fw_account_associated", activity));

        wechatNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The platform goes into a static field of AccountUnbindPwdPage before
                // relieveBind, because onRelieveResult reads it back to choose which id and
                // nickname to pass on.
                AccountUnbindPwdPage.loginType = AccountUnbindPwdPage.TYPE_WECHAT;
                presenter.relieveBind();
            }
        });

        wechatGoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts Umeng authorization for WeChat. Progress comes back through authListener,
                // which shows and hides the overlay.
                UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, authListener);
            }
        });
        qqNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountUnbindPwdPage.loginType = AccountUnbindPwdPage.TYPE_QQ;
                presenter.relieveBind();
            }
        });

        qqGoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.QQ, authListener);
            }
        });

        // Drops earlier bind state so that a second run through BaseView.reload starts empty. The
        // overlay then blocks touches until a result arrives.
        userInfo = null;
        presenter.clearBindInfo();
        showLoading();
    }

    @Override
    public void showBindInfo(AccountInfo userInfo) {
        if (userInfo != null){
            this.userInfo = userInfo;
            // A non-empty QQ id means linked, so the nickname label replaces the link label.
            if (!TextUtils.isEmpty(this.userInfo.qqOpenId)) {
                qqNameText.setVisibility(View.VISIBLE);
                qqGoText.setVisibility(View.GONE);

                try {
                    // The stored id may be a JSON object. If it has a unionid, that value replaces
                    // the raw string, and a name key supplies the nickname. For example,
                    // {"unionid":"u1","name":"Ann"} leaves qqOpenId = "u1" and qqName = "Ann", and
                    // shows Ann in grey. JSON without a name key leaves the label text as it was.
                    // A plain id that is not JSON throws into the catch, which keeps the id and
                    // shows the no-nickname label.
                    JSONObject content = new JSONObject(this.userInfo.qqOpenId);
                    if (content.has("unionid")) {
                        this.userInfo.qqOpenId = content.getString("unionid");
                    }

                    if (content.has("name")) {
                        this.userInfo.qqName = content.getString("name");
                        if (!TextUtils.isEmpty(content.getString("name"))) {
                            qqNameText.setText(content.getString("name"));
                            qqNameText.setTextColor(Color.parseColor("#ff969696"));
                        } else {
                            qqNameText.setText("没有昵称");
                            qqNameText.setTextColor(0);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    qqNameText.setText("没有昵称");
                    qqNameText.setTextColor(0);
                }
            } else {
                qqNameText.setVisibility(View.GONE);
                qqGoText.setVisibility(View.VISIBLE);
            }
            // Any non-null WeChat id counts as linked here, an empty string included.
            if (this.userInfo.wechatOpenId != null) {
                wechatNameText.setVisibility(View.VISIBLE);
                wechatGoText.setVisibility(View.GONE);

                try {
                    JSONObject content = new JSONObject(this.userInfo.wechatOpenId);
                    if (content.has("unionid")) {
                        this.userInfo.wechatOpenId = content.getString("unionid");
                    }
                    if (content.has("name")) {
                        this.userInfo.wechatName = content.getString("name");
                        if (!TextUtils.isEmpty(content.getString("name"))) {
                            wechatNameText.setText(content.getString("name"));
                            wechatNameText.setTextColor(Color.parseColor("#ff969696"));
                        } else {
                            wechatNameText.setText("没有昵称");
                            wechatNameText.setTextColor(0);
                        }
                    }
                } catch (JSONException e) {
                    wechatNameText.setText("没有昵称");
                    wechatNameText.setTextColor(0);
                    // An empty id cannot parse as JSON, so it is replaced with a fixed non-empty
                    // value. The isEmpty check in refreshBinding then treats WeChat as linked.
                    if (TextUtils.isEmpty(this.userInfo.wechatOpenId)) {
                        this.userInfo.wechatOpenId = "999999";
                    }
                }
            } else {
                wechatNameText.setVisibility(View.GONE);
                wechatGoText.setVisibility(View.VISIBLE);
            }
        }
        hideLoading();
    }

    /**
     * Redraws only the row whose code is in loginType, from the id and nickname that authListener
     * stored in userInfo, and logs a tracking node for that platform.
     */
    @Override
    public void refreshBinding() {
        if ("7".equals(loginType)) {
            Tracker.trackSDKNodeLog(activity, "account_safe_openlogin_qq_done");

            // qqOpenId holds the unionid from authorization, so an empty unionid leaves the row
            // showing its link label.
            if (!TextUtils.isEmpty(userInfo.qqOpenId)) {
                qqNameText.setVisibility(View.VISIBLE);
                qqGoText.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(userInfo.qqName)) {
                    qqNameText.setText(userInfo.qqName);
                    qqNameText.setTextColor(Color.parseColor("#ff969696"));

                } else {
                    qqNameText.setText("没有昵称");
                    qqNameText.setTextColor(0);
                }

            } else {
                qqNameText.setVisibility(View.GONE);
                qqGoText.setVisibility(View.VISIBLE);
            }

        } else if ("4".equals(loginType)) {
            Tracker.trackSDKNodeLog(activity, "account_safe_openlogin_weixin_done");

            if (!TextUtils.isEmpty(userInfo.wechatOpenId)) {
                wechatNameText.setVisibility(View.VISIBLE);
                wechatGoText.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(userInfo.wechatName)) {
                    wechatNameText.setText(userInfo.wechatName);
                    wechatNameText.setTextColor(Color.parseColor("#ff969696"));

                } else {
                    wechatNameText.setText("没有昵称");
                    wechatNameText.setTextColor(0);
                }
            } else {
                wechatNameText.setVisibility(View.GONE);
                wechatGoText.setVisibility(View.VISIBLE);
            }
        }

    }


    @Override
    public void onRelieveResult(boolean setPassword,String openId) {
        // When setPassword is false, the account name and the chosen platform's id and nickname go
        // to AccountUnbindPwdPage before the page named account_relieve_has_set_pwd opens. If
        // userInfo is null, those static fields keep their earlier values, yet the page still
        // opens. When setPassword is true, only the presenter's openId is handed on.
        if (!setPassword) {
            if (userInfo != null) {
                AccountUnbindPwdPage.accountName = AccountConfig.vname;
                // Any type other than TYPE_QQ, an unset one included, takes the WeChat values.
                if (AccountUnbindPwdPage.TYPE_QQ == AccountUnbindPwdPage.loginType) {
                    AccountUnbindPwdPage.thirdPartyOpenId = userInfo.qqOpenId;
                    AccountUnbindPwdPage.thirdPartyAccount = userInfo.qqName;
                } else {
                    AccountUnbindPwdPage.thirdPartyOpenId = userInfo.wechatOpenId;
                    AccountUnbindPwdPage.thirdPartyAccount = userInfo.wechatName;
                }
            }
            jumpTo("account_relieve_has_set_pwd");
        }else {
            AccountUnbindNoPwdPage.openId = openId;
            jumpTo("account_relieve_not_set_pwd");
        }
    }

    @Override
    public void onResume() {
        presenter.onResume();
    }

    /**
     * One exact server message is toasted as nothing, and showToast(null) still hides the overlay.
     * If no bind data has ever arrived, both rows fall back to their link labels.
     */
    @Override
    public void showError(String msg) {
        if ("该用户暂无绑定信息".equals(msg)) {
            showToast(null);
        } else {
            showToast(msg);
        }
        if (userInfo == null) {
            qqNameText.setVisibility(View.GONE);
            qqGoText.setVisibility(View.VISIBLE);
            wechatNameText.setVisibility(View.GONE);
            wechatGoText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showMessage(String msg) {
        // Empty messages are dropped before showToast, so the overlay stays as it is.
        if (!TextUtils.isEmpty(msg)) {
            showToast(msg);
        }
    }

    @Override
    public void showWarning(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            showToast(msg);
        }
    }


    /**
     * Works only while host is an AccountSafeController, which the constructor requires.
     */
    private void jumpTo(String pageName) {
        ((AccountSafeController) host).showPage(pageName);
    }



    @Override
    public void onAccountInfoLoaded(AccountInfo info) {

    }

    @Override
    public void onBindSuccess(String s) {

    }

    @Override
    public void onBindFailed(String s, String s1) {

    }

    @Override
    public void onUnbindSuccess() {

    }

    @Override
    public void onUnbindFailed(String s) {

    }

    @Override
    public void onNetworkError(String s) {

    }

    /**
     * Built when the instance is constructed, before attach runs setupViews, so the click handlers
     * always find it set.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            Logger.i(share_media.toString() + "授权开始");
            showLoading();
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            hideLoading();
            // A null map ends the flow with only the overlay hidden.
            if (map != null) {
                String openid = map.get("openid");
                String unionid = map.get("unionid");
                String uid = map.get("uid");
                String name = map.get("name");
                String gender = map.get("gender");
                String iconurl = map.get("iconurl");
                Logger.i(share_media.toString() + "授权成功: openid:" + openid);
                Logger.i(share_media.toString() + "授权成功: unionid:" + unionid);
                Logger.i(share_media.toString() + "授权成功: uid:" + uid);
                Logger.i(share_media.toString() + "授权成功: name:" + name);
                Logger.i(share_media.toString() + "授权成功: gender:" + gender);
                Logger.i(share_media.toString() + "授权成功: iconUrl:" + iconurl);

                // Android's JSONObject.put removes a key whose value is null, so missing profile
                // fields are simply left out. The nickname goes through StringUtil.decode both
                // here and when it is stored in userInfo.
                JSONObject js = new JSONObject();
                try {
                    js.put("openid", openid);
                    js.put("unionid", unionid);
                    js.put("uid", uid);
                    js.put("name", StringUtil.decode(name));
                    js.put("gender", gender);
                    js.put("iconurl", iconurl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The unionid, not the openid, becomes the stored id and the first argument to
                // bindThirdParty. loginType is set before the call so that refreshBinding can tell
                // the platform. Creating userInfo here also stops showError from resetting the
                // rows.
                if (SHARE_MEDIA.QQ == share_media) {
                    if (userInfo == null) {
                        userInfo = new AccountInfo();
                    }
                    userInfo.qqOpenId = unionid;
                    userInfo.qqName = StringUtil.decode(name);
                    loginType = "7";
                    presenter.bindThirdParty(unionid,js.toString(), loginType);
                } else if (SHARE_MEDIA.WEIXIN == share_media) {
                    if (userInfo == null) {
                        userInfo = new AccountInfo();
                    }
                    userInfo.wechatOpenId = unionid;
                    userInfo.wechatName = StringUtil.decode(name);
                    loginType = "4";
                    presenter.bindThirdParty(unionid,js.toString(), loginType);
                }


            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            Logger.i("授权失败：" + throwable.getMessage());
            hideLoading();
            // Only this exact message text gets the not-installed toast. Any other error text is
            // shown after a fixed prefix.
            if ("错误码：2008 错误信息：没有安装应用".equals(throwable.getMessage())) {
                ToastUtil.show(activity.getApplicationContext(), "未安装该应用，请注册登录!");
            } else {
                ToastUtil.show(activity.getApplicationContext(), "授权失败：" + throwable.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            Logger.i(share_media.toString() + "授权取消");
            hideLoading();
        }
    };
}
