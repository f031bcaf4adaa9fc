/*
 * Stand-in for a channel SDK's adapter (compiled with the main code): a PlatformCore subclass doing
 * the channel SDK's part. It is chosen by naming it in sjoys_com.ini:
 *   platform_class=com.dalterio.stub.channel.ChannelPlatform
 * Its "channel account" is derived from the device id; its sign-in prompt waits for the player to
 * confirm, and the channel login data it then yields carries a token the server stand-in checks with
 * CHANNEL_SECRET. The channel's billing answers unpaid. Every hook call is recorded in calls.
 */
package com.dalterio.stub.channel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dalterio.framework.callback.RSCLoginCallback;
import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.device.DeviceIdStore;
import com.dalterio.msdk.bootstrap.LoginResultHandler;
import com.dalterio.msdk.platform.api.PlatformCore;
import com.dalterio.msdk.server.ServerApi;
import com.dalterio.open.common.EncryptUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ChannelPlatform extends PlatformCore {

    public static final String CHANNEL_SECRET = "stub-channel-secret";

    /** Each hook call, e.g. "mRoleEnterGame {roleId=..}". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static String channelToken(String channelUid) {
        return EncryptUtils.encryptMD5ToString(channelUid + CHANNEL_SECRET).toLowerCase();
    }

    private void record(String hook, Object args) {
        calls.add(hook + " " + args);
        System.out.println("[channel] " + hook + " " + args);
    }

    @Override
    public void mInit(Context context) {
        record("mInit", "");
        mCallBack.onInitSuccess();
    }

    @Override
    public void mUserLogin(Context context) {
        record("mUserLogin", "");
        channelLogin(context, false);
    }

    @Override
    public void mUserSwitch(Context context) {
        record("mUserSwitch", "");
        channelLogin(context, true);
    }

    /** The channel SDK's sign-in prompt; the player's confirm signs the channel account in. */
    private void channelLogin(final Context context, final boolean isSwitch) {
        new AlertDialog.Builder(context)
                .setMessage("渠道账号登录")
                .setCancelable(false)
                .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        signIn(context, isSwitch);
                    }
                })
                .show();
    }

    /** The channel SDK signs its account in; the SDK server then checks the channel login data. */
    private void signIn(final Context context, final boolean isSwitch) {
        String channelUid = "ch_" + DeviceIdStore.getInstance().getDeviceId(context);
        String loginData;
        try {
            loginData = new JSONObject().put("cch_uid", channelUid).put("cch_token", channelToken(channelUid)).toString();
        } catch (Exception e) {
            loginData = "";
        }
        ServerApi.postLogin(context, loginData, new RSHttpCallback() {
            @Override
            public void onSuccess(String content) {
                LoginResultHandler.handleLoginResponse(context, content, new RSCLoginCallback() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        if (isSwitch) {
                            mCallBack.onUserSwitchSuccess(bundle);
                        } else {
                            mCallBack.onLoginSuccess(bundle);
                        }
                    }

                    @Override
                    public void onFail(String message) {
                        if (isSwitch) {
                            mCallBack.onUserSwitchFail(message);
                        } else {
                            mCallBack.onLoginFail(message);
                        }
                    }

                    @Override
                    public void onSwitchPlatform() {
                        record("onSwitchPlatform", "");
                    }
                });
            }

            @Override
            public void onFail(int code, String message) {
                if (isSwitch) {
                    mCallBack.onUserSwitchFail(message);
                } else {
                    mCallBack.onLoginFail(message);
                }
            }
        });
    }

    @Override
    public void mUserPay(Context context, HashMap<String, String> payInfos) {
        record("mUserPay", payInfos);
        mCallBack.onPayFail("pay_fail");
    }

    @Override
    public void mRoleCreate(HashMap<String, String> roleInfo) {
        record("mRoleCreate", roleInfo);
    }

    @Override
    public void mRoleEnterGame(HashMap<String, String> roleInfo) {
        record("mRoleEnterGame", roleInfo);
    }

    @Override
    public void mRoleUpgrade(HashMap<String, String> roleInfo) {
        record("mRoleUpgrade", roleInfo);
    }

    @Override
    public void mRoleUpdate(HashMap<String, String> roleInfo) {
        record("mRoleUpdate", roleInfo);
    }

    @Override
    public void mSubmitExtendsInfo(String flag, HashMap<String, String> infos) {
        record("mSubmitExtendsInfo", flag + " " + infos);
    }

    @Override
    public void mCallExtendsAPI(Bundle bundle) {
        record("mCallExtendsAPI", bundle);
    }

    @Override
    public void mExitGame(Context context) {
        record("mExitGame", "");
        mCallBack.onExitGameSuccess();
    }
}
