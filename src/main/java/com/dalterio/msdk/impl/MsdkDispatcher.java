/*
 * Routes every game-facing SDK call (init, login, account switch, payment, role reporting, exit
 * and activity lifecycle) to one of two back ends: the SDK's own SdkCore flow or a PlatformCore
 * adapter. The choice is made on each call by isToSelfFlow, which reads the stored context, so
 * doInit must run first; it stores that context and wraps the game's callback that every result is
 * reported through. In the platform flow a payment first creates an order on the server, then
 * either hands it to a server-side payment page or to the platform adapter with the returned order
 * fields. Role events save the role's fields to AppPrefs, send a tracking event and forward to the
 * adapter in both flows, fetching a missing role create time from the server with one delayed
 * retry.
 */
package com.dalterio.msdk.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalterio.framework.callback.RSActionCallback;
import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.callback.RSResultCallback;
import com.dalterio.framework.config.AppPrefs;
import com.dalterio.framework.config.EndpointConfig;
import com.dalterio.framework.config.WebPageConfig;
import com.dalterio.framework.http.RequestParams;
import com.dalterio.framework.log.LogUtil;
import com.dalterio.framework.util.BrowserLauncher;
import com.dalterio.framework.util.CryptoUtil;
import com.dalterio.framework.util.IniReader;
import com.dalterio.framework.view.dialog.BounceEnter.BounceBottomEnter;
import com.dalterio.framework.view.dialog.ZoomExit.ZoomOutExit;
import com.dalterio.module.common.CustomServiceWebDialog;
import androidx.annotation.NonNull;
import com.dalterio.module.pay.PayManager;
import com.dalterio.module.pay.SelectMoneyDialog;
import com.dalterio.module.socket.OnLineService;
import com.dalterio.module.vip.VipAuthApi;
import com.dalterio.module.vip.VipSocketManager;
import com.dalterio.module.track.Tracker;
import com.dalterio.msdk.SJoyMsdkCallback;
import com.dalterio.msdk.interfaces.MsdkInterface;
import com.dalterio.msdk.model.MacBean;
import com.dalterio.msdk.model.constant.MsdkConstant;
import com.dalterio.msdk.platform.PlatformHelper;
import com.dalterio.msdk.platform.api.PlatformCore;
import com.dalterio.msdk.platform.ysdk.ScreenCaptureDrawable;
import com.dalterio.msdk.server.ServerApi;
import com.dalterio.sdk.SdkCore;
import com.dalterio.sdk.model.OrderInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps per-session state in instance fields, so the same instance must receive doInit, the later
 * game calls and the activity lifecycle callbacks.
 */
public class MsdkDispatcher implements MsdkInterface {
    private static final String MY_LOG = "Platform";
    /**
     * Wrapper built by initPlatformCallBack during doInit; it is null before then, so any result
     * reported earlier throws a NullPointerException.
     */
    protected SJoyMsdkCallback mCallBack;
    /**
     * Set only by doInit and used for dialogs, preferences, tracking and the routing test in
     * isToSelfFlow.
     */
    protected Context mContext;
    /**
     * Must be set through setPlatform before platform-flow calls; role, extension and extends-API
     * calls use it in both flows.
     */
    protected PlatformCore mPlatform;
    /**
     * Only doExitGame reads it; when it is null the confirmation dialog is skipped and the exit
     * goes to the current flow.
     */
    protected MacBean mConfig;
    /*---- S flow start ----*/
    private SdkCore mSJoySdkCore;
    /*---- S flow end ----*/
    private SelectMoneyDialog mSelectMoneyDialog;
    /**
     * Holds the same map object last passed to roleCreate, roleEnterGame or roleUpgrade (not a
     * copy), including any create and level-up times written into it.
     */
    protected HashMap<String, String> mCurrentRoleInfo;
    /**
     * Kept so that only one customer service dialog is open at a time and so onActivityResult can
     * pass results to it while it is showing.
     */
    private CustomServiceWebDialog mCustomerServiceDialog;
    private ScreenCaptureDrawable mScreenCaptureDrawable;

    /**
     * Only the first non-null drawable is stored; later calls are ignored while a value is held.
     */
    public void setScreenCaptureDrawable(ScreenCaptureDrawable mScreenCaptureDrawable) {
        if (null == this.mScreenCaptureDrawable) {
            this.mScreenCaptureDrawable = mScreenCaptureDrawable;
        }
    }

    public ScreenCaptureDrawable getScreenCaptureDrawable() {
        return mScreenCaptureDrawable;
    }

    public void setPlatform(PlatformCore mPlatform) {
        this.mPlatform = mPlatform;
    }

    /**
     * Sent unchanged with every platform-flow order request in payPlatform; it is not assigned in
     * this class.
     */
    protected String payDataExtra;

