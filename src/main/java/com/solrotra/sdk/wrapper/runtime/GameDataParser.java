package com.solrotra.sdk.wrapper.runtime;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析H5传递过来的游戏参数
 */

public class GameDataParser {

    /**
     * Maps the H5 pay JSON onto the key names the SDK pay call expects, e.g. "amt" becomes "money"
     * and "channel" becomes "server_id". Every field is required: getString throws on the first
     * missing key, the catch swallows it, and the map returned holds only the keys put before that
     * point. Malformed or null content yields an empty map, never null.
     */
    public static HashMap<String, String> parsePayData(String content) {
        HashMap<String, String> params = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(content);
            // Order matters on failure: if "amt" is absent nothing at all is stored, while a
            // missing "h5AccessToken" leaves every other pay field in place.
            params.put("money", jsonObject.getString("amt"));
            params.put("order_no", jsonObject.getString("orderNo"));
            params.put("order_name", jsonObject.getString("subject"));
            params.put("order_ext", jsonObject.getString("extra"));
            params.put("role_id", jsonObject.getString("roleId"));
            params.put("role_name", jsonObject.getString("roleName"));
            params.put("role_level", jsonObject.getString("roleLevel"));
            params.put("server_id", jsonObject.getString("channel"));
            params.put("server_name", jsonObject.getString("channelName"));
            params.put("h5Rand", jsonObject.getString("h5Rand"));
            params.put("h5AccessToken", jsonObject.getString("h5AccessToken"));
        }
        catch (JSONException ex) {
            // The error is only printed, so callers must cope with a partial or empty map rather
            // than an exception.
            ex.printStackTrace();
        }
        return params;
    }

    /**
     * Shared by role create, enter, level-up and rename reports. All eleven keys are required; a
     * missing one stops the copy there and the keys already put are returned.
     */
    public static HashMap<String, String> parseRoleData(String content) {
        HashMap<String, String> params = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(content);
            params.put("roleId", jsonObject.getString("roleId"));
            params.put("roleName", jsonObject.getString("roleName"));
            params.put("roleLevel", jsonObject.getString("roleLevel"));
            params.put("serverId", jsonObject.getString("serverId"));
            params.put("serverName", jsonObject.getString("serverName"));
            params.put("balance", jsonObject.getString("balance"));
            // The H5 key "vipLevel" is stored under "vip", and the two time fields are renamed
            // too, so the output names differ from the input.
            params.put("vip", jsonObject.getString("vipLevel"));
            params.put("partyName", jsonObject.getString("partyName"));
            params.put("timeCreate", jsonObject.getString("timeRoleCreate"));
            params.put("timeLevelUp", jsonObject.getString("timeRoleUpgrade"));
            params.put("extra", jsonObject.getString("extra"));
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        return params;
    }

    /**
     * Extended role report used with the "generalType" submission. Same partial-map rule on a
     * missing key as the other parsers.
     */
    public static HashMap<String, String> parseRoleExtraData(String content) {
        HashMap<String, String> params = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(content);
            params.put("roleId", jsonObject.getString("roleId"));
            params.put("roleName", jsonObject.getString("roleName"));
            params.put("roleLevel", jsonObject.getString("roleLevel"));
            params.put("vip", jsonObject.getString("vipLevel"));
            params.put("serverId", jsonObject.getString("serverId"));
            params.put("serverName", jsonObject.getString("serverName"));
            params.put("fightValue", jsonObject.getString("roleFightValue"));
            params.put("roleProfession", jsonObject.getString("roleProfession"));
            params.put("rolePayTotal", jsonObject.getString("rolePayTotal"));
            params.put("roleCoin1", jsonObject.getString("roleCoin1"));
            params.put("roleCoin2", jsonObject.getString("roleCoin2"));
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        return params;
    }

    /**
     * Task report sent as "taskType"; task fields gain a "gameTask" prefix, e.g. "taskId" becomes
     * "gameTaskId".
     */
    public static HashMap<String, String> parseTaskData(String content) {
        HashMap<String, String> params = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(content);
            params.put("roleId", jsonObject.getString("roleId"));
            params.put("roleName", jsonObject.getString("roleName"));
            params.put("roleLevel", jsonObject.getString("roleLevel"));
            params.put("vip", jsonObject.getString("vipLevel"));
            params.put("serverId", jsonObject.getString("serverId"));
            params.put("serverName", jsonObject.getString("serverName"));
            params.put("gameTaskId", jsonObject.getString("taskId"));
            params.put("gameTaskName", jsonObject.getString("taskName"));
            params.put("gameTaskStatus", jsonObject.getString("taskStatus"));
            params.put("gameTaskDetail", jsonObject.getString("taskDetail"));
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        return params;
    }

    /**
     * Honor report sent as "honorType"; honor fields gain a "gameHonor" prefix, e.g. "honorId"
     * becomes "gameHonorId".
     */
    public static HashMap<String, String> parseHonorData(String content) {
        HashMap<String, String> params = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(content);
            params.put("roleId", jsonObject.getString("roleId"));
            params.put("roleName", jsonObject.getString("roleName"));
            params.put("roleLevel", jsonObject.getString("roleLevel"));
            params.put("vip", jsonObject.getString("vipLevel"));
            params.put("serverId", jsonObject.getString("serverId"));
            params.put("serverName", jsonObject.getString("serverName"));
            params.put("gameHonorId", jsonObject.getString("honorId"));
            params.put("gameHonorName", jsonObject.getString("honorName"));
            params.put("gameHonorDetail", jsonObject.getString("honorDetail"));
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        return params;
    }
}
