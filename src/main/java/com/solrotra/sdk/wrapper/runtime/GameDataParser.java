/*
 * Turns JSON text sent from the H5 game page into HashMaps keyed by MsdkConstant names, with one
 * parser for each kind of report: payment, role, role extras, task and honor. Each method builds a
 * JSONObject, copies a fixed list of fields in order with getString, and returns the map. The
 * methods share no state, so they can be called from any thread. A JSONException, from malformed
 * text or a missing field, is printed and swallowed, and the caller receives whatever entries were
 * put before it, possibly an empty map, never null.
 */
package com.solrotra.sdk.wrapper.runtime;

import com.dalterio.msdk.model.constant.MsdkConstant;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析H5传递过来的游戏参数
 */

public class GameDataParser {

    /**
     * Two source names differ from their keys: "channel" fills PAY_SERVER_ID and "channelName"
     * fills PAY_SERVER_NAME. Android's getString coerces non-string values, so "amt": 6 becomes
     * "6".
     */
    public static HashMap<String, String> parsePayData(String content) {
        HashMap<String, String> params = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(content);
            // Fields are copied in this order, so if "extra" is missing the map holds only
            // PAY_MONEY, PAY_ORDER_NO and PAY_ORDER_NAME, and the payment call is still made with
            // that partial map.
            params.put(MsdkConstant.PAY_MONEY, jsonObject.getString("amt"));
            params.put(MsdkConstant.PAY_ORDER_NO, jsonObject.getString("orderNo"));
            params.put(MsdkConstant.PAY_ORDER_NAME, jsonObject.getString("subject"));
            params.put(MsdkConstant.PAY_ORDER_EXTRA, jsonObject.getString("extra"));
            params.put(MsdkConstant.PAY_ROLE_ID, jsonObject.getString("roleId"));
            params.put(MsdkConstant.PAY_ROLE_NAME, jsonObject.getString("roleName"));
            params.put(MsdkConstant.PAY_ROLE_LEVEL, jsonObject.getString("roleLevel"));
            params.put(MsdkConstant.PAY_SERVER_ID, jsonObject.getString("channel"));
            params.put(MsdkConstant.PAY_SERVER_NAME, jsonObject.getString("channelName"));
            params.put(MsdkConstant.PAY_H5_RAND, jsonObject.getString("h5Rand"));
            params.put(MsdkConstant.PAY_H5_ACCESS_TOKEN, jsonObject.getString("h5AccessToken"));
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        // Returned even after a failure, so an empty or partial map looks the same as a success to
        // the caller.
        return params;
    }

