/*
 * Parses a JSON configuration string into static fields that select one of two display layouts.
 * parse always calls reset first, then reads display_type. A value of "1" fills imageUrl, linkUrl
 * and three PromoItem entries from tag_1 to tag_3. A value of "2" fills three GameItem entries
 * from app_game_1 to app_game_3, and any other value leaves everything cleared. All state is
 * static, so readers always see the result of the latest parse or reset call.
 */
package com.dalterio.module.promo.config;

import android.text.TextUtils;

import com.dalterio.framework.util.JsonUtils;
import com.dalterio.module.promo.model.GameItem;
import com.dalterio.module.promo.model.PromoItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 配置数据解析类
 */
public class DisplayConfig {
    /**
     * Holds its built-in default only until the first reset or parse, because reset sets it to
     * null and only the type "1" branch assigns it again; linkUrl behaves the same way.
     */
    public static String imageUrl = "https://img.promo.example/u_upload/dialog/tuitan.jpg";
    public static String linkUrl = "https://dl.promo.example/client/dl/";
    /**
     * Stays null unless display_type is exactly "1" or "2", which makes it the marker for which
     * list was filled.
     */
    public static String displayType;
    /**
     * reset replaces both lists with new instances instead of clearing them, so a reference taken
     * before a parse keeps the old entries.
     */
    public static List<PromoItem> promoItems = new ArrayList<>();
    public static List<GameItem> gameItems = new ArrayList<>();
    public static final String TYPE_NORMAL = "normal";
    public static final String TYPE_GAME = "game";

    /**
     * 解析配置数据
     *
     * @param jsonString 配置数据字符串
     */
    public static void parse(String jsonString) {
        // Clearing first means that empty input, an unknown type or a parse that throws all leave
        // the fields reset rather than holding the previous configuration.
        reset();

        if (TextUtils.isEmpty(jsonString)){
            return;
        }
        try {

            JSONObject rootJson = new JSONObject(jsonString);
            String type = JsonUtils.getString(rootJson,"display_type");
            if (TextUtils.isEmpty(type)) {
                return;
            }
            // The match is on the exact string, so a value such as "01" matches neither branch and
            // nothing is filled.
            if (type.equals("1")) {
                displayType = TYPE_NORMAL;
                imageUrl = JsonUtils.getString(rootJson,"img");
                linkUrl = JsonUtils.getString(rootJson,"url");
                JSONObject tag1 = JsonUtils.getJSONObject(rootJson, "tag_1");
                JSONObject tag2 = JsonUtils.getJSONObject(rootJson, "tag_2");
                JSONObject tag3 = JsonUtils.getJSONObject(rootJson, "tag_3");
                PromoItem item1 = new PromoItem();
                item1.setDisplayName(JsonUtils.getString(tag1,"display_name"));
                item1.setTargetUrl(JsonUtils.getString(tag1, "target_url"));
                item1.setIconUrl(JsonUtils.getString(tag1,"icon_url"));

                PromoItem item2 = new PromoItem();
                item2.setDisplayName(JsonUtils.getString(tag2,"display_name"));
                item2.setTargetUrl(JsonUtils.getString(tag2, "target_url"));
                item2.setIconUrl(JsonUtils.getString(tag2,"icon_url"));

                PromoItem item3 = new PromoItem();
                item3.setDisplayName(JsonUtils.getString(tag3,"display_name"));
                item3.setTargetUrl(JsonUtils.getString(tag3, "target_url"));
                item3.setIconUrl(JsonUtils.getString(tag3,"icon_url"));

                // When nothing throws, the list ends with exactly three entries in tag_1, tag_2,
                // tag_3 order.
                promoItems.add(item1);
                promoItems.add(item2);
                promoItems.add(item3);
            } else if (type.equals("2")) {
                // This branch never assigns imageUrl or linkUrl, so both stay null after reset.
                displayType = TYPE_GAME;
                JSONObject game1 = JsonUtils.getJSONObject(rootJson, "app_game_1");
                JSONObject game2 = JsonUtils.getJSONObject(rootJson, "app_game_2");
                JSONObject game3 = JsonUtils.getJSONObject(rootJson, "app_game_3");

                GameItem item1 = new GameItem();
                item1.setAppId(JsonUtils.getString(game1, "app_id"));
                item1.setAppName(JsonUtils.getString(game1, "app_name"));
                item1.setCategoryName(JsonUtils.getString(game1, "category_name"));
                item1.setAppIcon(JsonUtils.getString(game1, "app_icon"));
                item1.setDownloadUrl(JsonUtils.getString(game1,"dow_url"));

                GameItem item2 = new GameItem();
                item2.setAppId(JsonUtils.getString(game2, "app_id"));
                item2.setAppName(JsonUtils.getString(game2, "app_name"));
                item2.setCategoryName(JsonUtils.getString(game2, "category_name"));
                item2.setAppIcon(JsonUtils.getString(game2, "app_icon"));
                item2.setDownloadUrl(JsonUtils.getString(game2,"dow_url"));

                GameItem item3 = new GameItem();
                item3.setAppId(JsonUtils.getString(game3, "app_id"));
                item3.setAppName(JsonUtils.getString(game3, "app_name"));
                item3.setCategoryName(JsonUtils.getString(game3, "category_name"));
                item3.setAppIcon(JsonUtils.getString(game3, "app_icon"));
                item3.setDownloadUrl(JsonUtils.getString(game3,"dow_url"));

                gameItems.add(item1);
                gameItems.add(item2);
                gameItems.add(item3);
            }

        } catch (Throwable t) {
            // 原样抛出异常，不做包装
            throw sneakyThrow(t);
        }
    }

    public static void reset() {
        imageUrl = null;
        linkUrl = null;
        displayType = null;
        promoItems = null;
        promoItems = new ArrayList<>();
        gameItems = null;
        gameItems = new ArrayList<>();
    }

    /**
     * T is inferred as RuntimeException at the call site and the cast is erased, so any Throwable,
     * including a checked JSONException, leaves parse as it is without a throws clause; the
     * RuntimeException return type only lets the caller write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
