/*
 * Stand-in server routes for init (test sources): the init request and the tracking reports init
 * sends. Knobs (system properties, read on each request): stub.latest_vercode (an app whose
 * app_vercode is lower gets an update), stub.update_forced=1 (that update is forced),
 * stub.notice (text of an init notice page), stub.switch=1 (the device flag that switches a channel
 * game to the SDK's own flow).
 */
package com.dalterio.stub;

import com.dalterio.framework.config.EndpointConfig;
import com.dalterio.framework.config.WebPageConfig;
import com.dalterio.framework.util.CryptoUtil;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

class InitRoutes {

    /** The apps the stand-in knows: app_id -> the key the game passes to doInit, which signs requests. */
    static final Map<String, String> APP_KEYS = new ConcurrentHashMap<>();

    static {
        APP_KEYS.put("10001", "sjoy-demo-key");
    }

    /** Devices reported by the device log, by device_id. */
    static final Map<String, Map<String, String>> DEVICES = new ConcurrentHashMap<>();

    /** Run-log actions and error reports, in arrival order ("run:init", "error:error_init:msg", ...). */
    static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    static void register(final StubServer s) {
        s.route("/sdk/v1/Init/_do", p -> init(s, p));
        s.route("/page/notice", p -> "<html><body><h3>" + System.getProperty("stub.notice", "") + "</h3></body></html>");
        s.route("/download/game.apk", p -> "stand-in update package");
        for (String field : new String[]{"DEVICE_LOG_URL", "RUN_LOG_URL", "RUN_EXCEPTION_URL", "ERROR_RESPONSE_REPORT_URL"}) {
            String fixedPath = path(field);
            s.route(fixedPath, p -> track(field, p));
            s.route("/api/" + field, p -> track(field, p));
        }
    }

    /** The path of a fixed tracking URL, which msdk.server sends here unchanged. */
    private static String path(String field) {
        try {
            return new java.net.URL((String) EndpointConfig.class.getField(field).get(null)).getPath();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String init(StubServer s, Map<String, String> p) throws Exception {
        String error = checkSign(p);
        if (error != null) {
            return StubServer.fail(4001, error);
        }
        JSONObject data = new JSONObject();
        int latest = Integer.parseInt(System.getProperty("stub.latest_vercode", "0"));
        if (parseInt(p.get("app_vercode")) < latest) {
            JSONObject update = new JSONObject();
            update.put("state", "1".equals(System.getProperty("stub.update_forced")) ? "1" : "0");
            update.put("desc", "版本 " + latest + " 已发布，请更新游戏。");
            update.put("update_url", s.base() + "/download/game.apk");
            data.put("update", update);
        }
        if (System.getProperty("stub.notice") != null) {
            JSONObject init = new JSONObject();
            init.put("state", "1");
            init.put("url", s.base() + "/page/notice");
            data.put("dialog", new JSONObject().put("init", init));
        }
        PayRoutes.addExitDisplay(s, data);
        String deviceFlag = "1".equals(System.getProperty("stub.switch")) ? "JkRxRKO1" : p.get("device_id");
        data.put("device", CryptoUtil.encrypt(new JSONObject().put("id", deviceFlag).toString(), APP_KEYS.get(p.get("app_id"))));
        data.put("api", urls(s, EndpointConfig.class).put("websocketUrl", MiscRoutes.websocketUrl()).toString());
        data.put("web_page", urls(s, WebPageConfig.class).toString());
        data.put("floatLogoDisplay", "1");
        data.put("apiKey", MiscRoutes.translateKey);
        return StubServer.ok(data);
    }

    /** Every public static String field named *Url or *_URL -> <base>/api/<fieldName>. */
    static JSONObject urls(StubServer s, Class<?> config) throws Exception {
        JSONObject o = new JSONObject();
        for (Field f : config.getFields()) {
            String n = f.getName();
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class && (n.endsWith("Url") || n.endsWith("_URL"))) {
                o.put(n, s.base() + "/api/" + n);
            }
        }
        return o;
    }

    private static String track(String field, Map<String, String> p) {
        if (p.containsKey("sign")) {
            String error = checkSign(p);
            if (error != null) {
                return StubServer.fail(4001, error);
            }
        }
        switch (field) {
            case "DEVICE_LOG_URL":
                DEVICES.put(String.valueOf(p.get("device_id")), new HashMap<>(p));
                break;
            case "RUN_LOG_URL":
                EVENTS.add("run:" + p.get("action"));
                break;
            case "RUN_EXCEPTION_URL":
                EVENTS.add("error:" + p.get("action") + ":" + p.get("error_msg"));
                break;
            default:
                EVENTS.add("format_error:" + p.get("data"));
                break;
        }
        return StubServer.ok("");
    }

    /**
     * Null when the request is signed with its app's key: lower(md5(sorted non-empty "k=v&" + key)).
     */
    static String checkSign(Map<String, String> p) {
        String key = APP_KEYS.get(p.get("app_id"));
        if (key == null) {
            return "unknown app_id " + p.get("app_id");
        }
        String[] names = p.keySet().toArray(new String[0]);
        Arrays.sort(names);
        StringBuilder sb = new StringBuilder();
        for (String n : names) {
            String v = p.get(n);
            if (!"sign".equals(n) && v != null && !v.isEmpty()) {
                sb.append(n).append('=').append(v).append('&');
            }
        }
        sb.append(key);
        return md5(sb.toString()).equals(p.get("sign")) ? null : "sign error";
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int parseInt(String v) {
        try {
            return Integer.parseInt(v);
        } catch (Exception e) {
            return 0;
        }
    }
}