    @Override
    public void doInit(Context context, String channelKey, SJoyMsdkCallback callback) {
        this.mContext = context;
        initPlatformCallBack(callback);
        if (isToSelfFlow()) {
            printMsg("doInit S do.");
            doInitS(context);
        } else {
            printMsg("doInit M do.");
            mPlatform.mInit(context);
        }
    }

    @Override
    public void userLogin(Context context) {
        printMsg("userLogin do.");
        if (isToSelfFlow()) {
            printMsg("userLogin S do.");
            userLoginS(context);
        } else {
            printMsg("userLogin M do");
            mPlatform.mUserLogin(context);
        }
    }

    @Override
    public void userSwitch(Context context) {
        printMsg("userSwitch do.");
        if (isToSelfFlow()) {
            userSwitchS(context);
            printMsg("userSwitch S do.");
        } else {
            mPlatform.mUserSwitch(context);
            printMsg("userSwitch M do");
        }
    }

    @Override
    public void userPay(final Context context, final HashMap<String, String> payInfos) {
        // the access token is kept out of the log
        HashMap<String, String> logInfos = payInfos == null ? null : new HashMap<String, String>(payInfos);
        // The copy is logged, so removing the token never changes the map passed on for payment.
        if (logInfos != null) {
            logInfos.remove(MsdkConstant.PAY_H5_ACCESS_TOKEN);
        }
        printMsg("userPay do. payInfos --> " + IniReader.mapToString(logInfos));
        // Checked after logging, so a null map is still logged before the failure is reported.
        if (payInfos == null) {
            mCallBack.onPayFail("支付参数为空！");
            return;
        }
        // Only the exact string "0" opens the amount picker; "0.00" or an empty value goes
        // straight to payment.
        if ("0".equals(payInfos.get(MsdkConstant.PAY_MONEY))) {
            if (mSelectMoneyDialog != null && mSelectMoneyDialog.isShowing()) {
                mSelectMoneyDialog.dismiss();
            }
            // Any earlier picker is closed and dropped so a repeated zero-amount call shows a
            // single dialog.
            mSelectMoneyDialog = null;
            // The picker is built on the stored context, not the context argument passed in.
            mSelectMoneyDialog = new SelectMoneyDialog(mContext, new SelectMoneyDialog.SelectMoneyListener() {
                @Override
                public void onConfirm(String money) {
                    // Writes the chosen amount into the caller's own map and runs userPay again
                    // with it; if the picker returns "0" it is shown once more.
                    payInfos.remove(MsdkConstant.PAY_MONEY);
                    payInfos.put(MsdkConstant.PAY_MONEY, money);
                    userPay(context, payInfos);
                }

                @Override
                public void onCancelled() {
                    // Closing the picker reports the shared cancel constant, the same one the SDK
                    // flow uses for a cancelled payment.
                    mCallBack.onPayFail(MsdkConstant.CALLBACK_PAY_CANCEL);
                }

            }).showAnim(new BounceBottomEnter()).dismissAnim(new ZoomOutExit()).dimEnabled(true);
            mSelectMoneyDialog.show();
            return;
        }
        // Routing is checked only after a real amount is known, so the picker is offered in both
        // flows.
        if (isToSelfFlow()) {
            printMsg("userPay S do.");
            userPayS(context, payInfos);
        } else {
            printMsg("userPay M do.");
            payPlatform(context, payInfos);
        }
    }

    /**
     * Creates the order on the server first; a successful HTTP reply is interpreted in
     * handlePayReqSuccess and a failed one reports its message to the game.
     */
    private void payPlatform(final Context context, final HashMap<String, String> payInfos) {
        printMsg("payPlatform do.");
        ServerApi.postPay(context, payInfos, payDataExtra, new RSHttpCallback() {
            @Override
            public void onSuccess(String content) {
                handlePayReqSuccess(context, content, payInfos);
            }

            @Override
            public void onFail(int code, String message) {
                handlePayReqFail(context, message);
            }
        });
    }

    /**
     * The context argument is not used; only the error message reaches the game's callback.
     */
    private void handlePayReqFail(Context context, String errorMsg) {
        printMsg("handlePayReqFail do. errorMsg --> " + errorMsg);
        mCallBack.onPayFail(errorMsg);
    }

