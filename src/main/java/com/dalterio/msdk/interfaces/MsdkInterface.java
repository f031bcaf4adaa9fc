package com.dalterio.msdk.interfaces;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import com.dalterio.msdk.SJoyMsdkCallback;

import java.util.HashMap;

/**
 * @Description 提供SJoySDK对外方法
 */
public interface MsdkInterface {

    /**
     * 初始化SDK
     * @param activity 上下文
     * @param channelKey
     */
    void doInit(Context activity, String channelKey, SJoyMsdkCallback callback);

    /**
     * Switches the account. Results use the CALLBACK_SWITCH_* constants in MsdkConstant.
     */
    void userSwitch(Context activity);
    /**
     * 用户登陆
     * @param activity
     */
    void userLogin(Context activity);

    /**
     * 用户支付
     * @param activity 上下文
     * @param orderParams 充值参数
     */
    void userPay(Context activity, HashMap<String, String> orderParams);

    /**
     * Called when the game wants to exit; MacBean's showExit setting defaults to showing an exit
     * screen.
     */
    void doExitGame(Context activity);

    /**
     * 创建角色
     * @param roleParams
     */
    void roleCreate(HashMap<String, String> roleParams);

    /**
     * 进入游戏
     * @param roleParams
     */
    void roleEnterGame(HashMap<String, String> roleParams);

    /**
     * 更新角色
     * @param roleParams
     */
    void roleUpdate(HashMap<String, String> roleParams);

    /**
     * 升级角色
     * @param roleParams
     */
    void roleUpgrade(HashMap<String, String> roleParams);

    /**
     * 拓展信息提交
     * @param type
     * @param roleParams
     */
    void submitExtendsInfo(String type, HashMap<String, String> roleParams);

    /**
     * 打开SDK网页
     * @param url
     */
    void openSdkWebPage(Context context, String url,String type);

    /***
     * 打开自定义 客服
     */
    void openSdkCustomerService(Context mContext);

    /**
     * 拓展API调用
     * @param bundle
     */
    void callExtendsAPI(Bundle bundle);

    // 以下生命周期方法由游戏传递到SDK
    void onStart();
    /**
     * The lifecycle methods from here on are passed through by the game from its Activity, so each
     * should be called from the matching Activity callback.
     */
    void onPause();
    void onRestart();
    void onStop();
    void onResume();
    void onDestroy();
    void onNewIntent(Intent intent);
    /**
     * Forwards activity results, so SDK screens that were started for a result can receive their
     * data.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onConfigurationChanged(Configuration newConfig);
    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
}
