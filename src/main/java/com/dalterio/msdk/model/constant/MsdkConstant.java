/*
 * Holds shared string constants: the SDK version MAppConfig compares with sjoys_app.ini, the OS
 * name sent with orders, and key strings for role data, payment parameters, callback results,
 * extended API calls and web window types. ServerApi reads the PAY_ keys from the game's order map
 * and sends their values under different server field names.
 */
package com.dalterio.msdk.model.constant;

/**
 * @Description 常量提供
 */
public class MsdkConstant {

    public static final String SDK_HOST = "www.sdk.example";//域名
    /**
     * When a debug value is present, MAppConfig rejects any sjoys_app.ini whose sdkversion is not
     * exactly this string, so changing it makes configs that still declare "5.2.2" fail.
     */
    public static final String SDK_VERSION_NAME = "5.2.2";//SDKAPI version
    /**
     * Sent as the os field by ServerApi.postPay.
     */
    public static final String SDK_OS = "android";

    // User submit Data
    public static final String SUBMIT_SERVER_ID = "serverId";
    /**
     * Key strings for role data; the game and the SDK must use identical spellings, so changing a
     * value breaks callers that use the old one.
     */
    public static final String SUBMIT_SERVER_NAME = "serverName";
    public static final String SUBMIT_ROLE_ID = "roleId";//角色ID
    public static final String SUBMIT_ROLE_NAME = "roleName";//角色名称
    public static final String SUBMIT_LAST_ROLE_NAME = "lastRoleName";
    public static final String SUBMIT_ROLE_LEVEL = "roleLevel";//角色等级
    public static final String SUBMIT_VIP = "vip";//vip等级
    public static final String SUBMIT_BALANCE = "balance";//当前角色游戏币余额
    public static final String SUBMIT_TIME_LEVELUP = "timeLevelUp";//等级提升时间
    public static final String SUBMIT_TIME_CREATE = "timeCreate";//角色创建时间
    public static final String SUBMIT_PARTYNAME = "partyName";//公会名称
    public static final String SUBMIT_ROLE_FIGHT_VALUE = "fightValue";//角色战斗力
    public static final String SUBMIT_GENERAL_TYPE = "generalType";//角色性别
    public static final String SUBMIT_HONOR_TYPE = "honorType";
    public static final String SUBMIT_TASK_TYPE = "taskType";
    public static final String SUBMIT_GAME_TASK_ID = "gameTaskId";
    public static final String SUBMIT_GAME_TASK_NAME = "gameTaskName";
    public static final String SUBMIT_GAME_HONOR_ID = "gameHonorId";
    public static final String SUBMIT_GAME_HONOR_NAME = "gameHonorName";
    public static final String SUBMIT_GAME_HONOR_DETAIL = "gameHonorDetail";
    public static final String SUBMIT_GAME_TASK_DETAIL = "gameTaskDetail";
    public static final String SUBMIT_GAME_TASK_STATUS = "gameTaskStatus";
    public static final String SUBMIT_ROLE_COIN_1 = "roleCoin1";
    public static final String SUBMIT_ROLE_COIN_2 = "roleCoin2";
    public static final String SUBMIT_ROLE_PROFESSION = "roleProfession";
    public static final String SUBMIT_ROLE_PAY_TOTAL = "rolePayTotal";
    public static final String SUBMIT_EXTRA = "extra";

    //QQVIP 拓展API
    public static final String EXTEND_API_TYPE = "extend_api_type";
    /**
     * Values paired with the EXTEND_API_TYPE key.
     */
    public static final String OPEN_YSDK_QQ_VIP = "open_ysdk_qq_vip";
    public static final String OPEN_YSDK_BBS = "open_ysdk_bbs";

    // 支付传入参数
    public static final String PAY_MONEY = "money";
    /**
     * ServerApi.postPay reads PAY_MONEY, PAY_ORDER_NO, PAY_ORDER_NAME, PAY_ORDER_EXTRA and the
     * role and server keys, sending them as order_money, app_order_no, app_subject, app_ext,
     * role_id, role_name, role_level, sid and sname; a key missing from the game's map is sent as
     * null.
     */
    public static final String PAY_ORDER_NO = "order_no";
    public static final String PAY_ORDER_NAME = "order_name";
    public static final String PAY_ORDER_EXTRA = "order_ext";//订单附加字符
    public static final String PAY_ORDER_CCH_DATA = "order_cch_data";//渠道下单参数
    public static final String PAY_ORDER_NO_M = "order_no_m";
    public static final String PAY_SERVER_ID = "server_id";
    public static final String PAY_SERVER_NAME = "server_name";
    public static final String PAY_ROLE_ID = "role_id";
    public static final String PAY_ROLE_NAME = "role_name";
    public static final String PAY_ROLE_LEVEL = "role_level";
    public static final String PAY_H5_ACCESS_TOKEN = "h5AccessToken";
    public static final String PAY_H5_RAND = "h5Rand";
    //---Success or fail Callback
    public static final String CALLBACK_PAY_SUCCESS = "pay_success";
    /**
     * Results are grouped by action: pay, login and switch each have success, fail and cancel
     * strings.
     */
    public static final String CALLBACK_PAY_FAIL = "pay_fail";
    public static final String CALLBACK_PAY_CANCEL = "pay_cancel";
    public static final String CALLBACK_LOGIN_SUCCESS = "login_success";
    public static final String CALLBACK_LOGIN_FAIL = "login_fail";
    public static final String CALLBACK_LOGIN_CANCEL = "login_cancel";

    public static final String CALLBACK_SWITCH_SUCCESS = "switch_success";
    public static final String CALLBACK_SWITCH_FAIL = "switch_fail";
    public static final String CALLBACK_SWITCH_CANCEL = "switch_cancel";

    //打开H5窗口用的常量
    public static final String RS_WEB_NORMAL_TYPE = "rs_web_normal_type";
    /**
     * Code that compares a web type must match one of these two strings exactly.
     */
    public static final String RS_WEB_DIALOG_TYPE = "rs_web_dialog_type";
}