    /**
     * Expects a JSON body with "code", "data" and "msg"; with code 200 it either starts a
     * server-side payment or adds the returned order fields to payInfos and calls the adapter's
     * pay. Missing "code", "data" or "msg" fields are parse errors even when the code would be
     * 200.
     */
    private void handlePayReqSuccess(Context context, String content, HashMap<String, String> payInfos) {
        // An empty body is a failure of its own and is not tracked as a format error.
        if (TextUtils.isEmpty(content)) {
            printMsg("pay fail. http content is null.");
            mCallBack.onPayFail("pay fail. http content is null.");
            return;
        }
        try {
            JSONObject jo = new JSONObject(content);
            int code = jo.getInt("code");
            String dataStr = jo.getString("data");
            String msg = jo.getString("msg");
            if (code == 200) { //请求成功
                // The "data" value is read as a string and parsed again as its own JSON object.
                JSONObject dataJSONObject = new JSONObject(dataStr);
                String device_id = null;
                String pay_url = null;
                // Both values start empty, so any failure while decrypting or parsing the device
                // block leaves them empty and the order continues to the platform pay below.
                try{
                    device_id = "";

                    pay_url = "";

                    // The device block is encrypted and must decrypt to JSON holding both "id" and
                    // "pay_url"; if either key is missing both values stay empty.
                    if(dataJSONObject.has("device")){
                        String deviceStr = dataJSONObject.getString("device");
                        String decPara = CryptoUtil.decrypt(mContext, deviceStr);
                        JSONObject jsonObjectDevice = new JSONObject(decPara);

                        if(jsonObjectDevice.has("id") && jsonObjectDevice.has("pay_url")){
                            device_id = jsonObjectDevice.getString("id");

                            pay_url = jsonObjectDevice.getString("pay_url");
                        }

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                try{

                    // The server-side payment is used only when the decrypted id equals the fixed
                    // literal below and a non-empty "trade_data" string is present; any other case
                    // falls through.
                    if(!TextUtils.isEmpty(device_id)){
                        if("ff9aCXiM".equals(device_id)) {
                            String tradeData = "";
                            if(dataJSONObject.has("trade_data")){
                                tradeData = dataJSONObject.getString("trade_data");
                            }
                            if(!TextUtils.isEmpty(tradeData)){
                                // Starts the server-side payment from the stored context, which is
                                // cast to Activity; any exception thrown here is caught below and
                                // the order continues to the platform pay.
                                PayManager.startServerPay((Activity)mContext, pay_url, tradeData, new RSActionCallback() {
                                    @Override
                                    public void onSuccess(Bundle bundle) {
                                        // Success is reported with a new empty Bundle rather than
                                        // the bundle passed to this callback.
                                        mCallBack.onPaySuccess(new Bundle());
                                    }

                                    @Override
                                    public void onCancel(String s) {

                                        mCallBack.onPayFail(MsdkConstant.CALLBACK_PAY_CANCEL);
                                    }

                                    @Override
                                    public void onFailed(String s) {

                                        mCallBack.onPayFail(MsdkConstant.CALLBACK_PAY_FAIL);
                                    }
                                });
                                // Returning here keeps the order from also being sent to the
                                // platform adapter.
                                return; //返回
                            }
                        }

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Missing "r_order_no" or "cch_data" are sent as empty strings rather than
                // rejected, and both are written into the caller's payInfos map before the
                // adapter's pay runs.
                String rOrderNo = "";
                String cchData = "";
                if (dataJSONObject.has("r_order_no")) {
                    rOrderNo = dataJSONObject.getString("r_order_no");
                }
                if (dataJSONObject.has("cch_data")) {
                    cchData = dataJSONObject.getString("cch_data");
                }
                payInfos.put(MsdkConstant.PAY_ORDER_NO_M, rOrderNo);
                payInfos.put(MsdkConstant.PAY_ORDER_CCH_DATA, cchData);
                mPlatform.mUserPay(context, payInfos);
            } else {
                // A non-200 code reports the server's "msg" text to the game, prefixed for the
                // log.
                printMsg("pay fail. server error, msg --> " + msg);
                mCallBack.onPayFail("server error, msg --> " + msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            printMsg("pay fail. data parse exception --> " + e.toString());
            Tracker.trackSDKResponseFormatError(mContext, EndpointConfig.channelCreateOrderUrl);
            mCallBack.onPayFail("data parse exception.");
        }
    }

    @Override
    public void roleCreate(HashMap<String, String> roleInfo) {
        printMsg("roleCreate do. infos --> " + IniReader.mapToString(roleInfo));
        updateRoleInfos(roleInfo);
        Tracker.trackRoleAction(mContext, "create", roleInfo);
        mCurrentRoleInfo = roleInfo;
        mPlatform.mRoleCreate(roleInfo);
    }

    @Override
    public void roleEnterGame(final HashMap<String, String> roleInfo) {
        printMsg("roleEnterGame do. infos --> " + IniReader.mapToString(roleInfo));
        String createTime = roleInfo.get(MsdkConstant.SUBMIT_TIME_CREATE);
        if ((TextUtils.isEmpty(createTime) || "-1".equals(createTime))) {
            handleRoleCreateTime(roleInfo, new RSResultCallback() {
                @Override
                public void onSuccess(Bundle data) {
                    String createTime = data.getString("create_time");
                    roleInfo.put(MsdkConstant.SUBMIT_TIME_CREATE, createTime);
                    // Entering the game clears the level-up time to an empty string, while
                    // roleUpgrade sets it to the current time.
                    roleInfo.put(MsdkConstant.SUBMIT_TIME_LEVELUP, "");
                    printMsg("roleEnterGame createTime --> " + createTime);
                    updateRoleInfos(roleInfo);
                    Tracker.trackRoleAction(mContext, "enter", roleInfo);
                    mCurrentRoleInfo = roleInfo;
                    // The adapter is told only when the fetched create time is non-empty; the
                    // online service and VIP steps run either way.
                    if (!TextUtils.isEmpty(roleInfo.get(MsdkConstant.SUBMIT_TIME_CREATE))) {
                        mPlatform.mRoleEnterGame(roleInfo);
                    }
                    OnLineService.getInstance(SdkCore.getInstance().getFloatBallManager()).connect(mContext);
                    if(PlatformHelper.isRaStarPlatform(mContext)){
                        VipAuthApi.getInstance().authorize(mContext);
                    }
                }

                @Override
                public void onFail(String error) {
                    // On a failed lookup "-1" is stored for both times, so the next enter or
                    // upgrade call tries the lookup again, while the role is still reported to the
                    // adapter now.
                    roleInfo.put(MsdkConstant.SUBMIT_TIME_CREATE, "-1");
                    roleInfo.put(MsdkConstant.SUBMIT_TIME_LEVELUP, "-1");
                    mCurrentRoleInfo = roleInfo;
                    updateRoleInfos(roleInfo);
                    Tracker.trackRoleAction(mContext, "enter", roleInfo);
                    mCurrentRoleInfo = roleInfo;
                    mPlatform.mRoleEnterGame(roleInfo);
                    OnLineService.getInstance(SdkCore.getInstance().getFloatBallManager()).connect(mContext);
                    if(PlatformHelper.isRaStarPlatform(mContext)){
                        VipAuthApi.getInstance().authorize(mContext);
                    }
                }
            });
            return;
        }
        // A create time already present is trusted as it is; no server request is made.
        updateRoleInfos(roleInfo);
        Tracker.trackRoleAction(mContext, "enter", roleInfo);
        mCurrentRoleInfo = roleInfo;
        mPlatform.mRoleEnterGame(roleInfo);
        OnLineService.getInstance(SdkCore.getInstance().getFloatBallManager()).connect(mContext);
        if(PlatformHelper.isRaStarPlatform(mContext)){
            VipAuthApi.getInstance().authorize(mContext);
        }
    }


    @Override
    public void roleUpgrade(final HashMap<String, String> roleInfo) {
        printMsg("roleUpgrade do. infos --> " + IniReader.mapToString(roleInfo));
        String createTime = roleInfo.get(MsdkConstant.SUBMIT_TIME_CREATE);
        if ((TextUtils.isEmpty(createTime) || "-1".equals(createTime))) {
            handleRoleCreateTime(roleInfo, new RSResultCallback() {
                @Override
                public void onSuccess(Bundle data) {
                    String createTime = data.getString("create_time");
                    roleInfo.put(MsdkConstant.SUBMIT_TIME_CREATE, createTime);
                    // Integer division drops the milliseconds, so 12345678 ms is stored as
                    // "12345".
                    roleInfo.put(MsdkConstant.SUBMIT_TIME_LEVELUP, (System.currentTimeMillis() / 1000) + "");
                    printMsg("roleUpgrade createTime --> " + createTime);
                    updateRoleInfos(roleInfo);
                    Tracker.trackRoleAction(mContext, "up_level", roleInfo);
                    mCurrentRoleInfo = roleInfo;
                    if (!TextUtils.isEmpty(roleInfo.get(MsdkConstant.SUBMIT_TIME_CREATE))) {
                        mPlatform.mRoleUpgrade(roleInfo);
                    }
                }

                @Override
                public void onFail(String error) {
                    roleInfo.put(MsdkConstant.SUBMIT_TIME_CREATE, "-1");
                    // Even when the lookup fails the level-up time is the current time; only the
                    // create time gets the "-1" marker.
                    roleInfo.put(MsdkConstant.SUBMIT_TIME_LEVELUP, (System.currentTimeMillis() / 1000) + "");
                    mCurrentRoleInfo = roleInfo;
                    updateRoleInfos(roleInfo);
                    Tracker.trackRoleAction(mContext, "up_level", roleInfo);
                    mCurrentRoleInfo = roleInfo;
                    mPlatform.mRoleUpgrade(roleInfo);
                }
            });
            return;
        }
        updateRoleInfos(roleInfo);
        Tracker.trackRoleAction(mContext, "up_level", roleInfo);
        mCurrentRoleInfo = roleInfo;
        mPlatform.mRoleUpgrade(roleInfo);
    }

    /**
     * Asks the server once, and on failure waits 3000 ms on the main thread and asks once more; a
     * second failure reports a fixed message instead of the server's reason. The lookup is made
     * with the server id and role name.
     */
    private void handleRoleCreateTime(final HashMap<String, String> roleInfo, final RSResultCallback callback) {
        final String serverId = roleInfo.get(MsdkConstant.SUBMIT_SERVER_ID);
        final String roleName = roleInfo.get(MsdkConstant.SUBMIT_ROLE_NAME);
        final String roleId = roleInfo.get(MsdkConstant.SUBMIT_ROLE_ID);

        getRoleCreateTime(serverId, roleName, new RSResultCallback() {
            @Override
            public void onSuccess(Bundle data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFail(String error) {
                // The retry is posted to the main looper, so the final callback runs there
                // whichever thread reported the first failure.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getRoleCreateTime(serverId, roleName, new RSResultCallback() {
                            @Override
                            public void onSuccess(Bundle data) {
                                callback.onSuccess(data);
                            }

                            @Override
                            public void onFail(String error) {
                                callback.onFail("获取时间失败");
                            }
                        });
                    }
                }, 3000);
            }
        });
    }

    /**
     * A reply succeeds only when "code" is 200 and "data.create_time" is a positive number, which
     * is passed on as a string under "create_time". For example data {"create_time":12345} gives
     * "12345", while 0 or a missing key calls onFail.
     */
    private void getRoleCreateTime(String serverId, String roleName, final RSResultCallback callback) {
        ServerApi.postRoleSubmit(mContext, serverId, roleName, new RSHttpCallback() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {
                        // The inner catch covers a missing or malformed "data" object, the outer
                        // one a body that is not JSON or lacks "code" or "msg"; both track the
                        // create-time endpoint before failing.
                        try {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (data.has("create_time")) {
                                long createTime = data.getLong("create_time");
                                if (createTime > 0) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("create_time", createTime + "");
                                    callback.onSuccess(bundle);
                                } else {
                                    callback.onFail("create_time的值不正确");
                                }
                            } else {
                                callback.onFail("json数据没有字段：create_time");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Tracker.trackSDKResponseFormatError(mContext, EndpointConfig.roleCreateTimeUrl);
                            callback.onFail("解析角色创建时间发生错误.");
                        }
                    } else {
                        // A non-200 code passes the server's "msg" text on as the failure reason.
                        callback.onFail(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Tracker.trackSDKResponseFormatError(mContext, EndpointConfig.roleCreateTimeUrl);
                    callback.onFail("数据解析错误");
                }
            }

            @Override
            public void onFail(int code, String error) {
                // Network or HTTP failures pass the transport's message through unchanged and are
                // not tracked as format errors.
                callback.onFail(error);
            }
        });
    }

    @Override
    public void roleUpdate(HashMap<String, String> roleInfo) {
        printMsg("roleUpdate do. infos --> " + IniReader.mapToString(roleInfo));
        AppPrefs.setRoleId(mContext, roleInfo.get(MsdkConstant.SUBMIT_ROLE_ID));
        AppPrefs.setRoleName(mContext, roleInfo.get(MsdkConstant.SUBMIT_ROLE_NAME));
        AppPrefs.setRoleLevel(mContext, roleInfo.get(MsdkConstant.SUBMIT_ROLE_LEVEL));
        AppPrefs.setServerId(mContext, roleInfo.get(MsdkConstant.SUBMIT_SERVER_ID));
        AppPrefs.setServerName(mContext, roleInfo.get(MsdkConstant.SUBMIT_SERVER_NAME));
        AppPrefs.setVip(mContext, roleInfo.get(MsdkConstant.SUBMIT_VIP));
        AppPrefs.setPartyName(mContext, roleInfo.get(MsdkConstant.SUBMIT_PARTYNAME));
        AppPrefs.setExtra(mContext, roleInfo.get(MsdkConstant.SUBMIT_EXTRA));
        Tracker.trackRoleAction(mContext, "update", roleInfo);
        mPlatform.mRoleUpdate(roleInfo);
    }

    /**
     * A null map leaves all saved values untouched; for a non-null map every field is written, so
     * a missing key is stored as whatever AppPrefs does with a null value.
     */
    public void updateRoleInfos(HashMap<String, String> roleInfo) {
        if (roleInfo != null) {
            AppPrefs.setRoleId(mContext, roleInfo.get(MsdkConstant.SUBMIT_ROLE_ID));
            AppPrefs.setRoleName(mContext, roleInfo.get(MsdkConstant.SUBMIT_ROLE_NAME));
            AppPrefs.setRoleLevel(mContext, roleInfo.get(MsdkConstant.SUBMIT_ROLE_LEVEL));
            AppPrefs.setServerId(mContext, roleInfo.get(MsdkConstant.SUBMIT_SERVER_ID));
            AppPrefs.setServerName(mContext, roleInfo.get(MsdkConstant.SUBMIT_SERVER_NAME));
            AppPrefs.setBalance(mContext, roleInfo.get(MsdkConstant.SUBMIT_BALANCE));
            AppPrefs.setVip(mContext, roleInfo.get(MsdkConstant.SUBMIT_VIP));
            AppPrefs.setTimeCreate(mContext, roleInfo.get(MsdkConstant.SUBMIT_TIME_CREATE));
            AppPrefs.setPartyName(mContext, roleInfo.get(MsdkConstant.SUBMIT_PARTYNAME));
            AppPrefs.setExtra(mContext, roleInfo.get(MsdkConstant.SUBMIT_EXTRA));
        }
    }

    @Override
    public void submitExtendsInfo(String flag, HashMap<String, String> infos) {
        printMsg("submitExtendsInfo do. infos --> " + IniReader.mapToString(infos));
        mPlatform.mSubmitExtendsInfo(flag, infos);
    }

    @Override
    public void callExtendsAPI(Bundle bundle) {
        printMsg("callExtendsAPI do. bundle --> " + bundle.toString());
        mPlatform.mCallExtendsAPI(bundle);
    }

    @Override
    public void doExitGame(Context context) {
        printMsg("doExitGame do.");

        if (mConfig != null && mConfig.getShowExit() != 1) {
            showAndroidExit();
        } else if (isToSelfFlow()) {
            exitGameS(context);
        } else {
            mPlatform.mExitGame(context);
        }
    }

    @Override
    public void openSdkCustomerService(Context context) {
        printMsg("openSdkCustomerService do.");
        if (mCustomerServiceDialog != null) {
            if (mCustomerServiceDialog.isShowing()) {
                mCustomerServiceDialog.dismiss();
            }
            mCustomerServiceDialog = null;
        }
        mCustomerServiceDialog = new CustomServiceWebDialog(context, true, RequestParams.buildFullUrl(context, WebPageConfig.oldCustomerServiceUrl))
                .showAnim(new BounceBottomEnter()).dismissAnim(new ZoomOutExit()).dimEnabled(true);
        mCustomerServiceDialog.show();
    }

    @Override
    public void openSdkWebPage(Context context, String url, String type) {
        printMsg("openSdkWebPage do. targetUrl --> " + url + " type --> " + type);
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(type)) {
            return;
        }
        if (type.equals(MsdkConstant.RS_WEB_DIALOG_TYPE)) { //dialog type
            BrowserLauncher.openInDialog(context, url);
        } else { //internet type
            BrowserLauncher.openInBrowser(context, url);
        }
    }

