/*
 * Holds, in static fields, the floating menu items and the current user's nickname and avatar.
 * setFloatIcon rebuilds the item list from a JSON array string.
 */
package com.dalterio.module.session;

import com.dalterio.module.floatball.ui.BaseInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮球菜单配置项与当前用户的展示信息
 */
public class ItemConfig {
    /** 菜单配置项，来自登录返回的 float_icon：前两项是 tab one/two，其余在"更多"页 */
    public static List<BaseInfo> items = new ArrayList<>();
    public static String nickName;
    public static String avatarUrl;

    /**
     * 解析 float_icon（JSON 数组，键名与 BaseInfo 的字段名相同）
     */
    public static void setFloatIcon(String floatIcon) throws JSONException {
        JSONArray array = new JSONArray(floatIcon);
        // Built apart and swapped in at the end, so a JSONException part way leaves the old items
        // in place.
        List<BaseInfo> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            BaseInfo info = new BaseInfo();
            // optString turns missing keys into empty strings, never null.
            info.itemName = obj.optString("itemName");
            info.showName = obj.optString("showName");
            info.targetUrl = obj.optString("targetUrl");
            info.iconUrl = obj.optString("iconUrl");
            info.selectedIconUrl = obj.optString("selectedIconUrl");
            list.add(info);
        }
        items = list;
    }
}
