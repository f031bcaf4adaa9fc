/*
 * Declares only public static final String constants and no logic. Each one is a compile-time
 * constant, so Java copies its value into every class that reads it, and a changed value takes
 * effect there only once those classes are recompiled. All the values are distinct, and related
 * groups share prefixes such as rsdk_, fw_, sdk_ and detail_. ROLE_ID through SERVER_NAME, plus
 * BALANCE, PARTY_NAME and EXTRA, carry the same strings that GameDataParser reads from JSON as
 * literals.
 */
package com.dalterio.framework.constants;

/**
 * SDK配置信息
 */

public class SdkConstants {

    //参数
    public static final String CREATE_TIME = "createtime";

    /**
     * APP_ID through MD_ID, like the user entries below, hold field names as their values, not the
     * ids, keys or credentials themselves.
     */
    public static final String APP_ID = "app_id";
    public static final String APP_KEY = "app_key";
    public static final String CCH_ID = "cch_id";
    public static final String MD_ID = "md_id";

    /** 游戏开放ID */
    public static final String USER_ID = "userid";
    public static final String USER_NAME = "username";
    public static final String USER_VNAME = "uservname"; //游戏里显示的用户名
    /**
     * PASSWORD's value "pwd" is an abbreviation that does not follow the constant's name, so
     * search for the literal when tracing where it is read.
     */
    public static final String PASSWORD = "pwd";
    public static final String TOKEN = "token";

    /**是否第一次登陆**/
    public static final String IS_FIRST_LOGIN ="rsdk_is_first_login";

    /**登录状态**/
    public static final String LOGIN_STATUS = "rsdk_login_status";

    /**登录次数**/
    public static final String SDK_LOGIN_TIMES = "rsdk_sdk_login_times";

    /**登录账号数据**/
    public static final String SDK_ACCOUNT_DATA = "rsdk_sdk_account_data";

    /**登录游客数据**/
    public static final String SDK_VISITOR_DATA = "rsdk_sdk_visitor_data";

    /**登录最后一次登录账号**/
    public static final String SDK_LAST_LOGIN_ACCOUNT="rsdk_sdk_last_login_account";

    /**支持自动登录**/
    public static final String USER_SUPPORT_AUTO_LOGIN="rsdk_user_support_auto_login";


    /**
     * FLOAT_LAST_X and FLOAT_LAST_Y form a pair for the two coordinates, under the fw_ prefix
     * shared by the floating-ball entries, so renaming one value without the other would split the
     * pair.
     */
    public static final String FLOAT_LAST_X = "fw_last_x";
    public static final String FLOAT_LAST_Y = "fw_last_y";
    public static final String FLOAT_BALL_SWITCH = "fw_ball_switch"; // 打开/关闭
    public static final String FLOAT_BALL_RECOVER_FROM_CLOSE = "fw_ball_recover_from_close"; // 从关闭恢复
    /**
     * Whether the hide confirm is shown again when the ball is next dragged to the hide area.
     */
    public static final String FLOAT_BALL_HIDE_TIPS = "fw_ball_hide_tips";

    /** 地址省份 */
    public static final String DETAIL_ADDRESS_PROVINCE = "detail_address_p";
    /** 地址地区 */
    public static final String DETAIL_ADDRESS_AREA = "detail_address_a";
    /** 用户出生的年份 */
    public static final String DETAIL_BIRTH_YEAR = "detail_birth_y";
    /** 用户出生的月份 */
    public static final String DETAIL_BIRTH_MONTH = "detail_birth_m";
    /** 用户出生的日子 */
    public static final String DETAIL_BIRTH_DAY = "detail_birth_d";

    /**
     * Unlike its neighbours, PLATFORM's value is a platform name rather than a field name.
     */
    public static final String PLATFORM = "android";

    /** 用户性别 */
    public static final String DETAIL_SEX = "detail_sex";
    

    /**
     * These two values are camelCase while most others are snake_case, so they must be copied
     * exactly rather than rebuilt from the naming pattern.
     */
    public static final String IS_NEW_PAY = "isNewPay";
    public static final String IS_NEW_LOGIN = "isNewLogin";

    /**SDK存储配置文件*/
    public static final String PREF_NAME="sjoy_pref";
    /**是否是第一次初始化，或应用更新**/
    public static final String DATA_INIT = "data_init";
    /**是否是联调环境开启**/
    public static final String DEV = "dev";
    /**设备MAC信息*/
    public static final String DEVICE_MAC = "device_mac";
    /**设备IMEl信息*/
    public static final String DEVICE_IMEI = "device_imei";

    /**
     * DEBUG_MODE ("debug") and DEV ("dev") are separate strings, so one cannot stand in for the
     * other.
     */
    public static final String DEBUG_MODE = "debug";

    /** SDK版本配置信息 */
    public static final String SDK_VERSION = "sdkversion";

    /** 更新的版本代码 */
    public static final String ONLINE_VERSION_CODE = "onlinevercode";

    /**SDK 注册id **/
    public static final String SDK_ID="sdk_id";
    /**SDK 运行 id **/
    public static final String SDK_RUN_ID="sdk_run_id";

    /**SDK 悬浮窗开关 **/
    public static final String SDK_FLOAT_SWITCH="sdk_float_switch";

    /**SDK 注册游客数据是否可以登录**/
    public static final String SDK_SELF_LOGIN="sdk_self_login";

    /**SDK 登录接口是否登录游客**/
    public static final String SDK_BOOLEAN_VISITOR="sdk_boolean_visitor";

    /**悬浮按钮坐标信息**/
    public static final String SDK_FLOATWINDOW_LOCATION="sdk_floatwindow_lacation";

    /**是否请求权限**/
    public static final String REQUEST_PERMISSIONS = "requestPermissions";

    /**是否自动注册游客并登陆**/
    public static final String AUTO_REGISTER_VISITOR = "autoRegisterVisitor";

    /**角色ID**/
    public static final String ROLE_ID = "roleId";

    /**角色名字**/
    public static final String ROLE_NAME = "roleName";

    /**角色等级**/
    public static final String ROLE_LEVEL = "roleLevel";

    /**服务器ID**/
    public static final String SERVER_ID = "serverId";

    /**服务器名**/
    public static final String SERVER_NAME = "serverName";

    /**余额**/
    public static final String BALANCE = "balance";

    /**VIP**/
    public static final String VIP = "vip";

    /**工会**/
    public static final String PARTY_NAME = "partyName";

    /**额外信息**/
    public static final String EXTRA = "extra";
}