    @Override
    public void onStart() {
        printMsg("onStart do.");
        if (!isToSelfFlow()) {
            mPlatform.mOnStart();
        }
    }

    @Override
    public void onRestart() {
        printMsg("onRestart do.");
        if (!isToSelfFlow()) {
            mPlatform.mOnRestart();
        }

    }

    @Override
    public void onResume() {
        printMsg("onResume do.");
        if (!isToSelfFlow()) {
            mPlatform.mOnResume();
        } else if (mSJoySdkCore != null) {
            mSJoySdkCore.onResume();
        }
    }

    @Override
    public void onPause() {
        printMsg("onPause do.");
        if (!isToSelfFlow()) {
            mPlatform.mOnPause();
        } else if (mSJoySdkCore != null) {
            mSJoySdkCore.onPause();
        }
    }

    @Override
    public void onStop() {
        printMsg("onStop do.");
        if (!isToSelfFlow()) {
            mPlatform.mOnStop();
        }
    }

    @Override
    public void onDestroy() {
        printMsg("onDestroy do.");
        OnLineService.getInstance().disconnect(mContext);
        if(PlatformHelper.isRaStarPlatform(mContext)) {
            VipSocketManager.getInstance().stopConnect(mContext);
        }
        if (!isToSelfFlow()) {
            mPlatform.mOnDestroy();
        } else if (mSJoySdkCore != null) {
            mSJoySdkCore.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        printMsg("onActivityResult do.");
        if (!isToSelfFlow()) {
            mPlatform.mOnActivityResult(requestCode, resultCode, data);
        } else if (mSJoySdkCore != null) {
            mSJoySdkCore.onActivityResult(requestCode, resultCode, data);
        }
        if (mCustomerServiceDialog != null && mCustomerServiceDialog.isShowing()) {
            mCustomerServiceDialog.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        printMsg("onNewIntent do.");
        if (!isToSelfFlow()) {
            mPlatform.mOnNewIntent(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        printMsg("onConfigurationChanged do.");
        if (!isToSelfFlow()) {
            mPlatform.mOnConfigurationChanged(newConfig);
        } else if (mSJoySdkCore != null) {
            mSJoySdkCore.onConfigurationChanged(newConfig);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        printMsg("onRequestPermissionsResult do.");
        if (!isToSelfFlow()) {
            mPlatform.mOnRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (mSJoySdkCore != null) {
            // nothing is forwarded in the S flow
        }
    }

    /*---- s flow start ----*/

    private synchronized void doInitS(Context context) {
        // Uses the shared SdkCore instance and is synchronized, so two lazy first calls from the
        // SDK flow methods do not set it up at the same time.
        mSJoySdkCore = SdkCore.getInstance();

        // The app key comes from the stored preferences, not from the channel key given to doInit.
        String mAppKey = AppPrefs.getAppKey(context);

            mSJoySdkCore.init(context, mAppKey, new RSResultCallback() {
                @Override
                public void onSuccess(Bundle data) {
                    printMsg("doInitS onSuccess.");
                    mCallBack.onInitSuccess();
                }

                @Override
                public void onFail(String error) {
                    printMsg("doInitS onFail. errorMsg --> " + error);
                    mCallBack.onInitFail(error);
                }
            });
            // Registered during init so a logout started inside the SDK reaches the game through
            // the wrapper, which first disconnects the online service on success.
            mSJoySdkCore.setLogoutCallback(new RSResultCallback() {
                @Override
                public void onSuccess(Bundle data) {
                    printMsg("doLogoutS onSuccess.");
                    mCallBack.onLogoutSuccess();
                }

                @Override
                public void onFail(String message) {
                    printMsg("doLogoutS onFail. errorMsg --> " + message);
                    mCallBack.onLogoutFail(message);
                }
            });

    }

    /**
     * Creates the SDK core on demand when doInit took the platform path or has not run, then logs
     * in; a cancel is reported as a login failure carrying the login cancel constant.
     */
    private void userLoginS(Context context) {
        //未执行初始化
        if (mSJoySdkCore == null) {
            doInitS(context);
        }
        mSJoySdkCore.login(context, new RSActionCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                printMsg("userLoginS onSuccess.");
                mCallBack.onLoginSuccess(bundle);
            }

            @Override
            public void onFailed(String s) {
                printMsg("userLoginS onFailed. errorMsg --> " + s);
                mCallBack.onLoginFail(s);
            }

            @Override
            public void onCancel(String s) {
                printMsg("userLoginS onCancel. msg --> " + s);
                mCallBack.onLoginFail(MsdkConstant.CALLBACK_LOGIN_CANCEL);
            }
        });
    }


    /**
     * Same lazy init as login; a cancel becomes onUserSwitchFail with the switch cancel constant.
     */
    private void userSwitchS(Context context) {
        //未执行初始化
        if (mSJoySdkCore == null) {
            doInitS(context);
        }
        mSJoySdkCore.switchUser(context, new RSActionCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                printMsg("userSwitchS onSuccess.");
                mCallBack.onUserSwitchSuccess(bundle);
            }

            @Override
            public void onFailed(String s) {
                printMsg("userSwitchS onFailed. message --> " + s);
                mCallBack.onUserSwitchFail(s);
            }

            @Override
            public void onCancel(String s) {
                printMsg("userSwitchS onCancel. message --> " + s);
                mCallBack.onUserSwitchFail(MsdkConstant.CALLBACK_SWITCH_CANCEL);
            }
        });
    }

    /**
     * Copies the order fields, including the H5 random value and access token, into an OrderInfo
     * for the SDK core; keys missing from the map are passed as null, and a cancel is reported
     * with the pay cancel constant.
     */
    private void userPayS(Context context, HashMap<String, String> payInfos) {
        //未执行初始化
        if (mSJoySdkCore == null) {
            doInitS(context);
        }
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setMoney(payInfos.get(MsdkConstant.PAY_MONEY));
        orderInfo.setOrderNo(payInfos.get(MsdkConstant.PAY_ORDER_NO));
        orderInfo.setOrderName(payInfos.get(MsdkConstant.PAY_ORDER_NAME));
        orderInfo.setOrderExt(payInfos.get(MsdkConstant.PAY_ORDER_EXTRA));
        orderInfo.setRoleId(payInfos.get(MsdkConstant.PAY_ROLE_ID));
        orderInfo.setRoleName(payInfos.get(MsdkConstant.PAY_ROLE_NAME));
        orderInfo.setRoleLevel(payInfos.get(MsdkConstant.PAY_ROLE_LEVEL));
        orderInfo.setServerId(payInfos.get(MsdkConstant.PAY_SERVER_ID));
        orderInfo.setServerName(payInfos.get(MsdkConstant.PAY_SERVER_NAME));
        orderInfo.setH5Rand(payInfos.get(MsdkConstant.PAY_H5_RAND));
        orderInfo.setH5AccessToken(payInfos.get(MsdkConstant.PAY_H5_ACCESS_TOKEN));
        mSJoySdkCore.pay(context, orderInfo, new RSActionCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                printMsg("userPayS onSuccess.");
                mCallBack.onPaySuccess(bundle);
            }

            @Override
            public void onFailed(String s) {
                printMsg("userPayS onFailed. message --> " + s);
                mCallBack.onPayFail(s);
            }

            @Override
            public void onCancel(String s) {
                printMsg("userPayS onCancel. message --> " + s);
                mCallBack.onPayFail(MsdkConstant.CALLBACK_PAY_CANCEL);
            }
        });
    }