    /**
     * Shared by the create, enter, level-up and rename reports in H5Bridge, so a field added here
     * reaches all four. "vipLevel" fills SUBMIT_VIP, and the time fields "timeRoleCreate" and
     * "timeRoleUpgrade" are required even for reports that are not about creation or upgrade.
     */
    public static HashMap<String, String> parseRoleData(String content) {
        HashMap<String, String> params = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(content);
            params.put(MsdkConstant.SUBMIT_ROLE_ID, jsonObject.getString("roleId"));
            params.put(MsdkConstant.SUBMIT_ROLE_NAME, jsonObject.getString("roleName"));
            params.put(MsdkConstant.SUBMIT_ROLE_LEVEL, jsonObject.getString("roleLevel"));
            params.put(MsdkConstant.SUBMIT_SERVER_ID, jsonObject.getString("serverId"));
            params.put(MsdkConstant.SUBMIT_SERVER_NAME, jsonObject.getString("serverName"));
            params.put(MsdkConstant.SUBMIT_BALANCE, jsonObject.getString("balance"));
            params.put(MsdkConstant.SUBMIT_VIP, jsonObject.getString("vipLevel"));
            params.put(MsdkConstant.SUBMIT_PARTYNAME, jsonObject.getString("partyName"));
            params.put(MsdkConstant.SUBMIT_TIME_CREATE, jsonObject.getString("timeRoleCreate"));
            params.put(MsdkConstant.SUBMIT_TIME_LEVELUP, jsonObject.getString("timeRoleUpgrade"));
            params.put(MsdkConstant.SUBMIT_EXTRA, jsonObject.getString("extra"));
        }
        catch (JSONException ex) {
            // printStackTrace writes only to standard error, and no error is passed back to the H5
            // page.
            ex.printStackTrace();
        }
        return params;
    }

    /**
     * Used for the general extended report. It requires all eleven fields, including
     * "roleFightValue", "rolePayTotal" and both coin fields, and stops at the first one missing.
     */
    public static HashMap<String, String> parseRoleExtraData(String content) {
        HashMap<String, String> params = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(content);
            params.put(MsdkConstant.SUBMIT_ROLE_ID, jsonObject.getString("roleId"));
            params.put(MsdkConstant.SUBMIT_ROLE_NAME, jsonObject.getString("roleName"));
            params.put(MsdkConstant.SUBMIT_ROLE_LEVEL, jsonObject.getString("roleLevel"));
            params.put(MsdkConstant.SUBMIT_VIP, jsonObject.getString("vipLevel"));
            params.put(MsdkConstant.SUBMIT_SERVER_ID, jsonObject.getString("serverId"));
            params.put(MsdkConstant.SUBMIT_SERVER_NAME, jsonObject.getString("serverName"));
            params.put(MsdkConstant.SUBMIT_ROLE_FIGHT_VALUE, jsonObject.getString("roleFightValue"));
            params.put(MsdkConstant.SUBMIT_ROLE_PROFESSION, jsonObject.getString("roleProfession"));
            params.put(MsdkConstant.SUBMIT_ROLE_PAY_TOTAL, jsonObject.getString("rolePayTotal"));
            params.put(MsdkConstant.SUBMIT_ROLE_COIN_1, jsonObject.getString("roleCoin1"));
            params.put(MsdkConstant.SUBMIT_ROLE_COIN_2, jsonObject.getString("roleCoin2"));
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        return params;
    }

    /**
     * Reads the six role and server fields common to the extended reports, then the four task
     * fields, so a missing "taskId" leaves a map with only the six common entries.
     */
    public static HashMap<String, String> parseTaskData(String content) {
        HashMap<String, String> params = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(content);
            params.put(MsdkConstant.SUBMIT_ROLE_ID, jsonObject.getString("roleId"));
            params.put(MsdkConstant.SUBMIT_ROLE_NAME, jsonObject.getString("roleName"));
            params.put(MsdkConstant.SUBMIT_ROLE_LEVEL, jsonObject.getString("roleLevel"));
            params.put(MsdkConstant.SUBMIT_VIP, jsonObject.getString("vipLevel"));
            params.put(MsdkConstant.SUBMIT_SERVER_ID, jsonObject.getString("serverId"));
            params.put(MsdkConstant.SUBMIT_SERVER_NAME, jsonObject.getString("serverName"));
            params.put(MsdkConstant.SUBMIT_GAME_TASK_ID, jsonObject.getString("taskId"));
            params.put(MsdkConstant.SUBMIT_GAME_TASK_NAME, jsonObject.getString("taskName"));
            params.put(MsdkConstant.SUBMIT_GAME_TASK_STATUS, jsonObject.getString("taskStatus"));
            params.put(MsdkConstant.SUBMIT_GAME_TASK_DETAIL, jsonObject.getString("taskDetail"));
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        return params;
    }

    /**
     * Reads the same six common fields as parseTaskData, followed by the three honor fields
     * "honorId", "honorName" and "honorDetail".
     */
    public static HashMap<String, String> parseHonorData(String content) {
        HashMap<String, String> params = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(content);
            params.put(MsdkConstant.SUBMIT_ROLE_ID, jsonObject.getString("roleId"));
            params.put(MsdkConstant.SUBMIT_ROLE_NAME, jsonObject.getString("roleName"));
            params.put(MsdkConstant.SUBMIT_ROLE_LEVEL, jsonObject.getString("roleLevel"));
            params.put(MsdkConstant.SUBMIT_VIP, jsonObject.getString("vipLevel"));
            params.put(MsdkConstant.SUBMIT_SERVER_ID, jsonObject.getString("serverId"));
            params.put(MsdkConstant.SUBMIT_SERVER_NAME, jsonObject.getString("serverName"));
            params.put(MsdkConstant.SUBMIT_GAME_HONOR_ID, jsonObject.getString("honorId"));
            params.put(MsdkConstant.SUBMIT_GAME_HONOR_NAME, jsonObject.getString("honorName"));
            params.put(MsdkConstant.SUBMIT_GAME_HONOR_DETAIL, jsonObject.getString("honorDetail"));
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        return params;
    }
}