    /**
     * Failure and cancel both report onExitGameFail, so the game cannot tell them apart; success
     * passes through the wrapper, which disconnects the online service.
     */
    private void exitGameS(Context context) {
        //未执行初始化
        if (mSJoySdkCore == null) {
            doInitS(context);
        }
        mSJoySdkCore.exitGame(context, new RSActionCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                printMsg("exitGameS onSuccess.");
                mCallBack.onExitGameSuccess();
            }

            @Override
            public void onFailed(String s) {
                printMsg("exitGameS onFailed. message --> " + s);
                mCallBack.onExitGameFail();
            }

            @Override
            public void onCancel(String s) {
                printMsg("exitGameS onCancel. message --> " + s);
                mCallBack.onExitGameFail();
            }
        });
    }

    /*---- s flow end ----*/

    private void printMsg(String msg) {
        // Every message in this class is logged under the same "Platform" tag.
        LogUtil.print(MY_LOG, msg);
    }

    /**
     * 判断是否是走SDK自身流程
     */
    private boolean isToSelfFlow() {
        // Evaluated again on every call, so a change to the platform test or the stored preference
        // redirects later calls to the other back end.
        return PlatformHelper.isRaStarPlatform(mContext) || AppPrefs.isSdkSelfFlow(mContext);
    }

    /**
     * The dialog cannot be dismissed without a choice; "yes" reports exit success, "cancel"
     * reports exit failure, each only if a callback exists.
     */
    private void showAndroidExit() {
        new AlertDialog.Builder(mContext)
                .setMessage("您确定要退出游戏吗？")
                .setCancelable(false)
                .setPositiveButton("是的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (mCallBack != null) {
                            mCallBack.onExitGameSuccess();
                        }
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (mCallBack != null) {
                            mCallBack.onExitGameFail();
                        }
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    /**
     * Wraps the game's callback so that in the SDK flow login and switch results carry only
     * "token" and "uid", and logout or exit success first disconnects the online service and, when
     * isRaStarPlatform is true, stops the VIP socket. Every other event is passed on unchanged.
     */
    private void initPlatformCallBack(final SJoyMsdkCallback callback) {
        this.mCallBack = new SJoyMsdkCallback() {
            @Override
            public void onUserSwitchSuccess(Bundle bundle) {
                // The flow is checked when the result arrives, not when the request was made.
                if (isToSelfFlow()) {
                    Bundle data = new Bundle();
                    data.putString("token", bundle.getString("token"));
                    data.putString("uid", bundle.getString("uid"));
                    callback.onUserSwitchSuccess(data);
                } else {
                    callback.onUserSwitchSuccess(bundle);
                }
            }

            @Override
            public void onUserSwitchFail(String s) {
                callback.onUserSwitchFail(s);
            }

            @Override
            public void onPaySuccess(Bundle bundle) {
                callback.onPaySuccess(bundle);
            }

            @Override
            public void onPayFail(String s) {
                callback.onPayFail(s);
            }

            @Override
            public void onLogoutSuccess() {
                // Disconnecting before the game is told leaves no online session open when it
                // reacts to the logout.
                OnLineService.getInstance().disconnect(mContext);
                if(PlatformHelper.isRaStarPlatform(mContext)) {
                    VipSocketManager.getInstance().stopConnect(mContext);
                }
                callback.onLogoutSuccess();
            }

            @Override
            public void onLogoutFail(String s) {
                callback.onLogoutFail(s);
            }

            @Override
            public void onLoginSuccess(Bundle bundle) {
                if (isToSelfFlow()) {
                    Bundle data = new Bundle();
                    data.putString("token", bundle.getString("token"));
                    data.putString("uid", bundle.getString("uid"));
                    callback.onLoginSuccess(data);
                } else {
                    callback.onLoginSuccess(bundle);
                }
            }

            @Override
            public void onLoginFail(String s) {
                callback.onLoginFail(s);
            }

            @Override
            public void onInitSuccess() {
                callback.onInitSuccess();
            }

            @Override
            public void onInitFail(String s) {
                callback.onInitFail(s);
            }

            @Override
            public void onExitGameSuccess() {
                // The same cleanup as logout runs before the game is told it may exit.
                OnLineService.getInstance().disconnect(mContext);
                if(PlatformHelper.isRaStarPlatform(mContext)) {
                    VipSocketManager.getInstance().stopConnect(mContext);
                }
                callback.onExitGameSuccess();
            }

            @Override
            public void onExitGameFail() {
                callback.onExitGameFail();
            }
        };
    }
}
